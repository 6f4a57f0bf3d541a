package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HistorySummaryScratchTest {
    @Test
    public void shot() throws Exception {
        HistorySummaryTest t = new HistorySummaryTest();
        t.setUp();
        Method gps = HistorySummaryTest.class.getDeclaredMethod("gpsRun", long.class);
        gps.setAccessible(true);
        Method date = HistorySummaryTest.class.getDeclaredMethod("date", int.class, int.class, int.class, int.class);
        date.setAccessible(true);
        com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData run =
                (com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData) gps.invoke(null, date.invoke(null, 2024, Calendar.MARCH, 10, 8));
        DataManager.getInstance().addHistory(run);
        DataManager.getInstance().saveHistory();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PineappleWorkoutsummaryActivityPineapple.class);
        i.putExtra("workout.entry.mode", 0);
        i.putExtra("workout.entry.history.data.id", run.getHistoryID());
        Method open = HistorySummaryTest.class.getDeclaredMethod("openSummary", Intent.class);
        open.setAccessible(true);
        PineappleWorkoutsummaryActivityPineapple s = (PineappleWorkoutsummaryActivityPineapple) open.invoke(null, i);
        RecyclerView rv = s.findViewById(R.id.workout_entry_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 1500);
        rv.getItemAnimator().endAnimations();
        Bitmap b = Bitmap.createBitmap(320, 1500, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xFF888888);
        rv.draw(c);
        try (FileOutputStream out = new FileOutputStream("/tmp/hs_scratch/list.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        View toolbar = s.findViewById(R.id.toolbar_workout_entry);
        Bitmap tb = Bitmap.createBitmap(toolbar.getWidth(), toolbar.getHeight(), Bitmap.Config.ARGB_8888);
        toolbar.draw(new Canvas(tb));
        try (FileOutputStream out = new FileOutputStream("/tmp/hs_scratch/toolbar.png")) { tb.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
