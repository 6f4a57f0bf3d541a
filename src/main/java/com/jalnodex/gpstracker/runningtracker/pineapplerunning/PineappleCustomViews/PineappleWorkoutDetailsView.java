/*
 * Draws a horizontal workout summary from a workout's activities. A warm-up block sits at the
 * bottom left, a cool-down block at the bottom right, and a center area between them. Each block
 * is a child FrameLayout placed at absolute pixel positions through top and left margins.
 * loadNewWorkout filters the active activities and sums their values. reloadViewAnimated then
 * rebuilds every child in a fixed order, since later steps read the layout params of views added
 * earlier. The center area shows the total time and the time-breakdown texts, and one bitmap draws
 * a proportional colored segment for each active activity. The bitmaps made for a load are kept in
 * mBitmapsArray and recycled when the next workout loads.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.TextViewCompat;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleColor;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleSharedDataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PineappleWorkoutDetailsView extends FrameLayout {
    /**
     * Last workout passed with a non-null value; its activities and time breakdowns feed every
     * label and bar.
     */
    public PineappleWorkoutInfo workout;
    /**
     * Subset of the workout's activities that PineappleSharedDataManager.isActiveActivity accepts,
     * in workout order; it drives both totalDuration and the bar segments.
     */
    public ArrayList<PNActivityData> activeActivities;

    private FrameLayout warmupView;
    private PineappleRunTextView warmupLabel;

    /**
     * When true, checkmark images are added to the warm-up block, the cool-down block and the
     * center area.
     */
    private boolean isCompleted;
    //Vertical Bars
    public ArrayList<FrameLayout> vBarsArr;

    /**
     * Set by the three-argument loadNewWorkout; when true the text labels are skipped and both
     * separator lines are hidden.
     */
    private boolean isEndWorkoutView = false;

    private FrameLayout cooldownView;
    private PineappleRunTextView cooldownLabel;

    private FrameLayout centerView;
    private PineappleRunTextView warmupSubLabel;
    private PineappleRunTextView cooldownSubLabel;

    /**
     * Thin vertical lines beside the warm-up and cool-down blocks; addCenterView reads their
     * margins to find the center area's horizontal bounds.
     */
    private FrameLayout leftSeperatorView;
    private FrameLayout rightSeperatorView;


    private String kFitnessWarmupText;
    private String kRunningWarmupText;
    private String kWarmupText;

    private String kFitnessCooldownText;
    private String kRunningCooldownText;
    /**
     * Replaced in init by the localized cool-down text before any label reads it.
     */
    private String kCooldownText = kRunningCooldownText;


    private int kFitnessTopGap;
    private int kRunningTopGap;
    private int kTopGap;

    private int kFitnessBottomGap;
    private int kRunningBottomGap = 0;
    private int kBottomGap;


    private int kLabelLeading;

    private int kWarmupHightMinimum;
    /**
     * Warm-up block height as a percent of this view's height, never below kWarmupHightMinimum;
     * setSizesToEndWorkoutView raises it to 60.
     */
    private int kWarmupHightPrecents = 20;

    private int kCooldownHightMinimum;
    /**
     * Width percent shared by both the warm-up and the cool-down blocks, applied after integer
     * division of the view width by 100.
     */
    private final int kCooldownWidthPrecents = 19;
    private int kCooldownHightPrecents = 20;
    private int kLableMinimumH;

    private int kCheckmarkMinimumH;

    private int kLableVGaps;

    private int kBigMinHeight;

    private float kBigMaxHeight;
    private float maxAddedHeightForValue;
    private double kLabelFontSize;
    private double kSubLabelFontSize;

    private int kBarsMaxWidth;

    private final int kGapWidthPrecentsFromBarWidth = 10;


    /**
     * Totals for walk, run, faster and longest run that this class declares.
     */
    private double totalWalk;
    private double totalRun;
    private double totalFaster;
    private double longestRun;
    /**
     * Sum of the active activities' values; the labels divide it by 60 to show minutes, and
     * addHBars skips drawing when it is zero.
     */
    private float totalDuration;

    private final float kAnimationDuration = .2f;
    private boolean kAnimateUp = true;
    private boolean kAnimateDown = false;
    private float kFinalAnimationDuration = .2f;
    private int drawableHeight;

    private int kSeperatorWidth;
    private int kSeperatorXGap;

    private final int kBarsLableFontSize = 16;

    /**
     * Bitmaps created by addHBars for the current load, kept so recycleBitmaps can free them
     * before the next load.
     */
    private ArrayList<Bitmap> mBitmapsArray;

    public PineappleWorkoutDetailsView(Context context) {
        this(context, null);
    }

    public PineappleWorkoutDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PineappleWorkoutDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skips resource lookups and dp conversions while the view is rendered in the layout
        // editor, which leaves mBitmapsArray null there.
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        kFitnessWarmupText = getContext().getString(R.string.stretch);
        // Spaces become line breaks so each word of the warm-up text sits on its own line in the
        // sub label; the cool-down text below gets the same treatment.
        kRunningWarmupText = getContext().getString(R.string.warm_up).replace(" ", "\n");
        // The running variants are the active texts; the fitness variants are loaded but not
        // selected here.
        kWarmupText = kRunningWarmupText;
        kFitnessCooldownText = getContext().getString(R.string.stretch);
        kRunningCooldownText = getContext().getString(R.string.cool_down).replace(" ", "\n");
        kCooldownText = kRunningCooldownText;

        mBitmapsArray = new ArrayList<>();

        // Both blocks are at least 18dp tall, even when their percent of the view height is
        // smaller.
        kWarmupHightMinimum = OpenUtils.dpToPix(getContext(), 18);
        kCooldownHightMinimum = OpenUtils.dpToPix(getContext(), 18);

        kCheckmarkMinimumH = OpenUtils.dpToPix(getContext(), 11);

        // Top and bottom gaps frame the drawable area; the running bottom gap stays at its field
        // value of 0, so kBottomGap starts at 0.
        kFitnessTopGap = kRunningTopGap = OpenUtils.dpToPix(getContext(), 1);
        kTopGap = kRunningTopGap;

        kFitnessBottomGap = OpenUtils.dpToPix(getContext(), 1);
        kBottomGap = kRunningBottomGap;


        kSeperatorWidth = OpenUtils.dpToPix(getContext(), 1);
        kSeperatorXGap = OpenUtils.dpToPix(getContext(), 2);

        kLableMinimumH = OpenUtils.dpToPix(getContext(), 18);

        kLableVGaps = OpenUtils.dpToPix(getContext(), 5);

        drawableHeight = getHeight() - kTopGap - kBottomGap;
        maxAddedHeightForValue = (float) drawableHeight * 0.45f;
        kBigMaxHeight = (float) ((float) drawableHeight * 0.55);
        // Smallest height that fits a label, a checkmark, two vertical gaps and 4dp of padding.
        kBigMinHeight = kLableMinimumH + kCheckmarkMinimumH + (kLableVGaps * 2) + OpenUtils.dpToPix(getContext(), 4);

        kLabelLeading = OpenUtils.dpToPix(getContext(), 3);
        // Font sizes grow with the view height but never drop below 18 and 16; at a height of 190
        // they come to 30 and 28.
        kLabelFontSize = Math.max(18, getHeight() * .157894737);
        kSubLabelFontSize = Math.max(16, getHeight() * .147368421);

        kBarsMaxWidth = OpenUtils.dpToPix(getContext(), 50);

    }




    /**
     * Layout math needs a real width, so before the first layout pass the load waits for the next
     * pre-draw callback.
     */
    public void loadNewWorkout(PineappleWorkoutInfo newWorkout, boolean isCompleted) {
        if (getWidth() > 0) {
            loadNewWorkout(newWorkout, isCompleted, false);
        } else {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the load runs exactly once, and returning
                    // false cancels the current draw so the frame is drawn with the new children.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    loadNewWorkout(newWorkout, isCompleted, false);
                    return false;
                }
            });
        }
    }

    public void loadNewWorkout(PineappleWorkoutInfo newWorkout, boolean isCompleted, boolean isEndWorkoutView) {
        // Frees the previous load's bar bitmaps before new ones are created.
        recycleBitmaps();
        if (isEndWorkoutView) {
            // The end-workout sizing runs before the rebuild so every position below uses the new
            // gaps and percents; those values stay in place for later loads on this instance.
            setSizesToEndWorkoutView();
        }

        this.isEndWorkoutView = isEndWorkoutView;
        this.isCompleted = isCompleted;
        setAWorkout(newWorkout);
        reloadViewAnimated(true);
    }

    private void setSizesToEndWorkoutView() {
        int height = OpenUtils.dpToPix(getContext(), 50);
        kWarmupHightPrecents = 60;
        kCooldownHightPrecents = 60;
        kTopGap = OpenUtils.dpToPix(getContext(), 10);
        kBottomGap = OpenUtils.dpToPix(getContext(), 10);

        // Fixes this view at 50dp tall, so this view must already have layout params from its
        // parent.
        getLayoutParams().height = height;

        kSeperatorXGap = OpenUtils.dpToPix(getContext(), 5);
    }

    private void setAWorkout(PineappleWorkoutInfo workout) {
        // A null workout leaves the previous workout, active list and total untouched.
        if (workout != null) {
            this.workout = workout;

            // Total and list are rebuilt from scratch so activities from an earlier workout are
            // not counted twice.
            totalDuration = 0;

            activeActivities = new ArrayList<PNActivityData>();

            for (PNActivityData anActivity : workout.getActivitiesArray()) {
                if (PineappleSharedDataManager.isActiveActivity(anActivity)) {
                    activeActivities.add(anActivity);
                    totalDuration += anActivity.value.floatValue();
                }
            }
        }
    }

    private void reloadViewAnimated(boolean animated) {
        // Every child is recreated on each load. The order below matters: the separators read the
        // blocks' params, the center view reads both separators, and the bars and checkmark need
        // the center view.
        removeAllViews();
        addWarmupView();
        addWarmupSeperatorLine();
        if (!isEndWorkoutView) {
            addWarmupLabels();
        }
        addCoolDownView();
        addCoolDownSeparatorLine();
        if (!isEndWorkoutView) {
            addCoolDownLabels();
        }
        addCenterView();
        if (!isEndWorkoutView) {
            addCenterLabels();
        }
        addHBars();

        if (isCompleted) {
            // Added last so the checkmark draws above the bars in the center area.
            addCenterCheckMark();
        }
    }

    private void addWarmupView() {
        // With a width of 1080 px, 1080 / 100 = 10 under integer division, times 19 gives 190 px.
        int warmUpWidth = getWidth() / 100 * kCooldownWidthPrecents;
        // With a height of 200 px, 20% gives 40 px, which is used unless 18dp in pixels is larger.
        int warmUpHeight = Math.max((kWarmupHightPrecents * getHeightFromView(PineappleWorkoutDetailsView.this) / 100), kWarmupHightMinimum);
        int xFromView = 0;
        // Bottom-aligned: the block's bottom edge sits kBottomGap above the view's bottom.
        int yFromView = getHeightFromView(PineappleWorkoutDetailsView.this) - warmUpHeight - kBottomGap;

        warmupView = new FrameLayout(getContext());
        warmupView.setLayoutParams(getLayoutParamsForXYPoint(xFromView, yFromView, warmUpWidth, warmUpHeight));
        warmupView.setBackgroundColor(PNWorkoutDetailsAndProgressAP.getColorForWarmup());
        addView(warmupView);


        if (isCompleted) {    // add Checkmark
            ImageView img = new ImageView(getContext());
            img.setImageResource(R.drawable.pineapple_run_checkmark);
            warmupView.addView(img);
            // Only the height is fixed, so the checkmark keeps its drawable's width and is
            // centered in the block.
            img.getLayoutParams().height = kCheckmarkMinimumH;
            ((LayoutParams) img.getLayoutParams()).gravity = Gravity.CENTER;

        }
    }

    private void addWarmupSeperatorLine() {
        // Reads the warm-up block's params, so addWarmupView must run first.
        int warmUpWidth = warmupView.getLayoutParams().width;

        int xFromView = warmUpWidth + kSeperatorXGap;
        int yFromView = kTopGap;

        // Height equals the total minus twice kTopGap, the warm-up height and kBottomGap, so the
        // line stops kTopGap above the warm-up block's top edge.
        int height = getHeightFromView(PineappleWorkoutDetailsView.this) - kTopGap - (kTopGap + getHeightFromView(warmupView)) - kBottomGap;


        leftSeperatorView = new FrameLayout(getContext());
        leftSeperatorView.setLayoutParams(getLayoutParamsForXYPoint(xFromView, yFromView, kSeperatorWidth, height));
        leftSeperatorView.setBackgroundColor(PineappleColor.rgba(1, 1, 1, 0.24f));
        addView(leftSeperatorView);

        if (isEndWorkoutView) {
            // Hidden rather than removed, because addCenterView still needs its position.
            leftSeperatorView.setVisibility(INVISIBLE);
        }
    }

    private void addWarmupLabels() {
        // Holds the warm-up block's params despite its name; the labels align to that block's left
        // edge and width.
        LayoutParams coolDown_lp = (LayoutParams) warmupView.getLayoutParams();

        // Assumes the workout has a warm-up activity or a leading stretching activity.
        PNActivityData anWarmActivity = getWarmUpActivity();

        int x = coolDown_lp.leftMargin;

        int _height = (getHeightFromView(PineappleWorkoutDetailsView.this) - coolDown_lp.height);
        // The label sits a fortieth of the free space above the block below kTopGap; with 200 px
        // total, a 40 px block and a 2 px gap, (160 - 4) / 40 gives 3, so y = 5.
        int y = kTopGap + (_height - kTopGap - kTopGap) / 40;

        int _width = coolDown_lp.width - kSeperatorXGap;
        int h = OpenUtils.dpToPix(getContext(), 20);

        warmupLabel = new PineappleRunTextView(getContext());
        warmupLabel.setFont("pineapple_bold");
        warmupLabel.setLayoutParams(getLayoutParamsForXYPoint(x, y, _width, h));
        double minutesD = (double) anWarmActivity.value / 60.0;
        // Values are divided by 60 and truncated, so 330 gives 5.5 and shows as 5 min.
        int minutes = (int) minutesD;
        warmupLabel.setText(String.format("%s %s", minutes,getContext().getString(R.string.min)));

        warmupLabel.setTextColor(Color.WHITE);
        warmupLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kLabelFontSize);
        warmupLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(warmupLabel);

        int sub_x = coolDown_lp.leftMargin + kSeperatorXGap;
        _height = (getHeightFromView(PineappleWorkoutDetailsView.this) - coolDown_lp.height);
        // The sub label goes below the minutes label, separated by a twenty-fifth of the same free
        // space: 156 / 25 gives 6 px in the example above.
        int sub_y = y + h + (_height - kTopGap - kTopGap) / 25;

        _width = (warmupView.getLayoutParams().width - kSeperatorXGap);
        h = OpenUtils.dpToPix(getContext(), 40);
        warmupSubLabel = new PineappleRunTextView(getContext());
        warmupSubLabel.setFont("pineapple_regular");

        warmupSubLabel.setLayoutParams(getLayoutParamsForXYPoint(sub_x, sub_y, _width, h));
        // Text shrinks uniformly from kSubLabelFontSize down to 5 in steps of 1, in dip units, so
        // the multi-line text fits its 40dp box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(warmupSubLabel, 5, (int) kSubLabelFontSize, 1, 1);
        warmupSubLabel.setText(kWarmupText);
        warmupSubLabel.setTextColor(Color.WHITE);
        warmupSubLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(warmupSubLabel);
    }


    private void addCoolDownSeparatorLine() {
        // Reads the cool-down block's position, so addCoolDownView must run first.
        int _coolDownX = ((LayoutParams) cooldownView.getLayoutParams()).leftMargin;
        // The line's right edge ends kSeperatorXGap left of the cool-down block.
        int xFromView = _coolDownX - kSeperatorXGap - kSeperatorWidth;
        int yFromView = kTopGap;

        // Uses the warm-up block's height, so both separators end at the same height.
        int height = getHeightFromView(PineappleWorkoutDetailsView.this) - kTopGap - (kTopGap + getHeightFromView(warmupView)) - kBottomGap;

        rightSeperatorView = new FrameLayout(getContext());
        rightSeperatorView.setLayoutParams(getLayoutParamsForXYPoint(xFromView, yFromView, kSeperatorWidth, height));
        rightSeperatorView.setBackgroundColor(PineappleColor.rgba(1, 1, 1, 0.24f));
        addView(rightSeperatorView);

        if (isEndWorkoutView) {
            rightSeperatorView.setVisibility(INVISIBLE);
        }
    }

    private void addCoolDownLabels() {
        LayoutParams coolDown_lp = (LayoutParams) cooldownView.getLayoutParams();

        // Uses the cool-down activity, which is the first Cooldown entry or a trailing stretching
        // entry.
        PNActivityData anWarmActivity = getCoolDownActivity();

        int x = coolDown_lp.leftMargin;

        int _height = (getHeightFromView(PineappleWorkoutDetailsView.this) - coolDown_lp.height);
        int y = kTopGap + (_height - kTopGap - kTopGap) / 40;

        int _width = (coolDown_lp.width - kSeperatorXGap);
        int h = OpenUtils.dpToPix(getContext(), 20);

        cooldownLabel = new PineappleRunTextView(getContext());
        cooldownLabel.setFont("pineapple_bold");

        cooldownLabel.setLayoutParams(getLayoutParamsForXYPoint(x, y, _width, h));
        double minutesD = (double) anWarmActivity.value / 60.0;
        int minutes = (int) minutesD;
        cooldownLabel.setText(String.format("%s %s", minutes,getContext().getString(R.string.min)));
        cooldownLabel.setTextColor(Color.WHITE);
        cooldownLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        cooldownLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kLabelFontSize);

        addView(cooldownLabel);

        int sub_x = coolDown_lp.leftMargin;
        // Uses the warm-up block's height for the free space; both blocks get the same height
        // unless their percents differ.
        _height = (getHeightFromView(PineappleWorkoutDetailsView.this) - getHeightFromView(warmupView));
        int sub_y = y + h + (_height - kTopGap - kTopGap) / 25;

        _width = (cooldownView.getLayoutParams().width - kSeperatorXGap);
        h = OpenUtils.dpToPix(getContext(), 40);
        cooldownSubLabel = new PineappleRunTextView(getContext());

        cooldownSubLabel.setFont("pineapple_regular");
        cooldownSubLabel.setLayoutParams(getLayoutParamsForXYPoint(sub_x, sub_y, _width, h));
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cooldownSubLabel, 5, (int) kSubLabelFontSize, 1, 1);
        cooldownSubLabel.setText(kCooldownText);
        cooldownSubLabel.setTextColor(Color.WHITE);
        cooldownSubLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(cooldownSubLabel);

    }

    private void addCoolDownView() {
        // Same width formula as the warm-up block, so the two blocks mirror each other.
        int coolDownWidth = getWidth() / 100 * kCooldownWidthPrecents;
        int coolDownHeight = Math.max((kCooldownHightPrecents * getHeightFromView(PineappleWorkoutDetailsView.this) / 100), kCooldownHightMinimum);

        // Right-aligned: the block ends at the view's right edge.
        int xFromView = getWidth() - coolDownWidth;
        int yFromView = getHeightFromView(PineappleWorkoutDetailsView.this) - coolDownHeight - kBottomGap;

        cooldownView = new FrameLayout(getContext());
        cooldownView.setLayoutParams(getLayoutParamsForXYPoint(xFromView, yFromView, coolDownWidth, coolDownHeight));
        cooldownView.setBackgroundColor(PNWorkoutDetailsAndProgressAP.getColorForCooldown());
        addView(cooldownView);

        if (isCompleted) {    // add Checkmark
            ImageView img = new ImageView(getContext());
            img.setImageResource(R.drawable.pineapple_run_checkmark);
            cooldownView.addView(img);
            img.getLayoutParams().height = kCheckmarkMinimumH;
            ((LayoutParams) img.getLayoutParams()).gravity = Gravity.CENTER;

        }


    }

    private void addCenterView() {
        // Reads both separators, so this must run after both separator methods.
        LayoutParams warmUp_lp = ((LayoutParams) leftSeperatorView.getLayoutParams());
        LayoutParams coolDown_lp = ((LayoutParams) rightSeperatorView.getLayoutParams());

        // Right edge of the left separator, despite the variable's name.
        int _X = warmUp_lp.leftMargin + warmUp_lp.width;

        int xFromView = _X + kSeperatorXGap;
        int yFromView = kTopGap;

        int height = getHeightFromView(PineappleWorkoutDetailsView.this) - kTopGap - kBottomGap;

        // The center spans the space between the two separators, minus one gap on each side; with
        // a 1080 px width, 190 px blocks, 4 px gaps and 2 px lines, x = 200 and width = 884 - 4 -
        // 200 = 680.
        int _width = coolDown_lp.leftMargin - kSeperatorXGap - xFromView;

        centerView = new FrameLayout(getContext());
        centerView.setLayoutParams(getLayoutParamsForXYPoint(xFromView, yFromView, _width, height));
        addView(centerView);
    }

    private void addCenterLabels() {
        int _height = (getHeightFromView(PineappleWorkoutDetailsView.this) - getHeightFromView(warmupView));
        // Offset within centerView, so kTopGap is not added as in the side labels.
        int y = (_height - kTopGap - kTopGap) / 40;

        int _width = centerView.getLayoutParams().width;
        int h = OpenUtils.dpToPix(getContext(), 20);

        PineappleRunTextView centerLabel = new PineappleRunTextView(getContext());
        centerLabel.setFont("pineapple_bold");
        centerLabel.setLayoutParams(getLayoutParamsForXYPoint(0, y, _width, h));

        double minutesD = (totalDuration / 60.0);
        // Shows at most one decimal and drops a trailing zero: 1290 gives 21.5 min, and 1200 gives
        // 20 min.
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        String outString = decimalFormat.format(minutesD);
        centerLabel.setText(String.format("%s %s", outString, getContext().getString(R.string.min)));

        centerLabel.setTextColor(Color.WHITE);
        centerLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kLabelFontSize);
        centerView.addView(centerLabel);

        int topGap = OpenUtils.dpToPix(getContext(), 4);
        ArrayList<FrameLayout> lviews = new ArrayList<>();
        float lHeight = 0;

        int index = 0;
        for (String anTimeBreakDown : this.workout.getTimeBreakdownsArray()) {
            // Breakdown texts may carry HTML-style breaks, which become real newlines for the
            // two-line label.
            anTimeBreakDown = anTimeBreakDown.replaceAll("<br>","\n");
            // Each breakdown gets an equal column of the center width; three breakdowns in 680 px
            // give 226 px each.
            int _width2 = (int) ((float) centerView.getLayoutParams().width / (float) this.workout.getTimeBreakdownsArray().size());
            int h2 = OpenUtils.dpToPix(getContext(), 50);

            int x = _width2 * index;

            int _height2 = (getHeightFromView(PineappleWorkoutDetailsView.this) - getHeightFromView(warmupView));
            int y2 = y + h + (_height2 - kTopGap - kTopGap) / 25;

            int lH = OpenUtils.dpToPix(getContext(), 29);
            int lW = kSeperatorWidth;

            int lableX = x + topGap;

            // The label is inset 4dp on each side of its column, so neighboring texts do not touch
            // the separators.
            int labelWidth = _width2 - topGap * 2;
            int labelHeight = h2;

            PineappleRunTextView lable;
            if (this.workout.getTimeBreakdownsArray().size() > 1) {
                lable = new PineappleRunTextView(getContext());
                lable.setTypeface(PineappleRunTextView.getFont("pineapple_regular"));
            } else {
                lable = new PineappleRunTextView(getContext());
                lable.setFont("pineapple_regular");
            }

            lable.setLayoutParams(getLayoutParamsForXYPoint(lableX, y2, labelWidth, labelHeight));
            lable.setText(anTimeBreakDown);
            lable.setTextColor(Color.WHITE);
            lable.setGravity(Gravity.CENTER_HORIZONTAL);
            lable.setMaxLines(2);
            lable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kSubLabelFontSize);
            centerView.addView(lable);

            LayoutParams lable_lp = (LayoutParams) lable.getLayoutParams();

            int _y = lable_lp.topMargin;

            // A separator goes at the left edge of every column except the first, so n breakdowns
            // get n - 1 lines.
            if (index != 0) {
                FrameLayout sev = new FrameLayout(getContext());
                int sevLableX = x;
                sev.setLayoutParams(getLayoutParamsForXYPoint(sevLableX, _y, lW, lH));
                sev.setBackgroundColor(PNWorkoutDetailsAndProgressAP.getColorForCooldown());
                sev.setBackgroundColor(PineappleColor.rgba(1, 1, 1, 0.24f));

                centerView.addView(sev);
                // Tracks the tallest separator so all of them can be set to one common height
                // below.
                lHeight = Math.max(lHeight, lH);
                lviews.add(sev);
            }
            index++;
        }

        for (FrameLayout anl : lviews) {
            anl.getLayoutParams().height = (int) lHeight;
        }

    }

    private void addHBars() {
        // Despite its name, this is the center area's width, which the bars span horizontally.
        float barsContainerHeight = centerView.getLayoutParams().width;

        if (totalDuration != 0) {
            // Pixels per duration unit: a 680 px width and a total of 1360 give 0.5, so an
            // activity of 300 takes 150 px.
            float scaler = barsContainerHeight / totalDuration;

            if (scaler > 0) {
                float barXPosition = 0;

                LayoutParams warmupLp = (LayoutParams) this.warmupView.getLayoutParams();

                View holderBarsView = new View(getContext());

                // Create mutable bitmap
                Bitmap mutableBitmap = Bitmap.createBitmap((int) barsContainerHeight, warmupLp.height, Bitmap.Config.ARGB_8888);
                // Kept so the bitmap is recycled on the next load.
                mBitmapsArray.add(mutableBitmap);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                holderBarsView.setLayoutParams(getLayoutParamsForXYPoint(0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight()));
                holderBarsView.setBackground(new BitmapDrawable(getResources(), mutableBitmap));

                for (PNActivityData anActivity : activeActivities) {
                    float barHeight = (warmupLp.height);
                    float barWidth = (anActivity.value.floatValue() * scaler);

                    int barTopG = (warmupLp.topMargin);
                    paint.setColor(PNWorkoutDetailsAndProgressAP.getColorForActivity(anActivity));
                    // Segments are drawn left to right in activity order, each starting where the
                    // previous one ended, so together they fill the full width.
                    canvas.drawRect(barXPosition, 0, barXPosition + barWidth, barHeight, paint);
                    barXPosition += barWidth;
                }

                // Bottom gravity on the center view puts the bar strip level with the warm-up and
                // cool-down blocks.
                centerView.addView(holderBarsView);
                ((LayoutParams) holderBarsView.getLayoutParams()).gravity = Gravity.BOTTOM;
            } else {
                PrintString.i("Can't Draw Bars (No Space)");
            }
        }
    }

    private void addCenterCheckMark() {
        // add Checkmark
        ImageView img = new ImageView(getContext());
        img.setImageResource(R.drawable.pineapple_run_checkmark);
        centerView.addView(img);
        // The width wraps the checkmark drawable, and center gravity puts it in the middle of the
        // center area, over the bars.
        img.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        ((LayoutParams) img.getLayoutParams()).gravity = Gravity.CENTER;

    }

    private void addVBars() {
        int size = activeActivities.size();

        float totolGapWidth = size - 1;

        float barsContainerHeight = centerView.getLayoutParams().width;

        float minNeededWidth = kBarsMaxWidth * (size + (totolGapWidth * 0.1f));

        float _size = (minNeededWidth >= barsContainerHeight) ? barsContainerHeight : minNeededWidth;

        int barWidth = (int) ((_size) / (size + totolGapWidth * ((double) kGapWidthPrecentsFromBarWidth / 100.0)));
        int gapWidth = (int) (barWidth * ((double) kGapWidthPrecentsFromBarWidth / 100.0));

        int screenMargin = (centerView.getLayoutParams().width - (size * barWidth) - ((int) totolGapWidth * gapWidth)) / 2;

        if (gapWidth <= 0) {
            PrintString.i("Can't Draw Bars (No Space)");
        }

        int minH, maxH;
        if (isEndWorkoutView) {
            minH = kBigMinHeight;
            maxH = getHeightFromView(PineappleWorkoutDetailsView.this) - kTopGap - kBottomGap;
        } else {
            minH = kBigMinHeight;
            maxH = getHeightFromView(PineappleWorkoutDetailsView.this) - kTopGap - kBottomGap;
        }

        ArrayList<Float> heights = PNWorkoutDetailsAndProgressAP.calculateVBarHeightsArrayForActivities(this.activeActivities, this.workout, minH, maxH, !isEndWorkoutView);

        int i = 0;
        vBarsArr = new ArrayList<FrameLayout>();
        for (PNActivityData anAct : activeActivities) {
            int centerViewHeight = getHeightFromView(centerView);
            int barHeight = heights.get(i).intValue();

            FrameLayout vBar = new FrameLayout(getContext());
            vBar.setLayoutParams(getLayoutParamsForXYPoint((barWidth + gapWidth) * i + screenMargin, centerViewHeight, barWidth, barHeight));
            vBar.setBackgroundColor(PNWorkoutDetailsAndProgressAP.getColorForActivity(anAct));
            centerView.addView(vBar);
            vBarsArr.add(vBar);

            // addValueLable
            PineappleRunTextView valueLabel = new PineappleRunTextView(getContext());

            valueLabel.setFont("pineapple_regular");
            valueLabel.setIncludeFontPadding(false);


            int vly = (int) (getHeightFromView(vBar) - valueLabel.getTextSize() - ((getHeightFromView(warmupView) - valueLabel.getTextSize()) / 2f));

            valueLabel.setLayoutParams(getLayoutParamsForXYPoint(
                    OpenUtils.dpToPix(getContext(), 2), // vlx
                    vly, //vly

                    vBar.getLayoutParams().width - OpenUtils.dpToPix(getContext(), 4), // vlw
                    ViewGroup.LayoutParams.WRAP_CONTENT  //vlh
            ));
            valueLabel.setText(String.valueOf(anAct.value.intValue()));

            valueLabel.setTextColor(Color.BLACK);
            valueLabel.setGravity(Gravity.CENTER);
            valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kBarsLableFontSize);

            vBar.addView(valueLabel);

            if (isCompleted) {
                int img_lableY = kLableVGaps;
                int img_lableW = vBar.getLayoutParams().width;
                int img_lableH = kCheckmarkMinimumH;

                ImageView img = new ImageView(getContext());
                img.setImageResource(R.drawable.pineapple_run_checkmark);
                img.setLayoutParams(getLayoutParamsForXYPoint(0, img_lableY, img_lableW, img_lableH));

                vBar.addView(img);
            }

            i++;
        }


        int ii = 1;
        for (FrameLayout vBar : vBarsArr) {
            float finalBarY = getHeightFromView(centerView) - getHeightFromView(vBar);
            if (kAnimateUp) {
                ObjectAnimator countAnimation = ObjectAnimator.ofFloat(vBar, "y", finalBarY);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(countAnimation);
                set.setStartDelay(ii * 70);
                set.start();
                set.setDuration(180);
            } else {
                ((LayoutParams) vBar.getLayoutParams()).topMargin = (int) finalBarY;
            }

            ii++;
        }
    }

    private LayoutParams getLayoutParamsForXYPoint(int x, int y, int w, int h) {
        // Every caller shown uses this overload, so no bar offset is applied.
        return getLayoutParamsForXYPoint(x, y, w, h, false);
    }

    private LayoutParams getLayoutParamsForXYPoint(int x, int y, int w, int h, boolean isBars) {
        // A FrameLayout child with default gravity is positioned at its top and left margins,
        // which act here as absolute x and y within the parent.
        LayoutParams res = new LayoutParams(w, h);
        int _y;
        if (isBars) {
            // Shifts the top margin up by 10dp when bar placement is requested.
            _y = y - OpenUtils.dpToPix(getContext(), 10);
        } else {
            _y = y;
        }

        res.topMargin = _y;
        res.leftMargin = x;
        return res;
    }

    private PNActivityData getCoolDownActivity() {
        PNActivityData found = null;
        for (PNActivityData anActivity : workout.getActivitiesArray()) {
            // The stretching match uses reference equality with the last list element, so only the
            // final activity counts; the result is null when nothing matches.
            if (anActivity.activityType.equals("Cooldown") || (anActivity.activityType.equals("Stretching") && anActivity == workout.getActivitiesArray().get(workout.getActivitiesArray().size() - 1))) {
                found = anActivity;
                break;
            }
        }

        return found;
    }

    private PNActivityData getWarmUpActivity() {
        PNActivityData found = null;
        for (PNActivityData anActivity : workout.getActivitiesArray()) {
            // Mirrors the cool-down search: a Warmup entry, or a stretching entry only when it is
            // the first element.
            if (anActivity.activityType.equals("Warmup") || (anActivity.activityType.equals("Stretching") && anActivity == workout.getActivitiesArray().get(0))) {
                found = anActivity;
                break;
            }
        }

        return found;
    }


    private int getHeightFromView(View aView) {
        int h;
        // Prefers an explicit positive height from layout params, since views created during the
        // rebuild have not been laid out yet.
        if (aView.getLayoutParams().height > 0) {
            h = aView.getLayoutParams().height;
        } else if (aView.getLayoutParams().height < 0) {
            // MATCH_PARENT and WRAP_CONTENT are negative, so the laid-out height is used instead,
            // as it is for zero.
            h = aView.getHeight();
        } else { // -> 0
            h = aView.getHeight();
        }
        return h;
    }

    private void recycleBitmaps() {
        // The list is null when init was skipped in the layout editor.
        if (mBitmapsArray != null) {
            for (Bitmap b : mBitmapsArray) {
                b.recycle();
            }
            // Cleared after recycling so the same bitmaps are never recycled twice.
            mBitmapsArray.clear();
        }
    }
}
