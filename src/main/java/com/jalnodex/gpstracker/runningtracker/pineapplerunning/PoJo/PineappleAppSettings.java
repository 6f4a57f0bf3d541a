/*
 * Reads and writes the app's user settings as typed entries in the shared preferences exposed by
 * PineappleRunTraclUtils. Each getter returns a fixed default when its key is absent, and each
 * setter writes through writeToPreference with the same value type its getter reads.
 * setDefaultAppSettingsIfNeeded seeds a few audio-cue switches only when they were never stored.
 * The nested annotations carry no members or meta-annotations, so they label parameters and return
 * values without restricting what is passed.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;

import java.util.concurrent.TimeUnit;

public class PineappleAppSettings {
    /**
     * Keys for the three customizable display slots; they are private, so they are reached only
     * through the slot getters and setters.
     */
    private static final String CUSTOMIZE_DISPLAY_CURRENT_SELECTED_TOP = "customize_display_top_value";
    private static final String CUSTOMIZE_DISPLAY_CURRENT_SELECTED_BOTTOM_LEFT = "customize_display_left_value";
    private static final String CUSTOMIZE_DISPLAY_CURRENT_SELECTED_BOTTOM_RIGHT = "customize_display_right_value";

    /**
     * Public keys, usable directly as preference names; the audio-cue keys double as the type
     * argument of isAudioFeedbackTypeEnabled.
     */
    public final static String SETTINGS_KEY_SPEED_OR_PACE = "show_pace_or_speed";
    public final static String SETTINGS_KEY_UNIT = "unit_type";
    public final static String SETTINGS_KEY_MAP_TYPE = "map_type_param";
    public final static String SETTINGS_KEY_SPLIT_INDEX = "entry_split_index";
    public final static String SETTINGS_KEY_AUDIO_CUE_STATUS = "audio_cue_param";
    private static final String SETTINGS_KEY_SOUNDS_STATUS = "settings_sounds";
    public final static String SETTINGS_KEY_AUDIO_CUE_DISTANCE = "audio_cue_with_distance";
    public final static String SETTINGS_KEY_AUDIO_CUE_RUN_TIME = "audio_cue_with_run_time";
    public final static String SETTINGS_KEY_AUDIO_CUE_AVG_PACE_OR_SPEED = "audio_cue_with_avg_pace_or_speed";
    public final static String SETTINGS_KEY_AUDIO_CUE_CURRENT_PACE_OR_SPEED = "audio_cue_with_current_pace_or_speed";
    public final static String SETTINGS_KEY_AUDIO_CUE_CALORIES = "audio_cue_with_calories";
    public final static String SETTINGS_KEY_AUDIO_CUE_CURRENT_BPM = "audio_cue_with_current_bpm";

    public final static String SETTINGS_KEY_CUE_EVERY_PERIOD = "audio_cue_every_x_time";
    public final static String SETTINGS_KEY_CUE_EVERY_KM = "audio_cue_every_x_km";

    /**
     * Five minutes, i.e. 300000 milliseconds.
     */
    public final static long SETTINGS_DEFAULT_CUE_EVERY_PERIOD = TimeUnit.MINUTES.toMillis(5);

    public @interface PNSettingsSpeedOrPace {
    }

    public @interface PNSettingsMapType {
    }

    public @interface PNSettingsCustomizeDisplayType {
    }

    public @interface PNSettingsAudioCueType {
    }

    public @interface PNSettingsAudioCueStatus {
    }

    public static void setDefaultAppSettingsIfNeeded() {
        // Each check is by key presence, so a cue the user switched off keeps its stored false.
        // Only these three cues start enabled; every other cue reads as false until it is set.
        if (!PineappleRunTraclUtils.getSharedPreferences().contains(SETTINGS_KEY_AUDIO_CUE_DISTANCE)) {
            setAudioFeedbackTypeEnabled(SETTINGS_KEY_AUDIO_CUE_DISTANCE, true);
        }
        if (!PineappleRunTraclUtils.getSharedPreferences().contains(SETTINGS_KEY_AUDIO_CUE_RUN_TIME)) {
            setAudioFeedbackTypeEnabled(SETTINGS_KEY_AUDIO_CUE_RUN_TIME, true);
        }
        if (!PineappleRunTraclUtils.getSharedPreferences().contains(SETTINGS_KEY_AUDIO_CUE_AVG_PACE_OR_SPEED)) {
            setAudioFeedbackTypeEnabled(SETTINGS_KEY_AUDIO_CUE_AVG_PACE_OR_SPEED, true);
        }
    }

    public static boolean isUnitMetric() {
        // Until set, follows the device's default measurement system.
        return PineappleRunTraclUtils.getSharedPreferences().getBoolean(SETTINGS_KEY_UNIT, OpenUtils.isDeviceDefaultIsMetric());
    }

    public static void setIsUnitMetric(boolean isMetric) {
        PineappleRunTraclUtils.writeToPreference(SETTINGS_KEY_UNIT, isMetric);
    }

    public static @PNSettingsSpeedOrPace
    int getSpeedOrPace() {
        // SharedPreferences getInt throws ClassCastException when the key holds another type, so
        // the setter must keep storing an int.
        return PineappleRunTraclUtils.getSharedPreferences().getInt(SETTINGS_KEY_SPEED_OR_PACE, 1);
    }

    public static void setSpeedOrPace(@PNSettingsSpeedOrPace int value) {
        PineappleRunTraclUtils.writeToPreference(SETTINGS_KEY_SPEED_OR_PACE, value);
    }

    public static void setIsSoundsOn(boolean isOn) {
        PineappleRunTraclUtils.writeToPreference(SETTINGS_KEY_SOUNDS_STATUS, isOn);
    }

    public static boolean isSoundsOn() {
        return PineappleRunTraclUtils.getSharedPreferences().getBoolean(SETTINGS_KEY_SOUNDS_STATUS, true);
    }

    public static @PNSettingsAudioCueStatus
    int getAudioQuesStatus() {
        return PineappleRunTraclUtils.getSharedPreferences().getInt(SETTINGS_KEY_AUDIO_CUE_STATUS, 1);
    }

    public static void setAudioQuesStatus(@PNSettingsAudioCueStatus int type) {
        PineappleRunTraclUtils.writeToPreference(SETTINGS_KEY_AUDIO_CUE_STATUS, type);
    }

    public static float getCueEveryKm() {
        // Defaults to 1000 when unset; the value is stored and read as a float.
        return PineappleRunTraclUtils.getSharedPreferences().getFloat(SETTINGS_KEY_CUE_EVERY_KM, 1000f);
    }

    public static void setCueEveryKm(float value) {
        PineappleRunTraclUtils.writeToPreference(SETTINGS_KEY_CUE_EVERY_KM, value);
    }

    public static long getCueEveryPeriod() {
        // Falls back to the five-minute default when no period is stored.
        return PineappleRunTraclUtils.getSharedPreferences().getLong(SETTINGS_KEY_CUE_EVERY_PERIOD, SETTINGS_DEFAULT_CUE_EVERY_PERIOD);
    }

    public static void setCueEveryPeriod(long value) {
        PineappleRunTraclUtils.writeToPreference(SETTINGS_KEY_CUE_EVERY_PERIOD, value);
    }

    public static boolean isAudioFeedbackTypeEnabled(@PNSettingsAudioCueType String type) {
        // The type string is itself the preference key, e.g. SETTINGS_KEY_AUDIO_CUE_CALORIES; an
        // unknown or unset key reads as false.
        return PineappleRunTraclUtils.getSharedPreferences().getBoolean(type, false);
    }

    public static void setAudioFeedbackTypeEnabled(@PNSettingsAudioCueType String type, boolean isEnabled) {
        PineappleRunTraclUtils.writeToPreference(type, isEnabled);
    }

    public static @PNSettingsCustomizeDisplayType
    int getCustomizeDisplayTopValue() {
        // Each slot has its own default, 3 here, 5 on the left and 2 on the right, so the slots
        // start out showing different values.
        return PineappleRunTraclUtils.getSharedPreferences().getInt(CUSTOMIZE_DISPLAY_CURRENT_SELECTED_TOP, 3);
    }

    public static @PNSettingsCustomizeDisplayType
    int getCustomizeDisplayLeftValue() {
        return PineappleRunTraclUtils.getSharedPreferences().getInt(CUSTOMIZE_DISPLAY_CURRENT_SELECTED_BOTTOM_LEFT, 5);
    }

    public static @PNSettingsCustomizeDisplayType
    int getCustomizeDisplayRightValue() {
        return PineappleRunTraclUtils.getSharedPreferences().getInt(CUSTOMIZE_DISPLAY_CURRENT_SELECTED_BOTTOM_RIGHT, 2);
    }


    public static void setCustomizeDisplayTopValue(@PNSettingsCustomizeDisplayType int type) {
        PineappleRunTraclUtils.writeToPreference(CUSTOMIZE_DISPLAY_CURRENT_SELECTED_TOP, type);
    }

    public static void setCustomizeDisplayLeftValue(@PNSettingsCustomizeDisplayType int type) {
        PineappleRunTraclUtils.writeToPreference(CUSTOMIZE_DISPLAY_CURRENT_SELECTED_BOTTOM_LEFT, type);
    }

    public static void setCustomizeDisplayRightValue(@PNSettingsCustomizeDisplayType int type) {
        PineappleRunTraclUtils.writeToPreference(CUSTOMIZE_DISPLAY_CURRENT_SELECTED_BOTTOM_RIGHT, type);
    }

    public static @PNSettingsMapType
    int getMapType() {
        // Defaults to 0 when no map type is stored.
        return PineappleRunTraclUtils.getSharedPreferences().getInt(SETTINGS_KEY_MAP_TYPE, 0);
    }

    public static void setMapType(@PNSettingsMapType int type) {
        PineappleRunTraclUtils.writeToPreference(SETTINGS_KEY_MAP_TYPE, type);
    }

    public static int getSplit() {
        // Defaults to index 3 when no split is stored.
        return PineappleRunTraclUtils.getSharedPreferences().getInt(SETTINGS_KEY_SPLIT_INDEX, 3);
    }

    public static void setSplit(int split) {
        PineappleRunTraclUtils.writeToPreference(SETTINGS_KEY_SPLIT_INDEX, split);
    }

}
