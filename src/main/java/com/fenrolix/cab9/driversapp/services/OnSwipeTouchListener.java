/*
 * Touch listener that turns flings on a view into four swipe callbacks. onTouch passes every event
 * to a GestureDetector. Its listener classifies each fling by the dominant axis and the sign of
 * the movement, then calls onSwipeRight, onSwipeLeft, onSwipeTop or onSwipeBottom. The callbacks
 * have empty bodies, so a subclass overrides only the ones it needs.
 */
package com.fenrolix.cab9.driversapp.services;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenrolix.cab9.driversapp.ApplicationClass;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener (Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true for ACTION_DOWN makes onTouch consume the gesture; otherwise the view
         * stops getting the later events the detector needs to report a fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                // Left to Right or Right to Left(Swipe)
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Example: moving 150 px right and 40 px down at 500 px/s takes the horizontal
                // branch (150 > 40), passes both 100 thresholds and calls onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        // True only when a swipe callback ran; a fling below either threshold
                        // returns false.
                        result = true;
                    }
                } 
                // Top to Bottom or Bottom to Top(Swipe)
                else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen Y grows downward, so a positive diffY is a swipe toward the bottom.
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    result = true;
                }

            } catch (Exception e) {
                ApplicationClass.handleException(e);
            }
            return result;
        }
    }

    @Override
    public boolean onTouch( View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeTop() {

    }

    public void onSwipeBottom() {

    }
}
