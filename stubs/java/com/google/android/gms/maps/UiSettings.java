// Stand-in for the Google Maps renderer (play-services-maps), which needs Google Play services:
// the map's gesture and control switches, kept by name.
package com.google.android.gms.maps;

import java.util.HashMap;
import java.util.Map;

public final class UiSettings {
    private final Map<String, Boolean> settings = new HashMap<>();

    public boolean isEnabled(String name) {
        return Boolean.TRUE.equals(settings.get(name));
    }

    public void setZoomControlsEnabled(boolean enabled) { settings.put("zoomControls", enabled); }
    public void setCompassEnabled(boolean enabled) { settings.put("compass", enabled); }
    public void setMyLocationButtonEnabled(boolean enabled) { settings.put("myLocationButton", enabled); }
    public void setMapToolbarEnabled(boolean enabled) { settings.put("mapToolbar", enabled); }
    public void setZoomGesturesEnabled(boolean enabled) { settings.put("zoomGestures", enabled); }
    public void setScrollGesturesEnabled(boolean enabled) { settings.put("scrollGestures", enabled); }
    public void setTiltGesturesEnabled(boolean enabled) { settings.put("tiltGestures", enabled); }
    public void setRotateGesturesEnabled(boolean enabled) { settings.put("rotateGestures", enabled); }
}
