package com.jalnodex.gpstracker.runningtracker.RunTrack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities.InsideOutShareActivity;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities.PNShareWorkoutActivity;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities.PineappleShareType;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShareRunTest {

    static void idle() { Shadows.shadowOf(Looper.getMainLooper()).idle(); }

    static void dump(Bitmap b, String name) throws Exception {
        new File("/tmp/share-out").mkdirs();
        try (FileOutputStream o = new FileOutputStream("/tmp/share-out/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    static void printTree(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) printTree(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        DataManager.getInstance().initialLoad();
        PineappleHistoryData history = new PineappleHistoryData();
        history.setStartDate(System.currentTimeMillis() - 3600000);
        history.setWorkoutDuration(625000);
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        for (long t = 0; t <= 625; t += 5) {
            PineappleMapLocationPoint p = new PineappleMapLocationPoint();
            p.setTime(history.getStartDate() + t * 1000);
            p.setLatitude(52 + 4 * t / 111195.08);
            p.setLongitude(13 + 0.01 * Math.sin(t / 50.0));
            p.setSpeed(4);
            p.setAccuracy(5);
            p.setPointMode(5);
            points.add(p);
        }
        history.setLocationPointsArray(points);
        DataManager.getInstance().addHistory(history);
        DataManager.getInstance().saveHistory();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PineappleRunTraclUtils.share(host, PineappleHistoryData.calculate(DataManager.getInstance().getHistoryDataWithID(history.getHistoryID())), "H", "History");
        Intent typeIntent = Shadows.shadowOf(host).getNextStartedActivity();
        System.out.println("NEXT " + typeIntent);
        PineappleShareType type = Robolectric.buildActivity(PineappleShareType.class, typeIntent).setup().visible().get();
        idle();
        RecyclerView grid = type.findViewById(R.id.category_selection_grid_view);
        System.out.println("GRID " + grid.getChildCount() + " " + grid.getAdapter().getItemCount());
        for (int style = 0; style < 3; style += 2) {
            grid.findViewHolderForAdapterPosition(style).itemView.performClick();
            Intent editIntent = Shadows.shadowOf(type).getNextStartedActivity();
            System.out.println("EDIT " + editIntent);
            ActivityController<InsideOutShareActivity> c = Robolectric.buildActivity(InsideOutShareActivity.class, editIntent).setup().visible();
            InsideOutShareActivity edit = c.get();
            idle(); idle();
            ImageView main = edit.findViewById(R.id.share_edit_category_main_image);
            System.out.println("MAIN " + main.getDrawable());
            if (style == 0) {
                Object cat = edit.mSharingAbstCategory;
                java.lang.reflect.Field gf = cat.getClass().getSuperclass().getDeclaredField("mPineappleImageGenerator");
                gf.setAccessible(true);
                Object gen = gf.get(cat);
                java.lang.reflect.Field mf = gen.getClass().getSuperclass().getDeclaredField("mainImage");
                mf.setAccessible(true);
                View root = (View) mf.get(gen);
                edit.mSharingAbstCategory.generateImage();
                printTree(root, "");
                java.util.ArrayList<com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.LocationPoint> r = edit.mSharingAbstCategory.getParamsObject().getRouteArray();
                StringBuilder sb = new StringBuilder();
                for (com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.LocationPoint lp : r) sb.append(lp.getPointType()).append(' ');
                System.out.println("ROUTE " + r.size() + ": " + sb);
                java.lang.reflect.Field gm = gen.getClass().getDeclaredField("googleMap"); gm.setAccessible(true);
                Object map = gm.get(gen);
                java.lang.reflect.Field pl = map.getClass().getDeclaredField("polylines");
                pl.setAccessible(true);
                java.util.List<?> lines = (java.util.List<?>) pl.get(map);
                System.out.println("LINES " + lines.size());
                for (Object l : lines) { java.lang.reflect.Method gp = l.getClass().getDeclaredMethod("getPoints"); gp.setAccessible(true); System.out.println("  PL " + gp.invoke(l)); }
                Bitmap mine = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(mine));
                dump(mine, "mine");
                android.view.ViewGroup par = (android.view.ViewGroup) root.getParent();
                par.removeView(root);
                Bitmap det = edit.mSharingAbstCategory.generateImage();
                dump(det, "detached");
                System.out.println("HWACC2 " + root.isHardwareAccelerated());
                System.out.println("HWACC " + root.isHardwareAccelerated());
                Bitmap snap = PNEditImageUtils.getCachedBitmapWithName(edit, "map_category_map_no_1.png");
                dump(snap, "snap1");
            }
            edit.findViewById(R.id.share_toolbar_right_action).performClick();
            Intent shareIntent = Shadows.shadowOf(edit).getNextStartedActivity();
            System.out.println("SHARE " + shareIntent + " " + (shareIntent == null ? null : shareIntent.getExtras()));
            if (shareIntent != null) {
                String path = shareIntent.getStringExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_IMAGE_CACHE_PATH");
                Bitmap b = BitmapFactory.decodeFile(path);
                System.out.println("IMG " + new File(path).length() + " " + b.getWidth() + "x" + b.getHeight());
                dump(b, "style" + style);
                PNShareWorkoutActivity sw = Robolectric.buildActivity(PNShareWorkoutActivity.class, shareIntent).setup().get();
                LinearLayout buttons = sw.findViewById(R.id.activity_share_options_container);
                System.out.println("BUTTONS " + buttons.getChildCount());
                View more = buttons.findViewWithTag("more");
                more.performClick();
                Intent sent = Shadows.shadowOf(sw).getNextStartedActivity();
                System.out.println("SENT1 " + sent);
                more.performClick();
                sent = Shadows.shadowOf(sw).getNextStartedActivity();
                System.out.println("SENT2 " + sent + " " + (sent == null ? null : sent.getExtras()));
            }
            c.pause().stop().destroy();
        }
    }
}
