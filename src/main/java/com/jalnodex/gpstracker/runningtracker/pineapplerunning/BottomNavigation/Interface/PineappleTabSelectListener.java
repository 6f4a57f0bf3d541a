/*
 * Callback contract that receives the position of a selected tab.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.BottomNavigation.Interface;

public interface PineappleTabSelectListener {
    void onTabSelected(int position);
}
