/*
 * Turns Android fling gestures into four-way swipe callbacks on a settable handler. onFling
 * rejects long drags, then checks the horizontal axis before the vertical one and calls at most
 * one handler method.
 */
package cz.miletec.dukapka.mobile.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeListener extends GestureDetector.SimpleOnGestureListener {

    private SwipeHandler handler;

    public void setHandler(SwipeHandler handler) {
        this.handler = handler;
    }

    /**
     * Distances are in pixels. For example, a fling from x 300 to x 150 at velocityX -800 gives
     * distanceX 150. That is under the 400 cap and over the 100 minimum, and the start lies right
     * of the end, so onLeft fires and true is returned.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float distCanceledX = 400;
        float distCanceledY = 400;
        float distanceX = Math.abs(e1.getX() - e2.getX());
        float distanceY = Math.abs(e1.getY() - e2.getY());

        // A travel over 400 px on either axis cancels the swipe, even if the other axis qualifies.
        if (distanceX > distCanceledX || distanceY > distCanceledY) {
            return false;
        }

        final float SWIPE_THRESHOLD_VELOCITY = 100f;
        final float SWIPE_THRESHOLD_DISTANCE = 100f;

        if ((Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) && (distanceX > SWIPE_THRESHOLD_DISTANCE)) {
            // horizontal swipe detection
            if (e1.getX() > e2.getX()) {
                if (handler != null) {
                    handler.onLeft();
                    return true;
                }
            } else {
                if (handler != null) {
                    handler.onRight();
                    return true;
                }
            }
        } else if ((Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) && (distanceY > SWIPE_THRESHOLD_DISTANCE)) {
            // vertical swipe detection
            if (e1.getY() > e2.getY()) {
                if (handler != null) {
                    handler.onUp();
                    return true;
                }
            } else {
                if (handler != null) {
                    handler.onDown();
                    return true;
                }
            }
        }

        // Reached when neither axis passes its thresholds or no handler is set; the base class
        // returns false.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * onLeft and onRight default to no-ops, so subclasses must implement only the vertical
     * callbacks.
     */
    public static abstract class SwipeHandler {

        public void onLeft() {
        }

        public void onRight() {
        }

        public abstract void onUp();
        public abstract void onDown();

    }

}
