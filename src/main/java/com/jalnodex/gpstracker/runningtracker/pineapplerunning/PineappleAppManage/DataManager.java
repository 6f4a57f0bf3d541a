/*
 * Keeps one shared instance that holds the run plans, parsed from bundled raw JSON resources, and
 * the workout history list, read from and written to history.json. Loading fills the history first
 * and the plans second, and most queries assume both are done; several call plansArray.get(0), so
 * at least one plan must load. The chosen plan, the selected workout per plan and the time of that
 * selection are kept in shared preferences. currentWorkout combines those values with history
 * start dates and local calendar-day gaps to pick the workout to show. The history queries re-sort
 * the shared list in place, newest first, which changes the order every other caller sees.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PineAppleStorageUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.App.PineappleRunTrackApplication;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.StringParsingUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleLevelData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleRunPlan;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutPlan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils.getSharedPreferences;
import static com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils.isValidArrayListAndHasValue;
import static com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils.isValidMapAndHasValue;
import static com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils.writeToPreference;

/**
 * Lazily created singleton; getInstance does no locking, so the first call is expected to come
 * from a single thread.
 */
public class DataManager {
    /**
     * Activity type names that callers outside the parser can compare against.
     */
    public static final String ActivityTypeWarmup = "Warmup";
    public static final String ActivityTypeWalk = "Walk";
    public static final String ActivityTypeFastRun = "FastRun";
    public static final String ActivityTypeCooldown = "Cooldown";
    public static final String ActivityTypeStretch = "Stretching";
    /**
     * JSON keys read by the level, workout and activity parsers below; each must match the
     * resource file exactly.
     */
    static final String kJsonKeyActivitiesArray = "Activities";
    static final String kJsonKeyActivityType = "ActivityType";
    static final String kJsonKeyActivityValue = "Value";
    static final String kJsonKeyActivityID = "ActivityID";
    static final String kJsonKeyTimeBreakdowns = "TimeBreakdowns";
    static final String kJsonKeyWorkoutID = "WorkoutID";
    static final String kJsonKeyDayNumber = "DayNumber";
    static final String kJsonKeyWeekNumber = "WeekNumber";
    static final String kJsonKeyWorkoutType = "WorkoutType";
    static final String kJsonKeyWorkoutLevels = "WorkoutLevels";
    static final String kJsonKeyLevelID = "LevelID";
    static final String kJsonKeyWorkouts = "Workouts";
    /**
     * Holds the ID of the chosen plan; getCurrentRunPlan reads it with "" as the default.
     */
    private static final String PREF_CURRENT_PLAN = "com.jalnodex.gpstracker.runningtracker.PREF_CURRENT_PLAN";
    private static final String PREF_IS_COACH_ON = "com.jalnodex.gpstracker.runningtracker.PREF_IS_COACH_ON";
    /**
     * Removed from a plan's file name to get the raw resource name to look up.
     */
    private static final String FILE_AFFIX_TO_REMOVE = ".plist";
    private static final String HISTORY_FILE_NAME = "history.json";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DataManager instance;
    private final String TAG = getClass().getSimpleName();
    private Gson gson = new Gson();
    /**
     * Filled once by loadPlansList in the order of the plan list resource; getCurrentRunPlan and
     * workoutPlanForID fall back to index 0.
     */
    private ArrayList<PineappleRunPlan> plansArray;
    /**
     * Stays null until loadHistory runs, and is never null after it runs; isNull relies on this to
     * tell whether a load has happened.
     */
    private ArrayList<PineappleHistoryData> mHistoryArray;

    private DataManager() {
    }

    public static DataManager getInstance() {
        if (null == instance) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * True before any instance exists or before its history has been loaded, so callers can tell
     * whether initialLoad still needs to run.
     */
    public static boolean isNull() {

        return null == instance || null == instance.mHistoryArray;
    }

    public void initialLoad() {
        initialLoad(false, null);
    }

    public void initialLoadAsync(PineappleDataManagerLoadingFinishListener listener) {
        initialLoad(true, listener);
    }

    /**
     * Sync mode loads history before plans; async mode hands both to the background loader, which
     * reports back through the listener. Default settings are applied in both branches after that
     * step.
     */
    private void initialLoad(boolean isAsync, PineappleDataManagerLoadingFinishListener listener) {

        if (isAsync) {
            new BackgroundDataManagerLoader(listener).execute();
        } else {
            loadHistory();
            loadPlansList();
        }

        PineappleAppSettings.setDefaultAppSettingsIfNeeded();
    }

    /**
     * Resets the plan list, builds one plan per entry of the plan list resource, then parses each
     * plan's own resource into levels. A null result from parsing leaves the list empty.
     */
    private void loadPlansList() {

        plansArray = new ArrayList<>();

        ArrayList<PineapplePlanListParseHelper> planListParseHelpers = getPlansArrayFromJsonResourceID(R.raw.pineapple_plan);

        if (isValidArrayListAndHasValue(planListParseHelpers)) {

            for (PineapplePlanListParseHelper helper : planListParseHelpers) {

                PineappleRunPlan plan = new PineappleRunPlan();

                plan.setWorkoutPlanID(helper.PlanID);
                plan.setWorkoutPlanFileName(helper.PlanFileName);
                plan.setPlanDescription(helper.PlanDescription);
                plan.setWorkoutPlanName(helper.PlanName);
                plan.setPlanShortName(helper.PlanShortName);
                plan.setFree(helper.IsFree);
                plansArray.add(plan);
            }
        }

        // Each plan needs its ID and file name set by the loop above, because
        // fillRunPlanFromDataSourceWithRunPlan resolves the resource from that name.
        for (PineappleRunPlan plan : plansArray) {
            fillRunPlanFromDataSourceWithRunPlan(plan);
        }
    }

    /**
     * Only the null check uses the workout; the result is always the first level of the current
     * plan.
     */
    public PineappleLevelData getLevelByWorkout(PineappleWorkoutInfo workout) {
        if (workout == null) {
            Log.i(TAG, "WORKOUT IS NIL");
            return null;
        }

        return getCurrentRunPlan().getLevelsArray().get(0);
    }

    /**
     * Plan IDs are matched without regard to case, and only the first level of each plan is
     * searched; returns null if no workout has that ID.
     */
    public PineappleWorkoutInfo getWorkoutInfoByRunPlan(int workoutID, String appID) {
        for (PineappleRunPlan workoutPlan : plansArray) {
            if (workoutPlan.getWorkoutPlanID().equalsIgnoreCase(appID) && workoutPlan.getLevelsArray() != null) {
                for (PineappleWorkoutInfo workoutInfo : workoutPlan.getLevelsArray().get(0).getWorkoutsArray()) {
                    if (workoutInfo.getWorkoutID() == workoutID) {
                        return workoutInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A stored ID other than "1" returns the first plan right away; only "1" is searched for by
     * ID. An empty or missing preference, or an ID "1" that no plan has, also gives the first
     * plan.
     */
    public PineappleRunPlan getCurrentRunPlan() {
        String planID = getSharedPreferences().getString(PREF_CURRENT_PLAN, "");

        if (!planID.isEmpty()) {
            if (!planID.equals("1")) {
                return plansArray.get(0);
            } else {
                for (PineappleRunPlan plan : plansArray) {
                    if (plan.getWorkoutPlanID().equals(planID)) {
                        return plan;
                    }
                }
            }
        }
        return plansArray.get(0);
    }

    /**
     * Unlike getCurrentRunPlan, this matches any ID without regard to case and returns null for a
     * null ID, an empty list or no match.
     */
    public PineappleRunPlan getRunPlanByPlanID(String id) {
        Log.e("plansArray", "" + plansArray.toString());
        if (null != id && isValidArrayListAndHasValue(plansArray)) {
            for (PineappleRunPlan plan : plansArray) {
                if (id.equalsIgnoreCase(plan.getWorkoutPlanID())) {
                    Log.e("getRunPlanByPlanID", "=====  " + plan.getPlanShortName());
                    return plan;
                }
            }
        }
        Log.e("getRunPlanByPlanID", "null");
        return null;
    }

    public boolean isCoachOn() {
        return getSharedPreferences().getBoolean(PREF_IS_COACH_ON, false);
    }

    public void setCoachIsOn(boolean isOn) {
        writeToPreference(PREF_IS_COACH_ON, isOn);
    }

    /**
     * Reads the per-plan preference whose key ends in the current plan's ID; 0 if nothing was
     * stored. currentWorkout looks this value up as a workout ID.
     */
    public int getCurrentRunPlanSelectedWorkout() {

        String planID = getCurrentRunPlan().getWorkoutPlanID();

        return getSharedPreferences().getInt(
                "com.jalnodex.gpstracker.runningtracker.PREF_CURRENT_WORKOUT_INDEX_" + planID, 0);
    }

    /**
     * Stores the selection time before the value. currentWorkout only moves ahead by elapsed days
     * when this time is at or before the start of the workout's latest history entry.
     */
    public void setCurrentRunPlanSelectedWorkout(int selectedWorkout) {
        String planID = getCurrentRunPlan().getWorkoutPlanID();

        writeToPreference(
                "com.jalnodex.gpstracker.runningtracker.PREF_CURRENT_WORKOUT_SELECTION_DATE_" + planID,
                System.currentTimeMillis());

        writeToPreference(
                "com.jalnodex.gpstracker.runningtracker.PREF_CURRENT_WORKOUT_INDEX_" + planID,
                selectedWorkout);
    }

    /**
     * Needs history to be loaded, because isEmpty is called on the list. Plan IDs match without
     * regard to case, and one matching entry is enough.
     */
    public boolean isPlanWorkoutCompleted(String planId, int workoutId) {
        if (planId != null && !planId.isEmpty() && !mHistoryArray.isEmpty()) {
            for (PineappleHistoryData history : mHistoryArray) {
                if (planId.equalsIgnoreCase(history.getWorkoutPlanID()) && history.getWorkoutID() == workoutId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rest, stretch and power days count as super days. Type names match without regard to case
     * and must be spelled as in the plan data, so the workout type must not be null.
     */
    public boolean isSuperDayForWorkout(PineappleWorkoutInfo workout) {
        return workout.getWorkoutType().equalsIgnoreCase("Rest") ||
                workout.getWorkoutType().equalsIgnoreCase("Walk+Streatch") ||
                workout.getWorkoutType().equalsIgnoreCase("PowerDay");
    }

    public boolean isWorkoutIsRest(PineappleWorkoutInfo workout) {
        return workout.getWorkoutType().equalsIgnoreCase("Rest");
    }

    public boolean isWorkoutIsStretchDay(PineappleWorkoutInfo workout) {
        return workout.getWorkoutType().equalsIgnoreCase("Walk+Streatch");
    }

    public boolean isWorkoutIsPowerDay(PineappleWorkoutInfo workout) {
        return workout.getWorkoutType().equalsIgnoreCase("PowerDay");
    }

    /**
     * Reads saved history for the app context and turns a null result into an empty list, so later
     * code can use the list without a null check once loading is done.
     */
    private void loadHistory() {

        mHistoryArray = PineAppleStorageUtils.readFileFromLocalLibrary(PineappleRunTrackApplication.getContext(), HISTORY_FILE_NAME, PineappleHistoryData.class);

        if (null == mHistoryArray) {
            mHistoryArray = new ArrayList<>();
        }
    }

    public ArrayList<PineappleRunPlan> getPlansArray() {
        return plansArray;
    }

    /**
     * Only changes the in-memory list; saveHistory must be called to write it to the file. Returns
     * false if history was never loaded.
     */
    public boolean addHistory(PineappleHistoryData history) {

        if (null != mHistoryArray) {
            return mHistoryArray.add(history);
        }

        return false;
    }

    /**
     * Removal uses the entry's equals method, and like addHistory it does not write the file.
     */
    public boolean removeHistory(PineappleHistoryData history) {

        if (null != mHistoryArray) {
            return mHistoryArray.remove(history);
        }

        return false;
    }

    /**
     * Tries equals-based lookup first, then falls back to matching the history ID, so a copy with
     * the same ID is still found. A negative result is one of the codes from
     * getIndexOfHistoryObjectWithID.
     */
    public int getIndexOfHistoryObject(PineappleHistoryData history) {
        int index = mHistoryArray.indexOf(history);

        if (-1 == index) {
            index = getIndexOfHistoryObjectWithID(history.getHistoryID());
        }

        return index;
    }

    /**
     * Any negative code means not found; it is logged and null is returned.
     */
    public PineappleHistoryData getHistoryDataWithID(String hisID) {

        int index = getIndexOfHistoryObjectWithID(hisID);

        if (index > -1) {
            return mHistoryArray.get(index);
        } else {
            PrintString.i("Can't find history object. error code " + index);
        }

        return null;
    }

    /**
     * Returns the first index whose history ID matches without regard to case, or a negative code:
     * -1 empty ID, -2 history not loaded, -3 empty list, -4 null entry, -5 entry without an ID, -6
     * no match. The scan stops at the first null or ID-less entry, so matches after it are not
     * reached.
     */
    private int getIndexOfHistoryObjectWithID(String hisID) {

        if (TextUtils.isEmpty(hisID)) {
            return -1;
        }

        if (null == mHistoryArray) {
            return -2;
        }

        if (0 == mHistoryArray.size()) {
            return -3;
        }

        for (int i = 0; i < mHistoryArray.size(); i++) {

            if (null == mHistoryArray.get(i)) {
                return -4;
            }

            if (TextUtils.isEmpty(mHistoryArray.get(i).getHistoryID())) {
                return -5;
            }

            if (mHistoryArray.get(i).getHistoryID().equalsIgnoreCase(hisID)) {
                return i;
            }
        }

        return -6;
    }

    /**
     * Starts from the stored selection looked up as a workout ID in the current plan, falling back
     * to the plan's first workout. It may then move forward by the local calendar days passed
     * since that workout's latest session. Returns null when the plan has no levels or its first
     * level has no workouts.
     */
    public PineappleWorkoutInfo currentWorkout() {
        PineappleRunPlan selectedPlan = getCurrentRunPlan();
        PineappleWorkoutInfo workout = getWorkoutInfoByRunPlan(getCurrentRunPlanSelectedWorkout(),
                selectedPlan.getWorkoutPlanID());

        PineappleRunPlan runPlan = selectedPlan;

        if (isValidArrayListAndHasValue(runPlan.getLevelsArray())) {

            ArrayList<PineappleLevelData> levelsArray = runPlan.getLevelsArray();

            if (isValidArrayListAndHasValue(levelsArray.get(0).getWorkoutsArray())) {

                // Sorts the shared history in place, newest start date first;
                // latestHistoryForWorkout depends on this order to find the most recent entry.
                Collections.sort(mHistoryArray, new Comparator<PineappleHistoryData>() {
                    @Override
                    public int compare(PineappleHistoryData o1, PineappleHistoryData o2) {
                        return new Date(o2.getStartDate()).compareTo(new Date(o1.getStartDate()));
                    }
                });

                if (isValidArrayListAndHasValue(mHistoryArray)) {
                    PineappleHistoryData historyData = mHistoryArray.get(0);

                    // Replaces the workout only when the newest entry belongs to this plan and has
                    // the stored workout ID; it then looks that workout up again by the same ID.
                    if (!(TextUtils.isEmpty(historyData.getWorkoutPlanID()) ||
                            !historyData.getWorkoutPlanID().equalsIgnoreCase(runPlan.getWorkoutPlanID()) ||
                            historyData.getWorkoutID() != getCurrentRunPlanSelectedWorkout())) {
                        workout = getWorkoutInfoByRunPlan(historyData.getWorkoutID(), historyData.getWorkoutPlanID());
                    }
                }
                ArrayList<PineappleWorkoutInfo> workoutsArray = runPlan.getLevelsArray().get(0).getWorkoutsArray();
                PineappleWorkoutInfo resultWorkout;

                if (workout != null) {
                    resultWorkout = workout;
                } else {
                    resultWorkout = workoutsArray.get(0);
                }

                // Returns -1 for plan "1", so for that plan the result is never moved forward by
                // elapsed days.
                int selectedWorkoutIndex = indexOfWorkout(resultWorkout, runPlan);

                if (selectedWorkoutIndex > -1) {
                    PineappleHistoryData lastHistory = latestHistoryForWorkout(resultWorkout);
                    if (lastHistory != null) {
                        long lastUpdated = getSharedPreferences().getLong("com.jalnodex.gpstracker.runningtracker.PREF_CURRENT_WORKOUT_SELECTION_DATE_" + runPlan.getWorkoutPlanID(),0);
                        // A selection made after the latest session blocks the advance. Example:
                        // selection time 1000 and session start 900 means the user picked the
                        // workout after running it, so it is kept as is.
                        if (lastUpdated <= lastHistory.getStartDate()) {
                            // Counted in local calendar days, not 24-hour periods.
                            int daysBetween = daysBetween(new Date(lastHistory.getStartDate()), new Date(System.currentTimeMillis()));
                            // advance one workout per elapsed day, stopping at the first regular workout other than the selected one
                            for (int workoutIndex = selectedWorkoutIndex, i = 0; workoutIndex < workoutsArray.size() && i <= daysBetween; ++workoutIndex, ++i) {
                                // Example: selected index 2, last done yesterday, so daysBetween
                                // is 1. With i=0 the entry is the selected workout itself and the
                                // loop goes on; with i=1, index 3 is returned if it is a regular
                                // workout. If index 3 is a rest day, the loop ends there because
                                // i=2 is past the limit, and the rest day is returned.
                                resultWorkout = workoutsArray.get(workoutIndex);
                                if (!isSuperDayForWorkout(resultWorkout) && resultWorkout != workout)
                                    break;
                            }
                        }
                    }
                }
                return resultWorkout != null ? resultWorkout : workout;
            }
        }
        return null;
    }

    /**
     * Uses only the local calendar day, so the time of day is ignored. Example: 23:59 and 00:01 the
     * next day give 1. A null date gives 0.
     */
    private int daysBetween(Date from, Date to) {

        if (from == null || to == null) {
            return 0;
        }

        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(from);
        // Adding the zone and DST offsets in force at that instant moves UTC milliseconds to local
        // wall time before the division by 86,400,000, so each local date maps to one whole day
        // number.
        int fromDay = (int) ((fromCalendar.getTimeInMillis() + fromCalendar.get(Calendar.ZONE_OFFSET) + fromCalendar.get(Calendar.DST_OFFSET)) / 86400000L);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(to);
        int toDay = (int) ((toCalendar.getTimeInMillis() + toCalendar.get(Calendar.ZONE_OFFSET) + toCalendar.get(Calendar.DST_OFFSET)) / 86400000L);

        // The absolute value makes the order of the two arguments irrelevant.
        return Math.abs(fromDay - toDay);
    }

    /**
     * Matches by workout ID within the plan's first level. Returns -1 for a null workout, for plan
     * "1", or when the ID is not found; the plan must have at least one level.
     */
    public int indexOfWorkout(PineappleWorkoutInfo workout, PineappleRunPlan runPlan) {

        if (null == workout || "1".equals(runPlan.getWorkoutPlanID())) {
            return -1;
        }

        ArrayList<PineappleWorkoutInfo> workouts = runPlan.getLevelsArray().get(0).getWorkoutsArray();

        for (PineappleWorkoutInfo tmpWorkout : workouts) {
            if (tmpWorkout.getWorkoutID() == workout.getWorkoutID()) {
                return workouts.indexOf(tmpWorkout);
            }
        }
        return -1;
    }

    /**
     * The loop finds the position of the workout's ID in the first level. Returns false for an
     * unknown plan or an empty plan, and otherwise true only when that position is the final one.
     */
    public boolean isLastWorkoutInPLan(PineappleWorkoutInfo workout, String planId) {
        PineappleRunPlan runPlan = getRunPlanByPlanID(planId);
        boolean isLastWorkout = false;

        if (runPlan == null || !isValidArrayListAndHasValue(runPlan.getLevelsArray()) ||
                !isValidArrayListAndHasValue(runPlan.getLevelsArray().get(0).getWorkoutsArray())) {
        } else {
            int i = 0;
            for (; i < runPlan.getLevelsArray().get(0).getWorkoutsArray().size() && runPlan.getLevelsArray().get(0).getWorkoutsArray().get(i).getWorkoutID() != workout.getWorkoutID(); ++i) {
                //nothing
            }

            // a workout that is not in the plan counts as the first one
            if (i == runPlan.getLevelsArray().get(0).getWorkoutsArray().size()) {
                i = 0;
            }

            isLastWorkout = i == runPlan.getLevelsArray().get(0).getWorkoutsArray().size() - 1;
        }

        return isLastWorkout;
    }

    /**
     * A regular workout counts as finished if any history entry has the same plan ID, compared
     * case-sensitively, and the same workout ID. A super day is worked out from the sessions of
     * the regular workout before it.
     */
    public boolean didFinishWorkout(PineappleWorkoutInfo workout) {
        boolean result = false;

        if (isSuperDayForWorkout(workout)) {
            // Falls back to the first plan if the owner ID matches no plan, so the index below may
            // then be -1 and the method returns false.
            PineappleRunPlan runPlan = workoutPlanForID(workout.getOwnerAppId());
            ArrayList<PineappleWorkoutInfo> workoutsArray = runPlan.getLevelsArray().get(0).getWorkoutsArray();
            int idex = indexOfWorkout(workout, runPlan);

            if (!(idex <= -1 || !isValidArrayListAndHasValue(workoutsArray))) {

                PineappleWorkoutInfo workoutToCheck = null;
                // Starts at the super day itself and steps back; index 0 is never checked, so a
                // super day with only super days or the first workout before it gives false.
                while (idex > 0) {
                    PineappleWorkoutInfo tmpWorkout = workoutsArray.get(idex--);

                    if (!isSuperDayForWorkout(tmpWorkout)) {
                        workoutToCheck = tmpWorkout;
                        break;
                    }
                }

                if (workoutToCheck != null) {

                    PineappleHistoryData lastHistory = latestHistoryForWorkout(workoutToCheck);
                    if (lastHistory != null) {

                        // Example: the regular workout has ID 5 and was last done 3 days ago, and
                        // this super day has ID 6. With i=1 the next ID is 6 and the result is
                        // true. If it was done 1 day ago the loop does not run and the result is
                        // false.
                        int howManyDaysSinceLastSession = daysBetween(new Date(lastHistory.getStartDate()), new Date(System.currentTimeMillis()));
                        for (int i = 1; i < howManyDaysSinceLastSession; i++) {
                            workoutToCheck = getNextWorkoutInfo(workoutToCheck, runPlan);
                            if (workoutToCheck.getWorkoutID() == workout.getWorkoutID()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            for (PineappleHistoryData hitory : mHistoryArray) {
                if (workout.getOwnerAppId() != null) {
                    if (workout.getOwnerAppId().equals(hitory.getWorkoutPlanID())) {
                        if (workout.getWorkoutID() == hitory.getWorkoutID()) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The next workout is the one whose ID is one higher, not the next position in the list; it is
     * null when no such ID exists in the plan's first level.
     */
    private PineappleWorkoutInfo getNextWorkoutInfo(PineappleWorkoutInfo workout, PineappleRunPlan runPlan) {

        int nextWorkoutId = workout.getWorkoutID() + 1;

        return getWorkoutInfoByRunPlan(nextWorkoutId, runPlan.getWorkoutPlanID());
    }

    /**
     * Returns the first match in the list's current order, which is the newest one only when the
     * list was sorted newest first and nothing was added since.
     */
    private PineappleHistoryData latestHistoryForWorkout(PineappleWorkoutInfo workout) {
        PineappleHistoryData latestHistory = null;

        for (PineappleHistoryData history : mHistoryArray) {
            if (history.getWorkoutPlanID() != null) {
                if (history.getWorkoutPlanID().equalsIgnoreCase(workout.getOwnerAppId())) {
                    if (history.getWorkoutID() == workout.getWorkoutID()) {
                        latestHistory = history;
                        break;
                    }
                }
            }
        }

        return latestHistory;
    }

    /**
     * Matches the ID case-sensitively and falls back to the first plan, so the result is never
     * null while plans are loaded.
     */
    private PineappleRunPlan workoutPlanForID(String appID) {
        PineappleRunPlan target = null;

        for (PineappleRunPlan plan : plansArray) {
            if (plan.getWorkoutPlanID().equals(appID)) {
                target = plan;
                break;
            }
        }

        if (null == target) {
            target = plansArray.get(0);
        }

        return target;
    }

    /**
     * Writes the whole in-memory list, replacing what history.json held before.
     */
    public void saveHistory() {

        PineAppleStorageUtils.writeFileAsJsonToLocalLibrary(PineappleRunTrackApplication.getContext(), mHistoryArray, HISTORY_FILE_NAME);
    }

    /**
     * Counts history entries, including several sessions of the same workout; needs history to be
     * loaded.
     */
    public int getNumberOfWorkouts() {
        return mHistoryArray.size();

    }

    /**
     * A sum over all entries; an empty or unloaded history gives 0.
     */
    public long getTotalDistance() {
        long totalDistance = 0;

        if (null != mHistoryArray) {
            for (int i = 0; i < mHistoryArray.size(); i++) {
                totalDistance += mHistoryArray.get(i).getDistanceMeters();
            }
        }

        return totalDistance;
    }

    /**
     * The sum is divided by the entry count in whole numbers, so the remainder is dropped.
     * Example: paces 5 and 6 sum to 11, and 11 / 2 gives 5. An empty history gives 0 with no
     * division.
     */
    public long getTotalAvgPace() {
        long totalAvgPace = 0;

        if (null != mHistoryArray) {
            if (mHistoryArray.size() > 0) {
                for (PineappleHistoryData data : mHistoryArray) {
                    totalAvgPace += data.getPaceMinKM();
                }
                totalAvgPace /= mHistoryArray.size();
            }
        }

        return totalAvgPace;
    }

    /**
     * Adds up as a double and cuts off the fraction only once at the end, so partial calories from
     * many entries still count.
     */
    public long getTotalCalories() {
        double totalCalories = 0;

        if (null != mHistoryArray) {
            for (int i = 0; i < mHistoryArray.size(); i++) {
                totalCalories += mHistoryArray.get(i).getCaloriesBurned();
            }
        }

        return (long) totalCalories;
    }

    /**
     * Null entries are skipped here.
     */
    public long getTotalDuration() {
        long totalDuration = 0;

        if (null != mHistoryArray) {
            for (int i = 0; i < mHistoryArray.size(); i++) {
                if (null != mHistoryArray.get(i)) {
                    totalDuration += mHistoryArray.get(i).getWorkoutDuration();
                }
            }
        }

        return totalDuration;
    }

    public ArrayList<PineappleHistoryData> getHistoryArray() {

        return mHistoryArray;
    }

    /*
     * maping history with month and year using TreeMap<key: date of month(long).
     * value:  ArrayList<PineAppleHistoryData object>()>
     */
    public TreeMap<String, ArrayList<PineappleHistoryData>> getSortedByMonthHistoryMap() {

        ArrayMap<String, ArrayList<PineappleHistoryData>> ArrayMap = new ArrayMap<>();
        String key;
        if (null != mHistoryArray) {

            // Sorts the shared list in place, newest first, so the entries inside each month's
            // list also come newest first.
            Collections.sort(mHistoryArray, new Comparator<PineappleHistoryData>() {
                @Override
                public int compare(PineappleHistoryData o1, PineappleHistoryData o2) {

                    return new Date(o2.getStartDate()).compareTo(new Date(o1.getStartDate()));
                }
            });

            for (PineappleHistoryData data : mHistoryArray) {

                // Entries with the same month and year get the same key; a null entry or a start
                // date of 0 gets "".
                key = getDateGroupForHistoryData(data);

                if (!ArrayMap.containsKey(key)) {
                    ArrayList<PineappleHistoryData> array = new ArrayList<>();
                    array.add(data);
                    ArrayMap.put(key, array);
                } else {
                    ArrayMap.get(key).add(data);
                }
            }
        }

        // Parses both keys as numbers and reverses the natural order, so later months come first.
        // Example: the April key is above the March key, so April sorts first. A key that can't be
        // parsed counts as 0.
        TreeMap<String, ArrayList<PineappleHistoryData>> sorted = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {

                long lhsKey = 0;
                long rhsKey = 0;

                try {
                    lhsKey = Long.valueOf(lhs);
                    try {
                        rhsKey = Long.valueOf(rhs);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                int retVal = lhsKey > rhsKey ? 1 : (lhsKey == rhsKey ? 0 : -1);

                if (retVal > 0) {
                    retVal = -1;
                } else if (retVal < 0) {
                    retVal = 1;
                }

                return retVal;
            }
        });

        sorted.putAll(ArrayMap);

        return sorted;
    }

    /**
     * Moves the start date to the 1st of its month at 01:01:01.001 local time, so every session in
     * that month and year gives the same millisecond key.
     */
    private String getDateGroupForHistoryData(PineappleHistoryData historyData) {

        if (null != historyData && 0 != historyData.getStartDate()) {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(historyData.getStartDate());
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 1);
            cal.set(Calendar.MINUTE, 1);
            cal.set(Calendar.SECOND, 1);
            cal.set(Calendar.MILLISECOND, 1);
            return String.valueOf(cal.getTimeInMillis());
        }
        return "";
    }

    /**
     * Turns a month key back into a label such as a short month name and year in the device
     * locale; an unparsable key formats the current date.
     */
    public String getFormattedDateForKey(String key) {

        Date date = new Date();

        try {
            date.setTime(Long.valueOf(key));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        SimpleDateFormat format = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

        return format.format(date);
    }

    /**
     * Reads the resource as UTF-8 and streams its top-level array, turning each element into a
     * helper with Gson. A failure while reading elements returns the ones parsed so far; a failure
     * while opening the stream returns null.
     */
    private ArrayList<PineapplePlanListParseHelper> getPlansArrayFromJsonResourceID(int resourceID) {

        ArrayList<PineapplePlanListParseHelper> result = new ArrayList<>();

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(PineappleRunTrackApplication.getContext().getResources().openRawResource(resourceID), "UTF-8"));

            JsonReader jreader = new JsonReader(reader);

            try {

                jreader.beginArray();

                while (jreader.hasNext()) {

                    PineapplePlanListParseHelper r = gson.fromJson(jreader, PineapplePlanListParseHelper.class);

                    result.add(r);
                }

                jreader.endArray();

                jreader.close();

                reader.close();

            } catch (Exception e) {
                Log.e("PlanListParseException", "" + e.toString());
                e.printStackTrace();
                return result;
            }
        } catch (Exception e) {
            Log.e("PlanListParseException", "" + e.toString());
            e.printStackTrace();
            return null;
        }

        Log.e("PlanListParseHelper", "" + result.toString());

        return result;
    }

    private Map<String, Object> getMapFromJsonResourceID(int resourceID) {

        try {

            Map result1 = new Gson().fromJson(
                    new JsonReader(new BufferedReader(
                            new InputStreamReader(PineappleRunTrackApplication.getContext().getResources().openRawResource(resourceID), "UTF-8"))),
                    Map.class);
            Log.e("Gsondata", "" + result1);

            Map result;
            result = new Gson().fromJson(
                    new JsonReader(new BufferedReader(
                            new InputStreamReader(PineappleRunTrackApplication.getContext().getResources().openRawResource(resourceID), "UTF-8"))),
                    Map.class);
            return result;
        } catch (UnsupportedEncodingException e) {
            Log.e("Gson", "" + e.toString());
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Plans with no file name keep no levels. Otherwise the name, with its affix removed, is
     * resolved to a raw resource and parsed into levels.
     */
    private void fillRunPlanFromDataSourceWithRunPlan(PineappleRunPlan plan) {

        if (!TextUtils.isEmpty(plan.getWorkoutPlanFileName())) {

            String resFileName = plan.getWorkoutPlanFileName().replaceAll(FILE_AFFIX_TO_REMOVE, "");
            int resourceId = PineappleRunTraclUtils.resourceIdForFileName(resFileName);
            Map map = getMapFromJsonResourceID(resourceId);

            if (null != map) {

                ArrayList<PineappleLevelData> levelsArray = parseLevelsArray(map, plan);
                plan.setLevelsArray(levelsArray);
            }
        }
    }

    /**
     * Returns null and logs the key when the levels list is missing or empty; null level maps are
     * dropped.
     */
    private ArrayList<PineappleLevelData> parseLevelsArray(Map map, PineappleWorkoutPlan plan) {

        ArrayList<Map> levelDataArray = (ArrayList<Map>) map.get(kJsonKeyWorkoutLevels);

        if (isValidArrayListAndHasValue(levelDataArray)) {

            ArrayList<PineappleLevelData> levelsArray = new ArrayList<>();

            for (Map levelData : levelDataArray) {

                PineappleLevelData parsedLevel = parseLevelFromMap(levelData, plan);

                if (null != parsedLevel) {
                    levelsArray.add(parsedLevel);
                }
            }

            return levelsArray;
        } else {
            logMissingValueOfKey(kJsonKeyWorkoutLevels);
        }

        return null;
    }

    private PineappleLevelData parseLevelFromMap(Map map, PineappleWorkoutPlan plan) {

        if (!isValidMapAndHasValue(map)) {
            return null;
        }

        PineappleLevelData level = new PineappleLevelData();
        level.setLevelID(StringParsingUtils.parseNumberWithKey(kJsonKeyLevelID, map, true));
        level.setWorkoutsArray(parseWorkoutsArrayFromLevelMap(map, level, plan));

        return level;
    }

    /**
     * The plan's workout level limit, if set, caps how many entries are examined. Example: a limit
     * of 3 over 5 entries looks only at the first 3, and entries that parse to null still count
     * toward the limit.
     */
    private ArrayList<PineappleWorkoutInfo> parseWorkoutsArrayFromLevelMap(Map map, PineappleLevelData level, PineappleWorkoutPlan plan) {
        ArrayList<Map> workoutsDataArray = (ArrayList<Map>) map.get(kJsonKeyWorkouts);

        if (isValidArrayListAndHasValue(workoutsDataArray)) {

            ArrayList<PineappleWorkoutInfo> workoutsArray = new ArrayList<>();
            int index = 0;

            for (Map workoutData : workoutsDataArray) {
                if (null != plan.getWorkoutLevelLimit() && index == plan.getWorkoutLevelLimit().intValue()) {
                    break;
                }

                PineappleWorkoutInfo parsedWorkout = parseWorkoutInfoFromMap(workoutData, level, plan);

                if (null != parsedWorkout) {
                    workoutsArray.add(parsedWorkout);
                }

                index++;
            }

            return workoutsArray;

        } else {
            logMissingValueOfKey(kJsonKeyWorkouts);
        }

        return null;
    }

    private PineappleWorkoutInfo parseWorkoutInfoFromMap(Map map, PineappleLevelData level, PineappleWorkoutPlan plan) {

        if (!isValidMapAndHasValue(map)) {
            return null;
        }

        PineappleWorkoutInfo workout = new PineappleWorkoutInfo();

        workout.setWorkoutID(StringParsingUtils.parseNumberWithKey(kJsonKeyWorkoutID, map, true));
        workout.setTimeBreakdownsArray(StringParsingUtils.parseArrayWithKey(kJsonKeyTimeBreakdowns, map, true));
        workout.setDayNumber(StringParsingUtils.parseNumberWithKey(kJsonKeyDayNumber, map, false));
        workout.setWeekNumber(StringParsingUtils.parseNumberWithKey(kJsonKeyWeekNumber, map, true));
        workout.setWorkoutType(StringParsingUtils.parseStringWithKey(kJsonKeyWorkoutType, map, true));
        // Tags the workout with its plan ID; later lookups use this to find its plan and to match
        // history entries.
        workout.setOwnerAppId(plan.getWorkoutPlanID());
        workout.setActivitiesArray(parseActivitiesArrayFromWorkoutData(map));

        return workout;
    }

    /**
     * Returns null and logs the key when the activity list is missing or empty; invalid entries
     * are skipped.
     */
    private ArrayList<PNActivityData> parseActivitiesArrayFromWorkoutData(Map map) {

        ArrayList<Map> activitiesDataArray = (ArrayList<Map>) map.get(kJsonKeyActivitiesArray);

        if (isValidArrayListAndHasValue(activitiesDataArray)) {

            ArrayList<PNActivityData> activitiesArray = new ArrayList<>();

            for (Map activityData : activitiesDataArray) {

                PNActivityData parsedActivity = parseActivityFromMap(activityData);

                if (null != parsedActivity) {
                    activitiesArray.add(parsedActivity);
                }
            }

            return activitiesArray;
        } else {
            logMissingValueOfKey(kJsonKeyActivitiesArray);
        }

        return null;
    }

    private PNActivityData parseActivityFromMap(Map map) {

        if (!isValidMapAndHasValue(map)) {
            return null;
        }

        PNActivityData activity = new PNActivityData();
        activity.activityID = StringParsingUtils.parseNumberWithKey(kJsonKeyActivityID, map, true);
        activity.activityType = StringParsingUtils.parseStringWithKey(kJsonKeyActivityType, map, true);
        activity.value = StringParsingUtils.parseNumberWithKey(kJsonKeyActivityValue, map, true);

        return activity;
    }

    private void logMissingValueOfKey(String key) {

        Log.e(TAG, "Error: Missing " + key);
    }

    /**
     * Callback passed to initialLoadAsync for the background loader, which reports through
     * onLoadFinish when loading is done.
     */
    public interface PineappleDataManagerLoadingFinishListener {
        void onLoadFinish();
    }

    /**
     * Gson fills these fields by name, so each field name must match a key in the plan list JSON
     * exactly.
     */
    private class PineapplePlanListParseHelper {
        public String PlanID;
        public String PlanDescription;
        public String PlanName;
        public String PlanShortName;
        public String PlanFileName;
        public boolean IsFree;
    }

}
