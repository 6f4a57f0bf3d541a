/*
 * Callback reporting a text size change with its old and new values.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks;

public interface OnTextSizeChangeListener {
    void onTextSizeChange(float oldSize,float newSize);
}
