// Stand-in for the Google Play services maps client (MapsInitializer): the real one needs the Play
// services app, which is not here.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * The stand-in needs no set-up, so there is nothing to initialize.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * Does nothing here; the Play services initialize returns a result code.
     */
    public static void initialize(Context context) {
    }
}
