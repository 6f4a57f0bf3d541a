/*
 * Plain holder of an element id and the file path of its thumbnail; it is not Parcelable and is
 * passed around in arrays, as OnElementsReadyListener receives it.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo;

public class PineappleDetail {
    private int elementID;
    private String pathToThumbnail;

    public int getElementID() {
        return elementID;
    }

    public void setElementID(int elementID) {
        this.elementID = elementID;
    }

    public String getPathToThumbnail() {
        return pathToThumbnail;
    }

    public void setPathToThumbnail(String pathToThumbnail) {
        this.pathToThumbnail = pathToThumbnail;
    }
}
