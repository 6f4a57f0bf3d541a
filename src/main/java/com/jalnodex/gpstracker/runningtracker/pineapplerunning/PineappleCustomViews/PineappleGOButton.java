/*
 * Builds a round start button with two views behind it that play pulse animations, and a label
 * that names the next run. init stacks, inside one centred frame, a grey view, a light grey view
 * and the button with its text, all sized from a screen metric. updateStartButtonText rewrites the
 * label either for a free run or from a workout in the current run plan's first level. Each time
 * the view is attached to a window the two background views start pulsing, the second one 150 ms
 * after the first through a Handler created in init.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleLevelData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

public class PineappleGOButton extends FrameLayout {

    /**
     * Button size is 20% of element 1 of getRealScreenSize; with a value of 1920 this gives 384
     * px, and the frame size below is 1.3 times that, 499 px after truncation.
     */
    private final int VIEW_SIZE = (int) (PineappleRunTraclUtils.getRealScreenSize()[1] * 0.20);
    private final int ANIMATION_VIEW_SIZE = (int) (VIEW_SIZE * 1.3f);
    public FrameLayout startBtn;
    public View animatedViewOne;
    private View animatedViewTwo; // two animated views: one pulses lightly and one pulses hard
    private PineappleRunTextView startText;

    /**
     * Created in init on the constructing thread, so the delayed pulse in animateViews runs on
     * that thread's looper.
     */
    Handler mHandler;

    public PineappleGOButton(Context context) {
        super(context);
        init();
    }

    public PineappleGOButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PineappleGOButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Attaches the listener to the inner button only, so taps on the rest of this full-width
     * layout don't trigger it; startBtn exists from construction, so this may be called right
     * away.
     */
    public void setClickListener(OnClickListener listener) {
        startBtn.setOnClickListener(listener);
    }

    private void init() {
        LayoutParams mainLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLp.gravity = Gravity.CENTER;

        // The animation frame is larger than the button, leaving a band around it inside the
        // frame.
        LayoutParams animationLp = new LayoutParams(ANIMATION_VIEW_SIZE, ANIMATION_VIEW_SIZE);
        animationLp.gravity = Gravity.CENTER;

        // One LayoutParams object is shared by the three stacked views, so all keep the same size
        // and centred gravity.
        LayoutParams actualStartBtnLp = new LayoutParams(VIEW_SIZE, VIEW_SIZE);
        actualStartBtnLp.gravity = Gravity.CENTER;

        setLayoutParams(mainLp);

        FrameLayout animationFrame = new FrameLayout(getContext());
        animationFrame.setLayoutParams(animationLp);
        addView(animationFrame);

        // Children draw in the order added, so this view lies lowest, the light grey view over it
        // and startBtn on top.
        animatedViewOne = new View(getContext());
        animatedViewOne.setLayoutParams(actualStartBtnLp);
        animatedViewOne.setBackground(OpenUtils.getDrawable(getContext(), R.drawable.go_btn_grey_anim));
        animationFrame.addView(animatedViewOne);

        animatedViewTwo = new View(getContext());
        animatedViewTwo.setLayoutParams(actualStartBtnLp);
        animatedViewTwo.setBackground(OpenUtils.getDrawable(getContext(), R.drawable.go_btn_light_grey_anim));
        animationFrame.addView(animatedViewTwo);

        startBtn = new FrameLayout(getContext());
        startBtn.setLayoutParams(actualStartBtnLp);
        startBtn.setBackground(OpenUtils.getDrawable(getContext(), R.drawable.go_btn));
        animationFrame.addView(startBtn);

        startText = new PineappleRunTextView(getContext());
        startText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        startText.setGravity(Gravity.CENTER);
        startText.setFont("pineapple_bold_italic");
        startText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.start_button_text_size));
        startText.setTextColor(OpenUtils.getColor(getContext(), R.color.white));
        startText.setLineSpacing(0, 0.8F);
        startBtn.addView(startText);

        mHandler = new Handler();
    }

    /**
     * For a free run the label is the plain start text. Otherwise the workout at workOutIndex is
     * taken from level 0 of the current run plan, so the index must lie within that level's
     * workouts. With week 2 and day 3 the label is start, week prefix, 2, a space, day prefix, 3;
     * if either number is 0 it falls back to the option string and the workout ID plus one, so ID
     * 0 shows as 1.
     */
    public void updateStartButtonText(int workOutIndex, boolean isFreeRun) {
        if (isFreeRun) {
            startText.setText(PineappleRunTraclUtils.getResources().getString(R.string.start_run));
        } else {
            PineappleLevelData levelData = DataManager.getInstance().getCurrentRunPlan().getLevelsArray().get(0);
            PineappleWorkoutInfo workoutInfo = levelData.getWorkoutsArray().get(workOutIndex);

            int week = workoutInfo.getWeekNumber();
            int day = workoutInfo.getDayNumber();

            if (week != 0 && day != 0) {
                startText.setText(String.format("%s%s%s %s%s",
                        PineappleRunTraclUtils.getResources().getString(R.string.start),
                        PineappleRunTraclUtils.getResources().getString(R.string.start_run_w),
                        week,
                        PineappleRunTraclUtils.getResources().getString(R.string.start_run_d),
                        day));
            } else {
                startText.setText(String.format("%s%s %s",
                        PineappleRunTraclUtils.getResources().getString(R.string.start),
                        PineappleRunTraclUtils.getResources().getString(R.string.start_run_option),
                        workoutInfo.getWorkoutID() + 1));
            }
        }


    }

    /**
     * Starts the pulses when the view is attached to a window rather than at construction, and
     * again on each later attach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        animateViews();
    }

    private void animateViews() {
        Animation minorPulse = AnimationUtils.loadAnimation(getContext(), R.anim.go_button_minor_pulse);
        animatedViewTwo.startAnimation(minorPulse);

        // the main pulse starts slightly after the minor one
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loaded inside the runnable, so the main pulse is created only once the 150 ms
                // delay has passed.
                Animation mainPulse = AnimationUtils.loadAnimation(getContext(), R.anim.go_button_pulse);
                animatedViewOne.startAnimation(mainPulse);
            }
        }, 150);

    }
}
