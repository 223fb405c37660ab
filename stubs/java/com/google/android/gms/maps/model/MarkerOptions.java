// Stand-in for the Google Maps renderer (play-services-maps), which needs Google Play services:
// a marker's position.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * This and draggable() drop their value, unlike Google Maps, which keeps both on the options.
     */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public LatLng getPosition() { return position; }
}
