/*
 * Each test builds activities with Robolectric and carries the intent one screen starts into the
 * next, reading extras, views, toasts, dialogs and permission requests through shadows. saveRun
 * prepares shared state before every test: it clears FileProvider's static root cache, then builds
 * a 126-point route in history and saves it through DataManager so that the summary screen can
 * find it by id. openStyles hands a run to PineappleRunTraclUtils.share and builds the style list
 * from the intent that call starts. openStyle clicks a grid position and builds the editor from
 * the for-result intent. The Gallery provider answers the media query in the picked-image test
 * from its static path.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities.InsideOutShareActivity;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities.PNShareWorkoutActivity;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities.PineappleShareType;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.PineappleMapLocationwithPhoto;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.PineappleOnlyMap;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.SharingTextCategory;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.DetailsParams;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleWorkoutsummaryActivityPineapple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/**
 * Sharing a run as an image, from the summary's share button to the intent sent, and the rules
 * the share screens rest on. The run is a 625 s route heading north, saved through DataManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRunTest {

    /**
     * Prefix of every share extra the tests read; a key is this prefix plus the extra's name, as
     * in EXTRA + "EXTRA_IMAGE_CACHE_PATH".
     */
    private static final String EXTRA = "com.jalnodex.gpstracker.runningtrackerpro.";
    /**
     * The run saved in saveRun. The style tests pass PineappleHistoryData.calculate(history)
     * rather than this field, and the summary test looks the run up by its history id.
     */
    private PineappleHistoryData history;

    @Before
    public void saveRun() throws ReflectiveOperationException {
        // FileProvider keeps its roots per authority for the whole process; each test has new
        // directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it is opened by reflection and read below with
        // a null receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        DataManager.getInstance().initialLoad();
        history = new PineappleHistoryData();
        // The run starts one hour before now; with a 625 s duration its last point still lies
        // about 49 minutes in the past.
        history.setStartDate(System.currentTimeMillis() - 3600000);
        // 625000 ms is 625 s, the time of the route's last point.
        history.setWorkoutDuration(625000);
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        // t runs 0, 5, ..., 625 in seconds, giving 126 points 5 s apart.
        for (long t = 0; t <= 625; t += 5) {
            PineappleMapLocationPoint point = new PineappleMapLocationPoint();
            point.setTime(history.getStartDate() + t * 1000);
            // Latitude grows by 4 m of northing per second, with metres divided by 111195.08 m per
            // degree. At t = 625 that is 2500 m, about 0.0225 degrees north of 52. t is a long, so
            // 4 * t is exact before the division by a double.
            point.setLatitude(52 + 4 * t / 111195.08);
            // The longitude swings by up to 0.01 degrees on a sine with a period of 100π ≈ 314 s,
            // so the route bends instead of running straight north.
            point.setLongitude(13 + 0.01 * Math.sin(t / 50.0));
            // 4 m/s matches the northward step of the latitude formula above.
            point.setSpeed(4);
            point.setAccuracy(5);
            point.setPointMode(5);
            points.add(point);
        }
        // The points are set on the run before it is added, so the saved entry carries the whole
        // route.
        history.setLocationPointsArray(points);
        DataManager.getInstance().addHistory(history);
        // Also written to storage, because the summary screen in the first test receives only the
        // run's id and looks the run up.
        DataManager.getInstance().saveHistory();
    }

    /** Runs the main looper, a frame's layout included. */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the style list the way the summary's share button does, for the given run data. */
    private PineappleShareType openStyles(PineappleHistoryData run) {
        // A bare Activity is enough as the host: share only needs something to start the next
        // screen from, and that activity's shadow records the start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PineappleRunTraclUtils.share(host, run, "H", "History");
        // The style list is built from exactly the intent share started, so it sees the extras
        // share put there. visible() attaches the window so that the grid can lay out its view
        // holders.
        return Robolectric.buildActivity(PineappleShareType.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().visible().get();
    }

    /** Clicks the style at the grid position and builds the editor it starts. */
    private static InsideOutShareActivity openStyle(PineappleShareType styles, int position) {
        RecyclerView grid = styles.findViewById(R.id.category_selection_grid_view);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the style list must be visible and laid out before this click.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowActivity.IntentForResult editor = Shadows.shadowOf(styles).getNextStartedActivityForResult();
        // The style list starts the editor for a result with request code 554; any other code
        // fails here.
        assertEquals(554, editor.requestCode);
        InsideOutShareActivity edit = Robolectric.buildActivity(InsideOutShareActivity.class, editor.intent).setup().visible().get();
        // Lets the editor's posted work and first layout run, so callers can read its image and
        // texts straight away.
        idle();
        return edit;
    }

    @Test
    public void shareFromSummarySendsTheRunImageThroughTheChooser() throws IOException {
        Intent summaryIntent = new Intent(RuntimeEnvironment.getApplication(), PineappleWorkoutsummaryActivityPineapple.class);
        // Entry mode 1 with a history id opens a saved run. The workout screen opens the summary
        // with mode 0 right after recording, as RecordRunTest checks.
        summaryIntent.putExtra("workout.entry.mode", 1);
        summaryIntent.putExtra("workout.entry.history.data.id", history.getHistoryID());
        Activity summary = Robolectric.buildActivity(PineappleWorkoutsummaryActivityPineapple.class, summaryIntent).setup().visible().get();
        idle();
        summary.findViewById(R.id.toolbar_workout_entry_tv_share).performClick();
        Intent stylesIntent = Shadows.shadowOf(summary).getNextStartedActivity();
        PineappleShareType styles = Robolectric.buildActivity(PineappleShareType.class, stylesIntent).setup().visible().get();
        idle();
        // A full route offers four styles. In these tests positions 0 and 1 are the map styles and
        // 2 is the text style.
        assertEquals(4, ((RecyclerView) styles.findViewById(R.id.category_selection_grid_view)).getAdapter().getItemCount());

        // The map style: the route snapshot comes through the map view, then Share.
        InsideOutShareActivity edit = openStyle(styles, 0);
        // A drawable on the main image shows that the route snapshot reached the editor before
        // Share is pressed.
        assertNotNull(((ImageView) edit.findViewById(R.id.share_edit_category_main_image)).getDrawable());
        edit.findViewById(R.id.share_toolbar_right_action).performClick();
        Intent shareIntent = Shadows.shadowOf(edit).getNextStartedActivity();
        assertEquals(PNShareWorkoutActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals("V", shareIntent.getStringExtra(EXTRA + "EXTRA_SHARE_CATEGORY_IDENTIFIER"));
        // The origin name travels from the summary through the style list and the editor to the
        // share screen.
        assertEquals("History", shareIntent.getStringExtra(EXTRA + "EXTRA_SHARE_ORIGIN_NAME"));

        File image = new File(shareIntent.getStringExtra(EXTRA + "EXTRA_IMAGE_CACHE_PATH"));
        // The rendered image is written under the editor's cache directory, and its path is what
        // travels in the intent.
        assertTrue(image.getPath().startsWith(edit.getCacheDir().getPath()));
        Bitmap png = BitmapFactory.decodeFile(image.getPath());
        assertEquals(1080, png.getWidth());
        assertEquals(1080, png.getHeight());
        // The PNG is a 1080 × 1080 square. All 1,166,400 pixels are read and compared with the
        // first, so an image of one single colour counts as blank and fails, whatever that colour
        // is.
        int[] pixels = new int[1080 * 1080];
        png.getPixels(pixels, 0, 1080, 0, 0, 1080, 1080);
        boolean varied = false;
        for (int pixel : pixels) varied |= pixel != pixels[0];
        assertTrue("the share image is blank", varied);

        // The send screen is built from the editor's intent without visible(), because only its
        // buttons are clicked.
        PNShareWorkoutActivity send = Robolectric.buildActivity(PNShareWorkoutActivity.class, shareIntent).setup().get();
        LinearLayout buttons = send.findViewById(R.id.activity_share_options_container);
        // The "more" button wraps the send intent in a system chooser; the actual send intent is
        // read back from the chooser's EXTRA_INTENT.
        buttons.findViewWithTag("more").performClick();
        Intent chooser = Shadows.shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        // Without the read grant, the app picked in the chooser could not open the content uri.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The image goes out as a FileProvider content uri under the app's authority, not as a
        // file path.
        assertEquals("com.jalnodex.gpstracker.runningtracker.fileprovider", stream.getAuthority());
        // The send screen copies the image into PineappleImages under its cache directory and
        // keeps the file name. The uri points at that copy, and equal lengths show that the whole
        // file was copied.
        File copy = new File(new File(send.getCacheDir(), "PineappleImages"), image.getName());
        assertTrue(stream.getPath().endsWith("/PineappleImages/" + image.getName()));
        assertEquals(image.length(), copy.length());
    }

    @Test
    public void stylesOfferedFollowTheRouteAndTheNetwork() {
        // A route of 20 m or less (here a single point) leaves only the text style.
        PineappleHistoryData shortRun = PineappleHistoryData.calculate(history);
        // Only the first point is kept. It is copied into a new list so that the run holds a plain
        // list rather than a view of the calculated run's list.
        shortRun.setLocationPointsArray(new ArrayList<>(shortRun.getLocationPointsArray().subList(0, 1)));
        PineappleShareType styles = openStyles(shortRun);
        idle();
        // With one style the editor opens at once.
        assertEquals(InsideOutShareActivity.class.getName(), Shadows.shadowOf(styles).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ((RecyclerView) styles.findViewById(R.id.category_selection_grid_view)).getAdapter().getItemCount());

        // Offline, the map styles stay closed with the code's notice; the text style still opens.
        styles = openStyles(PineappleHistoryData.calculate(history));
        idle();
        ConnectivityManager connectivity = (ConnectivityManager) styles.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The network is cut only after the style list is open, so the clicks below show that the
        // check happens when a style is chosen.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        RecyclerView grid = styles.findViewById(R.id.category_selection_grid_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Neither map style started anything; the latest toast carries the notice.
        assertNull(Shadows.shadowOf(styles).getNextStartedActivity());
        assertEquals(styles.getString(R.string.this_category_require_internet_connection), ShadowToast.getTextOfLatestToast());
        // The text style needs no network and opens the editor even offline.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(InsideOutShareActivity.class.getName(), Shadows.shadowOf(styles).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statsEachStyleShows() {
        PineappleHistoryData run = PineappleHistoryData.calculate(history);
        // Calories and a duration of over an hour are set on the calculated copy, so all three
        // stats qualify and the duration shows hours.
        run.setCaloriesBurned(250);
        // 3,725,000 ms is 3725 s = 1 h 2 min 5 s, which appears below as "1:02:05 hr".
        run.setWorkoutDuration(3_725_000);
        PineappleShareType styles = openStyles(run);
        // In the editor the map image starts with all stats; choosing "distance" in the stats
        // tab leaves only the distance, "none" hides the strip's texts and divider.
        InsideOutShareActivity edit = openStyle(styles, 0);
        TextView left = edit.findViewById(R.id.map_category_left_text);
        TextView middle = edit.findViewById(R.id.map_category_middle_text);
        TextView right = edit.findViewById(R.id.map_category_right_text);
        assertTrue(left.getText().toString().startsWith(edit.getString(R.string.category_distance)));
        assertTrue(middle.getText().toString().contains("250"));
        assertEquals(edit.getString(R.string.category_duration) + "\n1:02:05 hr", right.getText().toString());

        edit.findViewById(R.id.bottom_bar_id_stats).performClick();
        // The stats tab places its option list as the container's first child, which is cast here
        // without a check.
        RecyclerView stats = (RecyclerView) ((FrameLayout) edit.findViewById(R.id.share_edit_category_container)).getChildAt(0);
        idle();
        // Three entries, matching options 4, 1 and 0 at positions 0, 1 and 2, as computed further
        // down.
        assertEquals(3, stats.getAdapter().getItemCount());
        stats.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(left.getText().toString().startsWith(edit.getString(R.string.category_distance)));
        // With only the distance chosen, the middle and right texts are emptied rather than
        // hidden.
        assertEquals("", middle.getText().toString());
        assertEquals("", right.getText().toString());
        stats.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("", left.getText().toString());
        // "None" empties the left text as well and hides the divider of the stats strip.
        assertEquals(View.GONE, edit.findViewById(R.id.map_category_bottom_divider).getVisibility());

        edit.findViewById(R.id.share_toolbar_right_action).performClick();
        Intent shareIntent = Shadows.shadowOf(edit).getNextStartedActivity();
        // The last choice, "none" (option 0), is carried to the share screen as the stat id.
        assertEquals(0, shareIntent.getSerializableExtra(EXTRA + "EXTRA_STAT_ID"));

        // The choice rests on the run: options 4 (distance, calories, duration) needs all three,
        // 1 (distance) needs 0.1 long units, 0 (none) is always there.
        DetailsParams params = styles.getIntent().getParcelableExtra(EXTRA + "EXTRA_PARAMS_OBJECT");
        assertArrayEquals(new int[]{4, 1, 0}, new PineappleOnlyMap(params).getStatsOptions());
        assertArrayEquals(new int[]{4, 1, 0}, new PineappleMapLocationwithPhoto(params).getStatsOptions());
        // With calories at 0, option 4 drops out while the distance option stays.
        params.setCalories(0);
        assertArrayEquals(new int[]{1, 0}, new PineappleOnlyMap(params).getStatsOptions());
        // 0.05 is below the 0.1 long units that option 1 needs, so with calories already at 0 only
        // "none" is left. The photo style follows the same rule as the map style.
        params.setDistanceInLongUnits(0.05);
        assertArrayEquals(new int[]{0}, new PineappleMapLocationwithPhoto(params).getStatsOptions());
    }

    @Test
    public void editedTextGoesIntoTheImageAndEachAppGetsItsIntent() {
        // Position 2 opens the editor for the text style.
        InsideOutShareActivity edit = openStyle(openStyles(PineappleHistoryData.calculate(history)), 2);
        // The text style has backgrounds and text, no stats.
        assertNull(edit.findViewById(R.id.bottom_bar_id_stats));
        // The text tab shows the shared text, which starts out as the app's default sentence.
        edit.findViewById(R.id.bottom_bar_id_text).performClick();
        TextView shown = edit.findViewById(R.id.scrollView_item_text_tv);
        assertTrue(shown.getText().toString().startsWith("Awesome! I just completed a "));
        // The pencil opens an input dialog whose field is the editor's etUserText. The field is
        // filled directly before the positive button is pressed.
        edit.findViewById(R.id.scrollView_item_text_iv_pencil).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        edit.etUserText.setText("Sunday long run");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Sunday long run", ((TextView) edit.findViewById(R.id.scrollView_item_text_tv)).getText().toString());
        // The edited text is kept on the text category as well as shown in the view.
        assertEquals("Sunday long run", ((SharingTextCategory) edit.mSharingAbstCategory).userText);

        edit.findViewById(R.id.share_toolbar_right_action).performClick();
        Intent shareIntent = Shadows.shadowOf(edit).getNextStartedActivity();
        // "P" marks the text style, where the map style sends "V".
        assertEquals("P", shareIntent.getStringExtra(EXTRA + "EXTRA_SHARE_CATEGORY_IDENTIFIER"));
        PNShareWorkoutActivity send = Robolectric.buildActivity(PNShareWorkoutActivity.class, shareIntent).setup().get();
        LinearLayout buttons = send.findViewById(R.id.activity_share_options_container);
        // Four share buttons, each found below by its tag.
        assertEquals(4, buttons.getChildCount());

        buttons.findViewWithTag("instagram").performClick();
        Intent instagram = Shadows.shadowOf(send).getNextStartedActivity();
        // Instagram and WhatsApp each get an intent aimed at their package. Only WhatsApp is
        // started for a result, with request code 222.
        assertEquals(PNShareWorkoutActivity.PACKAGE_NAME_INSTAGRAM, instagram.getPackage());
        assertEquals("image/*", instagram.getType());
        assertNotNull(instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        buttons.findViewWithTag("whatsapp").performClick();
        ShadowActivity.IntentForResult whatsapp = Shadows.shadowOf(send).getNextStartedActivityForResult();
        assertEquals(PNShareWorkoutActivity.PACKAGE_NAME_WHATSAPP, whatsapp.intent.getPackage());
        assertEquals(222, whatsapp.requestCode);

        buttons.findViewWithTag("email").performClick();
        // Email goes through a chooser wrapping an ACTION_SENDTO "mailto:" intent that limits the
        // MIME types to images.
        Intent mail = Shadows.shadowOf(send).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"image/*"}, mail.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    @Test
    public void photoStyleAsksForCameraAndDeniedShowsTheAlert() {
        PineappleShareType styles = openStyles(PineappleHistoryData.calculate(history));
        InsideOutShareActivity edit = openStyle(styles, 1);
        // Opening the photo style asks for permissions at once, with request code 1.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(edit).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Both the camera and the photo-read permission are requested, since neither has been
        // granted.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);

        // The result is delivered by hand: camera denied and photos granted brings up the alert.
        edit.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.cam_permission_alert_msg), ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
        // Confirming the alert finishes the editor.
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());

        // With the photos permission already given only the camera is asked for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The same style list opens a new editor, and its request lists only the camera.
        edit = openStyle(styles, 1);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, Shadows.shadowOf(edit).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void photoStyleTakesThePictureFromGalleryOrCamera() throws IOException {
        // With both permissions granted no request is made, and the editor shows its source dialog
        // straight away.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        PineappleShareType styles = openStyles(PineappleHistoryData.calculate(history));

        // Gallery: the picked image's file path is read from the media provider.
        InsideOutShareActivity edit = openStyle(styles, 1);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the source dialog is the gallery.
        choice.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Gallery reads the path from a static field, so the path must be set before the provider
        // is registered and queried.
        Gallery.path = writePhoto(new File(edit.getCacheDir(), "picked.jpg")).getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Gallery ignores the uri, so any image id returns the same path.
        Shadows.shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        assertNotNull(((ImageView) edit.findViewById(R.id.share_edit_category_main_image)).getDrawable());
        assertNotNull(edit.mSharingAbstCategory.getParamsObject().getUserImage());
        // Once a picture is chosen, the camera icon is shown on the editor.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.share_edit_category_camera_icon).getVisibility());

        // Camera: the picture is written to a file handed over as a FileProvider uri, in the
        // app's own storage, as the shared storage root is closed to the app here.
        ShadowEnvironment.setExternalStorageDirectory(edit.getFilesDir().toPath().resolve("shared-storage"));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // An activity is registered for ACTION_IMAGE_CAPTURE so that the capture intent resolves
        // on the package manager.
        Shadows.shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        edit = openStyle(styles, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture is started for a result with request code 102 and an output uri in
        // EXTRA_OUTPUT.
        assertEquals(102, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.jalnodex.gpstracker.runningtracker.fileprovider", output.getAuthority());
        // The test writes the photo as a camera app would: into the cache directory under the
        // uri's last path segment, where the editor reads it back.
        writePhoto(new File(edit.getCacheDir(), output.getLastPathSegment()));
        // The camera result carries no data intent; the editor relies only on the output file.
        Shadows.shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        assertNotNull(edit.mSharingAbstCategory.getParamsObject().getUserImage());
        assertNotNull(((ImageView) edit.findViewById(R.id.share_edit_category_main_image)).getDrawable());
    }

    /**
     * Writes a 1200 × 900 JPEG of one solid blue at quality 90, and returns the same file so calls
     * can be chained.
     */
    private static File writePhoto(File file) throws IOException {
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The media provider's answer for a picked image: its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the path
         * before registering it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its uri, projection or selection, returns one row with only
            // the DATA column, holding path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write methods do nothing: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
