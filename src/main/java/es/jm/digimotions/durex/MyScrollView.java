/*
 * The vertical counterpart of MyHorizontalScrollView. Both send touches to the static detector
 * EnjoyMainActivity.mGD and follow the static EnjoyMainActivity.mScroller, this one only on y.
 * pressAgain is shared by the two views, so a drag that a scroll view takes over from a tile is
 * measured by the detector from a press in that scroll view's own frame.
 */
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
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The parent's intercept decision is returned unchanged; pressAgain only adds its side
		// effect.
		return pressAgain(super.onInterceptTouchEvent(ev), ev);
	}

	/**
	 * A drag from a tile is taken over by a scroll view at this move. mGD saw its press in the
	 * tile's frame and sees the rest in the scroll view's, so it is pressed again here, in the
	 * scroll view's frame, and a fling is measured in one frame.
	 */
	static boolean pressAgain(boolean taken, MotionEvent ev) {
		if (taken && ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The synthetic press is a copy of the move event with its action changed, so it keeps
			// the same position and time. It is recycled after use because obtain takes it from a
			// shared pool.
			MotionEvent down = MotionEvent.obtain(ev);
			down.setAction(MotionEvent.ACTION_DOWN);
			EnjoyMainActivity.mGD.onTouchEvent(down);
			down.recycle();
		}
		return taken;
	}

	@Override
	public void computeScroll() {
		Scroller scroller=EnjoyMainActivity.mScroller;
		if (scroller.computeScrollOffset()){
			// Follows only the scroller's y; the x of the same fling is applied by
			// MyHorizontalScrollView.
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
}
