// Stand-in for the Google Play services maps client (UiSettings): the real one needs the Play
// services app, which is not here.
package com.google.android.gms.maps;

/**
 * Keeps the map's control and gesture switches; the stand-in shows no controls and takes no
 * gestures.
 */
public final class UiSettings {
    /**
     * These flags are only stored and never read here, whereas the Play services UiSettings shows
     * or hides each control and turns gestures on or off.
     */
    private boolean mapToolbarEnabled = true;
    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean indoorLevelPickerEnabled = true;
    private boolean allGesturesEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
