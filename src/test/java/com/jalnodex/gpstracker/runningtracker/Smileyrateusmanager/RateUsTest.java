package com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleMainManagerInitializer;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleUserAction;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleWorkoutsummaryActivityPineapple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h800dp-xhdpi")
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    static void dump(android.view.View v, String indent) {
        String text = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() != android.view.View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + " vis=" + v.getVisibility() + " [" + v.getLeft()+","+v.getTop()+" "+ v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    static void snap(android.view.View v, String f) {
        try {
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
            v.draw(new android.graphics.Canvas(b));
            try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
            System.out.println("snap " + f + " " + v.getWidth() + "x" + v.getHeight());
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void explore() {
        PineappleMainManagerInitializer.initializedInForeground(RuntimeEnvironment.getApplication());
        long start = System.currentTimeMillis() - 3_600_000;
        PineappleHistoryData run = new PineappleHistoryData();
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        for (int s = 0; s <= 300; s += 5) {
            PineappleMapLocationPoint p = new PineappleMapLocationPoint();
            p.setTime(start + s * 1000L);
            p.setLatitude(52 + 3.0 * s / 111195);
            p.setLongitude(13);
            p.setSpeed(3f);
            p.setAccuracy(5);
            p.setPointMode(2);
            points.add(p);
        }
        ArrayList<PineappleUserAction> actions = new ArrayList<>();
        actions.add(new PineappleUserAction(1, start));
        actions.add(new PineappleUserAction(2, start + 300_000));
        run.setStartDate(start);
        run.setWorkoutDuration(300_000);
        run.setLocationPointsArray(points);
        run.setUserActions(actions);
        run.setDistanceMeters(900);
        run.setPaceMinKM(333_000);
        run.setCaloriesBurned(60);
        DataManager.getInstance().addHistory(run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PineappleWorkoutsummaryActivityPineapple.class);
        intent.putExtra("extra_last_selected_tab", -1);
        intent.putExtra("workout.entry.mode", 0);
        intent.putExtra("workout.entry.history.data.id", run.getHistoryID());
        PineappleWorkoutsummaryActivityPineapple summary = Robolectric.buildActivity(PineappleWorkoutsummaryActivityPineapple.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " showing=" + (d != null && d.isShowing()));
        android.view.View dv = d.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        snap(dv, "/tmp/onb_rate.png");
        dump(dv, "");
        snap(summary.getWindow().getDecorView(), "/tmp/onb_summary.png");
        HashMap<String, Object> m = new HashMap<>();
        SmileSmileRateUsManager.sharedInstance().addRateComponentParamsToGivenJson(m);
        System.out.println(m);
    }
}
