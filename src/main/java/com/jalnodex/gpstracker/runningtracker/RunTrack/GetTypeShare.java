/*
 * Maps a sharing category object to a one-letter code by checking its runtime type. It also offers
 * a lazily created instance that is shared by every caller.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack;

import android.content.Context;

import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.PineappleMapLocationwithPhoto;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.PineappleOnlyMap;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.SharingAbstCategory;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.SharingTextCategory;

public class GetTypeShare {

  public static  final String SHARE_APP_IDENTIFIER_SITUPS_PRO = "F";
  private static final String SHARE_CATEGORY_IDENTIFIER_MAP_SELFIE = "U";
  /**
   * Set on the first getInstance call and returned unchanged afterwards; Context arguments passed
   * to later calls are not looked at.
   */
  private static GetTypeShare instance;

  private GetTypeShare(Context context) { }

  public static GetTypeShare getInstance(Context context) {
    if (instance == null) {
      instance = new GetTypeShare(context);
    }
    return instance;
  }


  /**
   * The checks run in order and the first matching type wins, so a null category or any type not
   * listed falls through to "O".
   */
  public static String getCategoryIdentifier(SharingAbstCategory sharingCategory) {
    if (sharingCategory instanceof PineappleOnlyMap) {
      return "V";
    } else if (sharingCategory instanceof PineappleMapLocationwithPhoto) {
      return SHARE_CATEGORY_IDENTIFIER_MAP_SELFIE;
    } else if (sharingCategory instanceof SharingTextCategory) {
      return "P";
    } else {
      return "O";
    }


  }

}
