/*
 * Callback contract through which workout events reach a listener: start, finish with its history
 * data, pause and resume, countdown progress, map point updates, the user's location, voice alert
 * start and GPS signal changes.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

import java.util.ArrayList;

public interface PnWorkoutManagerDelegate {
    void onWorkoutStarted();

    void onWorkoutFinished(PineappleHistoryData historyData);

    void onWorkoutPaused();

    void onWorkoutResumed();

    void onCountdownProgress(float progressStatus, long secondsRemaining);

    void onMapUpdateWithPoints(ArrayList<PineappleMapLocationPoint> points);

    void onMapUpdateWhilePaused(ArrayList<PineappleMapLocationPoint> cumulativePoints);

    void onMapUpdateWithUserLocation(PineappleMapLocationPoint mapPoint);

    void onVoiceAlertStartPlaying();

    void onGpsSignalChange(int type);
}
