/*
 * Runs one Robolectric test against the DataManager singleton. initialLoad fills it, and every
 * later assertion reads the state that load leaves behind: the plan list, the current plan, the
 * lookup by plan ID and the workout lookups. Plan "1" is expected to carry a short name and a
 * description but no levels, so every workout query made for it comes back empty.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleRunPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Loads the plans from res/raw the way the app does at start-up (DataManager.initialLoad, as
 * PineappleMainManagerInitializer.initializedInForeground calls it) and checks the free-run plan
 * "1" that the workout screen and the workout service fall back to.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerPlanTest {

    @Test
    public void initialLoadReadsTheFreeRunPlanFromRaw() {
        DataManager dataManager = DataManager.getInstance();
        dataManager.initialLoad();

        assertFalse(DataManager.isNull());

        ArrayList<PineappleRunPlan> plans = dataManager.getPlansArray();
        assertNotNull(plans);
        assertFalse(plans.isEmpty());

        // The home screen shows plan 0 when the coach is off; it must be the free run.
        PineappleRunPlan firstPlan = plans.get(0);
        assertEquals("1", firstPlan.getWorkoutPlanID());
        // Nothing selects a plan before this point, so the current plan right after the load is
        // expected to be the same plan as list position 0.
        assertEquals("1", dataManager.getCurrentRunPlan().getWorkoutPlanID());

        PineappleRunPlan freeRun = dataManager.getRunPlanByPlanID("1");
        assertNotNull(freeRun);
        assertEquals("Free Run", freeRun.getPlanShortName());
        assertTrue(freeRun.getPlanDescription().length() > 0);

        // A free run has no plan file, so no levels: the history rows show the plain running icon,
        // and no plan workout is found for it (the workout screen then starts a free run).
        assertNull(freeRun.getLevelsArray());
        // -1 is also the workout id the run screen is given for a free run in
        // SettingsTest.openRunScreen.
        assertNull(dataManager.getWorkoutInfoByRunPlan(-1, "1"));
        assertNull(dataManager.currentWorkout());
        // A null workout is looked up against a plan whose levels array is null, and the not-found
        // index -1 comes back.
        assertEquals(-1, dataManager.indexOfWorkout(null, freeRun));
    }
}
