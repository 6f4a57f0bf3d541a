// Stand-in for the Google Play services maps client (OnMapReadyCallback): the real one needs the
// Play services app, which is not here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
