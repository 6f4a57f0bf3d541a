/*
 * Callback invoked with a Bitmap once an image is ready.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks;

import android.graphics.Bitmap;

public interface OnImageReadyListener {
    void onImageReady(Bitmap image);
}
