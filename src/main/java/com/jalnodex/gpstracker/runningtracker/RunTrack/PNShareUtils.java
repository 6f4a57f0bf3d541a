/*
 * Shared static helpers for resources, display units, cache directories, bitmap scaling and
 * formatting numbers for display. decodeFile and createScaledBitmap share one scaleMode meaning
 * through three private calculators: 1 fits the image inside the target, 2 crops it to fill the
 * target. Any other value gets crop sampling but stretches the whole source over the whole target.
 * The real screen size is measured once and cached in a static field for the life of the process.
 * The formatters turn weights, calories, counts, durations and distances into short strings, with
 * thousands shown as "K" or with a comma separator.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.jalnodex.gpstracker.runningtracker.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PNShareUtils {

  /**
   * Holds {width, height} in pixels once measured; it is never refreshed, so the display reported
   * by the first context is kept even after a rotation.
   */
  private  static int[] screenMetrics;
  public static int[] getRealScreenSize (Context context) {
    if(PNShareUtils.screenMetrics == null) {
      int[] screenResolution = new int[2];

      // Newer platforms report the full display metrics directly, while older ones are read
      // through the hidden raw size methods by reflection. If reflection fails, {0, 0} is cached
      // and returned from then on.
      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);

        screenResolution[0] = metrics.widthPixels;
        screenResolution[1] = metrics.heightPixels;
      }else {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Method mGetRawH = null, mGetRawW = null;

        try {
          mGetRawH = Display.class.getMethod("getRawHeight");
          mGetRawW = Display.class.getMethod("getRawWidth");

          int realWidth = (Integer) mGetRawW.invoke(display);
          int realHeight = (Integer) mGetRawH.invoke(display);
          screenResolution[0] = realWidth;
          screenResolution[1] = realHeight;

        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
      PNShareUtils.screenMetrics = screenResolution;
    }

    return PNShareUtils.screenMetrics;
  }


  /**
   * The return type is inferred at the call site, so a wrong view type shows up as a
   * ClassCastException there.
   */
  public static <T extends View> T findView(View view, int id) {
    return view.findViewById(id);
  }

  public static <T extends View> T findView(Activity act, int id) {
    return act.findViewById(id);
  }

  public static Resources getResources(Context context) {
    return context.getResources();
  }

  /**
   * getIdentifier returns 0 when no resource of that name and type exists in the app package.
   */
  private static int getResourceId(Context context, String type, String resourceName) {
    return getResources(context).getIdentifier(resourceName, type, context.getPackageName());
  }

  public static int getResourceIdForImageName(Context context, String imageNameStr) {

    int imageID = getResourceId(context, "drawable", imageNameStr);
    // Turns the 0 "not found" value into -1 and logs the missing name.
    if (imageID > 0) {
      return imageID;
    }
    Log.i("File", "NOT FOUND ID FOR FILE NAME: : " +imageNameStr);
    return -1;

  }

  public static int getColor(Context context, int id) {
    return ContextCompat.getColor(context, id);
  }

  public static Drawable getDrawable(Context context, int id) {
    return ContextCompat.getDrawable(context, id);
  }

  /**
   * The density is divided by the 160 dpi baseline and the result is truncated. Example: 10 dp at
   * 480 dpi gives 10 * 3 = 30 px.
   */
  public static int dpToPix(Context context, int dp) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

      int dpi = displayMetrics.densityDpi;

      // 160 dpi is the baseline density where one dp equals one pixel
      return (int) (dp * (dpi / 160f));
  }

  /**
   * The reverse of dpToPix and also truncated. Example: 45 px at 480 dpi gives 15 dp, and 44 px
   * gives 14.
   */
  public static int pixToDp(Context context, int px) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

    int densityDpi =  displayMetrics.densityDpi ;

    // To convert pixels to dip units...
    return (int) (px / (densityDpi / 160f));
  }


  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager
        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // A network that is still connecting also counts as available.
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }

  /**
   * Returns a boxed Boolean that is false for null or empty.
   */
  public static Boolean isValidArrayListAndHasValue( ArrayList data ){
    if ( data != null && data.size() > 0 ){
      return true;
    } else {
      return false;
    }
  }

  public static Boolean isValidMapAndHasValue( Map data ){
    if ( data != null && data.size() > 0 ){
      return true;
    } else {
      return false;
    }
  }

  /**
   * mkdir creates only the last level, which works because the app cache directory already exists;
   * the File is returned whether or not the call created it.
   */
  public static File getFiltersCacheDirectory(Context context) {
    File dir = new File(context.getCacheDir().getPath() + File.separator +"cached_filters");
    dir.mkdir();
    return dir;
  }

  public static File getCacheShareImageDir(Context context) {
    File dir = new File(context.getCacheDir().getPath() + File.separator + "shared_images");
    dir.mkdir();
    return dir;
  }

  /**
   * Deletes only entries directly inside cached_filters; shared_images is left alone, and a
   * non-empty subdirectory would not be removed by delete.
   */
  public static void resetImagesCacheLibrary(Context context) {

    File cacheDir = PNShareUtils.getFiltersCacheDirectory(context);
    if (cacheDir.exists() && cacheDir.isDirectory()) {
      String[] children = cacheDir.list();
      for (String aChildren : children) {
        new File(cacheDir, aChildren).delete();
      }
    }
  }

  /**
   * Creates a scaled version of this Bitmap according to scaleMode.
   *
   * @param width the absolute target width
   * @param height the absolute target height
   * @param scaleMode 1 to fit into the target size, 2 to crop to fill it
   * @param compressFormat the {@link android.graphics.Bitmap.CompressFormat compression format}
   * @param quality quality the hint to the compressor, 0-100. 0 meaning compress for small size,
   * 100
   * meaning compress for max quality. Some formats, like PNG which is lossless, will ignore the
   * quality setting
   */
  public static Bitmap createScaledBitmap(Bitmap bitmapToScale, int width, int height, int scaleMode, Bitmap.CompressFormat compressFormat, int quality) {
    if (bitmapToScale == null) return null;
    // Determine the source and destination rectangles.
    Rect src = calculateSrcRect(bitmapToScale.getWidth(), bitmapToScale.getHeight(), width, height, scaleMode);
    // In fit mode 1 the same 1500x1000 source gives a destination of (0, 0, 1080, 720), so the
    // output keeps its aspect ratio rather than being a square.
    Rect dst = calculateDstRect(bitmapToScale.getWidth(), bitmapToScale.getHeight(),width, height, scaleMode);


    Bitmap scaledBitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(scaledBitmap);
    canvas.drawBitmap(bitmapToScale, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // The compress-and-decode round trip means the caller gets a newly decoded bitmap with the
    // artefacts of the chosen format and quality; the intermediate bitmap is not recycled.
    scaledBitmap.compress(compressFormat, quality, stream);
    byte[] byteArray = stream.toByteArray();
    ByteArrayInputStream inStream = new ByteArrayInputStream(byteArray);
    return BitmapFactory.decodeStream(inStream, null, null);
  }

  /**
   * Decodes a bitmap from a file.
   *
   * @param filename the file to read the bitmap from
   * @param dstWidth the target width of the bitmap
   * @param dstHeight the target height of the bitmap
   * @param scaleMode 1 to fit into the target size, 2 to crop to fill it
   */
  public static Bitmap decodeFile(String filename, int dstWidth, int dstHeight, int scaleMode) {
    // Get bitmap size.
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass reads only the dimensions into outWidth and outHeight, without allocating
    // pixels; the second pass decodes using the sample size computed from them.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filename, options);
    options.inJustDecodeBounds = false;
    options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scaleMode);

    // Decode with inSampleSize.
    return BitmapFactory.decodeFile(filename, options);
  }



  /**
   * Integer division chooses the factor. Example: 4000x3000 into 1080x1080 gives 3000/1080 = 2 in
   * crop mode and 4000/1080 = 3 in fit mode. BitmapFactory treats values of 1 or less as 1, so a
   * smaller source decodes at full size, and it rounds other values down to a power of two, so 3
   * acts as 2.
   */
  private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int scaleMode) {
    if (scaleMode == 1) {
      // If bigger, sample so that the image is completely in the bounds
      float srcAspect = (float)srcWidth / (float)srcHeight;
      float dstAspect = (float)dstWidth / (float)dstHeight;
      if (srcAspect > dstAspect) {
        return srcWidth / dstWidth;
      } else {
        return srcHeight / dstHeight;
      }
    } else {
      // If bigger, sample so that the image still fills the bounds
      float srcAspect = (float)srcWidth / (float)srcHeight;
      float dstAspect = (float)dstWidth / (float)dstHeight;
      if (srcAspect > dstAspect) {
        return srcHeight / dstHeight;
      } else {
        return srcWidth / dstWidth;
      }
    }
  }

  private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidthFinal, int dstHeightFinal, int scaleMode) {
    if (scaleMode == 2) {
      // Image will be cropped
      final float srcAspect = (float)srcWidth / (float)srcHeight;
      final float dstAspect = (float)dstWidthFinal / (float)dstHeightFinal;

      int width;
      int height;
      if (srcAspect > dstAspect) {
        // The source is wider than the target shape, so the full height is kept and equal strips
        // are cut from the left and right; the else branch trims the top and bottom instead.
        width = (int)(srcHeight * dstAspect);
        int x = (srcWidth - width) / 2;
        return new Rect(x, 0, width + x, srcHeight);
      } else {
        height = (int)(srcWidth / dstAspect);
        int y = (srcHeight - height) / 2;
        return new Rect(0, y, srcWidth, height + y);
      }
    } else {
      // Image will be stretched
      return new Rect(0, 0, srcWidth, srcHeight);
    }
  }

  private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidthFinal, int dstHeightFinal, int scaleMode) {
    if ( scaleMode == 1) {
      final float srcAspect = (float)srcWidth / (float)srcHeight;
      final float dstAspect = (float)dstWidthFinal / (float)dstHeightFinal;

      // In fit mode the longer side fills the target and the other side shrinks to keep srcAspect;
      // every mode other than 1 fills the whole target.
      if (srcAspect > dstAspect) {
        return new Rect(0, 0, dstWidthFinal, (int)(dstWidthFinal / srcAspect));
      } else {
        return new Rect(0, 0, (int)(dstHeightFinal * srcAspect), dstHeightFinal);
      }
    } else {
      return new Rect(0, 0, dstWidthFinal, dstHeightFinal);
    }
  }

  public static String getWeightAsString(double weightInKg, boolean isMetricSystemUsed) {
    if (!isMetricSystemUsed) {
      // Converts kilograms to pounds by dividing by the kilograms per pound.
      weightInKg = weightInKg / 0.45359237;
    }
    // A first decimal of 9 rounds up to the next whole number. Example: 72.95 gives 73, and 999.9
    // gives 1000, which then takes the thousands branch as "1,000".
    int numberAfterDot = (int) (weightInKg % 1 * 10);
    if (numberAfterDot == 9) {
      weightInKg = ((int) weightInKg) + 1;
    }
    String weight = "";
    // Above 999 a comma separates the thousands and the remainder is zero-padded to three digits.
    // Example: 1234.5 gives "1,234.5", 1050 gives "1,050" and 2000 gives "2,000". From 10000
    // upward the decimal is dropped.
    if (weightInKg > 999) {
      if (weightInKg < 10000) {
        numberAfterDot = (int) (weightInKg % 1 * 10);
      } else {
        numberAfterDot = 0;
      }
      int weightForCalculation = (int) weightInKg;
      weight = weightForCalculation / 1000 + ",";
      if (weightInKg % 1000 < 100) {
        weight = weight + "0";
      }
      if (weightInKg % 1000 < 10) {
        weight = weight + "0";
      }
      if (weightInKg % 1000 < 1) {
        weight = weight + "0";
      }
      if (weightForCalculation % 1000 != 0) {
        weight = weight + weightForCalculation % 1000;
      }
      if (numberAfterDot > 0) {
        weight = weight + "." + numberAfterDot;
      }
      return weight;
    } else if (weightInKg % 1 == 0.0) {
      return String.valueOf((int) weightInKg);
    } else {

      // DecimalFormat uses the default locale, so its decimal separator can differ from the
      // literal "." used in the thousands branch, and it rounds half-even to one decimal.
      return new DecimalFormat("#.#").format(weightInKg);
    }

  }

  /**
   * From 10000 the value is shown in thousands: 12345 gives "12.3K" and 12050 gives "12K", because
   * a fraction under 0.1 is truncated. The same truncation applies below 10000, so 250.05 gives
   * "250".
   */
  public static String getCaloriesAsString(double dailyCalories) {
    String caloriesString;
    if (dailyCalories >= 10000) {
      double dailyCaloriesForString = dailyCalories / 1000;
      if (dailyCaloriesForString % 1 < 0.1) {
        caloriesString = (int) dailyCaloriesForString + "K";
      } else {
        dailyCaloriesForString = dailyCalories / 1000;
        caloriesString = new DecimalFormat("#.#").format(dailyCaloriesForString) + "K";
      }
    } else if (dailyCalories % 1 < 0.1) {
      caloriesString = String.valueOf((int) dailyCalories);
    } else {
      caloriesString = new DecimalFormat("#.#").format(dailyCalories);
    }
    return caloriesString;
  }

  /**
   * Counts under 10000 are shown as they are. Larger ones become thousands without rounding: 12050
   * gives "12K", 12500 gives "12.5K" and 12345 gives "12.345K".
   */
  public static String getRepsAsString(int dailyMeters) {
    String metersString;
    if (dailyMeters < 10000) {
      metersString = String.valueOf(dailyMeters);
    } else {
      double dailyMetersThousands = dailyMeters / 1000.0;
      if (dailyMetersThousands % 1 < 0.1) {
        metersString = (int) dailyMetersThousands + "K";
      } else {
        metersString = dailyMetersThousands + "K";
      }
    }
    return metersString;
  }

  /**
   * Returns h:mm:ss or mm:ss under ten hours, labeled with the largest non-zero unit. From ten
   * hours, seconds are dropped and h:mm is shown. Example: 3,725,000 ms gives "1:02:05"
   * with the hour label.
   */
  public static String getDurationAsString(Context activity, long durationInMilliseconds) {
    long hours = TimeUnit.MILLISECONDS.toHours(durationInMilliseconds);
    int hoursType;
    // A negative duration gives -1 here, which skips the hour part just like zero does.
    if (hours > 0) {
      hoursType = 1;
    } else if (hours == 0) {
      hoursType = 0;
    } else {
      hoursType = -1;
    }

    // Unit label of the largest non-zero part
    String unitString = null;
    if (hoursType > 0) {
      durationInMilliseconds = durationInMilliseconds - TimeUnit.HOURS.toMillis(hours);
      unitString = activity.getString(R.string.category_hr);
    }

    // Counted from what is left after the hours. Example: 125,000 ms gives 2 minutes, then 5
    // seconds, so the result is "02:05" with the minute label.
    long min = TimeUnit.MILLISECONDS.toMinutes(durationInMilliseconds);
    int minType = 0;
    if (min > 0) {
      minType = 1;
    } else if (min != 0) {
      minType = -1;
    }

    String timeString = (hoursType > 0) ? hours + ":" : "";
    String durationString = "0";
    if (minType > 0) {
      timeString = (min >= 10) ? (timeString + (int) min) : (timeString + "0" + (int) min);
      durationInMilliseconds = durationInMilliseconds - TimeUnit.MINUTES.toMillis(min);
      if (unitString == null) {
        unitString = activity.getString(R.string.category_min);
      }
    } else if (hoursType > 0) {
      // Whole hours with no minutes still get "00", so 3,600,000 ms becomes "1:00:00" with the
      // hour label.
      timeString = timeString + "00";
    }

    // Seconds are dropped from ten hours upward. Then durationString is timeString, hours and
    // minutes.
    if (hours < 10) {
      long sec = TimeUnit.MILLISECONDS.toSeconds(durationInMilliseconds);
      if (sec <= 0) {
        // Under one minute with zero seconds, the result is "0" with the seconds label, because
        // durationString keeps its initial "0".
        if (minType <= 0 && hoursType <= 0) {
          unitString = activity.getString(R.string.category_sec);
        } else {
          durationString = timeString + ":00";
        }
      } else if (minType > 0 || hoursType > 0) {
        durationString = (sec >= 10) ? (timeString + ":" + (int) sec) : (timeString + ":0" + (int) sec);
      } else {
        unitString = activity.getString(R.string.category_sec);
        durationString = String.valueOf((int) sec);
      }
    } else {
      // From ten hours upward seconds are dropped: 36,300,000 ms (10 h 5 min) gives "10:05" with
      // the hour label.
      durationString = timeString;
    }
    return durationString + " " + unitString;
  }

  /**
   * Whole values drop the ".0" (5.0 gives "5"); other values use Double.toString with every digit
   * it produces (5.25 gives "5.25").
   */
  public static String getTextForDistance(double distance) {
    if (distance % 1 == 0) {
      return String.valueOf((int) distance);
    } else {
      return String.valueOf(distance);
    }
  }

}
