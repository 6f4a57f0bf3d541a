/*
 * Shows the workouts of the first level of the current run plan as swipeable pages, with prev and
 * next arrows, a title and a completion mark. setup must run first, because it loads workoutsList
 * from DataManager, attaches an inner PagerAdapter and shows the given page. Whenever a page is
 * selected, by a swipe or by an arrow tap, the title, mark and arrow state are refreshed from that
 * page's workout, and the optional callback gets the index. Each page is built on demand. A
 * special day gets an inflated title and description layout, and any other day gets a
 * PineappleWorkoutDetailsView.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleWorkoutDetailsView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

import java.util.ArrayList;

/**
 * The holder itself is the pager's page listener and the click listener for both arrows, so every
 * navigation path ends in onPageSelected.
 */
public class PineappleWorkoutDetailsViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Context context;

    private TextView tvTitle;
    private ImageView vMark;
    private ViewPager mPager;
    private ImageView prev;
    private ImageView next;

    /**
     * Stays null until setup runs. The adapter, the arrow logic and onPageSelected all index into
     * it, so none of them work before setup.
     */
    public ArrayList<PineappleWorkoutInfo> workoutsList;

    /**
     * May be null; onPageSelected checks before notifying.
     */
    private OnPNWorkoutSelectedCallback callback;

    public PineappleWorkoutDetailsViewHolder(Context context, View itemView, OnPNWorkoutSelectedCallback callback) {
        super(itemView);

        this.context = context;
        this.callback = callback;

        this.tvTitle = OpenUtils.findView(itemView, R.id.vh_workout_details_title);
        this.vMark = OpenUtils.findView(itemView, R.id.vh_workout_details_v_mark);
        this.mPager = OpenUtils.findView(itemView, R.id.vh_workout_details_pager);
        this.prev = OpenUtils.findView(itemView, R.id.vh_workout_details_prev);
        this.next = OpenUtils.findView(itemView, R.id.vh_workout_details_next);

        // Both arrows share onClick, which tells them apart by view id.
        this.prev.setOnClickListener(this);
        this.next.setOnClickListener(this);
    }

    /**
     * pageNumber must be a valid index into workoutsList, or the get below throws
     * IndexOutOfBoundsException. The title and arrows are set here directly for the initial page.
     */
    public void setup(int pageNumber) {
        this.workoutsList = DataManager.getInstance().getCurrentRunPlan().getLevelsArray().get(0).getWorkoutsArray();

        this.mPager.addOnPageChangeListener(this);

        PagerAdapter adapter = new PNPagerAdapter();
        this.mPager.setAdapter(adapter);

        this.mPager.setCurrentItem(pageNumber);

        // Integer division turns the workout time into whole minutes, truncating. For example,
        // 1790 gives 29.
        int totalTime = this.workoutsList.get(pageNumber).totalWorkoutTime()/60;
        setPageTitle(this.workoutsList.get(pageNumber), totalTime);

        updateArrowButtons(pageNumber);
    }

    /**
     * A null workout leaves the title and the completion mark unchanged.
     */
    private void setPageTitle(PineappleWorkoutInfo workoutInfo, int totalMinutes) {
        if (workoutInfo != null) {
            int currWeekPosition = workoutInfo.getWeekNumber();
            int currDayPosition = workoutInfo.getDayNumber();

            // A nonzero week and day give a title such as "<week> 2 - <day> 3, <subtitle>".
            // Otherwise the title uses the workout ID plus one, so ID 0 shows as
            // "<start_run_option> 1, 25 <min>".
            if(currWeekPosition != 0 && currDayPosition != 0) {
                String subtitle;
                // Ordinary days show their length in minutes. Special days are checked in this
                // order: stretch, then power, then rest. A special day that matches none of them
                // gets an empty subtitle, so the title ends in ", ".
                if(!DataManager.getInstance().isSuperDayForWorkout(workoutInfo)) {
                    subtitle = totalMinutes + " " + PineappleRunTraclUtils.getResources().getString(R.string.min);
                } else if(DataManager.getInstance().isWorkoutIsStretchDay(workoutInfo)) {
                    subtitle = PineappleRunTraclUtils.getResources().getString(R.string.stretch_power_day);
                } else if(DataManager.getInstance().isWorkoutIsPowerDay(workoutInfo)) {
                    subtitle = PineappleRunTraclUtils.getResources().getString(R.string.power_day);
                } else if(DataManager.getInstance().isWorkoutIsRest(workoutInfo)) {
                    subtitle = PineappleRunTraclUtils.getResources().getString(R.string.rest_day);
                } else {
                    subtitle = "";
                }

                this.tvTitle.setText(String.format("%s %s - %s %s, %s", PineappleRunTraclUtils.getResources().getString(R.string.week),
                        currWeekPosition, PineappleRunTraclUtils.getResources().getString(R.string.day), currDayPosition, subtitle));
            } else {
                String min = PineappleRunTraclUtils.getResources().getString(R.string.min);

                this.tvTitle.setText(String.format("%s %s, %s", PineappleRunTraclUtils.getResources().getString(R.string.start_run_option),
                        workoutInfo.getWorkoutID() + 1, totalMinutes + " " + min));
            }

            // The check mark is shown only when DataManager reports the workout as finished, and
            // is hidden otherwise.
            boolean isPageEndButton = DataManager.getInstance().didFinishWorkout(workoutInfo);
            this.vMark.setVisibility(!isPageEndButton ? View.GONE : View.VISIBLE);
        }
    }

    //LOGIC

    private void updateArrowButtons(int currentPage) {
        // For a list of 5, page 4 disables next, page 0 disables prev, and pages 1 to 3 enable
        // both. With a single workout both are disabled. A disabled arrow stops being clickable
        // and switches to its greyed drawable.
        int maxDays = this.workoutsList.size();

        boolean shouldBlockNext = currentPage == maxDays -1;
        boolean shouldBlockPrev = currentPage == 0;

        this.prev.setClickable(!shouldBlockPrev);
        this.prev.setImageResource(shouldBlockPrev ? R.drawable.pineapple_run_details_arrow_left_db : R.drawable.pineapple_run_details_arrow_left);

        this.next.setClickable(!shouldBlockNext);
        this.next.setImageResource(shouldBlockNext ? R.drawable.pineapple_run_details_arrow_right_db : R.drawable.pineapple_run_details_arrow_right);
    }

    /**
     * Does nothing on the first page. Otherwise it smooth-scrolls back one page, and the page
     * change also reaches onPageSelected through the registered listener, which refreshes the
     * title and notifies the callback.
     */
    private void prevDayClicked() {
        if(this.mPager != null) {
            int currIndex = this.mPager.getCurrentItem();

            if(currIndex > 0) {
                this.mPager.setCurrentItem(currIndex - 1, true);

                int newIndex = currIndex - 1;
                updateArrowButtons(newIndex);
            }
        }
    }

    private void nextDayClicked() {
        if(this.mPager != null) {
            int currIndex = this.mPager.getCurrentItem();

            // Same bound on the last index as updateArrowButtons, so a tap on the last page is
            // ignored even if the arrow were still clickable.
            if(currIndex < this.workoutsList.size() - 1) {
                this.mPager.setCurrentItem(currIndex + 1, true);

                int newIndex = currIndex + 1;
                updateArrowButtons(newIndex);
            }
        }
    }

    // LISTENERS

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Fires for swipes and for arrow taps alike. It is the only place the callback is told about a
     * change of day.
     */
    @Override
    public void onPageSelected(int position) {
        int totalTime = this.workoutsList.get(position).totalWorkoutTime()/60;
        setPageTitle(this.workoutsList.get(position), totalTime);

        updateArrowButtons(position);

        if(callback != null) {
            callback.daySelected(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // An id matches at most one of the two checks, so a tap moves the pager by one page at
        // most.
        if(v.getId() == R.id.vh_workout_details_prev) {
            prevDayClicked();
        }

        if(v.getId() == R.id.vh_workout_details_next) {
            nextDayClicked();
        }
    }

    // UTILS

    public View getPageViewForWorkoutInfo(PineappleWorkoutInfo workoutInfo) {
        if(DataManager.getInstance().isSuperDayForWorkout(workoutInfo)) {
            // Inflated without a parent; instantiateItem adds it to the pager container
            // afterwards.
            View superDayView = LayoutInflater.from(context).inflate(R.layout.pineapple_workout_details_view, null, false);
            TextView tvTitle = OpenUtils.findView(superDayView, R.id.page_workout_details_special_view_title);
            TextView tvDesc = OpenUtils.findView(superDayView, R.id.page_workout_details_special_view_text);

            String superDayTitle = "";
            String superDayDesc = "";

            // The codes 11, 12 and 13 only select matching title and description strings from the
            // two lookups below. A special day matching none of these checks shows empty text.
            if(DataManager.getInstance().isWorkoutIsRest(workoutInfo)) {
                superDayTitle = getSpecialTitleForActivityType(11);
                superDayDesc = getSpecialDescriptionForActivityType(11);
            } else if(DataManager.getInstance().isWorkoutIsPowerDay(workoutInfo)) {
                superDayTitle = getSpecialTitleForActivityType(12);
                superDayDesc = getSpecialDescriptionForActivityType(12);
            } else if(DataManager.getInstance().isWorkoutIsStretchDay(workoutInfo)) {
                superDayTitle = getSpecialTitleForActivityType(13);
                superDayDesc = getSpecialDescriptionForActivityType(13);
            }

            tvTitle.setText(superDayTitle);
            tvDesc.setText(superDayDesc);

            return superDayView;
        }

        // The false flag is passed through to loadNewWorkout as given.
        PineappleWorkoutDetailsView pineappleWorkoutDetailsView = new PineappleWorkoutDetailsView(context);
        pineappleWorkoutDetailsView.loadNewWorkout(workoutInfo, false);

        return pineappleWorkoutDetailsView;
    }

    private String getSpecialTitleForActivityType(int activityType) {
        switch (activityType) {
            case 11: return PineappleRunTraclUtils.getResources().getString(R.string.rest_day_title);
            case 12: return PineappleRunTraclUtils.getResources().getString(R.string.power_day_title);
            case 13: return PineappleRunTraclUtils.getResources().getString(R.string.stretch_power_day_title);
        }

        // Codes other than 11, 12 and 13 give an empty string, as does the description lookup.
        return "";
    }

    private String getSpecialDescriptionForActivityType(int activityType) {
        switch (activityType) {
            case 11: return PineappleRunTraclUtils.getResources().getString(R.string.rest_day_description);
            case 12: return PineappleRunTraclUtils.getResources().getString(R.string.power_day_description);
            case 13: return PineappleRunTraclUtils.getResources().getString(R.string.stretch_power_day_description);
        }

        return "";
    }

    /**
     * Each page's view is its own key object, so isViewFromObject compares identity and
     * destroyItem removes that same view from the container.
     */
    private class PNPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reads the holder's workoutsList at call time, so the page count follows whatever
            // list setup last loaded.
            return workoutsList.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPageViewForWorkoutInfo(workoutsList.get(position));
            container.addView(view);

            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The index passed is the selected page, which is also the position in workoutsList.
     */
    public interface OnPNWorkoutSelectedCallback {
        void daySelected(int pageSelected);
    }

}
