/*
 * Computes distance, moving time, speeds, splits and smoothed map routes from a time-ordered list
 * of recorded points. Most calculations first build a boolean array from the point modes, either
 * getCountedSegments for stretches or getPausedPoints for single points, and then sum or scan only
 * what that array allows. mergeLocationArrayWithUserActionPoints inserts the action points whose
 * modes 11 and 13 drive those arrays, so the other methods see pauses only in a merged list.
 * Methods that change points, such as the section speed averaging and action point creation, work
 * on copies made by copyPoint.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import com.google.android.gms.maps.model.LatLng;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleUtils.PineappleMapIQROutlierDetector;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineapppleLocationMap.PineappleMapPNPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleUserAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

/**
 * Route maths on recorded points. A stretch between two neighbouring points counts towards distance
 * and time only when the runner was not paused: neither end is a paused point (mode 1) and it does
 * not lie between a pause action point (13) and the next start/resume action point (11).
 */
public class PineappleMapLocationRouteUtils {

    /**
     * Slowest pace the app shows, in milliseconds per km (30:00 per km); slower paces are capped to
     * it.
     */
    public static final long MINIMUM_PACE_MINUTES = TimeUnit.MINUTES.toMillis(30);

    /**
     * Mean Earth radius in meters, used by the haversine in distanceBetween.
     */
    private static final double EARTH_RADIUS_METERS = 6371008.8;
    /**
     * Length of counted route after which getLocationsArrayWithAverageSpeedPerSection closes a
     * section.
     */
    private static final double SPEED_SECTION_METERS = 100;
    /**
     * Samples per spline piece, at t = 0, 0.25, 0.5 and 0.75; only the last piece adds t = 1.
     */
    private static final int SMOOTH_STEPS_PER_POINT = 4;

    /**
     * Point mode of a fix taken while paused; if either end of a stretch has this mode, the
     * stretch does not count.
     */
    private static final int POINT_MODE_PAUSED = 1;
    // user action points: 11 takes the mode of the next active point, 13 of the previous one and
    // 12 of the previous one or else the next one.
    private static final int POINT_MODE_ACTION_NEXT = 11;
    private static final int POINT_MODE_ACTION_PREV_OR_NEXT = 12;
    private static final int POINT_MODE_ACTION_PREV = 13;

    /**
     * Action types mapped to point modes in createUserActionPoint; every other type becomes mode
     * 12.
     */
    private static final int ACTION_START = 1;
    private static final int ACTION_PAUSE = 3;
    private static final int ACTION_RESUME = 4;

    //<editor-fold desc="Filter & merge">
    public static ArrayList<PineappleMapLocationPoint> filterPointsList(ArrayList<PineappleMapLocationPoint> points) {
        // Returns the detector's result unchanged, with no further step here.
        return PineappleMapIQROutlierDetector.filterOutliers(points);
    }

    /**
     * Returns the points with one point per user action inserted by time: start and resume become
     * mode 11, pause mode 13, finish and plan activity changes mode 12. An action point lies on the
     * route between its neighbouring fixes. Without fixes there is nowhere to put them.
     */
    public static ArrayList<PineappleMapLocationPoint> mergeLocationArrayWithUserActionPoints(ArrayList<PineappleMapLocationPoint> points, ArrayList<PineappleUserAction> userActions) {
        ArrayList<PineappleMapLocationPoint> merged = new ArrayList<>();
        // A null action list or an empty point list returns a plain copy of the point list.
        if (userActions == null || points.isEmpty()) {
            merged.addAll(points);
            return merged;
        }
        // Sorts a copy by timestamp, so the caller's action list keeps its order; the points are
        // taken to be sorted by time already.
        ArrayList<PineappleUserAction> actions = new ArrayList<>(userActions);
        Collections.sort(actions, new Comparator<PineappleUserAction>() {
            @Override
            public int compare(PineappleUserAction o1, PineappleUserAction o2) {
                return Long.compare(o1.getTimeStamp(), o2.getTimeStamp());
            }
        });

        int actionIndex = 0;
        // Runs one step past the last fix, where next is null, so actions after the final fix are
        // still added.
        for (int i = 0; i <= points.size(); i++) {
            PineappleMapLocationPoint prev = i > 0 ? points.get(i - 1) : null;
            PineappleMapLocationPoint next = i < points.size() ? points.get(i) : null;
            // The comparison is strict, so an action with the same time as a fix goes after that
            // fix; actions before the first fix have no prev.
            while (actionIndex < actions.size() && (next == null || actions.get(actionIndex).getTimeStamp() < next.getTime())) {
                merged.add(createUserActionPoint(actions.get(actionIndex), prev, next));
                actionIndex++;
            }
            if (next != null) {
                merged.add(next);
            }
        }
        return merged;
    }

    private static PineappleMapLocationPoint createUserActionPoint(PineappleUserAction action, PineappleMapLocationPoint prev, PineappleMapLocationPoint next) {
        // Copies a neighbour so the action point carries its other fields; before the first fix
        // that neighbour is the first fix, and after the last fix it is the last one.
        PineappleMapLocationPoint point = copyPoint(prev != null ? prev : next);
        point.setTime(action.getTimeStamp());
        if (prev != null && next != null && next.getTime() > prev.getTime()) {
            // Linear in time: with prev at 1000 ms and latitude 10 and next at 3000 ms and
            // latitude 12, an action at 1500 ms gives fraction 0.25 and latitude 10.5.
            double fraction = (double) (action.getTimeStamp() - prev.getTime()) / (next.getTime() - prev.getTime());
            point.setLatitude(interpolate(prev.getLatitude(), next.getLatitude(), fraction));
            point.setLongitude(interpolate(prev.getLongitude(), next.getLongitude(), fraction));
            point.setSpeed((float) interpolate(prev.getSpeed(), next.getSpeed(), fraction));
        }
        int type = action.getActionType();
        if (type == ACTION_START || type == ACTION_RESUME) {
            point.setPointMode(POINT_MODE_ACTION_NEXT);
        } else if (type == ACTION_PAUSE) {
            point.setPointMode(POINT_MODE_ACTION_PREV);
        } else {
            point.setPointMode(POINT_MODE_ACTION_PREV_OR_NEXT);
        }
        return point;
    }

    public static int nextActivePointModeFromPoint(PineappleMapLocationPoint point, ArrayList<PineappleMapLocationPoint> points) {
        // If point is not in the list, indexOf gives -1 and the search runs from the start; when
        // no active point follows, the point's own mode is returned.
        for (int i = points.indexOf(point) + 1; i < points.size(); i++) {
            if (isActivePointMode(points.get(i).getPointMode())) {
                return points.get(i).getPointMode();
            }
        }
        return point.getPointMode();
    }

    public static int prevActivePointModeFromPoint(PineappleMapLocationPoint point, ArrayList<PineappleMapLocationPoint> points) {
        // If point is not in the list, the loop starts at -2 and does not run, so the point's own
        // mode is returned.
        for (int i = points.indexOf(point) - 1; i >= 0; i--) {
            if (isActivePointMode(points.get(i).getPointMode())) {
                return points.get(i).getPointMode();
            }
        }
        return point.getPointMode();
    }

    /**
     * 2 = default active, 3 = countdown, 4..8 = warmup, run, fast run, walk, cooldown.
     */
    private static boolean isActivePointMode(int mode) {
        return mode >= 2 && mode <= 8;
    }
    //</editor-fold>

    //<editor-fold desc="Distance, time and speed">
    public static long metersRunWithLocationPoints(ArrayList<PineappleMapLocationPoint> points) {
        // The cast drops the fraction, so 1234.9 m gives 1234.
        return (long) metersRun(points);
    }

    public static double kilometersRunWithLocationPoints(ArrayList<PineappleMapLocationPoint> points) {
        return metersRun(points) / 1000.0;
    }

    public static double hoursRunWithLocationPoints(ArrayList<PineappleMapLocationPoint> points) {
        // Sums time only over counted stretches, so pauses add no time; 30 counted minutes give
        // 0.5.
        boolean[] counted = getCountedSegments(points);
        long millis = 0;
        for (int i = 1; i < points.size(); i++) {
            if (counted[i]) {
                millis += getSegmentMillis(points.get(i - 1), points.get(i));
            }
        }
        return millis / (double) TimeUnit.HOURS.toMillis(1);
    }

    public static double averageKPHWithLocationPoints(ArrayList<PineappleMapLocationPoint> points) {
        double hours = hoursRunWithLocationPoints(points);
        // No counted time gives 0 instead of dividing by zero; 5 km over 0.5 h gives 10 km/h.
        return hours > 0 ? kilometersRunWithLocationPoints(points) / hours : 0;
    }

    /**
     * Speed in m/s between two fixes; 0 when no time passed between them.
     */
    public static float getSpeedBetweenPoints(long time1, double latitude1, double longitude1, long time2, double latitude2, double longitude2) {
        long millis = time2 - time1;
        // Zero or negative elapsed time gives 0; otherwise 100 m in 20000 ms gives 5 m/s.
        if (millis <= 0) {
            return 0;
        }
        return (float) (distanceBetween(latitude1, longitude1, latitude2, longitude2) / (millis / 1000.0));
    }

    public static float getMaxCourseSpeed(ArrayList<PineappleMapLocationPoint> points) {
        boolean[] paused = getPausedPoints(points);
        // Compares the stored speeds of points that are not paused; an empty list, or one with
        // only paused points, gives 0.
        float max = 0;
        for (int i = 0; i < points.size(); i++) {
            if (!paused[i] && points.get(i).getSpeed() > max) {
                max = points.get(i).getSpeed();
            }
        }
        return max;
    }

    public static float getMinCourseSpeed(ArrayList<PineappleMapLocationPoint> points) {
        boolean[] paused = getPausedPoints(points);
        // -1 marks that no point has been taken yet; the final max with 0 turns an empty or
        // all-paused list into 0.
        float min = -1;
        for (int i = 0; i < points.size(); i++) {
            if (!paused[i] && (min < 0 || points.get(i).getSpeed() < min)) {
                min = points.get(i).getSpeed();
            }
        }
        return Math.max(min, 0);
    }

    /**
     * Copies of the points whose speed is the average speed of their section of about 100 m of
     * counted route, so single noisy fixes do not show as the fastest or slowest pace.
     */
    public static ArrayList<PineappleMapLocationPoint> getLocationsArrayWithAverageSpeedPerSection(ArrayList<PineappleMapLocationPoint> points) {
        ArrayList<PineappleMapLocationPoint> result = new ArrayList<>();
        // Works on copies so the caller's points keep their recorded speeds.
        for (PineappleMapLocationPoint point : points) {
            result.add(copyPoint(point));
        }
        boolean[] counted = getCountedSegments(result);
        int sectionStart = 0;
        double meters = 0;
        long millis = 0;
        for (int i = 1; i < result.size(); i++) {
            // Uncounted stretches add nothing but the loop still moves past them, so their points
            // take the speed of the section around them.
            if (counted[i]) {
                meters += getSegmentMeters(result.get(i - 1), result.get(i));
                millis += getSegmentMillis(result.get(i - 1), result.get(i));
            }
            // A section closes once it reaches 100 m or at the last point: stretches of 40, 40 and
            // 30 m taking 8, 8 and 6 s close at point 3 with 110 m over 22 s, so points 0 to 3 get
            // 5 m/s and the next section starts at point 4.
            if (meters >= SPEED_SECTION_METERS || i == result.size() - 1) {
                // A section with no counted time keeps the points' own speeds.
                if (millis > 0) {
                    float speed = (float) (meters / (millis / 1000.0));
                    for (int k = sectionStart; k <= i; k++) {
                        result.get(k).setSpeed(speed);
                    }
                }
                sectionStart = i + 1;
                meters = 0;
                millis = 0;
            }
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="Smoothed routes">
    public static ArrayList<LatLng> getSmoothMapRoute(ArrayList<PineappleMapLocationPoint> points) {
        ArrayList<LatLng> route = new ArrayList<>();
        // A null list gives an empty route; getSmoothMapRouteWithPace itself has no null check.
        if (points == null) {
            return route;
        }
        for (PineappleMapPNPoint point : getSmoothMapRouteWithPace(points)) {
            route.add(point.getLatLng());
        }
        return route;
    }

    /**
     * The route as a uniform cubic B-spline through the fixes (first and last fix kept), with the
     * speed blended the same way and the paused flag of the stretch each piece belongs to.
     */
    public static ArrayList<PineappleMapPNPoint> getSmoothMapRouteWithPace(ArrayList<PineappleMapLocationPoint> points) {
        ArrayList<PineappleMapPNPoint> route = new ArrayList<>();
        int count = points.size();
        boolean[] paused = getPausedPoints(points);
        boolean[] counted = getCountedSegments(points);
        // With fewer than three fixes no curve is built; the fixes are returned with their own
        // speeds and paused flags.
        if (count < 3) {
            for (int i = 0; i < count; i++) {
                PineappleMapLocationPoint point = points.get(i);
                route.add(new PineappleMapPNPoint(new LatLng(point.getLatitude(), point.getLongitude()), point.getSpeed(), paused[i]));
            }
            return route;
        }
        // control points are the fixes with the first and last one tripled, so the curve starts
        // and ends on them; piece s runs from about fix s-1 to fix s.
        for (int s = 0; s <= count; s++) {
            // clamp repeats the first and last fix: at s = 0 the control points are fixes 0, 0, 0
            // and 1, and t = 0 gives (fix0 + 4 * fix0 + fix0) / 6 = fix 0.
            PineappleMapLocationPoint p0 = points.get(clamp(s - 2, count));
            PineappleMapLocationPoint p1 = points.get(clamp(s - 1, count));
            PineappleMapLocationPoint p2 = points.get(clamp(s, count));
            PineappleMapLocationPoint p3 = points.get(clamp(s + 1, count));
            // An inner piece is paused when its stretch from fix s-1 to fix s does not count; the
            // two end pieces take the paused flag of the first or last fix.
            boolean isPaused = (s >= 1 && s < count) ? !counted[s] : paused[clamp(s, count)];
            // The last piece adds t = 1, which lands on the last fix, so count fixes give 4 *
            // (count + 1) + 1 route points; 3 fixes give 17.
            int steps = (s == count) ? SMOOTH_STEPS_PER_POINT + 1 : SMOOTH_STEPS_PER_POINT;
            for (int j = 0; j < steps; j++) {
                double t = j / (double) SMOOTH_STEPS_PER_POINT;
                double latitude = bSpline(p0.getLatitude(), p1.getLatitude(), p2.getLatitude(), p3.getLatitude(), t);
                double longitude = bSpline(p0.getLongitude(), p1.getLongitude(), p2.getLongitude(), p3.getLongitude(), t);
                float speed = (float) bSpline(p0.getSpeed(), p1.getSpeed(), p2.getSpeed(), p3.getSpeed(), t);
                route.add(new PineappleMapPNPoint(new LatLng(latitude, longitude), speed, isPaused));
            }
        }
        return route;
    }

    private static double bSpline(double p0, double p1, double p2, double p3, double t) {
        double t2 = t * t;
        double t3 = t2 * t;
        // The four weights add up to 6 for every t and none is negative in 0..1, so the result is
        // a weighted average that stays within the control values; at t = 0 the weights are 1, 4,
        // 1 and 0, so inner fixes are approached but not hit.
        return ((1 - t) * (1 - t) * (1 - t) * p0 + (3 * t3 - 6 * t2 + 4) * p1 + (-3 * t3 + 3 * t2 + 3 * t + 1) * p2 + t3 * p3) / 6;
    }

    private static int clamp(int index, int count) {
        return Math.max(0, Math.min(count - 1, index));
    }
    //</editor-fold>

    //<editor-fold desc="Splits">
    public static ArrayList<PineappleDistanceSplit> build250SplitsArray(long durationMs, long totalMeters, ArrayList<PineappleMapLocationPoint> points) {
        return buildSplitsArray(250, durationMs, totalMeters, points);
    }

    public static ArrayList<PineappleDistanceSplit> build500SplitsArray(long durationMs, long totalMeters, ArrayList<PineappleMapLocationPoint> points) {
        return buildSplitsArray(500, durationMs, totalMeters, points);
    }

    public static ArrayList<PineappleDistanceSplit> build1000SplitsArray(long durationMs, long totalMeters, ArrayList<PineappleMapLocationPoint> points) {
        return buildSplitsArray(1000, durationMs, totalMeters, points);
    }

    public static ArrayList<PineappleDistanceSplit> build2000SplitsArray(long durationMs, long totalMeters, ArrayList<PineappleMapLocationPoint> points) {
        return buildSplitsArray(2000, durationMs, totalMeters, points);
    }

    /**
     * One split per full splitMeters of counted route, timed by the fixes around each mark, plus a
     * partial split for the rest up to totalMeters, which takes the rest of the workout duration.
     * The factor is the split's speed relative to the fastest split on a 0..10 scale (the split row
     * shows factor * 10 on its 100 step bar).
     */
    private static ArrayList<PineappleDistanceSplit> buildSplitsArray(int splitMeters, long durationMs, long totalMeters, ArrayList<PineappleMapLocationPoint> points) {
        ArrayList<PineappleDistanceSplit> splits = new ArrayList<>();
        // No points give no splits, even when totalMeters is positive.
        if (points.isEmpty()) {
            return splits;
        }
        boolean[] counted = getCountedSegments(points);
        double meters = 0;
        long millis = 0;
        long lastMarkMillis = 0;
        for (int i = 1; i < points.size(); i++) {
            if (!counted[i]) {
                continue;
            }
            PineappleMapLocationPoint from = points.get(i - 1);
            PineappleMapLocationPoint to = points.get(i);
            double segmentMeters = getSegmentMeters(from, to);
            long segmentMillis = getSegmentMillis(from, to);
            // The next mark is the distance at which the next full split ends, e.g. 3000 m when
            // two 1000 m splits exist.
            double mark = (splits.size() + 1) * (double) splitMeters;
            // A while loop because one long stretch can cross several marks; the segmentMeters > 0
            // test guards the division and keeps the loop finite.
            while (segmentMeters > 0 && mark <= meters + segmentMeters) {
                double fraction = (mark - meters) / segmentMeters;
                // Time at the mark is interpolated within the stretch: with 900 m done after
                // 270000 ms and a 200 m stretch taking 60000 ms, mark 1000 gives fraction 0.5 and
                // 300000 ms, a 5:00 per km split.
                long markMillis = millis + (long) (fraction * segmentMillis);
                LatLng mapPoint = new LatLng(interpolate(from.getLatitude(), to.getLatitude(), fraction),
                        interpolate(from.getLongitude(), to.getLongitude(), fraction));
                splits.add(new PineappleDistanceSplit(mark, markMillis - lastMarkMillis, splitMeters, mapPoint, false));
                lastMarkMillis = markMillis;
                mark = (splits.size() + 1) * (double) splitMeters;
            }
            meters += segmentMeters;
            millis += segmentMillis;
        }
        // totalMeters comes from the caller and can differ from the summed route; the rest gets a
        // partial split only when it is positive.
        double restMeters = totalMeters - splits.size() * (double) splitMeters;
        if (restMeters > 0) {
            PineappleMapLocationPoint last = points.get(points.size() - 1);
            // The rest takes whichever is larger, counted route time or durationMs: 2300 m, with
            // two full splits ending at 600000 ms and a duration of 720000 ms, leaves 300 m in
            // 120000 ms, a pace of 400000 ms per km.
            long restMillis = Math.max(millis, durationMs) - lastMarkMillis;
            splits.add(new PineappleDistanceSplit(totalMeters, restMillis, restMeters,
                    new LatLng(last.getLatitude(), last.getLongitude()), true));
        }

        // Full splits come first; only when none has a pace can the partial split be chosen, and
        // then no split gets isFastest set.
        PineappleDistanceSplit fastest = getFastestSplit(splits, false);
        if (fastest == null) {
            fastest = getFastestSplit(splits, true);
        } else {
            fastest.isFastest = true;
        }
        for (PineappleDistanceSplit split : splits) {
            if (fastest != null && split.pace > 0) {
                // The fastest split gets 10 and a split twice as slow gets 5; splits with pace 0
                // keep factor 0.
                split.factor = Math.min(1f, (float) fastest.pace / split.pace) * 10;
            }
        }
        return splits;
    }

    private static PineappleDistanceSplit getFastestSplit(ArrayList<PineappleDistanceSplit> splits, boolean withPartial) {
        PineappleDistanceSplit fastest = null;
        for (PineappleDistanceSplit split : splits) {
            // Strict less-than keeps the first of two equally fast splits.
            if ((withPartial || !split.isPartialSplit) && split.pace > 0 && (fastest == null || split.pace < fastest.pace)) {
                fastest = split;
            }
        }
        return fastest;
    }

    public static class PineappleDistanceSplit {
        private double meters;
        private long duration;
        private long pace;
        private float factor;
        private boolean isFastest;
        private boolean isPartialSplit;
        private LatLng mapPoint;

        /**
         * @param meters   route distance at the end of the split
         * @param duration time spent on the split in ms
         * @param length   length of the split in meters, for its pace
         */
        PineappleDistanceSplit(double meters, long duration, double length, LatLng mapPoint, boolean isPartialSplit) {
            this.meters = meters;
            this.duration = duration;
            // Pace scales the duration to one km, so 120000 ms over 300 m gives 400000 ms; the
            // cast drops any fraction.
            this.pace = (long) (duration / (length / 1000.0));
            this.mapPoint = mapPoint;
            this.isPartialSplit = isPartialSplit;
        }

        public double getMeters() {
            return meters;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * Pace in ms per km.
         */
        public long getPace() {
            return pace;
        }

        public float getFactor() {
            return factor;
        }

        public boolean isFastest() {
            return isFastest;
        }

        public boolean isPartialSplit() {
            return isPartialSplit;
        }

        public LatLng getMapPoint() {
            return mapPoint;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    private static double metersRun(ArrayList<PineappleMapLocationPoint> points) {
        boolean[] counted = getCountedSegments(points);
        double meters = 0;
        for (int i = 1; i < points.size(); i++) {
            if (counted[i]) {
                meters += getSegmentMeters(points.get(i - 1), points.get(i));
            }
        }
        return meters;
    }

    /**
     * Entry i tells whether the stretch from point i-1 to point i counts (entry 0 is unused).
     */
    private static boolean[] getCountedSegments(ArrayList<PineappleMapLocationPoint> points) {
        boolean[] counted = new boolean[points.size()];
        boolean afterPause = false;
        for (int i = 0; i < points.size(); i++) {
            int mode = points.get(i).getPointMode();
            if (i > 0) {
                counted[i] = !afterPause && mode != POINT_MODE_PAUSED && points.get(i - 1).getPointMode() != POINT_MODE_PAUSED;
            }
            // The flag changes only after entry i is set, so the stretch into a pause point still
            // counts and the stretch into a resume point does not: modes 2, 13, 1, 11, 2 give
            // entries unused, true, false, false, true.
            if (mode == POINT_MODE_ACTION_PREV) {
                afterPause = true;
            } else if (mode == POINT_MODE_ACTION_NEXT) {
                afterPause = false;
            }
        }
        return counted;
    }

    /**
     * Entry i tells whether point i was taken while paused.
     */
    private static boolean[] getPausedPoints(ArrayList<PineappleMapLocationPoint> points) {
        boolean[] paused = new boolean[points.size()];
        boolean afterPause = false;
        for (int i = 0; i < points.size(); i++) {
            int mode = points.get(i).getPointMode();
            // Resume clears the flag before marking and pause sets it after, so neither action
            // point is itself paused: modes 2, 13, 1, 11, 2 give false, false, true, false, false,
            // and mode 12 changes nothing.
            if (mode == POINT_MODE_ACTION_NEXT) {
                afterPause = false;
            }
            paused[i] = afterPause || mode == POINT_MODE_PAUSED;
            if (mode == POINT_MODE_ACTION_PREV) {
                afterPause = true;
            }
        }
        return paused;
    }

    private static double getSegmentMeters(PineappleMapLocationPoint from, PineappleMapLocationPoint to) {
        return distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    private static long getSegmentMillis(PineappleMapLocationPoint from, PineappleMapLocationPoint to) {
        // A fix earlier than the one before it adds no time instead of negative time.
        return Math.max(0, to.getTime() - from.getTime());
    }

    /**
     * Great-circle distance in meters (haversine).
     */
    private static double distanceBetween(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLng = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // A difference of 0.001 degree of latitude comes to about 111.2 m.
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double interpolate(double from, double to, double fraction) {
        return from + (to - from) * fraction;
    }

    private static PineappleMapLocationPoint copyPoint(PineappleMapLocationPoint point) {
        PineappleMapLocationPoint copy = new PineappleMapLocationPoint();
        copy.setTime(point.getTime());
        copy.setAccuracy(point.getAccuracy());
        copy.setAltitude(point.getAltitude());
        copy.setBearing(point.getBearing());
        copy.setSpeed(point.getSpeed());
        copy.setLatitude(point.getLatitude());
        copy.setLongitude(point.getLongitude());
        // Only the fields set here are carried over; the copy is a new object, so changing it
        // leaves the source point as it was.
        copy.provider = point.provider;
        copy.setPointMode(point.getPointMode());
        return copy;
    }
    //</editor-fold>
}
