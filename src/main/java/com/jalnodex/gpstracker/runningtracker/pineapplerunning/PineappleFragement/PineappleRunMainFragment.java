/*
 * Runs the home screen: a list whose fixed top rows (start button, an optional workout-day picker,
 * lifetime totals and a history header) come before the five newest history entries and a final
 * "see more" row. A start tap scrolls the list to the top and records where the button sits. It
 * then passes through the location permission check, a Google Play services check and a
 * GPS-enabled dialog, and finally opens the workout activity, polling while a workout service is
 * still running. The fields currentWorkoutIndex, showGPSSignalDialog and PNPendingTask carry the
 * chosen day, the origin of a permission request and a step to resume between these callbacks.
 * Scrolling near the top fades a blur background view in and out.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.Advertisement.Banneradvertisement;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleHealthUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTrackPermissionUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.CenterHeartRateIndicator;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.HistoryListItemDecoration;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.LinearLayoutManagerWithSmoothScroller;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.LocationGPSSignalIndicator;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PNBlockableView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleGOButton;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleRunTextView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleWorkoutSummaryView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineAppleRunProfilejoinDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineappleRunGeneralDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleMusic.PineappleMusicActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders.PineappleHistoryRowViewHolder;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders.PineappleWorkoutDetailsViewHolder;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleBoardingActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleRunPlan;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleHeartRateDeviceActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineapplePnWorkoutActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleWorkoutsummaryActivityPineapple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Acts as its own listener for GPS indicator clicks and for location permission outcomes, so the
 * one class handles both the indicator flow and the start-workout flow.
 */
public class PineappleRunMainFragment extends Fragment implements LocationGPSSignalIndicator.CheckPermissionOnClick,
                                                         PineappleRunTrackPermissionUtils.OnRunPermissionCheckedCallback {

  /**
   * Arguments key under which newInstance stores the app-launch flag.
   */
  private static final String KEY_IS_APP_LAUNCH = "is_al";

  public RecyclerView mRecyclerView;
  public LocationGPSSignalIndicator mLocationGpsSignalIndicator;
  private CenterHeartRateIndicator mCenterHeartRateIndicator;
  public LinearLayoutManagerWithSmoothScroller mLayoutManager;
  private PineappleRunGeneralDialogPineapple enableLocationDialog;
  public PineappleRunGeneralDialogPineapple startFreeRunDialog;
  private Banneradvertisement mBanner;
  private Handler mHandler;
  /**
   * Step to resume after the Play services error dialog returns; set in canUseGps, run on
   * RESULT_OK in onActivityResult, and cleared after any result for request 21888.
   */
  private PNPendingTask PNPendingTask;
  /**
   * True only between a GPS indicator tap and the next permission outcome; tells
   * locationPermissionGranted to show the GPS strength alert instead of starting a workout.
   */
  private boolean showGPSSignalDialog;
  /**
   * Index into the first level's workouts; -1 means not chosen yet, so the first adapter fills it
   * from DataManager. daySelected replaces it, and it outlives adapter rebuilds in resetAdapter.
   */
  public int currentWorkoutIndex = -1;
  private RelativeLayout adView;
  public PNBlockableView PNBlockableView;
  /**
   * Vertical position of the start button, toolbar height plus the button's top, measured after
   * scrolling to the top and sent to the workout activity as an extra.
   */
  public float currentStartBtnY;
  public View blurBg;
  /**
   * Full history count before truncation to five; the see-more row appears only when it exceeds 5.
   */
  public int historyListSize;

  /**
   * Stores the app-launch flag in the arguments bundle, so it is restored with the fragment's
   * arguments.
   */
  public static PineappleRunMainFragment newInstance(boolean isAppLaunch) {
    Bundle argumentBundle = new Bundle();
    argumentBundle.putBoolean(KEY_IS_APP_LAUNCH, isAppLaunch);

    PineappleRunMainFragment fragment = new PineappleRunMainFragment();
    fragment.setArguments(argumentBundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.pineapple_run_fragment_main, container, false);
    // Created here, on the main thread, so the start-retry runnables it posts run on the UI
    // thread; onDestroy clears them.
    mHandler = new Handler();
    // Built before addIndicators, which appends this view to the activity toolbar after the GPS
    // indicator.
    mCenterHeartRateIndicator = new CenterHeartRateIndicator(getActivity());
    blurBg = OpenUtils.findView(view, R.id.main_fragment_blur_view);
    mRecyclerView = (RecyclerView) OpenUtils.findView(view, R.id.main_fragment_rv);
    mLayoutManager = new LinearLayoutManagerWithSmoothScroller(getActivity());
    mRecyclerView.setLayoutManager(mLayoutManager);
    // Scroll deltas from this listener drive the alpha of blurBg.
    mRecyclerView.addOnScrollListener(new PNBlurScrollListener());
    mRecyclerView.addItemDecoration(new HistoryListItemDecoration());
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setClipChildren(false);
    mCenterHeartRateIndicator.setOnClickListener(new OnPNHeartRateClickListener());
    // Must be found before initAd, which hands this container to the banner.
    adView=  (RelativeLayout) OpenUtils.findView(view,R.id.home_fragment_ad_view);
    // Reads the toolbar container from the host activity, so the activity's layout must already be
    // inflated.
    addIndicators();
    initAd();
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Activity-level overlay that the start button uses to block input for 1.5 seconds while the
    // list scrolls.
    PNBlockableView = (PNBlockableView) getActivity().findViewById(R.id.main_activity_blocker);

    // The helper may return no dialog, in which case nothing is shown.
    Dialog explanationDialog = PineappleBoardingActivityPineapple.PNUtils.getExplanationDialog(getActivity());
    if(explanationDialog != null) {
      explanationDialog.show();
    }
  }

  @Override public void onResume() {
    super.onResume();


    // The list is rebuilt below and starts at the top, so the blur is reset to fully transparent
    // to match.
    blurBg.setAlpha(0.0F);
    // Rebuilding the adapter picks up history, totals and plan changes made on other screens.
    resetAdapter();
  }

  private void initAd() {
    // Guards against creating a second banner if this runs again on the same fragment instance.
    if(mBanner ==null)  {
      mBanner = new Banneradvertisement();
      mBanner.onCreate(adView);
    }
  }


  /**
   * Returns an empty list when there is no history. Otherwise it sorts DataManager's array in
   * place, newest first, and returns a copy of the first five. Example: 8 entries give
   * historyListSize 8, five rows and a visible see-more row.
   */
  private ArrayList<PineappleHistoryData> loadHistoryCollection() {
    ArrayList<PineappleHistoryData> historyArray = DataManager.getInstance().getHistoryArray();
    if(!PineappleRunTraclUtils.isValidArrayListAndHasValue(historyArray)) {
      return new ArrayList<>();
    }
    historyListSize = historyArray.size();
    sortByDate(historyArray);
    return historyArray.size() > 5 ? new ArrayList<>(historyArray.subList(0, 5)) : historyArray;
  }

  private void sortByDate(ArrayList<PineappleHistoryData> historyCollection) {
    Collections.sort(historyCollection, new Comparator<PineappleHistoryData>() {
      @Override public int compare(PineappleHistoryData o1, PineappleHistoryData o2) {
        // Comparing o2 to o1 reverses the natural order, so later start dates sort first.
        return new Date(o2.getStartDate()).compareTo(new Date(o1.getStartDate()));
      }
    });
  }

  /**
   * Uses the current run plan when coaching is on, otherwise the first plan in the plans array,
   * which must then be non-empty.
   */
  public void resetAdapter() {
    mRecyclerView.setAdapter(new PNRunListAdapter(
        DataManager.getInstance().isCoachOn() ? DataManager.getInstance().getCurrentRunPlan()
            : DataManager.getInstance().getPlansArray().get(0), loadHistoryCollection()));
  }

  @Override public void onDetach() {
    super.onDetach();
    // Drops the indicator's reference to this fragment as a click callback once it leaves the
    // activity.
    mLocationGpsSignalIndicator.setCheckPermissionOnClick(null);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if(mHandler != null) {
      // Cancels a pending startWorkoutActivity poll so no workout activity is opened after the
      // fragment is destroyed.
      mHandler.removeCallbacksAndMessages(null);
    }
    if(mBanner!=null) {
      mBanner.onDestroy();
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                   int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The helper checks the request code and answers through locationPermissionGranted or
    // locationPermissionDenied on this fragment.
    PineappleRunTrackPermissionUtils.requestPermissionsResultForLocation(getActivity(), requestCode, this);
  }

  @Override public void onGPSIndicatorClick() {
    // Marks the request as coming from the indicator, so a grant shows signal strength instead of
    // starting a run.
    showGPSSignalDialog = true;
    checkRequestLocationPermission();
  }

  @Override public void locationPermissionGranted() {
    // Binding may have failed in addIndicators if the GPS service was not bound yet, so it is
    // retried once permission exists.
    setGPSIndicatorDelegate(mLocationGpsSignalIndicator);
    if(LocationGPSManagerBindHelper.getInstance().isGpsManagerBound()) {
      LocationGPSManagerBindHelper.getInstance().getGpsManagerService().startLocationUpdates();
    }
    // The flag is reset before canUseGps so a later start-button grant takes the workout path.
    if(showGPSSignalDialog) {
      showGPSSignalDialog = false;
      if(canUseGps()) {
        PineappleRunTraclUtils.showGPSStrengthAlert(getActivity());
      }
    } else {
      startWorkout();
    }
  }

  /**
   * Both paths show the denied-location dialog; only the indicator path has a flag to clear.
   */
  @Override public void locationPermissionDenied() {
    if(showGPSSignalDialog) {
      PineappleRunTrackPermissionUtils.showDeniedLocationDialog(getActivity());
      showGPSSignalDialog = false;
    } else {
      PineappleRunTrackPermissionUtils.showDeniedLocationDialog(getActivity());
    }
  }

  private void checkRequestLocationPermission() {
    PineappleRunTrackPermissionUtils.requestLocationPermission(this, this);
  }

  /**
   * Clears whatever the toolbar container held, then adds the GPS indicator followed by the
   * heart-rate indicator.
   */
  private void addIndicators() {
    mLocationGpsSignalIndicator = new LocationGPSSignalIndicator(getActivity());
    ViewGroup toolbarIndicators =
        (ViewGroup) OpenUtils.findView(getActivity(), R.id.toolbar_indicators_container);
    toolbarIndicators.removeAllViews();
    toolbarIndicators.addView(mLocationGpsSignalIndicator);
    boolean result = setGPSIndicatorDelegate(mLocationGpsSignalIndicator);
    // If the GPS service is not bound yet, binding is retried once after one second;
    // locationPermissionGranted also retries later.
    if(!result) {
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          setGPSIndicatorDelegate(mLocationGpsSignalIndicator);
        }
      }, 1000);
    }
    mLocationGpsSignalIndicator.setCheckPermissionOnClick(this);
    toolbarIndicators.addView(mCenterHeartRateIndicator);
  }

  /**
   * Returns false without touching the indicator when the GPS service is not bound; otherwise
   * points the indicator at the service so it can show signal state.
   */
  public boolean setGPSIndicatorDelegate(
      LocationGPSSignalIndicator locationGpsSignalIndicator) {
    if(!LocationGPSManagerBindHelper.getInstance().isGpsManagerBound()) {
      return false;
    }
    locationGpsSignalIndicator.setGPSManagerCallback(
        LocationGPSManagerBindHelper.getInstance().getGpsManagerService());
    return true;
  }

  /**
   * Assumes the host is PineappleMainActivityPineapple; another host would fail the cast.
   */
  public void openHistoryFragment() {
    ((PineappleMainActivityPineapple) getActivity()).goToHistory();
  }

  /**
   * Mode 1 together with the history ID tells the summary screen which saved workout to open.
   */
  public void moveToWorkoutEntryScreen(PineappleHistoryData pineappleHistoryLocationData) {
    Intent intent = new Intent(getActivity(), PineappleWorkoutsummaryActivityPineapple.class);
    intent.putExtra("workout.entry.mode", 1);
    intent.putExtra("workout.entry.history.data.id",
        pineappleHistoryLocationData.getHistoryID());
    startActivity(intent);
  }

  /**
   * Reached from the start button once the scroll to the top ends; without permission the request
   * goes out with showGPSSignalDialog unset, so a grant starts the workout.
   */
  public void onStartWorkoutClick() {
    if(PineappleRunTrackPermissionUtils.isLocationGranted(getActivity())) {
      startWorkout();
    } else {
      checkRequestLocationPermission();
    }
  }

  public void sendUserToEnableLocation() {
    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  /**
   * While a workout service is still running, it re-posts itself every 100 ms; clearing the
   * handler first keeps only one poll pending. With coaching on and levels present, the workout at
   * currentWorkoutIndex in the first level is used, so that index must be valid there. Other cases
   * start a free workout with ID -1.
   */
  public void startWorkoutActivity() {
    if(PineappleRunTraclUtils.isWorkoutServiceRunning()) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(new Runnable() {
        @Override public void run() {
          startWorkoutActivity();
        }
      }, 100);
    } else if(DataManager.getInstance().isCoachOn()
        && DataManager.getInstance().getCurrentRunPlan().getLevelsArray() != null
        && !DataManager.getInstance().getCurrentRunPlan().getLevelsArray().isEmpty()) {
      PineappleWorkoutInfo workout =
          DataManager.getInstance().getCurrentRunPlan().getLevelsArray().get(0)
              .getWorkoutsArray().get(currentWorkoutIndex);
      if(workout != null) {
        // On a super day, the dialog offers a free run: its start button launches without changing
        // the plan's selected workout, and cancel only dismisses it. The dialog is built once and
        // reused.
        if(DataManager.getInstance().isSuperDayForWorkout(workout)) {
          if(startFreeRunDialog == null) {
            startFreeRunDialog = new PineappleRunGeneralDialogPineapple(getContext());
            startFreeRunDialog.setOnClickListener(R.string.power_day_dialog_start,
                new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    startWorkoutIntent(false, -1);
                  }
                }).setMessage(R.string.power_day_dialog_description)
                .setTitleCustom(R.string.power_day_dialog_title)
                .setBottomButtonClickListener(new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    startFreeRunDialog.dismiss();
                  }
                }, getString(R.string.cancel));
          }
          startFreeRunDialog.show();
        } else {
          startWorkoutIntent(true, workout.getWorkoutID());
        }
      }
    } else {
      startWorkoutIntent(true, -1);
    }
  }

  /**
   * When setCurrent is true, workoutId is stored as the plan's selected workout, including -1 for
   * a free run. The ID and the button's Y position go to the workout activity as extras.
   */
  public void startWorkoutIntent(boolean setCurrent, int workoutId) {
    if(setCurrent) {
      DataManager.getInstance().setCurrentRunPlanSelectedWorkout(workoutId);
    }
    Intent startIntent = new Intent(getActivity(), PineapplePnWorkoutActivityPineapple.class);
    startIntent.putExtra("current_workout_id", workoutId);
    startIntent.putExtra("green_btn_center_y", currentStartBtnY);
    startActivity(startIntent);
    // API 21 and above open the workout screen with no window animation; older versions slide it
    // in from the left.
    if(Build.VERSION.SDK_INT >= 21) {
      getActivity().overridePendingTransition(0, 0);
    } else {
      getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
  }

  /**
   * Does nothing if Play services is unusable or the GPS service is not bound. If location is off,
   * a dialog offers system settings or continuing without it; otherwise the workout activity flow
   * starts at once.
   */
  public void startWorkout() {
    if(canUseGps()) {
      if(LocationGPSManagerBindHelper.getInstance().isGpsManagerBound()) {
        if(!LocationGPSManagerBindHelper.getInstance().isGPSAvailable()) {
          if(enableLocationDialog == null) {
            enableLocationDialog = new PineappleRunGeneralDialogPineapple(getContext());
            enableLocationDialog.setOnClickListener(R.string.enable_location_dialog_enable,
                new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    sendUserToEnableLocation();
                  }
                })
                .setTitleCustom(R.string.enable_location_dialog_title)
                .setMessage(R.string.enable_location_dialog_msg);
            enableLocationDialog.setBottomButtonClickListener(new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                startWorkoutActivity();
              }
            }, getString(R.string.enable_location_dialog_continue));
          }
          enableLocationDialog.show();
        } else {
          startWorkoutActivity();
        }
      }
    }
  }

  /**
   * Returns true only for SUCCESS. For an error the user can resolve, it shows Play services'
   * dialog with request code 21888 and queues PNPendingTask with the current flag, so the same
   * step can resume afterwards. Other errors just return false.
   */
  private boolean canUseGps() {
    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
    int resultCode = availability.isGooglePlayServicesAvailable(getActivity());
    if(resultCode == ConnectionResult.SUCCESS) {
      return true;
    } else if(availability.isUserResolvableError(resultCode)) {
      availability.getErrorDialog(getActivity(), resultCode, 21888)
          .show();
      PNPendingTask = new PNPendingTask(showGPSSignalDialog);
    }
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 21888 matches the request code used in canUseGps; other codes go to the superclass.
    if(21888 == requestCode) {
      if(resultCode == Activity.RESULT_OK) {
        if(LocationGPSManagerBindHelper.getInstance().isGpsManagerBound()) {
          // After Play services is fixed, the GPS service reconnects before the pending step runs.
          LocationGPSManagerBindHelper.getInstance().getGpsManagerService().connectToGooglePlayApi();
        }
        // Posting runs the pending step on a later loop pass, after this callback returns.
        new Handler().post(PNPendingTask);
      }
      // Cleared even when the user cancelled, so a failed resolution drops the pending step.
      PNPendingTask = null;
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Row layout for a free plan (ID "1"): 0 start button, 1 summary, 2 header, then n history rows,
   * then see-more at 3+n. Other plans put the workout-details row (type 111) first and shift the
   * rest down one.
   */
  private class PNRunListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
      implements PineappleWorkoutDetailsViewHolder.OnPNWorkoutSelectedCallback {

    /**
     * View type codes; the workout-details row uses the literal 111, which onBindViewHolder writes
     * as 1 + 110.
     */
    private static final int TYPE_ITEM = 555;
    private static final int TYPE_LIST_HEADER = 444;
    private static final int TYPE_SUMMARY_VIEW = 333;
    private static final int TYPE_START_BTN = 222;
    private static final int TYPE_SEE_MORE = 666;
    /**
     * Number of fixed rows before the first history row: 3 for plan "1", 4 for others.
     */
    public int NUM_OF_VIEW_BEFORE_LIST;
    private PineappleRunPlan plan;
    public ArrayList<PineappleHistoryData> historyList;
    boolean freePlan;

    private PNRunListAdapter(PineappleRunPlan plan, ArrayList<PineappleHistoryData> historyList) {
      NUM_OF_VIEW_BEFORE_LIST = "1".equalsIgnoreCase(plan.getWorkoutPlanID()) ? 3 : 4;
      this.historyList = historyList;
      this.plan = plan;
      freePlan = "1".equalsIgnoreCase(plan.getWorkoutPlanID());
      // Set only when still unset, so a day the user picked survives resetAdapter creating a new
      // adapter.
      if(currentWorkoutIndex < 0) {
        currentWorkoutIndex = DataManager.getInstance()
            .indexOfWorkout(DataManager.getInstance().currentWorkout(), this.plan);
      }
    }

    @Override public long getItemId(int position) {
      return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The details holder gets this adapter as its callback, so picking a day reaches
      // daySelected.
      if(viewType == 111) {
        return new PineappleWorkoutDetailsViewHolder(getContext(),
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_holder_workout_details, parent, false), this);
      }
      if(viewType == TYPE_START_BTN) {
        Log.e("startholder","startbutton");
        return new GOButtonViewHolder(
            new PineappleGOButton(getContext()));
      }
      if(viewType == TYPE_SUMMARY_VIEW) {
        return new SummaryViewViewHolder(
            new PineappleWorkoutSummaryView(getContext(), true));
      }
      if(viewType == TYPE_LIST_HEADER) {
        return new ListHeaderViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pineapple_history_list_header, parent, false));
      }
      if(viewType == TYPE_SEE_MORE) {
        return new SeeMoreViewHolder(new PineappleRunTextView(getContext()));
      }
      // Any type not matched above, in practice TYPE_ITEM, gets a history row.
      return new ItemViewHolderPineapple(
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.pineapple_history_row_main_screen, parent, false));
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
      if(getItemViewType(position) == TYPE_ITEM) {
        ((ItemViewHolderPineapple) viewHolder).reset(
            historyList.get(viewHolder.getAdapterPosition() - NUM_OF_VIEW_BEFORE_LIST));
      } else if(getItemViewType(position) == 1 + 110) {
        ((PineappleWorkoutDetailsViewHolder) viewHolder).setup(currentWorkoutIndex);
      } else if(getItemViewType(position) == TYPE_START_BTN) {
        Log.e("onBindViewHolder","startbutton");
        ((GOButtonViewHolder) viewHolder).pineappleGOButton.updateStartButtonText(
            currentWorkoutIndex, freePlan);
      } else if(getItemViewType(position) == TYPE_SUMMARY_VIEW) {
        ((SummaryViewViewHolder) viewHolder).pineappleWorkoutSummaryView.updateLabels(
            DataManager.getInstance().getTotalDistance(),
            DataManager.getInstance().getTotalDuration(),
            DataManager.getInstance().getNumberOfWorkouts(),
            (int) DataManager.getInstance().getTotalCalories(), false);
        ((SummaryViewViewHolder) viewHolder).pineappleWorkoutSummaryView.addCaloriesClickListenerIfNeeded(new OnClickListener() {
          @Override public void onClick(View v) {
            PineAppleRunProfilejoinDialogPineapple changeCaloriesDialog =
                new PineAppleRunProfilejoinDialogPineapple(getActivity());
            changeCaloriesDialog.setOnWeightChangedListener(
                new PineAppleRunProfilejoinDialogPineapple.OnPNWeightChangedListener() {
                  @Override public void valueChanged(double newWeight) {
                    PineappleHealthUtils.addCaloriesToHistoryArray(newWeight);
                    DataManager.getInstance().saveHistory();
                    PNRunListAdapter.this.notifyDataSetChanged();
                    ((SummaryViewViewHolder) viewHolder).pineappleWorkoutSummaryView.removeAllListeners();
                  }
                });
            changeCaloriesDialog.show();
          }
        });
      } else if(getItemViewType(position) == TYPE_LIST_HEADER) {
        // The no-records label is hidden once history has entries.
        if(PineappleRunTraclUtils.isValidArrayListAndHasValue(historyList)) {
          ((ListHeaderViewHolder) viewHolder).noRecords.setVisibility(View.GONE);
        }
      } else if(getItemViewType(position) == TYPE_SEE_MORE){
        // Shown only when more than five entries exist, since only five are listed.
        if(PineappleRunTraclUtils.isValidArrayListAndHasValue(historyList)&&historyListSize>5){
          ((SeeMoreViewHolder) viewHolder).seeMore.setVisibility(View.VISIBLE);
          ((SeeMoreViewHolder) viewHolder).seeMore.setPadding(0,OpenUtils.dpToPix(getActivity(),16),0,OpenUtils.dpToPix(getActivity(),30));
        }
      }
    }

    @Override public int getItemCount() {
      // Fixed rows, then history rows, plus one for the see-more row; a free plan with 5 entries
      // gives 9.
      return NUM_OF_VIEW_BEFORE_LIST + historyList.size() + 1;
    }

    /**
     * Positions 0 to 2, and 3 for non-free plans, are fixed rows; the position just past the
     * history rows is see-more; everything between is a history row.
     */
    @Override public int getItemViewType(int position) {
      if(position == 0) {
        return freePlan ? TYPE_START_BTN : 111;
      }
      if(position == 1) {
        return freePlan ? TYPE_SUMMARY_VIEW : TYPE_START_BTN;
      }
      if(position == 2) {
        return freePlan ? TYPE_LIST_HEADER : TYPE_SUMMARY_VIEW;
      }
      if(position == 3 && !freePlan) {
        return TYPE_LIST_HEADER;
      }
      if(position == NUM_OF_VIEW_BEFORE_LIST + historyList.size()) {
        return TYPE_SEE_MORE;
      }
      return TYPE_ITEM;
    }

    /**
     * Stored on the fragment, not the adapter, so the choice lasts across adapter rebuilds; only
     * the start button's text changes.
     */
    @Override public void daySelected(int currentWorkoutIndex) {
      PineappleRunMainFragment.this.currentWorkoutIndex = currentWorkoutIndex;
      refreshStartButton();
    }

    /**
     * Only attached children are searched; if the start row is off screen, onBindViewHolder sets
     * its text when it next binds.
     */
    private void refreshStartButton() {
      for(int i = 0; i < mRecyclerView.getChildCount(); i++) {
        View childView = mRecyclerView.getChildAt(i);
        if(mRecyclerView.getChildViewHolder(childView).getItemViewType() == TYPE_START_BTN) {
          ((GOButtonViewHolder) mRecyclerView.getChildViewHolder(childView)).pineappleGOButton.updateStartButtonText(
              currentWorkoutIndex, freePlan);
          return;
        }
      }
    }

        private class ItemViewHolderPineapple extends PineappleHistoryRowViewHolder {

      private ItemViewHolderPineapple(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View v) {
            // Reads the holder's current adapter position at click time, so the tapped entry is
            // resolved even after the list has changed.
            moveToWorkoutEntryScreen(
                historyList.get(getAdapterPosition() - NUM_OF_VIEW_BEFORE_LIST));
          }
        });
      }
    }

    private class GOButtonViewHolder extends RecyclerView.ViewHolder {

      public PineappleGOButton pineappleGOButton;

      GOButtonViewHolder(View itemView) {
        super(itemView);
        pineappleGOButton = (PineappleGOButton) itemView;
        // Blocks touches for 1.5 seconds, sets a one-time listener for the end of the smooth
        // scroll, then scrolls to the top. The workout flow starts only when that scroll ends.
        pineappleGOButton.setClickListener(new OnClickListener() {
          @Override public void onClick(View view) {
            PNBlockableView.setBlock(true);
            new Handler().postDelayed(new Runnable() {
              @Override public void run() {
                PNBlockableView.setBlock(false);
              }
            }, 1500);

            mLayoutManager.setListener(
                new LinearLayoutManagerWithSmoothScroller.OnScrollFinishListener() {
                  @Override public void onScrollEnd() {
                    // Removed at once so later scrolls do not start the workout again.
                    mLayoutManager.setListener(null);
                    // The button's top is relative to the list, so the toolbar height is added to
                    // express it in the activity's content area.
                    currentStartBtnY =
                        ((PineappleMainActivityPineapple) getActivity()).getActionBarToolbar()
                            .getHeight() + pineappleGOButton.getTop();
                    onStartWorkoutClick();
                  }
                });
            mRecyclerView.smoothScrollToPosition(0);
          }
        });
        addMusicButton();
      }

      /**
       * Adds Music button to Go Button
       */
      private void addMusicButton() {
        // Places a music shortcut over the end edge of the start button; tapping it opens the
        // music app and does not start a workout.
        ImageView musicButton = new ImageView(getActivity());
        musicButton.setImageDrawable(
            OpenUtils.getDrawable(getActivity(), R.drawable.select_music_option));
        musicButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            PineappleMusicActivity.startMusicApp(getActivity());
          }
        });
        FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END;
        pineappleGOButton.addView(musicButton, layoutParams);
      }
    }

    private class SummaryViewViewHolder extends RecyclerView.ViewHolder {

      public PineappleWorkoutSummaryView pineappleWorkoutSummaryView;

      private SummaryViewViewHolder(View itemView) {
        super(itemView);
        pineappleWorkoutSummaryView = (PineappleWorkoutSummaryView) itemView;
        // Stretches the summary to full list width with content height.
        pineappleWorkoutSummaryView.setLayoutParams(
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      }
    }

    private class ListHeaderViewHolder extends RecyclerView.ViewHolder {

      public TextView noRecords;

      private ListHeaderViewHolder(View itemView) {
        super(itemView);
        // Label shown while there is no history; onBindViewHolder hides it once entries exist.
        noRecords =
            (TextView) OpenUtils.findView(itemView, R.id.history_list_header_tv_records);
      }
    }

    private class SeeMoreViewHolder extends RecyclerView.ViewHolder{

      public PineappleRunTextView seeMore;

      private SeeMoreViewHolder(View itemView) {
        super(itemView);
        seeMore = (PineappleRunTextView) itemView;
        // Starts hidden; onBindViewHolder shows it and adds padding only when more than five
        // history entries exist.
        seeMore.setVisibility(View.GONE);
        seeMore.setFont("pineapple_regular");
        seeMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        seeMore.setTextColor(OpenUtils.getColor(itemView.getContext(), R.color.white));
        seeMore.setText(PineappleRunTraclUtils.getResources()
            .getString(R.string.user_history_list_see_more));
        seeMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seeMore.setGravity(Gravity.CENTER);
        seeMore.setPaintFlags(seeMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        seeMore.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View v) {
            openHistoryFragment();
          }
        });
      }
    }


  }

  /**
   * Replays the step that Play services interrupted: the GPS strength alert if it started from the
   * indicator, otherwise startWorkout. The flag is copied when created, so later changes to the
   * field do not affect it.
   */
  private class PNPendingTask implements Runnable {

    private boolean showGPSSignalDialog;

    PNPendingTask(boolean showGPSSignalDialog) {
      this.showGPSSignalDialog = showGPSSignalDialog;
    }

    @Override public void run() {
      if(showGPSSignalDialog) {
        PineappleRunTraclUtils.showGPSStrengthAlert(getActivity());
      } else {
        startWorkout();
      }
    }
  }

  private class OnPNHeartRateClickListener implements View.OnClickListener {

    @Override public void onClick(View view) {
      // Heart-rate straps need Bluetooth Low Energy; without it an OK-only popup explains this
      // instead of opening the device screen.
      boolean BLESupported =
          getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
      if(!BLESupported) {
        PineappleRunTraclUtils.showPopup(getActivity(),
            PineappleRunTraclUtils.getResources().getString(R.string.bt_error_alert_title),
            PineappleRunTraclUtils.getResources()
                .getString(R.string.bt_error_bt_low_energy_not_supported),
            PineappleRunTraclUtils.getResources().getString(R.string.ok), null)
            .hideCancelButton();
      } else {
        startActivity(new Intent(getActivity(), PineappleHeartRateDeviceActivityPineapple.class));
      }
    }
  }

  private class PNBlurScrollListener extends RecyclerView.OnScrollListener {

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
    }

    /**
     * The vertical delta dY is positive when scrolling down the list and negative when scrolling
     * back up, so alpha rises and falls with it.
     */
    @Override public void onScrolled(RecyclerView recyclerView, int dX, int dY) {
      super.onScrolled(recyclerView, dX, dY);
      blurBackgroundByDeltaY(dY);
    }

    /**
     * Scales the delta to the screen height, times three. Example: dY 64 on a 1920-pixel-tall
     * screen gives 64 / 1920 × 3 = 0.1 alpha.
     */
    private float getBlurFactor(int dY) {
      float startPointInPerc = ((float) dY) / PineappleRunTraclUtils.getRealScreenSize()[1];
      return startPointInPerc * 3;
    }

    private void blurBackgroundByDeltaY(int dY) {
      // Blur changes only while one of the first four rows is still the first visible one, so
      // scrolling deep in the history leaves alpha unchanged.
      if(mLayoutManager.findFirstVisibleItemPosition() <= 3) {
        float blurFactor = getBlurFactor(dY);
        if(dY > 0) {
          blurBg.setAlpha(alpha(blurBg.getAlpha() + blurFactor));
        } else {
          blurBg.setAlpha(alpha(blurBg.getAlpha() + blurFactor));
        }
      }
    }

    /**
     * Clamps alpha to the 0 to 1 range so repeated deltas cannot push it out of bounds.
     */
    private float alpha(float n){
      if(n >= 1) {
        return 1F;
      } else if(n <= 0) {
        return 0F;
      }
      return n;
    }
  }
}
