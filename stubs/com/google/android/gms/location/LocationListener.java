// Stand-in for the Google Play services location client (LocationListener): the real one needs
// the Play services app, which is not here.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
