package com.jalnodex.gpstracker.runningtracker.RunTrack;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

    static void shot(Activity a, String name) throws Exception {
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        dump(b, name);
    }

    static void shot(Dialog dl, String name) throws Exception {
        View d = dl.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        dump(b, name);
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
        PineappleHistoryData calc = PineappleHistoryData.calculate(DataManager.getInstance().getHistoryDataWithID(history.getHistoryID()));
        calc.setCaloriesBurned(250);
        PineappleRunTraclUtils.share(host, calc, "H", "History");
        Intent typeIntent = Shadows.shadowOf(host).getNextStartedActivity();
        PineappleShareType type = Robolectric.buildActivity(PineappleShareType.class, typeIntent).setup().visible().get();
        idle();
        shot(type, "screen_types");
        RecyclerView grid = type.findViewById(R.id.category_selection_grid_view);

        // map style: stats tab, choose "distance only", a map style
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<InsideOutShareActivity> c = Robolectric.buildActivity(InsideOutShareActivity.class, Shadows.shadowOf(type).getNextStartedActivity()).setup().visible();
        InsideOutShareActivity edit = c.get();
        idle();
        shot(edit, "screen_map_bg");
        edit.findViewById(R.id.bottom_bar_id_stats).performClick();
        idle();
        shot(edit, "screen_map_stats");
        FrameLayout container = edit.findViewById(R.id.share_edit_category_container);
        RecyclerView stats = (RecyclerView) container.getChildAt(0);
        System.out.println("STATS " + stats.getAdapter().getItemCount() + " children " + stats.getChildCount());
        stats.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        shot(edit, "screen_map_stat1");
        edit.findViewById(R.id.bottom_bar_id_background).performClick();
        idle();
        RecyclerView bgs = (RecyclerView) container.getChildAt(0);
        bgs.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        shot(edit, "screen_map_bg3");
        c.pause().stop().destroy();

        // text style: change the text
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        c = Robolectric.buildActivity(InsideOutShareActivity.class, Shadows.shadowOf(type).getNextStartedActivity()).setup().visible();
        edit = c.get();
        idle();
        edit.findViewById(R.id.bottom_bar_id_text).performClick();
        idle();
        shot(edit, "screen_text_tab");
        edit.findViewById(R.id.scrollView_item_text_iv_pencil).performClick();
        idle();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        shot(dlg, "dialog_text");
        edit.etUserText.setText("Sunday long run done");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shot(edit, "screen_text_changed");
        edit.findViewById(R.id.share_toolbar_right_action).performClick();
        Intent shareIntent = Shadows.shadowOf(edit).getNextStartedActivity();
        String path = shareIntent.getStringExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_IMAGE_CACHE_PATH");
        ActivityController<PNShareWorkoutActivity> sc = Robolectric.buildActivity(PNShareWorkoutActivity.class, shareIntent).setup().visible();
        PNShareWorkoutActivity sw = sc.get();
        idle();
        shot(sw, "screen_send");
        c.pause().stop().destroy();

        // selfie style: permission granted, gallery
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        c = Robolectric.buildActivity(InsideOutShareActivity.class, Shadows.shadowOf(type).getNextStartedActivity()).setup().visible();
        edit = c.get();
        idle();
        AlertDialog photo = (AlertDialog) ShadowDialog.getLatestDialog();
        shot(photo, "dialog_photo");
        photo.getListView().performItemClick(null, 0, 0);
        Intent pick = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        File photoFile = new File(edit.getCacheDir(), "gallery.jpg");
        Bitmap pic = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.rgb(30, 140, 200));
        try (FileOutputStream o = new FileOutputStream(photoFile)) { pic.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        final String photoPath = photoFile.getPath();
        org.robolectric.fakes.BaseCursor cursor = new org.robolectric.fakes.BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            @Override public String getString(int column) { return photoPath; }
            @Override public void close() { }
        };
        Shadows.shadowOf(edit.getContentResolver()).setCursor(picked, cursor);
        try { Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked)); } catch (RuntimeException e) { e.printStackTrace(System.out); throw e; }
        idle();
        shot(edit, "screen_selfie");
        edit.findViewById(R.id.share_toolbar_right_action).performClick();
        shareIntent = Shadows.shadowOf(edit).getNextStartedActivity();
        System.out.println("SHARE3 " + shareIntent);
        if (shareIntent != null) dump(BitmapFactory.decodeFile(shareIntent.getStringExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_IMAGE_CACHE_PATH")), "selfie");
    }
}
