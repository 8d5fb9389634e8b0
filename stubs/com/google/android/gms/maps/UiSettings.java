// Stand-in for Google Maps SDK com.google.android.gms.maps.UiSettings: the map's control switches. The map draws
// no controls, so they change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
