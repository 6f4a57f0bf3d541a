/*
 * Declares only public static final String fields, grouped by prefix, with no methods or state;
 * other code reads a value by naming the constant. Each field is a compile-time constant set from
 * a literal, so the Java compiler copies its value into every class that reads it, and those
 * classes must be rebuilt after a value changes.
 */
package com.jalnodex.gpstracker.runningtracker;

/**
 * Ad network ids handed to the ad library at launch. Placeholders: this build carries no ad ids.
 */
public class AppID {
    public static final String Ads_Link = "";
    /**
     * Each FB_ group holds five ids numbered 1 to 5, one group per format name: Banner, MR, Inter,
     * Native and NativeSmall.
     */
    public static final String FB_Banner1 = "";
    public static final String FB_Banner2 = "";
    public static final String FB_Banner3 = "";
    public static final String FB_Banner4 = "";
    public static final String FB_Banner5 = "";
    public static final String FB_MR1 = "";
    public static final String FB_MR2 = "";
    public static final String FB_MR3 = "";
    public static final String FB_MR4 = "";
    public static final String FB_MR5 = "";
    public static final String FB_Inter1 = "";
    public static final String FB_Inter2 = "";
    public static final String FB_Inter3 = "";
    public static final String FB_Inter4 = "";
    public static final String FB_Inter5 = "";
    public static final String FB_Native1 = "";
    public static final String FB_Native2 = "";
    public static final String FB_Native3 = "";
    public static final String FB_Native4 = "";
    public static final String FB_Native5 = "";
    public static final String FB_NativeSmall1 = "";
    public static final String FB_NativeSmall2 = "";
    public static final String FB_NativeSmall3 = "";
    public static final String FB_NativeSmall4 = "";
    public static final String FB_NativeSmall5 = "";
    /**
     * The AC_ group has one app id plus one id each for Inter, Banner and reward.
     */
    public static final String AC_App_ID = "";
    public static final String AC_Inter_ID = "";
    public static final String AC_Banner_ID = "";
    public static final String AC_reward_ID = "";
    public static final String Tappx = "";
    /**
     * Admob_App_ID is the only unnumbered Admob constant; each Admob format group below has six
     * members.
     */
    public static final String Admob_App_ID = "";
    /**
     * Each Admob format (Inter, Banner, Native, AppOpen, rvi) has ids with suffixes 1, 11, 2, 22,
     * 3 and 33 in that order, so each single-digit id sits next to its doubled-digit partner.
     */
    public static final String Admob_Inter_ID1 = "";
    public static final String Admob_Inter_ID11 = "";
    public static final String Admob_Inter_ID2 = "";
    public static final String Admob_Inter_ID22 = "";
    public static final String Admob_Inter_ID3 = "";
    public static final String Admob_Inter_ID33 = "";
    public static final String Admob_Banner_ID1 = "";
    public static final String Admob_Banner_ID11 = "";
    public static final String Admob_Banner_ID2 = "";
    public static final String Admob_Banner_ID22 = "";
    public static final String Admob_Banner_ID3 = "";
    public static final String Admob_Banner_ID33 = "";
    public static final String Admob_Native_ID1 = "";
    public static final String Admob_Native_ID11 = "";
    public static final String Admob_Native_ID2 = "";
    public static final String Admob_Native_ID22 = "";
    public static final String Admob_Native_ID3 = "";
    public static final String Admob_Native_ID33 = "";
    public static final String Admob_AppOpen_ID1 = "";
    public static final String Admob_AppOpen_ID11 = "";
    public static final String Admob_AppOpen_ID2 = "";
    public static final String Admob_AppOpen_ID22 = "";
    public static final String Admob_AppOpen_ID3 = "";
    public static final String Admob_AppOpen_ID33 = "";
    public static final String Admob_rvi_ID1 = "";
    public static final String Admob_rvi_ID11 = "";
    public static final String Admob_rvi_ID2 = "";
    public static final String Admob_rvi_ID22 = "";
    public static final String Admob_rvi_ID3 = "";
    public static final String Admob_rvi_ID33 = "";
}
