/*
 * Static helpers used across the app for six jobs: loading fonts, showing dialogs, reading and
 * writing one private SharedPreferences file, turning workout numbers into display text, looking
 * up resources by name, and handing a finished run to the share editor. Most helpers reach the app
 * through PineappleRunTrackApplication.getContext() instead of a passed Context, so that context
 * must already exist. The formatting methods take an int mode that only changes what comes back
 * for a zero value; some of those cases read the workout count from DataManager or the user's
 * weight. share chains route filtering, merging with user actions, point-mode resolution and
 * DetailsParams building before handing off to SharePojo. The real screen size is cached in a
 * static field after its first lookup.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities.SharePojo;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.DetailsParams;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.LocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.App.PineappleRunTrackApplication;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRunTrackTimebasedManagerPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.Unlockmanager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineappleRunGeneralDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.RunGPSSignalDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleRunPlan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PineappleRunTraclUtils
{
    @interface TrackRunDataTextMode
    {
    }

    /**
     * Holds {widthPixels, heightPixels}. getRealScreenSize fills it lazily and only while it is
     * null, so later display changes are not picked up.
     */
    private static int[] screenMetrics;

    public static boolean shouldUnlockPremiumFeatureForOlderVersion()
    {
        return Unlockmanager.shouldUnlockPremiumFeatureForOlderVersion();
    }

    /**
     * Builds a new map and loads all three fonts from assets on each call. Callers that need them
     * repeatedly should keep the returned map. The "Semi_Bold" key is backed by the bold italic
     * asset.
     */
    public static ArrayMap<String, Typeface> getTypefaceMap()
    {
        ArrayMap<String, Typeface> _typefaceMap = new ArrayMap<>();
        _typefaceMap.put(
                "Regular",
                Typeface.createFromAsset(
                        PineappleRunTrackApplication.getContext().getAssets(),
                        "pineapple_regular.ttf"
                )
        );
        _typefaceMap.put(
                "Semi_Bold",
                Typeface.createFromAsset(
                        PineappleRunTrackApplication.getContext().getAssets(),
                        "pineapple_bold_italic.ttf"
                )
        );
        _typefaceMap.put(
                "Bold",
                Typeface.createFromAsset(
                        PineappleRunTrackApplication.getContext().getAssets(),
                        "pineapple_bold.ttf"
                )
        );

        return _typefaceMap;
    }

    /**
     * The dialog is shown before it is returned, so callers can still change it afterwards, as
     * showNoInternetAlert does.
     */
    public static PineappleRunGeneralDialogPineapple showPopup(Context context, String title, String message, String positiveButtonText, DialogInterface.OnClickListener listener)
    {
        PineappleRunGeneralDialogPineapple _dialog = new PineappleRunGeneralDialogPineapple(context).setTitleCustom(title).setMessage(message).setOnClickListener(positiveButtonText, listener);
        _dialog.show();

        return _dialog;
    }

    public static void showNoInternetAlert(Context context)
    {
        // The cancel button is hidden on the dialog after it has already been shown.
        showPopup(
                context,
                context.getResources().getString(R.string.dialog_no_internet_title),
                context.getResources().getString(R.string.dialog_no_internet_description),
                "OK",
                null
        ).hideCancelButton();
    }

    public static RunGPSSignalDialogPineapple showGPSStrengthAlert(Context context)
    {
        RunGPSSignalDialogPineapple _run_gps_signal_dialog = new RunGPSSignalDialogPineapple(context);
        _run_gps_signal_dialog.show();

        return _run_gps_signal_dialog;
    }

    /**
     * Every preference helper here shares this one file name in private mode. The value helpers
     * get a new editor for each write.
     */
    public static SharedPreferences getSharedPreferences()
    {
        return PineappleRunTrackApplication.getContext().getSharedPreferences("pnstudio.running.shared_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Each overload commits one key with apply(), which updates memory at once and writes to disk
     * in the background. The overload is picked by the value's static type, and reading the key
     * back with a getter for a different type throws ClassCastException.
     */
    public static void writeToPreference(String key, String value)
    {
        SharedPreferences.Editor editor = getPreferenceEditor();
        editor.putString(key, value);
        editor.apply();
    }

    public static void writeToPreference(String key, int value)
    {
        SharedPreferences.Editor editor = getPreferenceEditor();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void writeToPreference(String key, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditor();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void writeToPreference(String key, float value)
    {
        SharedPreferences.Editor editor = getPreferenceEditor();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void writeToPreference(String key, long value)
    {
        SharedPreferences.Editor editor = getPreferenceEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    private static SharedPreferences.Editor getPreferenceEditor()
    {
        return getSharedPreferences().edit();
    }

    /**
     * Returns false for both null and empty, and never returns null. share uses it to guard the
     * route lists.
     */
    public static Boolean isValidArrayListAndHasValue(ArrayList array_list_instance)
    {
        Boolean _has_items = false;

        if(array_list_instance != null && array_list_instance.size() > 0)
        {
            _has_items = true;
        }

        return _has_items;
    }

    public static Boolean isValidMapAndHasValue(Map map)
    {
        Boolean _has_items = false;

        if(map != null && map.size() > 0)
        {
            _has_items = true;
        }

        return _has_items;
    }

    /**
     * Turns a saved workout into DetailsParams for the share editor. Route and current location
     * are set only when the history has location points; the totals, texts and identifiers are
     * always set.
     */
    public static void share(Context context, PineappleHistoryData pineappleHistoryData, String predefined_destination, String predefined_source)
    {
        DetailsParams detailsParam = new DetailsParams();

        long durationInMillis = pineappleHistoryData.getWorkoutDuration();
        double distanceInLongUnits;
        if (PineappleAppSettings.isUnitMetric())
        {
            distanceInLongUnits = PineappleMeasurementUnits.metersToKm(pineappleHistoryData.getDistanceMeters());
        }
        else
        {
            distanceInLongUnits = PineappleMeasurementUnits.metersToMiles(pineappleHistoryData.getDistanceMeters());
        }

        // Keeps two decimals. For example, 5234 m in metric gives 5.234 km, Math.round(523.4) =
        // 523, and the result is 5.23.
        distanceInLongUnits = Math.round(distanceInLongUnits * 100.0) / 100.0;
        // The cast to int drops any fraction, so 312.9 becomes 312.
        int caloriesBurned = (int) pineappleHistoryData.getCaloriesBurned();
        if(isValidArrayListAndHasValue(pineappleHistoryData.getLocationPointsArray()))
        {
            // Points are filtered first, and only the filtered list is merged with the user
            // actions.
            ArrayList<PineappleMapLocationPoint> filteredPointList = PineappleMapLocationRouteUtils.filterPointsList(
                    pineappleHistoryData.getLocationPointsArray()
            );

            ArrayList<PineappleMapLocationPoint> filteredPointAndActionList = PineappleMapLocationRouteUtils.mergeLocationArrayWithUserActionPoints(
                    filteredPointList,
                    pineappleHistoryData.getUserActions()
            );

            ArrayList<LocationPoint> shareRouteArray = new ArrayList<>();
            for(int _i = 0; _i < filteredPointAndActionList.size(); _i++)
            {
                PineappleMapLocationPoint locationPoint = filteredPointAndActionList.get(_i);
                LocationPoint _new_point = new LocationPoint ();
                _new_point.setLatitude(locationPoint.getLatitude());
                _new_point.setLongitude(locationPoint.getLongitude());

                // Modes 11, 12 and 13 take over the mode of a neighbouring active point
                if(locationPoint.getPointMode() == 11)
                {
                    locationPoint.setPointMode(
                            PineappleMapLocationRouteUtils.nextActivePointModeFromPoint(locationPoint, filteredPointAndActionList));
                }

                else if(locationPoint.getPointMode() == 12)
                {
                    locationPoint.setPointMode(
                            PineappleMapLocationRouteUtils.prevActivePointModeFromPoint(locationPoint, filteredPointAndActionList));

                    // If the backward lookup still leaves mode 12, the next active point's mode is
                    // tried instead.
                    if(locationPoint.getPointMode() == 12)
                    {
                        locationPoint.setPointMode(
                                PineappleMapLocationRouteUtils.nextActivePointModeFromPoint(locationPoint, filteredPointAndActionList));
                    }
                }

                else if(locationPoint.getPointMode() == 13)
                {
                    locationPoint.setPointMode(
                            PineappleMapLocationRouteUtils.prevActivePointModeFromPoint(locationPoint, filteredPointAndActionList));
                }

                // Only modes 1, 4, 5, 6, 7 and 8 are copied as a point type. Any other mode leaves
                // LocationPoint's default type, but the point is still added to the route.
                if(locationPoint.getPointMode() == 5)
                {
                    _new_point.setPointType(5);
                }

                else if(locationPoint.getPointMode() == 1)
                {
                    _new_point.setPointType(1);
                }

                else if(locationPoint.getPointMode() == 6)
                {
                    _new_point.setPointType(6);
                }

                else if(locationPoint.getPointMode() == 7)
                {
                    _new_point.setPointType(7);
                }

                else if(locationPoint.getPointMode() == 4)
                {
                    _new_point.setPointType(4);
                }

                else if(locationPoint.getPointMode() == 8)
                {
                    _new_point.setPointType(8);
                }

                shareRouteArray.add(_new_point);
            }

            // The current location is the last point of the converted route.
            if(isValidArrayListAndHasValue(shareRouteArray))
            {
                detailsParam.setRouteArray(shareRouteArray);
                detailsParam.setCurrentLocation(
                        new LatLng(
                                shareRouteArray.get(shareRouteArray.size() - 1).getLatitude(),
                                shareRouteArray.get(shareRouteArray.size() - 1).getLongitude()
                        )
                );
            }

        }

        detailsParam.setDurationInMillis(durationInMillis);
        detailsParam.setDistanceInLongUnits(distanceInLongUnits);
        detailsParam.setCalories(caloriesBurned);
        detailsParam.setIsMeasurementUnitMetric(PineappleAppSettings.isUnitMetric());
        detailsParam.setTextFromApp(runTextForShare(pineappleHistoryData));
        detailsParam.setAppLogoResourceID(R.drawable.app_icon);
        detailsParam.setAppName(context.getString(R.string.app_name));
        detailsParam.setAppIdentifier("P");
        // The destination argument becomes the location identifier, and the source argument
        // becomes the location name.
        detailsParam.setLocationIdentifier(predefined_destination);
        detailsParam.setLocationName(predefined_source);

        SharePojo.shareWithEditor(context, detailsParam);
    }

    /**
     * For 5000 m in metric this gives "5.00" plus the km unit string inside the sentence. For zero
     * distance, getDistanceForShare returns "great" with no unit.
     */
    private static String runTextForShare(PineappleHistoryData pineappleHistoryData)
    {
        String distance_text = getDistanceForShare (pineappleHistoryData);

        String text = "Awesome! I just completed a %s run!";
        return String.format(text, distance_text);
    }

    private static String getDistanceForShare(PineappleHistoryData pineappleHistoryData)
    {
        // Mode 4 returns "great" for zero metres and otherwise formats the distance, capped at
        // "999.9" above the threshold in getOrganizedTextForDistance.
        String distance_text = getOrganizedTextForDistance(4, pineappleHistoryData.getDistanceMeters());

        String preferredMeasurement = "";
        if(pineappleHistoryData.getDistanceMeters() == 0)
        {
            preferredMeasurement = "";
        }
        else
        {
            if(PineappleAppSettings.isUnitMetric())
            {
                preferredMeasurement = getResources().getString(R.string.pn_view_km);
            }
            else
            {
                preferredMeasurement = getResources().getString(R.string.pn_view_mi);
            }
        }

        // The unit is appended only when one was chosen. It is left out for zero distance, or if
        // the unit string resource is empty.
        if(preferredMeasurement.isEmpty())
        {
            return distance_text;
        }

        return distance_text + " " + preferredMeasurement;
    }

    /**
     * Returns six labels in a fixed order. The average and current entries put the pace label into
     * their format string when getSpeedOrPace() is 1, and the speed label otherwise.
     */
    public static String[] getCustomizeDisplayItemList()
    {
        return new String[]{
                getResources().getString(R.string.workout_data_box_options_cal),
                getResources().getString(R.string.workout_data_box_options_distance),
                getResources().getString(R.string.workout_data_box_options_duration),
                String.format(getResources().getString(R.string.workout_data_box_options_avg), (PineappleAppSettings.getSpeedOrPace() == 1) ? getResources().getString(R.string.settings_pace) : getResources().getString(R.string.settings_speed)),
                String.format(getResources().getString(R.string.workout_data_box_options_current), (PineappleAppSettings.getSpeedOrPace() == 1) ? getResources().getString(R.string.settings_pace) : getResources().getString(R.string.settings_speed)),
                getResources().getString(R.string.workout_data_box_options_current_bpm)
        };
    }

    /**
     * Defaults are displayNothingForZero false and showLeadingZero true.
     */
    public static String getOrganizedTextForDuration(long durationInMills, boolean includeHour)
    {
        return  getOrganizedTextForDuration(durationInMills, includeHour, false, true);
    }

    public static String getOrganizedTextForDuration(long durationInMills, boolean includeHour, boolean displayNothingForZero)
    {
        return  getOrganizedTextForDuration(durationInMills, includeHour, displayNothingForZero, true);
    }

    /**
     * Builds [h:]mm:ss by truncating hours, then minutes, then seconds, and dropping leftover
     * milliseconds. The hour part appears only when includeHour is set and at least one hour has
     * passed, and it is never padded. Examples: 3 725 000 ms with includeHour gives "1:02:05", and
     * without it gives "62:05". 65 000 ms with showLeadingZero false gives "1:05", and 0 gives
     * "0:00".
     */
    public static String getOrganizedTextForDuration(long durationInMills, boolean includeHour, boolean displayNothingForZero, boolean showLeadingZero)
    {
        if(displayNothingForZero && durationInMills == 0)
        {
            // The result has a leading space.
            return " --";
        }

        String durationText = "";
        long currentDuration = durationInMills;

        if(includeHour)
        {
            long hours = TimeUnit.MILLISECONDS.toHours(currentDuration);
            if(hours > 0)
            {
                durationText = durationText + (int) hours + ":" ;
                currentDuration -= TimeUnit.HOURS.toMillis(hours);
            }
        }

        // When includeHour is false, the hours stay in this count, so minutes can go above 59.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(currentDuration);
        if(minutes > 0)
        {
            if(minutes >= 10)
            {
                durationText = durationText + (int) minutes + ":" ;
            }

            else
            {
                // Minutes are padded to two digits after an hour part, or when showLeadingZero is
                // set.
                if(durationText.length() > 0)
                {
                    durationText = durationText + "0" + (int) minutes + ":" ;
                }

                else
                {
                    if(showLeadingZero)
                    {
                        durationText = durationText + "0" + (int) minutes + ":" ;
                    }

                    else
                    {
                        durationText = durationText + (int) minutes + ":" ;
                    }
                }
            }

            currentDuration -= TimeUnit.MINUTES.toMillis(minutes);
        }
        else
        {
            if(durationText.length() > 0)
            {
                durationText = durationText + "00:";
            }

            else
            {
                if(showLeadingZero)
                {
                    durationText = durationText + "00:";
                }

                else
                {
                    durationText = durationText + "0:";
                }
            }
        }

        // At this point the text always holds a minutes part, so seconds below 10 are zero-padded.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(currentDuration);
        if(seconds<= 0)
        {
            durationText = durationText + "00";
        }

        else
        {
            if(seconds >= 10)
            {
                durationText = durationText + (int) seconds;
            }

            else
            {
                if(durationText.length() > 0)
                {
                    durationText = durationText + "0"  + (int) seconds;
                }
                else
                {
                    if(showLeadingZero)
                    {
                        durationText = durationText + "0"  + (int) seconds;
                    }
                    else
                    {
                        durationText = durationText + (int) seconds;
                    }
                }
            }
        }

        return durationText;
    }

    /**
     * mode only matters for zero metres: mode 1 gives "0" before any workout is stored and "--"
     * after; mode 2 gives " --"; mode 3 gives "--"; mode 4 gives "great". Other modes fall through
     * and format zero as "0.00". Metric example: 1500 m gives "1.50". Imperial example: 1609 m
     * gives 0.99979 mi, which rounds HALF_UP to 1.00 and shows "1.00".
     */
    public static String getOrganizedTextForDistance(int mode, long distanceInMeters)
    {
        String distanceText = "";

        if(mode == 1 && distanceInMeters == 0)
        {
            if(DataManager.getInstance().getNumberOfWorkouts() == 0)
            {
                return "0";
            }
            else
            {
                return "--";
            }
        }

        else if(mode == 2 && distanceInMeters == 0)
        {
            return " --";
        }

        else if(mode == 3 && distanceInMeters == 0)
        {
            return "--";
        }

        else if(mode == 4 && distanceInMeters == 0)
        {
            return "great";
        }

        // Except in mode 1, any distance above this many metres shows "999.9" in either unit,
        // without conversion.
        if ( mode != 1 && distanceInMeters > 1607730L)
        {
            distanceText = "999.9";
            return distanceText;
        }

        if (PineappleAppSettings.isUnitMetric())
        {
            double distanceKm = distanceInMeters/1000.0;
            distanceText = getVisibleDistanceLargeUnits(distanceKm);
        }
        else
        {
            // Miles are rounded HALF_UP to two places before formatting, while the metric value
            // goes straight to the formatter.
            double distanceMiles = PineappleMeasurementUnits.round( PineappleMeasurementUnits.metersToMiles(distanceInMeters), 2) ;
            distanceText = getVisibleDistanceLargeUnits(distanceMiles);
        }

        return distanceText;
    }

    public static String getOrganizedTextForCalories(int mode, long calories)
    {
        return getOrganizedTextForCalories(mode, calories, 0);
    }

    /**
     * Zero calories depend on mode: mode 1 gives "0" with no workouts, and after that "" when a
     * duration exists but the user weight is 0, else "0"; mode 3 gives "" when weight is 0, else
     * "--"; modes 2 and 5 give "--"; mode 6 works like mode 1 without the weight check. Other
     * modes format zero as "0".
     */
    public static String getOrganizedTextForCalories(int mode, long calories, long durationInMillis)
    {
        if(mode == 1 && calories == 0)
        {
            if(DataManager.getInstance().getNumberOfWorkouts() == 0)
            {
                return "0";
            }
            else
            {
                return (durationInMillis > 0 && PineappleUser.get().getUserWeight() == 0) ? "" : "0";
            }
        }

        else if(mode == 3 && calories == 0)
        {
            return (PineappleUser.get().getUserWeight() == 0) ? "" : "--";
        }

        else if((mode == 5 && calories == 0) ||
                (mode == 2 && calories == 0))
        {
            return "--";
        }

        else if(mode == 6 && calories == 0)
        {
            if(DataManager.getInstance().getNumberOfWorkouts() == 0)
            {
                return "0";
            }
            else
            {
                return "--";
            }
        }

        String caloriesText = "";

        // Below 10000 the value is shown as a whole number.
        if(calories < 10000)
        {
            caloriesText = String.valueOf(Math.round(calories));
        }
        else
        {
            // At 10000 and above the value is shown in thousands with one decimal rounded down:
            // 12345 becomes "12.3K", and 10000 becomes "10K" because the pattern's decimal digit
            // is optional.
            DecimalFormat textFormat = new DecimalFormat(".#");
            textFormat.setRoundingMode(RoundingMode.DOWN);
            caloriesText = textFormat.format(((double)calories)/1000) + "K";
        }

        return caloriesText;
    }

    /**
     * The value is milliseconds per kilometre and is shown as m:ss, with minutes not padded. Zero
     * gives "00:00", "--" or " --" depending on mode and workout count.
     */
    public static String getOrganizedTextForAveragePace(int mode, long avgPaceInMillis)
    {
        if(mode == 1 && avgPaceInMillis == 0)
        {
            if(DataManager.getInstance().getNumberOfWorkouts() == 0)
            {
                return "00:00";
            }
            else
            {
                return "--";
            }
        }

        else if(mode == 2 && avgPaceInMillis == 0)
        {
            return " --";
        }

        else if(mode == 3 && avgPaceInMillis == 0)
        {
            return "--";
        }

        // The clamp is applied to the per-kilometre value before the mile conversion, so imperial
        // output can exceed it.
        if(avgPaceInMillis > PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES)
        {
            avgPaceInMillis = PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES;
        }
        if (!PineappleAppSettings.isUnitMetric())
        {
            // Dividing by the miles-per-km factor turns a per-km pace into a per-mile pace. For
            // example, 300 000 ms (5:00/km) becomes about 482 803 ms, shown as "8:02".
            avgPaceInMillis = (long) (avgPaceInMillis/0.621371F);
        }

        String paceText = "";
        long currentPace = avgPaceInMillis;

        long minutes = TimeUnit.MILLISECONDS.toMinutes(currentPace);
        if(minutes > 0)
        {
            paceText = paceText + (int) minutes + ":" ;

            currentPace -= TimeUnit.MINUTES.toMillis(minutes);
        }

        else
        {
            // Under a minute the minutes part is "00", so 45 s shows "00:45".
            paceText = paceText + "00:" ;
        }

        long seconds = TimeUnit.MILLISECONDS.toSeconds(currentPace);
        if(seconds<= 0)
        {
            paceText = paceText + "00";
        }

        else
        {
            if(seconds >= 10)
            {
                paceText = paceText + (int) seconds;
            }

            else
            {
                paceText = paceText + "0"  + (int) seconds;
            }
        }

        return paceText;
    }

    /**
     * The value is treated as milliseconds per kilometre and turned into km/h as 3 600 000 /
     * value. For example, 360 000 ms (6:00/km) gives 10.0 and shows "10.00". Zero gives " --" in
     * mode 2 and "--" otherwise.
     */
    public static String getOrganizedTextForAverageSpeed(int mode, long avgSpeedInMillis)
    {
        String speedText;
        if(avgSpeedInMillis == 0)
        {
            return (mode == 2) ? " --" : "--";
        }
        //km units
        double averageSpeedInKM = (double) TimeUnit.MINUTES.toMillis(60) / (double) avgSpeedInMillis;

        // The negated test also catches NaN, not only negative values, and sets both to 0.
        if(!(averageSpeedInKM >= 0))
        {
            averageSpeedInKM = 0;
        }

        // The cap is applied in km/h before the optional mile conversion.
        if(averageSpeedInKM > 999.9) //KM UNITS
        {
            averageSpeedInKM = 999.9;
        }

        speedText = getVisibleDistanceLargeUnits(PineappleAppSettings.isUnitMetric() ? averageSpeedInKM : PineappleMeasurementUnits.kmToMiles(averageSpeedInKM));
        return speedText;
    }

    /**
     * Uses the default locale for month names and a 24-hour clock, for example "<month> 05, <year>
     * at 14:30".
     */
    public static String getDateForWorkoutEntry(long timeMillis)
    {
        Date date = new Date(timeMillis);

        String monthDate = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date);
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        return String.format("%s at %s", monthDate, time);
    }

    /**
     * Uses two decimals below 100 and one decimal from 100 up. US symbols keep '.' as the
     * separator whatever the device locale. DecimalFormat's default HALF_EVEN rounding applies, so
     * 99.999 is tested as under 100 and shows "100.00".
     */
    public static String getVisibleDistanceLargeUnits(double val)
    {
        String format  = (val<100) ? "0.00" : "0.0";
        DecimalFormat formatter = new DecimalFormat(format, new DecimalFormatSymbols(Locale.US));
        return formatter.format(val);
    }

    public static String getDateFormatForMilliseconds(long time)
    {
        java.text.DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
        return dateFormat.format(new Date(time));
    }

    public static Resources getResources()
    {
        return PineappleRunTrackApplication.getContext().getResources();
    }

    /**
     * getIdentifier returns 0 when no resource matches, and that is mapped to -1.
     */
    public static int resourceIdForDrawableName(String name)
    {
        int id = getResourceId("drawable", name);
        return id > 0 ? id : -1;
    }

    public static int resourceIdForFileName(String name)
    {
        // Logs the name and the found id at error level on every call.
        Log.e("resourceIdForFileName", "" + name);
        int id = getResourceId("raw", name);
        Log.e("resourceId", "" + id);
        if(id > 0)
        {
            return id;
        }
        else
        {
            PrintString.i("File", "NOT FOUND ID FOR FILE NAME: : " + name);
            return -1;
        }
    }

    private static int getResourceId(String dir, String name)
    {
        // Every '+' and space becomes '_' and the name is lowercased before lookup, so "Run
        // Plan+2" is looked up as "run_plan_2".
        int resourceId = PineappleRunTrackApplication.getContext().getResources().getIdentifier(name.replaceAll("[+ ]", "_").toLowerCase(), dir, PineappleRunTrackApplication.getContext().getPackageName());
        return resourceId;
    }

    public static int getColor(int resourceId)
    {
        return ContextCompat.getColor(PineappleRunTrackApplication.getContext(), resourceId);
    }

    /**
     * Compares each running service's class name with the timebased manager class. On newer
     * Android versions getRunningServices only reports the caller's own services, which covers
     * this check.
     */
    public static boolean isWorkoutServiceRunning()
    {
        ActivityManager manager = (ActivityManager) PineappleRunTrackApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (PineappleRunTrackTimebasedManagerPineapple.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    public static class PineappleMeasurementUnits
    {

        /**
         * new BigDecimal(double) uses the exact binary value, so HALF_UP applies to that value.
         * 1.005 is stored slightly below 1.005 and rounds to 1.0. Negative places throws.
         */
        public static double round(double value, int places)
        {
            if (places < 0) throw new IllegalArgumentException();

            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(places, RoundingMode.HALF_UP);
            return bd.doubleValue();
        }

        /**
         * Converts a per-km pace to a per-mile pace. The long cast truncates to whole milliseconds
         * before the value is returned as a double.
         */
        public static double kmPaceToMiles(double avgPaceInMillis)
        {
            long avgPaceMiles = (long) (avgPaceInMillis / 0.621371);
            return avgPaceMiles;
        }

        /**
         * The long cast truncates toward zero, so 1.2345 km becomes 1234 m.
         */
        public static long kmToMeters(double km)
        {
            double meters = (km * 1000.0);
            return (long) meters;
        }

        public static double kmToMiles(double km)
        {
            double miles = (km * 0.6213709712028503);
            return miles;
        }

        public static double metersToKm(double meters)
        {
            double km = (meters / 1000.0);
            return km;
        }

        public static double metersToMiles(double meters)
        {
            double miles = (meters * 0.000621371204033494);
            return miles;
        }

        /**
         * The long cast truncates, so 1 mile becomes 1609 m.
         */
        public static long milesToMeters(double miles)
        {
            double meters = (miles * 1609.3399658203125);
            return (long) meters;
        }
    }

    public static class TrackTimeUnit
    {
        public static double millisecondsToHours(long milliseconds)
        {
            // The division is done in float, so the result has float precision before it is
            // widened to double.
            double hours = (milliseconds/3600000.0F);
            return hours;
        }
    }


    /**
     * getRealMetrics reports the full display size, including areas used by system bars.
     */
    public static int[] getRealScreenSize()
    {
        if(screenMetrics == null)
        {
            Display display = ((WindowManager) PineappleRunTrackApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dispDM = new DisplayMetrics();
            display.getRealMetrics(dispDM);

            screenMetrics = new int[]{dispDM.widthPixels, dispDM.heightPixels};
        }

        return screenMetrics;
    }

    /**
     * Maps a plan's id to a finish-sentence name. Ids 8 to 12 give a name only for timebased runs.
     * A null plan or an unmatched id gives "".
     */
    public static String getFinishSentenceNameID(PineappleRunPlan running_plan, boolean timebased_run_type)
    {
        if(running_plan == null)
        {
            return "";
        }

        String predefined_id = running_plan.getWorkoutPlanID();

        String sentence_name = "";
        if ("2".equalsIgnoreCase(predefined_id))
        {
            sentence_name = "finish_sentence_2k";

        }
        else if ("3".equalsIgnoreCase(predefined_id))
        {
            sentence_name = "finish_sentence_5k";

        }
        else if ("4".equalsIgnoreCase(predefined_id))
        {
            sentence_name = "finish_sentence_10k";

        }
        else if ("5".equalsIgnoreCase(predefined_id)
                || "6".equalsIgnoreCase(predefined_id)
                || "7".equalsIgnoreCase(predefined_id))
        {
            sentence_name = "finish_sentence_weightloss";
        }
        else if("8".equalsIgnoreCase(predefined_id)
                || "9".equalsIgnoreCase(predefined_id)
                || "10".equalsIgnoreCase(predefined_id)
                || "11".equalsIgnoreCase(predefined_id)
                || "12".equalsIgnoreCase(predefined_id))
        {
            if(timebased_run_type)
            {
                sentence_name = "finish_sentence_hiit";
            }
        }
        else if("13".equalsIgnoreCase(predefined_id))
        {
            sentence_name = "finish_sentence_21k";
        }
        else if ("14".equalsIgnoreCase(predefined_id))
        {
            sentence_name = "finish_sentence_42k";
        }

        return sentence_name;
    }

    public static String getBundleId()
    {
        return "running";
    }

}
