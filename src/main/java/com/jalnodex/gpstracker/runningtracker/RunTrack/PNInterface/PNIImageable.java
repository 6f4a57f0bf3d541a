/*
 * Declares rendering a share image from a caller-supplied bitmap.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface;

import android.content.Context;
import android.graphics.Bitmap;

public interface PNIImageable {
    Bitmap setImage(Context context, final Bitmap bitmap);
}
