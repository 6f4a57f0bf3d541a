/*
 * Drops location points whose speed lies far outside the spread of all speeds. filterOutliers
 * copies each point's speed into an array through getSpeedValues and takes two percentiles with
 * Apache Commons Math. It widens the gap between them by a factor of two on both sides and keeps
 * the points whose speed falls inside that band, in their input order.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleUtils;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

import java.util.ArrayList;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class PineappleMapIQROutlierDetector {

    private static final double DEFAULT_IQR_FACTOR = 2.;

    public static ArrayList<PineappleMapLocationPoint> filterOutliers(ArrayList<PineappleMapLocationPoint> pineappleMapLocationPoints) {
        DescriptiveStatistics mapRunningPointsDescriptiveStatistics = new DescriptiveStatistics(getSpeedValues(pineappleMapLocationPoints));
        double quartile1 = mapRunningPointsDescriptiveStatistics.getPercentile(1.0);
        double quartile3 = mapRunningPointsDescriptiveStatistics.getPercentile(75.);
        // Example: a lower percentile of 2 and a 75th percentile of 4 give a gap of 2, widened to
        // 4, so the band runs from -2 to 8.
        double iqrFactor = (quartile3 - quartile1) * DEFAULT_IQR_FACTOR;
        double minBeforeOutliersRemoved = quartile1 - iqrFactor;
        double maxBeforeOutliersRemoved = quartile3 + iqrFactor;

        ArrayList<PineappleMapLocationPoint> filteredMapLocationPoints = new ArrayList<>();

        for (PineappleMapLocationPoint locationPoint : pineappleMapLocationPoints) {
            double currentSpeed = locationPoint.getSpeed();
            // Speeds exactly on either bound are kept; only values strictly beyond them are
            // skipped.
            if (currentSpeed > maxBeforeOutliersRemoved || currentSpeed < minBeforeOutliersRemoved) {
                continue;
            } else {
                filteredMapLocationPoints.add(locationPoint);
            }
        }
        return filteredMapLocationPoints;
    }

    private static double[] getSpeedValues(ArrayList<PineappleMapLocationPoint> pineappleMapLocationPoints) {
        double[] speedValues = new double[pineappleMapLocationPoints.size()];
        for (int i = 0; i < pineappleMapLocationPoints.size(); i++) {
            speedValues[i] = pineappleMapLocationPoints.get(i).getSpeed();
        }
        return speedValues;
    }
}
