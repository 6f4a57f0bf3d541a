/*
 * Declares the hook through which a share type that prepares its image later reports when that
 * image is ready.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface;

import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnImageReadyListener;

public interface PNIDelayable {
    void setOnImageReadyListener(OnImageReadyListener onImageReadyListener);
}
