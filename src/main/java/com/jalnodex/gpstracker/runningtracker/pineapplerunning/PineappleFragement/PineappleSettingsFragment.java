/*
 * Builds the settings screen as a RecyclerView whose rows come from getSettingsCellsData, which
 * reads the current PineappleAppSettings values into small PnSettingsCellData records. The adapter
 * binds each row by comparing its localized title with the CELL_ strings. It picks either the
 * generic row layout or a dedicated speed/pace layout, then attaches a segmented radio control, a
 * single value button or a whole-row click listener. Changing a segmented control writes the
 * setting immediately, rebuilds the whole list and notifies only fixed positions, so those
 * positions depend on the exact order in which rows are added. Row taps open dialogs or other
 * activities; the cue picker and map dialog rebuild the list through mAdapter when they finish,
 * and onResume rebuilds it once after refreshListOnResume is set.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.SmileSmileRateUsManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleRunTextView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.RunSettingsNumberPickerDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.RunTrackSelectionDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleMusic.PineappleMusicActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleHeartRateDeviceActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleOptionsActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleSettingsRemindersActivityPineapple;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PineappleSettingsFragment extends Fragment {

    /**
     * Created in onCreateView. onResume checks it for null, while the cue picker and map dialog
     * callbacks use it directly, so they expect the view to have been created first.
     */
    public PNSettingsAdapter mAdapter;

    /**
     * Public request flag that other code can raise. onResume consumes it, so each time it is set
     * the list is rebuilt at most once.
     */
    public boolean refreshListOnResume = false;

    /**
     * Plain record for one row; a row whose title is null is drawn as a spacer line. A null
     * buttonsArray means no control, one entry means a single value button, and more entries mean
     * a segmented control. selectedButton is the index that is pre-checked, and enabled controls
     * dimming and clickability.
     */
    private class PnSettingsCellData {

        public String title;
        public String titleDescription;
        public List<String> buttonsArray;
        public int selectedButton;
        public boolean enabled;
        /**
         * Rows use the codes 1 and 2, the same codes getBackgroundColorForType maps to colours;
         * the rate-us row leaves this at 0.
         */
        public int backgroundType;
        public boolean isDividerHidden;
    }

    public PineappleSettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.pineapple_fragment_settings, container, false);

        RecyclerView listView = (RecyclerView) OpenUtils.findView(view, R.id.rv_settings_list);


        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter resolves all its title and label strings in field initializers, so it has to
        // be built here, while the fragment is attached.
        mAdapter = new PNSettingsAdapter(getActivity());

        listView.setAdapter(mAdapter);

        return view;


    }


    @Override
    public void onResume() {

        super.onResume();

        if (refreshListOnResume) {
            // The flag is cleared before rebuilding, so a later resume without a new request does
            // not rebuild again.
            refreshListOnResume = false;

            if (mAdapter != null) {

                // A full notifyDataSetChanged is used because the row count can change between
                // builds: the music-app row is added only conditionally.
                mAdapter.reloadList();
                mAdapter.notifyDataSetChanged();

            }
        }
    }


    /**
     * Adapter that owns the row list and every interaction on the screen; the settings themselves
     * live in PineappleAppSettings and are re-read on each rebuild.
     */
    private class PNSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Replaced wholesale by reloadList. The positions notified elsewhere assume this layout: 1
         * distance unit, 3 speed/pace, 5 sounds, 7 audio cues, 8 cue every, 9 audio feedback, 11
         * customize, 13 reminders, 15 map and 17 heart rate, with spacer cells at 0, 2, 4, 6, 10,
         * 12, 14, 16 and 18.
         */
        private ArrayList<PnSettingsCellData> mList;

        public Context mContext;

        /**
         * These strings act as row identifiers. Binding, click dispatch and the change listener
         * all compare titles against them case-insensitively, so two rows with the same text would
         * be handled as one kind.
         */
        public final String CELL_UNIT =PineappleSettingsFragment.this.getString(R.string.settings_distance_unit);
        public final String CELL_SPEED_PACE=PineappleSettingsFragment.this.getString(R.string.settings_speed_pace);
        public final String CELL_SOUNDS = PineappleSettingsFragment.this.getString(R.string.settings_sounds);
        public final String CELL_AUDIO_CUES = PineappleSettingsFragment.this.getString(R.string.settings_audio_cues);
        public final String CELL_CUE_EVERY =PineappleSettingsFragment.this.getString(R.string.settings_cue_every);
        public final String CELL_AUDIO_FEEDBACK = PineappleSettingsFragment.this.getString(R.string.settings_audio_feedback);
        public final String CELL_CUSTOMIZE = PineappleSettingsFragment.this.getString(R.string.settings_workout_customize);
        public final String CELL_REMINDERS = PineappleSettingsFragment.this.getString(R.string.settings_workout_reminders);
        public final String CELL_MAP = PineappleSettingsFragment.this.getString(R.string.settings_map);
        public final String CELL_RATE_US = PineappleSettingsFragment.this.getString(R.string.settings_rate_us);
        public final String CELL_CHANGE_MUSIC_APP = PineappleSettingsFragment.this.getString(R.string.settings_title_change_music_app);
        public final String CELL_HEART_RATE = PineappleSettingsFragment.this.getString(R.string.settings_heart_rate);


        /**
         * Segment labels. Their order in each buttonsArray gives the index meaning: mil/km is 0/1,
         * speed/pace is 0/1, off/on is 0/1, and off/distance/time is 0/1/2.
         */
        private final String s_Speed = PineappleSettingsFragment.this.getString(R.string.settings_speed);
        private final String s_Pace = PineappleSettingsFragment.this.getString(R.string.settings_pace);
        private final String s_Mil = PineappleSettingsFragment.this.getString(R.string.settings_english);
        private final String s_Km = PineappleSettingsFragment.this.getString(R.string.settings_metric);
        private final String s_Off = PineappleSettingsFragment.this.getString(R.string.settings_off);
        private final String s_Distance = PineappleSettingsFragment.this.getString(R.string.settings_distance);
        private final String s_Time = PineappleSettingsFragment.this.getString(R.string.settings_time);
        private final String s_On = PineappleSettingsFragment.this.getString(R.string.settings_on);


        PNSettingsAdapter(Context context) {

            this.mContext = context;
            mList = getSettingsCellsData();
        }


        /**
         * Empties the old list before building a new one from the current settings. This does not
         * notify the adapter, so every caller follows it with its own notify call.
         */
        public void reloadList() {

            if (PineappleRunTraclUtils.isValidArrayListAndHasValue(mList)) {
                mList.clear();
            }

            mList = getSettingsCellsData();
        }


        @Override
        public int getItemViewType(int position) {

            // Only the speed/pace row gets view type 2. Every other row gets 1, including spacer
            // cells whose title is null.
            PnSettingsCellData cellData = mList.get(position);
            int viewType = 1;

            if (!TextUtils.isEmpty(cellData.title) && cellData.title.equalsIgnoreCase(CELL_SPEED_PACE)) {
                viewType = 2;
            }

            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Type 2 uses the speed/pace layout; everything else uses the generic row layout.
            if (2 == viewType) {
                return new SpeedPaceRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pineapple_setting_speed_item, parent, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pineapple_settings_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PnSettingsCellData cellData = mList.get(position);
            int viewType = getItemViewType(position);


            if (1 == viewType) {

                // Holders are recycled, so each optional view is hidden and both listeners are
                // removed before the row-specific code turns back on what this row needs. Without
                // this reset, arrows, buttons or click actions from a previously bound row would
                // remain.
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                itemViewHolder.rootLayout.setBackgroundColor(OpenUtils.getColor(PineappleSettingsFragment.this.getContext(), R.color.transparent));
                itemViewHolder.rowLayout.setVisibility(View.GONE);
                itemViewHolder.rowLeftIcon.setVisibility(View.GONE);
                itemViewHolder.rowButton.setVisibility(View.GONE);
                itemViewHolder.rowSubTitle.setVisibility(View.GONE);
                itemViewHolder.rowRadioGroup.setVisibility(View.GONE);
                itemViewHolder.divider.setVisibility(View.GONE);
                itemViewHolder.arrow.setVisibility(View.GONE);
                itemViewHolder.removeListeners();

                if (!TextUtils.isEmpty(cellData.title)) {

                    itemViewHolder.rowLayout.setVisibility(View.VISIBLE);
                    // Normal rows get 10dp horizontal and 20dp vertical padding; the rate-us row
                    // below overrides this to 10dp on all sides.
                    itemViewHolder.rowLayout.setPadding(OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 10), OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 20), OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 10), OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 20));
                    // The title is set before any set*ClickListener call, because those methods
                    // take the listener's key from rowTitle's current text.
                    itemViewHolder.rowTitle.setText(mList.get(position).title);

                    // The rate-us row shows its left icon and is tappable as a whole row.
                    if (cellData.title.equalsIgnoreCase(CELL_RATE_US)) {
                        itemViewHolder.rowLayout.setPadding(OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 10), OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 10), OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 10), OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 10));
                        itemViewHolder.rowLeftIcon.setVisibility(View.VISIBLE);
                        itemViewHolder.rowLeftIcon.setBackgroundResource(R.drawable.pn_set_rate_us);
                        itemViewHolder.setClickListener();
                    }

                    // Rows that open another screen show the arrow and respond to taps anywhere on
                    // the row.
                    if (cellData.title.equalsIgnoreCase(CELL_AUDIO_FEEDBACK) || cellData.title.equalsIgnoreCase(CELL_CUSTOMIZE) || cellData.title.equalsIgnoreCase(CELL_REMINDERS)) {
                        itemViewHolder.arrow.setVisibility(View.VISIBLE);
                        itemViewHolder.setClickListener();
                    }

                    // These rows respond only to their right-hand button, whose label shows the
                    // current value.
                    if (cellData.title.equalsIgnoreCase(CELL_CUE_EVERY) || cellData.title.equalsIgnoreCase(CELL_MAP)) {
                        itemViewHolder.setRightButtonClickListener();
                    }

                    if (cellData.title.equalsIgnoreCase(CELL_CHANGE_MUSIC_APP)) {
                        itemViewHolder.setClickListener();
                    }

                    if (cellData.title.equalsIgnoreCase(CELL_HEART_RATE)) {
                        itemViewHolder.arrow.setVisibility(View.VISIBLE);
                        itemViewHolder.setClickListener();
                    }
                } else {
                    // A spacer cell shows only its separator line, because rowLayout stays hidden.
                    itemViewHolder.line.setVisibility(View.VISIBLE);
                }

                itemViewHolder.rootLayout.setBackgroundColor(OpenUtils.getColor(mContext, R.color.transparent));

                // In the shown build, only the cue-every row has isDividerHidden set to false.
                if (!cellData.isDividerHidden) {
                    itemViewHolder.divider.setVisibility(View.VISIBLE);
                }

                // One entry becomes the single value button; any other count becomes a segmented
                // control, for example three options for audio cues. A null buttonsArray shows no
                // control at all.
                if (cellData.buttonsArray != null) {
                    if (cellData.buttonsArray.size() == 1) {
                        itemViewHolder.rowButton.setVisibility(View.VISIBLE);
                        styleButton(itemViewHolder.rowButton, cellData);
                    } else {

                        styleSegmentedControl(itemViewHolder.rowRadioGroup, cellData, mContext);
                    }
                }

                // Applied last, so a disabled row dims its whole root to 0.3 alpha on top of any
                // per-control dimming.
                styleRow(itemViewHolder.rootLayout, cellData);

            } else {



                SpeedPaceRowViewHolder speedPaceRowViewHolder = (SpeedPaceRowViewHolder) holder;
                // CELL_SPEED_PACE must contain a "/" and titleDescription a ":". Otherwise reading
                // index 1 throws ArrayIndexOutOfBoundsException. titleDescription comes from
                // getLabelForSpeedPace as "speedLabel:paceLabel", which splits into exactly two
                // parts unless a label itself contains ":".
                String[] speedAndPace = CELL_SPEED_PACE.split("/");
                String[] speedAndPaceInUnits = mList.get(position).titleDescription.split(":");

                speedPaceRowViewHolder.speed.setText(speedAndPace[0] + " / ");
                speedPaceRowViewHolder.pace.setText(speedAndPace[1]);
                speedPaceRowViewHolder.speedUnit.setText(speedAndPaceInUnits[0]);
                speedPaceRowViewHolder.paceUnit.setText(speedAndPaceInUnits[1]);

                // The speed/pace segments reuse the same builder as generic rows, so the change
                // listener tells them apart by title.
                styleSegmentedControl(speedPaceRowViewHolder.radioGroup, cellData, mContext);
            }
        }


        @Override
        public int getItemCount() {
            return mList.size();
        }


        /**
         * Holds the generic row's subviews. Which of them are visible is decided entirely in
         * onBindViewHolder.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout rootLayout;
            public LinearLayout rowLayout;
            public TextView rowTitle;
            public TextView rowSubTitle;
            public ImageView rowLeftIcon;
            public TextView rowButton;
            public RadioGroup rowRadioGroup;
            public View divider;
            public View line;
            public ImageView arrow;

            ItemViewHolder(View itemView) {
                super(itemView);
                rootLayout = (RelativeLayout) OpenUtils.findView(itemView, R.id.settings_row_root);
                rowLayout = (LinearLayout) OpenUtils.findView(itemView, R.id.settings_row_ll);
                rowTitle = (TextView) OpenUtils.findView(itemView, R.id.settings_row_tv_title);
                rowSubTitle = (TextView) OpenUtils.findView(itemView, R.id.settings_row_tv_title_description);
                rowLeftIcon = (ImageView) OpenUtils.findView(itemView, R.id.settings_row_iv_leftIcon);
                rowButton = (TextView) OpenUtils.findView(itemView, R.id.settings_row_single_button);
                rowRadioGroup = (RadioGroup) OpenUtils.findView(itemView, R.id.settings_row_rg_segment);
                divider = OpenUtils.findView(itemView, R.id.settings_row_divider);
                line = OpenUtils.findView(itemView, R.id.settings_row_line);
                arrow = (ImageView) OpenUtils.findView(itemView, R.id.settings_row_arrow);
            }

            /**
             * The listener stores the title text at the moment of this call. Because
             * onBindViewHolder sets the title first, the stored key matches the row now bound.
             */
            public void setClickListener() {
                rootLayout.setOnClickListener(new CellClickListener(rowTitle.getText().toString()));
            }

            public void setRightButtonClickListener() {
                rowButton.setOnClickListener(new CellClickListener(rowTitle.getText().toString()));
            }

            /**
             * Called on every bind so that a recycled holder loses the click actions of its
             * previous row.
             */
            public void removeListeners() {
                rootLayout.setOnClickListener(null);
                rowButton.setOnClickListener(null);
            }
        }

        /**
         * Holder for the speed/pace layout: two labels, their unit texts and the segment group.
         */
        private class SpeedPaceRowViewHolder extends RecyclerView.ViewHolder {
            TextView speed;
            TextView pace;

            TextView speedUnit;
            TextView paceUnit;

            RadioGroup radioGroup;

            SpeedPaceRowViewHolder(View itemView) {
                super(itemView);
                this.speed = (TextView) itemView.findViewById(R.id.settings_speed_pace_row_speed);
                this.pace = (TextView) itemView.findViewById(R.id.settings_speed_pace_row_pace);
                this.speedUnit = (TextView) itemView.findViewById(R.id.settings_speed_pace_row_speed_unit);
                this.paceUnit = (TextView) itemView.findViewById(R.id.settings_speed_pace_row_pace_unit);

                this.radioGroup = (RadioGroup) itemView.findViewById(R.id.settings_speed_pace_row_radio_group);

            }
        }

        /**
         * Builds the rows in a fixed order that the hard-coded notify positions rely on. The same
         * spacer instance is added at every separator position and is not modified after it is
         * created.
         */
        private ArrayList<PnSettingsCellData> getSettingsCellsData() {

            ArrayList<PnSettingsCellData> list = new ArrayList<>();


            boolean soundsOn = PineappleAppSettings.isSoundsOn();
            // Rows that depend on cues are enabled only when sounds are on and the cue status is
            // not Off. For example, sounds on with status 2 gives true, while sounds off gives
            // false whatever the status.
            boolean audioCuesOfOrEvery = PineappleAppSettings.getAudioQuesStatus() != 0 && soundsOn;
            PnSettingsCellData dividerCell = new PnSettingsCellData();
            dividerCell.enabled = true;
            dividerCell.isDividerHidden = true;
            list.add(dividerCell);
            //Distance section
            {
                PnSettingsCellData distanceUnitCell = new PnSettingsCellData();
                distanceUnitCell.title = CELL_UNIT;
                distanceUnitCell.buttonsArray = Arrays.asList(s_Mil, s_Km);


                distanceUnitCell.enabled = true;
                // Index 1 is the km label, so metric maps to 1 and imperial to 0.
                distanceUnitCell.selectedButton = PineappleAppSettings.isUnitMetric() ? 1 : 0;
                distanceUnitCell.isDividerHidden = true;
                distanceUnitCell.backgroundType = 1;
                list.add(distanceUnitCell);

                list.add(dividerCell);


                PnSettingsCellData speedVsPaceUnitCell = new PnSettingsCellData();
                speedVsPaceUnitCell.title = CELL_SPEED_PACE;
                speedVsPaceUnitCell.titleDescription = getLabelForSpeedPace();
                speedVsPaceUnitCell.buttonsArray = Arrays.asList(s_Speed, s_Pace);
                speedVsPaceUnitCell.enabled = true;
                speedVsPaceUnitCell.isDividerHidden = true;
                speedVsPaceUnitCell.backgroundType = 1;
                // The stored value is used directly as the segment index: 0 is speed, 1 is pace.
                speedVsPaceUnitCell.selectedButton = PineappleAppSettings.getSpeedOrPace();
                list.add(speedVsPaceUnitCell);

                list.add(dividerCell);
            }
            //Audio cues section
            {
                PnSettingsCellData soundCell = new PnSettingsCellData();
                soundCell.title = CELL_SOUNDS;
                soundCell.enabled = true;
                soundCell.isDividerHidden = true;
                soundCell.backgroundType = 1;
                soundCell.buttonsArray = Arrays.asList(s_Off, s_On);
                soundCell.selectedButton = soundsOn ? 1 : 0;
                list.add(soundCell);

                list.add(dividerCell);

                PnSettingsCellData audioCuesDataCell = new PnSettingsCellData();
                audioCuesDataCell.title = CELL_AUDIO_CUES;
                audioCuesDataCell.buttonsArray = Arrays.asList(s_Off, s_Distance, s_Time);

                // When sounds are off the cue segments are disabled but still show the stored
                // status.
                audioCuesDataCell.enabled = soundsOn;
                audioCuesDataCell.isDividerHidden = true;
                audioCuesDataCell.backgroundType = 1;
                // The status is used directly as the index: 0 off, 1 distance, 2 time.
                audioCuesDataCell.selectedButton = PineappleAppSettings.getAudioQuesStatus();
                list.add(audioCuesDataCell);

                PnSettingsCellData whenToMakeAudioCueCell = new PnSettingsCellData();
                whenToMakeAudioCueCell.title = CELL_CUE_EVERY;

                // A one-element list makes this row use rowButton, showing the value text from
                // getValueAndLabelForCue.
                whenToMakeAudioCueCell.buttonsArray = Collections.singletonList(getValueAndLabelForCue());
                whenToMakeAudioCueCell.enabled = audioCuesOfOrEvery;
                whenToMakeAudioCueCell.isDividerHidden = false;
                whenToMakeAudioCueCell.backgroundType = 2;
                list.add(whenToMakeAudioCueCell);

                PnSettingsCellData audioFeedbackDataCell = new PnSettingsCellData();
                audioFeedbackDataCell.title = CELL_AUDIO_FEEDBACK;
                audioFeedbackDataCell.buttonsArray = null;

                audioFeedbackDataCell.enabled = audioCuesOfOrEvery;
                audioFeedbackDataCell.isDividerHidden = true;
                audioFeedbackDataCell.backgroundType = 2;
                list.add(audioFeedbackDataCell);


                list.add(dividerCell);
            }
            // Recording section
            {
                PnSettingsCellData recordingCell = new PnSettingsCellData();
                recordingCell.title = CELL_CUSTOMIZE;
                recordingCell.buttonsArray = null;

                recordingCell.enabled = true;
                recordingCell.isDividerHidden = true;

                recordingCell.backgroundType = 1;
                list.add(recordingCell);

                list.add(dividerCell);

                PnSettingsCellData remindersDataCell = new PnSettingsCellData();
                remindersDataCell.title = CELL_REMINDERS;
                remindersDataCell.buttonsArray = null;

                remindersDataCell.enabled = true;
                remindersDataCell.isDividerHidden = true;
                remindersDataCell.backgroundType = 1;
                list.add(remindersDataCell);

                list.add(dividerCell);
            }

            //Map type
            {
                PnSettingsCellData mapCell = new PnSettingsCellData();
                mapCell.title = CELL_MAP;

                // Map type names are looked up by resource name. The stored map type is used as an
                // array index, so it must be below the array length or this throws.
                String[] arrayOfMapTypes = OpenUtils.getStringArrayFromResForName(PineappleSettingsFragment.this.getContext(), "settings_map_type_options");

                mapCell.buttonsArray = Collections.singletonList(arrayOfMapTypes[PineappleAppSettings.getMapType()]);
                mapCell.enabled = true;
                mapCell.isDividerHidden = true;
                mapCell.backgroundType = 1;
                list.add(mapCell);

                list.add(dividerCell);
            }

            //Heart rate device
            {
                PnSettingsCellData mapCell = new PnSettingsCellData();
                mapCell.title = CELL_HEART_RATE;
                mapCell.buttonsArray = null;
                mapCell.enabled = true;
                mapCell.isDividerHidden = true;
                mapCell.backgroundType = 1;
                list.add(mapCell);

                list.add(dividerCell);
            }

            //Change music app
            if (PineappleMusicActivity.isSelectMusicApp())
            {
                // Present only when isSelectMusicApp returns true. This row follows position 18,
                // so it shifts only the rate-us row and not the positions the listeners notify.
                PnSettingsCellData changeMusicApp = new PnSettingsCellData();
                changeMusicApp.title = CELL_CHANGE_MUSIC_APP;
                changeMusicApp.buttonsArray = null;
                changeMusicApp.enabled = true;
                changeMusicApp.isDividerHidden = true;
                changeMusicApp.backgroundType = 1;
                list.add(changeMusicApp);
            }

            //Rate us
            {
                // The rate-us row sets no backgroundType, so it keeps the default 0.
                PnSettingsCellData rateUsCell = new PnSettingsCellData();
                rateUsCell.title = CELL_RATE_US;
                rateUsCell.buttonsArray = null;

                rateUsCell.enabled = true;
                rateUsCell.isDividerHidden = true;
                list.add(rateUsCell);

                list.add(dividerCell);
            }

            return list;
        }

        /**
         * Builds the cue-every button text from the stored cue status, interval and unit setting.
         */
        private String getValueAndLabelForCue() {
            // "0.##" prints up to two decimals with no trailing zeros: 1500 gives "1.5", 2000
            // gives "2" and 1250 gives "1.25".
            DecimalFormat df = new DecimalFormat("0.##");
            df.setDecimalSeparatorAlwaysShown(false);
            df.setGroupingUsed(false);

            // "--" is kept for status 0 and for any status other than 1 or 2.
            String titleDesc = "--";

            switch (PineappleAppSettings.getAudioQuesStatus()) {
                case 0:
                    break;
                case 1:
                    // The stored distance is always divided by 1000; only the unit label changes
                    // with the metric setting.
                    titleDesc = String.format("%s %s", df.format(PineappleAppSettings.getCueEveryKm() / 1000.0f), PineappleAppSettings.isUnitMetric() ? PineappleSettingsFragment.this.getString(R.string.settings_metric) : PineappleSettingsFragment.this.getString(R.string.settings_english));
                    break;
                case 2:
                    // toMinutes truncates: 300000 ms gives 5, and 90000 ms gives 1.
                    titleDesc = String.format("%s %s", TimeUnit.MILLISECONDS.toMinutes(PineappleAppSettings.getCueEveryPeriod()), PineappleSettingsFragment.this.getString(R.string.user_history_list_min));
                    break;
            }

            return titleDesc;
        }

        /**
         * Returns "speedLabel:paceLabel" in the current unit system. onBindViewHolder splits it on
         * ":" to fill the two unit texts.
         */
        private String getLabelForSpeedPace() {
            String speed = PineappleAppSettings.isUnitMetric() ? PineappleSettingsFragment.this.getString(R.string.settings_row_speed_km) : PineappleSettingsFragment.this.getString(R.string.settings_row_speed_mil);
            String pace = PineappleAppSettings.isUnitMetric() ? PineappleSettingsFragment.this.getString(R.string.settings_row_pace_km) : PineappleSettingsFragment.this.getString(R.string.settings_row_pace_mil);

            return String.format("%s:%s", speed, pace);
        }

        /**
         * A disabled button shows "-", is half transparent and cannot be clicked.
         */
        private void styleButton(TextView button, PnSettingsCellData cell) {
            String title = cell.buttonsArray.get(0);
            button.setText(cell.enabled ? title : "-");
            button.setPadding(0, OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 6), 0, OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 6));
            button.setBackgroundResource(R.drawable.pn_set_single_btn);
            button.setClickable(cell.enabled);
            button.setAlpha(cell.enabled ? 1.0f : 0.5f);
        }


        private void styleRow(RelativeLayout row, PnSettingsCellData cell) {
            row.setClickable(cell.enabled);
            row.setAlpha(cell.enabled ? 1.0f : 0.3f);
        }


        /**
         * Rebuilds the segment group from buttonsArray on every bind, then wires a listener that
         * saves the chosen index for the row identified by its title.
         */
        public void styleSegmentedControl(RadioGroup group, final PnSettingsCellData pnSettingsCellData, Context context) {
            group.setVisibility(View.VISIBLE);
            group.setBackgroundColor(Color.argb(0, 0, 0, 0));
            group.setOrientation(RadioGroup.HORIZONTAL);

            // Old buttons are removed and the previous listener detached before new buttons are
            // added. Otherwise a recycled group would keep stale buttons, and the setChecked call
            // below would fire the previous row's listener and write a setting during binding.
            group.removeAllViews();

            group.setOnCheckedChangeListener(null);
            int index = 0;
            int padding = OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 15);
            //add new buttons

            for (String buttonData : pnSettingsCellData.buttonsArray) {

                RadioButton button = new RadioButton(context);
                button.setGravity(Gravity.CENTER);
                button.setPadding(10, padding, 10, 0);
                button.setText(buttonData);
                button.setTypeface(PineappleRunTextView.getFont("pineapple_regular"));
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                button.setEnabled(pnSettingsCellData.enabled);
                button.setTextColor(ContextCompat.getColor(context, R.color.black));
                button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pn_set_radio_btn, 0, 0);
                button.setCompoundDrawablePadding((int) (2 * Resources.getSystem().getDisplayMetrics().density));


                // The default radio circle is removed, so only the drawable placed above the text
                // marks the selection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    button.setButtonDrawable(null);
                } else {
                    button.setButtonDrawable(android.R.color.transparent);
                }

                // The tag stores the button's position because checkedId in onCheckedChanged is a
                // generated view id, not an index.
                button.setTag(index);
                group.addView(button);


                // Layout params are read after addView because RadioGroup assigns them when the
                // view is added. The negative top margin pulls each button up by 5dp.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
                mlp.topMargin = -OpenUtils.dpToPix(PineappleSettingsFragment.this.getContext(), 5);

                // Fixed width of 54dp, computed with the system display density.
                button.setWidth((int) (54 * Resources.getSystem().getDisplayMetrics().density));



                // Only the button whose index equals selectedButton is checked; a value out of
                // range leaves none checked.
                if (index == pnSettingsCellData.selectedButton) button.setChecked(true);

                index++;
            }

            // Attached after the initial check, so it reacts only to later user changes.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    int clickedIndex = (int) group.findViewById(checkedId).getTag();
                    String title = "";

                    if (!TextUtils.isEmpty(pnSettingsCellData.title)) {
                        title = pnSettingsCellData.title;
                    }

                    // Dispatch is by row title because the same builder serves all segmented rows.
                    if (title.equalsIgnoreCase(CELL_UNIT)) {

                        // Index 0 is the mil label, so any other index means metric. Position 3
                        // (speed/pace unit texts) is then refreshed, and position 8 too when cues
                        // are by distance, since its label includes the unit.
                        PineappleAppSettings.setIsUnitMetric(clickedIndex != 0);
                        reloadList();
                        notifyItemRangeChanged(3, 1);

                        if (PineappleAppSettings.getAudioQuesStatus() == 1) {
                            notifyItemRangeChanged(8, 1);
                        }

                    } else if (title.equalsIgnoreCase(CELL_SPEED_PACE)) {

                        // Nothing else reads this value while building rows, so no rebuild is
                        // needed.
                        PineappleAppSettings.setSpeedOrPace(clickedIndex != 0 ? 1 : 0);

                    } else if (title.equalsIgnoreCase(CELL_AUDIO_CUES)) {

                        int cuesStatus = getAudioQueueStatusForIndex(clickedIndex);
                        PineappleAppSettings.setAudioQuesStatus(cuesStatus);
                        reloadList();
                        // Positions 8 and 9 (cue every and audio feedback) take their enabled
                        // state and label from the cue status.
                        notifyItemRangeChanged(8, 2);

                    } else if (title.equalsIgnoreCase(CELL_SOUNDS)) {

                        // Index 1 means on. The range 6 to 10 covers the audio cues, cue every and
                        // audio feedback rows, whose enabled state depends on sounds, plus the
                        // spacers around them.
                        PineappleAppSettings.setIsSoundsOn(clickedIndex == 1);
                        reloadList();
                        notifyItemRangeChanged(6, 5);
                    }
                }
            });
        }

        /**
         * Maps a segment index to a cue status: 1 and 2 pass through, and any other index gives 0
         * (off).
         */
        public int getAudioQueueStatusForIndex(int clickedIndex) {
            int cuesStatus = 0;

            switch (clickedIndex) {
                case 1:
                    cuesStatus = 1;
                    break;
                case 2:
                    cuesStatus = 2;
                    break;
            }

            return cuesStatus;
        }

        /**
         * Opens the options activity with the mode in the "settings.extra.options" extra; 1 is
         * used for audio feedback and 2 for customize.
         */
        public void openExtraOptionsScreenWithMode(int mode) {
            Intent intent = new Intent(PineappleSettingsFragment.this.getActivity(), PineappleOptionsActivityPineapple.class);
            intent.putExtra("settings.extra.options", mode);
            PineappleSettingsFragment.this.startActivity(intent);
        }


        /**
         * Dispatches a tap by the row title captured when the listener was created.
         */
        private class CellClickListener implements View.OnClickListener {

            private String title;

            CellClickListener(String rowTitle) {
                title = rowTitle;
            }

            @Override
            public void onClick(View v) {

                if (title.equalsIgnoreCase(CELL_CUE_EVERY)) {
                    openCuePicker();
                } else if (title.equalsIgnoreCase(CELL_AUDIO_FEEDBACK)) {
                    openExtraOptionsScreenWithMode(1);
                } else if (title.equalsIgnoreCase(CELL_CUSTOMIZE)) {
                    openExtraOptionsScreenWithMode(2);
                } else if (title.equalsIgnoreCase(CELL_REMINDERS)) {
                    PineappleSettingsFragment.this.startActivity(new Intent(PineappleSettingsFragment.this.getActivity(), PineappleSettingsRemindersActivityPineapple.class));
                } else if (title.equalsIgnoreCase(CELL_MAP)) {
                    PineappleSettingsFragment.this.openMapDialog();
                } else if (title.equalsIgnoreCase(CELL_RATE_US)) {

                    SmileSmileRateUsManager.sharedInstance().buttonWithIdentifierClicked(PineappleSettingsFragment.this.getActivity(), "rateUsGiveRatingButton");


                } else if (title.equalsIgnoreCase(CELL_CHANGE_MUSIC_APP)) {

                    PineappleMusicActivity.startChooserOnlyForSelection(getActivity());

                } else if (title.equalsIgnoreCase(CELL_HEART_RATE)) {

                    // Heart rate devices need Bluetooth Low Energy. Without the system feature a
                    // toast is shown and the scanner screen is not opened.
                    if (!v.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                        Toast.makeText(mContext, R.string.bt_error_bt_low_energy_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intentScanner = new Intent(getActivity(), PineappleHeartRateDeviceActivityPineapple.class);
                        startActivity(intentScanner);
                    }
                }
            }
        }
    }

    /**
     * Type 1 gives the cell colour and type 2 the sub-cell colour; 3 and any other value give
     * transparent.
     */
    public int getBackgroundColorForType(int type) {

        int color;

        switch (type) {
            case 1:
                color = OpenUtils.getColor(getContext(), R.color.settings_cell_bg);
                break;
            case 2:
                color = OpenUtils.getColor(getContext(), R.color.settings_sub_cell_bg);
                break;
            case 3:
                color = OpenUtils.getColor(getContext(), R.color.transparent);
                break;
            default:
                color = OpenUtils.getColor(getContext(), R.color.transparent);
        }

        return color;
    }

    public void openCuePicker() {
        // The item string is not used here. The list is rebuilt from the settings, and only
        // position 8 (cue every) is redrawn.
        RunSettingsNumberPickerDialogPineapple runSettingsNumberPickerDialogPin = new RunSettingsNumberPickerDialogPineapple(getActivity(), new RunSettingsNumberPickerDialogPineapple.PNNumberPickerItemSetListener() {
            @Override
            public void itemSet(String item) {
                mAdapter.reloadList();
                mAdapter.notifyItemChanged(8);
            }
        });

        runSettingsNumberPickerDialogPin.setTitleCustom(OpenUtils.getStringFromResForName(getContext(), "settings_cue_every"));
        runSettingsNumberPickerDialogPin.show();
    }

    public void openMapDialog() {

        // The current map type is passed to the dialog so it can start with that option selected.
        RunTrackSelectionDialogPineapple runTrackSelectionDialogPin = new RunTrackSelectionDialogPineapple(getActivity(), new RunTrackSelectionDialogPineapple.SelectionPNDialogOnItemClickListener() {
            @Override
            public void itemClicked(int index) {
                mapDialogItemSelected(index);
            }
        }, PineappleAppSettings.getMapType());

        runTrackSelectionDialogPin.setTitleCustom(OpenUtils.getStringFromResForName(getContext(), "settings_map_dialog_title"));
        runTrackSelectionDialogPin.setItemsList(OpenUtils.getStringArrayFromResForName(getContext(), "settings_map_type_options"));
        runTrackSelectionDialogPin.show();

    }

    /**
     * Only indexes 0 to 2 are stored. Any other index leaves the setting unchanged, but the list
     * is still rebuilt and position 15 (the map row) redrawn.
     */
    public void mapDialogItemSelected(int index) {

        switch (index) {
            case 0:
                PineappleAppSettings.setMapType(0);
                break;
            case 1:
                PineappleAppSettings.setMapType(1);
                break;
            case 2:
                PineappleAppSettings.setMapType(2);
                break;
        }

        mAdapter.reloadList();
        mAdapter.notifyItemRangeChanged(15, 1);
    }
}
