// Stand-in for the Google Maps renderer (play-services-maps), which needs Google Play services:
// a map that keeps its markers, camera target and type; tap() stands for a user's tap on it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener clickListener;
    private LatLng cameraTarget;
    private int mapType = MAP_TYPE_NORMAL;

    public void clear() { markers.clear(); }

    public void addMarker(MarkerOptions options) { markers.add(options); }

    /**
     * Sets the target at once, unlike Google Maps, which moves the camera over an animation.
     */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setMapType(int type) { mapType = type; }

    public void setOnMapClickListener(OnMapClickListener listener) { clickListener = listener; }

    public List<MarkerOptions> getMarkers() { return markers; }

    public LatLng getCameraTarget() { return cameraTarget; }

    public int getMapType() { return mapType; }

    public void tap(LatLng point) {
        if (clickListener != null) clickListener.onMapClick(point);
    }
}
