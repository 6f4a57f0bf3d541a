/*
 * Keeps per-user activity values in shared preferences through PineappleRunTraclUtils: the last
 * workout's duration, calories and distance, the completed-workout count, the TTS language and
 * onboarding answers. Some values are also cached in fields of a lazily created singleton. The
 * count and TTS getters read preferences only while their field still holds its marker value (-1
 * or null). After that they return the cached field. The setters update the field and write
 * through to preferences. onEndWorkout is the entry point after a workout ends.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import android.text.TextUtils;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;

import java.util.Locale;

public class PineAppleUserActivityManager {


    /**
     * Fallback value returned when no TTS language is stored or the default locale gives no
     * display language.
     */
    public static final String NONE = "none";

    private static final String PREF_KEY_LANGUAGE_TTS = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_LANGUAGE_TTS";

    private static final String PREFS_LAST_WORKOUT_DURATION = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREFS_LAST_WORKOUT_DURATION";
    private static final String PREFS_LAST_WORKOUT_CALS = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREFS_LAST_WORKOUT_CALS";
    private static final String PREFS_LAST_WORKOUT_DISTANCE_KM = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREFS_LAST_WORKOUT_DISTANCE_KM";
    private static final String PREF_KEY_LATEST_OB_ORIGIN = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_LATEST_OB_ORIGIN";
    private static final String PREF_KEY_WORKOUTS_COMPLETED = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_WORKOUTS_COMPLETED";


    /**
     * Public onboarding keys that callers pass to setOnBoardingStepValue; resetAll_OB_StepValues
     * clears all five together.
     */
    public static final String PREFS_KEY_OB_HOW_MUCH_CAN_YOU_RUN_TODAY = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_HOW_MUCH_CAN_YOU_RUN_TODAY";
    public static final String PREFS_KEY_OB_HOW_LONG_YOU_WANT_TO_RUN = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_HOW_LONG_YOU_WANT_TO_RUN";
    public static final String PREFS_KEY_OB_WHICH_WORKOUT_YOU_PREFER = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_WHICH_WORKOUT_YOU_PREFER";
    public static final String PREFS_KEY_OB_WHICH_WOULD_YOU_LIKE_TO_ACHIEVE = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_WHICH_WOULD_YOU_LIKE_TO_ACHIEVE";
    public static final String PREFS_KEY_OB_WHAT_IS_THE_REASON = "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_WHAT_IS_THE_REASON";


    /** ----------------------------------------------------------------------------------------------------------------------------------------
     * Instance.
     * -----------------------------------------------------------------------------------------------------------------------------------------*/

    private static PineAppleUserActivityManager instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static PineAppleUserActivityManager getInstance() {
        if (instance == null) {
            instance = new PineAppleUserActivityManager();
        }

        return instance;
    }

    /** ----------------------------------------------------------------------------------------------------------------------------------------
     * PineAppleUserActivityManager.
     * -----------------------------------------------------------------------------------------------------------------------------------------*/

    private long lastWorkoutCals = -2;
    /**
     * Starts at -2 and is set only when onEndWorkout accepts a workout; it is held in kilometres,
     * converted from the metres passed in.
     */
    private double lastWorkoutDistanceKM = -2;
    private long lastWorkoutDuration = -2;
    /**
     * -1 means not yet loaded; getRealCompletedWorkoutsCount replaces it with the stored count on
     * first use.
     */
    private int numberOfAllWorkoutsCompleted = -1;
    /**
     * null means not yet loaded; getAppTTSLocale fills it from preferences.
     */
    private String languageTts;
    private String originOfRemoteComponentCall = "";

    private PineAppleUserActivityManager() {
    }


    /**
     * Records the three values only when containMinimumWorkoutValues is true; otherwise the
     * previous values stay. A null historyData throws NullPointerException.
     */
    public void onEndWorkout(PineappleHistoryData historyData) {
        if (historyData.containMinimumWorkoutValues()) {
            setLastWorkoutDuration(historyData.getWorkoutDuration());
            setLastWorkoutCals(historyData.getCaloriesBurned());
            setLastWorkoutDistance(historyData.getDistanceMeters());
        }
    }

    /**
     * Loads the current count if needed, adds one, then caches and persists it. For example, a
     * stored 4 becomes 5 in both places.
     */
    public void increaseRealCompletedWorkouts() {
        int newValue = getRealCompletedWorkoutsCount() + 1;
        numberOfAllWorkoutsCompleted = newValue;
        PineappleRunTraclUtils.writeToPreference(PREF_KEY_WORKOUTS_COMPLETED, newValue);
    }

    private int getRealCompletedWorkoutsCount() {
        // A missing preference reads as 0, so the first increment on a fresh install writes 1.
        if (numberOfAllWorkoutsCompleted == -1) {
            numberOfAllWorkoutsCompleted = PineappleRunTraclUtils.getSharedPreferences().getInt(PREF_KEY_WORKOUTS_COMPLETED, 0);
        }

        return numberOfAllWorkoutsCompleted;
    }


    /**
     * Writes through to preferences. Passing null leaves the field null, so the next
     * getAppTTSLocale call goes back to preferences.
     */
    public void setAppTTSLocale(String languageTts) {
        this.languageTts = languageTts;
        PineappleRunTraclUtils.writeToPreference(PREF_KEY_LANGUAGE_TTS, languageTts);
    }

    public String getAppTTSLocale() {
        // Returns NONE when no language was ever stored.
        if (languageTts == null) {
            languageTts = PineappleRunTraclUtils.getSharedPreferences().getString(PREF_KEY_LANGUAGE_TTS, NONE);
        }
        return languageTts;
    }

    public String getAppUILocale() {
        // Gives the default locale's language name, or NONE when that name is empty.
        return (Locale.getDefault() != null && !TextUtils.isEmpty(Locale.getDefault().getDisplayLanguage())) ? Locale.getDefault().getDisplayLanguage() : NONE;
    }

    private void setLastWorkoutDuration(long duration) {
        // The cached field holds the duration divided by 1000 and truncated, while preferences get
        // the undivided value. For example, 95000 gives 95 in the field and 95000 stored.
        lastWorkoutDuration = (long) (duration / 1000.0);
        PineappleRunTraclUtils.writeToPreference(PREFS_LAST_WORKOUT_DURATION, duration);
    }

    private void setLastWorkoutCals(double cals) {
        // The cast truncates, so 312.8 becomes 312, and that same whole number is both cached and
        // stored.
        lastWorkoutCals = (long) cals;
        PineappleRunTraclUtils.writeToPreference(PREFS_LAST_WORKOUT_CALS, lastWorkoutCals);
    }

    private void setLastWorkoutDistance(long distanceMeters) {
        // Converts metres to kilometres, for example 4250 becomes 4.25.
        lastWorkoutDistanceKM = (distanceMeters / 1000.0);
        // The double is stored as its raw long bits, so a reader must decode it with
        // Double.longBitsToDouble.
        PineappleRunTraclUtils.writeToPreference(PREFS_LAST_WORKOUT_DISTANCE_KM, Double.doubleToRawLongBits(lastWorkoutDistanceKM));
    }

    /**
     * The origin is only written to preferences, not cached.
     */
    public void setLatestOBOrigin(String origin) {
        PineappleRunTraclUtils.writeToPreference(PREF_KEY_LATEST_OB_ORIGIN, origin);
    }

    /**
     * Writes the value straight under the given key, with no check that it is one of the
     * onboarding keys.
     */
    public void setOnBoardingStepValue(String key, String value) {
        PineappleRunTraclUtils.writeToPreference(key, value);
    }

    public void resetAll_OB_StepValues() {
        // The typed String local makes each call below resolve to the String overload of
        // writeToPreference.
        String nullValueString = null;

        PineappleRunTraclUtils.writeToPreference(PREFS_KEY_OB_HOW_MUCH_CAN_YOU_RUN_TODAY, nullValueString);
        PineappleRunTraclUtils.writeToPreference(PREFS_KEY_OB_WHAT_IS_THE_REASON, nullValueString);
        PineappleRunTraclUtils.writeToPreference(PREFS_KEY_OB_WHICH_WOULD_YOU_LIKE_TO_ACHIEVE, nullValueString);
        PineappleRunTraclUtils.writeToPreference(PREFS_KEY_OB_WHICH_WORKOUT_YOU_PREFER, nullValueString);
        PineappleRunTraclUtils.writeToPreference(PREFS_KEY_OB_HOW_LONG_YOU_WANT_TO_RUN, nullValueString);
    }


}
