// Stand-in for the Google Maps renderer (play-services-maps), which needs Google Play services:
// the callback that SupportMapFragment hands its map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
