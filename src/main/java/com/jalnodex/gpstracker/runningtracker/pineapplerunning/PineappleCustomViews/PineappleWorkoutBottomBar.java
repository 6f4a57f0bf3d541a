/*
 * A workout control bar that switches its two buttons, divider, arrow hints, countdown text and
 * progress bar between running, paused, locked, countdown and plan-countdown layouts.
 * updateWithMode stores the mode and redraws the views. onClick then reads that stored mode to
 * pick which delegate callback to fire. Lock, pause, resume and unlock first redraw the bar for
 * the next mode and only then notify the delegate. In lock mode a swipe-dismiss listener on the
 * container replaces the left button: a full swipe unlocks, while a tap plays a short nudge with
 * the blocker view raised. setListener must be called before any click or swipe, because mListener
 * is called without a null check.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleGestureSwipeDismissTouchListener;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces.PNIBlockable;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRunAnimation.PineappleBaseAnimatorListener;

/**
 * The swipe-dismiss callbacks let the lock-mode touch listener ask canDismiss, report onDismiss
 * and forward plain taps to performOnClick.
 */
public class PineappleWorkoutBottomBar extends LinearLayout implements View.OnClickListener,  PineappleGestureSwipeDismissTouchListener.DismissCallbacks, PNIBlockable {
    private ProgressBar progressBar;
    private LinearLayout swipeView;
    private View mRightButton;
    private View mLeftButton;
    private View divider;
    private TextView tvRight;
    private TextView tvLeft;
    private TextView tvCountdown;
    private ImageView ivLeftArrows;
    private ImageView ivRightArrows;
    private WorkoutBottomBarDelegate mListener;

    /**
     * Created on the first lock and reused on every later lock.
     */
    private PineappleGestureSwipeDismissTouchListener mPineappleGestureSwipeDismissTouchListener;

    /**
     * Starts at 0, which matches no branch in onClick, so clicks do nothing until a mode has been
     * set.
     */
    private int mCurrentMode;

    /**
     * Shown when countdown mode is entered. publishProgress keeps it current, so re-entering mode
     * 5 shows the last published value rather than restarting the display.
     */
    private String lastCountdownValue = "10";
    public static final int MAX_COUNTDOWN_VALUE = 999000;
    private PNBlockableView PNBlockableView;

    public PineappleWorkoutBottomBar(Context context) {
        super(context);
        init();
    }

    public PineappleWorkoutBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PineappleWorkoutBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so every cached view field is set before any mode method
     * runs.
     */
    private void init() {
        inflate(getContext(), R.layout.pineapple_workout_bottom_bar, this);

        progressBar = (ProgressBar) OpenUtils.findView(this, R.id.workout_bottom_bar_progress_bar);
        swipeView = (LinearLayout) OpenUtils.findView(this, R.id.workout_bottom_bar_container);
        mRightButton = OpenUtils.findView(this, R.id.workout_bottom_bar_right_button);
        mLeftButton = OpenUtils.findView(this, R.id.workout_bottom_bar_left_button);
        tvRight = (TextView) OpenUtils.findView(this, R.id.workout_bottom_bar_right_button_text);
        tvLeft = (TextView) OpenUtils.findView(this, R.id.workout_bottom_bar_left_button_text);
        tvCountdown = (TextView) OpenUtils.findView(this, R.id.workout_bottom_bar_left_button_countdown);
        divider = OpenUtils.findView(this, R.id.workout_bottom_bar_divider);
        ivLeftArrows = (ImageView) OpenUtils.findView(this, R.id.workout_bottom_bar_left_arrows);
        ivRightArrows = (ImageView) OpenUtils.findView(this, R.id.workout_bottom_bar_right_arrows);
        PNBlockableView = (PNBlockableView) OpenUtils.findView(this, R.id.workout_bottom_bar_blocker);
    }

    // Modes: 1 running, 2 paused, 3 locked, 5 countdown, 6 plan countdown
    public void updateWithMode(int mode) {
        // The mode is stored even when no case matches, for example 4. onClick then reads that
        // value, but no views change.
        mCurrentMode = mode;
        switch (mode) {
            case 1: {
                onModeRunning();
                break;
            }
            case 3: {
                onModeLock();
                break;
            }
            case 2: {
                onModePaused();
                break;
            }
            case 6: {
                onModePlanCounter();
                break;
            }
            case 5: {
                onModeCounter();
                break;
            }
        }
    }

    private void onModeRunning() {
        mLeftButton.setVisibility(View.VISIBLE);
        tvLeft.setText("");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pineapple_run_lock_workout_icon, 0, 0, 0);
        tvCountdown.setVisibility(GONE);
        mLeftButton.setOnClickListener(this);
        mLeftButton.setEnabled(true);
        // Removes any swipe listener left over from lock mode, so the container no longer treats
        // drags as an unlock.
        swipeView.setOnTouchListener(null);

        mRightButton.setVisibility(View.VISIBLE);
        tvRight.setText("");
        tvRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pineapple_run_pause_workout_icon, 0, 0, 0);
        mRightButton.setOnClickListener(this);

        divider.setVisibility(VISIBLE);
        ivLeftArrows.setVisibility(GONE);
        ivRightArrows.setVisibility(GONE);

        progressBar.setVisibility(GONE);
    }

    private void onModePaused() {
        mLeftButton.setVisibility(View.VISIBLE);
        tvLeft.setText("");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pineapple_run_finish_workout_icon, 0, 0, 0);
        mLeftButton.setOnClickListener(this);
        mLeftButton.setEnabled(true);
        swipeView.setOnTouchListener(null);

        mRightButton.setVisibility(View.VISIBLE);
        tvRight.setText("");
        tvRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pineapple_run_resume_workout_icon, 0, 0, 0);

        mRightButton.setOnClickListener(this);

        divider.setVisibility(VISIBLE);
        ivLeftArrows.setVisibility(GONE);
        ivRightArrows.setVisibility(GONE);

        progressBar.setVisibility(GONE);
    }

    private void onModeLock() {
        tvLeft.setText("");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pineapple_run_unlock_workout_icon, 0, 0, 0);

        // With its click listener removed and clickable turned off, the left button no longer
        // takes taps. The container's swipe listener handles them instead.
        mLeftButton.setOnClickListener(null);
        mLeftButton.setClickable(false);

        if (mPineappleGestureSwipeDismissTouchListener == null) {
            mPineappleGestureSwipeDismissTouchListener = new PineappleGestureSwipeDismissTouchListener(swipeView, null, this, 1);
            mPineappleGestureSwipeDismissTouchListener.setWhetherToShowAlphaDuringSwipeOrNot(false);
        }
        // The listener is installed on every entry to lock mode, because every other mode clears
        // it.
        swipeView.setOnTouchListener(mPineappleGestureSwipeDismissTouchListener);
        mRightButton.setVisibility(GONE);
        divider.setVisibility(GONE);
        ivLeftArrows.setVisibility(View.VISIBLE);
        ivRightArrows.setVisibility(View.VISIBLE);
    }

    /**
     * The left button becomes skip with the countdown beside it, and the right button becomes the
     * plus-ten-seconds action.
     */
    private void onModeCounter() {
        mLeftButton.setVisibility(View.VISIBLE);
        tvCountdown.setVisibility(VISIBLE);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mLeftButton.setOnClickListener(this);
        mLeftButton.setEnabled(true);
        swipeView.setOnTouchListener(null);

        mRightButton.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.workout_activity_plus_10_sec);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mRightButton.setOnClickListener(this);

        divider.setVisibility(VISIBLE);
        ivLeftArrows.setVisibility(GONE);
        ivRightArrows.setVisibility(GONE);

        progressBar.setVisibility(VISIBLE);

        tvLeft.setText(PineappleRunTraclUtils.getResources().getString(R.string.workout_activity_skip));
        // Restores the last published countdown text, not a fixed value.
        tvCountdown.setText(lastCountdownValue);
    }

    private void onModePlanCounter() {
        mLeftButton.setVisibility(View.VISIBLE);
        tvCountdown.setVisibility(VISIBLE);
        tvCountdown.setTextColor(ContextCompat.getColor(getContext(), R.color.activity_color_warmup));
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mLeftButton.setOnClickListener(this);
        mLeftButton.setEnabled(true);
        swipeView.setOnTouchListener(null);

        mRightButton.setVisibility(GONE);


        divider.setVisibility(GONE);
        ivLeftArrows.setVisibility(GONE);
        ivRightArrows.setVisibility(GONE);
        // Swaps in the warm-up progress drawable and shows the bar. The right button and divider
        // are hidden, so only skip is available.
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.warmup_progress_bar));
        progressBar.setVisibility(VISIBLE);

        tvLeft.setText(PineappleRunTraclUtils.getResources().getString(R.string.workout_activity_skip));
        // Warm-up duration is fixed at five minutes
        String countdownText = PineappleRunTraclUtils.getOrganizedTextForDuration(300000L, false, false, false);
        tvCountdown.setText(countdownText);
    }


    private void onPlus10Click() {
        mListener.onPlus10Click();
    }


    private void onSkipClick() {
        mListener.onSkipClick();
    }

    /**
     * Returns to running without calling the delegate.
     */
    public void onCountdownFinished() {
        updateWithMode(1);
    }


    /**
     * The bar switches to lock mode before the delegate is told, so the delegate sees the new
     * layout already in place.
     */
    private void onLockClick() {
        updateWithMode(3);
        mListener.onLockClick();
    }

    /**
     * Public, so code outside the bar can drive the same pause path a tap takes. The bar is
     * redrawn, then the delegate is notified.
     */
    public void onPauseClick() {
        updateWithMode(2);
        mListener.onPauseClick();
    }

    public void onResumeClick() {
        updateWithMode(1);
        mListener.onResumeClick();
    }

    private void onFinishClick() {
        mListener.onFinishClick();
    }


    /**
     * Reached only through onDismiss, after a completed swipe in lock mode.
     */
    private void onUnlocked() {
        updateWithMode(1);
        mListener.onUnlocked();
    }

    public void publishProgress(float percentComplete, long totalRemainingTimeMillis) {
        // The bar fills in reverse as percentComplete rises. For example, 0.25 sets progress to
        // 100000000 - 25000000 = 75000000.
        progressBar.setProgress(100000000 - (int) (percentComplete * 100000000.0f));

        // At exactly 0 only the bar is updated, and the countdown text keeps its previous value.
        if (percentComplete != 0f) {
            // Remaining milliseconds are scaled by the fraction left, converted to seconds, and
            // raised by one before truncation, so partial seconds round up. For example, 60000 ms
            // at 0.25 gives 45000 / 1000 + 1 = 46, and 44.2 seconds gives 45.
            int totalRemainingTimeSeconds = (int) ((totalRemainingTimeMillis * (1.0f - percentComplete)) / 1000 + 1);
            String timeLeftStringValue;
            if (mCurrentMode == 6) {
                // In plan-countdown mode the seconds are turned back into milliseconds for the
                // duration formatter. Other modes show the bare number of seconds.
                totalRemainingTimeSeconds = totalRemainingTimeSeconds * 1000;
                timeLeftStringValue = PineappleRunTraclUtils.getOrganizedTextForDuration(totalRemainingTimeSeconds, false, false, false);
            } else {
                timeLeftStringValue = String.valueOf(totalRemainingTimeSeconds);
            }
            // Saved so onModeCounter can redraw the same text later.
            lastCountdownValue = timeLeftStringValue;
            tvCountdown.setText(timeLeftStringValue);
        }
    }


    public void setListener(WorkoutBottomBarDelegate listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button skips in either countdown mode, finishes when paused and locks when
        // running. It has no listener in lock mode.
        if (id == R.id.workout_bottom_bar_left_button) {
            if (mCurrentMode == 5 || mCurrentMode == 6) {
                onSkipClick();
            } else if (mCurrentMode == 2) {
                onFinishClick();
            } else if (mCurrentMode == 1) {
                onLockClick();
            }
        } else if (id == R.id.workout_bottom_bar_right_button) {
            // The right button adds ten seconds only in mode 5. In mode 6 it is hidden and this
            // branch does nothing.
            if (mCurrentMode == 5) {
                onPlus10Click();
            } else if (mCurrentMode == 2) {
                onResumeClick();
            } else if (mCurrentMode == 1) {
                onPauseClick();
            }
        }
    }


    @Override
    public boolean canDismiss(Object token) {
        // Returning true lets every completed swipe on the locked container count as a dismiss.
        return true;
    }

    @Override
    public void onDismiss(View view, Object token) {
        onUnlocked();
    }

    @Override
    public void performOnClick(View viewDismissed) {
        // The blocker is raised for the length of the nudge. It is lowered in onAnimationEnd,
        // after both animations have played.
        setBlock(true);
        // The nudge moves the container 5 dp right over 300 ms, then back over 170 ms, with a
        // stronger overshoot on the return.
        float swipeTranslation = OpenUtils.dpToPix(getContext(), 5);
        ObjectAnimator swipeToRightAnim = ObjectAnimator.ofFloat(swipeView, "translationX", 0, swipeTranslation);
        swipeToRightAnim.setInterpolator(new OvershootInterpolator(2.5f));
        swipeToRightAnim.setDuration(300);

        ObjectAnimator swipeToLeftAnim = ObjectAnimator.ofFloat(swipeView, "translationX", swipeTranslation, 0);
        swipeToLeftAnim.setInterpolator(new OvershootInterpolator(5.5f));
        swipeToLeftAnim.setDuration(170);

        AnimatorSet lockNudgeAnimSet = new AnimatorSet();
        lockNudgeAnimSet.play(swipeToRightAnim).before(swipeToLeftAnim);
        lockNudgeAnimSet.addListener(new PineappleBaseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PineappleWorkoutBottomBar.this.setBlock(false);
            }
        });
        lockNudgeAnimSet.start();
    }

    @Override
    public void setBlock(boolean doBlock) {
        // Forwards to the blocker view inflated from the layout.
        PNBlockableView.setBlock(doBlock);
    }


    /**
     * onLockClick, onPauseClick, onResumeClick and onUnlocked arrive after the bar has already
     * changed its own mode. onSkipClick, onPlus10Click and onFinishClick leave the mode unchanged,
     * so the delegate must call updateWithMode or onCountdownFinished itself.
     */
    public interface WorkoutBottomBarDelegate {
        void onLockClick();

        void onSkipClick();

        void onPlus10Click();

        void onPauseClick();

        void onResumeClick();

        void onFinishClick();

        void onUnlocked();
    }
}
