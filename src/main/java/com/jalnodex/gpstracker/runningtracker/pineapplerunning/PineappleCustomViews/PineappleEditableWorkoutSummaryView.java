/*
 * Shows a workout's date, distance, duration, average pace or speed and calories as tappable rows,
 * and lets each value be edited in its own dialog. initWithHistory must be given the record first.
 * It fills the labels and sets the edited flags, and every dialog reads from and writes back into
 * that same record, marking it user-edited. After a distance, duration or pace edit,
 * calculateTrioIfPossible derives whichever of those three is not marked edited from the other
 * two. Pace is kept in milliseconds per kilometre whatever the unit setting and is converted only
 * at the dialogs. A date edit runs a date dialog followed by a time dialog.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineappleBaseDialog;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A LinearLayout that inflates its own content and acts as the single click listener for all five
 * rows.
 */
public class PineappleEditableWorkoutSummaryView extends LinearLayout implements View.OnClickListener {

    public TextView tvDate;

    private TextView tvKmTitle;

    public TextView tvKmValue;

    public TextView tvDurationTitle;

    public TextView tvDurationValue;

    private TextView tvPaceTitle;

    public TextView tvPaceValue;

    private TextView tvCaloriesTitle;

    public TextView tvCaloriesValue;

    /**
     * The record under edit. It may be null after initWithHistory(null), but every dialog path
     * dereferences it, so it must be non-null before any row is tapped.
     */
    public PineappleHistoryData mPineappleHistoryData;

    /**
     * Scratch calendar for the date and time dialogs. It is reloaded from the record's start date
     * each time the date dialog opens, and is copied back to the record only once a time is also
     * set.
     */
    public Calendar workoutCalendar;

    /**
     * Each flag marks a value as fixed by the user, so calculateTrioIfPossible must not overwrite
     * it. updateLabels sets the flags from the loaded values, and each dialog's listener sets them
     * afterwards. calEdited is tracked but takes no part in the derivation.
     */
    public boolean durationEdited;
    public boolean paceEdited;
    public boolean distanceEdited;
    public boolean calEdited;

    public PineappleEditableWorkoutSummaryView(Context context) {
        this(context, null);
    }

    public PineappleEditableWorkoutSummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PineappleEditableWorkoutSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The two shorter constructors chain into this one, so initView runs on every construction
        // path.
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with this view as parent, so the lookups below search this view's own children.
        inflate(context, R.layout.pineapple_edit_workout_summary_view, this);

        workoutCalendar = Calendar.getInstance();

        tvDate = (TextView) OpenUtils.findView(this, R.id.tv_edit_summary_date);
        tvKmTitle = (TextView) OpenUtils.findView(this, R.id.tv_edit_summary_km_title);
        tvKmValue = (TextView) OpenUtils.findView(this, R.id.tv_edit_summary_km_value);
        tvDurationTitle = (TextView) OpenUtils.findView(this, R.id.tv_edit_summary_duration_title);
        tvDurationValue = (TextView) OpenUtils.findView(this, R.id.tv_edit_summary_duration_value);
        tvPaceTitle = (TextView) OpenUtils.findView(this, R.id.tv_edit_summary_pace_title);
        tvPaceValue = (TextView) OpenUtils.findView(this, R.id.tv_edit_summary_pace_value);
        tvCaloriesTitle = (TextView) OpenUtils.findView(this, R.id.tv_edit_summary_calories_title);
        tvCaloriesValue = (TextView) OpenUtils.findView(this, R.id.tv_edit_summary_calories_value);

        LinearLayout llDistanceContainer = (LinearLayout) OpenUtils.findView(this, R.id.ll_edit_summary_distance);
        LinearLayout llDurationContainer = (LinearLayout) OpenUtils.findView(this, R.id.ll_edit_summary_duration);
        LinearLayout llPaceContainer = (LinearLayout) OpenUtils.findView(this, R.id.ll_edit_summary_avg_pace);
        LinearLayout llCaloriesContainer = (LinearLayout) OpenUtils.findView(this, R.id.ll_edit_summary_calories);
        LinearLayout llDateContainer = (LinearLayout) OpenUtils.findView(this, R.id.ll_edit_summary_date);

        // All five rows share this view as listener, and onClick tells them apart by view id.
        llDateContainer.setOnClickListener(this);
        llDistanceContainer.setOnClickListener(this);
        llDurationContainer.setOnClickListener(this);
        llPaceContainer.setOnClickListener(this);
        llCaloriesContainer.setOnClickListener(this);
    }

    /**
     * Sets the unit-dependent titles, then shows the record's date and values. With null, only the
     * numbers are zeroed and the date label keeps its layout text.
     */
    public void initWithHistory(PineappleHistoryData pineappleHistoryData) {
        mPineappleHistoryData = pineappleHistoryData;
        setTitleText();
        if (mPineappleHistoryData != null) {
            tvDate.setText(PineappleRunTraclUtils.getDateForWorkoutEntry(mPineappleHistoryData.getStartDate()));
            updateLabels(mPineappleHistoryData.getDistanceMeters(), mPineappleHistoryData.getWorkoutDuration(), mPineappleHistoryData.getPaceMinKM(), (int) mPineappleHistoryData.getCaloriesBurned());
        } else {
            updateLabels(0, 0, 0, 0);
        }
    }

    private void setTitleText() {
        tvKmTitle.setText(PineappleAppSettings.isUnitMetric() ? R.string.pn_view_km : R.string.pn_view_mi);
        // getSpeedOrPace() == 1 selects a pace title per km or mi; any other value selects a speed
        // title.
        tvPaceTitle.setText(PineappleAppSettings.getSpeedOrPace() == 1 ? (PineappleAppSettings.isUnitMetric() ? R.string.pn_view_avg_pace_min_km : R.string.pn_view_avg_pace_min_mi) : (PineappleAppSettings.isUnitMetric() ? R.string.pn_view_avg_speed_km : R.string.pn_view_avg_speed_mi));
        tvCaloriesTitle.setText(R.string.pn_view_calories);
    }

    public boolean isShouldRemoveListeners() {
        // True as soon as distance, duration or calories is nonzero, or any value is edited.
        return durationEdited || distanceEdited || paceEdited || calEdited;
    }

    /**
     * Sets all four value labels at once and resets the edited flags from the given values, so it
     * can also reset the view, as initWithHistory(null) does with zeros.
     */
    public void updateLabels(long distanceMeters, long duration, long pace, int calories) {
        tvKmValue.setText(PineappleRunTraclUtils.getOrganizedTextForDistance(3, distanceMeters));
        // Any nonzero distance, duration or calories counts as user-supplied, so
        // calculateTrioIfPossible will not overwrite it. Zero leaves that field open to be derived.
        // A loaded pace is always derived from distance and duration, so it stays open to be
        // derived again; only a pace the user types locks it.
        distanceEdited = distanceMeters != 0;
        tvDurationTitle.setText(getDurationDescription(duration));
        tvDurationValue.setText(PineappleRunTraclUtils.getOrganizedTextForDuration(duration, true));
        durationEdited = duration != 0;
        // One stored value feeds both formatters. In pace mode it goes to the pace formatter,
        // otherwise to the speed formatter.
        String paceText = PineappleAppSettings.getSpeedOrPace() == 1 ? PineappleRunTraclUtils.getOrganizedTextForAveragePace(3, pace) : PineappleRunTraclUtils.getOrganizedTextForAverageSpeed(3, pace);
        tvPaceValue.setText(paceText);
        paceEdited = false;
        String calorieText = "--";
        // Calories show "--" only when neither calories nor distance is positive. A workout with
        // distance but 0 calories still has its 0 formatted.
        if (calories > 0 || distanceMeters > 0) {
            calorieText = PineappleRunTraclUtils.getOrganizedTextForCalories(3, calories);
        }
        // Falls back to "--" if the formatter returns null or empty text.
        tvCaloriesValue.setText(!TextUtils.isEmpty(calorieText) ? calorieText : "--");
        calEdited = calories != 0;
    }

    public String getDurationDescription(long workoutDuration) {
        // Picks the label from whole hours: 3,599,999 ms gives 0 hours and the min:sec label,
        // while 3,600,000 ms gives 1 and the hr:min:sec label.
        if (TimeUnit.MILLISECONDS.toHours(workoutDuration) > 0)
            return getContext().getString(R.string.pn_view_hr_min_sec);
        return getContext().getString(R.string.pn_view_min_sec);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_edit_summary_distance:
                openDistanceDialog();
                break;
            case R.id.ll_edit_summary_duration:
                openDurationDialog();
                break;
            case R.id.ll_edit_summary_avg_pace:
                openAveragePaceDialog();
                break;
            case R.id.ll_edit_summary_calories:
                openCaloriesDialog();
                break;
            case R.id.ll_edit_summary_date:
                openDatePickerDialog();
                break;
            default:
                break;
        }
    }

    private void openDurationDialog() {
        // The picker opens on the record's current duration.
        DurationPicker durationPicker = new DurationPicker(getContext(), mPineappleHistoryData.getWorkoutDuration(), new DurationPickerListener() {
            @Override
            public void durationSet(long workoutDuration) {
                // The flag is raised before calculateTrioIfPossible, so the chosen duration is not
                // replaced by one derived from distance and pace.
                durationEdited = true;
                mPineappleHistoryData.setWorkoutDuration(workoutDuration);
                mPineappleHistoryData.setUserEdited(true);
                tvDurationTitle.setText(getDurationDescription(workoutDuration));
                tvDurationValue.setText(PineappleRunTraclUtils.getOrganizedTextForDuration(workoutDuration, true));
                calculateTrioIfPossible();
                // A zero duration is unmarked afterwards, so a later distance or pace edit can
                // derive it.
                if (workoutDuration == 0) {
                    durationEdited = false;
                }
            }
        });
        durationPicker.show();
    }

    public interface DurationPickerListener {
        void durationSet(long duration);
    }

    /**
     * Hour, minute and second wheels for a duration in milliseconds. The listener is called only
     * when the set button is pressed; cancelling, including a touch outside, reports nothing.
     */
    private class DurationPicker extends PineappleBaseDialog implements View.OnClickListener {

        private View mView;

        private NumberPicker npHour;

        private NumberPicker npMin;

        private NumberPicker npSec;

        private DurationPickerListener distancePickerListener;

        private long workoutDuration;

        private TextView btnSet;

        DurationPicker(Context context, long mWorkoutDuration, DurationPickerListener durationPickerListener) {
            super(context, R.style.myDialog);
            mView = getLayoutInflater().inflate(R.layout.pineapple_dialog_edit_duration, null);
            distancePickerListener = durationPickerListener;
            workoutDuration = mWorkoutDuration;
            setContentView(mView);
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            npHour = (NumberPicker) OpenUtils.findView(mView, R.id.dialog_edit_duration_np_hour);
            npMin = (NumberPicker) OpenUtils.findView(mView, R.id.dialog_edit_duration_np_min);
            npSec = (NumberPicker) OpenUtils.findView(mView, R.id.dialog_edit_duration_np_sec);
            btnSet = (TextView) OpenUtils.findView(mView, R.id.dialog_edit_duration_set);
            btnSet.setOnClickListener(this);
            setDividerColor(npHour, OpenUtils.getColor(getContext(), R.color.yellowcolor));
            setDividerColor(npMin, OpenUtils.getColor(getContext(), R.color.yellowcolor));
            setDividerColor(npSec, OpenUtils.getColor(getContext(), R.color.yellowcolor));
            npHour.setMinValue(0);
            // With hours capped at 23, the largest duration this picker can return is 23:59:59.
            npHour.setMaxValue(23);
            npMin.setMinValue(0);
            npMin.setMaxValue(59);
            npSec.setMinValue(0);
            npSec.setMaxValue(59);
            // Blocking descendant focus keeps the wheels' inner text fields from taking focus, so
            // values change by scrolling and no keyboard opens.
            npSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            npMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            npHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Splits the stored value into wheel positions: 5,025,000 ms gives 1 h, 83 % 60 = 23
            // min and 5,025 % 60 = 45 s.
            npHour.setValue((int) TimeUnit.MILLISECONDS.toHours(workoutDuration));
            npMin.setValue (((int) TimeUnit.MILLISECONDS.toMinutes(workoutDuration)) % 60);
            npSec.setValue((int) TimeUnit.MILLISECONDS.toSeconds(workoutDuration) % 60);
            setCanceledOnTouchOutside(true);
        }

        @Override
        public void onClick(View view) {
            // Rebuilds milliseconds from the wheels: 1 h, 23 min and 45 s give 3,600,000 +
            // 1,380,000 + 45,000 = 5,025,000 ms. Any sub-second part of the starting value is
            // dropped.
            distancePickerListener.durationSet(TimeUnit.HOURS.toMillis(npHour.getValue()) + TimeUnit.MINUTES.toMillis(npMin.getValue()) + TimeUnit.SECONDS.toMillis(npSec.getValue()));
            dismiss();
        }

    }

    private void openCaloriesDialog() {
        CaloriesPicker caloriesPicker = new CaloriesPicker(getContext(), new CaloriesPickerListener() {
            @Override
            public void caloriesSet(int calories) {
                // Zero unmarks the flag and shows "--". Unlike the other rows, a calorie edit does
                // not run calculateTrioIfPossible.
                calEdited = calories != 0;
                mPineappleHistoryData.setCaloriesBurned(calories);
                mPineappleHistoryData.setUserEdited(true);
                tvCaloriesValue.setText(calories == 0 ? "--" : String.valueOf(calories));
            }
        });
        // Cancelling by back or by touching outside hides the keyboard the picker opened; the set
        // button hides it itself.
        caloriesPicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                OpenUtils.hideSoftKeyboard(getContext());
            }
        });
        caloriesPicker.show();
    }

    public interface CaloriesPickerListener {
        void caloriesSet(int calories);
    }

    /**
     * Reuses the distance dialog layout, retitled and limited to whole numbers, for entering
     * calories.
     */
    private class CaloriesPicker extends PineappleBaseDialog implements View.OnClickListener {

        private View mView;

        private CaloriesPickerListener caloriesPickerListener;

        private EditText editCalories;

        private TextView btnSet;
        private TextView tvTitle;

        CaloriesPicker(Context context, CaloriesPickerListener caloriesPickerListener) {
            super(context, R.style.myDialog);
            mView = getLayoutInflater().inflate(R.layout.pineapple_dialog_edit_distance, null);
            this.caloriesPickerListener = caloriesPickerListener;
            setContentView(mView);
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            tvTitle = (TextView) OpenUtils.findView(mView, R.id.dialog_edit_distance_title);
            editCalories = (EditText) OpenUtils.findView(mView, R.id.dialog_edit_distance_edit_text);
            btnSet = (TextView) OpenUtils.findView(mView, R.id.dialog_edit_distance_set);
            btnSet.setOnClickListener(this);
            tvTitle.setText(PineappleRunTraclUtils.getResources().getString(R.string.calories));
            editCalories.setMaxLines(1);
            // At most five characters, so the largest entry is 99999. The number input type, with
            // no signed or decimal flag, takes digits only.
            editCalories.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            editCalories.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            editCalories.setHint(PineappleRunTraclUtils.getResources().getString(R.string.enter_calories));
            // The keyboard is requested as soon as the dialog is built, which is why both close
            // paths hide it again.
            OpenUtils.showSoftKeyboard(getContext(), editCalories);
            setCanceledOnTouchOutside(true);
        }

        @Override
        public void onClick(View view) {
            // Empty or unparsable text leaves 0, which the listener treats as clearing the
            // calories.
            int cal = 0;
            try {
                cal = Integer.parseInt(editCalories.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            caloriesPickerListener.caloriesSet(cal);
            OpenUtils.hideSoftKeyboard(getContext());
            dismiss();
        }
    }

    private void openDistanceDialog() {
        DistancePicker distancePicker = new DistancePicker(getContext(), new DistancePickerListener() {
            @Override
            public void distanceSet(long workoutDistance) {
                // Same order as the duration listener: mark first so the derivation keeps this
                // distance, then unmark a zero so it can be derived later.
                distanceEdited = true;
                mPineappleHistoryData.setDistanceMeters(workoutDistance);
                mPineappleHistoryData.setUserEdited(true);
                tvKmValue.setText(PineappleRunTraclUtils.getOrganizedTextForDistance(3, mPineappleHistoryData.getDistanceMeters()));
                calculateTrioIfPossible();
                if (workoutDistance == 0) {
                    distanceEdited = false;
                }
            }
        });
        distancePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                OpenUtils.hideSoftKeyboard(getContext());
            }
        });
        distancePicker.show();
    }

    public interface DistancePickerListener {
        void distanceSet(long meters);
    }

    /**
     * Single-line entry for a distance in km or miles, following the unit setting, and reported to
     * the listener in meters. The speed row reuses it with another title.
     */
    private class DistancePicker extends PineappleBaseDialog implements View.OnClickListener {

        private View mView;

        private DistancePickerListener distancePickerListener;

        private TextView btnSet;

        private EditText editDistance;

        private TextView tvTitle;

        DistancePicker(Context context, DistancePickerListener distancePickerListener) {
            super(context, R.style.myDialog);
            mView = getLayoutInflater().inflate(R.layout.pineapple_dialog_edit_distance, null);
            this.distancePickerListener = distancePickerListener;
            setContentView(mView);
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            tvTitle = (TextView) OpenUtils.findView(mView, R.id.dialog_edit_distance_title);
            editDistance = (EditText) OpenUtils.findView(mView, R.id.dialog_edit_distance_edit_text);
            btnSet = (TextView) OpenUtils.findView(mView, R.id.dialog_edit_distance_set);
            btnSet.setOnClickListener(this);
            tvTitle.setText(PineappleAppSettings.isUnitMetric() ? PineappleRunTraclUtils.getResources().getString(R.string.kilometers)
                    : PineappleRunTraclUtils.getResources().getString(R.string.miles));
            editDistance.setMaxLines(1);
            editDistance.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
            OpenUtils.showSoftKeyboard(getContext(), editDistance);
            setCanceledOnTouchOutside(true);
        }

        /**
         * Checks only dest, the text before the change, against the pattern. When it fails, the
         * inserted characters are replaced with nothing; otherwise returning null keeps them.
         * Deletions go through either way because their source is already empty.
         */
        private class DecimalDigitsInputFilter implements InputFilter {

            Pattern mPattern;

            DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
                // With (3, 2) the pattern accepts up to two digits, optionally followed by a dot
                // and one digit, or an empty string, or a lone dot. Since each insertion is judged
                // on the text before it, "12" or "12.3" can still take one more character, but
                // "123" and "12.34" take none.
                mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                Matcher matcher = mPattern.matcher(dest);
                if (!matcher.matches()) {
                    return "";
                }

                return null;
            }
        }

        /**
         * Lets the speed row replace the distance title after construction.
         */
        public void setTvTitle(String text) {
            tvTitle.setText(text);
        }

        @Override
        public void onClick(View view) {
            // Empty text or a lone dot fails to parse, leaving 0 meters.
            double distance = 0;
            try {
                distance = Double.parseDouble(editDistance.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Converts from the displayed unit, so the listener always receives meters.
            long workoutDistance = PineappleAppSettings.isUnitMetric() ? PineappleRunTraclUtils.PineappleMeasurementUnits.kmToMeters(distance) : PineappleRunTraclUtils.PineappleMeasurementUnits.milesToMeters(distance);
            distancePickerListener.distanceSet(workoutDistance);
            OpenUtils.hideSoftKeyboard(getContext());
            dismiss();
        }

    }

    private void openAveragePaceDialog() {
        // In pace mode the user picks minutes and seconds per unit; otherwise a speed is typed
        // into a DistancePicker.
        if (PineappleAppSettings.getSpeedOrPace() == 1) {
            PaceDurationPicker durationPicker = new PaceDurationPicker(getContext(), mPineappleHistoryData.getPaceMinKM(), new PacePickerListener() {
                @Override
                public void paceSet(int min, int sec) {
                    paceEdited = true;
                    long pace;
                    if (min == 20) {
                        pace = TimeUnit.MINUTES.toMillis(20);
                    } else {
                        // Milliseconds per chosen unit: 5 min 30 s gives 300,000 + 30,000 =
                        // 330,000 ms.
                        pace = TimeUnit.SECONDS.toMillis(sec) + TimeUnit.MINUTES.toMillis(min);
                    }
                    // Pace per mile is stored as pace per kilometre
                    pace = PineappleAppSettings.isUnitMetric() ? pace : (long) Math.ceil(pace * 0.621371f);
                    // For 8:00 per mile, 480,000 × 0.621371 rounds up to about 298,259 ms, roughly
                    // 4:58 per km, and that per-km figure is what is stored.
                    mPineappleHistoryData.setPaceMinKM(pace);
                    mPineappleHistoryData.setUserEdited(true);
                    tvPaceValue.setText(PineappleRunTraclUtils.getOrganizedTextForAveragePace(3, mPineappleHistoryData.getPaceMinKM()));
                    // paceEdited is already true, so the derivation fills duration or distance
                    // from this pace but leaves the pace itself alone.
                    calculateTrioIfPossible();
                    if (pace == 0) {
                        paceEdited = false;
                    }
                }
            });
            durationPicker.show();
        } else {
            DistancePicker distancePicker = new DistancePicker(getContext(), new DistancePickerListener() {
                @Override
                public void distanceSet(long workoutDistance) {
                    paceEdited = true;
                    // The picker reports the typed speed as a distance in meters covered per hour.
                    // One hour divided by that many kilometres gives milliseconds per km, so 10
                    // km/h becomes 3,600,000 / 10 = 360,000 ms, which is 6:00 per km. Zero stores
                    // 0.
                    long speed = workoutDistance > 0 ? (long) (TimeUnit.MINUTES.toMillis(60) / (workoutDistance / 1000.0)) : 0;
                    mPineappleHistoryData.setPaceMinKM(speed);
                    mPineappleHistoryData.setUserEdited(true);
                    calculateTrioIfPossible();
                    tvPaceValue.setText(PineappleRunTraclUtils.getOrganizedTextForAverageSpeed(3, mPineappleHistoryData.getPaceMinKM()));
                    if (speed == 0) {
                        paceEdited = false;
                    }
                }
            });
            // The enter_speed text is formatted with the current unit's name.
            distancePicker.setTvTitle(String.format(PineappleRunTraclUtils.getResources().getString(R.string.enter_speed), (PineappleAppSettings.isUnitMetric() ?
                    PineappleRunTraclUtils.getResources().getString(R.string.kilometers) : PineappleRunTraclUtils.getResources().getString(R.string.miles))));
            distancePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    OpenUtils.hideSoftKeyboard(getContext());
                }
            });
            distancePicker.show();
        }
    }

    public interface PacePickerListener {
        void paceSet(int min, int sec);
    }

    /**
     * Minute and second wheels for a pace shown per mile or per km, following the unit setting.
     */
    private class PaceDurationPicker extends PineappleBaseDialog implements View.OnClickListener {

        private View mView;

        private PacePickerListener paceDurationPickerListener;

        private long paceMinKm;

        private NumberPicker npMin;

        private NumberPicker npSec;

        private TextView btnSet;

        PaceDurationPicker(Context context, long mPaceMinKM, PacePickerListener pacePickerListener) {
            super(context, R.style.myDialog);
            mView = getLayoutInflater().inflate(R.layout.pineapple_dialog_edit_pace, null);
            paceDurationPickerListener = pacePickerListener;
            paceMinKm = mPaceMinKM;
            setContentView(mView);
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            npMin = (NumberPicker) OpenUtils.findView(mView, R.id.dialog_edit_pace_np_min);
            npSec = (NumberPicker) OpenUtils.findView(mView, R.id.dialog_edit_pace_np_sec);
            btnSet = (TextView) OpenUtils.findView(mView, R.id.dialog_edit_pace_set);
            btnSet.setOnClickListener(this);
            setDividerColor(npMin, OpenUtils.getColor(context, R.color.yellowcolor));
            setDividerColor(npSec, OpenUtils.getColor(context, R.color.yellowcolor));
            npMin.setMinValue(0);
            // Minutes stop at 19, so a picked pace is at most 19:59 per unit.
            npMin.setMaxValue(19);
            npSec.setMinValue(0);
            npSec.setMaxValue(59);
            // Turns the stored per-km pace into per-mile for display, the inverse of the
            // listener's conversion. 298,259 ms / 0.621371 rounds up to just over 480,000 ms,
            // which the wheels show as 8:00.
            paceMinKm = PineappleAppSettings.isUnitMetric() ? paceMinKm : ((long) Math.ceil(paceMinKm / 0.621371f));
            npSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            npMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Whole minutes and leftover seconds: 330,000 ms gives 5 and 30.
            npMin.setValue((int) TimeUnit.MILLISECONDS.toMinutes(paceMinKm));
            npSec.setValue((int) TimeUnit.MILLISECONDS.toSeconds(paceMinKm) % 60);
            setCanceledOnTouchOutside(true);
        }

        @Override
        public void onClick(View view) {
            paceDurationPickerListener.paceSet(npMin.getValue(), npSec.getValue());
            dismiss();
        }
    }

    private void openDatePickerDialog() {
        // The dialog is built on today's date, then moved to the record's start date before it is
        // shown.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // Months are zero-based in both DatePicker and Calendar. Nothing is saved here;
                // the record changes only after the time dialog sets a time.
                workoutCalendar.set(Calendar.YEAR, i);
                workoutCalendar.set(Calendar.MONTH, i1);
                workoutCalendar.set(Calendar.DAY_OF_MONTH, i2);
                openTimePickerDialog();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        workoutCalendar.setTimeInMillis(mPineappleHistoryData.getStartDate());
        // Dates after the current moment cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.updateDate(workoutCalendar.get(Calendar.YEAR), workoutCalendar.get(Calendar.MONTH), workoutCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public void openTimePickerDialog() {
        // A 24-hour time dialog opened on the hour and minute held in workoutCalendar.
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                workoutCalendar.set(Calendar.HOUR_OF_DAY, i);
                workoutCalendar.set(Calendar.MINUTE, i1);
                // Seconds and milliseconds are carried over from the calendar's earlier value,
                // normally the old start date.
                mPineappleHistoryData.setStartDate(workoutCalendar.getTimeInMillis());
                mPineappleHistoryData.setUserEdited(true);
                tvDate.setText(PineappleRunTraclUtils.getDateForWorkoutEntry(workoutCalendar.getTimeInMillis()));
            }
        }, workoutCalendar.get(Calendar.HOUR_OF_DAY), workoutCalendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * Derives each of duration, distance and pace from the other two when it is not marked edited
     * and both of the others are positive. The steps run in this order, so a duration derived
     * first can feed the distance and pace steps.
     */
    public void calculateTrioIfPossible() {
        if (!durationEdited && mPineappleHistoryData.getDistanceMeters() > 0 && mPineappleHistoryData.getPaceMinKM() > 0) {
            // Kilometres times milliseconds per km: 5,000 m at 300,000 ms per km gives 5 × 300,000
            // = 1,500,000 ms, which is 25 min.
            long duration = (long) (((mPineappleHistoryData.getDistanceMeters() / 1000f) * mPineappleHistoryData.getPaceMinKM()) / 1000 * 1000);
            tvDurationValue.setText(PineappleRunTraclUtils.getOrganizedTextForDuration(duration, true));
            mPineappleHistoryData.setWorkoutDuration(duration);
        }

        if (!distanceEdited && mPineappleHistoryData.getWorkoutDuration() > 0 && mPineappleHistoryData.getPaceMinKM() > 0) {
            // Duration divided by pace gives kilometres, and times 1000 gives meters: 1,500,000 /
            // 300,000 = 5.0, or 5,000 m.
            long distance = (long) (((float) mPineappleHistoryData.getWorkoutDuration() / mPineappleHistoryData.getPaceMinKM()) * 1000f);
            tvKmValue.setText(PineappleRunTraclUtils.getOrganizedTextForDistance(3, distance));
            mPineappleHistoryData.setDistanceMeters(distance);
        }

        if (!paceEdited && mPineappleHistoryData.getWorkoutDuration() > 0 && mPineappleHistoryData.getDistanceMeters() > 0) {
            // Duration per kilometre: 1,500,000 ms over 5 km gives 300,000 ms per km. This runs
            // whenever paceEdited is false, which includes a pace loaded by updateLabels.
            long pace = (long) (mPineappleHistoryData.getWorkoutDuration() / (mPineappleHistoryData.getDistanceMeters() / 1000f));
            mPineappleHistoryData.setPaceMinKM(pace);
            // The same ms-per-km value goes to the pace or the speed formatter, following the
            // setting.
            if (PineappleAppSettings.getSpeedOrPace() == 1) {
                tvPaceValue.setText(PineappleRunTraclUtils.getOrganizedTextForAveragePace(3, pace));
            } else {
                tvPaceValue.setText(PineappleRunTraclUtils.getOrganizedTextForAverageSpeed(3, mPineappleHistoryData.getPaceMinKM()));
            }
        }
    }

    // Recolours the private selection divider of NumberPicker via reflection
    public void setDividerColor(NumberPicker picker, int color) {

        // Scans NumberPicker's own declared fields by name. If none is called mSelectionDivider,
        // the picker is left unchanged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    // Replaces the divider drawable on this one picker with a plain drawable of
                    // the given colour.
                    pf.set(picker, colorDrawable);
                }
                catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
