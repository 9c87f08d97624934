package es.jm.digimotions.durex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * Vertical half of the catalogue grid. Its touches go to EnjoyMainActivity.mGD, which pans the
 * grid, and while EnjoyMainActivity.mScroller runs a fling it follows the scroller's y.
 */
class MyScrollView extends ScrollView{

	public MyScrollView(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return EnjoyMainActivity.mGD.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		Scroller scroller=EnjoyMainActivity.mScroller;
		if (scroller.computeScrollOffset()){
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
}
