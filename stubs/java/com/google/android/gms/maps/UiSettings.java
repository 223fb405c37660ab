// Stand-in for the Google Maps renderer (play-services-maps), which needs Google Play services:
// the map's gesture and control switches, plain setters of a map that draws nothing.
package com.google.android.gms.maps;

/**
 * Every setter ignores its argument, unlike Google Maps, which switches that control or gesture.
 */
public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) { }
    public void setCompassEnabled(boolean enabled) { }
    public void setMyLocationButtonEnabled(boolean enabled) { }
    public void setMapToolbarEnabled(boolean enabled) { }
    public void setZoomGesturesEnabled(boolean enabled) { }
    public void setScrollGesturesEnabled(boolean enabled) { }
    public void setTiltGesturesEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
}
