package es.jm.digimotions.durex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller that, after the finger lifts, eases back to a shared rest position.
 */
class MyScrollView3 extends HorizontalScrollView{
	
	public int default_scroll2=0;
	/**
	 * Static, so every instance shares one rest position. The first scrollTo while it is 0 fixes
	 * it, and an x of 0 leaves it unset.
	 */
	public static int default_scroll=0;
	private EnjoyDurexActivity _activity;
	
	public MyScrollView3(Context context, AttributeSet attrs){
	       super(context,attrs);
	       Log.i("scroll", "DEFAULT SCROL CONSTRUCTOR "+default_scroll);
	       
	}
	public void setActivity(EnjoyDurexActivity activity){
		_activity=activity;
	}	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		/* metodo que se activa cuando scroll se mueve.
		 * en l tenemos el punto actual en x del scroll   y en oldl tenemos el origen de donde partimos.
		 */
		
		Log.i("scroll","SCROL CHANGED "+l +" "+t + " "+ oldl +" " + oldt +" ");
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	/**
	 * Needs setActivity first. Each call moves 1/8 of the remaining gap: rest 400, scrollX 0 goes
	 * to 50, then 93. Within 7 px the step rounds to 0, so it stops short.
	 */
	public void computeScroll(){
		
		//al soltar, el scroll vuelve poco a poco a la posicion por defecto
		if (_activity.getAction()==MotionEvent.ACTION_UP){
		
			if (getScrollX()<default_scroll)
				scrollTo(getScrollX()+(default_scroll-getScrollX())/8,0);
					
			if (getScrollX()>default_scroll)
				scrollTo(getScrollX()-(getScrollX()-default_scroll)/8,0);
			Log.i("scroll", "SCROL COMPUTED ");
		}
		
	}
	
	@Override
	public void scrollBy(int x, int y) {
		Log.i("scroll", "SCROL BY "+x);
		super.scrollBy(x, y);
	}
	@Override
	public void scrollTo(int x, int y) {
			
		Log.i("scroll", "SCROL TO1 "+x +" "+default_scroll );
		if (default_scroll==0){
			default_scroll=x;
			Log.i("scroll", "DEFAULT SCROL aaaaaaaaaaaaaaaaaaaaaaaaaa "+default_scroll);
		}
		// The rest position is taken before this clamp.
		if (x<0)
			x=0;
		Log.i("scroll", "SCROL TO2 "+x +" "+default_scroll );
			super.scrollTo(x,y);
	}

}
