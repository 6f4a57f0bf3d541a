/*
 * Static helpers that start the sharing screens, packing their arguments into intent extras under
 * keys the receiving activities read. shareWithEditor opens the style picker with a DetailsParams,
 * and share goes straight to PNShareWorkoutActivity flagged as a direct share, with a fade-in.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.DetailsParams;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.PineappleFileProp;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.RunPineappleCaption;

public class SharePojo {
    /**
     * Fixed origin names; share passes its originName argument through unchanged under the
     * origin-name extra.
     */
    public static final String SHARE_ORIGIN_NAME_HISTORY = "History";
    public static final String SHARE_ORIGIN_NAME_END_WORKOUT = "End workout";

    public static void shareWithEditor(Context context, DetailsParams detailsParams){
        Intent intent = new Intent(context, PineappleShareType.class);
        // This key must match the one PineappleShareType reads in onCreate, or it finds no params.
        intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_PARAMS_OBJECT", detailsParams);
        context.startActivity(intent);
    }


    public static void share(Activity context, PineappleFileProp pineappleFileProp, RunPineappleCaption caption, String [] appsToShareWith, String appIdentifier, String originIdentifier, String originName){
        Intent intent = new Intent(context,PNShareWorkoutActivity.class);
        intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_CAPTION", caption);
        intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_FILE_PROPERTIES", pineappleFileProp);
        intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.apps_to_share_with", appsToShareWith);
        intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_APP_IDENTIFIER", appIdentifier);
        intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_SHARE_ORIGIN_NAME", originName);
        intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_SHARE_ORIGIN_IDENTIFIER", originIdentifier);
        // Always true on this path, which marks the launch as a direct share and not one coming
        // through the editor.
        intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_IS_DIRECT_SHARE", true);

        context.startActivity(intent);
        // Called right after startActivity, this fades the new screen in and gives the current one
        // no exit animation (0).
        context.overridePendingTransition(R.anim.fade_in, 0);
    }

}
