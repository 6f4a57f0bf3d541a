/*
 * Builds a horizontal tab bar whose buttons depend on which capability interfaces a sharing
 * category implements, and reports the chosen tab as an integer type code. setCategory rebuilds
 * the buttons, then selects the first one through onClick, which highlights its icon, slides the
 * arrow under it and notifies the callback. Type codes 1001, 1002 and 1003 are mapped to view ids
 * and back, so a button's id is the only link from a clicked view to its type.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIElement;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIImageable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIStatsable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNITextable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.SharingAbstCategory;

import java.util.ArrayList;

public class BottomMenu extends FrameLayout implements View.OnClickListener {
    public interface OnItemClickCallback {
        void itemCLicked(int type);
    }

    /**
     * Type codes of the current buttons in display order; cleared and refilled on each setCategory
     * call.
     */
    private ArrayList<Integer> barItems = new ArrayList<>();

    private ImageView arrow;
    private LinearLayout container;
    private OnItemClickCallback clickCallback;

    /**
     * When true, onInterceptTouchEvent claims every touch, so no button receives clicks.
     */
    private boolean lockView;

    /**
     * Set this before setCategory, because that call already fires a click for the first button,
     * and a null callback misses it.
     */
    public void setClickCallback(OnItemClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public BottomMenu(Context context) {
        this(context, null);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stacks the full-size button row under a 15dp arrow pinned to the top edge; the arrow stays
     * hidden until a category yields more than one button.
     */
    private void init() {
        setBackgroundColor(PNShareUtils.getColor(getContext(), R.color.white));

        //Container for icons
        container = new LinearLayout(getContext());
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);

        arrow = new ImageView(getContext());
        LayoutParams arrowParams = new LayoutParams(PNShareUtils.dpToPix(getContext(), 15),
                PNShareUtils.dpToPix(getContext(), 15));
        arrowParams.gravity = Gravity.TOP;
        arrow.setLayoutParams(arrowParams);
        arrow.setImageDrawable(PNShareUtils.getDrawable(getContext(), R.drawable.down_blue_arrow));
        arrow.setVisibility(GONE);
        addView(arrow);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return lockView;
    }

    public void lockView(boolean lock) {
        lockView = lock;
    }

    /**
     * Each capability adds at most one type, in the fixed order 1001, 1002, 1003. Buttons are
     * built only when two or more types qualify; with zero or one the row stays empty and no click
     * fires. For example, a category that is PNIImageable and PNITextable gets 1001 and 1003, and
     * 1001 becomes active.
     */
    public void setCategory(SharingAbstCategory category) {
        container.removeAllViewsInLayout();
        barItems.clear();

        if (category instanceof PNIElement || category instanceof PNIImageable)
            barItems.add(1001);

        if (category instanceof PNIStatsable) {
            PNIStatsable catStats = (PNIStatsable)category;
            // One stats option, or a null array, adds no 1002 tab.
            if (catStats.getStatsOptions() != null && catStats.getStatsOptions().length > 1)
                barItems.add(1002);
        }

        if (category instanceof PNITextable)
            barItems.add(1003);

        if (barItems.size() > 1) {
            arrow.setVisibility(VISIBLE);
            for (Integer item : barItems)
                addButton(item, category);
            // Selecting the first button runs the same path as a user tap, callback included.
            onClick(container.getChildAt(0));
        }
    }

    /**
     * Zero width with weight 1 splits the row evenly among buttons, the same equal split getXValue
     * assumes when placing the arrow.
     */
    private void addButton(int type, SharingAbstCategory category){
        View button = inflate(getContext(), R.layout.bottom_menu_button, null);
        button.setId(getItemIDForType(type));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        button.setLayoutParams(params);
        button.setOnClickListener(this);

        ImageView icon = PNShareUtils.findView(button, R.id.botBar_icon);
        icon.setImageDrawable(getItemDrawableForType(type));

        TextView text = PNShareUtils.findView(button, R.id.botBar_tv);
        // Only the 1001 button of a PNIElement category shows the element's own title; a 1001
        // button of a category that is only PNIImageable gets the empty string from
        // getItemTextForType.
        if (type == 1003 || type == 1002 || !(category instanceof PNIElement))
            text.setText(getItemTextForType(type));
        else
            text.setText(((PNIElement) category).getTitle(getContext()));

        container.addView(button);
    }

    @Override
    public void onClick(View v) {
        // An unknown id yields type -1, which is still passed to the callback.
        int type = getItemTypeForID(v.getId());
        setActiveIcon(v.getId());

        if (clickCallback != null)
            clickCallback.itemCLicked(type);
    }

    /**
     * If no button id matches, every icon is deactivated and the arrow goes to index 0.
     */
    private void setActiveIcon(int activeViewID) {
        int activeViewIndex = 0;

        for (int i = 0; i < container.getChildCount(); i++) {
            View cur = container.getChildAt(i);
            int id = cur.getId();

            ImageView icon = PNShareUtils.findView(cur, R.id.botBar_icon);
            icon.setActivated(id == activeViewID);

            if (id == activeViewID)
                activeViewIndex = i;
        }
        animateArrow(activeViewIndex);
    }

    private String getItemTextForType(int type) {
        switch (type) {
            case 1003:
                return PNShareUtils.getResources(getContext()).getString(R.string.bar_text);
            case 1002:
                return PNShareUtils.getResources(getContext()).getString(R.string.bar_stats);
        }
        return "";
    }

    private Drawable getItemDrawableForType(int type) {
        switch (type) {
            case 1001:
                return PNShareUtils.getDrawable(getContext(), R.drawable.nav_sharetype_bg);
            case 1002:
                return PNShareUtils.getDrawable(getContext(), R.drawable.nav_sharetype_stats);
            case 1003:
                return PNShareUtils.getDrawable(getContext(), R.drawable.nav_sharetype_text);
        }
        return null;
    }

    private void animateArrow(int viewIndex) {
        float arrowX = getXValue(viewIndex);
        arrow.animate()
                .x(arrowX)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator(2f))
                .start();
    }

    /**
     * Assumes the buttons share the full screen width equally and returns the centre of the given
     * slot, used as the arrow's left x: with a 1080 px screen and 3 buttons each slot is 360, so
     * index 1 gives 360 + 180 = 540.
     */
    private float getXValue(int viewIndex) {

        float x = 0;
        int dispWidth = PNShareUtils.getRealScreenSize(getContext())[0];
        int width = dispWidth / container.getChildCount();

        for (int i = 0; i < viewIndex; i++)
            x = x + width;
        x = x + width / 2;

        return x;
    }

    /**
     * Inverse of getItemTypeForID, so both must change together when a type is added; unknown
     * types give -1.
     */
    private int getItemIDForType(int type){
        switch (type) {
            case 1001:
                return R.id.bottom_bar_id_background;
            case 1002:
                return R.id.bottom_bar_id_stats;
            case 1003:
                return R.id.bottom_bar_id_text;
        }
        return -1;
    }

    private int getItemTypeForID(int id) {
        if (id == R.id.bottom_bar_id_background)
            return 1001;
        else if (id == R.id.bottom_bar_id_stats)
            return 1002;
        else if (id == R.id.bottom_bar_id_text)
            return 1003;
        return -1;
    }
}
