/*
 * Shows the slowest and fastest pace or speed for one recorded run, following the pace-or-speed
 * and metric settings. initView inflates the layout into this view and sets the heading; addValues
 * then sets both unit labels and asks one of four helpers for each value. Every helper filters the
 * run's location points, turns them into per-section average speeds through the route utilities,
 * ignores points of mode 1 when comparing, and keeps the extreme value. Pace results are formatted
 * as average pace text, speed results are converted to miles when the unit is not metric, and a
 * null run gives "--".
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleMapLocationRouteUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class PineapplePaceDetailsView extends LinearLayout {

    private TextView slowPaceLabel;
    private TextView slowPaceValue;

    private TextView fastPaceLabel;
    private TextView fastPaceValue;

    public PineapplePaceDetailsView(Context context) {
        super(context);
        initView();
    }

    public PineapplePaceDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PineapplePaceDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with this view as root and attached, so the lookups below search this view; the
        // heading is set once here and won't follow a later settings change.
        inflate(getContext(), R.layout.pineapple_pace_details_layout, this);
        TextView mainLabel = (TextView)OpenUtils.findView(this, R.id.pace_details_label);

        slowPaceValue = (TextView)OpenUtils.findView(this, R.id.pace_details_tv_slow_pace_value);
        slowPaceLabel = (TextView)OpenUtils.findView(this, R.id.pace_details_tv_slow_pace_label);
        fastPaceValue = (TextView)OpenUtils.findView(this, R.id.pace_details_tv_fast_pace_value);
        fastPaceLabel = (TextView)OpenUtils.findView(this, R.id.pace_details_tv_fast_pace_label);

        // speed-or-pace setting: 1 means pace
        mainLabel.setText(PineappleAppSettings.getSpeedOrPace() == 1 ? PineappleRunTraclUtils.getResources().getString(R.string.settings_pace) : PineappleRunTraclUtils.getResources().getString(R.string.settings_speed));
    }

    /**
     * Labels are chosen from the settings on every call, even for null data; the values come from
     * the pace helpers when the setting is 1 and from the speed helpers otherwise.
     */
    public void addValues(PineappleHistoryData data) {
        slowPaceLabel.setText(PineappleAppSettings.getSpeedOrPace() == 1 ? (PineappleAppSettings.isUnitMetric() ? R.string.user_history_list_pace_km : R.string.user_history_list_pace_mil) : (PineappleAppSettings.isUnitMetric() ? R.string.pace_details_view_speed_km : R.string.pace_details_view_speed_mi));
        fastPaceLabel.setText(PineappleAppSettings.getSpeedOrPace() == 1 ? (PineappleAppSettings.isUnitMetric() ? R.string.user_history_list_pace_km : R.string.user_history_list_pace_mil) : (PineappleAppSettings.isUnitMetric() ? R.string.pace_details_view_speed_km : R.string.pace_details_view_speed_mi));

        slowPaceValue.setText(PineappleAppSettings.getSpeedOrPace() == 1 ? getSlowPace(data) : getSlowSpeed(data));
        fastPaceValue.setText(PineappleAppSettings.getSpeedOrPace() == 1 ? getFastPace(data) : getFastSpeed(data));

    }

    /**
     * Slowest pace is the largest pace seen, starting from the run's stored average, so before the
     * cap it is never below that average.
     */
    private String getSlowPace(PineappleHistoryData data) {
        if (data == null) return "--";
        long pace = data.getPaceMinKM();

        ArrayList<PineappleMapLocationPoint> routePoints = PineappleMapLocationRouteUtils.filterPointsList(data.getLocationPointsArray());
        routePoints = PineappleMapLocationRouteUtils.getLocationsArrayWithAverageSpeedPerSection(routePoints);

        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(routePoints)) {

            for (PineappleMapLocationPoint point : routePoints) {
                // point mode 1 is skipped
                if (point.getPointMode() != 1) {
                    // Example: a speed of 2.5 gives speedKMH 9, and paceMinKM = 60000 / (9 / 60) =
                    // 400000.
                    double speedKMH = (point.getSpeed() / 1000F * 60F * 60F);
                    // Zero or negative speeds are skipped, which also keeps the division below
                    // from running on zero.
                    if (speedKMH > 0) {
                        double paceMinKM = TimeUnit.MINUTES.toMillis(1) / (speedKMH/60.0);

                        if (paceMinKM > pace) {
                            // The cast drops any fraction of the pace.
                            pace = ((long)paceMinKM);
                        }
                    }
                }
            }
        }

        // Any pace above MINIMUM_PACE_MINUTES is replaced by it; a speed of 0.01 would otherwise
        // give 60000 / (0.036 / 60) = 100000000.
        pace = pace > PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES ? PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES : pace;

        return PineappleRunTraclUtils.getOrganizedTextForAveragePace(3, pace);
    }

    /**
     * Fastest pace is the smallest pace seen, starting from the stored average; pace == 0 lets the
     * first valid point replace an average of zero, which would otherwise win every comparison.
     */
    private String getFastPace(PineappleHistoryData data) {
        if (data == null) return "--";
        long pace = data.getPaceMinKM();

        ArrayList<PineappleMapLocationPoint> routePoints = PineappleMapLocationRouteUtils.filterPointsList(data.getLocationPointsArray());
        routePoints = PineappleMapLocationRouteUtils.getLocationsArrayWithAverageSpeedPerSection(routePoints);

        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(routePoints)) {
            for (PineappleMapLocationPoint point : routePoints) {
                if (point.getPointMode() != 1) {
                    double speedKMH = (point.getSpeed() / 1000F * 60F * 60F);
                    if (speedKMH > 0) {
                        double paceMinKM = TimeUnit.MINUTES.toMillis(1) / (speedKMH/60.0);

                        if (paceMinKM < pace || pace == 0) {
                            pace = (long)paceMinKM;
                        }
                    }
                }
            }
        }

        return PineappleRunTraclUtils.getOrganizedTextForAveragePace(3, pace);
    }

    /**
     * Slowest speed is the smallest non-zero section speed of a point not in mode 1; with no valid
     * points it stays 0 and still goes through the formatter.
     */
    private String getSlowSpeed(PineappleHistoryData data) {
        if (data == null) return "--";
        double speed = 0;

        ArrayList<PineappleMapLocationPoint> routePoints = PineappleMapLocationRouteUtils.filterPointsList(data.getLocationPointsArray());
        routePoints = PineappleMapLocationRouteUtils.getLocationsArrayWithAverageSpeedPerSection(routePoints);

        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(routePoints)) {

            // sort array from slowest point to fastest.
            Collections.sort(routePoints, new Comparator<PineappleMapLocationPoint>() {
                @Override
                public int compare(PineappleMapLocationPoint o1, PineappleMapLocationPoint o2) {
                    float o1Speed = o1.getSpeed();
                    float o2Speed = o2.getSpeed();

                    if (o2Speed > o1Speed) {
                        return -1;
                    } else if (o2Speed < o1Speed) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // start from the fastest speed (last index) and look for the slowest speed that is not 0.
            speed = routePoints.get(routePoints.size()-1).getSpeed();
            // The loop checks every point, so the sort only supplies the starting value, the
            // largest speed; if no other point is smaller and non-zero, that value is kept
            // whatever its mode.
            for (PineappleMapLocationPoint point : routePoints) {
                if (point.getPointMode() != 1 && point.getSpeed() != 0 && point.getSpeed() < speed) {
                    speed = point.getSpeed();
                }
            }

            // 60 * (speed / 1000 * 60) equals speed * 3.6, so 2.5 becomes 9.0.
            speed = 60.0 * (speed/1000.0 * 60.0);
            // Clamped before the miles conversion, so the converted value never exceeds what 999.9
            // converts to.
            speed = speed > 999.9 ? 999.9 : speed;
        }

        return PineappleRunTraclUtils.getVisibleDistanceLargeUnits(!PineappleAppSettings.isUnitMetric() ? PineappleRunTraclUtils.PineappleMeasurementUnits.kmToMiles(speed) : speed);
    }

    /**
     * Fastest speed is the largest section speed of points not in mode 1, starting from 0 so
     * negative speeds never win; 5.0 becomes 5.0 / 1000 * 3600 = 18.0, and anything above 999.9 is
     * clamped.
     */
    private String getFastSpeed(PineappleHistoryData data) {
        if (data == null) return "--";
        double speed = 0;

        ArrayList<PineappleMapLocationPoint> routePoints = PineappleMapLocationRouteUtils.filterPointsList(data.getLocationPointsArray());
        routePoints = PineappleMapLocationRouteUtils.getLocationsArrayWithAverageSpeedPerSection(routePoints);

        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(routePoints)) {

            for (PineappleMapLocationPoint point : routePoints) {
                if (point.getPointMode() != 1) {
                    if (point.getSpeed() > speed) {
                        speed = point.getSpeed();
                    }
                }
            }

            speed = speed/1000.0 * 60.0 * 60.0;
            speed = speed > 999.9 ? 999.9 : speed;
        }

        return PineappleRunTraclUtils.getVisibleDistanceLargeUnits(!PineappleAppSettings.isUnitMetric() ? PineappleRunTraclUtils.PineappleMeasurementUnits.kmToMiles(speed) : speed);
    }

}
