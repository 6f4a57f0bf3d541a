/*
 * Shows the summary of one saved run: a route map sits behind a scrolling list of the workout's
 * stats, distance splits and heart-rate zones. onCreate reads the record and the mode from the
 * intent, builds the map or a placeholder, fills the list at once, and starts a background thread
 * that computes the splits and heart-rate data. When that thread finishes, handleMessage rebuilds
 * the list on the main thread; once the map has also loaded, split markers are placed on it.
 * Scrolling moves the map at half speed, and the map button or the top spacer slides the list off
 * screen so the map gets the full height. Mode 0 is the end-of-workout screen with a plan
 * completion row and a Done label; mode 1, the default, is the history view with a back arrow and
 * a hidden clipboard export.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.Gson;
import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.SmileSmileRateUsManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.Advertisement.Banneradvertisement;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleHealthUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleMapLocationRouteUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces.PnOnViewHolderClickListener;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRemindersTrack.PineappleRunReminders;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PNBlockableView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineapplePaceDetailsView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleRunTextView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleSummaryEntryMapView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders.PineappleHeartRateGraphViewHolder;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders.PineappleHeartRateViewHolder;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders.PineappleSplitHeaderViewHolder;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders.PineappleSplitRowViewHolder;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders.PineappleSummaryViewHolder;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRunAnimation.PineappleBaseAnimatorListener;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineapplOBReminderActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

import java.util.ArrayList;

import world.snacks.hub.Pizza;

public class PineappleWorkoutsummaryActivityPineapple extends PineappleBaseActivity implements View.OnClickListener, Handler.Callback, PineappleSplitHeaderViewHolder.OnPNSplitSelectedCallback, PnOnViewHolderClickListener {

    /**
     * Height of the map strip left visible above the list: 22% of the real screen height, so a
     * 2400 px screen gives 528 px. It sizes the top spacer row, the placeholder and, on screens
     * under 2600 px, the bottom padding row.
     */
    public static final int MAP_HIDDEN_SIZE = (int) (PineappleRunTraclUtils.getRealScreenSize()[1] * 0.22);

    public static final String EXTRA_LAST_SELECTED_TAB = "extra_last_selected_tab";
    /**
     * Set from the intent extra only when one is present; -1 means no tab was passed.
     */
    private int lastSelectedTab = -1;

    public RecyclerView mRecyclerView;
    public CustomLayoutManager mLayoutManager;
    private ListAdapter mListAdapter;

    private TextView mTitle, mShare;
    private LinearLayout btnBack;

    /**
     * 0 for the end-of-workout screen, 1 (the intent default) for the history view; other values
     * fall through to "_" in the share helpers.
     */
    public int activityMode;

    public PineappleHistoryData mPineappleHistoryData;

    private PineappleWorkoutInfo pineappleWorkoutInfo;

    /**
     * Bound to the main looper, so anything posted here may touch views; the split thread uses it
     * to hand its results back.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    private Dialog ratePopup;
    public RelativeLayout rootView;

    public PineappleSummaryEntryMapView mPineappleSummaryEntryMapView;
    public PineapplePaceDetailsView pineapplePaceDetailsView;
    public FrameLayout placeHolder;
    public ImageView mapAction;
    public boolean mapLoaded;
    /**
     * True while the list is slid away and the map has full height; back presses and the map
     * button use it to choose between opening and closing.
     */
    private boolean mapOpen = false;
    /**
     * Root height minus MAP_HIDDEN_SIZE, computed once the map reports it has loaded; it is
     * restored as the map's bottom padding each time the list slides back up.
     */
    public int MAP_BOT_PADDING;

    /**
     * The four split lists are replaced wholesale by the loader thread and stay empty until it
     * finishes. getListBySplit picks one of them for the list, and splits250 always supplies the
     * map markers.
     */
    public ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> splits1000 = new ArrayList<>();
    public ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> splits2000 = new ArrayList<>();
    public ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> splits250 = new ArrayList<>();
    public ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> splits500 = new ArrayList<>();

    public PNBlockableView PNBlockableView;
    /**
     * Starts true and is cleared in handleMessage; the split header gets it at bind time to show
     * its loading state.
     */
    public boolean isSplitsLoading = true;
    /**
     * splitsLoaded and mapLoaded are set by two independent async paths; checkIfSplitsAndMapReady
     * needs both before it places markers.
     */
    public boolean splitsLoaded;
    public Banneradvertisement mStatsBanner;
    public boolean isHeartRateAvailable;
    /**
     * True until the first list build that includes heart-rate rows, so the zone bars animate only
     * once even when the list is rebuilt for another split distance.
     */
    private boolean animateHR = true;
    /**
     * Indexes 1 and 2 are tested in buildListData and all three go to the heart-rate header. The
     * zeros here keep heart rate unavailable until the loader replaces the array.
     */
    public int[] bpmValues = new int[3];
    public ArrayList<PineappleHealthUtils.HeartRateZone> heartRateZones = new ArrayList<>();

    /**
     * Counts title taps for the export gesture; ExportCounterResetRunnable zeroes it when no tap
     * follows within 250 ms.
     */
    public int exportBtnClickCounter;
    public Runnable exportBtnClickCounterRunnable;

    /**
     * The full real screen height, used as the y target that pushes the list off screen when the
     * map opens.
     */
    private int animateY;

    public boolean isMapAvailable;
    /**
     * Fraction of the screen height used for the bottom padding row on tall screens. buildListData
     * recomputes it on each build and onCreateViewHolder reads it when that row's view is created.
     */
    public float botPaddingMultiplier;

    private LoadSplitThread loadSplitThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pizza pizza = PineappleCategories.Ads_Pizza;
        Pizza.Pre_Interstial_Show(this);
        setContentView(R.layout.activity_workout_summary);
        MapsInitializer.initialize(this);

        if (getIntent() != null && getIntent().getExtras() != null){
            int selectedTab = getIntent().getExtras().getInt(EXTRA_LAST_SELECTED_TAB, -1);
            if (selectedTab != -1){
                lastSelectedTab = selectedTab;
            }
            // Reads the mode first, then loads the record by the id extra and passes it through
            // PineappleHistoryData.calculate. Without extras, mode stays 0 and the record stays
            // null.
            activityMode = getIntent().getExtras().getInt("workout.entry.mode", 1);
            mPineappleHistoryData = PineappleHistoryData.calculate(DataManager.getInstance()
                    .getHistoryDataWithID(getIntent().getExtras().getString("workout.entry.history.data.id")));
        }

        rootView = OpenUtils.findView(this, R.id.workout_entry_main_layout);
        placeHolder = OpenUtils.findView(this, R.id.workout_entry_placeholder);
        mRecyclerView = OpenUtils.findView(this, R.id.workout_entry_rv);
        PNBlockableView = findViewById(R.id.entry_blockable_view);
        mLayoutManager = new CustomLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerScrollListener());

        mPineappleSummaryEntryMapView = OpenUtils.findView(this, R.id.workout_entry_map);
        // The map view is fed each lifecycle call by hand from this activity (create, pause,
        // resume, destroy, low memory, save state), so none of those forwards can be removed.
        mPineappleSummaryEntryMapView.onCreate(savedInstanceState);

        animateY = PineappleRunTraclUtils.getRealScreenSize()[1];

        // Order matters here: setMapExtraViews must run before setupMapIfNeeded, which uses the
        // pace view and map button. setToolbar must run before the back, share and export setups,
        // which use the toolbar views it looks up.
        setMapExtraViews();
        setToolbar();
        setupBackBtn(activityMode);
        setupShareBtn();

        setupMapIfNeeded();
        // The list is built before the splits exist, so it first shows only the summary rows and
        // loading state; handleMessage rebuilds it once the loader finishes.
        setAdapter();
        // The constructor starts the background thread, and asyncLoadSplits queues the
        // computation; onDestroy quits the thread.
        loadSplitThread = new PineappleWorkoutsummaryActivityPineapple.LoadSplitThread(this);
        loadSplitThread.asyncLoadSplits();

        setLocationArrayExportButton();
        callComponentSelection();
    }

    // In history mode, tapping the title four times in quick succession copies the record to the clipboard
    private void setLocationArrayExportButton() {
        // Only the history view gets the gesture. Each tap cancels the pending reset and re-arms
        // it 250 ms ahead, so taps at 0, 100, 200 and 300 ms reach four and copy. A 300 ms pause
        // resets the count.
        if (activityMode == 1) {
            exportBtnClickCounterRunnable = new PineappleWorkoutsummaryActivityPineapple.ExportCounterResetRunnable();
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.removeCallbacks(exportBtnClickCounterRunnable);
                    exportBtnClickCounter++;
                    mHandler.postDelayed(exportBtnClickCounterRunnable, 250);
                    // The counter is not cleared after a copy, so every further quick tap copies
                    // again until a 250 ms pause resets it.
                    if (exportBtnClickCounter >= 4) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            String message = "\n\nOS: Android\n App version:3.713\n App version code:80\n";
                            // The clip is a fixed header followed by the whole record serialized
                            // with Gson.
                            message += new Gson().toJson(mPineappleHistoryData);

                            ClipData exportClip = ClipData.newPlainText("Location points copied", message);
                            clipboard.setPrimaryClip(exportClip);
                            Toast.makeText(PineappleWorkoutsummaryActivityPineapple.this, "History record copied", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    public void setAdapter() {
        // Without the premium unlock the split distance is fixed to mode 3 (1000 m); otherwise the
        // saved split setting picks the list.
        mListAdapter = new ListAdapter(mPineappleHistoryData, buildListData(PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion() ? PineappleAppSettings.getSplit() : 3));
        mRecyclerView.setAdapter(mListAdapter);
    }

    /**
     * Builds the flat row model: each entry is a ViewHolderType whose type picks the view, and
     * split or zone rows carry their data object. The sections are spacer, summary, optional plan
     * row, optional splits, heart rate, then bottom padding.
     */
    private ArrayList<Object> buildListData(int splitMode) {
        // Each optional section shrinks the bottom padding by 0.1 or 0.2 from 0.3. End mode with
        // splits and heart rate reaches 0.3 - 0.1 - 0.1 - 0.1, about 0; history with heart rate
        // but no splits gives 0.3 - 0.2 = 0.1.
        botPaddingMultiplier = 0.3f;
        ArrayList<Object> data = new ArrayList<>();
        data.add(new ViewHolderType(ListAdapter.SPACE_VIEW_TYPE));
        data.add(new ViewHolderType(ListAdapter.ENTRY_VIEW_TYPE));
        data.add(new ViewHolderType(ListAdapter.ENTRY_DIVIDER_TYPE));

        // end-of-workout mode shows the plan completion row
        if (activityMode == 0) {
            data.add(new ViewHolderType(ListAdapter.GO_TYPE));
            data.add(new ViewHolderType(ListAdapter.ENTRY_DIVIDER_TYPE));
            botPaddingMultiplier -= 0.1;
        }

        ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> splitsList = getListBySplit(splitMode);
        // An empty list, which is the case until the loader has run, leaves out the whole split
        // section, including its header.
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(splitsList)) {
            botPaddingMultiplier -= 0.1;
            data.add(new ViewHolderType(ListAdapter.SPLIT_HEADER_TYPE));
            for (PineappleMapLocationRouteUtils.PineappleDistanceSplit split : splitsList) {
                data.add(new ViewHolderType(ListAdapter.SPLIT_ROW_TYPE, split));
            }
            data.add(new ViewHolderType(ListAdapter.ENTRY_DIVIDER_TYPE));
        }
        // Heart rate counts as present only when bpmValues[1] is positive, bpmValues[2] is above
        // Integer.MIN_VALUE, and the zones hold some active time. The all-zero starting array
        // therefore fails the first test.
        isHeartRateAvailable = !(bpmValues[1] <= 0 || bpmValues[2] <= Integer.MIN_VALUE || PineappleHealthUtils.getTotalTimeWithActiveHeartRate(heartRateZones) <= 0);
        if (isHeartRateAvailable && PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion()) {
            botPaddingMultiplier -= PineappleRunTraclUtils.isValidArrayListAndHasValue(splitsList) ? 0.1 : 0.2;
            data.add(new ViewHolderType(ListAdapter.HEART_RATE_HEADER_TYPE));
            for (PineappleHealthUtils.HeartRateZone heartRateZone : heartRateZones) {
                ViewHolderType holderType = new ViewHolderType(ListAdapter.HEART_RATE_ROW_TYPE, heartRateZone);
                // The first build with heart-rate rows marks them to animate; animateHR is then
                // cleared, so later rebuilds add them without animation.
                holderType.setAnimate(animateHR);
                data.add(holderType);
            }
            data.add(new ViewHolderType(ListAdapter.ENTRY_DIVIDER_TYPE));
            animateHR = false;
        } else if (!PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion()) {
            botPaddingMultiplier -= PineappleRunTraclUtils.isValidArrayListAndHasValue(splitsList) ? 0.1 : 0.2;
            data.add(new ViewHolderType(ListAdapter.HEART_RATE_HEADER_TYPE));
            data.add(new ViewHolderType(ListAdapter.ENTRY_DIVIDER_TYPE));
        }

        data.add(new ViewHolderType(ListAdapter.BOT_PADDING_TYPE));
        return data;
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_workout_entry);
        setSupportActionBar(toolbar);

        // The title, share and back views are looked up only when the action bar exists; the later
        // setup steps use these fields.
        if (getSupportActionBar() != null) {
            mTitle = OpenUtils.findView(toolbar, R.id.toolbar_workout_entry_title);
            mShare = OpenUtils.findView(toolbar, R.id.toolbar_workout_entry_tv_share);
            btnBack = OpenUtils.findView(toolbar, R.id.toolbar_workout_entry_back);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
            btnBack.setOnClickListener(this);

            setEntryTitle();
        }
    }

    private void setEntryTitle() {
        if (mPineappleHistoryData != null) {
            // The toolbar title shows the workout start date in the entry format; without a record
            // the title is left unchanged.
            mTitle.setText(PineappleRunTraclUtils.getDateForWorkoutEntry(mPineappleHistoryData.getStartDate()));
        }
    }

    private void setMapExtraViews() {
        pineapplePaceDetailsView = OpenUtils.findView(this, R.id.workout_entry_pace_details);
        mapAction = OpenUtils.findView(this, R.id.workout_entry_map_action);
        mapAction.setOnClickListener(this);
    }

    private void setupMapIfNeeded() {
        // Raw points are filtered, then merged with the user's action points; the loader thread
        // repeats this same step to build the splits.
        ArrayList<PineappleMapLocationPoint> locsFinal = PineappleMapLocationRouteUtils.mergeLocationArrayWithUserActionPoints(PineappleMapLocationRouteUtils.filterPointsList(mPineappleHistoryData.getLocationPointsArray()),
                mPineappleHistoryData.getUserActions());

        double kms = PineappleMapLocationRouteUtils.kilometersRunWithLocationPoints(locsFinal);
        long totalMeters = (long) (kms * 1000);
        // The map is shown only when the merged points are non-empty, cover at least 10 m and have
        // a non-zero maximum speed. For example, 0.008 km gives 8 m, so the placeholder is shown
        // at MAP_HIDDEN_SIZE height instead.
        if (mPineappleHistoryData == null || !PineappleRunTraclUtils.isValidArrayListAndHasValue(locsFinal)
                || totalMeters < 10 || PineappleMapLocationRouteUtils.getMaxCourseSpeed(locsFinal) == 0) {
            placeHolder.setVisibility(View.VISIBLE);
            placeHolder.getChildAt(0).setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MAP_HIDDEN_SIZE));
            isMapAvailable = false;
        } else {
            isMapAvailable = true;
            mPineappleSummaryEntryMapView.setVisibility(View.VISIBLE);
            mPineappleSummaryEntryMapView.initMapView(locsFinal, new PineappleSummaryEntryMapView.EntryMapCallbacks() {
                @Override
                public void notifyLoaded() {
                    // Marks the map ready, tries the marker step in case the splits already
                    // finished, and only then pads the map bottom so the route is framed in the
                    // strip above the list.
                    mapLoaded = true;
                    checkIfSplitsAndMapReady();
                    MAP_BOT_PADDING = rootView.getHeight() - MAP_HIDDEN_SIZE;
                    mPineappleSummaryEntryMapView.setMapBotPadding(MAP_BOT_PADDING);
                }

                @Override
                public void notifyShowRateUs() {
                    // After a completed run (mode 0) the rate-us manager decides whether to ask.
                    if (activityMode == 0) SmileSmileRateUsManager.sharedInstance().alertRateUs(PineappleWorkoutsummaryActivityPineapple.this, "workout_summary");
                }
            });

            pineapplePaceDetailsView.addValues(mPineappleHistoryData);
            setMapOpenButton();
        }
    }

    private void setupShareBtn() {
        if (mShare != null) {
            mShare.setVisibility(View.VISIBLE);
            mShare.setOnClickListener(this);
        }
    }
    private void setupBackBtn(int historyEntryMode) {
        // End-of-workout mode adds a bold "done" text label to the back container; any other mode
        // reveals the arrow icon already in the layout.
        if (historyEntryMode == 0) {
            PineappleRunTextView pineappleRunTextView = new PineappleRunTextView(this);
            pineappleRunTextView.setFont("pineapple_bold");
            pineappleRunTextView.setTextColor(OpenUtils.getColor(this, R.color.grey_147));
            pineappleRunTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.workout_entry_date_text_size));
            pineappleRunTextView.setText(PineappleRunTraclUtils.getResources().getString(R.string.done));
            btnBack.addView(pineappleRunTextView);
        } else {
            ImageView btnView = OpenUtils.findView(btnBack, R.id.toolbar_workout_entry_back_arrow);
            btnView.setVisibility(View.VISIBLE);
        }
    }

    public void setMapOpenButton() {
        mapAction.setImageResource(R.drawable.pineapple_run_entry_openmap_btn);
    }

    public void setMapCloseButton() {
        mapAction.setImageResource(R.drawable.pineapple_run_close_map);
    }

    private void openEditActivity() {
        Intent intent = new Intent(this, PineappleOptionsActivityPineapple.class);
        intent.putExtra("settings.extra.options", 3);
        intent.putExtra("workout.entry.history.data.id", mPineappleHistoryData.getHistoryID());
        // Request code 4 is matched in onActivityResult to refresh the record after editing.
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On an OK result with data, the record is reloaded from DataManager by the returned id
        // and handed to the adapter. The visible summary rows are then invalidated, the title is
        // refreshed, and RESULT_OK is set so this screen's caller also learns the record changed.
        if (requestCode == 4){
            if (resultCode == RESULT_OK && data != null){
                boolean shouldRemoveListeners = data.getBooleanExtra("edit.activity.remove.listeners", false);
                mPineappleHistoryData = DataManager.getInstance().getHistoryDataWithID(data.getStringExtra("workout.entry.history.data.id"));

                mListAdapter.updateHistoryData(mPineappleHistoryData);
                mListAdapter.updateSummaryView(shouldRemoveListeners);
                setEntryTitle();
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the map open, back only slides the list back up; the screen stays.
        if (mapOpen) {
            slideUp();
            mapOpen = false;
        } else {
            // In end-of-workout mode the reminder screen is opened once, and marking it first
            // stops it from being shown after later workouts.
            if (PineappleRunReminders.shouldShowAtEndWorkout() && activityMode == 0) {
                PineappleRunReminders.setDontShowAtEndWorkout();
                startActivity(new Intent(this, PineapplOBReminderActivityPineapple.class));
            } else if (pineappleWorkoutInfo != null) PineappleMainActivityPineapple.gotocoachOnPlanWorkoutCompletion = true;
            finish(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPineappleSummaryEntryMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPineappleSummaryEntryMapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPineappleSummaryEntryMapView.onDestroy();
        if (mStatsBanner != null) mStatsBanner.onDestroy();
        if (loadSplitThread != null) loadSplitThread.quit();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mPineappleSummaryEntryMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mPineappleSummaryEntryMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPineappleSummaryEntryMapView.onSaveInstanceState(outState);
    }

    public void openMapWithAnim() {
        slideDown();
        mapOpen = true;
    }

    private void closeMapWithAnim() {
        slideUp();
        mapOpen = false;
    }

    /**
     * Brings the list back to y = 0 over 400 ms. At the start the list is shown again and the
     * button is disabled while it fades. At the end scrolling is restored, the map is padded and
     * its gestures turned off, and the button returns as "open map".
     */
    private void slideUp() {
        mRecyclerView.animate()
                .y(0)
                .setDuration(400)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(new PineappleBaseAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mapAction.setClickable(false);
                        mapAction.animate().alpha(0F).setDuration(300).start();
                        // Zero duration hides the pace details at once, so they never overlap the
                        // returning list.
                        pineapplePaceDetailsView.animate().alpha(0F).setDuration(0).start();

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLayoutManager.setCanScroll(true);
                        mPineappleSummaryEntryMapView.setMapBotPadding(MAP_BOT_PADDING);
                        mPineappleSummaryEntryMapView.enableGestures(false);
                        mPineappleSummaryEntryMapView.setMapOpen(false);
                        setMapOpenButton();
                        mapAction.setClickable(true);
                        mapAction.animate().alpha(1F).setDuration(300).start();
                    }
                })
                .start();
    }

    /**
     * Pushes the list down by a full screen height. At the start scrolling is blocked, the map is
     * moved back to y = 0 with no padding and its gestures are enabled. At the end the list is
     * hidden and reset to the top, and the close icon and pace details fade in.
     */
    private void slideDown() {
        mRecyclerView.animate()
                .y(animateY)
                .setDuration(400)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(new PineappleBaseAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Scrolling must stop before the list moves, because the scroll listener
                        // would otherwise keep shifting the map during the animation.
                        mLayoutManager.setCanScroll(false);
                        mPineappleSummaryEntryMapView.animate().y(0).setDuration(500).start();
                        mPineappleSummaryEntryMapView.setMapBotPadding(0);
                        mPineappleSummaryEntryMapView.enableGestures(true);
                        mPineappleSummaryEntryMapView.setMapOpen(true);
                        mapAction.setClickable(false);
                        mapAction.animate().alpha(0F).setDuration(300).start();

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mRecyclerView.setVisibility(View.INVISIBLE);
                        // Resetting to position 0 means the list comes back at its top, which
                        // matches the map having been moved to y = 0.
                        mRecyclerView.scrollToPosition(0);
                        setMapCloseButton();
                        mapAction.setClickable(true);
                        mapAction.animate().alpha(1F).setDuration(300).start();
                        pineapplePaceDetailsView.animate().alpha(1F).setDuration(300).start();
                    }
                })
                .start();
    }

    public void showPremiumPopup(String inMenuSelectionName, String menuDetectedPlacement) {

        // With a network connection the blocking overlay is shown with its progress circle; the
        // two name arguments are not read here.
        if (OpenUtils.isNetworkAvailable(this)) {
            if (PNBlockableView != null) {
                PNBlockableView.showThinkCircle();
                PNBlockableView.setBlock(true);
            }
        } else {
            this.isFinishing();
        }
    }

    @Override
    public void holderClick(int index) {
        // Only a tap on the summary row opens the editor; clicks from other rows are ignored.
        if (mListAdapter.getItemViewType(index) == ListAdapter.ENTRY_VIEW_TYPE) {
            openEditActivity();
        }
    }

    @Override
    public void splitSelected(int splitMode) {
        // Switching split distance rebuilds the whole row model; the split rows get fresh
        // wrappers, so they animate again.
        mListAdapter.updateList(buildListData(splitMode));
    }

    @Override
    public void onLockedSplitClick() {
        showPremiumPopup("SummaryScreenHR_Splits", activityMode == 0 ? "SplitsEndWorkout" : "SplitsHistory");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_workout_entry_back:
                onBackPressed();
                break;
            case R.id.toolbar_workout_entry_tv_share:
                onShareClick();
                break;
            case R.id.workout_entry_map_action:
                if (mapOpen) {
                    closeMapWithAnim();
                } else {
                    openMapWithAnim();
                }
                break;
        }
    }

    private void onShareClick() {
        PineappleRunTraclUtils.share(this, mPineappleHistoryData, getSharePositionIdentifier(), getSharePositionName());
    }

    private String getSharePositionIdentifier() {
        // 1 maps to "H", 0 to "E", any other mode to "_"; getSharePositionName follows the same
        // mapping with readable names.
        return activityMode == 1 ? "H" : activityMode == 0 ? "E" : "_";
    }

    private String getSharePositionName() {
        return activityMode == 1 ? "History" : activityMode == 0 ? "End workout" : "_";
    }

    @Override
    public boolean handleMessage(Message msg) {
        // This runs on the loader thread, because the message goes to the handler built on that
        // thread's looper, so view work is posted to the main handler below.
        isSplitsLoading = false;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setAdapter();
                splitsLoaded = true;
                checkIfSplitsAndMapReady();
            }
        });
        return true;
    }

    public void checkIfSplitsAndMapReady() {
        // Called both when the map loads and when the splits finish, so whichever comes second
        // places the markers. The markers always use the 250 m splits, whatever distance the list
        // shows.
        if (splitsLoaded && mapLoaded)
            mPineappleSummaryEntryMapView.setMarkersArray(splits250);
    }

    private ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> getListBySplit(int splitMode) {
        // 1 = 250 m, 2 = 500 m, 3 = 1000 m, 4 = 2000 m; any other value falls back to 1000 m.
        switch (splitMode) {
            case 4:
                return splits2000;
            case 3:
                return splits1000;
            case 2:
                return splits500;
            case 1:
                return splits250;
            default:
                return splits1000;
        }
    }

    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isMapAvailable) {
                // Parallax: the map, or the placeholder when there is no map, moves half as far as
                // the list. Scrolling up by 100 px raises it by 50 px.
                mPineappleSummaryEntryMapView.setY(mPineappleSummaryEntryMapView.getY() - (dy / 2f));
            } else {
                placeHolder.setY(placeHolder.getY() - (dy / 2f));
            }

            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Once scrolling stops with the first row fully visible, the map snaps back to y = 0,
            // clearing drift left by the halved, rounded steps.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                if (isMapAvailable) {
                    mPineappleSummaryEntryMapView.setY(0);
                } else {
                    placeHolder.setY(0);
                }
            }

            super.onScrollStateChanged(recyclerView, newState);
        }
    }

    /**
     * A background-priority HandlerThread whose handler uses the activity as its callback, so the
     * message sent at the end of Task reaches handleMessage on this same thread.
     */
    private class LoadSplitThread extends HandlerThread {
        public Handler sHandler;

        LoadSplitThread(Handler.Callback callback) {
            super("loadSplit.thread", Process.THREAD_PRIORITY_BACKGROUND);
            start();
            // getLooper waits until the started thread has prepared its looper, so the handler can
            // be built right after start().
            sHandler = new Handler(getLooper(), callback);
        }

        public void asyncLoadSplits() {
            sHandler.post(new PineappleWorkoutsummaryActivityPineapple.LoadSplitThread.Task());
        }

        private class Task implements Runnable {

            @Override
            public void run() {
                // The message is only sent when the location manager is bound. Otherwise nothing
                // is sent, so isSplitsLoading stays true and the list is never rebuilt.
                Message message = Message.obtain();

                if (LocationGPSManagerBindHelper.getInstance().isGpsManagerBound()) {
                    ArrayList<PineappleMapLocationPoint> locsFinal = PineappleMapLocationRouteUtils.mergeLocationArrayWithUserActionPoints(PineappleMapLocationRouteUtils.filterPointsList(mPineappleHistoryData.getLocationPointsArray()),
                            mPineappleHistoryData.getUserActions());

                    double kms = PineappleMapLocationRouteUtils.kilometersRunWithLocationPoints(locsFinal);
                    long totalMeters = (long) (kms * 1000);

                    // All four split lists come from the same merged points, total meters and
                    // workout duration, so switching distance later needs no new computation.
                    splits250 = PineappleMapLocationRouteUtils.build250SplitsArray(mPineappleHistoryData.getWorkoutDuration(), totalMeters, locsFinal);
                    splits500 = PineappleMapLocationRouteUtils.build500SplitsArray(mPineappleHistoryData.getWorkoutDuration(), totalMeters, locsFinal);
                    splits1000 = PineappleMapLocationRouteUtils.build1000SplitsArray(mPineappleHistoryData.getWorkoutDuration(), totalMeters, locsFinal);
                    splits2000 = PineappleMapLocationRouteUtils.build2000SplitsArray(mPineappleHistoryData.getWorkoutDuration(), totalMeters, locsFinal);

                    heartRateZones = PineappleHealthUtils.getHeartRateList(mPineappleHistoryData.getHeartRateSamplesArray());
                    // Every zone's samples are pooled into one list so the bpm summary covers the
                    // whole workout.
                    ArrayList<Integer> bpmList = new ArrayList<Integer>();
                    for (PineappleHealthUtils.HeartRateZone zone : heartRateZones) {
                        bpmList.addAll(zone.getBpmArray());
                    }
                    // These fields are written on this thread and read by the main thread only
                    // after handleMessage posts there.
                    bpmValues = PineappleHealthUtils.getHeartRateValues(bpmList);

                    sHandler.sendMessage(message);
                }
            }
        }
    }

    private class ExportCounterResetRunnable implements Runnable {

        @Override
        public void run() {
            exportBtnClickCounter = 0;
        }
    }

    private class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Row type ids returned by getItemViewType; any id not matched in onCreateViewHolder falls
         * back to a spacer holder.
         */
        private final static int SPACE_VIEW_TYPE = 100;
        private final static int ENTRY_VIEW_TYPE = 101;
        private final static int GO_TYPE = 102;
        private final static int SPLIT_HEADER_TYPE = 103;
        private final static int SPLIT_ROW_TYPE = 104;
        private final static int HEART_RATE_HEADER_TYPE = 105;
        private final static int HEART_RATE_ROW_TYPE = 106;
        private final static int ENTRY_DIVIDER_TYPE = 107;
        private final static int BOT_PADDING_TYPE = 108;
        private final static int ENTRY_BANNER_TYPE = 110;

        private PineappleHistoryData pineappleHistoryData;
        private ArrayList<Object> mList;

        private ListAdapter(PineappleHistoryData historyData, ArrayList<Object> list) {
            this.pineappleHistoryData = historyData;
            this.mList = list;
        }

        /**
         * Replaces the row model and redraws every row; no item-level diff is done.
         */
        public void updateList(ArrayList<Object> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        public void updateHistoryData(PineappleHistoryData historyData) {
            // Only the reference is swapped; updateSummaryView must follow for the visible summary
            // row to redraw.
            this.pineappleHistoryData = historyData;
        }

        @Override
        public long getItemId(int position) {

            return super.getItemId(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ENTRY_VIEW_TYPE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_workkout_summary_view_holder, parent, false);
                return new PineappleSummaryViewHolder(view, PineappleWorkoutsummaryActivityPineapple.this, PineappleWorkoutsummaryActivityPineapple.this);
            } else if (viewType == GO_TYPE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.go_view_holder, parent, false);
                return new PlanViewHolder(view);
            } else if (viewType == SPACE_VIEW_TYPE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_space_view_holder, parent, false);
                return new SpaceViewHolder(view);
            } else if (viewType == SPLIT_HEADER_TYPE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_summary_selection_header, parent, false);
                return new PineappleSplitHeaderViewHolder(view, PineappleWorkoutsummaryActivityPineapple.this);
            } else if (viewType == SPLIT_ROW_TYPE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_split_row, parent, false);
                return new PineappleSplitRowViewHolder(view);
            } else if (viewType == HEART_RATE_HEADER_TYPE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_heart_rate_zones_header, parent, false);
                return new PineappleHeartRateViewHolder(view);
            } else if (viewType == HEART_RATE_ROW_TYPE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_heart_rate_row, parent, false);
                return new PineappleHeartRateGraphViewHolder(view);
            } else if (viewType == ENTRY_DIVIDER_TYPE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_workout_summary_list_divider, parent, false);
                return new DividerViewHolder(view);
            } else if (viewType == BOT_PADDING_TYPE) {
                // The bottom padding view is built in code. On screens at least 2600 px tall it is
                // the screen height times botPaddingMultiplier, so 3000 px at 0.1 gives 300 px;
                // shorter screens use MAP_HIDDEN_SIZE.
                View view = new View(getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        PineappleRunTraclUtils.getRealScreenSize()[1] >= 2600
                                ? (int) (PineappleRunTraclUtils.getRealScreenSize()[1] * botPaddingMultiplier)
                                : PineappleWorkoutsummaryActivityPineapple.MAP_HIDDEN_SIZE));
                view.setBackgroundColor(OpenUtils.getColor(PineappleWorkoutsummaryActivityPineapple.this, R.color.white));
                return new BotPaddingViewHolder(view);
            } else if (viewType == ENTRY_BANNER_TYPE) {
                // An empty, centered full-width frame.
                return new StatsBannerViewHolder(new FrameLayout(getContext()));
            }
            else {
                return new SpaceViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_space_view_holder, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == SPACE_VIEW_TYPE) {
                ((SpaceViewHolder) holder).enableClickListener(isMapAvailable);
            } else if (getItemViewType(position) == GO_TYPE) {
                PlanViewHolder planViewHolder = (PlanViewHolder) holder;
                // The "let's go" button is hidden each time the row is bound, leaving only the
                // completion sentence.
                planViewHolder.letsGo.setVisibility(View.GONE);
                planViewHolder.completionSentence.setText(getPlanCompleteSentence());
            } else if (getItemViewType(position) == ENTRY_VIEW_TYPE) {
                ((PineappleSummaryViewHolder) holder).reset(pineappleHistoryData);
            } else if (getItemViewType(position) == SPLIT_HEADER_TYPE) {
                PineappleSplitHeaderViewHolder headerViewHolder = (PineappleSplitHeaderViewHolder) holder;
                // Split rows and their header are hidden when there is no map, because without a
                // valid route there are no split values to show.
                headerViewHolder.setVisibility(isMapAvailable);
                headerViewHolder.reset(mPineappleHistoryData.getWorkoutDuration(), isSplitsLoading);
            } else if (getItemViewType(position) == SPLIT_ROW_TYPE) {
                PineappleSplitRowViewHolder splitRowViewHolder = (PineappleSplitRowViewHolder) holder;
                splitRowViewHolder.setVisibility(isMapAvailable);
                if (isMapAvailable) {
                    // The split comes from the row model at the holder's adapter position, not
                    // from the bound position argument.
                    PineappleMapLocationRouteUtils.PineappleDistanceSplit split = (PineappleMapLocationRouteUtils.PineappleDistanceSplit) ((PineappleWorkoutsummaryActivityPineapple.ViewHolderType) mList.get(holder.getAdapterPosition())).getObject();
                    splitRowViewHolder.reset(pineappleHistoryData.getWorkoutDuration(), split.getMeters(), split.getDuration(), split.getPace(), split.getFactor(), split.isFastest());
                }
            } else if (getItemViewType(position) == HEART_RATE_HEADER_TYPE) {
                // The header shows the three bpm values only with heart-rate data and the premium
                // unlock; otherwise its values are hidden.
                if (isHeartRateAvailable && PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion()) {
                    ((PineappleHeartRateViewHolder) holder).showValues(bpmValues[0], bpmValues[1], bpmValues[2]);
                } else {
                    ((PineappleHeartRateViewHolder) holder).hideValues();
                }
            } else if (getItemViewType(position) == HEART_RATE_ROW_TYPE) {
                PineappleHeartRateGraphViewHolder graphViewHolder = (PineappleHeartRateGraphViewHolder) holder;
                graphViewHolder.setVisibility(isHeartRateAvailable);
                if (isHeartRateAvailable) {
                    graphViewHolder.reset((PineappleHealthUtils.HeartRateZone) ((PineappleWorkoutsummaryActivityPineapple.ViewHolderType) mList.get(holder.getAdapterPosition())).getObject());
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            // Progress animations start when a row attaches, not when it binds. The flag is then
            // cleared on the shared wrapper, so scrolling a row away and back does not replay its
            // animation.
            PineappleWorkoutsummaryActivityPineapple.ViewHolderType holderType = (PineappleWorkoutsummaryActivityPineapple.ViewHolderType) mList.get(holder.getAdapterPosition());

            if (holder.getItemViewType() == SPLIT_ROW_TYPE) {
                ((PineappleSplitRowViewHolder) holder).animateProgress(holderType.isAnimate());
            } else if (holder.getItemViewType() == HEART_RATE_ROW_TYPE) {
                ((PineappleHeartRateGraphViewHolder) holder).animateProgress(holderType.isAnimate());
            }
            holderType.setAnimate(false);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ((PineappleWorkoutsummaryActivityPineapple.ViewHolderType) mList.get(position)).getType();
        }

        public void updateSummaryView(boolean shouldRemoveListeners) {
            // Walks positions 0 up to the current child count, looking up any holder at each
            // position and invalidating and re-notifying only summary rows.
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof PineappleSummaryViewHolder) {
                    ((PineappleSummaryViewHolder) viewHolder).invalidateSummaryView(shouldRemoveListeners);
                    notifyItemChanged(i);
                }
            }
        }



        private String getPlanCompleteSentence(){
            // Finds this run's plan workout. If week and day are both non-zero, the last workout
            // of a plan with a name id gets the plan's named sentence, and any other workout reads
            // prefix, "week" N, "day" M. A zero week or day gives the start-run sentence with
            // workout id + 1, so id 2 shows 3.
            PineappleWorkoutInfo workoutInfo = DataManager.getInstance().getWorkoutInfoByRunPlan(mPineappleHistoryData.getWorkoutID(), mPineappleHistoryData.getWorkoutPlanID());
            if (workoutInfo != null){
                int week = workoutInfo.getWeekNumber();
                int day = workoutInfo.getDayNumber();
                if (week != 0 && day != 0){
                    String planNameID = PineappleRunTraclUtils.getFinishSentenceNameID(DataManager.getInstance().getRunPlanByPlanID(mPineappleHistoryData.getWorkoutPlanID()), false);
                    if (DataManager.getInstance().isLastWorkoutInPLan(workoutInfo, mPineappleHistoryData.getWorkoutPlanID()) && !TextUtils.isEmpty(planNameID)){
                        // The string resource is found by name, built from the "workout_entry_"
                        // prefix and the plan name id.
                        String playNameIDStr =  OpenUtils.getStringFromResForName(getContext(), "workout_entry_" + planNameID);
                        return playNameIDStr.replaceAll("!.", "!");
                    }else{
                        return String.format("%s %s %s %s %s", PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_plan_finish_sentence_prefix), PineappleRunTraclUtils.getResources().getString(R.string.week), week, PineappleRunTraclUtils.getResources().getString(R.string.day), day);
                    }
                }else{
                    return String.format("%s %s %s", PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_plan_finish_sentence_prefix), PineappleRunTraclUtils.getResources().getString(R.string.start_run_option), workoutInfo.getWorkoutID()+1);
                }
            }
            // An empty sentence is returned when the run has no matching plan workout.
            return "";
        }

        class SpaceViewHolder extends RecyclerView.ViewHolder {

            private View view;

            SpaceViewHolder(View itemView) {
                super(itemView);
                view = OpenUtils.findView(itemView, R.id.space_view_holder);
                view.setBackgroundColor(Color.TRANSPARENT);
                // The spacer is transparent and MAP_HIDDEN_SIZE tall, so the map strip behind the
                // list shows through it and can take taps.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PineappleWorkoutsummaryActivityPineapple.MAP_HIDDEN_SIZE));
            }

            public void enableClickListener(boolean enable) {
                view.setOnClickListener(enable ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMapWithAnim();
                    }
                } : null);
            }
        }

        class DividerViewHolder extends RecyclerView.ViewHolder {

            DividerViewHolder(View itemView) {
                super(itemView);
            }
        }

        class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView completionSentence;
            TextView letsGo;

            PlanViewHolder(View itemView) {
                super(itemView);
                completionSentence = OpenUtils.findView(itemView, R.id.view_holder_plan_complete_sentence);
                letsGo = itemView.findViewById(R.id.view_holder_lets_go_button);
                letsGo.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Sets the main screen's flag before leaving, the same flag the back path sets
                // after a plan workout.
                PineappleMainActivityPineapple.gotocoachOnPlanWorkoutCompletion = true;
                finish(true);
            }
        }

        class StatsBannerViewHolder extends RecyclerView.ViewHolder {

            StatsBannerViewHolder(FrameLayout view) {
                super(view);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                view.setLayoutParams(params);
            }
        }

        class BotPaddingViewHolder extends RecyclerView.ViewHolder {

            BotPaddingViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Row model entry. A type-only entry starts with animate false; an entry with data starts with
     * animate true, so split rows animate on every new list.
     */
    private class ViewHolderType {
        int type;
        Object object;

        boolean animate;

        ViewHolderType(int type) {
            this.type = type;
        }

        ViewHolderType(int type, Object object) {
            this.type = type;
            this.object = object;
            this.animate = true;
        }

        public Object getObject() {
            return object;
        }

        public int getType() {
            return type;
        }

        public boolean isAnimate() {
            return animate;
        }

        public void setAnimate(boolean animate) {
            this.animate = animate;
        }
    }

    /**
     * A LinearLayoutManager that can refuse vertical scrolling; slideDown turns scrolling off
     * while the map is open and slideUp turns it back on.
     */
    public class CustomLayoutManager extends LinearLayoutManager {

        private boolean canScroll = true;

        CustomLayoutManager(Context context) {
            super(context);
        }

        public void setCanScroll(boolean canScroll) {
            this.canScroll = canScroll;
        }

        @Override
        public boolean canScrollVertically() {
            // Both this flag and the base check must allow scrolling.
            return canScroll && super.canScrollVertically();
        }
    }

    private void callComponentSelection() {
    }
}
