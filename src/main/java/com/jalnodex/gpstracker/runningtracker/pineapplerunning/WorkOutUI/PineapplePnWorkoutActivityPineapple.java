/*
 * Runs the live workout screen for a free run or a plan workout. It starts and binds a workout
 * service, registers itself as that service's delegate, and turns its callbacks into updates on a
 * three-page pager (map, data box, plan view), the toolbar indicators and the bottom bar. Two
 * Handler runnables poll the bound service: one every 200 ms while a workout runs, one every 50 ms
 * while a countdown runs. On a fresh launch with no running service on API 21+, a circular reveal
 * grows out of a start button, and map setup and the countdown wait for it to end. The static
 * lastSelectedTab keeps the chosen page across instances until the workout ends or is cancelled.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces.PnWorkoutManagerDelegate;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRunTrackTimebasedManagerPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.TimebasedManagerDelegate;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.CenterHeartRateIndicator;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.LocationGPSSignalIndicator;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PNBlockableView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PNNoSwipeViewPager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PinappleRunMapView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleGOButton;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleRunTextView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleWorkoutBottomBar;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleWorkoutDataBox;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineapppleWorkoutPlanView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineappleRunGeneralDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleMusic.PineappleMusicActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRunAnimation.PineappleBaseAnimatorListener;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import world.snacks.hub.Pizza;

/**
 * Implements the service connection and every delegate and listener interface itself, so the bound
 * service, the pager, the bottom bar and view clicks all call back into this one instance.
 */
public class PineapplePnWorkoutActivityPineapple extends PineappleBaseActivity implements ServiceConnection,
        PnWorkoutManagerDelegate,
        ViewPager.OnPageChangeListener,
        PineappleWorkoutBottomBar.WorkoutBottomBarDelegate,
        View.OnClickListener,
        TimebasedManagerDelegate {

    /**
     * Intent extra holding the ID of the plan workout this activity should load.
     */
    public static final String INTENT_WORKOUT_ID = "current_workout_id";
    /**
     * Extra keys sent to the workout service by bindWorkoutManager; a free run sends plan id "1"
     * and plan workout id -1.
     */
    public static final String INTENT_EXTRA_PLAN_ID = "service_intent_extra_plan_id";
    public static final String INTENT_EXTRA_PLAN_WORKOUT_ID = "service_intent_extra_plan_workout_id";
    /**
     * Kept so that initMap can pass it to the map view later and revealActivity can tell a fresh
     * launch from a recreation.
     */
    Bundle savedInstanceState;
    /**
     * Assigned only in onServiceConnected; the reference is not cleared on unbind, so code that
     * must talk to a live service checks mBound instead.
     */
    public PineappleRunTrackTimebasedManagerPineapple mWorkoutManager;
    /**
     * True from onServiceConnected until unbindWorkoutManager or onServiceDisconnected; the map
     * callbacks, pause/resume/finish clicks and the screen polling runnable all require it.
     */
    public boolean mBound;
    /**
     * Created at the end of onCreate, and every poll loop is posted on it; unbinding and onDestroy
     * drop all of its pending callbacks.
     */
    public Handler mHandler;
    public PineappleWorkoutBottomBar pineappleWorkoutBottomBar;
    private LinearLayout tabSelectRoot;
    private PNNoSwipeViewPager mPager;
    public PinappleRunMapView mMapView;
    public PineappleWorkoutDataBox mDataBox;
    public PineapppleWorkoutPlanView mPlanView;
    private LocationGPSSignalIndicator locationGpsSignalIndicator;
    private CenterHeartRateIndicator centerHeartRateIndicator;
    private ViewGroup gpsSignalIndicatorToolbarContainer;
    private PineappleRunTextView heartRateValue;
    private ImageView ivMap, ivData, ivMusic;
    public View rootLayout;
    private View customizeDisplay;
    /**
     * Gates the one-time map setup and countdown start in animationEnd; set either right away (no
     * reveal) or when the reveal ends.
     */
    private boolean initialAnimationFinished;
    /**
     * Null means a free run; it selects the default tab (1 or 2), the bottom bar mode (5 or 6) and
     * which countdown startCountdown uses. A running service can replace it with its own current
     * workout.
     */
    private PineappleWorkoutInfo mPineappleWorkoutInfo;
    private PNBlockableView blockView;
    /**
     * Set when the options screen is opened from the customize button, so onStart refreshes the
     * data box titles on return.
     */
    private boolean inCustomizeDisplay;
    /**
     * Guards every forwarding of lifecycle calls to the map view, which is only set up after
     * initMap.
     */
    private boolean isMapInitialized;
    /**
     * While true, back presses are ignored and a reconnecting running workout shows bottom bar
     * mode 3.
     */
    private boolean isLockMode;
    public PineappleGOButton startRunBtn;
    /**
     * Read by startCountdown as a second way past its reveal gate.
     */
    boolean activityPaused;
    /**
     * Tracks whether the map page is shown; changeLockScreenState keeps the customize button
     * hidden on that page.
     */
    private boolean isMapOpen;
    /**
     * Built lazily on the first back press and reused afterwards.
     */
    PineappleRunGeneralDialogPineapple dialogExit;
    /**
     * Static so the chosen page outlives a recreated activity; -1 means no choice yet, and it is
     * reset to -1 whenever the workout is finished or cancelled.
     */
    private static int lastSelectedTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Makes the hardware volume keys control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Pizza pizza = PineappleCategories.Ads_Pizza;
        Pizza.Interstial_Counted(this);
        setContentView(R.layout.activity_pineapple_pn_workout);
        // The screen stays on for the whole workout; onDestroy clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before customizeDisplay gets its click listener below, because setToolbar is
        // where that field is assigned.
        setToolbar();
        mPager = OpenUtils.findView(this, R.id.workout_view_pager);
        pineappleWorkoutBottomBar = OpenUtils.findView(this, R.id.workout_bottom_bar);
        blockView = OpenUtils.findView(this, R.id.workout_block_view);
        tabSelectRoot = OpenUtils.findView(this, R.id.workout_activity_tab_select_root);
        ivMap = OpenUtils.findView(this, R.id.iv_workout_show_locations);
        ivData = OpenUtils.findView(this, R.id.iv_workout_show_data_box);
        ivMusic = OpenUtils.findView(this, R.id.iv_workout_show_music_view);
        // Only the view is built here; the map inside it is set up later by initMap, once any
        // reveal has finished.
        mMapView = new PinappleRunMapView(getContext());
        ivMap.setOnClickListener(this);
        ivData.setOnClickListener(this);
        ivMusic.setOnClickListener(this);
        pineappleWorkoutBottomBar.setListener(this);
        customizeDisplay.setOnClickListener(this);
        // Loaded before setupPager, which needs it to pick the default page and set up the plan
        // view.
        mPineappleWorkoutInfo = loadPlanWorkout();
        setupPager();
        // Runs after the pager and bottom bar are found, because the reveal blocks the bottom bar
        // and scales the pager.
        revealActivity();
        updateTabParams();
        mHandler = new Handler();

        // A recreated instance whose workout service is no longer running has nothing to show, so
        // it closes and forgets the remembered page.
        if (!PineappleRunTraclUtils.isWorkoutServiceRunning() && savedInstanceState != null) {
            finish();
            lastSelectedTab = -1;
        }
    }

    /**
     * Pins the tab icon row to the bottom, above the margin computed in getTabBarParams.
     */
    private void updateTabParams() {
        if (tabSelectRoot != null) {
            tabSelectRoot.setLayoutParams(getTabBarParams());
        }
    }

    /**
     * Reads the workout id from the launching intent, using -1 when the extra is absent.
     */
    private PineappleWorkoutInfo loadPlanWorkout() {
        int workoutId = -1;
        if (getIntent() != null && getIntent().hasExtra(INTENT_WORKOUT_ID)) {
            workoutId = getIntent().getIntExtra(INTENT_WORKOUT_ID, -1);
        }
        return loadPlanWorkout(workoutId);
    }

    /**
     * Returns null when the current run plan has an empty id; otherwise it looks the workout up by
     * id within that plan.
     */
    private PineappleWorkoutInfo loadPlanWorkout(int workoutId) {
        PineappleWorkoutInfo workoutInfo = null;

        String planId = DataManager.getInstance().getCurrentRunPlan().getWorkoutPlanID();
        if (!TextUtils.isEmpty(planId)) {
            workoutInfo = DataManager.getInstance().getWorkoutInfoByRunPlan(workoutId, planId);
        }

        return workoutInfo;
    }

    /**
     * The animated reveal is used only on API 21+, on a fresh launch (no saved state) while no
     * workout service is running. In every other case the map is set up at once and the reveal
     * flag is set, so nothing waits for an animation.
     */
    private void revealActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootLayout = OpenUtils.findView(this, R.id.workout_root_layout);

            if (savedInstanceState == null && !PineappleRunTraclUtils.isWorkoutServiceRunning()) {
                pineappleWorkoutBottomBar.setBlock(true);
                locateStartRunBtn();

                // The root stays hidden until the first layout pass, because the reveal needs the
                // root's real width and height.
                rootLayout.setVisibility(View.INVISIBLE);

                ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed at once so the reveal runs only on the first layout pass,
                            // not on later ones.
                            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            circularRevealActivity();
                        }
                    });
                }
            } else {
                initMap();
                initialAnimationFinished = true;
            }
        } else {
            initMap();
            initialAnimationFinished = true;
        }
    }

    /**
     * Creates the start button overlay once, at index 0 of the root's parent so it sits under the
     * other children. Its Y position comes from the "green_btn_center_y" extra, with 0 when that
     * extra is missing.
     */
    private void locateStartRunBtn() {
        if (startRunBtn == null) {
            startRunBtn = new PineappleGOButton(this);
            ((RelativeLayout) rootLayout.getParent()).addView(startRunBtn, 0);
            startRunBtn.setY((int) getIntent().getFloatExtra("green_btn_center_y", 0.0f));
            startRunBtn.measure(ViewGroup.MeasureSpec.UNSPECIFIED, ViewGroup.MeasureSpec.UNSPECIFIED);
            ((RelativeLayout) rootLayout.getParent()).setClipChildren(false);
            startRunBtn.setClipChildren(false);
        }
    }

    /**
     * Passes onCreate with the saved state and then onResume to the map by hand. The activity's
     * own onResume may already have run before the map existed; after this the lifecycle methods
     * forward to the map themselves.
     */
    private void initMap() {
        mMapView.initMapView();
        mMapView.onCreate(savedInstanceState);
        isMapInitialized = true;
        mMapView.onResume();
    }

    /**
     * Bottom margin is the navigation-buttons dimension plus the value OpenUtils.dpToPix gives for
     * 50; for example, 16 px plus 100 px gives 116 px.
     */
    private FrameLayout.LayoutParams getTabBarParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin =
                PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.workout_activity_navigation_buttons_bottom_margin)
                        + OpenUtils.dpToPix(this, 50);
        return params;
    }

    /**
     * Grows the start button to twice the screen size while the root is revealed in a circle
     * centred on that button. The width runs over screen width divided by screen height times 1000
     * ms, for example 1080/1920 gives 562 ms; the height runs over 1000 ms. The reveal starts
     * after 300 ms from radius 0 to the larger root dimension. It does nothing when the intent
     * carries no extras.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void circularRevealActivity() {

        if (getIntent() != null && getIntent().getExtras() != null) {
            // get the center for the clipping circle
            int cx = PineappleRunTraclUtils.getRealScreenSize()[0] / 2;
            // Horizontal centre of the screen, and vertical centre of the button: the passed Y
            // plus half the button's height.
            int cy = (int) getIntent().getFloatExtra("green_btn_center_y", 0.0f) + startRunBtn.startBtn.getHeight() / 2;

            ValueAnimator widthAnimator = ValueAnimator.ofInt(startRunBtn.startBtn.getWidth(), PineappleRunTraclUtils.getRealScreenSize()[0] * 2);
            widthAnimator.setDuration((int) ((double) PineappleRunTraclUtils.getRealScreenSize()[0]
                    / PineappleRunTraclUtils.getRealScreenSize()[1] * 1000.0));
            widthAnimator.setInterpolator(new LinearInterpolator());
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Null-checked because animationEnd removes the button and nulls this field
                    // while these animators may still be running.
                    if (startRunBtn != null) {
                        startRunBtn.startBtn.getLayoutParams().width = ((int) animation.getAnimatedValue());
                        startRunBtn.startBtn.requestLayout();
                    }
                }
            });
            widthAnimator.start();

            ValueAnimator animator2 = ValueAnimator.ofInt(startRunBtn.startBtn.getHeight(), PineappleRunTraclUtils.getRealScreenSize()[1] * 2);
            animator2.setDuration(1000L);
            animator2.setInterpolator(new LinearInterpolator());
            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (startRunBtn != null) {
                        startRunBtn.startBtn.getLayoutParams().height = ((int) animation.getAnimatedValue());
                        startRunBtn.startBtn.requestLayout();
                    }
                }
            });
            animator2.start();

            // get the final radius for the clipping circle
            float finalRadius = Math.max(rootLayout.getWidth(), rootLayout.getHeight());

            // when animation duration = 0 some of listeners don't have called
            if (Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1) == 0) {
                // Both hooks are run directly so the root is shown and setup is finished even
                // without animation; the button animators above have already started by this
                // point.
                animationStart();
                animationEnd();
                return;
            }

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(rootLayout, cx, cy, 0, finalRadius);
            anim.setDuration(1000L);
            anim.setStartDelay(300L);
            // start the animation
            anim.start();

            anim.addListener(new PineappleBaseAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationEnd();
                }

            });
        }

    }

    /**
     * Shows the hidden root and scales the pager from 70% to full size about its centre over 400
     * ms.
     */
    public void animationStart() {
        rootLayout.setVisibility(View.VISIBLE);
        ScaleAnimation animation = new ScaleAnimation(0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400L);
        mPager.startAnimation(animation);
    }

    /**
     * The end of the reveal also tries to start the countdown.
     */
    public void animationEnd() {
        animationEnd(true);
    }

    /**
     * Does its work only while initialAnimationFinished is false, so repeated calls do nothing.
     * The first call sets up the map, optionally starts the countdown, removes the start button
     * overlay and unblocks the bottom bar.
     */
    private void animationEnd(boolean start) {
        if (!initialAnimationFinished) {
            initMap();
            initialAnimationFinished = true;
            if (start) {
                // Passes the gate in startCountdown now that the flag is set; if the service is
                // not bound yet nothing happens, and onServiceConnected starts the countdown
                // instead.
                startCountdown();
            }
            if (startRunBtn != null) {
                ((RelativeLayout) startRunBtn.getParent()).removeView((startRunBtn));
            }
            startRunBtn = null;
            pineappleWorkoutBottomBar.setBlock(false);
        }
    }

    /**
     * Switches the bottom bar to the running mode and starts the 200 ms screen poll.
     */
    @Override
    public void onWorkoutStarted() {
        pineappleWorkoutBottomBar.updateWithMode(1);
        mHandler.postDelayed(new UpdateScreenRunnable(), 200);
    }

    /**
     * Needs the reveal to be finished (or the activity to have been paused) and a connected
     * manager. A free run uses the plain countdown. A plan uses the first activity's value as
     * seconds turned into milliseconds (5.0 gives 5000 ms) and starts timebased tracking. Progress
     * is then polled every 50 ms.
     */
    private void startCountdown() {
        if (initialAnimationFinished || activityPaused) {
            if (mWorkoutManager != null) {
                if (mPineappleWorkoutInfo == null) {
                    mWorkoutManager.startCountdown();
                } else {
                    mWorkoutManager.startPlanCountDown((int) (mWorkoutManager.firstActivity().value.doubleValue() * 1000));
                    mWorkoutManager.startTimebasedWorkout();
                }
                mHandler.postDelayed(UpdateCountdownRunnable, 50);
                // Has effect only while initialAnimationFinished is still false.
                animationEnd();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isMapInitialized) {
            mMapView.onPause();
        }
        // Read by startCountdown; onResume clears it again.
        activityPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMapInitialized) {
            mMapView.onResume();
        }
        if (mWorkoutManager != null) {
            // Refreshes the labels right away when the service is already connected, rather than
            // waiting for the next poll.
            updateScreen();
        }
        activityPaused = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is bound each time the screen becomes visible and unbound in onStop, so
        // delegate-driven updates only run while visible.
        bindWorkoutManager();
        if (inCustomizeDisplay) {
            inCustomizeDisplay = false;
            mDataBox.updateTitlesText();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindWorkoutManager();
    }

    /**
     * Stops the map's background thread before destroying the map, frees the plan view bitmaps and
     * drops every pending runnable so none runs after destruction. The manager reference is still
     * held after unbinding, so the foreground notification can still be told to hide.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isMapInitialized) {
            mMapView.stopBSplineThread();
            mMapView.onDestroy();
        }
        mPlanView.clearBitmaps();
        mHandler.removeCallbacksAndMessages(null);
        updateAppNotification(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (isMapInitialized) {
            mMapView.onLowMemory();
        }
    }

    /**
     * Saves the map's state only once the map has been set up.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (isMapInitialized) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Back is ignored in lock mode; otherwise a confirmation dialog whose end button cancels the
     * workout is shown.
     */
    @Override
    public void onBackPressed() {
        if (!isLockMode) {
            if (dialogExit == null) {
                dialogExit = new PineappleRunGeneralDialogPineapple(getContext());
                dialogExit
                        .setOnClickListener(R.string.workout_activity_end,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelWorkout();
                                    }
                                })
                        .setTitleCustom(R.string.workout_activity_end_title)
                        .setMessage(R.string.workout_activity_end_message)
                        .setRedPositiveButton();
            }
            dialogExit.show();
        }
    }

    /**
     * Does nothing before the first service connection, since mWorkoutManager is still null then.
     */
    private void updateAppNotification(boolean notificationVisible) {
        if (mWorkoutManager != null) {
            mWorkoutManager.updateForegroundNotification(notificationVisible);
        }
    }

    /**
     * Unbinds first, which also drops the pending poll runnables, then cancels the workout in the
     * service, closes the screen and forgets the remembered page.
     */
    public void cancelWorkout() {
        unbindWorkoutManager();
        if (mWorkoutManager != null) {
            mWorkoutManager.cancelWorkout();
        }
        finish(true);
        lastSelectedTab = -1;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // MARK:- ///// Service Connection

    private void bindWorkoutManager() {
        if (!mBound) {
            Intent intent = new Intent(this, PineappleRunTrackTimebasedManagerPineapple.class);
            intent.putExtra(INTENT_EXTRA_PLAN_ID, mPineappleWorkoutInfo == null ? "1" : DataManager.getInstance().getCurrentRunPlan().getWorkoutPlanID());
            intent.putExtra(INTENT_EXTRA_PLAN_WORKOUT_ID, mPineappleWorkoutInfo == null ? -1 : DataManager.getInstance().getCurrentRunPlanSelectedWorkout());
            startService(intent);
            bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Pending poll runnables are removed before unbinding so none touches the service while
     * unbound.
     */
    private void unbindWorkoutManager() {
        if (mBound) {
            mHandler.removeCallbacksAndMessages(null);
            mBound = false;
            unbindService(this);
        }
    }

    /**
     * Decides the screen state from the service. A running workout is restored: polling restarts,
     * the route is redrawn and the bottom bar shows mode 1 (running), 3 (running and locked) or 2
     * (paused). A countdown already in progress only restarts countdown polling. Otherwise the
     * workout is set up and its countdown started. Modes 5 and 6 mark a free run and a plan in the
     * countdown cases.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        mBound = true;
        mWorkoutManager =
                ((PineappleRunTrackTimebasedManagerPineapple.PBLocalBinder) iBinder).get();
        // register self as manager delegate
        mWorkoutManager.setDelegate(this);
        mWorkoutManager.setTimebasedManagerDelegate(this);
        int bottomBarMode;
        // Workout already running: restore the screen and the route
        if (mWorkoutManager.isActive()) {
            mPineappleWorkoutInfo = mWorkoutManager.currentWorkout();
            mHandler.postDelayed(new UpdateScreenRunnable(), 200);
            updateScreen();
            bottomBarMode = 1;
            if (mWorkoutManager.isResumed()) {
                if (isLockMode) {
                    bottomBarMode = 3;
                }
            } else {
                bottomBarMode = 2;
            }
            mMapView.restoreRouteIfExist(mWorkoutManager.isResumed(), mWorkoutManager.getPointsArraysList(), mWorkoutManager.getPausedPointsArrayList());
        } else if (mWorkoutManager.isCountdownActive()) {// In case of re-opening the activity while in "Countdown" state
            // Resume the countdown updates
            mPineappleWorkoutInfo = mWorkoutManager.currentWorkout();
            mHandler.postDelayed(UpdateCountdownRunnable, 50);
            bottomBarMode = mPineappleWorkoutInfo == null ? 5 : 6;
        } else {
            mWorkoutManager.setupWorkout(mPineappleWorkoutInfo);
            startCountdown();
            bottomBarMode = mPineappleWorkoutInfo == null ? 5 : 6;
        }
        pineappleWorkoutBottomBar.updateWithMode(bottomBarMode);
        // Set up again because the workout info may just have been replaced by the service's
        // current workout, and a current activity is now available.
        mPlanView.initView(mPineappleWorkoutInfo, mWorkoutManager != null ? mWorkoutManager.currentActivity() : null);
        // The notification is shown while connected and hidden in onDestroy.
        updateAppNotification(true);
    }

    /**
     * Only clears the flag; the stale manager reference is kept.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBound = false;
    }

    // PnWorkoutManagerDelegate
    @Override
    public void onMapUpdateWithUserLocation(PineappleMapLocationPoint mapPoint) {
        // Map callbacks are dropped until the activity is bound and the map view has a GoogleMap
        // ready.
        if (mBound && mMapView.getGoogleMap() != null) {
            mMapView.setUserLocation(mapPoint);
        }
    }

    @Override
    public void onMapUpdateWithPoints(ArrayList<PineappleMapLocationPoint> points) {
        if (mBound && mMapView.getGoogleMap() != null) {
            mMapView.drawRoute(points);
        }
    }

    @Override
    public void onMapUpdateWhilePaused(ArrayList<PineappleMapLocationPoint> points) {
        if (mBound && mMapView.getGoogleMap() != null) {
            mMapView.drawPausedRoute(points);
        }
    }

    /**
     * Countdown progress goes to both the plan view and the bottom bar.
     */
    @Override
    public void onCountdownProgress(float remaining, long toNext) {
        mPlanView.updateVisualContentForCountDown(remaining, toNext);
        pineappleWorkoutBottomBar.publishProgress(remaining, toNext);
    }

    /**
     * Refreshes the labels once and starts a new route segment on the map at the pause point.
     */
    @Override
    public void onWorkoutPaused() {
        updateScreen();
        mMapView.addNewRoutePart();
    }

    @Override
    public void onWorkoutResumed() {
        // Starts a new segment on the map so the drawing after this point is kept apart.
        mMapView.addNewPauseRoute();
    }

    /**
     * Null history data closes the screen without a summary; otherwise the summary screen opens
     * with the remembered page, entry mode 0 and the history id. The page is reset only after it
     * has been copied into the intent.
     */
    @Override
    public void onWorkoutFinished(PineappleHistoryData data) {
        if (data == null) {
            finish(true);
        } else {
            Intent summaryIntent = new Intent(this, PineappleWorkoutsummaryActivityPineapple.class);
            summaryIntent.putExtra("extra_last_selected_tab", lastSelectedTab);
            summaryIntent.putExtra("workout.entry.mode", 0);
            summaryIntent.putExtra("workout.entry.history.data.id", data.getHistoryID());
            startActivity(summaryIntent);
            finish();
        }
        lastSelectedTab = -1;
    }

    @Override
    public void onGpsSignalChange(int strength) {
        locationGpsSignalIndicator.gpsSignalDidChange(strength);
    }

    @Override
    public void onVoiceAlertStartPlaying() {
        updateScreen();
    }

    /**
     * The value is hidden when bpm is 0 or less, but its text is still updated.
     */
    public void setHRValueText(int bpm) {
        heartRateValue.setVisibility(bpm > 0 ? View.VISIBLE : View.GONE);
        heartRateValue.setText(String.valueOf(bpm));
    }

    /**
     * On the map page the customize button fades out over 170 ms and stops taking clicks; the
     * stored isMapOpen also controls its alpha in lock mode.
     */
    private void setCustomizeDisplayVisibility(boolean isMap) {
        isMapOpen = isMap;
        customizeDisplay.setClickable(!isMap);
        customizeDisplay
                .animate()
                .alpha(isMap ? 0.0f : 1.0f)
                .setDuration(170L)
                .start();
    }

    /**
     * Deactivates all three tab icons and then activates the one with the given id, if it is
     * found.
     */
    private void checkImage(int viewId) {
        ivMap.setActivated(false);
        ivData.setActivated(false);
        ivMusic.setActivated(false);

        ImageView iv = findViewById(viewId);
        if (iv != null) {
            iv.setActivated(true);
        }
    }

    /**
     * Also builds the GPS and heart-rate indicators into the toolbar container and looks up
     * customizeDisplay, which onCreate uses right after this call.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_workout);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        locationGpsSignalIndicator = new LocationGPSSignalIndicator(this);
        centerHeartRateIndicator = new CenterHeartRateIndicator(this);
        customizeDisplay = OpenUtils.findView(toolbar, R.id.workout_customize_display_btn);
        heartRateValue = OpenUtils.findView(this, R.id.workout_hr_value);
        gpsSignalIndicatorToolbarContainer = OpenUtils.findView(this, R.id.workout_toolbar_indicators_container);
        gpsSignalIndicatorToolbarContainer.addView(locationGpsSignalIndicator);
        gpsSignalIndicatorToolbarContainer.addView(centerHeartRateIndicator);
    }

    /**
     * The pager pages are fixed: 0 map, 1 data box, 2 plan view. On first creation mWorkoutManager
     * is still null, so the plan view starts with no current activity and is set up again on
     * connect. With no remembered page, a free run opens on page 1 and a plan on page 2.
     */
    private void setupPager() {

        mPager.addOnPageChangeListener(this);
        // Create data box
        mDataBox = new PineappleWorkoutDataBox(getContext());
        // Create plan view
        mPlanView = new PineapppleWorkoutPlanView(getContext());
        mPlanView
                .initView(mPineappleWorkoutInfo, mWorkoutManager == null ? null : mWorkoutManager
                        .currentActivity());
        mPager.setAdapter(new MyPagerAdapter());
        lastSelectedTab = lastSelectedTab == -1 ? (mPineappleWorkoutInfo == null ? 1 : 2) : lastSelectedTab;
        mPager.setCurrentItem(lastSelectedTab);
        // Called directly so the tab icons and customize button match the page even when
        // setCurrentItem reports no change.
        onPageSelected(lastSelectedTab);
    }

    public void updateScreen() {
        updateScreen(false);
    }

    /**
     * Requires a connected manager. Distance is sent in whole metres: 2.3456 km becomes 2345.
     * Current pace and speed are sent as -1 while paused. The heart-rate text is skipped on the
     * light updates that change only distance and pace.
     */
    public void updateScreen(boolean updateOnlyDistanceAndPace) {
        mDataBox.updateLabels(updateOnlyDistanceAndPace, mWorkoutManager.getCurrentCalories(), (long) (mWorkoutManager.getCurrentDistanceInKm() * 1000), mWorkoutManager.getCurrentDuration(), mWorkoutManager.getAvgPace(), mWorkoutManager.getAvgSpeed(),
                mWorkoutManager.isResumed() ? mWorkoutManager.getCurrentPace() : -1,
                mWorkoutManager.isResumed() ? mWorkoutManager.getCurrentSpeed() : -1,
                mWorkoutManager.getCurrentBpm());
        if (!updateOnlyDistanceAndPace) {
            setHRValueText(mWorkoutManager.getCurrentBpm());
        }
    }

    /**
     * Countdown controls only need a manager reference, while pause, resume and finish below also
     * require an active binding.
     */
    @Override
    public void onPlus10Click() {
        if (mWorkoutManager != null) {
            mWorkoutManager.add10MoreSeconds();
        }
    }

    @Override
    public void onSkipClick() {
        if (mWorkoutManager != null) {
            mWorkoutManager.skipCountdown();
        }
    }

    @Override
    public void onLockClick() {
        changeLockScreenState(true);
    }

    @Override
    public void onPauseClick() {
        if (mBound) {
            mWorkoutManager.pauseWorkout();
        }
    }

    @Override
    public void onResumeClick() {
        if (mBound) {
            mWorkoutManager.resumeWorkout();
        }
    }

    /**
     * Unbinding first clears the pending poll runnables before the service finishes the workout.
     */
    @Override
    public void onFinishClick() {
        if (mBound) {
            unbindWorkoutManager();
            mWorkoutManager.finishWorkout();
        }
    }

    @Override
    public void onUnlocked() {
        changeLockScreenState(false);
    }

    /**
     * Applies lock mode with 170 ms fades. Indicators drop to 30% opacity and stop taking clicks,
     * and the tab icons disappear. The customize button stays hidden on the map page and is
     * otherwise 30% when locked and full when unlocked. The blocking overlay and the map's
     * my-location button follow the same flag.
     */
    private void changeLockScreenState(boolean isLockMode) {
        blockView.setBlock(isLockMode);
        this.isLockMode = isLockMode;
        gpsSignalIndicatorToolbarContainer
                .animate()
                .alpha(isLockMode
                        ? 0.3f
                        : 1.0f)
                .setDuration(170L)
                .start();
        locationGpsSignalIndicator.setClickable(!isLockMode);
        centerHeartRateIndicator.setClickable(!isLockMode);
        mMapView.setMyLocationButtonEnable(!isLockMode);
        customizeDisplay
                .animate()
                .alpha(isLockMode
                        ? isMapOpen
                        ? 0.0f
                        : 0.3f
                        : isMapOpen
                        ? 0.0f
                        : 1.0f)
                .setDuration(170L)
                .start();
        ivMap
                .animate()
                .alpha(isLockMode
                        ? 0.0f
                        : 1.0f)
                .setDuration(170L)
                .start();
        ivData
                .animate()
                .alpha(isLockMode
                        ? 0.0f
                        : 1.0f)
                .setDuration(170L)
                .start();
        ivMusic
                .animate()
                .alpha(isLockMode
                        ? 0.0f
                        : 1.0f)
                .setDuration(170L)
                .start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page 0 lights the map icon and hides the customize button; pages 1 and 2 both light the data
     * icon, since the plan page has no icon of its own.
     */
    @Override
    public void onPageSelected(int position) {
        int imageId = R.id.iv_workout_show_locations;
        switch (position) {
            case 0:
                setCustomizeDisplayVisibility(true);
                break;
            case 1:
                setCustomizeDisplayVisibility(false);
                imageId = R.id.iv_workout_show_data_box;
                break;
            default:
                setCustomizeDisplayVisibility(false);
                imageId = R.id.iv_workout_show_data_box;
                break;
        }
        checkImage(imageId);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The customize button opens the options screen with option 2 and flags a title refresh for
     * onStart. The map and data icons switch pages and remember the choice, and the map icon also
     * turns on camera animation. The music icon opens the music screen without changing pages.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == customizeDisplay.getId()) {
            Intent intent = new Intent(this, PineappleOptionsActivityPineapple.class);
            intent.putExtra("settings.extra.options", 2);
            startActivity(intent);
            inCustomizeDisplay = true;
        }
        if (v.getId() == ivMap.getId()) {
            lastSelectedTab = 0;
            mPager.setCurrentItem(0);
            mMapView.setShouldAnimateCamera(true);
        }
        if (v.getId() == ivData.getId()) {
            lastSelectedTab = 1;
            mPager.setCurrentItem(1);
        }
        if (v.getId() == ivMusic.getId()) {
            openMusicApp();
        }
    }

    private void openMusicApp() {
        PineappleMusicActivity.startMusicApp(this);
    }

    /**
     * Serves the three views held by the activity rather than creating new ones; any position
     * above 1 gets the plan view.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                view = mMapView;
            } else if (position == 1) {
                view = mDataBox;
            } else {
                view = mPlanView;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * A finished plan workout follows the same path as any other finished workout.
     */
    @Override
    public void didCompleteActiveWorkout(PineappleHistoryData historyData) {
        onWorkoutFinished(historyData);
    }

    /**
     * The redraw is posted 50 ms later instead of running inside the manager's callback.
     */
    @Override
    public void didCompleteCurrentActivity(PNActivityData atDone,
                                           PineappleWorkoutInfo workout) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateVisualContentForActivityChange();
            }
        }, 50);
    }

    /**
     * Requires a connected manager; marks whether the current activity is the plan's first or last
     * by comparing activity ids, then redraws the plan view with the current timing values.
     */
    public void updateVisualContentForActivityChange() {

        PNActivityData currentActivity = mWorkoutManager.currentActivity();

        if (currentActivity != null && mPlanView != null) {

            // Is it first or last activity
            boolean isFirstActivity = isFirstActivity(currentActivity);
            boolean isLastActivity = isLastActivity(currentActivity);

            mPlanView.updateProgressViewModeForActivity(isFirstActivity, isLastActivity);

            mPlanView.updateVisualContentForTick(currentActivity, mWorkoutManager.firstActivity(),
                    mWorkoutManager.currentActivityTimeLeft(), mWorkoutManager.timeSinceStart(), mWorkoutManager.totalWorkoutActiveTime(),
                    mWorkoutManager.nextActivityTimeLeft(), mWorkoutManager.timeRemaining());

        }
    }

    /**
     * Runs on every 200 ms poll and only redraws when the service has a current workout, so a free
     * run with no workout info skips it.
     */
    public void refreshViews() {
        if (mWorkoutManager.currentWorkout() != null) {

            PNActivityData tickingActivity = mWorkoutManager.currentActivity();
            double activityTimeLeft = mWorkoutManager.currentActivityTimeLeft();

            mPlanView.updateVisualContentForTick(tickingActivity, mWorkoutManager.firstActivity(),
                    activityTimeLeft, mWorkoutManager.timeSinceStart(), mWorkoutManager.totalWorkoutActiveTime(),
                    mWorkoutManager.nextActivityTimeLeft(), mWorkoutManager.timeRemaining());
        }
    }

    /**
     * Compares ids by int value, so Integer objects that hold the same number match.
     */
    private boolean isFirstActivity(PNActivityData activity) {
        return activity.activityID.intValue() == mWorkoutManager.firstActivity().activityID.intValue();
    }

    private boolean isLastActivity(PNActivityData activity) {
        return activity.activityID.intValue() == mWorkoutManager.lastActivity().activityID.intValue();
    }


    /**
     * Skips to the next activity and redraws at once instead of waiting for the next poll.
     */
    public void nextActivityTap(View sender) {
        mWorkoutManager.skipForward();
        updateVisualContentForActivityChange();
    }

    /**
     * Timebased manager delegate
     */

    @Override
    public void didUpdateAdjustedStartDateToDate(Date date) {

    }

    /**
     * Polls the service every 200 ms while bound and stops once unbound. During an active,
     * unpaused workout, a full refresh happens when the whole-second duration is a multiple of 4
     * and differs from the last full refresh; every other tick only updates distance and pace. For
     * example, 8.2 s gives 8 and a full refresh, while 8.4 s is still 8 and gets a light one.
     * While inactive or paused, only the heart-rate readouts update, every 4 s since start or
     * pause.
     */
    private class UpdateScreenRunnable implements Runnable {

        /**
         * Last whole second that got a full refresh; it prevents repeats across the five ticks
         * within one second.
         */
        long lastUpdateSeconds;
        /**
         * Same guard for the heart-rate-only updates while inactive or paused.
         */
        long notActiveLastUpdateSeconds;

        @Override
        public void run() {
            if (mBound) {
                if (mWorkoutManager.isActive() && mWorkoutManager.isResumed()) {
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(mWorkoutManager.getCurrentDuration());
                    if (seconds % 4 == 0 && lastUpdateSeconds != seconds) {
                        lastUpdateSeconds = seconds;
                        updateScreen();
                    } else {
                        updateScreen(true);
                    }
                } else {
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(mWorkoutManager.getTimeSinceInitiationOrPause());
                    if (seconds % 4 == 0 && notActiveLastUpdateSeconds != seconds) {
                        notActiveLastUpdateSeconds = seconds;
                        setHRValueText(mWorkoutManager.getCurrentBpm());
                        mDataBox.updateHeartRateBox(mWorkoutManager.getCurrentBpm());
                    }
                }

                refreshViews();
                mHandler.postDelayed(this, 200);
            }
        }
    }

    /**
     * Asks the manager for countdown progress every 50 ms and stops rescheduling itself once the
     * countdown is no longer active.
     */
    public Runnable UpdateCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWorkoutManager != null && mWorkoutManager.isCountdownActive()) {
                mWorkoutManager.callDelegateWithCountdownProgress();
                mHandler.postDelayed(this, 50);
            }
        }
    };

    private void autoResumeWorkout() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBound) {
                    pineappleWorkoutBottomBar.setBlock(false);
                    if (mWorkoutManager.isAutoPaused()) {
                        mWorkoutManager.setAutoPaused(false);
                        pineappleWorkoutBottomBar.onResumeClick();
                    } else if (mWorkoutManager.isAutoPaused_ActiveCountdown()) {
                        mWorkoutManager.setAutoPaused_ActiveCountdown(false);
                        mWorkoutManager.autoResumeCountdown();
                        mHandler.postDelayed(UpdateCountdownRunnable, 50);
                    }
                } else {
                    mHandler.postDelayed(this, 50);
                }
            }
        }, 50);
    }
}
