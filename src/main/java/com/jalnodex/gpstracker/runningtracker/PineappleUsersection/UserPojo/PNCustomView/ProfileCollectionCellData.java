/*
 * Holds what one cell shows (title, value text and image resource), the click listener set through
 * setOnClickListener, and the index the row view writes back while building the cell.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView;

import android.view.View;

public class ProfileCollectionCellData {

    public String title;
    public String value;
    public int cellPosition;
     View.OnClickListener mClickListener;
    public int imageResId;

    public void setOnClickListener(View.OnClickListener listener){
        mClickListener = listener;
    }

}
