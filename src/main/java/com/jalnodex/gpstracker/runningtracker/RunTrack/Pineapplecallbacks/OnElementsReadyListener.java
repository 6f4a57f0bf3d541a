/*
 * Callback that receives an array of PineappleDetail elements once they are ready.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks;

import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.PineappleDetail;

public interface OnElementsReadyListener {
    void onElementsReady(PineappleDetail[] elements);
}
