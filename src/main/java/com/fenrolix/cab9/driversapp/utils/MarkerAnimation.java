package com.fenrolix.cab9.driversapp.utils;

import android.animation.ValueAnimator;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker smoothly to a new position.
 */
public class MarkerAnimation {

    /** Moves the marker from where it is to finalPosition over 2 s along the interpolator's path. */
    public static void animateMarker(final Marker marker, final LatLng finalPosition, final LatLngInterpolator interpolator) {
        try {
            final LatLng start = marker.getPosition();
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(2000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    marker.setPosition(interpolator.interpolate(animation.getAnimatedFraction(), start, finalPosition));
                }
            });
            animator.start();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }
}
