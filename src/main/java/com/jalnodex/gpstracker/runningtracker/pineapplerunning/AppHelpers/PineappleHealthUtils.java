/*
 * Estimates calories for recorded runs and breaks heart-rate samples into zones. Calories are a
 * sum of per-segment estimates over each pair of neighbouring location points. Segment speed and
 * duration come from PineappleMapLocationRouteUtils, and each estimate is scaled by body weight.
 * The two history methods first filter the stored points and merge them with the run's user
 * actions, then write the total back into the PineappleHistoryData object. getHeartRateList sorts
 * heart-rate samples into six fixed bpm bands and passes them to setHRPercentValues, which makes
 * the zone percentages add up to 100; getHeartRateValues separately reduces a bpm list to minimum,
 * average and maximum.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHeartRate;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class PineappleHealthUtils {
    /**
     * Returns 0 for a null or empty list, and also for a weight that is zero, negative or NaN,
     * since !(w > 0) catches all three. A single point forms no pair, so the loop never runs and
     * the total is 0; otherwise each segment i-1 to i is estimated on its own and added.
     */
    public static double caloriesBurnedRunningThroughLocations(ArrayList<PineappleMapLocationPoint> locationsArray, double userWeight) {
        if (!PineappleRunTraclUtils.isValidArrayListAndHasValue(locationsArray)) {
            return 0;
        }
        if (!(userWeight > 0))
            return 0.0;
        double caloriesBurnedTotal = 0;
        for (int i = 1; i < locationsArray.size() ; i++) {
            caloriesBurnedTotal  += PineappleHealthUtils.caloriesBurnedRunningFromLocation(locationsArray.get(i-1), locationsArray.get(i), userWeight);
        }
        return caloriesBurnedTotal;
    }

    /**
     * Wraps the two points in a list so the route utilities return the speed in km/h and the
     * duration in hours for this segment only. The rate is linear in speed: 10 km/h gives 10 ×
     * 70.625 − 11.875 = 694.375. Below about 0.168 km/h it would go negative, so it is clamped to
     * 0 and a standing segment adds nothing rather than subtracting.
     */
    private static double caloriesBurnedRunningFromLocation(PineappleMapLocationPoint locationFrom, PineappleMapLocationPoint locationTo, double userWeight) {
        double averagePace = PineappleMapLocationRouteUtils.averageKPHWithLocationPoints(new ArrayList<>(Arrays.asList(locationFrom, locationTo)));
        double ratePerMinute = (averagePace * 70.625) - 11.875;
        ratePerMinute = Math.max(0.0, ratePerMinute);
        double averageHours = PineappleMapLocationRouteUtils.hoursRunWithLocationPoints(new ArrayList<>(Arrays.asList(locationFrom, locationTo)));

        return caloriesBurnedWithEnergyMultiplier(ratePerMinute, averageHours, userWeight);
    }

    /**
     * The rate is multiplied by hours, then raised or lowered by (weight − 68) / 70 of itself.
     * Example: 694.375 over 0.01 h gives 6.94375; at weight 68 the multiplier is 0 and that is the
     * result, at 138 it is 1 and the result doubles to 13.8875, and at 54 it is −0.2, giving
     * 5.555. The caller only passes weights above 0, so the multiplier stays above −68/70 and the
     * result never turns negative.
     */
    private static double caloriesBurnedWithEnergyMultiplier(double ratePerMinute, double hours, double userWeight) {
        double caloriesBurned = ratePerMinute * hours;
        double energyMultiplier = (userWeight - 68) / 70;
        double caloriesBurnedPerWeight = caloriesBurned * energyMultiplier;
        return caloriesBurned + caloriesBurnedPerWeight;
    }

    /**
     * Mutates the PineappleHistoryData objects held by the DataManager singleton in place, so
     * callers see the new values through that shared list. Only entries that have points, have
     * user actions and hold exactly 0 calories are computed. An entry with a non-zero value is
     * left alone, while one whose estimate comes out as 0 is recomputed on every call.
     */
    public static void addCaloriesToHistoryArray(double userWeight) {
        ArrayList<PineappleHistoryData> historyArray = DataManager.getInstance().getHistoryArray();
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(historyArray)) {
            for (PineappleHistoryData historyData : historyArray) {
                if (PineappleRunTraclUtils.isValidArrayListAndHasValue(historyData.getLocationPointsArray())) {
                    if (historyData.getCaloriesBurned() == 0 && PineappleRunTraclUtils.isValidArrayListAndHasValue(historyData.getUserActions())) {
                        ArrayList<PineappleMapLocationPoint> filteredLocations = PineappleMapLocationRouteUtils.filterPointsList(historyData.getLocationPointsArray());
                        ArrayList<PineappleMapLocationPoint> locationPoints = PineappleMapLocationRouteUtils.mergeLocationArrayWithUserActionPoints(filteredLocations, historyData.getUserActions());
                        double caloriesBurned = PineappleHealthUtils.caloriesBurnedRunningThroughLocations(locationPoints, userWeight);
                        historyData.setCaloriesBurned(caloriesBurned);
                    }
                }
            }
        }
    }

    /**
     * Unlike addCaloriesToHistoryArray, this overwrites any existing calorie value. Nothing is
     * written when the run has no points or no user actions.
     */
    public static void addCaloriesToHistory(PineappleHistoryData historyData, double userWeight) {
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(historyData.getLocationPointsArray())) {
            if (PineappleRunTraclUtils.isValidArrayListAndHasValue(historyData.getUserActions())) {
                ArrayList<PineappleMapLocationPoint> filteredLocations = PineappleMapLocationRouteUtils.filterPointsList(historyData.getLocationPointsArray());
                ArrayList<PineappleMapLocationPoint> locationPoints = PineappleMapLocationRouteUtils.mergeLocationArrayWithUserActionPoints(filteredLocations, historyData.getUserActions());
                double caloriesBurned = PineappleHealthUtils.caloriesBurnedRunningThroughLocations(locationPoints, userWeight);
                historyData.setCaloriesBurned(caloriesBurned);
            }
        }
    }

    /**
     * Holds one bpm band's share of a session. zone runs from 1 (186–200 bpm) to 6 (everything
     * outside 130–200). time is the sum of timestamp gaps credited to the band, bpmArray keeps
     * each sample that fell in it, and percent is the whole-number share of total time set by
     * setHRPercentValues.
     */
    public static class HeartRateZone {
        private int zone;
        private long time;
        private ArrayList<Integer> bpmArray = new ArrayList<>();
        private int percent;

        HeartRateZone() {

        }

        public int getZone() {
            return zone;
        }

        public void setZone(int zone) {
            this.zone = zone;
        }

        public ArrayList<Integer> getBpmArray() {
            return bpmArray;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }
    }

    /**
     * Working record for largest-remainder rounding: type holds the zone number, percent the
     * floored share, and point the fraction that floor dropped.
     */
    private static class HRPercent {
        int type;
        int percent;
        float point;
        HRPercent(int type, int percent, float point) {
            this.type = type;
            this.percent = percent;
            this.point = point;
        }
    }

    /**
     * Both bounds are inclusive, so 185 falls in zone 2 and 186 in zone 1.
     */
    private static class HRRange {
        private int low;
        private int high;

        HRRange(int low, int high) {
            this.low = low;
            this.high = high;
        }

        public boolean inRange(int point) {
            return point >= this.low && point <= this.high;
        }
    }

    /**
     * Each sample goes into the first band whose range holds it. The gap from the previous
     * sample's timestamp is credited to the current sample's band, so the first sample adds its
     * bpm but no time. Example: (t=0, 150 bpm) then (t=5, 190 bpm) gives zone 4 one bpm and 0
     * time, and zone 1 one bpm and 5 time. A null or empty list still returns all six zones with
     * zero time and percent.
     */
    public static ArrayList<HeartRateZone> getHeartRateList(ArrayList<PineappleHeartRate> heartRateArray) {
        ArrayList<HeartRateZone> result = new ArrayList<>();

        HeartRateZone hr1 = new HeartRateZone();
        hr1.setZone(1);

        HeartRateZone hr2 = new HeartRateZone();
        hr2.setZone(2);

        HeartRateZone hr3 = new HeartRateZone();
        hr3.setZone(3);

        HeartRateZone hr4 = new HeartRateZone();
        hr4.setZone(4);

        HeartRateZone hr5 = new HeartRateZone();
        hr5.setZone(5);

        HeartRateZone hr6 = new HeartRateZone();
        hr6.setZone(6);

        HRRange hr1Range = new HRRange(186, 200);
        HRRange hr2Range = new HRRange(172, 185);
        HRRange hr3Range = new HRRange(158, 171);
        HRRange hr4Range = new HRRange(144, 157);
        HRRange hr5Range = new HRRange(130, 143);

        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(heartRateArray)) {
            for (int i = 0; i < heartRateArray.size(); i++) {
                PineappleHeartRate data = heartRateArray.get(i);
                int heart = data.getBpm();
                if (hr1Range.inRange(heart)) {
                    hr1.getBpmArray().add(heart);
                    if (i > 0) {
                        hr1.setTime(hr1.getTime() + (data.getTimeStamp() - heartRateArray.get(i - 1).getTimeStamp()));
                    }
                } else if (hr2Range.inRange(heart)) {
                    hr2.getBpmArray().add(heart);
                    if (i > 0) {
                        hr2.setTime(hr2.getTime() + (data.getTimeStamp() - heartRateArray.get(i - 1).getTimeStamp()));
                    }
                } else if (hr3Range.inRange(heart)) {
                    hr3.getBpmArray().add(heart);
                    if (i > 0) {
                        hr3.setTime(hr3.getTime() + (data.getTimeStamp() - heartRateArray.get(i - 1).getTimeStamp()));
                    }
                } else if (hr4Range.inRange(heart)) {
                    hr4.getBpmArray().add(heart);
                    if (i > 0) {
                        hr4.setTime(hr4.getTime() + (data.getTimeStamp() - heartRateArray.get(i - 1).getTimeStamp()));
                    }
                } else if (hr5Range.inRange(heart)) {
                    hr5.getBpmArray().add(heart);
                    if (i > 0) {
                        hr5.setTime(hr5.getTime() + (data.getTimeStamp() - heartRateArray.get(i - 1).getTimeStamp()));
                    }
                } else {
                    hr6.getBpmArray().add(heart);
                    if (i > 0) {
                        hr6.setTime(hr6.getTime() + (data.getTimeStamp() - heartRateArray.get(i - 1).getTimeStamp()));
                    }
                }
            }
        }
        // Keep the zones in order 1 to 6, because setHRPercentValues matches percentages back to
        // zones by list index.
        result.add(hr1);
        result.add(hr2);
        result.add(hr3);
        result.add(hr4);
        result.add(hr5);
        result.add(hr6);

        return setHRPercentValues(result);
    }

    /**
     * With no total time (empty input or a single sample), every percentage stays 0. Otherwise
     * each zone gets floor(time / total × 100), and the dropped fraction is kept so the missing
     * points can go to the largest fractions.
     */
    private static ArrayList<HeartRateZone> setHRPercentValues(ArrayList<HeartRateZone> heartRateArray) {
        ArrayList<HRPercent> hrPercentArray = new ArrayList<>();

        long totalTime = getTotalTimeWithActiveHeartRate(heartRateArray);

        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(heartRateArray) && totalTime > 0) {
            for (int i = 0; i < heartRateArray.size(); i++) {
                HeartRateZone data = heartRateArray.get(i);

                // Example: zones 1 to 3 with 1 time unit each out of 3 give 33.333…, stored as
                // percent 33 with point about 0.333; the three empty zones get 0 with point 0.
                hrPercentArray.add(new HRPercent(data.getZone(), (int)Math.floor(data.getTime() / (float) totalTime * 100), Math.abs(data.getTime() / (float) totalTime * 100 - (int) Math.floor(data.getTime() / (float) totalTime * 100))));
            }

            int totalPercent = 0;
            for (HRPercent obj : hrPercentArray) {
                totalPercent += obj.percent;
            }

            // Hand out the points lost to rounding, largest remainders first
            ArrayList<HRPercent> sortedPercentArray = new ArrayList<>(hrPercentArray);
            // Sorts a copy by descending remainder, so hrPercentArray keeps its zone order for the
            // index-based write-back. Collections.sort is stable, so equal remainders keep zone
            // order and the lower zone gets an extra point first.
            Collections.sort(sortedPercentArray, new Comparator<HRPercent>() {
                @Override
                public int compare(HRPercent o1, HRPercent o2) {
                    float f1 = o1.point;
                    float f2 = o2.point;

                    if (f2 > f1) {
                        return +1;
                    } else if (f2 < f1) {
                        return -1;
                    } else {
                        return  0;
                    }
                }
            });

            // Each zone's floor drops less than one point, so the shortfall is smaller than the
            // six entries available. Continuing the example, 33 + 33 + 33 = 99 leaves 1 to add,
            // which goes to zone 1 as the first of the tied remainders: 34, 33, 33, 0, 0, 0.
            int percentToAdd = 100 - totalPercent;
            int index = 0;
            while (percentToAdd > 0) {
                int value = sortedPercentArray.get(index).percent;
                int type = sortedPercentArray.get(index).type;
                // The sorted entry's zone number is looked up in the zone-ordered list. Both lists
                // hold the same HRPercent objects, so setting percent to value + 1 raises that one
                // shared entry.
                for (int j = 0; j < hrPercentArray.size(); j++) {
                    HRPercent current = hrPercentArray.get(j);
                    if (current.type == type) {
                        current.percent = value + 1;
                        hrPercentArray.set(j, current);
                        break;
                    }
                }
                percentToAdd--;
                index++;
            }

            for (int i = 0; i < heartRateArray.size(); i++) {
                HeartRateZone current = heartRateArray.get(i);
                current.setPercent(hrPercentArray.get(i).percent);
                heartRateArray.set(i, current);
            }
        }

        return heartRateArray;
    }

    /**
     * Returns {minimum, average, maximum} and skips readings below 20 bpm. If the list is null,
     * empty or holds only skipped readings, the minimum stays Integer.MAX_VALUE and the maximum
     * Integer.MIN_VALUE, so callers must check for those; the average is then 0.
     */
    public static int[] getHeartRateValues(ArrayList<Integer> data) {
        int[] result = {Integer.MAX_VALUE, 0, Integer.MIN_VALUE};

        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(data)) {
            int sum = 0;
            int count = 0;
            for (int i = 0; i < data.size(); i++) {
                int heart = data.get(i);
                if (heart >= 20) {
                    count += 1;
                    sum += heart;
                    if (heart < result[0]) {
                        result[0] = heart;
                    }
                    if (heart > result[2]) {
                        result[2] = heart;
                    }
                }
            }
            int avg = 0;
            if (count > 0) {
                // Integer division truncates: readings 150 and 151 average to 150.
                avg = sum / count;
            }
            result[1] = avg;
        }

        return result;
    }

    /**
     * Includes zone 6, so this is the total time between all consecutive samples and the
     * denominator for every zone percentage.
     */
    public static long getTotalTimeWithActiveHeartRate(ArrayList<HeartRateZone> heartRateArray) {
        long result = 0;
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(heartRateArray)) {
            for (HeartRateZone data: heartRateArray) {
                result += data.getTime();
            }
        }

        return result;
    }
}
