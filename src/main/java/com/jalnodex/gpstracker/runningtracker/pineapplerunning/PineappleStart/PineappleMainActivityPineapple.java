/*
 * Hosts four tab fragments in one container, driven by the bottom navigation: every selection, by
 * tap or by selectPosition, reaches onTabSelected, which records the tab, clears the previous
 * tab's toolbar views, sets the title and replaces the fragment. mSelectedTab goes into the saved
 * state so a recreated screen marks the same tab without building a new fragment. The static
 * completion flag is checked on every resume to jump back to the run tab, and isAppLaunch is
 * handed only to the first run fragment created.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BottomNavigation.Interface.PineappleTabSelectListener;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BottomNavigation.PineappleBottomNavigation;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleMainManagerInitializer;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleMoreFrag;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleRunMainFragment;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleSettingsFragment;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleUserHistoryFragment;

import java.util.ArrayList;

/**
 * Main screen of the running section: a toolbar, the tab content and a bottom navigation with the
 * run, history, settings and more tabs. Back leaves for the categories screen.
 */
public class PineappleMainActivityPineapple extends PineappleBaseActivity implements PineappleTabSelectListener {

    /**
     * Set when a plan workout is completed; the next time this screen shows, it opens the run tab.
     */
    public static boolean gotocoachOnPlanWorkoutCompletion;

    private static final String KEY_SELECTED_TAB = "main.selected.tab";
    /**
     * These positions must match the order the buttons are added in onCreate, since the navigation
     * reports a button's list index.
     */
    private static final int TAB_RUN = 0;
    private static final int TAB_HISTORY = 1;
    private static final int TAB_SETTINGS = 2;
    private static final int TAB_MORE = 3;

    private Toolbar mToolbar;
    private PineappleBottomNavigation mBottomNavigation;
    /**
     * Changed only by onTabSelected and by the restore in onCreate; written out in
     * onSaveInstanceState.
     */
    private int mSelectedTab;
    /**
     * True until the first run tab is made, which is the one shown as the app opens.
     */
    private boolean isAppLaunch = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The run tab reads the plans and the history from DataManager as soon as it is bound. The
        // categories screen opens this screen without the splash, so the managers are loaded here
        // when nothing loaded them before.
        if (!PineappleMainManagerInitializer.isInitialized()) {
            PineappleMainManagerInitializer.initializedInForeground(this);
        }
        setContentView(R.layout.activity_pineapple_main);
        setBackCanExitApp();

        mToolbar = getToolbar();

        mBottomNavigation = findViewById(R.id.main_activity_bottom_navigation);
        ArrayList<PineappleBottomNavigation.NavButton> buttons = new ArrayList<>();
        buttons.add(new PineappleBottomNavigation.NavButton(this).setIcon(R.drawable.main_tab_run).setTitle(getString(R.string.main_tab_run)));
        buttons.add(new PineappleBottomNavigation.NavButton(this).setIcon(R.drawable.main_tab_history).setTitle(getString(R.string.main_tab_history)));
        buttons.add(new PineappleBottomNavigation.NavButton(this).setIcon(R.drawable.main_tab_settings).setTitle(getString(R.string.main_tab_settings)));
        buttons.add(new PineappleBottomNavigation.NavButton(this).setIcon(R.drawable.main_tab_more).setTitle(getString(R.string.main_tab_more)));
        mBottomNavigation.buildLayout(buttons);

        if (savedInstanceState == null) {
            // The listener is attached before the first selection so that selecting the run tab
            // goes through onTabSelected and adds its fragment.
            mBottomNavigation.setListener(this);
            mBottomNavigation.selectPosition(TAB_RUN);
        } else {
            // The fragment manager has already restored the tab that was shown, so the bar only
            // marks it; the listener is attached afterwards so no new fragment replaces it.
            isAppLaunch = false;
            // Falls back to the run tab when the key is absent.
            mSelectedTab = savedInstanceState.getInt(KEY_SELECTED_TAB, TAB_RUN);
            // Needed because onTabSelected does not run for the restored tab, so nothing else sets
            // the title.
            setTitle(getTabTitle(mSelectedTab));
            mBottomNavigation.selectPosition(mSelectedTab);
            mBottomNavigation.setListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gotocoachOnPlanWorkoutCompletion) {
            // Cleared before selecting so a later resume does not switch tabs again; the flag is
            // static, so it is shared by every instance of this screen.
            gotocoachOnPlanWorkoutCompletion = false;
            mBottomNavigation.selectPosition(TAB_RUN);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to mark the same tab after recreation.
        outState.putInt(KEY_SELECTED_TAB, mSelectedTab);
    }

    @Override
    public void onTabSelected(int position) {
        mSelectedTab = position;
        // Cleared before the replace so the new tab's views go into empty containers.
        clearToolbarItems();
        setTitle(getTabTitle(position));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_activity_fragment_container, getFragmentForTab(position))
                .commit();
    }

    /**
     * The run tab asks for the location permission through this activity (see
     * PineappleRunTrackPermissionUtils), so the answer is handed on to the tab shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment in the manager receives the result, not only the visible one, so each
        // must check the request code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void goToHistory() {
        // Goes through the listener, so it has the same effect as tapping the history button.
        mBottomNavigation.selectPosition(TAB_HISTORY);
    }

    /**
     * Exposes the toolbar so tab fragments can reach it and add their own views.
     */
    public Toolbar getActionBarToolbar() {
        return mToolbar;
    }

    /**
     * Each tab puts its own views into the toolbar (the run tab the GPS and heart-rate indicators,
     * the history tab its "+" button), so those of the previous tab are removed first.
     */
    private void clearToolbarItems() {
        ViewGroup indicators = findViewById(R.id.toolbar_indicators_container);
        indicators.removeAllViews();
        LinearLayout rightButtons = findViewById(R.id.toolbar_right_buttons_container);
        rightButtons.removeAllViews();
        rightButtons.setOnClickListener(null);
        // The click listener and clickability are removed as well, so a tap on the emptied area
        // does not run the previous tab's action.
        rightButtons.setClickable(false);
    }

    private Fragment getFragmentForTab(int position) {
        switch (position) {
            case TAB_HISTORY:
                return new PineappleUserHistoryFragment();
            case TAB_SETTINGS:
                return new PineappleSettingsFragment();
            case TAB_MORE:
                return new PineappleMoreFrag();
            // The default covers TAB_RUN and any unknown position.
            default:
                PineappleRunMainFragment fragment = PineappleRunMainFragment.newInstance(isAppLaunch);
                // Reset right away, so only the first run fragment gets true; selecting the run
                // tab again, or any run fragment after a restore, gets false.
                isAppLaunch = false;
                return fragment;
        }
    }

    private String getTabTitle(int position) {
        switch (position) {
            case TAB_HISTORY:
                return getString(R.string.main_tab_history);
            case TAB_SETTINGS:
                return getString(R.string.main_tab_settings);
            case TAB_MORE:
                return getString(R.string.main_tab_more);
            default:
                // The run tab, and any unknown position, are titled with the app name.
                return getString(R.string.app_name);
        }
    }
}
