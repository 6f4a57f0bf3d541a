/*
 * Checks PineappleMapLocationRouteUtils against made-up northbound runs whose distances and times
 * are known in advance. The helpers point and addRun turn metres north into latitude with the same
 * sphere radius, so a steady 4 m/s run over 625 s is exactly 2500 m. Each test hands its list
 * straight to the static methods. Coverage includes total distance, time and speed, the
 * 250/1000/2000 m split builders, outlier filtering, and merging user actions into the point list,
 * where paused stretches must drop out of both distance and time.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleUserAction;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Route maths on made-up runs heading north: 1 degree of latitude is 111195.08 m on the sphere the
 * class uses.
 */
public class PineappleMapLocationRouteUtilsTest {

    /**
     * The radius, 6371008.8 m, must be the one the class under test uses for the asserted
     * distances to hold within 0.1 m.
     */
    private static final double METERS_PER_DEGREE = 6371008.8 * Math.PI / 180;

    /**
     * Longitude stays at 13, so all movement is north and the distance between two points is the
     * difference of their northMeters. Times are whole seconds turned into milliseconds.
     */
    private static PineappleMapLocationPoint point(long seconds, double northMeters, float speed, int mode) {
        PineappleMapLocationPoint point = new PineappleMapLocationPoint();
        point.setTime(seconds * 1000);
        point.setLatitude(52 + northMeters / METERS_PER_DEGREE);
        point.setLongitude(13);
        point.setSpeed(speed);
        point.setPointMode(mode);
        return point;
    }

    /**
     * A fix every 5 s from second `from` to second `to`, running north at about 4 m/s from
     * northMeters on.
     */
    private static void addRun(ArrayList<PineappleMapLocationPoint> points, long from, long to, double northMeters) {
        for (long t = from; t <= to; t += 5) {
            points.add(point(t, northMeters + 4 * (t - from), (float) (4 + 0.3 * Math.sin(t)), 2));
        }
    }

    @Test
    public void distanceTimeAndSplitsOfSteadyRun() {
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        // Running from 0 to 625 s gives 126 fixes and 2500 m. 625 s is 0.17361 h, and 2.5 km over
        // 0.17361 h is 14.4 km/h.
        addRun(points, 0, 625, 0);

        assertEquals(2500, PineappleMapLocationRouteUtils.kilometersRunWithLocationPoints(points) * 1000, 0.1);
        assertEquals(625.0 / 3600, PineappleMapLocationRouteUtils.hoursRunWithLocationPoints(points), 1e-9);
        assertEquals(14.4, PineappleMapLocationRouteUtils.averageKPHWithLocationPoints(points), 0.01);

        long totalMeters = PineappleMapLocationRouteUtils.metersRunWithLocationPoints(points);
        // Split meters are cumulative: 1000, 2000, then 2500 for the partial last split. Each full
        // km at 4 m/s takes 250 s. The last 500 m take 125 s, which is again 250 s per km as pace,
        // and its factor of 10 equals that of the full splits.
        ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> splits =
                PineappleMapLocationRouteUtils.build1000SplitsArray(625000, totalMeters, points);
        assertEquals(3, splits.size());
        assertEquals(1000, splits.get(0).getMeters(), 0);
        assertEquals(2000, splits.get(1).getMeters(), 0);
        assertEquals(250000, splits.get(0).getDuration(), 100);
        assertEquals(250000, splits.get(1).getPace(), 100);
        // The split's map point sits on the 1000 m mark of the route.
        assertEquals(52 + 1000 / METERS_PER_DEGREE, splits.get(0).getMapPoint().latitude, 1e-6);
        assertFalse(splits.get(1).isPartialSplit());
        // the last 500 m take the rest of the workout time
        assertTrue(splits.get(2).isPartialSplit());
        assertEquals(totalMeters, splits.get(2).getMeters(), 0);
        assertEquals(125000, splits.get(2).getDuration(), 100);
        assertEquals(250000, splits.get(2).getPace(), 600);
        assertEquals(10, splits.get(2).getFactor(), 0.02);
        // All three splits have the same pace within tolerance, yet exactly one is marked fastest.
        int fastest = 0;
        for (PineappleMapLocationRouteUtils.PineappleDistanceSplit split : splits) {
            fastest += split.isFastest() ? 1 : 0;
        }
        assertEquals(1, fastest);

        // 2500 m makes ten 250 m splits, or one full 2000 m split plus a partial one.
        assertEquals(10, PineappleMapLocationRouteUtils.build250SplitsArray(625000, totalMeters, points).size());
        assertEquals(2, PineappleMapLocationRouteUtils.build2000SplitsArray(625000, totalMeters, points).size());
    }

    @Test
    public void slowerSplitHasSmallerFactor() {
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        // The first km at 4 m/s takes 250 s. The second runs from 1000 m at 250 s to 2000 m at 750
        // s, giving a pace of 500 s per km. At half the speed of the fastest split, its factor is
        // 5 against 10.
        addRun(points, 0, 250, 0);
        // the second kilometre at 2 m/s
        for (long t = 255; t <= 750; t += 5) {
            points.add(point(t, 1000 + 2 * (t - 250), 2, 2));
        }
        ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> splits =
                PineappleMapLocationRouteUtils.build1000SplitsArray(750000, PineappleMapLocationRouteUtils.metersRunWithLocationPoints(points), points);

        assertTrue(splits.get(0).isFastest());
        assertFalse(splits.get(1).isFastest());
        assertEquals(10, splits.get(0).getFactor(), 0.01);
        assertEquals(5, splits.get(1).getFactor(), 0.05);
        assertEquals(500000, splits.get(1).getPace(), 1000);
    }

    @Test
    public void farOutlierIsFilteredOut() {
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        addRun(points, 0, 300, 0);
        // a fix 5.5 km off the route, with the speed the GPS service derives for such a jump
        PineappleMapLocationPoint outlier = point(152, 5500, 5500 / 2f, 2);
        // Indices 0 to 30 hold the fixes from 0 to 150 s, so index 31 puts the outlier between the
        // fixes at 150 and 155 s.
        points.add(31, outlier);

        // The jump out and back is 4900 + 4880 m, plus the remaining 1180 m of route, about 10960
        // m in total.
        assertTrue(PineappleMapLocationRouteUtils.metersRunWithLocationPoints(points) > 10000);

        ArrayList<PineappleMapLocationPoint> filtered = PineappleMapLocationRouteUtils.filterPointsList(points);
        assertFalse(filtered.contains(outlier));
        assertEquals(points.size() - 1, filtered.size());
        // Without the outlier, the distance is 300 s at 4 m/s.
        assertEquals(1200, PineappleMapLocationRouteUtils.metersRunWithLocationPoints(filtered), 1);
    }

    /**
     * Start at -2 s, run 0..300 s, pause at 302 s, walk on while paused (mode 1 fixes), resume at
     * 398 s, run 400..700 s, finish. Only the running counts: 1200 + 4 + 4 + 1200 m in
     * 2 + 300 + 2 + 2 + 300 s (the action points lie on the route between their fixes).
     */
    @Test
    public void pausedStretchesAreMergedAndLeftOutOfDistanceAndTime() {
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        addRun(points, 0, 300, 0);
        for (long t = 310; t <= 390; t += 10) {
            points.add(point(t, 1200 + 2 * (t - 300), 2, 1));
        }
        addRun(points, 400, 700, 1400);
        ArrayList<PineappleUserAction> actions = new ArrayList<>(Arrays.asList(
                new PineappleUserAction(1, -2000),
                new PineappleUserAction(3, 302000),
                new PineappleUserAction(4, 398000),
                new PineappleUserAction(2, 398000)));

        // without the actions the paused fixes alone are left out
        assertEquals(2400, PineappleMapLocationRouteUtils.metersRunWithLocationPoints(points), 1);

        ArrayList<PineappleMapLocationPoint> merged = PineappleMapLocationRouteUtils.mergeLocationArrayWithUserActionPoints(points, actions);
        assertEquals(points.size() + 4, merged.size());
        // The start action is inserted at index 0 and moves the 61 fixes of the first run to
        // indices 1 to 61, so the pause action lands at 62.
        PineappleMapLocationPoint pausePoint = merged.get(62);
        assertEquals(11, merged.get(0).getPointMode());
        assertEquals(13, pausePoint.getPointMode());
        assertEquals(302000, pausePoint.getTime());
        // The pause point is interpolated between the fix at 300 s (1200 m) and the one at 310 s
        // (1220 m): 1200 + 20 × 2/10 = 1204 m.
        assertEquals(52 + 1204 / METERS_PER_DEGREE, pausePoint.getLatitude(), 1e-7);
        // Both neighbour lookups skip the action points and land on running fixes of mode 2.
        assertEquals(2, PineappleMapLocationRouteUtils.prevActivePointModeFromPoint(pausePoint, merged));
        assertEquals(2, PineappleMapLocationRouteUtils.nextActivePointModeFromPoint(merged.get(0), merged));

        assertEquals(2408, PineappleMapLocationRouteUtils.kilometersRunWithLocationPoints(merged) * 1000, 0.5);
        assertEquals(606.0 / 3600, PineappleMapLocationRouteUtils.hoursRunWithLocationPoints(merged), 1e-9);

        // the second kilometre spans the pause but its time does not
        ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> splits = PineappleMapLocationRouteUtils.build1000SplitsArray(606000,
                PineappleMapLocationRouteUtils.metersRunWithLocationPoints(merged), merged);
        // The first km ends at 250 s, 252 s after the start at -2 s. The second covers 200 m in 50
        // s, 4 m in 2 s up to the pause, 4 m in 2 s after resuming, and 792 m in 198 s. That makes
        // 252 s, with the 96 s pause left out.
        assertEquals(252000, splits.get(0).getDuration(), 100);
        assertEquals(252000, splits.get(1).getDuration(), 100);
    }

    @Test
    public void pauseWithoutFixesIsLeftOutOfTime() {
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        addRun(points, 0, 300, 0);
        addRun(points, 400, 700, 1400);
        ArrayList<PineappleUserAction> actions = new ArrayList<>(Arrays.asList(
                new PineappleUserAction(1, 0),
                new PineappleUserAction(3, 302000),
                new PineappleUserAction(4, 398000),
                new PineappleUserAction(2, 398000)));

        ArrayList<PineappleMapLocationPoint> merged = PineappleMapLocationRouteUtils.mergeLocationArrayWithUserActionPoints(points, actions);

        // The action points are interpolated on the straight 1200 to 1400 m stretch between the
        // fixes at 300 and 400 s: 1204 m at 302 s and 1396 m at 398 s. That gives 1200 + 4 + 4 +
        // 1200 m in 300 + 2 + 2 + 300 s, with the pause between them left out.
        assertEquals(2408, PineappleMapLocationRouteUtils.metersRunWithLocationPoints(merged), 1);
        assertEquals(604.0 / 3600, PineappleMapLocationRouteUtils.hoursRunWithLocationPoints(merged), 1e-9);
    }
}
