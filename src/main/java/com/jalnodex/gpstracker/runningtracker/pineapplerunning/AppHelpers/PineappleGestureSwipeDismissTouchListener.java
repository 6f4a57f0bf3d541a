/*
 * Tracks one touch at a time through the down, move and up events passed to onTouch. The start
 * point, a VelocityTracker and a swiping flag live in fields that reset clears after every up or
 * cancel. A down is taken only if canDismiss allows it, and moves become a swipe once they pass
 * the touch slop mostly sideways in an allowed direction. The up then chooses between dismiss,
 * animate back and click. The DismissCallbacks receive every outcome together with the token given
 * at construction.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRunAnimation.PineappleBaseAnimatorListener;

/**
 * Touch listener that lets a view be swiped away horizontally. The view follows the finger; a
 * swipe past a third of its width, or a fling, in an allowed direction animates it out and calls
 * onDismiss, after which the view is put back in place. A touch that never turns into a swipe
 * calls performOnClick. Any other release animates the view back.
 */
public class PineappleGestureSwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * Values of the direction argument: which way the view may be swiped.
     */
    public static final int SWIPE_DIRECTION_BOTH = 0;
    public static final int SWIPE_DIRECTION_RIGHT = 1;
    public static final int SWIPE_DIRECTION_LEFT = 2;

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    private final int mSwipeDirection;
    private boolean mShowAlphaDuringSwipe = true;

    /**
     * Starts at 1 and is read again from the view on each touch while below 2, so a touch before
     * layout, when the width is still 0, does not fix it for good.
     */
    private int mViewWidth = 1;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * The slop, signed by swipe direction, is subtracted from the drag so the view starts moving
     * from where the swipe was recognised instead of jumping; with slop 16 and deltaX 20 the view
     * moves 4 px.
     */
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;

    public PineappleGestureSwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks, int swipeDirection) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The fling threshold is sixteen times the system minimum, so only fast flicks dismiss;
        // with a system minimum of 50 px/s, a fling needs 800 px/s.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Duration of every animation here, taken from the platform short animation time.
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
        mSwipeDirection = swipeDirection;
    }

    /**
     * With false the view keeps full opacity while it is dragged and dismissed.
     */
    public void setWhetherToShowAlphaDuringSwipeOrNot(boolean showAlpha) {
        mShowAlphaDuringSwipe = showAlpha;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Nothing is tracked, and the touch is not taken, when the view may not be
                // dismissed now.
                if (!mCallbacks.canDismiss(mToken)) {
                    return false;
                }
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(motionEvent);
                // Returning true takes the down, so the rest of the gesture is delivered to this
                // listener.
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // No tracker means the down was refused, so the up is ignored.
                if (mVelocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // Velocity in pixels per second, the unit of the fling limits.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance is tested first: with a width of 900 px, a drag of -350 px passes 300
                // px and dismisses to the left.
                if (mSwiping && Math.abs(deltaX) > mViewWidth / 3f) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mSwiping && mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX) {
                    // A fling counts only when it goes the same way as the drag.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }

                // Checked again because a drag can end on the forbidden side: in right-only mode,
                // a swipe that starts rightwards and is dragged back left past a third gives
                // dismissRight false and animates back.
                if (dismiss && isDirectionAllowed(dismissRight)) {
                    mView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(mShowAlphaDuringSwipe ? 0 : 1)
                            .setDuration(mAnimationTime)
                            .setListener(new PineappleBaseAnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The animator keeps its listener for later animations, so it
                                    // is cleared before the callback to keep onDismiss from firing
                                    // again.
                                    mView.animate().setListener(null);
                                    mCallbacks.onDismiss(mView, mToken);
                                    // The view stays in the layout, so it is put back once the
                                    // callback has run.
                                    mView.setTranslationX(0);
                                    mView.setAlpha(1);
                                }
                            });
                } else if (mSwiping) {
                    animateBack();
                } else {
                    // A touch that never became a swipe counts as a click, however long it was
                    // held.
                    mCallbacks.performOnClick(mView);
                }
                // Runs at once; the dismiss animation goes on by itself after the tracking state
                // is cleared.
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                animateBack();
                reset();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // Starts a swipe only when sideways travel passes the slop and vertical travel
                // stays under half of it; with slop 16 and deltaX 30, deltaY 10 starts one but
                // deltaY 20 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2
                        && isDirectionAllowed(deltaX > 0)) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    if (mView.getParent() != null) {
                        // Stops a scrolling parent from taking over the gesture once the swipe has
                        // begun.
                        mView.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // Cancels the pressed state of the view's children.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    float translationX = deltaX - mSwipingSlop;
                    // The view never moves against the allowed direction.
                    if (mSwipeDirection == SWIPE_DIRECTION_RIGHT) {
                        translationX = Math.max(0, translationX);
                    } else if (mSwipeDirection == SWIPE_DIRECTION_LEFT) {
                        translationX = Math.min(0, translationX);
                    }
                    mView.setTranslationX(translationX);
                    if (mShowAlphaDuringSwipe) {
                        // The view is fully transparent at half its width: with width 800 and
                        // deltaX 200, alpha is 1 - 400/800 = 0.5.
                        mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    }
                    // Events are consumed only while swiping; otherwise false leaves them to the
                    // view itself.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Any value other than RIGHT or LEFT allows both directions.
     */
    private boolean isDirectionAllowed(boolean toRight) {
        switch (mSwipeDirection) {
            case SWIPE_DIRECTION_RIGHT:
                return toRight;
            case SWIPE_DIRECTION_LEFT:
                return !toRight;
            default:
                return true;
        }
    }

    private void animateBack() {
        // Clearing the listener keeps an earlier dismiss listener from firing when this animation
        // ends.
        mView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    private void reset() {
        // mViewWidth and mSwipingSlop are kept; mSwipingSlop is set again before the next swipe
        // uses it.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mSwiping = false;
    }

    public interface DismissCallbacks {
        /**
         * Asked at the start of each touch; false leaves the touch untouched.
         */
        boolean canDismiss(Object token);

        /**
         * The view was swiped past the threshold and has animated out.
         */
        void onDismiss(View view, Object token);

        /**
         * The view was touched and released without a swipe.
         */
        void performOnClick(View view);
    }
}
