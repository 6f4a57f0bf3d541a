/*
 * Runs a planned workout inside a bound Android service, playing its activities one after another.
 * Each activity is timed by a Handler callback that fires when its duration in seconds has passed.
 * setupWorkout must come first: it resets state, builds running totals of the activity durations
 * and selects the first activity. startTimebasedWorkout then anchors the schedule to a start time
 * in epoch milliseconds. Each timer expiry runs skipForward, which moves to the next activity,
 * schedules its timer and notifies the delegate, until moving past the last activity finishes the
 * workout. Pause, resume and countdown skipping shift the start time or the pending timer so the
 * clock queries stay consistent with the schedule, and a partial wake lock is held while the
 * workout runs.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleUserAction;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

import java.util.ArrayList;
import java.util.Date;

public class PineappleRunTrackTimebasedManagerPineapple extends PineappleWorkoutManagerService {

    public static final String TAG = "RunningManager";
    /**
     * Optional listener told about each newly current activity; when null, notification is
     * skipped.
     */
    private TimebasedManagerDelegate timebasedManagerDelegate;
    private PineappleWorkoutInfo currentWorkout;
    private PNActivityData currentActivity;
    /**
     * Seconds left in the current activity at the moment of pausing, replayed as the timer delay
     * on resume.
     */
    private Double pausedActivityTimeRemaining;
    /**
     * Sum of the durations of the active activities only, in seconds.
     */
    private double totalActiveTime;
    /**
     * Running totals of activity durations in seconds, where entry i is the end of activity i
     * measured from the workout start; durations 300, 60, 120 give 300, 360, 480.
     */
    private ArrayList<Double> activitySequenceCumulativeDuration;
    private boolean workoutCompleted;
    private Handler mHandler;
    private final PBLocalBinder mBinder = new PBLocalBinder();
    /**
     * Epoch milliseconds the schedule counts from; 0 means not started, and the time queries then
     * return 0.
     */
    private long startTimeBasedDate;
    private boolean isPaused;
    private boolean isBound;
    /**
     * Created on first use and reused; a partial lock keeps the CPU running so the Handler timers
     * still fire with the screen off.
     */
    private PowerManager.WakeLock wakeLock;


    @Override
    public IBinder onBind(Intent intent) {
        isBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        isBound = true;
    }

    private Runnable activityRunnable;


    /**
     * Returned from onBind so in-process clients can call the service instance directly.
     */
    public class PBLocalBinder extends Binder {
        public PineappleRunTrackTimebasedManagerPineapple get() {
            return PineappleRunTrackTimebasedManagerPineapple.this;
        }
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "PineappleRunTrackTimebasedManagerPineapple" + "WakeLock");
        }
        // Wake locks are reference counted by default, so checking isHeld keeps one release enough
        // to let go.
        if (!wakeLock.isHeld())
            wakeLock.acquire();

    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.activityRunnable = new PNActivityRunnable();
        // A Handler created here uses the service's main looper, so the activity timer and
        // skipForward run on that thread.
        this.mHandler = new Handler();
        this.activitySequenceCumulativeDuration = new ArrayList<Double>();
    }


    public void setTimebasedManagerDelegate(TimebasedManagerDelegate timebasedManagerDelegate) {
        this.timebasedManagerDelegate = timebasedManagerDelegate;
    }


    @Override
    public void setupWorkout(PineappleWorkoutInfo workoutInf) {
        if (workoutInf != null) {
            isPlanWorkout = true;
            // Reset must come first: it stops any pending timer and replaces the totals list,
            // which the generator below only appends to.
            resetManger();
            this.currentWorkout = workoutInf;
            this.generateActivitySequenceCumulativeDurationArray();
            // With an empty activity list currentActivity stays null, and startTimebasedWorkout
            // needs it set.
            if (workoutInf.getActivitiesArray().size() > 0) {
                this.currentActivity = workoutInf.getActivitiesArray().get(0);
            }
            totalActiveTime = calculateTotalWorkoutActiveTime();
        }
    }

    public void resetManger() {
        this.currentActivity = null;
        this.pausedActivityTimeRemaining = 0.0;
        this.totalActiveTime = 0.0;
        this.activitySequenceCumulativeDuration = new ArrayList<Double>();
        this.startTimeBasedDate = 0;
        stopActivityTimer();
        cancelAllNotification();
    }


    public void startTimebasedWorkout() {
        if (currentWorkout != null) {
            // Only the first start takes countDownStartDate; a later call keeps the earlier
            // anchor.
            if (startTimeBasedDate == 0) {
                startTimeBasedDate = countDownStartDate;
            }
            // A full-length timer is set first, then the adjustment picks the activity matching
            // the elapsed time and shortens its timer; past the last total the full-length timer
            // stays.
            setActivityTimer(currentActivity.value.floatValue());
            adjustWorkoutTimersAndMatchingActivity();
            if (timebasedManagerDelegate != null) {
                // Reports whichever activity the adjustment selected, not necessarily the first.
                timebasedManagerDelegate.didCompleteCurrentActivity(currentActivity, currentWorkout);
            }

            acquireWakeLock();
            PineappleSoundManager.getInstance().playStartWarmUpSound();

        }
    }

    @Override
    public void onSkipCountdown() {
        if (currentWorkout != null) {
            int ix = currentActivityIndex();
            if (ix != -1) {
                // Moves the start back so elapsed time equals the end of the current activity;
                // with totals 60, 180 at index 0 the start becomes now minus 60000 ms, and
                // skipForward then enters activity 1.
                startTimeBasedDate = System.currentTimeMillis() - (activitySequenceCumulativeDuration.get(ix).longValue() * 1000);
            }
            skipForward();
        }
    }


    @Override
    public void pauseWorkout() {
        if (currentWorkout != null) {
            // Milliseconds until the activity ends, turned into seconds; an activity ending 90 s
            // after the start, paused 70 s in, leaves 20.0.
            pausedActivityTimeRemaining = timeIntervalSinceNow(activityEndTime()) / 1000.0;
            isPaused = true;
            stopActivityTimer();
            cancelAllNotification();
        }
        super.pauseWorkout();
    }

    @Override
    public void resumeWorkout() {
        if (currentWorkout != null) {
            acquireWakeLock();
            setActivityTimer(pausedActivityTimeRemaining);
            isPaused = false;
            // Cleared so the next pause records a fresh value.
            pausedActivityTimeRemaining = 0.0;
        }

        super.resumeWorkout();

    }

    public void skipForward() {
        if (currentWorkout != null) {
            int ix = this.currentActivityIndex();
            if (ix != -1) {
                // nextActivity returns the last activity again when already on it, so on
                // completion currentActivity stays the last one; a user action for the new type is
                // recorded either way.
                PNActivityData previousActivity = this.currentActivity;
                this.currentActivity = this.nextActivity();
                pineappleUserActions.add(getUserActionForActivityType(this.currentActivity.activityType));
                // Finishes when the new index moves past the last entry, so the final activity
                // gets its own timer; e.g. with 4 activities, moving past index 3 completes the
                // workout.
                if (++ix >= currentWorkout.getActivitiesArray().size()) {
                    completeWorkout();
                } else {
                    setActivityTimer(this.currentActivity.value.floatValue());
                    // Sound choice takes both the new and the previous activity.
                    PineappleSoundManager.getInstance().playSoundForActivity(currentActivity, previousActivity);
                    addWorkoutNotifications();
                    if (this.timebasedManagerDelegate != null) {
                        this.timebasedManagerDelegate.didCompleteCurrentActivity(this.currentActivity, this.currentWorkout);
                    }
                    Log.i(TAG, "didCompleteCurrentActivity");
                }
            }
        }
    }

    /**
     * Reset stops the timer before the superclass finishes; currentWorkout is kept, so later time
     * queries see a start of 0 and return 0.
     */
    private void completeWorkout() {
        this.workoutCompleted = true;
        this.resetManger();
        releaseWakeLock();
        super.finishWorkout();
    }


    @Override
    public void onSetPointMode(PineappleMapLocationPoint pPoint) {
        // The superclass picks the mode only when no activity is current; countdown mode 3 applies
        // only when the type is none of the five listed.
        if (this.currentActivity == null) {
            super.onSetPointMode(pPoint);
        } else if (this.currentActivity.activityType.equalsIgnoreCase("Run")) {
            pPoint.setPointMode(5);
        } else if (this.currentActivity.activityType.equalsIgnoreCase("Walk")) {
            pPoint.setPointMode(7);
        } else if (this.currentActivity.activityType.equalsIgnoreCase("FastRun")) {
            pPoint.setPointMode(6);
        } else if (this.currentActivity.activityType.equalsIgnoreCase("Cooldown")) {
            pPoint.setPointMode(8);
        } else if (this.currentActivity.activityType.equalsIgnoreCase("Warmup")) {
            pPoint.setPointMode(4);
        } else if (isCountdownActive()) {
            pPoint.setPointMode(3);
        } else {
            pPoint.setPointMode(0);
        }
    }

    /**
     * Returns milliseconds: start + total*1000 - now, plus the paused span and 150 ms while
     * paused, so the value holds still during a pause. A total of 120 s with now 100 s after the
     * start gives 20000.
     */
    public double currentActivityTimeLeft() {
        if (currentWorkout == null) {
            return 0;
        } else if (startTimeBasedDate == 0) {
            return 0;
        }
        int ix = currentActivityIndex();
        if (ix != -1) {
            if (ix < activitySequenceCumulativeDuration.size()) {
                long pauseOffset = 0;
                if (isPaused && pauseDate != 0) {
                    pauseOffset = System.currentTimeMillis() - pauseDate + 150;
                }

                double startTime = activitySequenceCumulativeDuration.get(ix);
                Date startActivityDate = new Date();
                startActivityDate.setTime((long) (startActivityDate.getTime() - (startTime * 1000)));
                double timeLeft = startTimeBasedDate - startActivityDate.getTime() + pauseOffset;
                return timeLeft;
            }
        }
        return 0;
    }

    /**
     * Gives the next activity's full duration in seconds, or the last activity's own duration when
     * already on it; -1 only when no activity is current.
     */
    public double nextActivityTimeLeft() {
        if (currentWorkout == null) {
            return 0;
        }
        PNActivityData nextActivity = nextActivity();
        if (nextActivity != null) {
            return (nextActivity.value.floatValue());
        }
        return -1;
    }

    /**
     * Last total plus (start - now + paused span) / 1000, with long division truncating; a 600 s
     * total and a start 250700 ms ago give 350.
     */
    public double timeRemaining() {
        if (currentWorkout != null && startTimeBasedDate != 0 && activitySequenceCumulativeDuration.size() != 0) {
            long pauseOffset = 0;

            if (isPaused && pauseDate > 0) {
                pauseOffset = System.currentTimeMillis() - pauseDate;
            }


            return activitySequenceCumulativeDuration.get(activitySequenceCumulativeDuration.size() - 1) +
                    (timeIntervalSinceNow(startTimeBasedDate) + pauseOffset) / 1000;

        }
        return 0;
    }

    public double timeSinceStart() {
        if (currentWorkout == null) {
            // Without a plan the elapsed time is the workout's own duration, in seconds.
            return super.getCurrentDuration() / 1000;
        }

        if (startTimeBasedDate == 0) {
            return 0;
        }

        Date startDate = new Date(startTimeBasedDate);

        // Moving the start forward by the paused span freezes elapsed time at the pause moment.
        if (isPaused) {
            startDate.setTime(startTimeBasedDate + ((System.currentTimeMillis() - pauseDate)));

        }

        // Negating start - now gives elapsed milliseconds; the long division truncates to whole
        // seconds.
        return -timeIntervalSinceNow(startDate.getTime()) / 1000;
    }


    public double totalWorkoutActiveTime() {
        return totalActiveTime;
    }


    /**
     * Position comes from indexOf, so it goes by equals and the first matching entry.
     */
    public PNActivityData nextActivity() {
        if (this.currentActivity == null) {
            return null;
        }
        int ix = currentWorkout.getActivitiesArray().indexOf(this.currentActivity) + 1;
        if (ix < currentWorkout.getActivitiesArray().size()) {
            return currentWorkout.getActivitiesArray().get(ix);
        } else {
            return lastActivity();
        }
    }

    public PNActivityData currentActivity() {
        return this.currentActivity;
    }

    public PNActivityData firstActivity() {
        if (currentWorkout != null && currentWorkout.getActivitiesArray() != null && currentWorkout.getActivitiesArray().size() > 0) {
            return currentWorkout.getActivitiesArray().get(0);
        } else {
            return null;
        }
    }

    public PNActivityData lastActivity() {
        if (currentWorkout != null && currentWorkout.getActivitiesArray() != null && currentWorkout.getActivitiesArray().size() > 0) {
            return currentWorkout.getActivitiesArray().get(currentWorkout.getActivitiesArray().size() - 1);
        } else {
            return null;
        }
    }

    public PineappleWorkoutInfo currentWorkout() {
        return this.currentWorkout;
    }

    /**
     * Each value is taken as seconds; a null activity list leaves the totals empty, making
     * timeRemaining return 0.
     */
    public void generateActivitySequenceCumulativeDurationArray() {
        Double cumulative = Double.valueOf(0.0);
        if (currentWorkout.getActivitiesArray() != null) {
            for (PNActivityData activity : currentWorkout.getActivitiesArray()) {
                cumulative += activity.value.doubleValue();
                this.activitySequenceCumulativeDuration.add(cumulative);
            }
        }
    }

    private double calculateTotalWorkoutActiveTime() {
        return calculateTotalWorkoutTimes(this.currentWorkout, true);
    }


    public static double calculateTotalWorkoutDuration(PineappleWorkoutInfo paramWorkout) {
        return calculateTotalWorkoutTimes(paramWorkout, false);
    }


    /**
     * With the flag set, only activities accepted by isActiveActivity count; otherwise every
     * duration is summed. A null list gives 0.
     */
    private static double calculateTotalWorkoutTimes(PineappleWorkoutInfo paramWorkout, boolean pCalulateActiveTime) {
        double total = 0;
        ArrayList<PNActivityData> activities = paramWorkout.getActivitiesArray();
        if (activities != null) {
            for (PNActivityData activity : paramWorkout.getActivitiesArray()) {
                if (!pCalulateActiveTime || PineappleSharedDataManager.isActiveActivity(activity)) {
                    total += activity.value.doubleValue();
                }
            }
        }
        return total;
    }


    private void stopActivityTimer() {
        this.mHandler.removeCallbacks(this.activityRunnable);
    }

    /**
     * Removing first keeps at most one pending timer, so a reschedule replaces rather than adds.
     */
    private void setActivityTimer(double periodInSec) {
        stopActivityTimer();
        this.mHandler.postDelayed(this.activityRunnable, (long) (periodInSec * 1000));
    }


    @Override
    public void onAdjustStartDateForPauseDate() {
        if (currentWorkout != null) {
            // start - (pauseDate - now) moves the start later by the paused span; a 30 s pause
            // shifts it by 30000 ms, so elapsed time excludes the pause.
            startTimeBasedDate = startTimeBasedDate - timeIntervalSinceNow(pauseDate);
        }
    }

    // Finds the activity matching the elapsed time and restarts its timer for the remaining part
    private void adjustWorkoutTimersAndMatchingActivity() {
        double timeInterval = timeSinceStart();
        if (activitySequenceCumulativeDuration != null) {
            int i = 0;
            // Entry i marks where activity i+1 begins and entry i+1 where it ends. Totals 300,
            // 360, 480 with 330 s elapsed match at i=0 and give activity 1 a 30 s timer; at 500 s
            // the loop reaches the last entry and returns unchanged.
            while (i < activitySequenceCumulativeDuration.size()) {
                Double activityEnd = null;
                Double activityStart = activitySequenceCumulativeDuration.get(i);
                if (i + 1 < activitySequenceCumulativeDuration.size()) {
                    activityEnd = activitySequenceCumulativeDuration.get(i + 1);
                }
                if (activityEnd == null) {
                    Log.i(TAG, "WORKOUT IS FINISHED");
                    return;
                } else if (i == 0 && timeInterval < activityStart) {
                    jumpToActivity(firstActivity(), timeInterval);
                    return;
                } else if ((timeInterval < activityStart) || timeInterval > activityEnd) {
                    i++;
                } else {
                    jumpToActivity(currentWorkout.getActivitiesArray().get(i + 1), timeInterval - activityStart);
                    return;
                }
            }
        }
    }

    private void jumpToActivity(PNActivityData activity, double period) {
        if (activity != null) {
            Log.i(TAG, "Jumping to activity" + activity.activityID + "timeInternval:" + period);
            this.currentActivity = activity;
            stopActivityTimer();
            // A Warmup gets no timer after the stop above, so no timer fires to advance past it.
            if (!this.currentActivity.activityType.equalsIgnoreCase("Warmup")) {
                setActivityTimer(this.currentActivity.value.floatValue() - period);
            }
        } else {
            Log.i(TAG, "CAN\'T JUMP TO ACTIVITY");
        }
    }

    /**
     * Epoch milliseconds when the current activity ends, start + total*1000; 0 when no activity is
     * current.
     */
    private long activityEndTime() {
        int activityIndex = this.currentActivityIndex();
        if (activityIndex == -1) {
            return 0l;
        }
        double intervalToEnd = activitySequenceCumulativeDuration.get(activityIndex);
        Date endDate = new Date();
        endDate.setTime((long) (startTimeBasedDate + (intervalToEnd * 1000)));
        Log.i(TAG, "activityEndTime:" + endDate);
        return endDate.getTime();
    }


    private PineappleUserAction getUserActionForActivityType(final String activityType) {
        if (activityType.equalsIgnoreCase("Rest")) {
            return new PineappleUserAction(8, System.currentTimeMillis());
        } else if (activityType.equalsIgnoreCase("Stretching")) {
            return new PineappleUserAction(9, System.currentTimeMillis());
        } else if (activityType.equalsIgnoreCase("Run")) {
            return new PineappleUserAction(5, System.currentTimeMillis());
        } else if (activityType.equalsIgnoreCase("FastRun")) {
            return new PineappleUserAction(6, System.currentTimeMillis());
        } else if (activityType.equalsIgnoreCase("Walk")) {
            return new PineappleUserAction(7, System.currentTimeMillis());
        } else if (activityType.equalsIgnoreCase("Cooldown")) {
            return new PineappleUserAction(10, System.currentTimeMillis());
        } else if (activityType.equalsIgnoreCase("Warmup")) {
            return new PineappleUserAction(11, System.currentTimeMillis());
        } else {
            // Unknown types map to action code 0.
            return new PineappleUserAction(0, System.currentTimeMillis());
        }
    }


    /**
     * Milliseconds from now until d, negative for past times; 0 counts as unset and gives -1. The
     * difference is narrowed to int before widening back.
     */
    public long timeIntervalSinceNow(long d) {
        if (d != 0)
            return (int) (d - (new Date().getTime()));
        else
            return -1;
    }


    /**
     * -1 when no activity is current or the list is null; otherwise the index of the first equal
     * entry.
     */
    public int currentActivityIndex() {
        if (this.currentActivity == null || currentWorkout.getActivitiesArray() == null) {
            return -1;
        }
        return currentWorkout.getActivitiesArray().indexOf(this.currentActivity);
    }

    /**
     * Runs when an activity's timer expires; skipForward schedules the next timer, so the chain
     * continues until completion.
     */
    private class PNActivityRunnable implements Runnable {
        @Override
        public void run() {
            skipForward();
        }
    }


    @Override
    public void onDestroy() {
        stopActivityTimer();
        cancelAllNotification();
        // Clears every pending callback and message on this handler, not only the activity timer.
        mHandler.removeCallbacksAndMessages(null);
        releaseWakeLock();
        super.onDestroy();
    }

    private void addWorkoutNotifications() {

    }

    private void cancelAllNotification() {

    }


}
