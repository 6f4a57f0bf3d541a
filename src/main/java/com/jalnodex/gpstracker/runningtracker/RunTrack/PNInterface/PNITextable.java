/*
 * Declares rendering a share image with user text, plus its character limit and default text.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface;

import android.content.Context;
import android.graphics.Bitmap;

public interface PNITextable {
    Bitmap setText(String text);

    int getTextableCharLimit();

    String getDefaultText(Context context);
}
