/*
 * Declares what a share type offers when it has selectable elements: the selected element id, a
 * title, rendering a chosen element, and loading the element list asynchronously.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnElementsReadyListener;

public interface PNIElement {
    int getSelectedElementID();

    String getTitle(Context context);

    Bitmap setElement(int idElement);

    void getElementsAsync(OnElementsReadyListener onElementsReadyListener);
}
