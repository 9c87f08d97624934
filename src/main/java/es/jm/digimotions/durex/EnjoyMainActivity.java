/*
 * Main menu screen: a grid of 25 tiles inside nested horizontal and vertical scroll views, under a
 * cover layer that fades out. Lifting a finger on a tile opens EnjoyDurexActivity for that tile's
 * tag with request code 10004. If that child returns anything but RESULT_OK, this screen finishes
 * as well. A shared GestureDetector and Scroller pan the horizontal view by x and the vertical
 * view by y. Back and home both finish with RESULT_OK.
 */
package es.jm.digimotions.durex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.umeng.analytics.MobclickAgent;

public class EnjoyMainActivity extends Activity implements OnTouchListener,AnimationListener{

	private Context mContext;
	/**
	 * Static and replaced by a new instance on each onCreate; onDown stops it and onFling starts
	 * it.
	 */
	public static Scroller mScroller=null;
	/**
	 * Built in onCreate; onTouch feeds it only down events.
	 */
	public static GestureDetector mGD;
	
    MyHorizontalScrollView hLayout;
    MyScrollView sLayout;
    
	private LinearLayout llAnim;     
	ImageView bb1;
	
	Handler handler=new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getBaseContext();
	    setContentView(R.layout.layout_enjoydurexmain);
        mScroller= new Scroller(mContext);

        
		initLayout();
		
        // The fade-out animation is attached to the cover layer, and this activity listens for its
        // end. onAnimationEnd then hides the layer, so it does not show again once the animation
        // stops drawing.
        Animation anim=AnimationUtils.loadAnimation(this, R.anim.fadeout);
        anim.setAnimationListener(this);
        llAnim=(LinearLayout)findViewById(R.id.llfadeout);
        llAnim.setAnimation(anim);
        
        new ActivitySwipeDetector(this);		
        mGD=new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {
        	// downX and downY hold the previous scroll point. next stays false until the first
        	// onScroll of a gesture has recorded one.
        	float downX=-1;
        	float downY=-1;
        	boolean next=false;

            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch halts any running fling, so the content stops under the finger.
                if( !mScroller.isFinished() ){
                    mScroller.forceFinished(true);
                }
                next=false;
                return true;
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
            float velocityY) 
            {
            	System.out.println("MGD ONFLING "+5*bb1.getWidth()+" "+5*bb1.getHeight());
                // Velocities are negated because scroll offsets move opposite to the finger. The
                // bounds come from the first tile's size: with a 200x150 tile, x stays within
                // 0..1000 and y within 0..750.
                mScroller.fling(hLayout.getScrollX(), sLayout.getScrollY(), 
    	                -(int) velocityX, -(int) velocityY, 
    	                0, 5*bb1.getWidth(), 
    	                0, 5*bb1.getHeight());
    	              
    	              hLayout.invalidate();
    	              sLayout.invalidate();
                return true;
            }
            @Override 
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
            	System.out.println("MGD ONSCROLL "+"--------"+e1+" "+e2);
            	// The first scroll event of a gesture only records the point. Later events move
            	// each view by the distance from the previous point; a finger going from x=300 to
            	// x=260 raises the horizontal offset by 40.
            	if (next){
                	int deltaX, deltaY;
            		
                	deltaX = (int) (downX-e2.getX());
                	deltaY = (int) (downY-e2.getY());

                	System.out.println("MGD ONSCROLL "+deltaX+" "+deltaY);
                	hLayout.scrollBy(deltaX, 0);
                	sLayout.scrollBy(0, deltaY);
            	}
              
            	downX=e2.getX();
            	downY=e2.getY();    

            	next=true;
            	System.out.println("MGD ONSCROLL "+"--------");
            	return true;
            }


        });
        
        
    
        // The scroll views are looked up after the detector is built, which works because the
        // callbacks read them only when a gesture fires.
        hLayout=(MyHorizontalScrollView)findViewById(R.id.hlayout);
		sLayout=(MyScrollView)findViewById(R.id.slayout);
		
	}

	/**
	 * Wires the back and home buttons and the 25 tiles, alfombra01 to alfombra25, all sharing this
	 * activity as touch listener. bb1 is kept as a field because its size sets the fling bounds.
	 */
	private void initLayout(){
		ImageView buttonBack = (ImageView)findViewById(R.id.topBarBack);
		buttonBack.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					finalizar(false);
				} 
				return true;
			}
		});

		ImageView buttonHome = (ImageView)findViewById(R.id.topBarHome);
		buttonHome.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					finalizar(true);
				} 
				return true;
			}
		});    
		
		bb1=(ImageView)findViewById(R.id.alfombra01);
		bb1.setOnTouchListener(this);
		ImageView bb2=(ImageView)findViewById(R.id.alfombra02);
		bb2.setOnTouchListener(this);
		ImageView bb3=(ImageView)findViewById(R.id.alfombra03);
		bb3.setOnTouchListener(this);
		ImageView bb4=(ImageView)findViewById(R.id.alfombra04);
		bb4.setOnTouchListener(this);
		ImageView bb5=(ImageView)findViewById(R.id.alfombra05);
		bb5.setOnTouchListener(this);
		
		ImageView bb6=(ImageView)findViewById(R.id.alfombra06);
		bb6.setOnTouchListener(this);
		ImageView bb7=(ImageView)findViewById(R.id.alfombra07);
		bb7.setOnTouchListener(this);
		ImageView bb8=(ImageView)findViewById(R.id.alfombra08);
		bb8.setOnTouchListener(this);
		ImageView bb9=(ImageView)findViewById(R.id.alfombra09);
		bb9.setOnTouchListener(this);
		ImageView bb10=(ImageView)findViewById(R.id.alfombra10);
		bb10.setOnTouchListener(this);

		ImageView bb11=(ImageView)findViewById(R.id.alfombra11);
		bb11.setOnTouchListener(this);
		ImageView bb12=(ImageView)findViewById(R.id.alfombra12);
		bb12.setOnTouchListener(this);
		ImageView bb13=(ImageView)findViewById(R.id.alfombra13);
		bb13.setOnTouchListener(this);
		ImageView bb14=(ImageView)findViewById(R.id.alfombra14);
		bb14.setOnTouchListener(this);
		ImageView bb15=(ImageView)findViewById(R.id.alfombra15);
		bb15.setOnTouchListener(this);
		
		ImageView bb16=(ImageView)findViewById(R.id.alfombra16);
		bb16.setOnTouchListener(this);
		ImageView bb17=(ImageView)findViewById(R.id.alfombra17);
		bb17.setOnTouchListener(this);
		ImageView bb18=(ImageView)findViewById(R.id.alfombra18);
		bb18.setOnTouchListener(this);
		ImageView bb19=(ImageView)findViewById(R.id.alfombra19);
		bb19.setOnTouchListener(this);
		ImageView bb20=(ImageView)findViewById(R.id.alfombra20);
		bb20.setOnTouchListener(this);

		ImageView bb21=(ImageView)findViewById(R.id.alfombra21);
		bb21.setOnTouchListener(this);
		ImageView bb22=(ImageView)findViewById(R.id.alfombra22);
		bb22.setOnTouchListener(this);
		ImageView bb23=(ImageView)findViewById(R.id.alfombra23);
		bb23.setOnTouchListener(this);
		ImageView bb24=(ImageView)findViewById(R.id.alfombra24);
		bb24.setOnTouchListener(this);
		ImageView bb25=(ImageView)findViewById(R.id.alfombra25);
		bb25.setOnTouchListener(this);

	}

	
    @Override
    protected void onResume() {
    	MobclickAgent.onResume(this);
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	MobclickAgent.onPause(this);
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * fin is not used: home and back both return RESULT_OK with an empty intent, so the caller
     * gets the same result code for either.
     */
    private void finalizar(boolean fin){
    	
		System.out.println("/////////////////FINALIZAR ENJOY MAIN/////////////////"+" "+fin);    	
		Intent mIntent = new Intent();
		setResult(RESULT_OK, mIntent);
		
		finish();
    }

    //android back button
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			finalizar(false);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}    

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			// EnjoyDurexActivity returns RESULT_CANCELED from its home button, so this screen
			// closes too. A back from the child returns RESULT_OK and leaves this screen open.
			case 10004:if (resultCode!=RESULT_OK){
				finalizar(false);
				}
				break;
			default:
				break;
		}
	}	

	/**
	 * Passes the tile's tag as the "TAG" extra; the child reads it as "<category>_<index>".
	 */
	private void activitySiguiente(String tag){
		Bundle bundle = new Bundle();
		bundle.putString("TAG", tag);
		Intent myIntent = new Intent(getBaseContext(),EnjoyDurexActivity.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, 10004);
	}	

	void switchImageOnTouch(String tag){
		activitySiguiente(tag);
		
	}
	
    /**
     * Opens the detail screen on finger up. Only the down event goes to the detector. onDown
     * returns true, so the tile keeps receiving the rest of the touch, while move and up events
     * return false here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	String tag=(String)v.getTag();
        	System.out.println(" Buttpn Bottombar "+tag);
    		switchImageOnTouch(tag);
        } 
        return event.getAction()==MotionEvent.ACTION_DOWN?mGD.onTouchEvent(event):false;
    }


	@Override
	public void onAnimationEnd(Animation animation) {
		llAnim.setVisibility(View.INVISIBLE); 
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
	}


	@Override
	public void onAnimationStart(Animation animation) {
	}
		


    
    
    


}
