/*
 * A ScrollView without fading edges that takes over a touch stream only when it would do so itself
 * and the gesture is clearly vertical, leaving mostly sideways drags to its children.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private GestureDetector mGestureDetector;
    
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
    	// The detector is consulted only when super already wants to intercept, because &&
    	// short-circuits.
    	return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }
    
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Vertical means the y distance exceeds 1.8 times the x distance: dx 10 and dy 20
            // intercept, dx 10 and dy 15 do not.
            return Math.abs(distanceY) > Math.abs(distanceX) * 1.8;
        }
    } 
}
