/*
 * Holds public string constants that share one package-style prefix and differ only in their
 * suffix, plus one int constant. The class has no behaviour, so any code that reads or writes
 * these keys must use the exact same spelling on both sides.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack;

public class ConstantExtraString {

  public static final String EXTRA_APP_IDENTIFIER = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_APP_IDENTIFIER";
  public static final String EXTRA_ELEMENT_ID = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_ELEMENT_ID";
  /**
   * The empty-string concatenation is folded at compile time, so this is still a compile-time
   * constant and follows the same prefix-plus-suffix pattern as its neighbours.
   */
  public static final String EXTRA_SHARE_CATEGORY_IDENTIFIER = "com.jalnodex.gpstracker" + "" + ".runningtrackerpro.EXTRA_SHARE_CATEGORY_IDENTIFIER";
  public static final String EXTRA_IMAGE_CACHE_PATH = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_IMAGE_CACHE_PATH";
  public static final String EXTRA_FILE_PROPERTIES = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_FILE_PROPERTIES";
  public static final String EXTRA_SHARE_ORIGIN_IDENTIFIER = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_SHARE_ORIGIN_IDENTIFIER";
  public static final String EXTRA_SHARE_ORIGIN_NAME = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_SHARE_ORIGIN_NAME";
  public static final String EXTRA_PARAMS_OBJECT = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_PARAMS_OBJECT";
  public static final String EXTRA_CATEGORY = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_CATEGORY";
  public static final String EXTRA_CAPTION = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_CAPTION";
  public static final String EXTRA_STAT_ID = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_STAT_ID";
  /**
   * Unlike the other keys, this suffix is lower case.
   */
  public static final String EXTRA_APPS_TO_SHARE_WITH = "com.jalnodex.gpstracker.runningtrackerpro.apps_to_share_with";
  public static final String EXTRA_IS_DIRECT_SHARE = "com.jalnodex.gpstracker.runningtrackerpro.EXTRA_IS_DIRECT_SHARE";
  /**
   * A compile-time int, so classes that use it inline the value and must be recompiled if it
   * changes.
   */
  public static final int REQUEST_SHARE_KIT_ACTIVITIES_CLOSE = 554;

}
