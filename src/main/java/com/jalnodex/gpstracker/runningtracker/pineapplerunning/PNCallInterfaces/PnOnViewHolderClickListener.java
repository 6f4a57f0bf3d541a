/*
 * Callback contract that reports a click on a view holder by its position.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces;

public interface PnOnViewHolderClickListener {
    void holderClick(int position);
}
