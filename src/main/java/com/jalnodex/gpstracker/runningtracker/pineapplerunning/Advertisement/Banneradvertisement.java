/*
 * Both methods have empty bodies, so calling them in any order, any number of times, has no
 * effect.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.Advertisement;

import android.widget.RelativeLayout;

/**
 * Stand-in for an ad banner: the app shows no ads, so the banner slot given to onCreate stays
 * empty and nothing is kept between the calls.
 */
public class Banneradvertisement {

    public void onCreate(RelativeLayout adContainer) {
    }

    public void onDestroy() {
    }
}
