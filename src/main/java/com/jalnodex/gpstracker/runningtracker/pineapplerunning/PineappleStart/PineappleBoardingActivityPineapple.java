/*
 * Runs the on-boarding question flow over a tree of PNOption nodes built once by createSteps.
 * currentPNOption is the node last chosen, and its nextStep picks the page that buildScreen draws.
 * Each tap records a PNSelection and saves the answer through PineAppleUserActivityManager. Back
 * pops the last selection and replays the rest from the root to find the node to return to. A
 * choice leading to step 2 needs network and then opens the main activity; page changes slide
 * horizontally and block input until the slide ends, while PNUtils decides separately whether a
 * one-time explanation dialog is shown, based on a stored plan id.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineAppleUserActivityManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.AVLoadingIndicatorView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRunAnimation.PineappleBaseAnimatorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PineappleBoardingActivityPineapple extends PineappleBaseActivity implements View.OnClickListener {

    /**
     * Sentinel for "no plan" in the explanation-dialog preference: it is the default when nothing
     * was stored and the value written once the dialog has been shown.
     */
    public static final int ON_BOARDING_PLAN_NONE = -999999999;
    private static final String PREFS_KEY_ON_BOARDING_WAS_SHOWN = "com.jalnodex.gpstracker.runningtracker.PREFS_KEY_ON_BOARDING_WAS_SHOWN";
    /**
     * Marker option name for the step-6 choice; it is not a string resource, so
     * saveUserPropertyObStepValue skips it, as it does the 1000 marker.
     */
    private static final int OPTION_SHOW_PROFILE = 999;

    /**
     * False until this screen has been created at least once, because onCreate writes the flag
     * before anything else; leaving the flow early still counts as shown.
     */
    public static boolean wasShown() {

        return PineappleRunTraclUtils.getSharedPreferences().getBoolean(
                PREFS_KEY_ON_BOARDING_WAS_SHOWN, false);
    }

    /**
     * 0 when launched from the welcome screen (case-insensitive match), 1 otherwise; only 1 shows
     * the close button.
     */
    public int mScreenState;
    private View backButton;
    public FrameLayout container;
    public FrameLayout background;
    public ProgressBar progressBar;
    /**
     * Path of choices from the root, one per answered page, in order; its size is the number of
     * answers that back can undo.
     */
    public ArrayList<PineappleBoardingActivityPineapple.PNSelection> mCurrentSelectionsArray;
    /**
     * Cleared while a page slide runs and restored when it ends, so taps and back presses during
     * the animation are ignored.
     */
    public boolean clickEnable;
    /**
     * Root of the question tree, set by createSteps and not reassigned afterwards.
     */
    private PineappleBoardingActivityPineapple.PNOption mPNOption;
    /**
     * Node whose nextStep is the page on screen; null only until the first buildScreen.
     */
    private PineappleBoardingActivityPineapple.PNOption currentPNOption;
    private ObjectAnimator progressAnimator;
    private String screenOrigin;
    private Handler generatePlanHandler;
    @SuppressWarnings({"unused", "RedundantSuppression"})
    private String lastStepName;
    /**
     * Drawable of the background image on screen, compared in replaceOptionsViews to decide
     * whether the background slides too.
     */
    private int currentBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pineapple_boarding);
        // Written on entry, so wasShown becomes true even if the user leaves without answering.
        PineappleRunTraclUtils.writeToPreference(PREFS_KEY_ON_BOARDING_WAS_SHOWN, true);

        clickEnable = true;
        generatePlanHandler = new Handler();
        lastStepName = "How much can you run today?";

        backButton = findViewById(R.id.ob_back_btn);
        container = findViewById(R.id.ob_frame_layout);
        background = findViewById(R.id.ob_background);
        progressBar = findViewById(R.id.ob_progress_bar);
        // Seven pages at 200 units each: animateProgressBar sets nextStep × 200, so step 7 (1400)
        // fills the bar.
        progressBar.setMax(1400);
        screenOrigin = getIntent().getStringExtra("com.jalnodex.gpstracker.runningtracker.EXTRA_SCREEN_ORIGIN");
        mCurrentSelectionsArray = new ArrayList<>();
        mScreenState = "Welcome Screen".equalsIgnoreCase(screenOrigin) ? 0 : 1;

        // createSteps must run first because buildScreen starts from mPNOption; the first page is
        // drawn without animation (direction 0).
        createSteps();
        buildScreen(false, 0);
        // Stored answers are reset after the first page is drawn, which records nothing, so only
        // this run's answers remain.
        PineAppleUserActivityManager.getInstance().resetAll_OB_StepValues();
        PineAppleUserActivityManager.getInstance().setLatestOBOrigin(screenOrigin);

        if ("Welcome Screen".equalsIgnoreCase(screenOrigin)) {
            setBackCanExitApp();
        }
    }

    @Override
    public void onClick(View view) {
        // Each option view carries its PNOption as its tag, set in buildOptionsView.
        if (clickEnable) {
            onOptionSelected((PNOption) view.getTag());
        }
    }

    private void buildScreen(boolean animate, int direction) {

        // On the first call this starts at the root, whose nextStep is 1.
        if (currentPNOption == null) {
            currentPNOption = mPNOption;
        }

        replaceOptionsViews(buildOptionsView(), animate, direction);
        animateProgressBar(animate);
        if (mScreenState == 1) {
            findViewById(R.id.ob_close_btn).setVisibility(View.VISIBLE);
        }
        // The first page has nothing to go back to, so the back arrow is hidden there.
        if (1 == currentPNOption.nextStep) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }


    public void onClosePressed(View view) {
        finish(true);
    }

    public void onBoardingBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // During a slide, back is ignored. Otherwise onBackClicked undoes one answer, and the
        // default back behaviour runs only when no answer is left to undo.
        if (clickEnable && !onBackClicked()) {
            super.onBackPressed();
        }
    }

    private void animateProgressBar(boolean animated) {

        // Cancelling first stops an earlier animation from overwriting the new target.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        final int progress = currentPNOption.nextStep * 200;
        if (animated) {
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress);
            // Duration equals the distance in units, capped at 200 ms: from step 1 (200) to step 2
            // (400) it is 200 ms, the same length as the page slide.
            progressAnimator.setDuration(Math.min(Math.abs(progress - progressBar.getProgress()), 200)).start();
        } else {
            // Without animation, the value is applied through the bar's message queue rather than
            // immediately.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        }
    }

    private ViewGroup buildOptionsView() {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false, so replaceOptionsViews decides when it joins the
        // container.
        ViewGroup optionsView = (ViewGroup) inflater.inflate(R.layout.pineapple_start_option, container, false);
        TextView stepTitle = optionsView.findViewById(R.id.ob_step_title);
        LinearLayout rowsLinearLayout = optionsView.findViewById(R.id.ob_options_rows_linear_layout);

        // Only steps 1 and 7 get a title here; any other step keeps whatever the layout defines.
        switch (currentPNOption.nextStep) {
            case 1:
                stepTitle.setText(R.string.p_profile_summary);
                break;
            case 7:
                stepTitle.setText(R.string.p_begin);
                break;
        }

        if (1 == currentPNOption.nextStep) {
            View signInScreenOptionView = inflater.inflate(R.layout.pineapple_enter_user_detail, rowsLinearLayout, false);
            View startButton = signInScreenOptionView.findViewById(R.id.p_start_run);
            // The start button carries the root's first child, so tapping it selects that option;
            // the root's other children get no view on this page.
            startButton.setTag(currentPNOption.nextPNOptions[0]);
            startButton.setOnClickListener(this);
            rowsLinearLayout.addView(signInScreenOptionView);

        } else if (7 == currentPNOption.nextStep) {
            // The step-7 page offers no choices, only a loading indicator centred 60 dp above the
            // bottom.
            FrameLayout frameLayout = new FrameLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rowsLinearLayout.addView(frameLayout, layoutParams);
            AVLoadingIndicatorView loadingView = new AVLoadingIndicatorView(this, null, R.style.AVLoadingIndicatorView);
            FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingLayoutParams.bottomMargin = OpenUtils.dpToPix(this, 60);
            loadingLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            frameLayout.addView(loadingView, loadingLayoutParams);
        }

        return optionsView;
    }

    private void replaceOptionsViews(ViewGroup optionsView, boolean animated, final int direction) {

        final int backgroundResId = getOptionsViewBackground();
        // The first page is placed directly, and its background image is added and remembered for
        // later comparison.
        if (!animated) {
            container.removeAllViews();
            container.addView(optionsView);

            ImageView ivBg = new ImageView(this);
            ivBg.setBackgroundResource(backgroundResId);
            background.addView(ivBg);
            currentBackground = backgroundResId;

            return;
        }

        // Re-enabled in the incoming view's end listener.
        clickEnable = false;
        final int deviceWith = PineappleRunTraclUtils.getRealScreenSize()[0];
        // Because getOptionsViewBackground returns a single drawable, this is false after the
        // first page, so only the content slides.
        final boolean changeBackground = currentBackground != backgroundResId;

        // Slide the old page out while the new one slides in from the opposite side
        if (container.getChildCount() > 0) {
            // With direction 1 (forward) on a 1080-pixel screen, the old page moves to -1080, off
            // the left edge, while the new one starts at +1080; direction -1 mirrors this.
            final float translationX = -direction * deviceWith;
            container.getChildAt(0).animate().translationX(translationX).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(new PineappleBaseAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The old page is still child 0 because the new page is appended after it, and
                    // it is removed only once it is off screen.
                    container.removeViewAt(0);
                }
            }).start();

            if (changeBackground) {
                background.getChildAt(0).animate().translationX(translationX).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(new PineappleBaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        background.removeViewAt(0);
                    }
                }).start();
            }
        }

        container.addView(optionsView);

        float translationX = direction * deviceWith;
        optionsView.setTranslationX(translationX);
        optionsView.animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(new PineappleBaseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clickEnable = true;
            }
        }).start();

        if (changeBackground) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(backgroundResId);
            currentBackground = backgroundResId;
            background.addView(iv);

            iv.setTranslationX(translationX);
            iv.animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    private int getOptionsViewBackground() {

        return R.drawable.pineappleback;
    }

    private void onOptionSelected(PineappleBoardingActivityPineapple.PNOption selectedOption) {

        // Moving to step 7, or to step 2 which jumps there, without network records nothing, so
        // only reachable steps go into the path.
        if ((7 != selectedOption.nextStep && 2 != selectedOption.nextStep) || OpenUtils.isNetworkAvailable(this)) {

            final PineappleBoardingActivityPineapple.PNSelection selection = new PineappleBoardingActivityPineapple.PNSelection();
            selection.selection = selectedOption.optionName;
            // step is the page the choice was made on, not the step it leads to: tapping start on
            // page 1 records step 1 with the name of the root's first child.
            selection.step = currentPNOption.nextStep;

            // The answer is saved before the path grows, and onBackClicked does not clear it, so
            // it stays stored after going back.
            saveUserPropertyObStepValue(selection.step, selectedOption.optionName);

            mCurrentSelectionsArray.add(selection);
            currentPNOption = selectedOption;

        }
        // A choice leading to step 2 skips the remaining pages; with no network, nothing above was
        // recorded and only the popup appears.
        if (2 == selectedOption.nextStep) {
            goToStepSeven();
        } else {
            buildScreen(true, 1);
        }
    }

    private void goToStepSeven() {
        // With network, this draws the page for currentPNOption, then at once opens the main
        // screen and finishes; without network, the user stays on the current page with a notice.
        if (OpenUtils.isNetworkAvailable(PineappleBoardingActivityPineapple.this)) {
            buildScreen(true, 1);
            generatePlan();
        } else {
            PineappleRunTraclUtils.showPopup(this,
                    getString(R.string.p_no_inteenet_title),
                    getString(R.string.p_no_internet), getString(R.string.ok), null).hideCancelButton();
        }
    }

    private boolean onBackClicked() {
        final boolean wasHandled;
        PineappleBoardingActivityPineapple.PNOption selectedOption = null;

        if (mCurrentSelectionsArray.size() > 0) {
            // The last choice is dropped from a copy, which then replaces the list.
            List<PineappleBoardingActivityPineapple.PNSelection> tempSelections = new ArrayList<>(mCurrentSelectionsArray);
            tempSelections.remove(tempSelections.size() - 1);
            mCurrentSelectionsArray = (ArrayList) tempSelections;

            // Replaying the shorter path from the root gives the node to show. It is never null
            // because the walk starts at mPNOption, so any non-empty path counts as handled.
            selectedOption = findCurrentStep();
        }

        wasHandled = selectedOption != null;
        if (wasHandled) {

            // Pending callbacks and messages on generatePlanHandler are cleared before the page
            // changes.
            cancelPlanGeneration();

            currentPNOption = selectedOption;
            // Direction -1 slides the pages the opposite way to a forward move.
            buildScreen(true, -1);
        }
        return wasHandled;
    }

    /**
     * For each recorded choice, moves to the child of the current node with the same optionName;
     * the last matching child wins, and a choice with no match leaves the node unchanged. For
     * example, path [{step 1, p_5}] leads from the root to its child named p_5, whose nextStep is
     * 2, and an empty path returns the root.
     */
    private PineappleBoardingActivityPineapple.PNOption findCurrentStep() {
        PineappleBoardingActivityPineapple.PNOption options = mPNOption;
        for (PineappleBoardingActivityPineapple.PNSelection selection : mCurrentSelectionsArray) {
            for (PineappleBoardingActivityPineapple.PNOption option : options.nextPNOptions) {
                // Names are int resource ids or int markers, so == compares their values.
                if (option.optionName == selection.selection) {
                    options = option;
                }
            }
        }
        return options;
    }


    /**
     * Opens the main activity and finishes on-boarding, so this screen is not left on the back
     * stack.
     */
    private void generatePlan() {

        Intent intent = new Intent(this, PineappleMainActivityPineapple.class);
        startActivity(intent);
        finish();
    }

    private void cancelPlanGeneration() {
        generatePlanHandler.removeCallbacksAndMessages(null);
    }

    /**
     * step is the page number the choice was made on; selection is the chosen option's name,
     * either a string resource id or a marker.
     */
    private class PNSelection {
        int step;
        int selection;
    }

    // Builds the tree of on-boarding questions, each option pointing to the options of the next step
    private void createSteps() {
        // Shared tail of every branch: the profile marker (999) leads to step 7, whose only child
        // is the 1000 marker with no further options. stepSix is this same array, so all
        // sixth-step choices point at one set of node instances.
        PineappleBoardingActivityPineapple.PNOption[] stepSeven =
                {new PineappleBoardingActivityPineapple.PNOption(OPTION_SHOW_PROFILE, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(1000, null, OPTION_SHOW_PROFILE)}, 7)};
        PineappleBoardingActivityPineapple.PNOption[] stepSix = stepSeven;

        // This node is a child of both stepFourShape and stepFourLoose.
        PineappleBoardingActivityPineapple.PNOption stepFiveShapeStable =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_highi, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_30, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_45, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_60, stepSix, 6)}, 5);

        PineappleBoardingActivityPineapple.PNOption stepFourShape =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_shape, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_stable, stepSix, 6), stepFiveShapeStable}, 4);
        PineappleBoardingActivityPineapple.PNOption stepFourLoose =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_loose, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_stable, stepSix, 6), stepFiveShapeStable}, 4);
        PineappleBoardingActivityPineapple.PNOption stepFourRaceFurther =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_further, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_21, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_big_m, stepSix, 6)}, 4);
        PineappleBoardingActivityPineapple.PNOption stepFourRaceFast =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_fast, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_5k_run, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_10k_run, stepSix, 6)}, 4);
        PineappleBoardingActivityPineapple.PNOption stepFourRace =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_race, new PineappleBoardingActivityPineapple.PNOption[]{stepFourRaceFurther, stepFourRaceFast}, 3);
        PineappleBoardingActivityPineapple.PNOption stepFourCard =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_card, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_30, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_45, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_60, stepSix, 6)}, 5);
        PineappleBoardingActivityPineapple.PNOption stepFourFun =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_fun, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_30, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_45, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_60, stepSix, 6)}, 5);

        PineappleBoardingActivityPineapple.PNOption stepThree =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_60_plus, new PineappleBoardingActivityPineapple.PNOption[]{stepFourShape, stepFourLoose, stepFourRace, stepFourCard, stepFourFun}, 2);

        PineappleBoardingActivityPineapple.PNOption stepTwoFiveRace =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_race, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_further, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_fast, stepSix, 6)}, 3);
        PineappleBoardingActivityPineapple.PNOption stepTwoFive =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_5_k, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_shape, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_loose, stepSix, 6), stepTwoFiveRace, new PineappleBoardingActivityPineapple.PNOption(R.string.p_card, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_fun, stepSix, 6)}, 2);
        PineappleBoardingActivityPineapple.PNOption stepTwoFifteen =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_10_15, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_run, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_loose, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_race, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_card, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_fun, stepSix, 6)}, 2);
        PineappleBoardingActivityPineapple.PNOption stepTwo =
                new PineappleBoardingActivityPineapple.PNOption(R.string.p_5, new PineappleBoardingActivityPineapple.PNOption[]{new PineappleBoardingActivityPineapple.PNOption(R.string.p_run, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_loose, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_race, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_card, stepSix, 6), new PineappleBoardingActivityPineapple.PNOption(R.string.p_fun, stepSix, 6)}, 2);

        // Root of the tree, with no name (-1) and nextStep 1, the first page; the step-1 page
        // offers only its first child, p_5.
        PineappleBoardingActivityPineapple.PNOption stepOne =
                new PineappleBoardingActivityPineapple.PNOption(-1,
                        new PineappleBoardingActivityPineapple.PNOption[]{stepTwo, stepTwoFifteen, stepTwoFive, stepThree}, 1);

        mPNOption = stepOne;
    }

    private void saveUserPropertyObStepValue(int step, int optionName) {
        // 999 and 1000 are markers from createSteps, not string ids, so they never reach
        // getString; steps outside 1–5 save nothing.
        if (optionName != 999 && optionName != 1000) {
            String value = getString(optionName);
            // Keyed by the page the answer was given on; for example, an answer on page 1 goes to
            // the how-much-can-you-run key.
            switch (step) {
                case 1:
                    PineAppleUserActivityManager.getInstance().setOnBoardingStepValue(
                            "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_HOW_MUCH_CAN_YOU_RUN_TODAY", value);
                    break;
                case 2:
                    PineAppleUserActivityManager.getInstance().setOnBoardingStepValue(
                            "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_WHAT_IS_THE_REASON", value);
                    break;
                case 3:
                    PineAppleUserActivityManager.getInstance().setOnBoardingStepValue(
                            "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_WHICH_WOULD_YOU_LIKE_TO_ACHIEVE", value);
                    break;
                case 4:
                    PineAppleUserActivityManager.getInstance().setOnBoardingStepValue(
                            "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_WHICH_WORKOUT_YOU_PREFER", value);
                    break;
                case 5:
                    PineAppleUserActivityManager.getInstance().setOnBoardingStepValue(
                            "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_OB_HOW_LONG_YOU_WANT_TO_RUN", value);
                    break;
            }
        }
    }

    /**
     * Tree node: optionName labels the choice, nextPNOptions are the choices offered next (null at
     * the leaf), and nextStep is the page reached by choosing it.
     */
    private class PNOption {

        int optionName;
        PineappleBoardingActivityPineapple.PNOption[] nextPNOptions;
        int nextStep;

        PNOption(int question, PineappleBoardingActivityPineapple.PNOption[] options, int step) {
            this.optionName = question;
            this.nextPNOptions = options;
            this.nextStep = step;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PineappleBoardingActivityPineapple.PNOption)) return false;

            PineappleBoardingActivityPineapple.PNOption option = (PineappleBoardingActivityPineapple.PNOption) obj;
            // Arrays.equals calls equals on each child, so two nodes match only when their whole
            // subtrees match.
            return option.optionName == optionName && Arrays.equals(option.nextPNOptions, nextPNOptions) && option.nextStep == nextStep;
        }
    }

    public static class PNUtils {

        private static final String PREFS_KEY_LAST_GENERATED_PLAN_FOR_EXPLANATION_DIALOG = "com.jalnodex.gpstracker.runningtracker.ob.PREFS_KEY_LAST_GENERATED_PLAN_FOR_EXPLANATION_DIALOG";

        PNUtils() {
        }

        @Nullable
        public static Dialog getExplanationDialog(Context context) {

            // A dialog is returned only when the stored plan id is exactly -3; with nothing
            // stored, the default is ON_BOARDING_PLAN_NONE and the result is null.
            if (-3 != PineappleRunTraclUtils.getSharedPreferences().getInt(
                    PREFS_KEY_LAST_GENERATED_PLAN_FOR_EXPLANATION_DIALOG, ON_BOARDING_PLAN_NONE)) {
                return null;
            }

            Dialog dialog = new OBExplanationDialog(context);
            ((OBExplanationDialog) dialog).setText(R.string.p_5_week);
            return dialog;
        }

        /**
         * Package-level setter for the plan id that getExplanationDialog checks.
         */
        static void setLatestGeneratedPlan(int id) {

            PineappleRunTraclUtils.writeToPreference(PREFS_KEY_LAST_GENERATED_PLAN_FOR_EXPLANATION_DIALOG, id);
        }

        private static class OBExplanationDialog extends Dialog implements DialogInterface.OnShowListener {

            OBExplanationDialog(Context context) {
                super(context, R.style.myDialog);
                setOnShowListener(this);
                setContentView(R.layout.pineapple_dialog_exp);
                if (getWindow() != null) {
                    // Replaces the dialog window's default background with a transparent one.
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                findViewById(R.id.ob_explanation_dialog_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            /**
             * The constructor has already set the content view, so the text view exists by the
             * time this is called.
             */
            public void setText(@StringRes final int text) {
                ((TextView) findViewById(R.id.ob_explanation_dialog_text)).setText(text);
            }


            @Override
            public void onShow(DialogInterface dialog) {
                // Showing the dialog resets the stored id to ON_BOARDING_PLAN_NONE, so
                // getExplanationDialog returns null afterwards until -3 is stored again.
                PineappleBoardingActivityPineapple.PNUtils.setLatestGeneratedPlan(PineappleBoardingActivityPineapple.ON_BOARDING_PLAN_NONE);
            }
        }
    }
}
