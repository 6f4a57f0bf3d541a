package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.collection.ArrayMap;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView.PNProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class UserManagerUtils {

    public static final String FONT_TYPE_LIGHT = "Light";
    public static final String FONT_TYPE_REGULAR = "Regular";
    public static final String FONT_TYPE_SEMI_BOLD = "Semi_Bold";
    public static final String FONT_TYPE_BOLD = "Bold";

    private static ArrayMap<String, Typeface> typefaceMap;
    private static int[] screenMetrics;

    public static void setTypefaceMap(ArrayMap<String, Typeface> typefaceMap) {
        UserManagerUtils.typefaceMap = typefaceMap;
    }

    /**
     * Falls back to the bundled regular asset whenever the shared map is null or empty or the type
     * matches none of the four names. Type matching ignores case, but map lookups use the exact
     * constant keys.
     */
    public static Typeface getFont(Context context, String type, boolean isLocalAssets) {
        if (isValidMapAndHasValue(typefaceMap)) {
            if (type.equalsIgnoreCase(FONT_TYPE_LIGHT)) {
                if (isLocalAssets) {
                    return Typeface.createFromAsset(context.getAssets(), "default_light.otf");
                } else {
                        // A missing key reads from assets instead of returning null from the map.
                        return typefaceMap.containsKey(FONT_TYPE_LIGHT) ? typefaceMap.get(FONT_TYPE_LIGHT) : Typeface.createFromAsset(context.getAssets(), "default_light.otf");
                }
            } else if (type.equalsIgnoreCase(FONT_TYPE_REGULAR)) {
                if (isLocalAssets) {
                    return Typeface.createFromAsset(context.getAssets(), "default_regular.otf");
                } else {
                        return typefaceMap.containsKey(FONT_TYPE_REGULAR) ? typefaceMap.get(FONT_TYPE_REGULAR) : Typeface.createFromAsset(context.getAssets(), "default_regular.otf");
                }
            } else if (type.equalsIgnoreCase(FONT_TYPE_SEMI_BOLD)) {
                if (isLocalAssets) {
                    return Typeface.createFromAsset(context.getAssets(), "default_semibold.otf");
                } else {
                        return typefaceMap.containsKey(FONT_TYPE_SEMI_BOLD) ? typefaceMap.get(FONT_TYPE_SEMI_BOLD) : Typeface.createFromAsset(context.getAssets(), "default_semibold.otf");
                }
            } else if (type.equalsIgnoreCase(FONT_TYPE_BOLD)) {
                if (isLocalAssets) {
                    return Typeface.createFromAsset(context.getAssets(), "default_bold.otf");
                } else {
                   return typefaceMap.containsKey(FONT_TYPE_BOLD) ? typefaceMap.get(FONT_TYPE_BOLD) : Typeface.createFromAsset(context.getAssets(), "default_bold.otf");
                }
            }
        }
        return Typeface.createFromAsset(context.getAssets(), "default_regular.otf");
    }

    public static String getDisplayedAgeFromTimestamp(long timeInMillis) {
        int displayedAge;
        Calendar dateOfBirth = Calendar.getInstance();
        dateOfBirth.setTimeInMillis(timeInMillis);
        Calendar today = Calendar.getInstance();
        // Whole-year difference; the checks below subtract one when this year's birthday hasn't
        // come yet, e.g. born 15 June 1990 and today 10 June 2024 gives 34, then 33.
        displayedAge = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH)) {
            displayedAge--;
        } else if (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH) && today.get(Calendar.DATE) < dateOfBirth.get(Calendar.DATE)) {
            displayedAge--;
        }
        // A timestamp in the future would give a negative age, so it is floored to zero.
        displayedAge = displayedAge < 0 ? 0 : displayedAge;
        return String.valueOf(displayedAge);
    }

    public static double calculateKgToLbs(double kgValue, boolean halfRound) {
        double lbsValue = 2.20462 * kgValue;
        // Rounds to the nearest half unit, e.g. 70 kg is 154.3234 lbs, doubled 308.65 rounds to
        // 309, giving 154.5.
        lbsValue = halfRound ? Math.round(2 * lbsValue) / 2f : lbsValue;
        return lbsValue;
    }

    public static double calculateLbsToKg(double lbValue, boolean halfRound) {
        double kgValue = 0.453592 * lbValue;
        kgValue = halfRound ? Math.round(2 * kgValue) / 2f : kgValue;
        return kgValue;
    }

    public static int[] calculateCmToFoot(double cmValue) {
        // Rounds to whole inches before splitting, e.g. 180 cm is 70.87, so 71 inches becomes 5 ft
        // 11 in.
        int inches = (int) Math.round(cmValue / 2.54);
        int foot = inches / 12;
        inches = inches % 12;
        int[] index = new int[]{foot, inches};
        // Foot is capped at 8. Inches can never exceed 11 after the modulo, so that cap never
        // changes anything.
        if (foot > 8) {
            foot = 8;
        }
        if (inches > 11) {
            inches = 11;
        }
        index[0] = foot;
        index[1] = inches;
        return index;
    }

    /**
     * In half-round mode the result is rounded to 0.5 cm and clamped to 120..243. Without rounding
     * it is returned unclamped.
     */
    public static double calculateFootToCm(double foot, double inch, boolean halfRound) {
        double cmValue = foot * 30.48 + inch * 2.54;
        if (!halfRound) {
            return cmValue;
        } else {
            cmValue = Math.round(2 * cmValue) / 2f;
            if (cmValue > 243) {
                cmValue = 243;
            } else if (cmValue < 120) {
                cmValue = 120;
            }
            return cmValue;
        }
    }

    public static int[] getRealScreenSize(final Context context) {
        // Computed once and cached for the process lifetime, so later calls ignore the context and
        // any rotation or display change.
        if (screenMetrics == null) {
            screenMetrics = new int[2];
            if (Build.VERSION.SDK_INT > 16) {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                screenMetrics[0] = displayMetrics.widthPixels;
                screenMetrics[1] = displayMetrics.heightPixels;
            } else {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Method mGetRawW, mGetRawH;
                // Older devices expose the raw size only through hidden Display methods. If
                // reflection fails, the cached array stays at 0 x 0 and is still returned.
                try {
                    mGetRawW = Display.class.getMethod("getRawWidth");
                    mGetRawH = Display.class.getMethod("getRawHeight");
                    try {
                        int realWidth = (int) mGetRawW.invoke(display);
                        int realHeight = (int) mGetRawH.invoke(display);
                        screenMetrics[0] = realWidth;
                        screenMetrics[1] = realHeight;
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }
        return screenMetrics;
    }

    public static int dpToPix(Context context, int dp) {
        // 160 dpi is the baseline density where 1 dp equals 1 px, e.g. 10 dp at 480 dpi is 30 px.
        // The cast truncates rather than rounds.
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static int pixToDp(Context context, int px) {
        return (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void showProgressDialog(Context context) {
        PNProgressDialog.show(context);
    }

    public static void hideProgressDialog() {
        PNProgressDialog.dismiss();
    }

    public static Boolean isValidArrayListAndHasValue(ArrayList arrayList) {
        return (arrayList != null && arrayList.size() > 0) ? Boolean.TRUE : Boolean.FALSE;
    }

    public static Boolean isValidMapAndHasValue(Map map) {
        return (map != null && map.size() > 0) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * True only for a non-null, non-empty String. Any other object type gives false.
     */
    public static Boolean isValidStringAndHasValue(Object stringObject) {
        Boolean nullCheck = stringObject == null;
        Boolean emptyCheck = stringObject instanceof String;
        emptyCheck = emptyCheck ? ((String) stringObject).isEmpty() : true;
        return !nullCheck && emptyCheck == false && stringObject instanceof String;
    }

    /**
     * Scale a {@link Bitmap} using the given width, height, scaling type and bitmap format.
     *
     * @param srcBitmap     The source bitmap.
     * @param destWidth     The destination width.
     * @param destHeight    The destination height.
     * @param scalingType   1 for center inside, 2 for center crop
     * @param outputFormat  Bitmap format
     * @param outputQuality Bitmap output quality
     * @return The scaled bitmap
     */
    public static Bitmap createScaledBitmap(Bitmap srcBitmap, int destWidth, int destHeight, int scalingType, Bitmap.CompressFormat outputFormat, int outputQuality) {
        if (srcBitmap == null) {
            return null;
        }
        // Retrive source and destination rect from the bitmap and view
        Rect srcRect = calculateSrcRect(srcBitmap.getWidth(), srcBitmap.getHeight(), destWidth, destHeight,
                scalingType);
        // Center inside (1) shrinks the output bitmap to the fitted size. Any other type fills the
        // full destination size, using the source rect crop for type 2.
        Rect dstRect = calculateDstRect(srcBitmap.getWidth(), srcBitmap.getHeight(), destWidth, destHeight,
                scalingType);

        // Create an empty Bitmap of the destination rect size
        Bitmap scaledDrawing = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);

        // Load the Bitmap inside a Canvas buffer
        Canvas canvas = new Canvas(scaledDrawing);

        // Define the scaling paint
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Draw the bitmap inside the canvas
        canvas.drawBitmap(srcBitmap, srcRect, dstRect, paint);

        // Compress scaled Bitmap
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The compress and decode round trip makes the returned bitmap reflect the chosen format
        // and quality, so lossy formats lose detail here.
        scaledDrawing.compress(outputFormat, outputQuality, byteArrayOutputStream);

        // Decode the Bitmap before returning it
        InputStream in = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        return BitmapFactory.decodeStream(in);
    }

    /**
     * Decode and scale a {@link Bitmap} from a file
     *
     * @param pathName    The path the file is located at.
     * @param destWidth   The destination width.
     * @param destHeight  The destination height.
     * @param scalingType 1 for center inside, 2 for center crop
     * @return The decoded and scaled bitmap
     */
    public static Bitmap decodeFile(String pathName, int destWidth, int destHeight, int scalingType) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight without allocating
        // pixels. The second pass decodes using the sample size derived from them.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, o);
        o.inJustDecodeBounds = false;
        // A result of 0 or 1 means no downsampling. The decoder also treats the value as a power
        // of two.
        o.inSampleSize = calculateSampleSize(o.outWidth, o.outHeight, destWidth, destHeight, scalingType);

        return BitmapFactory.decodeFile(pathName, o);
    }

    /**
     * Calculate appropriate down sampling factor for {@link Bitmap} decoding
     *
     * @param srcWidth    Source Width
     * @param srcHeight   Source Height
     * @param destWidth   Destination Width.
     * @param destHeight  Destination Height.
     * @param scalingType 1 for center inside, 2 for center crop
     * @return Scaling factor
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight, int destWidth, int destHeight, int scalingType) {
        int sampleSize;
        switch (scalingType) {
            case 1:
                // Center inside divides along the limiting edge so the image still covers the fit,
                // e.g. 4000x3000 into 1000x1000 gives 4. Integer division rounds down, and a zero
                // destination size throws.
                if ((srcWidth / (float) srcHeight) > (destWidth / (float) destHeight)) {
                    sampleSize = srcWidth / destWidth;
                } else {
                    sampleSize = srcHeight / destHeight;
                }
                break;
            default:
                // Crop divides along the shorter relative edge so the cropped area keeps at least
                // the destination resolution.
                if ((srcWidth / (float) srcHeight) > (destWidth / (float) destHeight)) {
                    sampleSize = srcHeight / destHeight;
                } else {
                    sampleSize = srcWidth / destWidth;
                }
                break;
        }
        return sampleSize;
    }

    /**
     * Calculate source rect from bitmap size to the destination size
     *
     * @param bitmapWidth  Bitmap Width
     * @param bitmapHeight Bitmap Height
     * @param destWidth    The destination width.
     * @param destHeight   The destination height.
     * @param scalingType  1 for center inside, 2 for center crop
     * @return Source rect
     */
    public static Rect calculateSrcRect(int bitmapWidth, int bitmapHeight, int destWidth, int destHeight,
                                         int scalingType) {
        int cutEdgeX, cutNewEdgeX;
        int cutEdgeY, cutNewEdgeY;
        switch (scalingType) {
            case 2:
                if ((bitmapWidth / (float) bitmapHeight) > (destWidth / (float) destHeight)) {
                    // Source bitmap is wider than the view, so we must cut it horizontally:
                    // | or | or |
                    cutEdgeX = (int) (bitmapHeight * (destWidth / (float) destHeight));
                    cutNewEdgeX = (bitmapWidth - cutEdgeX) / 2;
                    return new Rect(cutNewEdgeX, 0, cutEdgeX + cutNewEdgeX, bitmapHeight);
                } else {
                    // Source bitmap is taller than the view, so we must cut it vertically:
                    // _ or - or _
                    cutEdgeY = (int) (bitmapWidth / (destWidth / (float) destHeight));
                    cutNewEdgeY = (bitmapHeight - cutEdgeY) / 2;
                    return new Rect(0, cutNewEdgeY, bitmapWidth, cutEdgeY + cutNewEdgeY);
                }
            default:
                // Types other than 2 draw the whole source.
                return new Rect(0, 0, bitmapWidth, bitmapHeight);
        }
    }

    /**
     * Calculate destination rect from bitmap size to the destination size
     *
     * @param bitmapWidth  Bitmap Width
     * @param bitmapHeight Bitmap Height
     * @param destWidth    The destination width.
     * @param destHeight   The destination height.
     * @param scalingType  1 for center inside, 2 for center crop
     * @return Destination rect
     */
    public static Rect calculateDstRect(int bitmapWidth, int bitmapHeight, int destWidth, int destHeight,
                                         int scalingType) {
        switch (scalingType) {
            case 1:
                // Type 1 keeps the bitmap aspect ratio and fits it inside, matching one
                // destination edge exactly.
                float bitmapRatio = bitmapWidth / (float) bitmapHeight;
                if (bitmapRatio > destWidth / (float) destHeight) {
                    // Source bitmap is wider than the view
                    return new Rect(0, 0, destWidth, (int) (destWidth / bitmapRatio));
                } else {
                    // Source bitmap is taller than the view
                    return new Rect(0, 0, (int) (destHeight * bitmapRatio), destHeight);
                }
            default:
                return new Rect(0, 0, destWidth, destHeight);
        }
    }
}
