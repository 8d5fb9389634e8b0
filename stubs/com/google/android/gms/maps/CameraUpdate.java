// Stand-in for Google Maps SDK com.google.android.gms.maps.CameraUpdate: a camera move, worked out against the map.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera this update leads to: a given position, or the bounds' centre at the largest zoom that fits them. */
    CameraPosition apply(GoogleMap map) {
        if (position != null) return position;
        View v = map.getView();
        int[] pad = map.getPadding();
        float density = v != null ? v.getResources().getDisplayMetrics().density : 1f;
        double w = ((v != null ? v.getWidth() : 0) - pad[0] - pad[2] - 2 * padding) / density;
        double h = ((v != null ? v.getHeight() : 0) - pad[1] - pad[3] - 2 * padding) / density;
        float zoom = map.getCameraPosition().zoom;
        if (w > 0 && h > 0) {
            // Web Mercator: the whole world is 256 dp wide at zoom 0 and doubles with each level.
            double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
            double zx = lngSpan > 0 ? Math.log(w / 256 / lngSpan) / Math.log(2) : 21;
            double zy = latSpan > 0 ? Math.log(h / 256 / latSpan) / Math.log(2) : 21;
            zoom = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
        }
        return new CameraPosition(bounds.getCenter(), zoom);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
