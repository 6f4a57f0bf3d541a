/*
 * Gives Android views a touch-feedback background. One path resolves the theme's selectable-item
 * (optionally borderless) drawable and sets it directly; the other returns a RippleBuilder that
 * collects color, mask and maximum radius, then on create() wraps the view's current background in
 * a RippleDrawable. Both paths do nothing and return false below Lollipop.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndroidRippleView {

    private AndroidRippleView() {
    }

    public static RippleBuilder on(View view) {
        return on(view, true);
    }

    /**
     * The isSet flag is stored on the builder and gates create(), so false yields a builder whose
     * create() always returns false.
     */
    public static RippleBuilder on(View view, boolean isSet) {
        return new RippleBuilder(view, isSet);
    }

    public static boolean setSelectableBackground(Context context, View view) {
        return setSelectableBackground(context, view, true);
    }

    /**
     * Returns true once the attribute is resolved, even when view is null and nothing was set;
     * false for a null context, an older platform or a null TypedArray.
     */
    public static boolean setSelectableBackground(Context context, View view, boolean isBorderLess) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
            int[] attributes = isBorderLess ? new int[]{android.R.attr.selectableItemBackgroundBorderless} : new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArray = context.obtainStyledAttributes(attributes);
            if (typedArray == null) {
                return false;
            }
            Drawable backgroundDrawable = typedArray.getDrawable(0);
            // The drawable is read before recycling because a recycled TypedArray must not be read
            // again.
            typedArray.recycle();
            if (view != null) {
                view.setBackground(backgroundDrawable);
            }
            return true;
        }
        return false;
    }

    public static class RippleBuilder {

        private View mView;
        /**
         * Default ripple color is opaque black unless setColor is called.
         */
        private int mColor = Color.parseColor("#000000");
        private Drawable mMask;
        /**
         * Zero means unset: setRadius ignores any value that is not positive.
         */
        private int mMaxRadius;
        private boolean mSet;
        RippleDrawable mRippleDrawable;

        public RippleBuilder(View view, boolean isSet) {
            mView = view;
            mSet = isSet;
        }

        public RippleBuilder setColor(int color) {
            mColor = color;
            return this;
        }

        public RippleBuilder setMask(Drawable mask) {
            mMask = mask;
            return this;
        }

        public RippleBuilder setMaxRadius(int maxRadius) {
            mMaxRadius = maxRadius;
            return this;
        }

        public boolean create() {
            if (mView != null && mSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final ColorStateList colorStateList = ColorStateList.valueOf(mColor);
                // The existing background becomes the ripple's content layer, so calling create()
                // twice nests the first ripple inside the second.
                mRippleDrawable = new RippleDrawable(colorStateList, mView.getBackground(), mMask);
                // Runs after mRippleDrawable is assigned because setRadius reflects on that
                // instance.
                setRadius(mMaxRadius);
                mView.setBackground(mRippleDrawable);
                return true;
            }
            return false;
        }

        private void setRadius(int radius) {
            if (radius > 0) {
                Method method;
                try {
                    // setMaxRadius is found by reflection on the drawable's runtime class; any
                    // failure is only printed, leaving the platform's default radius.
                    method = Class.forName(mRippleDrawable.getClass().getName()).getMethod("setMaxRadius", int.class);
                    method.invoke(mRippleDrawable, radius);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
