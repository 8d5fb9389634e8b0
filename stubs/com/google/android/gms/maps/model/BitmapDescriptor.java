// Stand-in for Google Maps SDK com.google.android.gms.maps.model.BitmapDescriptor: the image of a marker. Nothing is
// drawn, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
