/*
 * Decides whether a call site should show the rate-us dialog, shows it, and records what the user
 * did, keeping every counter in the helper's SharedPreferences. alertRateUs logs each invocation,
 * then checks a gate built from close/feedback presses and from whether the current version code
 * was already rated. Past that gate it advances a persisted cycle counter and shows only when the
 * counter reaches the chosen cycle length. showDialog registers the manager as the dialog
 * callback, so presses return to buttonWithIdentifierClicked, which writes the values the next
 * alertRateUs reads. init must run before sharedInstance.
 */
package com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.smileinterfaces.SmileyRateUsManagerHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmileSmileRateUsManager implements SmileRateUsCallback{

    /**
     * Package-visible so SmileRateUsTextView can read the popup font from it; it is set once in
     * init and supplies preferences, version code, thresholds and actions.
     */
    SmileyRateUsManagerHelper mHelper;

    private static SmileSmileRateUsManager INSTANCE;

    private static final String PREF_KEY_INVOKE_ATTEMPTS_DIC = "com.jalnodex.rateusmanager.PREF_KEY_INVOKE_ATTEMPTS_DIC";
    private static final String PREF_KEY_DONT_SHOW_COUNT = "com.jalnodex.rateusmanager.PREF_KEY_DONT_SHOW_COUNT";
    private static final String PREF_KEY_DONT_SHOW_COUNT_CURRENT_VERSION = "com.jalnodex.rateusmanager.PREF_KEY_DONT_SHOW_COUNT_CURRENT_VERSION";
    private static final String PREF_KEY_SHOW_COUNT = "com.jalnodex.rateusmanager.PREF_KEY_SHOW_COUNT";
    private static final String PREF_KEY_RATE_COUNT = "com.jalnodex.rateusmanager.PREF_KEY_RATE_COUNT";
    private static final String PREF_KEY_FEEDBACK_COUNT = "com.jalnodex.rateusmanager.PREF_KEY_FEEDBACK_COUNT";
    private static final String PREF_KEY_LAST_SHOW_DATE = "com.jalnodex.rateusmanager.PREF_KEY_LAST_SHOW_DATE";
    private static final String PREF_KEY_SHOWS_HISTORY_DIC = "com.jalnodex.rateusmanager.PREF_KEY_SHOWS_HISTORY_DIC";
    private static final String PREF_KEY_LAST_BUTTON_PRESSED = "com.jalnodex.rateusmanager.PREF_KEY_LAST_BUTTON_PRESSED";
    private static final String PREF_KEY_CURRENT_VERSION = "com.jalnodex.rateusmanager.PREF_KEY_CURRENT_VERSION";
    private static final String PREF_KEY_LAST_VERSION_USER_GAVE_FEEDBACK = "com.jalnodex.rateusmanager.PREF_KEY_LAST_VERSION_USER_GAVE_FEEDBACK";

    /**
     * Preference key of the persisted cycle counter that getRunCouter and setRunCouter read and
     * write; it is reset to 0 each time the dialog is shown.
     */
    private static final String kRateUsCurrentCycleKey = "currentCycle";
    private static final String kRateUsLastUserGaveRatingDateKey = "lastUserGaveRatingDate";
    private static final String kRateUsLastDontShowDateKey = "lastDontShowDate";
    private static final String kRateUsPopUpsElapsed = "rateUsPopUpsElapsed";
    private static final String kRateUsCyclesElapsed = "rateUsCyclesElapsed";
    private static final String kRateUsDontShowCounterKey = "dontShowCounter";
    private static final String kRateUsDidFinishRampUp = "kRateUsDidFinishRampUp";
    private static final String kRateUsFirstRunDate = "rateUsFirstRunDate";
    private static final String kRateUsLastAppVerNum = "kRateUsLastAppVerNum";
    private static final String kRateUsStartWithRateScreen = "kRateUsStartWithRateScreen";
    private static final String kRateUsLastRatedVersionNumberKey = "lastRatedVersionNumber";

    /**
     * These strings are what SmileRateUsDialog passes back and what buttonWithIdentifierClicked
     * matches, ignoring case, to pick the bookkeeping branch.
     */
    public static final String RATE_US_BUTTON_GIVE_RATING = "rateUsGiveRatingButton";
    static final String RATE_US_BUTTON_GIVE_FEEDBACK = "rateUsGiveFeedback";
    static final String RATE_US_CLOSE_BUTTON = "rateUsDontShowButton";

    /**
     * Only the first call takes effect; later calls keep the first helper and skip the version
     * reset.
     */
    public static void init(SmileyRateUsManagerHelper helper) {
        if (INSTANCE == null) {
            INSTANCE = new SmileSmileRateUsManager();
            INSTANCE.mHelper = helper;
            INSTANCE.resetManagerForCurrentAppVersion();
        }
    }

    public static SmileSmileRateUsManager sharedInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("Must call init() before sharedInstance()");
        }
        return INSTANCE;
    }

    /**
     * A stored version of 0, the default on first run, is also lower than the current code, so the
     * first init always resets. For example, stored 5 and current 6 zero the per-version close
     * count and store 6.
     */
    private void resetManagerForCurrentAppVersion() {
        int lastSavedVersion = this.getLastAppVersion();
        int currentVersion = mHelper.getAppVersionCode();
        boolean isUserReinstallApp = lastSavedVersion < currentVersion;

        if (isUserReinstallApp) {
            mHelper.getSharedPreference().edit().putInt(PREF_KEY_DONT_SHOW_COUNT_CURRENT_VERSION, 0).apply();
            this.setCurrentAppVersion();
        }
    }

    /**
     * Returns the shown dialog, or null when any check below prevents it. The bookkeeping above
     * runs on every call, whether or not the dialog appears.
     */
    public Dialog alertRateUs(Context mContext, String callPositionID) {
        this.setFirstRunDateIfNil();
        this.incrementCyclesElapsed();
        this.saveInvokeAttemptToDictionary(callPositionID);
        this.setLastCallPosition(callPositionID);

        final int rateUsGoForRelease = mHelper.getNumCyclesBeforeAskingForRatingNewCustomers();
        final int rateUsRampUpReleases = mHelper.getNumCyclesBeforeAskingForRatingExistingCustomers();
        final int rateUsStartWithRampUp = mHelper.getNumCyclesRampUpForNewUsers();
        final int rateUsDontShowDaysLimit = mHelper.getRateUsDontShowDaysLimit();
        final int rateUsDontShowRequestsLimit = mHelper.getRateUsDontShowCounter();

        Date date = new Date();

        // Close and feedback presses both raise the dont-show counter, so once it reaches the
        // helper's limit this gate stays false and the popup stops appearing.
        boolean isUserPressedDontShowBtnLessThanLimit = this.getDontShowCounter() < rateUsDontShowRequestsLimit;
        // A stored -1 means no close or feedback press has been recorded, which lets the popup
        // through without the day check.
        boolean hasntReceivedLastRatingActionTime = this.getLastDontShowDate() == -1;
        // The limit in days is turned into milliseconds; for example, 3 days gives 3 * 86,400,000
        // = 259,200,000 ms that must pass since the last close or feedback press.
        boolean isUserClickCloseBtnFarEnough = ((date.getTime() - this.getLastDontShowDate()) >= (rateUsDontShowDaysLimit * 24 * 60 * 60 * 1000L));
        boolean shouldShowRateUsPopUpBasedOnCloseButtonPress = isUserPressedDontShowBtnLessThanLimit  &&
                    (hasntReceivedLastRatingActionTime || isUserClickCloseBtnFarEnough);
        if (shouldShowRateUsPopUpBasedOnCloseButtonPress && !this.userRateThisVersion()) {
            // check release vs rampUp releases
            int rateUsDaysBetweenQuestions = rateUsGoForRelease;
            // Chooses the cycle length: the ramp-up value until the first show sets the ramp-up
            // flag, then the value for users who rated an older version, otherwise the default
            // value.
            boolean hasntReachedRampUpStage = !this.isDidFinishRampUp();
            if (hasntReachedRampUpStage) {
                rateUsDaysBetweenQuestions = rateUsStartWithRampUp;
            }else if(this.getLastRatedVersionNumber() != -1 &&
                     this.getLastRatedVersionNumber() < mHelper.getAppVersionCode()){
                rateUsDaysBetweenQuestions = rateUsRampUpReleases;
            }

            int lastAppVerNum = this.getLastAppVerNum();
            int appVersion = mHelper.getAppVersionCode();
            boolean isAppNewInstall = (lastAppVerNum < appVersion);

            if (isAppNewInstall) {
                this.setLastAppVerNum(mHelper.getAppVersionCode());
            }

            // The counter only advances on calls that pass both gates. With a cycle length of 3,
            // the counter goes 1 and 2 and returns null, then reaches 3, 3 % 3 == 0 shows the
            // dialog, and the counter resets to 0. The helper's cycle values must be positive,
            // because zero makes the modulo throw ArithmeticException.
            this.setRunCouter(this.getRunCouter() + 1);
            if (this.getRunCouter() % rateUsDaysBetweenQuestions == 0) {
                // Marking ramp-up finished here makes every later call use the non-ramp-up cycle
                // lengths.
                if (!this.isDidFinishRampUp()) this.setDidFinishRampUp();
                this.setRunCouter(0);
                return this.showDialog(mContext, callPositionID);
            }
        }
        return null;
    }

    /**
     * Records the show before displaying: it clears the per-position attempt counts gathered since
     * the last show, then bumps the show totals and the date and appends to the history.
     */
    private Dialog showDialog(Context mContext, String callPositionID) {
        this.incrementPopUpsElapsed();
        this.resetFailInvokeAttemptsDic();
        this.increaseShowCounter();
        this.setLastShowDate();
        this.saveShowHistoryDic(callPositionID);
        SmileRateUsDialog dialog = mHelper.getRateUsDialog(mContext);
        // Routing presses back to this manager is what updates the rated version and dont-show
        // state that later alertRateUs calls depend on.
        dialog.setRateUsCallback(this);
        dialog.show();
        return dialog;
    }

    private boolean userRateThisVersion() {
       // The stored default is -1, so a user who never rated gets false for any normal version
       // code.
       return (this.getLastRatedVersionNumber() == mHelper.getAppVersionCode());
    }

    private void setFirstRunDateIfNil() {
        // A value of 0 marks the first-run date as unset, so it is written once and never
        // overwritten.
        long firstRunDateLong = mHelper.getSharedPreference().getLong(kRateUsFirstRunDate, 0);
        if (firstRunDateLong == 0L) {
            mHelper.getSharedPreference().edit().putLong(kRateUsFirstRunDate, (new Date()).getTime()).apply();
        }
    }

    private void incrementPopUpsElapsed() {
        int popUpsElapsedCounter = mHelper.getSharedPreference().getInt(kRateUsPopUpsElapsed, 0);
        mHelper.getSharedPreference().edit().putInt(kRateUsPopUpsElapsed, popUpsElapsedCounter + 1).apply();
    }

    @Override
    public void buttonWithIdentifierClicked(Dialog rateViewController, String identifier) {
        Context mContext = rateViewController.getContext();
        this.buttonWithIdentifierClicked(mContext, identifier);
    }

    public void setLastRatedVersionNumber(int versionNumber) {
        mHelper.getSharedPreference().edit().putInt(kRateUsLastRatedVersionNumberKey, versionNumber).apply();
    }

    public void buttonWithIdentifierClicked(Context context,String identifier) {
        // After a rating, userRateThisVersion returns true until the version code changes. Close
        // and feedback instead set the dont-show date and counter that drive the gate in
        // alertRateUs. An identifier that matches no branch changes nothing.
        if (identifier.equalsIgnoreCase(RATE_US_BUTTON_GIVE_RATING)) {
            this.rateThisApp(context);
            this.setLastUserGaveRatingDate((new Date()).getTime());
            this.setLastRatedVersionNumber(mHelper.getAppVersionCode());
            this.increaseRateCount();
            this.setLastBtnUserPressed("rate");
        } else if (identifier.equalsIgnoreCase(RATE_US_CLOSE_BUTTON)) {
            this.setLastDontShowDate((new Date()).getTime());
            this.setDontShowCounter(this.getDontShowCounter() + 1);
            this.increaseCloseButtonCounter();
            this.setLastBtnUserPressed("close");
        } else if (identifier.equalsIgnoreCase(RATE_US_BUTTON_GIVE_FEEDBACK)) {
            this.sendMailFeedback(context);
            this.setLastUserGaveFeedbackVersionNumber(mHelper.getAppVersionCode());
            this.setLastDontShowDate((new Date()).getTime());
            this.setDontShowCounter(this.getDontShowCounter() + 1);
            this.increaseFeedbackCount();
            this.setLastBtnUserPressed("feedback");
        }
    }

    private void rateThisApp(final Context c) {
        // Post the store redirect so it runs after the current click handling
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                mHelper.sendUserToAppStore(c);
            }
        });

    }

    private void sendMailFeedback(Context c) {
        mHelper.onGiveFeedbackClick(c);
    }

    private int getDontShowCounter() {
        return mHelper.getSharedPreference().getInt(kRateUsDontShowCounterKey,0);
    }

    /**
     * The -1 default is the "never pressed" marker that alertRateUs checks.
     */
    private long getLastDontShowDate() {
        return mHelper.getSharedPreference().getLong(kRateUsLastDontShowDateKey,-1);
    }


    private int getLastRatedVersionNumber() {
        return mHelper.getSharedPreference().getInt(kRateUsLastRatedVersionNumberKey,-1);
    }


    private boolean isDidFinishRampUp() {
        return mHelper.getSharedPreference().getBoolean(kRateUsDidFinishRampUp, false);
    }

    private int getLastAppVerNum() {
        return mHelper.getSharedPreference().getInt(kRateUsLastAppVerNum,0);
    }

    private void setLastAppVerNum(int n) {
        mHelper.getSharedPreference().edit().putInt(kRateUsLastAppVerNum, n).apply();
    }

    private int getRunCouter() {
        return mHelper.getSharedPreference().getInt(kRateUsCurrentCycleKey,0);
    }

    private void setRunCouter(int runCount) {
        mHelper.getSharedPreference().edit().putInt(kRateUsCurrentCycleKey, runCount).apply();
    }

    private void setDidFinishRampUp() {
        mHelper.getSharedPreference().edit().putBoolean(kRateUsDidFinishRampUp, true).apply();
    }


    public void setLastUserGaveRatingDate(long lastUserGaveRatingDate) {
        mHelper.getSharedPreference().edit().putLong(kRateUsLastUserGaveRatingDateKey, lastUserGaveRatingDate).apply();
    }

    private void setLastUserGaveFeedbackVersionNumber(int versionNumber) {
        String key = PREF_KEY_LAST_VERSION_USER_GAVE_FEEDBACK;
        mHelper.getSharedPreference().edit().putInt(key, versionNumber).apply();
    }

    private void setLastDontShowDate(long lastDontShowDate) {
        mHelper.getSharedPreference().edit().putLong(kRateUsLastDontShowDateKey,lastDontShowDate).apply();
    }

    private void setDontShowCounter(int n) {
        mHelper.getSharedPreference().edit().putInt(kRateUsDontShowCounterKey,n).apply();
    }

    private void setCurrentAppVersion() {
        mHelper.getSharedPreference().edit().putInt(PREF_KEY_CURRENT_VERSION, mHelper.getAppVersionCode()).apply();
    }

    private int getLastAppVersion() {
        return mHelper.getSharedPreference().getInt(PREF_KEY_CURRENT_VERSION, 0);
    }

    private void setLastCallPosition(String lastCallPosition) {
        mHelper.getSharedPreference().edit().putString("last_call_position", lastCallPosition).apply();
    }

    private String getLastCallPosition() {
        return mHelper.getSharedPreference().getString("last_call_position", null);
    }

    /**
     * Unset values default to -1 for the rated version and 0 for feedback, so the maximum is 0 and
     * "none" is returned. With 12 rated and 10 feedback, the result is "12".
     */
    private String getLastVersionUserGaveRateOrFeedback() {
        int version1 = this.getLastRatedVersionNumber();
        int version2 = mHelper.getSharedPreference().getInt(PREF_KEY_LAST_VERSION_USER_GAVE_FEEDBACK, 0);

        int mostRecentVersion = Math.max(version1, version2);
        if (mostRecentVersion == 0) {
            return "none";
        }
        return String.valueOf(mostRecentVersion);
    }

    /**
     * Counts every alertRateUs call, shown or not; it is exported as rate_totalInvokeCounter.
     */
    private void incrementCyclesElapsed() {
         int current = this.getNumberOfRateLogicIterations();
        mHelper.getSharedPreference().edit().putInt(kRateUsCyclesElapsed, current + 1).apply();
    }

    private int getNumberOfRateLogicIterations() {
        return mHelper.getSharedPreference().getInt(kRateUsCyclesElapsed, 0);
    }

    private void increaseShowCounter() {
        mHelper.getSharedPreference().edit().putInt(PREF_KEY_SHOW_COUNT, this.getShowCount() + 1).apply();
    }

    private int getShowCount() {
        return mHelper.getSharedPreference().getInt(PREF_KEY_SHOW_COUNT, 0);
    }

    private void setLastShowDate() {
        mHelper.getSharedPreference().edit().putLong(PREF_KEY_LAST_SHOW_DATE, System.currentTimeMillis()).apply();
    }

    /**
     * Returns null when no show has been stored. Otherwise the time is formatted in the default
     * time zone, with ZZZZZ giving an offset such as +02:00 and Locale.ENGLISH keeping the digits
     * ASCII.
     */
    private String getLastShowDate() {
        String strDate = null;
        long time = mHelper.getSharedPreference().getLong(PREF_KEY_LAST_SHOW_DATE, 0);
        if (time > 0) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH);
            strDate = df.format(time);
        }
        return strDate;
    }

    /**
     * Keeps a lifetime total and a per-version total; resetManagerForCurrentAppVersion zeroes only
     * the per-version one.
     */
    private void increaseCloseButtonCounter() {
        mHelper.getSharedPreference().edit().putInt(PREF_KEY_DONT_SHOW_COUNT, this.getCloseButtonCount() + 1).apply();
        mHelper.getSharedPreference().edit().putInt(PREF_KEY_DONT_SHOW_COUNT_CURRENT_VERSION, this.getCloseButtonCountCurrentVersion() + 1).apply();
    }

    private int getCloseButtonCount() {
        return mHelper.getSharedPreference().getInt(PREF_KEY_DONT_SHOW_COUNT, 0);
    }

    private int getCloseButtonCountCurrentVersion() {
        return mHelper.getSharedPreference().getInt(PREF_KEY_DONT_SHOW_COUNT_CURRENT_VERSION, 0);
    }

    private void increaseFeedbackCount() {
        mHelper.getSharedPreference().edit().putInt(PREF_KEY_FEEDBACK_COUNT, this.getFeedbackCount() + 1).apply();

    }

    private int getFeedbackCount() {
        return mHelper.getSharedPreference().getInt(PREF_KEY_FEEDBACK_COUNT, 0);
    }

    private void increaseRateCount() {
        mHelper.getSharedPreference().edit().putInt(PREF_KEY_RATE_COUNT, this.getRateCount() + 1).apply();
    }

    private int getRateCount() {
        return mHelper.getSharedPreference().getInt(PREF_KEY_RATE_COUNT, 0);
    }

    /**
     * Keeps a JSON map from call position to invocation count since the last show; showDialog
     * empties it. For example, {"home":2} with position "home" becomes {"home":3}, and an unknown
     * position starts at 1.
     */
    private void saveInvokeAttemptToDictionary(String positionID) {
        JSONObject dic = null;
        int count = 1;
        try {
            String jsonString = mHelper.getSharedPreference().getString(PREF_KEY_INVOKE_ATTEMPTS_DIC, "{}");
            dic = new JSONObject(jsonString);

            try {
                if (dic.has(positionID)) {
                    int currentCount = dic.getInt(positionID);
                    count = currentCount + 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dic.put(positionID, 1);
                mHelper.getSharedPreference().edit().putString(PREF_KEY_INVOKE_ATTEMPTS_DIC, dic.toString()).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                dic.put(positionID, 1);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            mHelper.getSharedPreference().edit().putString(PREF_KEY_INVOKE_ATTEMPTS_DIC, dic.toString()).apply();
        }
        if (dic == null) {
            dic =  new JSONObject();
        }

        // This final write stores the computed count whatever path was taken above.
        try {
            dic.put(positionID, count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHelper.getSharedPreference().edit().putString(PREF_KEY_INVOKE_ATTEMPTS_DIC, dic.toString()).apply();
    }

    private JSONObject getCurrentInvokeAttemptsCounterDictionary() {
        try {
            String jsonString = mHelper.getSharedPreference().getString(PREF_KEY_INVOKE_ATTEMPTS_DIC, "{}");
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private void resetFailInvokeAttemptsDic() {
        mHelper.getSharedPreference().edit().putString(PREF_KEY_INVOKE_ATTEMPTS_DIC, "{}").apply();
    }

    /**
     * Adds an entry keyed by the current time in milliseconds, with a value of {"PositionID": id}.
     * It then drops the smallest timestamp key until at most 20 remain, so a 21st show removes the
     * oldest entry. Two shows within the same millisecond share a key, and the later one replaces
     * the earlier.
     */
    private void saveShowHistoryDic(String positionID) {
        JSONObject json2 = new JSONObject();
        try {
            json2.put("PositionID", positionID);
            String jsonString = mHelper.getSharedPreference().getString(PREF_KEY_SHOWS_HISTORY_DIC, "{}");
            JSONObject dic = new JSONObject(jsonString);

            long timePosition = System.currentTimeMillis();
            dic.put(String.valueOf(timePosition), json2);
            final int MAX = 20;
            while (dic.length() > MAX) {
                long min = Long.MAX_VALUE;
                Iterator<String> iter = dic.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    long value = Long.parseLong(key);
                    if (value < min)
                        min = value;
                }
                dic.remove(String.valueOf(min));
            }
            mHelper.getSharedPreference().edit().putString(PREF_KEY_SHOWS_HISTORY_DIC, dic.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private JSONObject getShowsHistoryDic() {
        try {
            String jsonString = mHelper.getSharedPreference().getString(PREF_KEY_SHOWS_HISTORY_DIC, "{}");
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }


    private void setLastBtnUserPressed(String btnName) {
        // Uses commit(), so the value is written synchronously, unlike the other setters, which
        // use apply().
        mHelper.getSharedPreference().edit().putString(PREF_KEY_LAST_BUTTON_PRESSED, btnName).commit();
    }

    public String getLastBtnUserPressed() {
        return mHelper.getSharedPreference().getString(PREF_KEY_LAST_BUTTON_PRESSED, null);
    }

    /**
     * Copies the stored statistics into the caller's map. Call position, last show date and last
     * button are null when never set, and the two JSON entries are nested JSONObject values.
     * rate_didFinishFirstCycle is true once the dialog has been shown at least once.
     */
    public void addRateComponentParamsToGivenJson(Map<String,Object> dic) {
        dic.put("rate_callPositionID", this.getLastCallPosition());
        dic.put("rate_lastVersionUserGaveRateOrFeedback", String.valueOf(this.getLastVersionUserGaveRateOrFeedback()));
        dic.put("rate_totalInvokeCounter", this.getNumberOfRateLogicIterations());
        dic.put("rate_totalTimesShown", this.getShowCount());
        dic.put("rate_lastShowDate", this.getLastShowDate());
        dic.put("rate_pressedCloseCount", this.getCloseButtonCount());
        dic.put("rate_pressedCloseCount_CurentVersion", this.getCloseButtonCountCurrentVersion());
        dic.put("rate_pressedFeedbackCount", this.getFeedbackCount());
        dic.put("rate_pressedRateCount", this.getRateCount());
        dic.put("rate_currentInvokeCounterDic", this.getCurrentInvokeAttemptsCounterDictionary());
        dic.put("ratePopHistory", this.getShowsHistoryDic());
        dic.put("rate_didFinishFirstCycle", (this.getShowCount() > 0));
        dic.put("rate_userBtnPressed", this.getLastBtnUserPressed());
    }

}
