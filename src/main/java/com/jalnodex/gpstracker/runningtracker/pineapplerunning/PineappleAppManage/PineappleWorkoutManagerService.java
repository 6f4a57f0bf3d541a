package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.App.PineappleRunTrackApplication;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleHealthUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleMapLocationRouteUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces.PnWorkoutManagerDelegate;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHeartRate;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleUserAction;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineapplePnWorkoutActivityPineapple;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Base implementation of the workout management.
 *
 * It implements all of the workout tracking methods that are common to both the Normal (non plan based workout) and the RunPLan
 *      mode based workout activities.
 *
 * It has common implementation for the workout operations flow like:
 *      - start/cancel/pause/resume/finish workout (the workout starts when startWorkout is called)
 *      - extended methods to allow customization of behavior for different ways of starting a workout
 *          (with or without a countdown, or with an initiation -> first count down period that is just for
 *          the user to have some buffer time to click the start button, whereas the actual plan time does not
 *          begin till after the user clicks start)
 *
 */
public abstract class PineappleWorkoutManagerService extends Service implements PineappleLocationGPSManagerService.GPSManagerCallbacksListener {

    // - Fields:
    // - Constants
    private static final long MAX_TIME_WITHOUT_LOCATION = 1000 *4;

    // - Members
    private ArrayList<PineappleMapLocationPoint> locationPointsArray;
    private ArrayList<PineappleMapLocationPoint> nonAccurateLocationPointsArray;
    private ArrayList<PineappleMapLocationPoint> activeMapRouteCurrentSectionPoints, pausedMapRouteCurrentSectionPoints;
    private ArrayList<ArrayList<PineappleMapLocationPoint>> mapRoutesArraysList, pausedMapRoutesArraysList;
    public ArrayList<PineappleHeartRate> pineappleHeartRates;
    protected ArrayList<PineappleUserAction> pineappleUserActions;
    private PnWorkoutManagerDelegate mDelegate;

    protected long startDate, initiationDate, countDownStartDate, pauseDate;
    protected boolean isPlanWorkout;
    private long countDownOriginalDuration, autoPaused_CountdownTimeLeft, totalCountdownDuration;
    private long lastPauseDate;
    public long currentPace;
    private long avgPace;
    private double currentDistanceKm, avgSpeed;
    public double currentSpeed;
    private double currentCalories;
    private Handler countdownHandler;
    private PNAlertTimerRunnable alertTimer;
    public int currentHeartRate;

    private PowerManager.WakeLock mWakeLock;
    private boolean autoPaused, autoPaused_ActiveCountdown;
    public boolean isPaused;
    private String runPlanID;
    private int runPlanWorkout = -1;
    private Handler mHandler;

    private boolean bluetoothReceiverRegister;

    // - Lifecycle
    @Override
    public void onCreate() {
        super.onCreate();
        locationPointsArray = new ArrayList<>();
        nonAccurateLocationPointsArray = new ArrayList<>();
        mapRoutesArraysList = new ArrayList<>();
        pausedMapRoutesArraysList = new ArrayList<>();
        pineappleHeartRates = new ArrayList<>();
        pineappleUserActions = new ArrayList<>();
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            // getExtras is assumed to be non-null whenever an intent is delivered.
            // START_NOT_STICKY means a killed service is not restarted with a null intent.
            runPlanID = intent.getExtras().getString("service_intent_extra_plan_id", "1");
            runPlanWorkout = intent.getExtras().getInt("service_intent_extra_plan_workout_id", -1);
        }
        notifyGPSManager();
        updateForegroundNotification(true);

        // Start reading the heart rate
        startHartRateMonitoring();

        return START_NOT_STICKY;
    }

    // - Accessors
    public ArrayList<ArrayList<PineappleMapLocationPoint>> getPausedPointsArrayList() {
        return pausedMapRoutesArraysList;
    }

    public ArrayList<ArrayList<PineappleMapLocationPoint>> getPointsArraysList() {
        return mapRoutesArraysList;
    }

    private void notifyGPSManager(){
        // Tell the GPS manager service that a workout is active and route its updates here
        if(LocationGPSManagerBindHelper.getInstance().isGpsManagerBound()){
            LocationGPSManagerBindHelper.getInstance().getGpsManagerService().setIsWorkoutActive(true);
            LocationGPSManagerBindHelper.getInstance().getGpsManagerService().setDelegate(this);
            // now start location updates:
            LocationGPSManagerBindHelper.getInstance().getGpsManagerService().startLocationUpdates();
        }
    }

    // - cLocationManagerDelegate
    @Override
    public void didUpdateLocationPoints(PineappleMapLocationPoint newLocation) {
        if (newLocation != null) {
            // here this means that the manager achieved an accurate location.
            if (isResumed()) {
                //
                // regular flow.
                onSetPointMode(newLocation);
                //
                locationPointsArray.add(newLocation);
                //
                this.setCurrentDistanceKm(locationPointsArray);
                this.setCurrentSpeed(newLocation);
                this.setCurrentPace();
                this.setAvgSpeed();
                this.setAvgPace();
                this.setCurrentCalories();
                //
                this.notifyUserWithDistanceChangesIfNeeded();
                //
                if (activeMapRouteCurrentSectionPoints == null) {
                    activeMapRouteCurrentSectionPoints = new ArrayList<>();
                }
                //
                this.activeMapRouteCurrentSectionPoints.add(newLocation);
                // update the UI here with the current points.
                if (mDelegate != null) {
                    mDelegate.onMapUpdateWithPoints(activeMapRouteCurrentSectionPoints);
                }

            } else if (isPaused && isActive()) {
                // mark the point as tracked while paused.
                newLocation.setPointMode(1);
                // keep tracking even while the workout is paused in case
                // user decides to continue the run.
                locationPointsArray.add(newLocation);
                //
                if (pausedMapRouteCurrentSectionPoints == null) {
                    pausedMapRouteCurrentSectionPoints = new ArrayList<>();
                }
                pausedMapRouteCurrentSectionPoints.add(newLocation);
                //
                // update the UI here with the points tracked while paused.
                if (mDelegate != null) {
                    mDelegate.onMapUpdateWhilePaused(pausedMapRouteCurrentSectionPoints);
                }
            } else {
                // not active, so only send the location back to show the user position on the map
                if (mDelegate != null) {
                    newLocation.setPointMode(0);
                    mDelegate.onMapUpdateWithUserLocation(newLocation);
                }
            }

        }
    }

    @Override
    public void onNotAccurateLocation(PineappleMapLocationPoint newLocation) {
        // here this means that the manager achieved a location that is not accurate.
        //
        // keep it in a separate array so the amount of bad accuracy points can be checked later.
        nonAccurateLocationPointsArray.add(newLocation);
    }

    public int mCurrentGpsSignal;

    @Override
    public void gpsSignalDidChange(int signalStatus) {
        // first notify workout delegate and pass the new GPS Signal to whatever it wants to do with it.
        if(mDelegate != null)
            mDelegate.onGpsSignalChange(signalStatus);
        // Now make sure the signal status changed and its a new one
        if (mCurrentGpsSignal != signalStatus) {
            // here it means this is a new signal:
            mCurrentGpsSignal = signalStatus;
            // remove any pending reset from a previous signal loss
            mHandler.removeCallbacks(onGpsLostRunnable);
            // After a signal level of 0 has lasted 15 seconds, speed and pace are reset to -1. Any
            // signal change before then cancels the pending reset.
            if (mCurrentGpsSignal == 0) {
                mHandler.postDelayed(onGpsLostRunnable, 1000 * 15); // wait 15 secs to reset the values here
            }
        }
    }

    private Runnable onGpsLostRunnable = new Runnable() {
        @Override
        public void run() {
            // This is checked again on the main thread in case the signal recovered without a
            // change being reported.
            if (mCurrentGpsSignal == 0) {
                // here reset current pace and speed to be -1
                currentSpeed = -1;
                currentPace = -1;
            }
        }
    };

    // -Helper Methods

    // Sets the mode of a tracked point, which decides how it is drawn on the map.
    public void onSetPointMode(PineappleMapLocationPoint newLocation) {
        // Subclasses can override this to pick the mode for their workout type.
        newLocation.setPointMode(2);
    }

    private double getCurrentDistanceInKm(ArrayList<PineappleMapLocationPoint> locationPoints) {
        return PineappleMapLocationRouteUtils.kilometersRunWithLocationPoints(locationPoints);
    }

    private void setCurrentDistanceKm(ArrayList<PineappleMapLocationPoint> locationPoints) {
        this.currentDistanceKm = getCurrentDistanceInKm(locationPoints);
    }

    private void setCurrentSpeed(PineappleMapLocationPoint latestLocationPoint) {
        if(latestLocationPoint != null) {
            // getSpeed is taken to be in m/s. For example, 2.5 m/s / 1000 * 3600 = 9 km/h.
            double val = (latestLocationPoint.getSpeed() / 1000.0f);
            this.currentSpeed = val * 60 * 60; // divides by 1000 to convert it from m to km, and multiplies by 60 twice
            // to convert it to km/hr speed
        }
    }

    private void setAvgSpeed() {
        if (getCurrentDistanceInKm() > 0) {
            this.avgSpeed = (getCurrentDistanceInKm() * 1000) / PineappleRunTraclUtils.TrackTimeUnit.millisecondsToHours(
                    getCurrentDuration()) / 1000;
        }
    }

    private void setCurrentPace() {
        double currentSpeed = getCurrentSpeed();
        if(currentSpeed > 0) {
            // This converts km/h to milliseconds per km. For example, 12 km/h gives 60000 / 0.2 =
            // 300000 ms, which is 5 min/km. The pace is not updated when the speed is 0 or -1.
            currentPace = (long) (TimeUnit.MINUTES.toMillis(1) / (currentSpeed / 60.0));
        }
    }

    private void setAvgPace() {
        double currentDistance = getCurrentDistanceInKm();
        long duration = getCurrentDuration();
        if (currentDistance <= 0) {
            avgPace = 0;
        } else {
            // The average pace is in milliseconds per km, using the duration with pauses excluded.
            avgPace = (long) (duration / currentDistance);
        }
    }

    private void setCurrentCalories() {
        double weight = PineappleUser.get().getUserWeight();
        // calories can only be calculated with a valid weight:
        if (weight > 0) {
            this.currentCalories = PineappleHealthUtils.caloriesBurnedRunningThroughLocations(this.locationPointsArray, weight);
        }
    }

    private void acquireWakeLock() {
        if (mWakeLock == null) {

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PineappleWorkoutManagerService" + "WakeLock");
            }
        }

        // If getSystemService returned null, mWakeLock is still null here and this line throws.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * update the foreground notification after updating the workout status either running or paused.
     * @param isActive whether the notification opens the workout screen directly or through the main screen stack
     */
    public void updateForegroundNotification(boolean isActive) {
        // The notification is only posted while a workout or countdown is running. It reuses id
        // 12, so later calls replace it.
        if(isActive() || isCountdownActive() || isAutoPaused_ActiveCountdown()) {
            PendingIntent pendingIntent;
            if(isActive){
                pendingIntent = getNotificationPendingIntentForForeground();
            }else{
                pendingIntent = getNotificationPendingIntentForBackground();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if(manager != null) {
                    String channelId = "workout_notifications_channel_01";
                    String channelName = getString(R.string.workout_service_notification_group_name);

                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(true);
                    notificationChannel.setShowBadge(false);
                    notificationChannel.setVibrationPattern((null));
                    notificationChannel.setSound(null, null);
                    manager.createNotificationChannel(notificationChannel);
                }
            }


            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "workout_notifications_channel_01").
                            setSmallIcon(R.drawable.pineapple_notification_icon).
                            setContentTitle(getString(R.string.workout_activity_notification_title)).
                            setContentText(getString(R.string.workout_activity_notification_body)).
                            setContentIntent(pendingIntent);

            startForeground(12, builder.build());
        }
    }

    // - Auto pause property:
    public boolean isAutoPaused() {
        return autoPaused;
    }

    public void setAutoPaused(boolean autoPaused) {
        this.autoPaused = autoPaused;
    }

    public boolean isAutoPaused_ActiveCountdown() {
        return autoPaused_ActiveCountdown;
    }

    public void setAutoPaused_ActiveCountdown(boolean autoPaused_ActiveCountdown) {
        this.autoPaused_ActiveCountdown = autoPaused_ActiveCountdown;
    }

    // - Properties / sub accessor methods and mutators
    public boolean isResumed() {
        return !isPaused && isActive();
    }

    public void setDelegate(PnWorkoutManagerDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Starts the current workout: logs the start date and the start action, starts the alert timer,
     *      plays the start sound for non plan workouts, updates the notification, acquires the wake lock
     *      and informs the delegate.
     */
    public void startWorkout() {
        if (!isActive()) {
            startDate = System.currentTimeMillis();
            pineappleUserActions.add(new PineappleUserAction(1,System.currentTimeMillis()));
            this.startAlertTimer();
            if (!isPlanWorkout) {
                PineappleSoundManager.getInstance().playStartWorkoutSound(); // plays an alert that the workout had started
            }
            updateForegroundNotification(true);
            acquireWakeLock();

            if(mDelegate != null) {
                mDelegate.onWorkoutStarted();
            }
        }
    }

    /**
     * Cancels the current workout without saving it to the workout history.
     */
    public void cancelWorkout() {
        // play the canceling sound
        PineappleSoundManager.getInstance().playWorkoutCancelingSound();

        // run the specialized internal method
        stopWorkout();
    }

    private void stopWorkout() {
        // reset values
        startDate = 0;
        initiationDate = 0;

        // Stops the location updates from the GPS manager service
        if(LocationGPSManagerBindHelper.getInstance().isGpsManagerBound()){
            LocationGPSManagerBindHelper.getInstance().getGpsManagerService().setIsWorkoutActive(false);
            LocationGPSManagerBindHelper.getInstance().getGpsManagerService().setDelegate(null);
            LocationGPSManagerBindHelper.getInstance().getGpsManagerService().stopLocationUpdates();
        }

        // stop heart rate monitoring
        stopHartRateMonitoring();

        cancelCounterAnimation();
        stopAlertTimer();
        releaseWakeLock();
        stopForeground(true);
        stopSelf();
    }

    /**
     * Pause the current workout :
     * sets the paused state, closes the current route section and starts a paused section,
     *      stops the alert timer and releases the wake lock.
     */
    public void pauseWorkout() {
        isPaused = true;
        pineappleUserActions.add(new PineappleUserAction(3,System.currentTimeMillis()));
        // start the paused section from the last active point:
        if(pausedMapRouteCurrentSectionPoints == null){
            pausedMapRouteCurrentSectionPoints = new ArrayList<>();
            if(PineappleRunTraclUtils.isValidArrayListAndHasValue(activeMapRouteCurrentSectionPoints)){
                pausedMapRouteCurrentSectionPoints.add(activeMapRouteCurrentSectionPoints.get(activeMapRouteCurrentSectionPoints.size()-1));
            }
        }
        // save the section points tracked before pausing.
        mapRoutesArraysList.add(activeMapRouteCurrentSectionPoints);
        activeMapRouteCurrentSectionPoints = null;
        // stop alert timer while paused
        stopAlertTimer();

        // release wake lock so device can sleep if the workout had paused
        releaseWakeLock();

        // set pause date for context
        pauseDate = System.currentTimeMillis();
        lastPauseDate = pauseDate;

        if (mDelegate != null) {
            mDelegate.onWorkoutPaused();
        }

        PineappleSoundManager.getInstance().playPauseWorkoutSound();
    }

    /**
     * Resume the current workout:
     * clears the paused state, starts a new active route section and restarts the timers and the wake lock.
     */
    public void resumeWorkout() {
        isPaused = false;
        pineappleUserActions.add(new PineappleUserAction(4,System.currentTimeMillis()));
        // start the new active section from the last paused point so the route line continues
        if(activeMapRouteCurrentSectionPoints == null){
            activeMapRouteCurrentSectionPoints = new ArrayList<>();
            if(PineappleRunTraclUtils.isValidArrayListAndHasValue(pausedMapRouteCurrentSectionPoints)){
                activeMapRouteCurrentSectionPoints.add(pausedMapRouteCurrentSectionPoints.get(pausedMapRouteCurrentSectionPoints.size()-1));
            }
        }
        // first add the current paused section to the paused sections history:
        pausedMapRoutesArraysList.add(pausedMapRouteCurrentSectionPoints);
        // now make sure to indicate we have no current paused section
        pausedMapRouteCurrentSectionPoints= null;
        // once user resumes then we must add the time that has passed on the pause mode
        // into the start date variable so that when we retrieve duration it shows real working time and not a time
        // that includes the time the user spent on doing nothing
        adjustStartDateAfterPausePeriod();

        // restart alert timer
        this.startAlertTimer();
        acquireWakeLock();
        if (this.mDelegate != null) {
            this.mDelegate.onWorkoutResumed();
        }

        PineappleSoundManager.getInstance().playResumingWorkoutSound();
    }

    /**
     * Finish the current workout, saving it to the history if it contains the minimum values.
     */
    public void finishWorkout() {
        // get the last action type and time stamp
        int lastActionType = pineappleUserActions.get(pineappleUserActions.size()-1).getActionType();
        long lastActionTimeStamp = pineappleUserActions.get(pineappleUserActions.size()-1).getTimeStamp();
        // if the last action is a pause then remove it
        if(lastActionType == 3){
            pineappleUserActions.remove(pineappleUserActions.size()-1);
        }
        // Add the finish event at the end using the time of the last action.
        pineappleUserActions.add(new PineappleUserAction(2,lastActionTimeStamp));

        // log running workout into the history data information
        PineappleHistoryData historyData = getCurrentWorkoutHistoryData();
        // add the workout to the number of workouts:
        if(TimeUnit.MILLISECONDS.toMinutes(historyData.getWorkoutDuration()) >= 5){
            PineAppleUserActivityManager.getInstance().increaseRealCompletedWorkouts();
        }
        PineAppleUserActivityManager.getInstance().onEndWorkout(historyData);

        // make sure we have the minimum values for a run to log
        if (historyData.containMinimumWorkoutValues()) {
            //  if data contains min values, log everything to show in history
            boolean addedHistorySuccessfully = DataManager.getInstance().addHistory(historyData);
            if (addedHistorySuccessfully) {
                DataManager.getInstance().saveHistory();
            }

            // if workout is part of plan, play the plan end sound
            if(isPlanWorkout){
                PineappleSoundManager.getInstance().playEndPlanWorkout(DataManager.getInstance().isLastWorkoutInPLan(DataManager.getInstance().getWorkoutInfoByRunPlan(runPlanWorkout,runPlanID),runPlanID));
            }else{
                // play workout goodbye sound
                PineappleSoundManager.getInstance().playWorkoutCompletionSound();
            }

        } else {
            // play the cancelling sound since this run has no values
            PineappleSoundManager.getInstance().playWorkoutCancelingSound();

            // A null history tells the delegate the run was discarded.
            historyData = null;
        }

        // The delegate is read into a local variable and notified after stopWorkout, and then
        // cleared, so no further callbacks reach it.
        stopWorkout();

        PnWorkoutManagerDelegate delegate = this.mDelegate;
        if (delegate != null) {
            delegate.onWorkoutFinished(historyData);
        }

        setDelegate(null);
    }

    /**
     * returns the current distance in km based on the points array
     */
    public double getCurrentDistanceInKm() {
        return currentDistanceKm;
    }

    public long getCurrentDuration() {
        adjustStartDateAfterPausePeriod();
        if (startDate > 0) {
            return (System.currentTimeMillis() - startDate);
        } else {
            return 0;
        }
    }

    /**
     * returns the current heart rate
     */

    public int getCurrentBpm() {
        return currentHeartRate;
    }

    public double getCurrentCalories() {
        return this.currentCalories;
    }

    public long getAvgPace() {
        return avgPace;
    }

    public long getCurrentPace() {
        if (isPaused) {
            return PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES;
        }
        return (currentlyRunning()) ? currentPace : -1;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public double getCurrentSpeed() {
        return (currentlyRunning()) ? currentSpeed : 0;
    }

    /**
     * Returns the time since the last pause when active, otherwise the time since the countdown was initiated.
     */
    public long getTimeSinceInitiationOrPause() {
        return System.currentTimeMillis() - ((isActive()) ? (lastPauseDate > 0 ? lastPauseDate : startDate) : initiationDate);
    }

    /**
     * Determines if the user is currently recording active location data more recently than MAX_TIME_WITHOUT_LOCATION.
     * @return boolean
     */
    private boolean currentlyRunning() {
        if (this.locationPointsArray.size() > 0) {
            return ((System.currentTimeMillis() - this.locationPointsArray.get(
                    this.locationPointsArray.size() - 1).getTime()) < MAX_TIME_WITHOUT_LOCATION);
        }
        return false;

    }

    /**
     * Returns whether there is currently an active workout in progress.
     * The workout timer starts once the workout is started, not when the countdown is initiated.
     * @return boolean
     */
    public boolean isActive() {
        return (startDate > 0);
    }

    public abstract void onAdjustStartDateForPauseDate();

    // - Timers
    private void stopAlertTimer() {
        if (alertTimer != null) {
            mHandler.removeCallbacks(alertTimer);
            alertTimer = null;
        }
    }

    public void startAlertTimer() {
        stopAlertTimer();

        // Checking if sounds is on + audio cue is set to time and not distance
        if (PineappleAppSettings.isSoundsOn() && PineappleAppSettings.getAudioQuesStatus() == 2) {
            alertTimer = new PNAlertTimerRunnable();
            mHandler.postDelayed(alertTimer, getTimerTimeLeft());
        }
    }

    private class PNAlertTimerRunnable implements Runnable {
        @Override
        public void run() {
            alertTimerDidGoOff();
            // The timer re-arms itself after each cue. stopAlertTimer is the only thing that ends
            // this chain.
            startAlertTimer();
        }
    }

    private void notifyUserWithDistanceChangesIfNeeded() {
        if (PineappleAppSettings.isSoundsOn() && PineappleAppSettings.getAudioQuesStatus() == 1) {
            // The cue distance is divided by 1000, which treats the setting as meters. The
            // crossing check below compares values in the display unit, kilometers or miles.
            double kmPerUpdate = PineappleAppSettings.getCueEveryKm() / 1000f;

            // Getting the distance before the last location.
            double minusOneLastLocation = 0.0;
            final ArrayList<PineappleMapLocationPoint> locations = new ArrayList<>(locationPointsArray);
            if (locations.size() > 1) {
                locations.remove(locations.size() - 1);
                final double minusOneCurrentKm = getCurrentDistanceInKm(locations);
                minusOneLastLocation = PineappleAppSettings.isUnitMetric()
                        ? minusOneCurrentKm
                        : PineappleRunTraclUtils.PineappleMeasurementUnits.kmToMiles(minusOneCurrentKm);
            }

            // Getting the updated distance.
            double updatedKm = getCurrentDistanceInKm();
            updatedKm = PineappleAppSettings.isUnitMetric()
                    ? updatedKm
                    : PineappleRunTraclUtils.PineappleMeasurementUnits.kmToMiles(updatedKm);

            // A cue plays when the newest point pushes the distance past a multiple of the cue
            // interval that the distance before that point had not reached. For example, with a 1
            // km interval, 0.98 km before and 1.02 km now, the mark is 1.0 > 0.98, so the cue
            // plays. When there is only one point, the previous distance is 0, so any distance of
            // at least one interval plays a cue.
            int timesOfKmPerUpdate = (int) (updatedKm / kmPerUpdate);
            double desiredKM = timesOfKmPerUpdate * kmPerUpdate;
            if (desiredKM > minusOneLastLocation) {
                alertTimerDidGoOff();
            }
        }
    }

    private long getTimerTimeLeft() {
        long alertTimerCueTimePeriod = PineappleAppSettings.getCueEveryPeriod();
        // The delay is set to the next whole multiple of the cue period of workout time, so cues
        // stay on fixed marks after pauses and restarts. For example, with a 60000 ms period and
        // 130000 ms elapsed, the next cue comes in 50000 ms, at 180000 ms. A period of 0 would
        // throw on the modulo.
        return alertTimerCueTimePeriod - getCurrentDuration() % alertTimerCueTimePeriod;
    }

    public void alertTimerDidGoOff() {
        // mDelegate is used without a null check. This is reached from the timer and from location
        // updates, and finishWorkout clears the delegate.
        mDelegate.onVoiceAlertStartPlaying();
        PineappleSoundManager.getInstance().playQue(getCurrentDistanceInKm(), (int) getCurrentCalories(), getCurrentDuration(), getAvgPace(), getAvgSpeed(), getCurrentPace(), getCurrentSpeed(), getCurrentBpm());
        // log the formatted values.
        String textScreen = PineappleRunTraclUtils.getOrganizedTextForDuration(getCurrentDuration(), true);
        String paceVal = PineappleRunTraclUtils.getOrganizedTextForDuration(PineappleAppSettings.isUnitMetric()?getAvgPace():(long)(getAvgPace()/0.621371),false);

        PrintString.i("text_to_speech", "data box values:" + "\n avg pace = " + paceVal + "\nduration = " + textScreen);

    }

    private void removeLastPausePointsSection() {
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(locationPointsArray)) {
            ArrayList<PineappleMapLocationPoint> actualPointsCopy = new ArrayList<>(locationPointsArray);
            // start loop from the end where we might find paused points
            for (int i = actualPointsCopy.size() - 1; i >= 0; i--) {
                // if we have got a paused point then remove it:
                if (actualPointsCopy.get(i).getPointMode() == 1) {
                    locationPointsArray.remove(i);
                } else {
                    // we got all the paused points so return
                    return;
                }
            }
        }
    }

    // Builds the history data of the current workout.
    public PineappleHistoryData getCurrentWorkoutHistoryData() {
        // make sure to remove any paused points that we may have had.
        removeLastPausePointsSection();
        //
        // get current workout details:
        PineappleHistoryData userHistoryData = new PineappleHistoryData();
        userHistoryData.setWorkoutPlanID(runPlanID); // update the plan id
        userHistoryData.setWorkoutID(runPlanWorkout);
        userHistoryData.setLocationPointsArray(locationPointsArray);
        userHistoryData.setNotAccurateLocationsArray(nonAccurateLocationPointsArray);
        //
        ArrayList<PineappleMapLocationPoint> allWorkoutPoints = PineappleMapLocationRouteUtils.filterPointsList(locationPointsArray);
        allWorkoutPoints = PineappleMapLocationRouteUtils.mergeLocationArrayWithUserActionPoints(allWorkoutPoints,pineappleUserActions);
        long workoutDistance = PineappleMapLocationRouteUtils.metersRunWithLocationPoints(allWorkoutPoints);
        //
        int distanceLimit = PineappleAppSettings.isUnitMetric()?10:16;
        userHistoryData.setDistanceMeters((workoutDistance < distanceLimit) ? 0 : workoutDistance);

        long workoutPace = 0;
        double totalCalories = 0;
        if (workoutDistance > 0) {
            // time/ distance = pace
            long paceValue = (long) (getCurrentDuration() / (workoutDistance / 1000.0d));

            workoutPace = paceValue;
            totalCalories = PineappleHealthUtils.caloriesBurnedRunningThroughLocations(allWorkoutPoints,PineappleUser.get().getUserWeight());
        }
        // below the minimum distance the pace is 0,
        // otherwise it is capped at the minimum pace value
        userHistoryData.setPaceMinKM(((workoutDistance < distanceLimit) ? 0 : ((workoutPace > PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES) ? PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES : workoutPace)));

        userHistoryData.setStartDate(startDate);
        userHistoryData.setWorkoutDuration(getCurrentDuration());
        userHistoryData.setCaloriesBurned(totalCalories);
        userHistoryData.setHeartRateSamplesArray(pineappleHeartRates);
        userHistoryData.setUserActions(pineappleUserActions);

        return userHistoryData;
    }

    /**
     * This is called from getCurrentDuration as well as resumeWorkout, so every duration read
     * while paused shifts startDate forward by the time since the previous read and then moves
     * pauseDate to now. The pause is absorbed piece by piece, and the sum always equals the full
     * paused time. For example, pausing at t=100 s, reading at t=130 s and resuming at t=160 s
     * adds 30 s and then 30 s, so startDate moves by 60 s in total.
     */
    private void adjustStartDateAfterPausePeriod(){
        if (pauseDate>0) {
            // get the difference between current time and pause time if valid
            long pauseTime = System.currentTimeMillis() - pauseDate > 0?System.currentTimeMillis() - pauseDate:0;
            // add the time elapsed while paused to the start date
            if (pauseTime > 0 ) {
                startDate += pauseTime;
            }

            // Subclasses are told after every startDate shift, so any dates they derive from
            // startDate can follow it. They are not told when pauseDate is 0.
            onAdjustStartDateForPauseDate();
            //
            // and reset the pause date value if not paused again.
            if(isPaused){
                pauseDate = System.currentTimeMillis();
            }else {
                pauseDate = 0;
            }
        }
    }

    // - Plan mode unique timers and customizations
    public void autoResumeCountdown() {
        // Set the total countdown duration to be the same as the duration we first started with, to avoid resetting the countdown when we resume.
        totalCountdownDuration = countDownOriginalDuration;
        // Calculate the date when the countdown began by subtracting the remaining duration from the total.
        countDownStartDate = System.currentTimeMillis() - (totalCountdownDuration - autoPaused_CountdownTimeLeft);

        countdownHandler = new PNCountdownHandler(getMainLooper());
        startCountDownUpdates();
    }

    /**
     * starts the countdown for a plan workout.
     *
     * @param duration the countdown length, including the default countdown length
     */
    public void startPlanCountDown(int duration) {
        // The caller's duration already includes the default countdown length. That length is
        // subtracted here because updateAnimatorWith10MoreSeconds adds it back, so the total
        // countdown equals the given duration.
        duration-=getResources().getInteger(R.integer.workout_bottom_bar_max_progress);
        startCountdown(duration);
    }

    /**
     * Starts the countdown for normal workout.
     */
    public void startCountdown() {
        startCountdown(0);
    }

    private void startCountdown(int initialCountdownDelay) {
        // here we set the initiation date which allows the user to have some buffer time
        // before actually tracking:
        initiationDate = System.currentTimeMillis();

        // 3-2-1- then calls start
        countdownHandler = new PNCountdownHandler(getMainLooper());
        updateAnimatorWith10MoreSeconds(initialCountdownDelay);
    }

    private class PNCountdownHandler extends Handler {
        private static final int COUNTDOWN_END = 5;
        private static final int THREE = 6;
        private static final int TWO = 7;
        private static final int ONE = 8;

        private PNCountdownHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case THREE:
                    // Each sound plays only while the time left is still inside its one-second
                    // window. A message that arrives late, or one that was queued before
                    // add10MoreSeconds extended the countdown, stays silent.
                    if (getCountdownTimeLeft() <= 3000 && getCountdownTimeLeft() > 2000) {
                        PineappleSoundManager.getInstance().playThreeSound();
                    }
                    break;
                case TWO:
                    if (getCountdownTimeLeft() <= 2000 && getCountdownTimeLeft() > 1000) {
                        PineappleSoundManager.getInstance().playTwoSound();
                    }
                    break;
                case ONE:
                    if (getCountdownTimeLeft() <= 1000 && getCountdownTimeLeft() > 0) {
                        PineappleSoundManager.getInstance().playOneSound();
                    }
                    break;
                case COUNTDOWN_END:
                    // startWorkout comes first, so isActive is true when the subclass's
                    // onSkipCountdown runs. Cancelling afterwards clears any tick messages still
                    // queued.
                    startWorkout();
                    onSkipCountdown();
                    cancelCounterAnimation();
                    break;
            }
        }
    }

    private void startCountDownUpdates() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            // The numbers 5 to 8 match COUNTDOWN_END, THREE, TWO and ONE in PNCountdownHandler.
            // Earlier messages are cleared first so that an extended or resumed countdown never
            // fires a stale end. If the time left is below 3000 ms the delays go negative and the
            // messages are delivered right away. The handler's window checks then keep the sounds
            // that are no longer due from playing.
            countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(5), getCountdownTimeLeft());
            countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(6), getCountdownTimeLeft() - 3000);
            countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(7), getCountdownTimeLeft() - 2000);
            countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(8), getCountdownTimeLeft() - 1000);
        }
    }

    /**
     * skips the countdown if any
     */
    public void skipCountdown() {
        cancelCounterAnimation();
        startWorkout();
        onSkipCountdown();
    }

    public abstract void onSkipCountdown();

    public boolean isCountdownActive() {
        return getCountdownTimeLeft() > 0;
    }

    /**
     * updates the delegate with the countdown progress (0..1) and the total countdown duration.
     */
    public void callDelegateWithCountdownProgress() {
        if (mDelegate != null) {
            // Progress runs from 0 at countDownStartDate to 1 when totalCountdownDuration has
            // elapsed. For example, with a 10000 ms total and 2500 ms left, the progress is 1 -
            // 2500/10000 = 0.75. If totalCountdownDuration is 0 the division is by zero.
            float progress = 1.0f - (totalCountdownDuration + countDownStartDate - System.currentTimeMillis()) / (float) totalCountdownDuration;
            mDelegate.onCountdownProgress(progress, totalCountdownDuration);
        }
    }

    public long getCountdownTimeLeft() {
        // This value turns negative once the countdown has passed. cancelCounterAnimation sets
        // totalCountdownDuration to 0 but leaves countDownStartDate as it is, so the result goes
        // negative and isCountdownActive becomes false.
        return (totalCountdownDuration + countDownStartDate) - System.currentTimeMillis();
    }

    /**
     * extends countdown by 10 seconds.
     */
    public void add10MoreSeconds() {
        // updates the animator with 10 more sec
        updateAnimatorWith10MoreSeconds(0);
    }

    public void cancelCounterAnimation() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        totalCountdownDuration = 0;
    }

    private void updateAnimatorWith10MoreSeconds(int initialCountdownDelay) {
        // Extends the countdown, making sure the remaining time never exceeds 999 seconds.
        PineappleSoundManager.getInstance().stopSpeaking();
        int animationEndDelay = getResources().getInteger(R.integer.workout_bottom_bar_max_progress);
        animationEndDelay+=initialCountdownDelay;
        if (countDownStartDate > 0) {
            // The time still left if the extension were applied in full. Any amount above 999000
            // ms is trimmed from this extension, so the remaining countdown stays at or below 999
            // seconds. For example, with 995000 ms left and a 10000 ms extension, 6000 ms is
            // removed and only 4000 ms is added.
            int elapsedTime = (int) (countDownStartDate + (totalCountdownDuration + animationEndDelay) - System.currentTimeMillis());
            int elapsedTotal = elapsedTime-999000;
            if (elapsedTime > 999000) {
                animationEndDelay-=elapsedTotal;

            }
        }

        totalCountdownDuration += animationEndDelay;

        // Only the first extension sets the start date. Later calls keep the same start and grow
        // totalCountdownDuration, so the time left increases by exactly animationEndDelay.
        if (countDownStartDate == 0) {
            countDownStartDate = System.currentTimeMillis();
        }

        startCountDownUpdates();

    }

    public void setupWorkout(PineappleWorkoutInfo workoutInfo) {
    }

    // Notification stuff ...
    public static TaskStackBuilder getTaskStackBuilder() {
        //Creating the stack builder:
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(PineappleRunTrackApplication.getContext());

        //Creating intents
        Intent mainIntent = new Intent(PineappleRunTrackApplication.getContext(), PineappleMainActivityPineapple.class);
        Intent workoutIntent = new Intent(PineappleRunTrackApplication.getContext(), PineapplePnWorkoutActivityPineapple.class);

        //Setting up the stack
        stackBuilder.addNextIntent(mainIntent);
        stackBuilder.addNextIntent(workoutIntent);

        return stackBuilder;
    }

    private PendingIntent getNotificationPendingIntentForForeground(){
        final PendingIntent[] pendingIntent = {PendingIntent.getActivity(this, 12, new Intent(this, PineapplePnWorkoutActivityPineapple.class),
                PendingIntent.FLAG_UPDATE_CURRENT)};
        return pendingIntent[0];
    }


    private PendingIntent getNotificationPendingIntentForBackground(){
        final PendingIntent[] pendingIntent = {getTaskStackBuilder().getPendingIntent(12, PendingIntent.FLAG_UPDATE_CURRENT)};
        return pendingIntent[0];
    }

    // - for bluetooth receivers
    private void startHartRateMonitoring(){
        // Get a reference to the BluetoothAdapter through BluetoothManager.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager == null?null:bluetoothManager.getAdapter();
            // Checks if Bluetooth is supported on the device.
            if (mBluetoothAdapter != null) {
                // start the process
                registerReceiver(mRateMonitorReceiver, PineappleBluetoothHeartRateBacklgroundService.makeGattUpdateIntentFilter());
                PineappleBluetoothHeartRateBacklgroundService.connect(this,PineappleBluetoothHeartRateBacklgroundService.getDefaultDeviceAddress());
                bluetoothReceiverRegister = true;
            }
        }
    }

    // Handles events fired by the heart rate service.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_DATA_AVAILABLE: received data from the device.
    private BroadcastReceiver mRateMonitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A heart rate of -1 means the sensor disconnected.
                currentHeartRate = -1;
            } else if ("com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                PrintString.i("WORKOUT_SERVICE","Heart rate is " + intent.getStringExtra("com.jalnodex.gpstracker.runningtracker.bluetooth.le.EXTRA_DATA"));
                try {
                    currentHeartRate = Integer.parseInt(intent.getStringExtra("com.jalnodex.gpstracker.runningtracker.bluetooth.le.EXTRA_DATA"));
                    // Samples are stored only while the workout is resumed, and no more than one
                    // per second. Text that is not a number is ignored and the last heart rate is
                    // kept.
                    if (isActive() && !isPaused && (pineappleHeartRates.size() == 0 || (System.currentTimeMillis() - pineappleHeartRates.get(pineappleHeartRates.size() - 1).getTimeStamp()) >= (1000 * 1))) {
                        // add the value at most once every second.
                        pineappleHeartRates.add(new PineappleHeartRate(currentHeartRate));
                    }
                }catch (Exception e){

                }
            }
        }
    };

    private void stopHartRateMonitoring(){
        try {
            // The flag prevents unregistering a receiver that was never registered. It is reset
            // even if unregistering throws.
            if(bluetoothReceiverRegister)
                unregisterReceiver(mRateMonitorReceiver);
        }catch (Exception e){

        }
        bluetoothReceiverRegister = false;
    }
}
