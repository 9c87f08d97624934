/*
 * A horizontal scroller whose own scrolling is replaced. Touches go to the shared gesture
 * detector, interception passes through MyScrollView.pressAgain, and computeScroll copies only the
 * x of the shared Scroller. As a result, this view and MyScrollView move together from one fling.
 */
package es.jm.digimotions.durex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * Horizontal half of the catalogue grid. Its touches go to EnjoyMainActivity.mGD, which pans the
 * grid, and while EnjoyMainActivity.mScroller runs a fling it follows the scroller's x.
 */
class MyHorizontalScrollView extends HorizontalScrollView{

	public MyHorizontalScrollView(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector's answer decides whether the touch is consumed; the view's own drag
		// handling is never run.
		return EnjoyMainActivity.mGD.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return MyScrollView.pressAgain(super.onInterceptTouchEvent(ev), ev);
	}

	@Override
	public void computeScroll() {
		Scroller scroller=EnjoyMainActivity.mScroller;
		if (scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), 0);
			// postInvalidate schedules another draw, and with it another computeScroll, until the
			// scroller finishes.
			postInvalidate();
		}
	}
}
