/*
 * A horizontal bar of equally wide tab buttons that reports which tab the user picks. Colours come
 * from the Pineapple_bnAttrs XML attributes when the view is inflated; the two text colours are
 * static, so they are shared by every bar and every NavButton, and a NavButton reads textColor
 * when it is constructed, so buttons should be created after the bar has loaded its attributes.
 * buildLayout numbers the buttons by list index and adds them; a click or selectPosition then goes
 * through setSelected, which recolours every button, hides the chosen one's badge and notifies the
 * listener only when the position changes.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.BottomNavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BottomNavigation.Interface.PineappleTabSelectListener;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleRunTextView;

import java.util.ArrayList;

public class PineappleBottomNavigation extends LinearLayout implements View.OnClickListener {

    private PineappleTabSelectListener listener;
    /**
     * Static, so the values from the last bar that set them apply to all bars and buttons.
     */
    public static int activeTextColor;
    public static int textColor;
    private int bgColor;
    private int currentSelectedPosition;

    public PineappleBottomNavigation(Context context) {
        this(context, null);
    }

    public PineappleBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PineappleBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setListener(PineappleTabSelectListener listener) {
        this.listener = listener;
    }

    public void selectPosition(int position) {
        setSelected(position);
    }

    private void initView(Context context, AttributeSet attrs) {
        // -1 matches no button position, so the first selection of any tab is reported.
        currentSelectedPosition = -1;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Pineapple_bnAttrs);

            // getIndexCount and getIndex visit only the attributes actually set, so a missing
            // background leaves bgColor at 0 and setBackgroundColor(0) makes the bar transparent;
            // missing text colours keep their previous static values.
            int n = typedArray.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = typedArray.getIndex(i);
                // Attribute indices: 0 = background, 1 = active text, 2 = inactive text
                switch (attr) {
                    case 1:
                        activeTextColor = typedArray.getColor(i, Color.BLACK);
                        break;
                    case 2:
                        textColor = typedArray.getColor(i, Color.BLACK);
                        break;
                    case 0:
                        bgColor = typedArray.getColor(i, Color.WHITE);
                        break;
                }
            }

            typedArray.recycle();
        }
        setBackgroundColor(bgColor);
    }

    public void buildLayout(ArrayList<NavButton> buttons) {
        if (buttons != null) {
            // Position is the list index, set before the button is added; selection and listener
            // callbacks use this index, e.g. the third button reports 2.
            for (int i = 0; i < buttons.size(); i++) {
                NavButton button = buttons.get(i);
                button.setPosition(i);
                addButton(button);
            }
        }
    }

    private void addButton(NavButton button) {
        // addView gives the child default LinearLayout params, which are then changed to width 0
        // and weight 1 so each of n buttons gets 1/n of the width and the full height.
        this.addView(button);
        ((LayoutParams) button.getLayoutParams()).width = 0;
        ((LayoutParams) button.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
        ((LayoutParams) button.getLayoutParams()).weight = 1f;
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NavButton) {
            setSelected(((NavButton) v).getPosition());
        }
    }

    private void setSelected(int position) {
        // Every child is cast to NavButton, so the bar must hold only NavButtons. E.g. with tabs 0
        // to 2, selecting 1 makes tab 1 active and hides its badge while tabs 0 and 2 turn
        // inactive; selecting 1 again recolours but does not call the listener.
        for (int i = 0; i < getChildCount(); i++) {
            NavButton n = (NavButton) getChildAt(i);
            if (n.getPosition() == position) {
                n.hideBadge();

                n.changeState(true);
                // currentSelectedPosition is updated only when a listener exists, so a tab chosen
                // before setListener is reported again the next time it is selected.
                if (position != currentSelectedPosition) {
                    if (listener != null) {
                        listener.onTabSelected(position);
                        currentSelectedPosition = n.getPosition();
                    }
                }
            } else {
                n.changeState(false);
            }
        }
    }

    /**
     * One tab: a FrameLayout holding a vertical icon-over-title column, with an optional badge
     * view added on top of it.
     */
    public static class NavButton extends FrameLayout {

        /**
         * Field initialisers run after super(context), so getContext() is already set here.
         */
        private LinearLayout root = new LinearLayout(getContext());
        private ImageView icon;
        private TextView badge;
        private PineappleRunTextView textView;
        private int position;

        public NavButton(Context context, TextView badge) {
            this(context);
            this.badge = badge;
            // Added after the column built in this(context), so the badge is drawn above it.
            this.addView(badge);
        }

        public NavButton(Context context) {
            super(context);
            root.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            setPadding(context, false);
            addView(root);

            // Resolves the theme's borderless selectable background; if the theme lacks it, the id
            // is 0 and setBackgroundResource(0) leaves the button with no background.
            TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
            setBackgroundResource(typedArray.getResourceId(0, 0));
            setClickable(true);
            typedArray.recycle();


            //Icon
            LayoutParams layoutParams = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.bn_icon_size), context.getResources().getDimensionPixelSize(R.dimen.bn_icon_size));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setLayoutParams(layoutParams);
            root.addView(icon);

            //Title
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView = new PineappleRunTextView(context);
            textView.setLayoutParams(layoutParams);
            textView.setFont("pineapple_regular");
            // getDimension already returns pixels, so the size is applied as PX to avoid scaling
            // it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bn_text_size));
            // Uses the static inactive colour as it stands when this button is built.
            textView.setTextColor(textColor);

            root.addView(textView);
        }

        public void hideBadge() {
            if (badge != null) {
                badge.setVisibility(GONE);
            }
        }

        /**
         * active picks bn_active_padding_top over bn_inactive_padding_top; the constructor passes
         * false and changeState does not call this, so the inactive top padding stays.
         */
        private void setPadding(Context context, boolean active) {
            root.setPadding(
                    context.getResources().getDimensionPixelSize(R.dimen.bn_padding_sides),
                    active ? context.getResources().getDimensionPixelSize(R.dimen.bn_active_padding_top) : context.getResources().getDimensionPixelSize(R.dimen.bn_inactive_padding_top),
                    context.getResources().getDimensionPixelSize(R.dimen.bn_padding_sides),
                    context.getResources().getDimensionPixelSize(R.dimen.bn_padding_bottom)
            );
        }

        /**
         * Returns this so calls chain, e.g. new NavButton(ctx).setIcon(id).setTitle(text).
         */
        public NavButton setIcon(int icon) {
            this.icon.setImageResource(icon);

            return this;
        }

        public NavButton setTitle(String titleText) {
            this.textView.setText(titleText);

            return this;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void changeState(boolean isSelected) {
            textView.setTextColor(isSelected ? activeTextColor : textColor);
            // This is View.setSelected on the button, not the bar's private setSelected; it marks
            // the button and its children selected for state-based drawables.
            setSelected(isSelected);
        }

    }

}
