/*
 * Shows one of four option screens, picked by an integer mode in the launching intent: audio
 * feedback choices, workout display layout, editing a stored workout, or creating a new one.
 * onCreate reads the mode and loads or builds the PineappleHistoryData for the two workout modes.
 * setupScreenForMode then reveals the matching view from the shared layout and sets the title.
 * Changes reach the DataManager singleton in two ways: an edited entry is replaced in place when
 * leaving through backPressed, and a new entry is added only when the toolbar Done area is tapped.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleAudioSelection;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleEditableWorkoutSummaryView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleRunTextView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleWorkoutDataBox;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineAppleRunProfilejoinDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;

import java.util.ArrayList;

public class PineappleOptionsActivityPineapple extends PineappleBaseActivity
{

    /**
     * Intent extra key for the screen mode. A missing value reads as 0, which matches no mode, so
     * setupScreenForMode reveals no view and sets no title.
     */
    public static final String EXTRA_OPTIONS_SCREEN_MODE = "settings.extra.options";
    /**
     * Modes 1 and 2 are public for other screens to launch with; 3 and 4 are private but are still
     * compared against the incoming extra.
     */
    public static final int EXTRA_OPTIONS_SCREEN_AUDIO_FEEDBACK       = 1;
    public static final int EXTRA_OPTIONS_SCREEN_CUSTOMIZE_DISPLAY    = 2;
    private static final int EXTRA_OPTIONS_SCREEN_EDIT_ACTIVITY         = 3;
    private static final int EXTRA_OPTIONS_SCREEN_CREATE_ACTIVITY       = 4;


    /**
     * Workout being edited or created; it stays null in the audio and display modes. The same
     * reference is passed to summaryView.initWithHistory and is later stored by saveHistory or
     * updateHistory.
     */
    private PineappleHistoryData pineappleHistoryData;
    private int screenMode;
    /**
     * Records whether the workout service was running when this screen opened.
     */
    private String screenOrigin;
    /**
     * Set by any audio row tap and by a display box change, and cleared again in onDestroy.
     */
    private boolean wasAudioFeedbackChanged;
    public  boolean wasCustomizeDisplayChanged;
    private PineappleEditableWorkoutSummaryView summaryView;
    public PineappleAudioSelection pineappleAudioSelection;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pineapple_option);
        screenOrigin = PineappleRunTraclUtils.isWorkoutServiceRunning() ? "Workout Screen" : "Settings Screen";

        if (getIntent() != null) {
            screenMode = getIntent().getExtras().getInt(EXTRA_OPTIONS_SCREEN_MODE, 0);


            if (screenMode == EXTRA_OPTIONS_SCREEN_EDIT_ACTIVITY )
            {
                // Edit mode looks up the stored entry by its id extra and passes it through
                // PineappleHistoryData.calculate before the screen uses it.
                pineappleHistoryData = PineappleHistoryData.calculate(DataManager.getInstance().getHistoryDataWithID(getIntent().getExtras().getString("workout.entry.history.data.id")));

            }

            if (screenMode == EXTRA_OPTIONS_SCREEN_CREATE_ACTIVITY)
            {
                // A new entry is flagged as user edited and given the current time in milliseconds
                // as its start, so the summary view has a start date to show.
                pineappleHistoryData = new PineappleHistoryData();
                pineappleHistoryData.setUserEdited(true);
                pineappleHistoryData.setStartDate(System.currentTimeMillis());
            }
        }

        setNavigationBackButton();
        // Must run after the history object is set, because the summary view is initialised from
        // it in both workout modes.
        setupScreenForMode(screenMode);

    }


    @Override
    public void onDestroy()
    {
        if (wasAudioFeedbackChanged)
        {
            wasAudioFeedbackChanged = false;
        }

        if (wasCustomizeDisplayChanged)
        {
            wasCustomizeDisplayChanged = false;
        }

        super.onDestroy();
    }




    /**
     * Adds a Done text view with a 10 dp right margin to the toolbar's right-side container; only
     * create mode calls this.
     */
    private void addDoneButton()
    {
        PineappleRunTextView done = new PineappleRunTextView(this);
        done.setText(PineappleRunTraclUtils.getResources().getString(R.string.done));
        done.setTextSize(TypedValue.COMPLEX_UNIT_PX, PineappleRunTraclUtils.getResources().getDimension(R.dimen.workout_entry_date_text_size));
        done.setTextColor(OpenUtils.getColor(this, R.color.grey_147));
        done.setFont("pineapple_regular");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = OpenUtils.dpToPix(this, 10);
        done.setLayoutParams(lp);

        LinearLayout container = (LinearLayout) OpenUtils.findView(this, R.id.toolbar_right_buttons_container);
        container.addView(done);

        // The listener is attached to the whole container, so a tap anywhere in it adds the new
        // workout, writes the list, returns RESULT_OK and closes the screen.
        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveHistory();
                setResult(RESULT_OK);
                finish(true);
            }
        });
    }



    /**
     * Appends the entry and then writes the full list. Within this class only the Done tap calls
     * it, so an edited entry is not appended a second time.
     */
    public void saveHistory()
    {
        DataManager.getInstance().addHistory(pineappleHistoryData);
        DataManager.getInstance().saveHistory();
    }

    /**
     * Looks up this object's index in DataManager, puts the same object back at that position and
     * persists the list.
     */
    private void updateHistory()
    {
        int index = DataManager.getInstance().getIndexOfHistoryObject(pineappleHistoryData);
        ArrayList<PineappleHistoryData> histories = DataManager.getInstance().getHistoryArray();
        histories.set(index, pineappleHistoryData);

        DataManager.getInstance().saveHistory();

    }

    /**
     * In edit mode, leaving saves the entry and returns its id plus the summary view's
     * remove-listeners flag with RESULT_OK. Other modes just finish, so a new workout that was
     * never confirmed with Done is not stored.
     */
    @Override
    public void backPressed()
    {

        if (screenMode == EXTRA_OPTIONS_SCREEN_EDIT_ACTIVITY)
        {
            updateHistory();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("edit.activity.remove.listeners", summaryView.isShouldRemoveListeners());

            returnIntent.putExtra("workout.entry.history.data.id", pineappleHistoryData.getHistoryID());
            setResult(RESULT_OK,returnIntent);
        }

        finish(true);
    }

    @Override
    public void onBackPressed()
    {
        // System back takes the same path as the toolbar back button, so edits are saved either
        // way.
        backPressed();
    }

    /**
     * Edit and create both use the summary view and differ only in the title and the Done button
     * that create mode adds.
     */
    private void setupScreenForMode(int screenMode)
    {


        if (screenMode == EXTRA_OPTIONS_SCREEN_AUDIO_FEEDBACK)
        {
            pineappleAudioSelection = (PineappleAudioSelection) OpenUtils.findView(this, R.id.extra_options_audio);
            pineappleAudioSelection.setVisibility(View.VISIBLE);
            setTitle(R.string.screen_title_feedback_content);
        }
        else if (screenMode == EXTRA_OPTIONS_SCREEN_CUSTOMIZE_DISPLAY)
        {

            PineappleWorkoutDataBox view = (PineappleWorkoutDataBox) OpenUtils.findView(this, R.id.extra_options_customize);
            // Any value change in the data box marks the display as customized.
            view.setListener(new PineappleWorkoutDataBox.OnValueChangedListener() {
                @Override
                public void valueChanged() {
                    wasCustomizeDisplayChanged = true;
                }
            });
            view.setVisibility(View.VISIBLE);
            setTitle(R.string.screen_title_customize_display);
        }
        else if (screenMode == EXTRA_OPTIONS_SCREEN_EDIT_ACTIVITY || screenMode == EXTRA_OPTIONS_SCREEN_CREATE_ACTIVITY)
        {

            summaryView = (PineappleEditableWorkoutSummaryView) OpenUtils.findView(this, R.id.extra_options_summary_view);
            summaryView.setVisibility(View.VISIBLE);
            summaryView.initWithHistory(pineappleHistoryData);

            if (screenMode == EXTRA_OPTIONS_SCREEN_EDIT_ACTIVITY)
            {
                setTitle(R.string.screen_title_edit_activity);
            }

            if (screenMode == EXTRA_OPTIONS_SCREEN_CREATE_ACTIVITY)
            {
                setTitle(R.string.screen_title_create_activity);
                addDoneButton();
            }
        }
    }

    public void onRowClicked(final View view)
    {
        // Every row tap counts as an audio feedback change, even one whose id matches no case
        // below.
        wasAudioFeedbackChanged = true;



        // Row ids map to checkbox positions 0 to 5 in this order: distance, run time, average
        // pace, current pace, calories, current bpm.
        switch (view.getId())
        {
            case R.id.audio_feedback_ll_distance:
                pineappleAudioSelection.checkBoxClicked(0);
                break;
            case R.id.audio_feedback_ll_run_time:
                pineappleAudioSelection.checkBoxClicked(1);
                break;
            case R.id.audio_feedback_ll_avg_pace:
                pineappleAudioSelection.checkBoxClicked(2);
                break;
            case R.id.audio_feedback_ll_current_pace:
                pineappleAudioSelection.checkBoxClicked(3);
                break;
            case R.id.audio_feedback_ll_cal:
                // Calories need the user's weight, so ask for it first when missing
                if (PineappleUser.get().getUserWeight() == 0)
                {
                    // Position 4 is ticked from the dialog's weight callback instead of right
                    // away, so the calorie option is set only after a weight value is reported.
                    PineAppleRunProfilejoinDialogPineapple profilejoinDialog = new PineAppleRunProfilejoinDialogPineapple(getContext());
                    profilejoinDialog.setOnWeightChangedListener(new PineAppleRunProfilejoinDialogPineapple.OnPNWeightChangedListener() {
                        @Override
                        public void valueChanged(double value) {
                            pineappleAudioSelection.checkBoxClicked(4);
                        }
                    });

                    profilejoinDialog.show();
                }
                else
                {
                    pineappleAudioSelection.checkBoxClicked(4);
                }
                break;
            case R.id.audio_feedback_ll_current_bpm:
                pineappleAudioSelection.checkBoxClicked(5);
                break;
        }


    }

    public @interface ExtraOptionsScreenMode {}
}
