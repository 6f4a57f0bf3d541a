package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;
import com.jalnodex.gpstracker.runningtracker.R;

/**
 * Custom picker dialog with 2 Number Picker
 */
public class HeightPickerDialog extends Dialog {

    public NumberPicker npLeft, npRight;
    private TextView btnOk, btnCancel;
    private RadioButton radioMetric;
    public RadioButton radioEnglish;

    public boolean isMetric;
    public int mPosition;
    private double mExistingValue;
    /**
     * These arrays are read at field initialization, which runs after the Dialog super
     * constructor, so getContext() is already set.
     */
    private String[] andHalf = getContext().getResources().getStringArray(R.array.pineapple_picker_and_half);
    private String[] heightFoot = getContext().getResources().getStringArray(R.array.pineapple_picker_height_foot);
    private String[] heightInch = getContext().getResources().getStringArray(R.array.pineapple_picker_height_inch);
    public OnPickerSetValueListener mListener;

    /**
     * Position 2 builds weight pickers and position 3 builds height pickers; any other position
     * leaves both pickers unconfigured and attaches no unit listeners.
     */
    HeightPickerDialog(Activity context, int position, boolean isMetric, double existingValue) {
        super(context, R.style.Theme_Dialog_WithAnimation);
        this.mPosition = position;
        this.isMetric = isMetric;
        this.mExistingValue = existingValue;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(R.layout.height_profile_picker, null);
        npLeft = v.findViewById(R.id.picker_dialog_np_left);
        npRight = v.findViewById(R.id.picker_dialog_np_right);
        btnOk = v.findViewById(R.id.picker_dialog_btn_ok);
        btnCancel = v.findViewById(R.id.picker_dialog_btn_cancel);
        radioMetric = v.findViewById(R.id.picker_dialog_radio_button_metric);
        radioEnglish = v.findViewById(R.id.picker_dialog_radio_button_english);
        // Both radios are cleared before the listeners are attached in the switch below, so this
        // initial check never triggers a unit conversion.
        radioEnglish.setChecked(false);
        radioMetric.setChecked(false);
        npLeft.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npRight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (isMetric) {
            radioMetric.setChecked(true);
        } else {
            radioEnglish.setChecked(true);
        }

        switch (mPosition) {
            case 2: // This is weight's numberpicker
                if (isMetric) {
                    // Displayed values are cleared before the range is changed, because a
                    // NumberPicker rejects a displayed-values array shorter than its new range.
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setMetricWeight(existingValue, true);
                } else {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setEnglishWeight(existingValue, true);
                }
                radioMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            HeightPickerDialog.this.isMetric = true;
                            setNumberPickerValue(npLeft, npRight, npLeft.getValue(), getValueByIndexForPoints(npRight.getValue()), mPosition, HeightPickerDialog.this.isMetric);
                        }
                    }
                });
                radioEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            HeightPickerDialog.this.isMetric = false;
                            setNumberPickerValue(npLeft, npRight, npLeft.getValue(), getValueByIndexForPoints(npRight.getValue()), mPosition, HeightPickerDialog.this.isMetric);
                        }
                    }
                });
                break;
            case 3: // This is height's numberpicker
                if (isMetric) {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setMetricHeight(mExistingValue, true);
                } else {
                    npLeft.setDisplayedValues(null);
                    npRight.setDisplayedValues(null);
                    setEnglishHeight(mExistingValue, true);
                }

                radioMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            HeightPickerDialog.this.isMetric = true;
                            // The pickers still show feet and inches here, so their indexes are
                            // turned into real feet and inches before converting to cm.
                            setNumberPickerValue(npLeft, npRight, getValueByIndexForFoot(npLeft.getValue()), getValueByIndexForInches(npRight.getValue()), mPosition, HeightPickerDialog.this.isMetric);
                        }
                    }
                });
                radioEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            HeightPickerDialog.this.isMetric = false;
                            // The pickers still show cm and a half step here; index 1 on the right
                            // maps to 5, which the converters read as an added 0.5.
                            setNumberPickerValue(npLeft, npRight, npLeft.getValue(), getValueByIndexForPoints(npRight.getValue()), mPosition, HeightPickerDialog.this.isMetric);
                        }
                    }
                });
                break;
        }

        setContentView(v);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ViewGroup.LayoutParams.WRAP_CONTENT; // dialog width
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; // dialog height
        getWindow().setAttributes(p);
        // dimAmount is changed after setAttributes, so it only takes effect if the window reads
        // these params again.
        p.dimAmount = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);

        //Button cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //Button ok
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mPosition) {
                    case 2:
                        // The radio state decides the unit, so the returned retValue is always in
                        // kg or cm whichever unit is shown.
                        if (!radioEnglish.isChecked()) {
                            int leftTemp = npLeft.getValue();
                            int rightTemp = getValueByIndexForPoints(npRight.getValue());
                            // For 72 and index 1, rightTemp is 5 and retValue is 72 + 0.5 = 72.5.
                            mListener.notifyCallback(leftTemp, rightTemp, true, leftTemp + getValueByIndexForPointsForParse(rightTemp));
                        } else {
                            int leftTemp = npLeft.getValue();
                            int rightTemp = getValueByIndexForPoints(npRight.getValue());
                            mListener.notifyCallback(leftTemp, rightTemp, false, UserManagerUtils.calculateLbsToKg(leftTemp + getValueByIndexForPointsForParse(rightTemp), false));
                        }
                        break;
                    case 3:
                        if (!radioEnglish.isChecked()) {
                            int leftTemp = npLeft.getValue();
                            int rightTemp = getValueByIndexForPoints(npRight.getValue());
                            mListener.notifyCallback(leftTemp, rightTemp, true, leftTemp + getValueByIndexForPointsForParse(rightTemp));
                        } else {
                            int leftTemp = getValueByIndexForFoot(npLeft.getValue());
                            int rightTemp = getValueByIndexForInches(npRight.getValue());
                            // For 5 ft 10 in this gives 5 * 30.48 + 10 * 2.54 = 177.8, rounded to
                            // 178.0 cm.
                            mListener.notifyCallback(leftTemp, rightTemp, false, UserManagerUtils.calculateFootToCm(leftTemp, rightTemp, false));

                        }
                        break;
                }
                dismiss();
            }
        });
    }

    /**
     * Set callback for picker dialog
     *
     * @param listener OnSetValueListener
     */
    public void setOnSetValueListener(OnPickerSetValueListener listener) {
        this.mListener = listener;
    }

    /**
     * When unit is changed, current value is recalculated and set
     *
     * @param left      left value
     * @param right     right value
     * @param position  2 to calculate weight, 3 to calculate height
     * @param isMetric2 is the currently selected value metric
     */
    public void setNumberPickerValue(NumberPicker npLeft, NumberPicker npRight, double left, double right, int position, boolean isMetric2) {
        double tempLeft = left;
        double tempRight = right;
        int leftPickerValue = 0;
        int rightPickerValue = 0;

        switch (position) {
            case 2: //Weight
                if (!isMetric2) {
                    setEnglishWeight(0, false);
                    // The lbs value is rounded to the nearest half, so the right picker can show
                    // its .5 entry.
                    leftPickerValue = (int) calculateKgToLbs(tempLeft, tempRight);
                    rightPickerValue = getIndexByValueForPoints(getFractional(calculateKgToLbs(tempLeft, tempRight)));

                } else {
                    setMetricWeight(0, false);
                    leftPickerValue = (int) calculateLbsToKg(tempLeft, tempRight);
                    rightPickerValue = getIndexByValueForPoints(getFractional(calculateLbsToKg(tempLeft, tempRight)));
                }
                break;
            case 3: //Height
                if (!isMetric2) {
                    this.npLeft.setDisplayedValues(null);
                    this.npRight.setDisplayedValues(null);
                    setEnglishHeight(0, false);
                    int[] tempFootToInch = calculateCmToFoot(tempLeft, tempRight);
                    leftPickerValue = getIndexByValueForFoot(tempFootToInch[0]);
                    rightPickerValue = tempFootToInch[1];
                } else {
                    this.npLeft.setDisplayedValues(null);
                    this.npRight.setDisplayedValues(null);
                    setMetricHeight(0, false);
                    leftPickerValue = (int) calculateFootToCm(tempLeft, tempRight);
                    rightPickerValue = getIndexByValueForPoints(getFractional(calculateFootToCm(tempLeft, tempRight)));
                }
                break;
        }

        npLeft.setValue(leftPickerValue);
        npRight.setValue(rightPickerValue);

    }

    /**
     * Calculate value from kg to lbs
     *
     * @param left  left picker value
     * @param right right picker value
     * @return double with the .5 value
     */
    public double calculateKgToLbs(final double left, final double right) {
        float result;
        if (right == 5d) {  //there is a added 0.5
            // For 70.5 kg: 70.5 * 2.20462 = 155.43, doubled and rounded to 311, then halved to
            // 155.5 lbs.
            result = Math.round((left + 0.5) * 2.20462 * 2.0f) / 2.0f;
        } else {
            result = Math.round(left * 2.20462 * 2.0f) / 2.0f;
        }
        return result;
    }

    /**
     * Calculate value from lbs to kg
     *
     * @param left  left picker value
     * @param right right picker value
     * @return double with the value
     */
    public double calculateLbsToKg(final double left, final double right) {
        float result;
        if (right == 5d) { //there is a added 0.5
            result = Math.round((left + 0.5) * 0.453592 * 2.0f) / 2.0f;
        } else {
            result = Math.round(left * 0.453592 * 2.0f) / 2.0f;
        }
        return result;
    }

    /**
     * Calculate value from cm to foot value
     *
     * @param left  left picker value
     * @param right right picker value
     * @return array holding feet and inches
     */
    public int[] calculateCmToFoot(final double left, final double right) {
        double tempResult;
        if (right == 5d) {
            tempResult = left + 0.5;
        } else {
            tempResult = left;
        }
        // Calculate the total number of inches
        int totalInches = (int) Math.round(tempResult / 2.54);
        // Calculate the number of feet
        int feet = totalInches / 12;
        // Calculate the remaining number of inches
        int inches = totalInches % 12;

        // totalInches % 12 is never above 11, so this clamp never applies; feet are capped at 8,
        // the top foot entry.
        if (inches > 11) {
            inches = 11;
        }
        if (feet > 8) {
            feet = 8;
        }

        int[] footInchHolder = new int[2];
        footInchHolder[0] = feet;
        footInchHolder[1] = inches;
        return footInchHolder;
    }

    /**
     * Calculate value from foot to cm value
     *
     * @param left  left picker value
     * @param right right picker value
     * @return double with the .5 value
     */
    public double calculateFootToCm(final double left, final double right) {
        double tempResult;
        tempResult = left * 30.48 + right * 2.54;
        double cmResult;
        cmResult = Math.round(tempResult * 2.0f) / 2.0f;
        // The result is kept within 110 to 243, the same range as the metric height picker.
        if (cmResult > 243.0) {
            return 243.0;
        } else if (cmResult < 110.0) {
            return 110.0;
        } else {
            return cmResult;
        }
    }

    /**
     * Initializes the Metric Weight Numberpicker
     *
     * @param value      existing weight value in kilogram
     * @param isFromDiet if true the existing value is applied
     */
    public void setMetricWeight(double value, boolean isFromDiet) {
        npLeft.setMinValue(20);
        npLeft.setMaxValue(181);
        npLeft.setValue(80);
        npRight.setMinValue(0);
        npRight.setMaxValue(1);
        npRight.setDisplayedValues(andHalf);
        if (isFromDiet && value != 0) {
            // Truncation keeps the whole kg; getFractional supplies only the half step.
            npLeft.setValue((int) value);
            npRight.setValue((getIndexByValueForPoints(getFractional(value))));
        }
    }

    /**
     * Initializes the English Weight Numberpicker
     *
     * @param value      existing weight value in kilogram
     * @param isFromDiet if true the existing value is applied
     */
    public void setEnglishWeight(double value, boolean isFromDiet) {
        npLeft.setMinValue(44);
        npLeft.setMaxValue(400);
        npLeft.setValue(165);
        npRight.setMinValue(0);
        npRight.setMaxValue(1);
        npRight.setDisplayedValues(andHalf);
        if (isFromDiet && value != 0) {
            // The stored value is in kg and is converted so the pickers show pounds.
            npLeft.setValue((int) UserManagerUtils.calculateKgToLbs(value, true));
            npRight.setValue(getIndexByValueForPoints(getFractional(UserManagerUtils.calculateKgToLbs(value, true))));
        }
    }

    /**
     * Initializes the Metric Height Numberpicker
     *
     * @param value                 existing height value in cm
     * @param isFromProgressOverview if true the existing value is applied
     */
    public void setMetricHeight(double value, boolean isFromProgressOverview) {
        npLeft.setMinValue(110);
        npLeft.setMaxValue(243);
        npLeft.setValue(160);
        npRight.setMinValue(0);
        npRight.setMaxValue(1);
        npRight.setDisplayedValues(andHalf);
        if (isFromProgressOverview && value != 0) {
            npLeft.setValue((int) value);
            npRight.setValue((getIndexByValueForPoints(getFractional(value))));
        }
    }

    /**
     * Initializes the English Height Numberpicker
     *
     * @param value                 existing height value in cm
     * @param isFromProgressOverview if true the existing value is applied
     */
    public void setEnglishHeight(double value, boolean isFromProgressOverview) {
        npLeft.setMinValue(0);
        npLeft.setMaxValue(heightFoot.length - 1);
        npLeft.setDisplayedValues(heightFoot);
        // Index 2 of the foot list is 5 ft, so the default is 5 ft 4 in.
        npLeft.setValue(2);
        npRight.setMinValue(0);
        npRight.setMaxValue(heightInch.length - 1);
        npRight.setDisplayedValues(heightInch);
        npRight.setValue(4);

        if (isFromProgressOverview && value != 0) {
            int[] inchesToFoot;
            inchesToFoot = UserManagerUtils.calculateCmToFoot(value);

            npLeft.setValue(getIndexByValueForFoot(inchesToFoot[0]));
            npRight.setValue(inchesToFoot[1]);
        }
    }

    /**
     * Get the fraction digit of a value
     *
     * @param result double value
     * @return 5 if the value has a .5 fraction, otherwise 0
     */
    public int getFractional(double result) {
        // Only a fraction of exactly .5 counts. Other fractions such as .3 map to 0 and are
        // dropped.
        double temp = result % 1.0;
        double temp1 = temp * 10.0;
        int temp2;
        if (temp1 != 0 && temp1 == 5) {
            temp2 = 5;
        } else {
            temp2 = 0;
        }
        return temp2;
    }

    /**
     * Calculate index for foot
     *
     * @param value value from foot numberpicker
     * @return index in the foot numberpicker
     */
    public int getIndexByValueForFoot(int value) {
        // Feet 3 to 8 map to indexes 0 to 5; any other value falls back to index 0, which is 3 ft.
        int result = 0;
        switch (value) {
            case 3:
                result = 0;
                break;
            case 4:
                result = 1;
                break;
            case 5:
                result = 2;
                break;
            case 6:
                result = 3;
                break;
            case 7:
                result = 4;
                break;
            case 8:
                result = 5;
                break;
        }
        return result;
    }

    /**
     * Calculate index for kg or cm
     *
     * @param value value from kg or cm numberpicker
     * @return index with value .5
     */
    public int getIndexByValueForPoints(int value) {
        // Only 0 and 5 are valid fraction digits; anything else falls back to index 0.
        int result = 0;
        switch (value) {
            case 0:
                result = 0;
                break;
            case 5:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * Calculate foot value by index
     *
     * @param index value from foot numberpicker
     * @return foot value as int
     */
    public int getValueByIndexForFoot(int index) {
        int result = 0;
        switch (index) {
            case 0:
                result = 3;
                break;
            case 1:
                result = 4;
                break;
            case 2:
                result = 5;
                break;
            case 3:
                result = 6;
                break;
            case 4:
                result = 7;
                break;
            case 5:
                result = 8;
                break;
        }
        return result;
    }

    /**
     * Calculate inches value by index
     *
     * @param index value from inches numberpicker
     * @return inches value as int
     */
    public int getValueByIndexForInches(int index) {
        int result = 0;
        switch (index) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
            case 7:
                result = 7;
                break;
            case 8:
                result = 8;
                break;
            case 9:
                result = 9;
                break;
            case 10:
                result = 10;
                break;
            case 11:
                result = 11;
                break;
        }
        return result;
    }

    /**
     * Calculate fraction digit for kg or cm
     *
     * @param index value from point numberpicker
     * @return fraction digit (0 or 5) as int
     */
    public int getValueByIndexForPoints(int index) {
        int result = 0;
        switch (index) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 5;
                break;
        }
        return result;
    }

    /**
     * Calculate number of the fraction
     *
     * @param index fraction digit (0 or 5)
     * @return double with .5 fraction
     */
    public double getValueByIndexForPointsForParse(int index) {
        // The argument is a fraction digit (0 or 5), not a picker index.
        double result = 0f;
        switch (index) {
            case 0:
                result = 0d;
                break;
            case 5:
                result = 0.5d;
                break;
        }
        return result;
    }

    /**
     * Picker dialog value setter callback
     */
    public interface OnPickerSetValueListener {
        void notifyCallback(int left, int right, boolean metric, double retValue);
    }
}
