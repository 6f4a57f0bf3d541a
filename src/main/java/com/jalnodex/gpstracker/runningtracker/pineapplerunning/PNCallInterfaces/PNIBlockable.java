/*
 * Callback contract for switching an implementer's blocked state on or off.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces;

public interface PNIBlockable {
    void setBlock(boolean isBlock);
}
