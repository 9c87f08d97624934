/*
 * Turns a drag into direct two-axis scrolling of the activity's hLayout (horizontal) and sLayout
 * (vertical). The first ACTION_MOVE of a gesture records the touch point and both scroll offsets.
 * Each later move scrolls each layout to its recorded offset plus the finger's travel. ACTION_UP
 * resets the origin to -1 so the next gesture starts fresh, and the four swipe callbacks only log.
 */
package es.jm.digimotions.durex;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ActivitySwipeDetector implements View.OnTouchListener
{
    static final String logTag = "ActivitySwipeDetector";
    private EnjoyMainActivity activity;
    static final int MIN_DISTANCE = 100;
    /**
     * A value of -1 in downX or downY means no drag origin has been recorded for the current
     * gesture.
     */
    private float downX = -1, downY = -1, upX, upY;
    private int currentScrollX = 0;
    private int currentScrollY = 0;

    public ActivitySwipeDetector(EnjoyMainActivity activity){
        this.activity = activity;
    }
    
    public void onRightToLeftSwipe(){
        Log.i(logTag, "RightToLeftSwipe!");
    }

    public void onLeftToRightSwipe(){
        Log.i(logTag, "LeftToRightSwipe!");
    }

    public void onTopToBottomSwipe(){
        Log.i(logTag, "onTopToBottomSwipe!");
    }

    public void onBottomToTopSwipe(){
        Log.i(logTag, "onBottomToTopSwipe!");
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Returning true on down claims the gesture, so the view keeps sending move and up
                // events here.
                return true;
            }
            
            case MotionEvent.ACTION_UP: {
            	Log.i("scroll","SCROL UP "+event.getX()+" "+event.getY());

                downX = -1;
                downY = -1;
                return true;
            }
            case MotionEvent.ACTION_MOVE:{
				// the first move event records the origin of the drag
				if (downX == -1 || downY == -1) {
					downX = event.getX();
					downY = event.getY();
					currentScrollX=activity.hLayout.getScrollX();
					currentScrollY=activity.sLayout.getScrollY();
					
				} else {
					// Origin minus current position, so content follows the finger. For example,
					// with a start scroll of 200 and the finger moving from x 300 to 270, deltaX
					// is 30 and hLayout scrolls to 230.
					float deltaX = downX - event.getX();
					float deltaY = downY - event.getY();
					
					int scrolltoX=(int) (currentScrollX+deltaX);
					int scrolltoY=(int) (currentScrollY+deltaY);
					Log.i("scroll", "SCROL MOVE X"+event.getX()+" X"+event.getY()+" D"+downX+" sX"+scrolltoX);
					
					activity.hLayout.scrollTo(scrolltoX, 0);
					activity.sLayout.scrollTo(0,scrolltoY);
					
				}
                return true;
            }
        }
        // Other actions, such as cancel, are not consumed and leave the origin as it was.
        return false;
        
    }
}
