/*
 * Pages an image strip held in EnjoyDurexActivity's hLayout by touch. Every event's action is
 * stored in ACTION and forwarded through setAction before it is handled. Moves drag the strip by
 * the finger's distance from downX, counted from currentScrollX. On release, horizontal travel
 * over MIN_DISTANCE pixels calls nextImage or prevImage and snaps the scroll to 0 or 480. Shorter
 * travel ends with the scroll nudged by one pixel.
 */
package es.jm.digimotions.durex;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ActivitySwipeDetector3 implements View.OnTouchListener {
	static final String logTag = "ActivitySwipeDetector";
	private EnjoyDurexActivity activity;
	static final int MIN_DISTANCE = 100;
	/**
	 * downX of -1 means no start point is recorded; downY is only set on ACTION_DOWN.
	 */
	private float downX = -1, downY, upX, upY;
	int currentScrollX = 0;
	int defaultScroll = 0;
	public int ACTION=0;

	public ActivitySwipeDetector3(EnjoyDurexActivity activity,int default_scroll) {
		this.activity = activity;
		defaultScroll=default_scroll;
		// currentScrollX starts at the default offset and is refreshed only by a move that finds
		// downX at -1.
		currentScrollX=defaultScroll;
		Log.i("swipe", "DEFA_ULT SWIPE SCROLL="+defaultScroll);
	}

	public void onRightToLeftSwipe() {
		Log.i(logTag, "RightToLeftSwipe!");
		// A right-to-left swipe maps to prevImage and a left-to-right swipe maps to nextImage.
		activity.prevImage();
	}

	public void onLeftToRightSwipe() {
		Log.i(logTag, "LeftToRightSwipe!");
		activity.nextImage();
	}

	public void onTopToBottomSwipe() {
		Log.i(logTag, "onTopToBottomSwipe!");
	}

	public void onBottomToTopSwipe() {
		Log.i(logTag, "onBottomToTopSwipe!");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ACTION=event.getAction();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			activity.setAction(event.getAction());
			downX=event.getX();
			downY=event.getY();
			Log.i(logTag, "-------------------EVENT DOWN "+event.getX());
			return true;
		}

		case MotionEvent.ACTION_UP: {
			activity.setAction(event.getAction());
			Log.i(logTag, "-------------------EVENT UP "+event.getX());
			upX = event.getX();
			upY = event.getY();
			
        	// deltaX is positive when the finger moved left. For example, down at 400 and up at
        	// 250 gives 150, which exceeds 100, so nextImage runs, the scroll snaps to 0 and the
        	// method returns.
        	float deltaX = downX - upX;
        	float deltaY = downY - upY;
        	
        	// Reset before the checks so every return path leaves the next gesture without a start
        	// point.
        	downX=-1;

            if (Math.abs(deltaX) > MIN_DISTANCE) {
                if (deltaX > 0) { this.onLeftToRightSwipe(); activity.hLayout.scrollTo(0, 0);return true;}
                else if (deltaX < 0) { this.onRightToLeftSwipe(); activity.hLayout.scrollTo(480, 0);return true;}
            }else{
                Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);                            
            }        	
            
            // Reached only when no horizontal swipe fired; vertical swipes only log.
            if (Math.abs(deltaY) > MIN_DISTANCE) {
                if (deltaY < 0) { this.onTopToBottomSwipe(); }
                if (deltaY > 0) { this.onBottomToTopSwipe(); }
            }else{
                Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);                            
            }

            // short swipe: nudge the scroll by one pixel, kept inside the layout width
        	int deslizarX_ = activity.hLayout.getScrollX();

        	// deslizarX_ is one pixel right of the current scroll and deslizarX one pixel left,
        	// both clamped to 1..width-1. At scroll 0 they become 1 and -1, and the left one is
        	// clamped to 1.
        	deslizarX_=deslizarX_+1;
        	int deslizarX=activity.hLayout.getScrollX() -1;
        	
        	if(deslizarX_ < 1){ deslizarX_=1;}
        	if(deslizarX < 1){ deslizarX=1;}
        	
        	if(deslizarX_ > activity.hLayout.getWidth()-1){ deslizarX_=activity.hLayout.getWidth()-1;}
        	if(deslizarX > activity.hLayout.getWidth()-1){ deslizarX=activity.hLayout.getWidth()-1;}

            if (deltaX > 0) { activity.hLayout.scrollTo(deslizarX_, 0);}
            else{ activity.hLayout.scrollTo(deslizarX, 0);}

        	return true;
		}
			
		case MotionEvent.ACTION_MOVE: {
			activity.setAction(event.getAction());
			if (downX==-1) {

					downX = event.getX();
					currentScrollX=activity.hLayout.getScrollX();
					
					Log.i("scroll", "FIRST SCROL MOVE "+event.getX()+" "+downX);
			}else{
					float deltaX = downX - event.getX();
					// For example, currentScrollX 240 with downX 300 and the finger at 260 gives a
					// delta of 40 and scrolls to 280.
					int scrolltoX=(int) (currentScrollX+deltaX);
					activity.hLayout.scrollTo(scrolltoX, 0);
					Log.i(logTag, "EVENT MOVE SCROLLX"+activity.hLayout.getScrollX());
				}
			return true;
			
		}
		}
		// Unhandled actions are not consumed.
		return false;

	}
}
