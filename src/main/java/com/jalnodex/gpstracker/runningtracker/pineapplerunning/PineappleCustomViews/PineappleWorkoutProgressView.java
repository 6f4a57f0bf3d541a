/*
 * Draws a workout's progress strip as two stacked layers. The bottom layer holds inactive-colored
 * segments. The top layer is active-colored; its left margin slides right as progress grows, while
 * its inner layers shift left by the same amount, so its drawing stays fixed on screen and the
 * background shows through on the left. Segment widths follow each activity's value, and minute
 * marks and labels are painted into bitmaps that are all kept in one list and recycled on each
 * redraw. An alternative layout shows vertical value bars highlighted by activity index. Callers
 * run setupView, then setActivityMode, then updateWithPercent or updateVBarsWithIndex.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleColor;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleSharedDataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleLevelData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Every child is rebuilt from scratch on each reDraw; the public layer fields point at the most
 * recent children and are replaced, not reused.
 */
public class PineappleWorkoutProgressView extends FrameLayout {
    /**
     * Workout being shown; its full activity list is what updateVBarsWithIndex indexes into and
     * what the warm-up and cool-down modes search.
     */
    public PineappleWorkoutInfo workout;
    /**
     * Activities accepted by PineappleSharedDataManager.isActiveActivity, kept in workout order;
     * segment and bar positions follow this order.
     */
    public ArrayList<PNActivityData> activeActivities;
    /**
     * Sum of the int values of activeActivities; the mark code divides it by 60 to get whole
     * minutes, so values are handled as seconds there. Zero skips segment painting.
     */
    public int totalDuration;
    /**
     * Set true by setAWorkout; reDraw draws the vertical bar chart in the active mode only when a
     * caller has set this false afterwards.
     */
    public boolean isRun;
    // Views
    public FrameLayout bgView;
    /**
     * Overlay layer whose leftMargin updateWithPercent moves; null until the first reDraw in a
     * warm-up, cool-down or active mode.
     */
    public FrameLayout activityView;
    public ProgressViewPresentationMode currentPresentationMode;
    public ProgressViewActivityMode currentActivityMode;
    /**
     * Inner layer of activityView holding the active segment bitmap; it gets the negative of the
     * overlay's margin so its segments stay put on screen.
     */
    public FrameLayout multyActivityActiveView;
    /**
     * Marks layer on the overlay; animateProgress also counter-shifts it and reads its layout
     * params in the regular presentation mode.
     */
    public FrameLayout activeViewMarksLayer;
    public FrameLayout bgViewMarksLayer;
    public FrameLayout bgBarsView;
    public FrameLayout vBarsView;
    /**
     * One FrameLayout per active activity, in activeActivities order; each bar's tag may hold its
     * running pulse ValueAnimator.
     */
    public ArrayList<FrameLayout> vBarsArray;
    /**
     * Widest a single vertical bar may be, 50dp in pixels; addVBars shrinks all bars when the row
     * would exceed 80% of the view width.
     */
    public float kBarsMaxWidth;
    public int kVbarsTopAndBottomGap;
    public int kLableVGaps;
    public int kLableMinimumH;
    public int kCheckmarkMinimumH;
    /**
     * The initializer runs while the other sizes are still zero, giving 4; onCreate recomputes it
     * once they are set. It is the shortest height a vertical bar gets, so a label and checkmark
     * still fit.
     */
    public int kBigMinHeight = kLableMinimumH + kCheckmarkMinimumH + kLableVGaps * 2 + 4;
    /**
     * Every bitmap created for segments and marks; clearBitmaps recycles them all.
     */
    ArrayList<Bitmap> mBitmapsArray;
    /**
     * Default length in milliseconds of the progress slide started by updateWithPercent(float).
     */
    private static final int DEFAULT_ANIMATION_DURATION = 195;
    /**
     * Latest progress slide; while it runs, unforced updateWithPercent calls are dropped.
     */
    ValueAnimator animator;
    /**
     * Tag set on each bar's value label so updateVBarsWithIndex can find it with findViewWithTag;
     * the bar views use their own tag for animators.
     */
    private static final int TEXT_VIEW_LABEL_TAG = 1337;

    public PineappleWorkoutProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PineappleWorkoutProgressView(Context context) {
        this(context, null);
    }

    public PineappleWorkoutProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are fixed here, before any setup, because addVBars and the chart sizing read them.
        onCreate();
    }

    // Create //
    private void onCreate() {
        // The layout editor preview skips the dp conversion, so every size stays zero there except
        // kBigMinHeight, which keeps 4.
        if (!isInEditMode()) {
            kLableMinimumH = OpenUtils.dpToPix(getContext(), 22);
            kCheckmarkMinimumH = OpenUtils.dpToPix(getContext(), 16);
            kLableVGaps = OpenUtils.dpToPix(getContext(), 5);
            kVbarsTopAndBottomGap = OpenUtils.dpToPix(getContext(), 4);
            kBarsMaxWidth = OpenUtils.dpToPix(getContext(),50);
            kBigMinHeight = kLableMinimumH + kCheckmarkMinimumH + kLableVGaps * 2 + 4;
        }

    }

    // Setters //
    public void setupView(PineappleWorkoutInfo workout, ProgressViewPresentationMode mode) {
        // Resets everything from a previous workout before loading the new one. Nothing is drawn
        // here; drawing waits for setActivityMode or reDraw.
        mBitmapsArray = new ArrayList<Bitmap>();
        if (activeActivities != null)
            activeActivities.clear();
        // Bar pulse animators are stopped before the bars list is cleared, since that list is the
        // only way they are found.
        cancelBarAnimations();
        if (vBarsArray != null)
            vBarsArray.clear();
        if (vBarsView != null)
            vBarsView.removeAllViews();
        if (bgView != null)
            bgView.removeAllViews();

        if (bgBarsView != null)
            bgBarsView.removeAllViews();
        if (bgViewMarksLayer != null)
            bgViewMarksLayer.removeAllViews();
        if (activityView != null)
            activityView.removeAllViews();
        if (multyActivityActiveView != null)
            multyActivityActiveView.removeAllViews();
        if (activeViewMarksLayer != null)
            activeViewMarksLayer.removeAllViews();

        // Lock mode later skips every marks layer; regular mode adds them.
        currentPresentationMode = mode;

        setAWorkout(workout);

    }

    /**
     * Rebuilds activeActivities and totalDuration from the workout, keeping workout order.
     * Example: values 300, 600 and 300 where only the middle one is active give one entry and a
     * totalDuration of 600.
     */
    private void setAWorkout(PineappleWorkoutInfo mWorkout) {
        workout = mWorkout;
        isRun = true;

        // Active Activities//
        totalDuration = 0;
        activeActivities = new ArrayList<PNActivityData>();
        for (PNActivityData mActivity : workout.getActivitiesArray()) {
            if (PineappleSharedDataManager.isActiveActivity(mActivity)) {
                activeActivities.add(mActivity);
                // intValue drops any fraction, so totalDuration is a sum of truncated values.
                totalDuration += mActivity.value.intValue();
            }
        }
    }

    /**
     * A repeat call with the mode already shown does nothing; call reDraw directly to rebuild
     * after a new setup with the same mode.
     */
    public void setActivityMode(ProgressViewActivityMode mode) {
        if (currentActivityMode != mode) {
            reloadWithActivityMode(mode);
        }
    }

    private void reloadWithActivityMode(ProgressViewActivityMode mode) {
        currentActivityMode = mode;
        // A width of zero means there has been no layout yet, and every layer size comes from
        // getWidth and getHeight, so drawing waits for the next pre-draw pass.
        if(getWidth()>0){
            reDraw();
        }
        else{
            this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    // The listener removes itself so the rebuild happens once, and returning false
                    // drops the current frame so the new children show on the next one.
                    PineappleWorkoutProgressView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                    reDraw();
                    return false;
                }
            });
        }
    }

    // Draw //
    public void reDraw() {
        // Bar animators are stopped first so none keeps updating a removed bar, and the old layers
        // are detached before their bitmaps are recycled.
        if (multyActivityActiveView != null)
            multyActivityActiveView.removeAllViews();
        if (activeViewMarksLayer != null)
            activeViewMarksLayer.removeAllViews();
        cancelBarAnimations();
        this.removeAllViews();
        //clear all bitmaps
        clearBitmaps();
        // Warm-up and cool-down show one activity across the full width; the active mode shows all
        // active activities as segments or bars; ProgressViewActivityModeNone leaves the view
        // empty.
        if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeWarmUp || currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeCoolDown) {
            addSingleActivityBgView();
            addSingleActivityActiveView();
        } else if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeActive) {
            if (isRun) {
                addMultiActivityBgView();
                addMultiActivityActiveView();
            } else {
                addVBars();
            }
        }
    }

    private void addSingleActivityBgView() {
        PNActivityData theActivity;

        // The background takes its color from the first activity for warm-up and from the last one
        // for cool-down.
        if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeWarmUp) {
            theActivity = workout.getActivitiesArray().get(0);
        } else {
            theActivity = workout.getActivitiesArray().get(workout.getActivitiesArray().size() - 1);
        }

        bgView = new FrameLayout(getContext());
        // Width is the real screen width rather than this view's width, and height is the declared
        // layout height, so this layer does not depend on the current measured size.
        bgView.setLayoutParams(new FrameLayout.LayoutParams(PineappleRunTraclUtils.getRealScreenSize()[0], getLayoutParams().height));
        bgView.setBackgroundColor(PNWorkoutDetailsAndProgressAP.getInactiveColorForActivity(theActivity));
        this.addView(bgView);

        // Minute lines use the inactive label color; the lock presentation mode shows no marks.
        if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {
            bgViewMarksLayer = new FrameLayout(getContext());
            bgViewMarksLayer.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
            bgView.addView(bgViewMarksLayer);
            addLineMarksForActivity(theActivity, bgViewMarksLayer, PNWorkoutDetailsAndProgressAP.getInactiveProgressLabelColorForActivity(theActivity));
        }
    }

    private void addSingleActivityActiveView() {
        PNActivityData theActivity;
        int theColor;

        if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeWarmUp) {
            // first warm-up or stretching activity
            int i;
            // Scans from the front for the first activity whose type is Warmup or Stretching,
            // ignoring case; the index where the loop stops selects the activity.
            for (i = 0; i < workout.getActivitiesArray().size(); i++) {
                if (workout.getActivitiesArray().get(i).activityType.equalsIgnoreCase("Warmup") || workout.getActivitiesArray().get(i).activityType.equalsIgnoreCase("Stretching")) {
                    break;
                }
            }
            theActivity = workout.getActivitiesArray().get(i);
            theColor = PNWorkoutDetailsAndProgressAP.getColorForWarmup();

        } else {
            // last cool-down or stretching activity
            int i;
            // Scans backwards for the last Cooldown or Stretching activity, ignoring case.
            for (i = workout.getActivitiesArray().size() - 1; i >= 0; i--) {
                if (workout.getActivitiesArray().get(i).activityType.equalsIgnoreCase("Cooldown") || workout.getActivitiesArray().get(i).activityType.equalsIgnoreCase("Stretching")) {
                    break;
                }
            }
            theActivity = workout.getActivitiesArray().get(i);
            theColor = PNWorkoutDetailsAndProgressAP.getColorForCooldown();
        }

        activityView = new FrameLayout(getContext());
        // Sized to the current view; updateWithPercent later slides this layer by its left margin.
        activityView.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
        activityView.setBackgroundColor(theColor);
        this.addView(activityView);

        if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {
            activeViewMarksLayer = new FrameLayout(getContext());
            activeViewMarksLayer.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
            activityView.addView(activeViewMarksLayer);
            addLineMarksForActivity(theActivity, activeViewMarksLayer, PNWorkoutDetailsAndProgressAP.getActiveProgressLabelColorForActivity(false));
        }
    }

    private void addMultiActivityBgView() {
        // The background layer is added before its params are set; both it and the segment layer
        // match the current view size.
        bgView = new FrameLayout(getContext());
        this.addView(bgView);
        bgView.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));

        bgBarsView = new FrameLayout(getContext());
        bgBarsView.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
        bgView.addView(bgBarsView);

        // Segment scaling uses the layer width, which equals getWidth at this point.
        float fullWidthInPixels = bgBarsView.getLayoutParams().width;

        // With no active duration the background stays blank instead of dividing by zero.
        if (totalDuration != 0) {
            // Pixels per unit of value. Example: a width of 1000 with active values 600 and 1200
            // gives 1000 / 1800 ≈ 0.556, so segments of about 333 and 667 px sit end to end.
            float secondsToWidth = fullWidthInPixels / totalDuration;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            // Falls back to the screen width and the bar-height dimension when the view has no
            // size yet, instead of using a zero size.
            int bitmapWidth = (getWidth() > 0) ? getWidth() : PineappleRunTraclUtils.getRealScreenSize()[0];
            int bitmapHeight = (getHeight() > 0) ? getHeight() : (int) getResources().getDimension(R.dimen.workout_progress_bar_view_height);
            Bitmap bm = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

            // Recorded so the next reDraw or clearBitmaps recycles it.
            mBitmapsArray.add(bm);

            Canvas canvas = new Canvas(bm);

            bgBarsView.setBackground(new BitmapDrawable(getResources(), bm));

            // Segments are drawn left to right in activeActivities order at full layer height,
            // each starting where the previous one ended.
            float CurrentX = 0;
            for (PNActivityData activity : activeActivities) {
                float height = bgBarsView.getLayoutParams().height;// height
                float bar_width = activity.value.floatValue() * secondsToWidth; // value
                paint.setColor(PNWorkoutDetailsAndProgressAP.getInactiveColorForActivity(activity));// color

                float top = 0;
                float y = height + top;
                canvas.drawRect(CurrentX, top, CurrentX + bar_width, y, paint);

                CurrentX += bar_width;
            }
        }
        if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {
            bgViewMarksLayer = new FrameLayout(getContext());
            bgViewMarksLayer.setLayoutParams(new FrameLayout.LayoutParams(bgView.getLayoutParams().width, bgView.getLayoutParams().height));
            bgView.addView(bgViewMarksLayer);
            // Time marks on the background are always black.
            addTimeMarksOnView(bgViewMarksLayer, Color.BLACK);
        }
    }

    private void addMultiActivityActiveView() {
        // Mirrors the background build with active colors. Here the bitmap is made even when
        // totalDuration is zero, which leaves the layer transparent.
        activityView = new FrameLayout(getContext());
        this.addView(activityView);
        activityView.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));

        multyActivityActiveView = new FrameLayout(getContext());
        // Same size as the overlay. Its margin is later set to minus the overlay's margin, which
        // keeps each active segment at the same screen x as its inactive twin underneath.
        multyActivityActiveView.setLayoutParams(new FrameLayout.LayoutParams(activityView.getLayoutParams().width, activityView.getLayoutParams().height));

        activityView.addView(multyActivityActiveView);

        float fullWidthInPixels = multyActivityActiveView.getLayoutParams().width;

        int bitmapWidth = (getWidth() > 0) ? getWidth() : PineappleRunTraclUtils.getRealScreenSize()[0];
        int bitmapHeight = (getHeight() > 0) ? getHeight() : (int) getResources().getDimension(R.dimen.workout_progress_bar_view_height);
        Bitmap bm = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        mBitmapsArray.add(bm);

        Canvas canvas = new Canvas(bm);

        multyActivityActiveView.setBackground(new BitmapDrawable(getResources(), bm));

        if (totalDuration != 0) {

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            float secondsToWidth = fullWidthInPixels / totalDuration;
            float CurrentX = 0;
            for (PNActivityData activity : activeActivities) {
                float height = multyActivityActiveView.getLayoutParams().height;// height
                float bar_width = activity.value.floatValue() * secondsToWidth; // value

                paint.setColor(PNWorkoutDetailsAndProgressAP.getActiveColorForActivity(activity));// color

                float top = 0;
                float y = height + top;

                canvas.drawRect(CurrentX, top, CurrentX + bar_width, y, paint);
                CurrentX += bar_width;
            }
        }
        if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {
            activeViewMarksLayer = new FrameLayout(getContext());
            activeViewMarksLayer.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
            activityView.addView(activeViewMarksLayer);
            // The tick color comes from the active label color; the minute numbers themselves are
            // drawn black inside addTimeMarksOnView.
            addTimeMarksOnView(activeViewMarksLayer, PNWorkoutDetailsAndProgressAP.getActiveProgressLabelColorForActivity(true));
        }
    }

    private void addLineMarksForActivity(final PNActivityData av, final FrameLayout v, final int txtColor) {
        // A freshly made layer has height 0 until it is laid out, so drawing usually waits for
        // that layer's first global layout, and the listener then removes itself.
        if (v.getHeight() > 0) {
            addLineMarks(av, v, txtColor);
        } else {
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    addLineMarks(av, v, txtColor);
                }
            });
        }
    }

    public void addLineMarks(PNActivityData aValue, FrameLayout aBGView, int txtColor) {
        // Whole minutes: the int value is divided by 60 with integer division before widening, so
        // 150 gives 2. Under one minute nothing is drawn and no bitmap is made.
        float total_minutes = aValue.value.intValue() / 60;
        if (total_minutes >= 1) { // at least one line
            {
                // Minute spacing across the whole view. Example: a width of 1000 and a value of
                // 300 give 5 minutes, with lines at 200, 400, 600, 800 and 1000 px.
                float lineStep = (float) getWidth() / total_minutes;

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);

                int bitmapWidth = (aBGView.getWidth() > 0) ? aBGView.getWidth() : PineappleRunTraclUtils.getRealScreenSize()[0];
                int bitmapHeight = (aBGView.getHeight() > 0) ? aBGView.getHeight() : (int) getResources().getDimension(R.dimen.workout_progress_bar_view_height);
                Bitmap bm = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

                mBitmapsArray.add(bm);

                Canvas canvas = new Canvas(bm);

                aBGView.setBackground(new BitmapDrawable(getResources(), bm));

                // One line per whole minute; the i-th sits at i * lineStep and is labelled i.
                for (int i = 1; i <= total_minutes; i++) {

                    float CurrentX = i * lineStep;

                    // The line covers the lower 70% of the view, so its top is 30% down and its
                    // bottom is the view's bottom.
                    float height = (getHeight() * 0.7f);// height

                    float top = getHeight() - height;
                    float y = height + top;
                    float width = OpenUtils.dpToPix(getContext(),1);


                    paint.setColor(Color.WHITE); //White
                    // An alpha of 63 out of 255 makes the white line about a quarter opaque.
                    paint.setAlpha(63);

                    canvas.drawRect(CurrentX, top, CurrentX + width, y, paint);


                    String text_to_add = String.valueOf(i);
                    int text_size = OpenUtils.dpToPix(getContext(),16);
                    int text_color = txtColor;

                    paint.setColor(text_color);
                    Typeface font = PineappleRunTextView.getFont("pineapple_regular");
                    paint.setTypeface(font);
                    paint.setTextSize(text_size);
                    float text_width = paint.measureText(text_to_add);
                    // The number is right-aligned to end 2dp left of its line, with its baseline
                    // 5dp above the bottom.
                    canvas.drawText(text_to_add, CurrentX - OpenUtils.dpToPix(getContext(),2) - text_width, getHeight() - OpenUtils.dpToPix(getContext(),5), paint);
                }
            }
        }
    }

    private void addTimeMarksOnView(FrameLayout aBGView, int txtColor) {
        // Integer division again: 2990 gives 49 minutes.
        float total_minutes = totalDuration / 60;

        float multiplier = 1;

        // Label spacing in minutes: every 20 above 100 minutes, every 10 above 35, otherwise every
        // 5. Example: 50 minutes picks 10, so the labels read 10 to 50.
        if (total_minutes > 100) {
            multiplier = 20;
        } else if (total_minutes > 35) {
            multiplier = 10;
        } else {
            multiplier = 5;
        }

        // Pixels per minute, shared by the labels and the ticks.
        float lineStep = (float) getWidth() / total_minutes;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        int bitmapWidth = (aBGView.getWidth() > 0) ? aBGView.getWidth() : PineappleRunTraclUtils.getRealScreenSize()[0];
        int bitmapHeight = (aBGView.getHeight() > 0) ? aBGView.getHeight() : (int) getResources().getDimension(R.dimen.workout_progress_bar_view_height);
        Bitmap bm = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        mBitmapsArray.add(bm);
        Canvas canvas = new Canvas(bm);

        aBGView.setBackground(new BitmapDrawable(getResources(), bm));

        // Draws a label at each multiple of multiplier up to total_minutes. Example: a width of
        // 1000 and 50 minutes give a lineStep of 20, so label 10 ends 2dp left of x 200.
        for (int i = 1; i <= total_minutes / multiplier; i++) {
            String text_to_add = String.valueOf((int) (i * multiplier));
            int text_size = OpenUtils.dpToPix(getContext(),16);
            int text_color = Color.BLACK;
            float CurrentX = (i * multiplier) * lineStep;

            paint.setTextSize(text_size);
            paint.setColor(text_color);
            Typeface font = PineappleRunTextView.getFont("pineapple_regular");
            paint.setTypeface(font);
            float text_width = paint.measureText(text_to_add);
            canvas.drawText(text_to_add, CurrentX - OpenUtils.dpToPix(getContext(),2) - text_width, getHeight() * 0.93f - OpenUtils.dpToPix(getContext(),3), paint);
        }

        // Tick x starts at one minute and steps one minute at a time while it is still left of the
        // view's right edge.
        float count = getWidth() / total_minutes;

        int i = 1;
        while (count < getWidth()) {
            float markHeight = 0.07f * getHeight();
            // Every multiplier-th tick is 27% of the height instead of 7%, and both kinds rise
            // from the bottom edge. With a multiplier of 10, ticks 10, 20 and so on are tall.
            if (i % multiplier == 0) {
                markHeight = 0.27f * getHeight();
            }
            float top = getHeight() - markHeight;
            float y = markHeight + top;
            float x = OpenUtils.dpToPix(getContext(),1);
            paint.setColor(txtColor);
            // Each tick is 1dp wide, offset half a pixel left of its minute position.
            canvas.drawRect(count - 0.5f, top, count - 0.5f + x, y, paint);
            // line
            count += lineStep;
            i++;
        }
    }

    private void addVBars() {
        // Gaps are measured in bar widths, so the whole row is barNum + (barNum - 1) * 0.09 bar
        // units wide.
        float gapBetweenVBars = 0.09f; // proportion of VBar width

        float barNum = (float) activeActivities.size();

        //find total width
        float totalWidth = (barNum + (barNum - 1) * gapBetweenVBars);

        // Example: 4 bars give 4.27 units, so at a 50dp maximum the ideal row is 213.5dp; if that
        // exceeds 80% of the view width, the row is clamped to that 80%.
        float baseViewWidth = getWidth() * 0.8f;
        float idealWidth = totalWidth * kBarsMaxWidth;
        float width = idealWidth < baseViewWidth ? idealWidth : baseViewWidth;

        int vBarsHeight = getHeight() - kVbarsTopAndBottomGap * 2;

        // The row is centered horizontally and inset by kVbarsTopAndBottomGap at top and bottom.
        float xOfthevBarView = ((float) getWidth() - width) / 2;

        vBarsView = new FrameLayout(getContext());
        vBarsView.setLayoutParams(getLayoutParamsForXYPoint((int) xOfthevBarView, kVbarsTopAndBottomGap, (int) width, vBarsHeight));
        this.addView(vBarsView);

        // Bar width fills the row exactly as row width divided by units. Example: a 427 px row and
        // 4.27 units give 100 px bars with 9 px gaps.
        float vBarWidth = vBarsView.getLayoutParams().width / totalWidth;
        float gapSize = vBarWidth * gapBetweenVBars;

        // Half of whatever width the bars and gaps leave uncovered; it is added to each x so the
        // set stays centered.
        float XSpaceToIgnore = (vBarsView.getLayoutParams().width - (vBarWidth * barNum + gapSize * (barNum - 1))) / 2;

        // A row of zero width, as before layout, gives no gap, so nothing is drawn and vBarsArray
        // is left as it was.
        if (gapSize <= 0) {
            PrintString.i("Can't Draw Bars (No Space)");
            return;
        }

        // Heights come back in activeActivities order and are matched to the loop below by index.
        ArrayList<Integer> heightPrtsArray = calculateChartsizesArrayForActivities(activeActivities);
        vBarsArray = new ArrayList<FrameLayout>();
        int i = 0;
        for (PNActivityData av : activeActivities) {
            int height = heightPrtsArray.get(i);
            // Bars are bottom-aligned: y is the row height minus the bar height.
            int y = vBarsView.getLayoutParams().height - height;

            FrameLayout barView = new FrameLayout(getContext());
            barView.setLayoutParams(getLayoutParamsForXYPoint((int) (i * (vBarWidth + gapSize) + XSpaceToIgnore), y, (int) vBarWidth, height));

            barView.setBackgroundColor(PineappleColor.rgba(1, 1, 1, .5f));
            vBarsView.addView(barView);

            // The label sits inside the bottom of the bar, 2dp from each side and from the bottom
            // edge, and is kLableMinimumH tall.
            int X = OpenUtils.dpToPix(getContext(),2), Y = barView.getLayoutParams().height - kLableMinimumH - OpenUtils.dpToPix(getContext(),2), WIDTH = barView.getLayoutParams().width - OpenUtils.dpToPix(getContext(),4), HEIGHT = kLableMinimumH;

            PineappleRunTextView tf = new PineappleRunTextView(getContext());
            tf.setFont("pineapple_regular");
            tf.setLayoutParams(this.getLayoutParamsForXYPoint(X, Y, WIDTH, HEIGHT));
            // Shows the activity value truncated to an int.
            tf.setText(String.valueOf(av.value.intValue()));
            tf.setTextColor(PNWorkoutDetailsAndProgressAP.getActiveColorForActivity(av));
            tf.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            // This integer tag lets findViewWithTag locate the label later, because boxed values
            // compare equal.
            tf.setTag(TEXT_VIEW_LABEL_TAG);

            tf.setTextSize(18);
            barView.addView(tf);

            // Bars are stored in the same order, so index vbi in updateVBarsWithIndex maps to
            // activeActivities.
            vBarsArray.add(barView);
            i++;
        }
    }

    /**
     * Uses the default 195 ms slide and does not interrupt a slide that is already running.
     */
    public void updateWithPercent(float percent) {
        updateWithPercent(percent, false, DEFAULT_ANIMATION_DURATION);
    }

    public void updateWithPercent(float percent, boolean force, int duration) {
        // Percent is a fraction from 0 to 1; values outside that range are ignored.
        if (percent < 0 || percent > 1)
            return;
        if (activityView != null) {

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activityView.getLayoutParams();
            // Target margin as a pixel offset. Example: a width of 1000 and 0.25 give 250.
            final float maxleftMargin = getWidth() * percent;
            int originalLeftMargin = layoutParams.leftMargin;

            // Difference from the current margin; adding it back yields the target, so the slide
            // runs from wherever the overlay is now.
            float targetLeftMargin = maxleftMargin - originalLeftMargin;

            final FrameLayout.LayoutParams activityViewParms = (FrameLayout.LayoutParams) activityView.getLayoutParams();

            FrameLayout.LayoutParams maultyActivityparams = null;
            if (multyActivityActiveView !=null){
                maultyActivityparams = (FrameLayout.LayoutParams) multyActivityActiveView.getLayoutParams();
            }
            final FrameLayout.LayoutParams finalMaultyActivityparams = maultyActivityparams;

            // A new slide starts only when none is running or when force is set.
            if (animator == null || !animator.isRunning() || force) {

                // A duration of 0 applies the margin at once, without an animator.
                if (duration == 0) {
                    animateProgress(originalLeftMargin + (int) targetLeftMargin, activityViewParms, finalMaultyActivityparams);
                } else {
                    // Animates integer margins from the current value to the target and passes
                    // each frame to animateProgress.
                    animator = ValueAnimator.ofInt(originalLeftMargin, originalLeftMargin + (int) targetLeftMargin);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final int leftMarginValue = (int) animation.getAnimatedValue();
                            animateProgress(leftMarginValue, activityViewParms, finalMaultyActivityparams);
                        }
                    });
                    animator.setDuration(duration);
                    animator.start();
                }
            }
        }
    }

    public void animateProgress(int leftMarginValue, FrameLayout.LayoutParams activityViewParms, FrameLayout.LayoutParams finalMaultyActivityparams) {
        // Moving the overlay right reveals the background on the left.
        activityViewParms.leftMargin = leftMarginValue;
        activityView.requestLayout();

        if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeActive) {
            if(finalMaultyActivityparams!=null){
                // The negative margin cancels the overlay's shift, so the active segments line up
                // with the inactive ones beneath. Example: an overlay at 250 with its inner layer
                // at -250 keeps segment x 300 at screen x 300.
                finalMaultyActivityparams.leftMargin = -leftMarginValue;
                multyActivityActiveView.requestLayout();
            }
        }

        if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {
            // The marks layer is shifted the same way so the minute marks line up across both
            // layers.
            FrameLayout.LayoutParams marksParams = (FrameLayout.LayoutParams) activeViewMarksLayer.getLayoutParams();
            marksParams.leftMargin = -leftMarginValue;
            activeViewMarksLayer.requestLayout();
        }
    }

    public void updateVBarsWithIndex(final int index) {
        // Nothing to update until addVBars has built the bars.
        if(!PineappleRunTraclUtils.isValidArrayListAndHasValue(vBarsArray)){
            return;
        }
        final int fromColor = PineappleColor.rgba(0, 0, 0, 0.3f);
        final int toColor = PineappleColor.rgba(0, 0, 0, 0.3f);

        int barsIndex = -1;
        // index refers to the workout's full activity list, so it is mapped to a bar position by
        // matching activityID against activeActivities.
        final PNActivityData selectedActivity = workout.getActivitiesArray().get(index);
        for (int i = 0; i < activeActivities.size(); i++) {
            if (activeActivities.get(i).activityID.intValue() == selectedActivity.activityID.intValue()) {
                barsIndex = i;
                break;
            }
        }

        // When found, bars before it count as done, its own bar pulses and later bars wait.
        if (barsIndex != -1) {
            int vbi = 0;
            for (PNActivityData av : activeActivities) {
                final int activeColor = PNWorkoutDetailsAndProgressAP.getActiveColorForActivity(av);
                final int finalColor = PNWorkoutDetailsAndProgressAP.getActiveColorForActivity(av);

                final FrameLayout bar = vBarsArray.get(vbi);
                final TextView txtLabel = bar.findViewWithTag(TEXT_VIEW_LABEL_TAG);
                // A bar's tag holds its current pulse animator, which is stopped so only one
                // animation drives a bar.
                final ValueAnimator animator = (ValueAnimator) bar.getTag();

                if (animator != null) {
                    animator.removeAllUpdateListeners();
                    animator.cancel();
                }

                if (vbi < barsIndex) { // completed
                    // Completed bars take the activity's full active color with a black label.
                    bar.setBackgroundColor(activeColor);

                    txtLabel.setTextColor(Color.BLACK);
                } else if (vbi == barsIndex) {  // in progress animation

                    bar.setTag(null);

                    txtLabel.setTextColor(Color.BLACK);
                    // The pulse runs from 0 to 1 and back every 500 ms without end, blending from
                    // fromColor to the activity color, until it is cancelled through the bar tag.
                    ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            bar.setBackgroundColor(blendColors(fromColor, finalColor, animator.getAnimatedFraction()));
                        }

                        // Linear per-channel mix, alpha included: a ratio of 0 gives from and 1
                        // gives to. Example: red going from 0 to 200 at a ratio of 0.25 gives 50.
                        public int blendColors(int from, int to, float ratio) {
                            final float inverseRatio = 1f - ratio;

                            final float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
                            final float g = Color.green(to) * ratio + Color.green(from) * inverseRatio;
                            final float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;
                            final float a = Color.alpha(to) * ratio + Color.alpha(from) * inverseRatio;

                            return Color.argb((int) a, (int) r, (int) g, (int) b);
                        }
                    });

                    colorAnimation.setDuration(500);
                    colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
                    colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
                    colorAnimation.start();
                    // Stored so the next update or cancelBarAnimations can stop it.
                    bar.setTag(colorAnimation);
                } else {   // need to do
                    // Pending bars get the dim color and a label in the activity's plain color.
                    bar.setBackgroundColor(toColor);
                    txtLabel.setTextColor(PNWorkoutDetailsAndProgressAP.getColorForActivity(av));
                }
                vbi++;
            }
        } else {
            // The selected activity has no bar, so the activity just before it in the workout is
            // looked up instead and treated as finished.
            PNActivityData previousActivity = workout.getActivitiesArray().get(index - 1);
            for (int i = 0; i < activeActivities.size(); i++) {
                if (activeActivities.get(i).activityID.intValue() == previousActivity.activityID.intValue()) {
                    barsIndex = i;
                    break;
                }
            }

            if (barsIndex != -1) {
                int vbi = 0;
                for (PNActivityData av : activeActivities) {
                    final int activeColor = PNWorkoutDetailsAndProgressAP.getActiveColorForActivity(av);
                    final int finalColor = PNWorkoutDetailsAndProgressAP.getActiveColorForActivity(av);
                    final FrameLayout bar = vBarsArray.get(vbi);
                    final TextView txtLabel = bar.findViewWithTag(TEXT_VIEW_LABEL_TAG);
                    final ValueAnimator animator = (ValueAnimator) bar.getTag();

                    if (animator != null) {
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                    }

                    // Bars up to and including that previous activity count as done; no bar pulses
                    // in this case.
                    if (vbi <= barsIndex) {  //completed
                        bar.setBackgroundColor(activeColor);
                        txtLabel.setTextColor(Color.BLACK);
                    } else {   // need to do
                        bar.setBackgroundColor(toColor);
                        txtLabel.setTextColor(finalColor);
                    }

                    vbi++;
                }
            }
        }

    }

    private ArrayList<Integer> calculateChartsizesArrayForActivities(final ArrayList<PNActivityData> _activities) {
        ArrayList<Integer> sizeArray = new ArrayList<Integer>();

        // The sorted copy only serves to find the smallest and largest values; the returned
        // heights follow the input order.
        ArrayList<PNActivityData> sortedArray = new ArrayList();
        sortedArray.addAll(_activities);

        Collections.sort(sortedArray, new Comparator<PNActivityData>() {
            @Override
            public int compare(PNActivityData lhs, PNActivityData rhs) {
                // Compares values as doubles, in ascending order.
                return Double.valueOf(lhs.value.doubleValue()).compareTo(Double.valueOf(rhs.value.doubleValue()));
            }
        });

        // find min max
        PineappleLevelData levelData = DataManager.getInstance().getLevelByWorkout(workout);
        int theMaxActivityValue = levelData.getMaxActivityVal().intValue();
        int theMinActivityValue = levelData.getMinActivityVal().intValue();
        int totalRange = theMaxActivityValue - theMinActivityValue;

        float widthPerUnit = 0;

        int valMin = 0;
        int valMax = 0;
        int range = 0;
        float heightPerUnit = 0;

        if (totalRange != 0) {
            widthPerUnit = range / totalRange;
        }

        if (sortedArray.size() > 0) {
            PNActivityData minActivity = sortedArray.get(0);
            PNActivityData maxActivity = sortedArray.get(sortedArray.size() - 1);
            valMin = minActivity.value.intValue();
            valMax = maxActivity.value.intValue();
        }

        // Height available for bars: the view height minus the top and bottom gaps that addVBars
        // also uses.
        int chartSize = getHeight() - kVbarsTopAndBottomGap * 2;
        range = valMax - valMin;

        if (range != 0) {
            // A fractional scale keeps bars of different value distinct even when the value range
            // is wider than the spare height, and keeps the tallest bar within the chart.
            heightPerUnit = (float) (chartSize - kBigMinHeight) / range;
        }

        for (PNActivityData activity : _activities) {
            // When every value is equal, range is 0 and each bar takes the full chart height.
            int activityWidth = chartSize;

            if (range != 0) {
                // The shortest activity gets kBigMinHeight, so its label and checkmark still fit,
                // and each extra unit of value adds heightPerUnit pixels. Example: chartSize 200,
                // kBigMinHeight 80 and values from 60 to 300 give (200 - 80) / 240 = 0.5 px per
                // unit. So the 300 bar is 80 + 120 = 200 px.
                activityWidth = kBigMinHeight + (int) ((activity.value.intValue() - valMin) * heightPerUnit);
            }

            activityWidth += (int) ((activity.value.intValue() - theMinActivityValue) * widthPerUnit);

            sizeArray.add(activityWidth);
        }

        return sizeArray;
    }

    private FrameLayout.LayoutParams getLayoutParamsForXYPoint(int X, int Y, int WIDTH, int HEIGHT) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WIDTH, HEIGHT);

        // Margins from the top-left place the child at X, Y, since these params set no gravity.
        layoutParams.leftMargin = X;
        layoutParams.topMargin = Y;

        return layoutParams;
    }

    private void cancelBarAnimations() {
        // Stops each bar's pulse stored in its tag and clears the tag; returns at once before any
        // bars exist.
        if (vBarsArray == null)
            return;
        for (FrameLayout bar : vBarsArray) {
            if (bar.getTag() instanceof ValueAnimator) {
                ValueAnimator barAnimator = (ValueAnimator) bar.getTag();
                barAnimator.removeAllUpdateListeners();
                barAnimator.cancel();
                bar.setTag(null);
            }
        }
    }

    /**
     * Lock mode draws only colors; regular mode adds the marks layers.
     */
    public enum ProgressViewPresentationMode {
        ProgressViewPresentationModeLock, ProgressViewPresentationModeRegular
    }

    /**
     * In reDraw, None draws nothing, WarmUp and CoolDown draw one activity, and Active draws all
     * active activities.
     */
    public enum ProgressViewActivityMode {
        ProgressViewActivityModeNone, ProgressViewActivityModeWarmUp, ProgressViewActivityModeCoolDown, ProgressViewActivityModeActive
    }

    public void clearBitmaps() {
        // The list is created by setupView, so it is null before the first setup.
        if (mBitmapsArray != null) {
            for (Bitmap bm : mBitmapsArray) {
                // Recycled bitmaps must not be drawn again; reDraw calls this only after removing
                // the views that used them.
                bm.recycle();
            }
            mBitmapsArray.clear();
        }
    }
}
