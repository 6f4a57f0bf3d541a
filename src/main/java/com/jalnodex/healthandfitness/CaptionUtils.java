/*
 * The constructor and refreshAd both have empty bodies, so neither keeps the arguments nor changes
 * any view.
 */
package com.jalnodex.healthandfitness;

import android.content.Context;
import android.widget.LinearLayout;

public class CaptionUtils {
    public CaptionUtils(Context ctx, LinearLayout linearLayout, String apack) {
    }

    public void refreshAd() {}
}
