/*
 * Speaks workout announcements through the platform text-to-speech engine and holds audio focus
 * while it talks. A single lazily created instance starts the engine, and onInit sets a language
 * chosen from the English and German voices the engine offers, falling back to US English. If
 * neither voice exists, it switches to the Google engine or broadcasts a notice. Public play
 * methods turn workout events and running stats into localized strings, looked up by resource name
 * with a language prefix, and pass them to speak. A message there interrupts only speech of equal
 * or lower priority. The progress listener and a one-second focus hold decide when audio focus is
 * released.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.App.PineappleRunTrackApplication;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnInitListener so the engine reports back to onInit once it binds; until then
 * textToSpeechInitiated is false and speak does nothing.
 */
public class PineappleSoundManager implements TextToSpeech.OnInitListener {
    /**
     * Broadcast actions sent when no English or German voice exists: NOT_FOUND when the Google
     * engine isn't installed, EMPTY when it is already the default engine yet offers neither
     * language.
     */
    public static final String RECEIVER_ACTION_GOOGLE_TTS_NOT_FOUND = "google_tts_not_found";
    public static final String RECEIVER_ACTION_GOOGLE_TTS_EMPTY = "no_languages_available_in_google_tts";
    /**
     * Shared-preferences key that getDefaultLanguage reads for a stored locale string such as
     * "de_DE"; only the part before the first underscore is used.
     */
    private static final String TEXT_TO_SPEECH_DEFAULT_LANG = "tts_default_language";

    /**
     * Constructor action for broadcast intents; sendBroadcast replaces it with the specific
     * action, and registerReceiver's filter lists it too.
     */
    private static final String RECEIVER_INTENT_FILTER = "sound_manager_intent_filter";
    /**
     * One utterance id for every request, so the progress listener treats all utterances alike.
     */
    private static final String TEXT_TO_SPEECH_REQUEST_ID = "RunningSound";
    public static final String GOOGLE_TTS_PACKAGE_NAME = "com.google.android.tts";

    private static PineappleSoundManager soundManager = null;

    public AudioManager audioManager;
    /**
     * Set only in onInit once a language has been applied; speak and isSpeaking ignore the engine
     * while it is false.
     */
    private boolean textToSpeechInitiated;
    private TextToSpeech textToSpeech;
    /**
     * Cached result of getDefaultLanguage; once set, the preference and the engine's default voice
     * are no longer consulted.
     */
    private Locale mDefaultVoice;
    /**
     * English and/or German locales the engine supports, filled in onInit; empty before then.
     */
    private ArrayList<Locale> languages = new ArrayList<>();
    /**
     * Bound to the looper of the thread that creates the instance; used to clear stayInFocus after
     * one second.
     */
    private Handler mHandler;

    /**
     * Priority of the utterance in progress: 1 for workout state and countdown, 2 for stat cues, 3
     * for plan steps and warm-up. It starts at 0 and returns to 1 after done, error or stop, so a
     * lower-priority request is dropped while a higher one is still speaking.
     */
    public int currentlyPlayingSoundPriority;
    public boolean stayInFocus; // ensure that focus request is active for one second

    /**
     * Engine binding is asynchronous and onInit runs later. The listener must be set on each
     * engine instance, which onNoSoundsAvailable repeats when it rebuilds the engine.
     */
    private PineappleSoundManager() {
        textToSpeech = new TextToSpeech(PineappleRunTrackApplication.getContext(), this);
        textToSpeech.setOnUtteranceProgressListener(new PineappleUtteranceProgressListener());
        audioManager = (AudioManager) PineappleRunTrackApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        mHandler = new Handler();
    }

    /**
     * Lazy singleton; the first call must come from a thread with a Looper because the no-argument
     * Handler constructor binds to that thread.
     */
    public static PineappleSoundManager getInstance() {
        if (soundManager == null) {
            soundManager = new PineappleSoundManager();
        }
        return soundManager;
    }

    @Override
    public void onInit(int status) {
        // On failure nothing is set, so textToSpeechInitiated stays false and every speak call
        // stays silent.
        if (status == TextToSpeech.SUCCESS) {

            // Must run before getDefaultLanguage, which only matches against this list.
            languages = getLanguages();

            try {
                textToSpeech.setLanguage(getDefaultLanguage());
                textToSpeechInitiated = true;
            } catch (Exception e) {
                Locale defaultLocale = Locale.getDefault();
                if (isLanguageAvailable(defaultLocale)) {
                    textToSpeech.setLanguage(defaultLocale);
                    textToSpeechInitiated = true;
                }
            }
            // No English or German voice at all: try another engine or tell the UI.
            if (languages.size() == 0) {
                onNoSoundsAvailable();
            }
        }
    }

    /**
     * State announcements use priority 1: they are dropped while a cue or plan step is still
     * speaking, but they interrupt each other.
     */
    public void playStartWorkoutSound() {
        String text = getTTSStringForLocale("tts_beginning_workout");
        speak(text, 1);
    }
    public void playWorkoutCancelingSound() {
        String text = getTTSStringForLocale("tts_canceling_workout");
        speak(text, 1);
    }
    public void playPauseWorkoutSound() {
        String text = getTTSStringForLocale("tts_pausing_workout");
        speak(text, 1);
    }
    public void playWorkoutCompletionSound() {
        String text = getTTSStringForLocale("tts_workout_completed");
        speak(text, 1);
    }
    public void playResumingWorkoutSound() {
        String text = getTTSStringForLocale("tts_resuming_workout");
        speak(text, 1);
    }
    /**
     * Priority 3 like the plan steps, so state announcements and cues can't cut it off.
     */
    public void playStartWarmUpSound() {
        String text = getTTSStringForLocale("tts_begin_with_a_five_minutes_warm_up_walk");
        speak(text, 3);
    }
    /**
     * An unfinished plan ends with the cooldown prompt. A finished one speaks the plan's own
     * finish sentence, the resource "tts_" plus its id, or the generic completion line at priority
     * 1 if the plan has none.
     */
    public void playEndPlanWorkout(boolean finishedPlannedWorkoutSuccessfully) {
        String text;
        if(!finishedPlannedWorkoutSuccessfully) {
            text = getTTSStringForLocale("tts_cooldown");
            speak(text, 3);
            return;
        }

        final String id = PineappleRunTraclUtils.getFinishSentenceNameID(DataManager.getInstance().getCurrentRunPlan(), true);
        if(TextUtils.isEmpty(id)) {
            playWorkoutCompletionSound();
            return;
        }

        text = getTTSStringForLocale("tts_" + id);
        speak(text, 3);
    }
    /**
     * Picks the prompt from the current step type and the next one. A Run step followed by FastRun
     * says run at normal pace, and a FastRun step followed by Run says run slightly faster;
     * otherwise both say start running. Walk asks to slow down, and any other type, or a null
     * current step, stays silent.
     */
    public void playSoundForActivity(final PNActivityData currentActivity, PNActivityData nextActivity) {
        if(currentActivity == null) {
            return;
        }

        String text = null;

        if(currentActivity.activityType.equalsIgnoreCase("Run")) {
            if(nextActivity != null && nextActivity.activityType.equalsIgnoreCase("FastRun")) {
                text = getTTSStringForLocale("tts_run_at_your_normal_pace");
            } else
                text = getTTSStringForLocale("tts_start_running");
        } else if (currentActivity.activityType.equalsIgnoreCase("FastRun")) {
            if(nextActivity != null && nextActivity.activityType.equalsIgnoreCase("Run")) {
                text = getTTSStringForLocale("tts_run_slightly_faster");
            } else
                text = getTTSStringForLocale("tts_start_running");
        } else if(currentActivity.activityType.equalsIgnoreCase("Walk")) {
            text = getTTSStringForLocale("tts_slow_down_and_walk");
        } else {
            return;
        }

        speak(text, 3);
    }
    /**
     * Status 0 turns periodic cues off; otherwise the assembled stats go out at priority 2,
     * interrupting state announcements but not plan steps.
     */
    public void playQue(double currentTotalMilles, int currentCalories, long currentRunTime, long currentPace, double currentSpeed, long currentLapPace, double currentLapSpeed, int currentBPM){
        if (PineappleAppSettings.getAudioQuesStatus() == 0) {
            return;
        }

        String text = getQueText(currentTotalMilles, currentCalories, currentRunTime, currentPace, currentSpeed, currentLapPace, currentLapSpeed, currentBPM);
        speak(text, 2);
    }
    /**
     * Each countdown number is spoken on a fresh thread. Three and two also hold focus for a
     * second so onDone doesn't abandon it between numbers; one lets it go after speaking.
     */
    public void playThreeSound() {
        if(!PineappleAppSettings.isSoundsOn()) {
            return;
        }

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                String text = getTTSStringForLocale("tts_three");
                speak(text, 1);
                // The one-second window starts once speech is queued, not when it ends, so a
                // longer utterance may still release focus in onDone.
                keepFocused();
            }
        });
        t.start();
    }
    public void playTwoSound() {
        if(!PineappleAppSettings.isSoundsOn()){
            return;
        }

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                String text = getTTSStringForLocale("tts_two");
                speak(text, 1);
                keepFocused();
            }
        });
        t.start();
    }
    public void playOneSound() {
        if(!PineappleAppSettings.isSoundsOn()) {
            return;
        }

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                String text = getTTSStringForLocale("tts_one");
                speak(text, 1);
            }
        });
        t.start();
    }

    /**
     * Does nothing when idle. Resets the priority so the next request is accepted, and keeps focus
     * while the countdown hold is on.
     */
    public void stopSpeaking() {
        if (isSpeaking()) {
            textToSpeech.stop();
            currentlyPlayingSoundPriority = 1;
            if (!stayInFocus) {
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    /**
     * Reports false before onInit, so stopSpeaking won't touch an engine that hasn't bound yet.
     */
    private boolean isSpeaking() {
        if (textToSpeechInitiated) {
            return textToSpeech.isSpeaking();
        }
        return false;
    }

    /**
     * Pre-API-21 form of the speak call, passing the utterance id through a params map.
     */
    @SuppressWarnings("deprecation")
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, TEXT_TO_SPEECH_REQUEST_ID);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    /**
     * QUEUE_FLUSH discards anything queued, so only the latest accepted message is heard.
     */
    private void ttsGreater21(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, TEXT_TO_SPEECH_REQUEST_ID);
    }

    /**
     * A cue at 2 arriving while a plan step at 3 speaks is dropped; an equal or higher priority
     * stops the current speech and replaces it. The priority is stored after stopSpeaking, which
     * would otherwise reset it to 1. Empty text and calls before init are ignored without changing
     * state.
     */
    public void speak(String words, int soundPriority) {
        if (!PineappleAppSettings.isSoundsOn())
            return;

        if (soundPriority < currentlyPlayingSoundPriority)
            return;

        if (textToSpeechInitiated && !TextUtils.isEmpty(words)) {
            stopSpeaking();
            currentlyPlayingSoundPriority = soundPriority;
            ttsGreater21(words);
        }
    }

    /**
     * Builds one string from the enabled stats. Through the nested merges the spoken order is time
     * and distance, average pace or speed, current pace or speed, calories, then heart rate,
     * joined by a period and newline; empty segments are skipped.
     */
    private String getQueText(double currentTotalMilles, int currentCalories, long currentRunTime, long currentPace, double currentSpeed, long currentLapPace, double currentLapSpeed, int currentBPM) {
        String runTextToSpeech = getTextToSpeechForDuration(currentRunTime);
        String distanceTextToSpeech = getTextToSpeechForDistance(currentTotalMilles);
        String averagePaceOrSpeedTextToSpeech = getTextToSpeechForAvgPaceOrSpeed(currentPace, currentSpeed);
        String currentPaceOrSpeedTextToSpeech = getTextToSpeechForCurrentPaceOrSpeed(currentLapPace, currentLapSpeed);
        String currentBPMTextToSpeech = getTextToSpeechForCurrentBpm(currentBPM);
        String caloriesTextToSpeech = "";

        boolean isCaloriesEnabled = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_calories");
        // Calories are spoken only when enabled and above zero.
        if (isCaloriesEnabled && (currentCalories > 0)) {
            String caloriesSuffixTextToSpeech = getTTSStringForLocale("tts_calories_suffix");
            caloriesTextToSpeech = String.format("%s %s", currentCalories, caloriesSuffixTextToSpeech);
        }

        // status 1 (cues by distance) announces distance first, status 2 (cues by time) announces
        // time first
        String timeAndDistanceTextToSpeech = "";
        if (PineappleAppSettings.getAudioQuesStatus() == 1) {
            // mergeSpeechText puts its second argument first, so here distance is spoken before
            // time.
            timeAndDistanceTextToSpeech = mergeSpeechText(runTextToSpeech, mergeSpeechText(distanceTextToSpeech, ""));
        } else if (PineappleAppSettings.getAudioQuesStatus() == 2) {
            timeAndDistanceTextToSpeech = mergeSpeechText(distanceTextToSpeech, mergeSpeechText(runTextToSpeech, ""));
        }

        String text = mergeSpeechText(currentBPMTextToSpeech, mergeSpeechText(caloriesTextToSpeech, mergeSpeechText(currentPaceOrSpeedTextToSpeech, mergeSpeechText(averagePaceOrSpeedTextToSpeech, timeAndDistanceTextToSpeech))));

        PrintString.i("text_to_speech", "\n" + text);

        return text;
    }

    /**
     * Returns newText, then ".\n  ", then text; if either is empty the other is returned alone
     * with no separator. For example ("A", "B") gives "B.\n  A".
     */
    private String mergeSpeechText(String text, String newText) {
        if (TextUtils.isEmpty(text)) {
            return newText;
        } else {
            if (!TextUtils.isEmpty(newText)) {
                newText += ".\n  ";
            }
            return newText + text;
        }
    }

    /**
     * The input is treated as kilometres on metric settings and converted to miles otherwise. The
     * spoken number has trailing zeros removed and its decimal point replaced by the localized
     * word.
     */
    private String getTextToSpeechForDistance(double currentTotalMilles) {
        boolean isDistanceEnabled = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_distance");
        if (!isDistanceEnabled || (currentTotalMilles <= 0)) {
            return "";
        }

        double distance;
        String distanceSuffixKey;
        String distanceSuffixSingularKey;
        if (PineappleAppSettings.isUnitMetric()) {
            distanceSuffixKey = "tts_distance_km_suffix";
            distanceSuffixSingularKey = "tts_distance_single_km_suffix";
            distance = currentTotalMilles;
        } else {
            distanceSuffixKey = "tts_distance_mil_suffix";
            distanceSuffixSingularKey = "tts_distance_single_mil_suffix";
            distance = PineappleRunTraclUtils.PineappleMeasurementUnits.kmToMiles(currentTotalMilles);
        }

        String pointTextToSpeech = getTTSStringForLocale("tts_point");
        String distanceStr = PineappleRunTraclUtils.getVisibleDistanceLargeUnits(distance);
        distanceStr = removeUnnecessaryZeroes(distanceStr);
        distanceStr = distanceStr.replace(".", " " + pointTextToSpeech + " ");

        // Singular suffix only when the text is a plain number equal to one, e.g. a formatted
        // "1.00" stripped to "1". Any value with a point now contains the spoken word, fails to
        // parse and falls through to the plural suffix.
        try {
            if (Double.parseDouble(distanceStr) == 1) {
                String distanceSuffixSingleTextToSpeech = getTTSStringForLocale(distanceSuffixSingularKey);
                return String.format("%s %s", distanceStr, distanceSuffixSingleTextToSpeech);
            }
        } catch (NumberFormatException e) {
            // do  nothing
        }

        String distanceSuffixTextToSpeech = getTTSStringForLocale(distanceSuffixKey);
        return String.format("%s %s", distanceStr, distanceSuffixTextToSpeech);
    }

    private String getTextToSpeechForDuration(long currentRunTime) {
        boolean isDurationEnabled = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_run_time");
        return isDurationEnabled ? getFormattedDuration(currentRunTime) : "";
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds and drops any remainder below a
     * second. For example 3,725,000 ms becomes 1 hour, 2 minutes, 5 seconds, with singular or
     * plural words and " , " between parts. Zero, negative or sub-second input gives an empty
     * string.
     */
    private String getFormattedDuration(long runTimeInMilliseconds) {
        long millis = runTimeInMilliseconds;
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis = millis - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis = millis - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        String durationText = "";
        if (!(seconds > 0 || minutes > 0 || hours > 0)) {
            return durationText;
        }

        boolean hourBoolean = hours > 0;
        boolean minuteBoolean = minutes > 0;

        if (hourBoolean) {
            if (hours == 1) {
                String hourTextToSpeech = getTTSStringForLocale("tts_hour");
                durationText = hours + " " + hourTextToSpeech;
            } else {
                String hoursTextToSpeech = getTTSStringForLocale("tts_hours");
                durationText = hours + " " + hoursTextToSpeech;
            }
        }

        if (minuteBoolean) {
            if (hourBoolean) {
                durationText += " , ";
            }

            if (minutes == 1) {
                String minuteTextToSpeech = getTTSStringForLocale("tts_minute");
                durationText += minutes + " " + minuteTextToSpeech;
            } else {
                String minutesTextToSpeech = getTTSStringForLocale("tts_minutes");
                durationText += minutes + " " + minutesTextToSpeech;
            }
        }

        if (seconds > 0) {
            if (minuteBoolean || hourBoolean) {
                durationText += " , ";
            }

            if (seconds == 1) {
                String secondTextToSpeech = getTTSStringForLocale("tts_second");
                durationText += seconds + " " + secondTextToSpeech;
            } else {
                String secondsTextToSpeech = getTTSStringForLocale("tts_seconds");
                durationText += seconds + " " + secondsTextToSpeech;
            }
        }
        return durationText;
    }

    /**
     * Speaks average speed or pace, depending on the setting. Speed is a decimal number in km/h or
     * converted to mph; pace goes through getFormattedDuration, so it is taken as milliseconds per
     * kilometre, or per mile after conversion. When the value isn't positive, or the setting is
     * neither 0 nor 1, the format yields two spaces rather than an empty string.
     */
    private String getTextToSpeechForAvgPaceOrSpeed(long currentPace, double currentSpeed) {
        boolean isPaceOrSpeedEnabled = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_avg_pace_or_speed");
        if (!isPaceOrSpeedEnabled) {
            return "";
        }

        String avgSpeedPaceText = "";
        String speedPaceSuffixText = "";
        String speedPacePrefixText = "";

        // 0 = speed, 1 = pace
        int calcMethod = PineappleAppSettings.getSpeedOrPace();

        if (0 == calcMethod) {
            if (currentSpeed > 0) {
                double speed;
                String speedSuffixKey;
                if (PineappleAppSettings.isUnitMetric()) {
                    speedSuffixKey = "tts_speed_km_h_suffix";
                    speed = currentSpeed;
                } else {
                    speedSuffixKey = "tts_speed_mil_h_suffix";
                    speed = PineappleRunTraclUtils.PineappleMeasurementUnits.kmToMiles(currentSpeed);
                }
                avgSpeedPaceText = PineappleRunTraclUtils.getVisibleDistanceLargeUnits(speed);
                speedPacePrefixText = getTTSStringForLocale("tts_average_speed_prefix");
                avgSpeedPaceText = removeUnnecessaryZeroes(avgSpeedPaceText);
                speedPaceSuffixText = getTTSStringForLocale(speedSuffixKey);
            }
        } else if (1 == calcMethod) {
            if (currentPace > 0) {
                long pace;
                String paceSuffixKey;
                if (PineappleAppSettings.isUnitMetric()) {
                    paceSuffixKey = "tts_pace_km_m_suffix";
                    pace = currentPace;
                } else {
                    paceSuffixKey = "tts_pace_mil_m_suffix";
                    pace = (long) PineappleRunTraclUtils.PineappleMeasurementUnits.kmPaceToMiles(currentPace);
                }
                avgSpeedPaceText = getFormattedDuration(pace);
                speedPacePrefixText = getTTSStringForLocale("tts_average_pace_prefix");
                avgSpeedPaceText = removeUnnecessaryZeroes(avgSpeedPaceText);
                speedPaceSuffixText = getTTSStringForLocale(paceSuffixKey);
            }
        }

        String pointText = getTTSStringForLocale("tts_point");
        // For example "10.5" becomes "10 <point word> 5".
        avgSpeedPaceText = avgSpeedPaceText.replace(".", " " + pointText + " ");
        return String.format("%s %s %s", speedPacePrefixText, avgSpeedPaceText, speedPaceSuffixText);
    }

    /**
     * Same steps as the average version but with the current-value prefixes; getQueText feeds it
     * the lap pace and speed.
     */
    private String getTextToSpeechForCurrentPaceOrSpeed(long currentPace, double currentSpeed) {
        boolean isPaceOrSpeedEnabled = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_current_pace_or_speed");
        if (!isPaceOrSpeedEnabled) {
            return "";
        }

        String avgSpeedPaceText = "";
        String speedPaceSuffixText = "";
        String speedPacePrefixText = "";

        // 0 = speed, 1 = pace
        int calcMethod = PineappleAppSettings.getSpeedOrPace();

        if (0 == calcMethod) {
            if (currentSpeed > 0) {
                double speed;
                String speedSuffixKey;
                if (PineappleAppSettings.isUnitMetric()) {
                    speedSuffixKey = "tts_speed_km_h_suffix";
                    speed = currentSpeed;
                } else {
                    speedSuffixKey = "tts_speed_mil_h_suffix";
                    speed = PineappleRunTraclUtils.PineappleMeasurementUnits.kmToMiles(currentSpeed);
                }
                avgSpeedPaceText = PineappleRunTraclUtils.getVisibleDistanceLargeUnits(speed);
                speedPacePrefixText = getTTSStringForLocale("tts_current_speed_prefix");
                avgSpeedPaceText = removeUnnecessaryZeroes(avgSpeedPaceText);
                speedPaceSuffixText = getTTSStringForLocale(speedSuffixKey);
            }
        } else if (1 == calcMethod) {
            if (currentPace > 0) {
                long pace;
                String paceSuffixKey;
                if (PineappleAppSettings.isUnitMetric()) {
                    paceSuffixKey = "tts_pace_km_m_suffix";
                    pace = currentPace;
                } else {
                    paceSuffixKey = "tts_pace_mil_m_suffix";
                    pace = (long) PineappleRunTraclUtils.PineappleMeasurementUnits.kmPaceToMiles(currentPace);
                }
                avgSpeedPaceText = getFormattedDuration(pace);
                speedPacePrefixText = getTTSStringForLocale("tts_current_pace_prefix");
                avgSpeedPaceText = removeUnnecessaryZeroes(avgSpeedPaceText);
                speedPaceSuffixText = getTTSStringForLocale(paceSuffixKey);
            }
        }

        String pointText = getTTSStringForLocale("tts_point");
        avgSpeedPaceText = avgSpeedPaceText.replace(".", " " + pointText + " ");
        return String.format("%s %s %s", speedPacePrefixText, avgSpeedPaceText, speedPaceSuffixText);
    }

    /**
     * Heart rate is spoken only when enabled and above zero, between the localized prefix and
     * suffix.
     */
    private String getTextToSpeechForCurrentBpm(int bpm) {
        boolean isBpmEnabled = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_current_bpm");
        if (!isBpmEnabled || bpm <= 0) {
            return "";
        }

        String bpmValuePrefixText = getTTSStringForLocale("tts_heart_rate_bpm_prefix");
        String bpmValueSuffixText = getTTSStringForLocale("tts_heart_rate_bpm_suffix");

        return bpmValuePrefixText + " " + bpm + " " + bpmValueSuffixText;
    }

    /**
     * Strips trailing zeros after the decimal point, and the point itself if nothing remains after
     * it: "5.20" gives "5.2", "5.00" gives "5", and text without a point is unchanged. It walks
     * backwards, cutting one zero at a time until it meets a point or another digit.
     */
    private String removeUnnecessaryZeroes(String speedOrPaceValue) {
        if(!speedOrPaceValue.contains(".")) {
            return speedOrPaceValue;
        }

        int length = speedOrPaceValue.length() - 1;
        for(int i=length; i>= 0; i--) {
            if(speedOrPaceValue.charAt(i) == '.')
                return speedOrPaceValue.substring(0, i);

            if(speedOrPaceValue.charAt(i) != '0')
                return speedOrPaceValue;

            speedOrPaceValue = speedOrPaceValue.substring(0, i);
        }

        return speedOrPaceValue;
    }

    /**
     * While the flag is set, onDone and stopSpeaking won't abandon focus. Overlapping calls each
     * post their own runnable, so the earliest one to run clears the flag.
     */
    public void keepFocused() {
        stayInFocus = true;
        mHandler.postDelayed(new PineappleWhileInFocusRunnable(), 1000);

    }
    /**
     * Resolution order is the cached value, the stored preference, the engine's default voice,
     * then the system locale. Only the language part is matched, by ISO 3 code, against languages.
     * A match the engine has data for is reported to the activity manager by display name and
     * cached. Otherwise Locale.US is returned, cached only if languages isn't empty, so calls
     * before onInit don't fix the choice.
     */
    private Locale getDefaultLanguage() {
        if (mDefaultVoice != null) {
            return mDefaultVoice;
        }
        boolean isNeedToSaveLang = false;
        String countryCode = PineappleRunTraclUtils.getSharedPreferences().getString(TEXT_TO_SPEECH_DEFAULT_LANG, "");
        String countryName = null;
        if (TextUtils.isEmpty(countryCode)) {
            isNeedToSaveLang = true;
            try {
                // Any exception here is ignored, leaving isNeedToSaveLang true so the system
                // locale is used.
                if (textToSpeech.getDefaultVoice() != null && textToSpeech.getDefaultVoice().getLocale() != null) {
                    countryCode = textToSpeech.getDefaultVoice().getLocale().toString();
                    countryName = textToSpeech.getDefaultVoice().getLocale().getDisplayLanguage();
                    isNeedToSaveLang = false;
                }
            } catch (Exception e) {

            }
        }

        // no stored language and no engine voice: fall back to the system locale
        if (isNeedToSaveLang) {
            countryCode = PineappleRunTraclUtils.getSharedPreferences().getString(TEXT_TO_SPEECH_DEFAULT_LANG, Locale.getDefault().toString());
            countryName = Locale.getDefault().getDisplayLanguage();
        }
        // For example "de_DE" yields Locale("de"), whose ISO 3 code "deu" matches Locale.GERMAN.
        Locale defaultLocale = new Locale(countryCode.split("_")[0]);
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getISO3Language().equalsIgnoreCase(defaultLocale.getISO3Language())) {
                if (isLanguageAvailable(defaultLocale)) {
                    if (!TextUtils.isEmpty(languages.get(i).getDisplayLanguage())){
                        PineAppleUserActivityManager.getInstance().setAppTTSLocale(languages.get(i).getDisplayLanguage());
                    }

                    return mDefaultVoice = languages.get(i);
                }
            }
        }

        if (!TextUtils.isEmpty(countryName)){
            PineAppleUserActivityManager.getInstance().setAppTTSLocale(countryName);
        }
        return languages.isEmpty() ? Locale.US : (mDefaultVoice = Locale.US);
    }

    /**
     * English resources use the bare key, and other languages get the ISO 3 code as prefix, e.g.
     * "tts_two" becomes "deu_tts_two" for German. It calls getDefaultLanguage each time, so it
     * follows whatever language is cached.
     */
    public String getTTSStringForLocale(String key) {
        Locale locale = getDefaultLanguage();
        boolean isEnglish = locale.getISO3Language().equalsIgnoreCase(Locale.ENGLISH.getISO3Language());
        String prefix = "";
        if (!isEnglish){
            prefix = locale.getISO3Language() + "_";
        }
        return OpenUtils.getStringFromResForName(PineappleRunTrackApplication.getContext(), prefix + key);
    }

    /**
     * Focus is requested with ducking when speech starts, so other audio may keep playing at lower
     * volume. It is released at the end unless the one-second hold is on, and an error always
     * releases it. Both end paths reset the priority to 1.
     */
    private class PineappleUtteranceProgressListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }

        @Override
        public void onDone(String utteranceId) {
            currentlyPlayingSoundPriority = 1;
            if (!stayInFocus) {
                audioManager.abandonAudioFocus(null);
            }
        }
        @Override
        public void onError(String utteranceId) {
            currentlyPlayingSoundPriority = 1;
            audioManager.abandonAudioFocus(null);
        }

    }


    /**
     * Only English and German are checked; the returned list is everything getDefaultLanguage can
     * choose from.
     */
    public ArrayList<Locale> getLanguages(){
        ArrayList<Locale> languages = new ArrayList<>();
        Locale enLocale = Locale.ENGLISH;
        Locale deLocale = Locale.GERMAN;

        // languages whose voice data is missing still count as supported
        if(textToSpeech.isLanguageAvailable(enLocale) >= TextToSpeech.LANG_MISSING_DATA) {
            languages.add(enLocale);
        }
        if(textToSpeech.isLanguageAvailable(deLocale) >= TextToSpeech.LANG_MISSING_DATA) {
            languages.add(deLocale);
        }
        return languages;
    }

    private class PineappleWhileInFocusRunnable implements Runnable {
        @Override
        public void run() {
            stayInFocus = false;
        }
    }

    /**
     * If Google's engine is already the default, it broadcasts EMPTY. If that engine is installed
     * but not default, the current engine is shut down and rebuilt on it, so onInit runs again for
     * the new one. Otherwise NOT_FOUND is broadcast.
     */
    private void onNoSoundsAvailable() {
        if(textToSpeech.getDefaultEngine().equalsIgnoreCase(GOOGLE_TTS_PACKAGE_NAME)) {
            sendBroadcast(RECEIVER_ACTION_GOOGLE_TTS_EMPTY);
        } else {
            boolean installed = false;
            try {
                PineappleRunTrackApplication.getContext().getPackageManager().getPackageInfo(GOOGLE_TTS_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {

            }
            if(installed) {
                textToSpeech.shutdown();
                textToSpeech = new TextToSpeech(PineappleRunTrackApplication.getContext(), this, GOOGLE_TTS_PACKAGE_NAME);
                textToSpeech.setOnUtteranceProgressListener(new PineappleUtteranceProgressListener());
            } else {
                sendBroadcast(RECEIVER_ACTION_GOOGLE_TTS_NOT_FOUND);
            }
        }
    }

    private boolean isLanguageAvailable(Locale languageCode) {
        // Statuses 0 and above mean the language is available, possibly with country or variant;
        // missing data and unsupported are negative and rejected.
        return textToSpeech.isLanguageAvailable(languageCode) >= 0;
    }

    /**
     * Opens the default engine's voice-data installer, and NEW_TASK lets it start from a
     * non-Activity context such as the application. A toast is shown if no activity handles the
     * intent.
     */
    public void installVoiceData(Context context) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(textToSpeech.getDefaultEngine());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(context, R.string.tts_error_google_engine_not_found_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent(RECEIVER_INTENT_FILTER);
        // setAction replaces the action given to the constructor, so receivers see only the
        // specific action.
        intent.setAction(action);
        PineappleRunTrackApplication.getContext().sendBroadcast(intent);
    }

    /**
     * The filter covers the base action and the EMPTY notice; the same receiver must later be
     * passed to unregisterReceiver.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter(RECEIVER_INTENT_FILTER);
        intentFilter.addAction(PineappleSoundManager.RECEIVER_ACTION_GOOGLE_TTS_EMPTY);
        context.registerReceiver(receiver, intentFilter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

}
