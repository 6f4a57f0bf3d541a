/*
 * Shows six audio-cue checkboxes and two pace-or-speed captions, and keeps each checkbox in step
 * with a stored audio feedback flag. init inflates the layout, looks up the views, checks each box
 * from its settings key and fills the two captions with the pace or speed word. Callers then
 * report clicks through checkBoxClicked with an index from 0 to 5, which flips the stored flag and
 * the matching box together. Each toggle reads the stored flag, not the widget, so storage decides
 * the new state.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;

public class PineappleAudioSelection extends FrameLayout {

    /**
     * The six checkboxes map in order to the indices 0 to 5 accepted by checkBoxClicked.
     */
    private CheckBox cbDistance;
    private CheckBox bcRunTime;
    private CheckBox cbAvgPace;
    private CheckBox cbCurrentPace;
    private CheckBox cbCal;
    private CheckBox cbCurrentBpm;

    /**
     * Captions whose layout text serves as a format pattern; init fills in the pace or speed word
     * once.
     */
    private TextView avgPaceSpeed;
    private TextView currentPaceSpeed;

    public PineappleAudioSelection(Context context) {
        super(context);
        init();
    }

    public PineappleAudioSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PineappleAudioSelection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Runs from every constructor, so the child view and all fields are set before any caller can
     * reach checkBoxClicked.
     */
    private void init() {
        FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(mainLp);

        // Inflated without attaching, so the returned view is the layout's own root; it is then
        // added once as the only child, and the lookups below search inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_audio_selection, this, false);
        addView(view);

        cbDistance = (CheckBox) OpenUtils.findView(view, R.id.audio_feedback_cb_distance);
        bcRunTime = (CheckBox) OpenUtils.findView(view, R.id.audio_feedback_cb_run_time);
        cbAvgPace = (CheckBox) OpenUtils.findView(view, R.id.audio_feedback_cb_avg_pace);
        cbCurrentPace = (CheckBox) OpenUtils.findView(view, R.id.audio_feedback_cb_current_pace);
        cbCal = (CheckBox) OpenUtils.findView(view, R.id.audio_feedback_cb_cal);
        cbCurrentBpm = (CheckBox) OpenUtils.findView(view, R.id.audio_feedback_cb_current_bpm);

        avgPaceSpeed = (TextView) OpenUtils.findView(view, R.id.audio_feedback_tv_avg_pace);
        currentPaceSpeed = (TextView) OpenUtils.findView(view, R.id.audio_feedback_tv_current_pace);

        // Each box starts from its stored flag; these keys must match those in checkBoxClicked, or
        // a box would show one setting and toggle another.
        cbDistance.setChecked(PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_distance"));
        bcRunTime.setChecked(PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_run_time"));
        cbAvgPace.setChecked(PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_avg_pace_or_speed"));
        cbCurrentPace.setChecked(PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_current_pace_or_speed"));
        cbCal.setChecked(PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_calories"));
        cbCurrentBpm.setChecked(PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_current_bpm"));

        // speed-or-pace setting: 1 means pace
        String avgString = String.format(avgPaceSpeed.getText().toString(),
                PineappleAppSettings.getSpeedOrPace() == 1 ? getResources().getString(R.string.settings_pace) : getResources().getString(R.string.settings_speed));

        // The caption's current text is the pattern, so it needs one %s for the word; with none,
        // String.format ignores the extra argument and the text stays as it was. Because setText
        // below replaces the pattern, formatting a second time would find no placeholder.
        String currentString = String.format(currentPaceSpeed.getText().toString(),
                PineappleAppSettings.getSpeedOrPace() == 1 ? getResources().getString(R.string.settings_pace) : getResources().getString(R.string.settings_speed));

        avgPaceSpeed.setText(avgString);
        currentPaceSpeed.setText(currentString);

    }
    /**
     * Index order is 0 distance, 1 run time, 2 average pace or speed, 3 current pace or speed, 4
     * calories, 5 current BPM; any other value changes nothing. Each case writes the inverse of
     * the stored flag to both box and storage, so a box out of step is brought back in line.
     * Example: with distance stored as true, index 0 unchecks the box and stores false.
     */
    public void checkBoxClicked(int viewId){
        switch (viewId) {
            case 0:
                boolean currentDistanceState = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_distance");
                cbDistance.setChecked(!currentDistanceState);
                PineappleAppSettings.setAudioFeedbackTypeEnabled("audio_cue_with_distance", !currentDistanceState);
                break;
            case 1:
                boolean currentRunTimeState = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_run_time");
                bcRunTime.setChecked(!currentRunTimeState);
                PineappleAppSettings.setAudioFeedbackTypeEnabled("audio_cue_with_run_time", !currentRunTimeState);
                break;
            case 2:
                boolean currentAvgPaceState = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_avg_pace_or_speed");
                cbAvgPace.setChecked(!currentAvgPaceState);
                PineappleAppSettings.setAudioFeedbackTypeEnabled("audio_cue_with_avg_pace_or_speed", !currentAvgPaceState);
                break;
            case 3:
                boolean currentPaceState = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_current_pace_or_speed");
                cbCurrentPace.setChecked(!currentPaceState);
                PineappleAppSettings.setAudioFeedbackTypeEnabled("audio_cue_with_current_pace_or_speed", !currentPaceState);
                break;
            case 4:
                boolean currentCalState = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_calories");
                cbCal.setChecked(!currentCalState);
                PineappleAppSettings.setAudioFeedbackTypeEnabled("audio_cue_with_calories", !currentCalState);
                break;
            case 5:
                boolean currentBpmState = PineappleAppSettings.isAudioFeedbackTypeEnabled("audio_cue_with_current_bpm");
                cbCurrentBpm.setChecked(!currentBpmState);
                PineappleAppSettings.setAudioFeedbackTypeEnabled("audio_cue_with_current_bpm", !currentBpmState);
                break;
        }

    }
}
