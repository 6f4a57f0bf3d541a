/*
 * Static helpers that pack colour components into ARGB ints through Color.argb.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import android.graphics.Color;

/**
 * Colour helpers returning ARGB ints.
 */
public class PineappleColor {

    public static final int PURPLE = Color.argb(0xFF, 0x80, 0x00, 0x80);

    /**
     * Components from 0 to 1.
     */
    public static int rgba(float red, float green, float blue, float alpha) {
        // Alpha comes last here but first for Color.argb; rgba(1, 0.5, 0, 1) rounds to argb(255,
        // 255, 128, 0).
        return Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    /**
     * Components from 0 to 255.
     */
    public static int argb(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }
}
