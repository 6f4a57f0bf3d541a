/*
 * Loads, orients, resizes and caches bitmaps for sharing. getResizedBitmap samples the file down
 * through PNShareUtils.decodeFile, applies the EXIF rotation, and then crops the result to an
 * exact square with PNShareUtils.createScaledBitmap. writeImageToCache and getCachedBitmapWithName
 * apply the same ".png" naming rule in the shared_images cache directory, so a name written by one
 * can be read back by the other. modifyOrientation is a separate path: it decodes at full size and
 * also handles EXIF flips.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class PNEditImageUtils {


    /**
     * Returns a 1080x1080 bitmap, or null if the file cannot be decoded, because
     * createScaledBitmap returns null for a null input.
     */
    public static Bitmap getResizedBitmap(String path) {

        // scale mode 2 = crop to fill the target size
        Bitmap scaledBitmap = PNShareUtils.decodeFile(path, 1080, 1080, 2);
        Matrix m = new Matrix();
        int rotationDegrees = getImageOrientation(path);
        m.postRotate(rotationDegrees);

        int width = (scaledBitmap != null) ? scaledBitmap.getWidth() : 1080;
        int height = (scaledBitmap != null) ? scaledBitmap.getHeight() : 1080;

        Bitmap rotatedBitmap = null;
        if (scaledBitmap != null) {
            rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, width, height, m, true);
            // Bitmap.createBitmap can return the source itself when the rotation is zero;
            // recycling in that case would destroy the bitmap that is still needed below.
            if (scaledBitmap != rotatedBitmap) {
                scaledBitmap.recycle();
            }
        }

        // The crop happens after rotation so that the square is taken from the upright image, and
        // the JPEG quality-85 round trip means the result is a freshly decoded copy.
        scaledBitmap = PNShareUtils.createScaledBitmap(rotatedBitmap, 1080, 1080, 2, Bitmap.CompressFormat.JPEG, 85);

        // Safe to free here because createScaledBitmap returned a separate decoded bitmap.
        if (rotatedBitmap != null) {
            rotatedBitmap.recycle();
        }
        return scaledBitmap;
    }

    /**
     * Only the three plain rotations are recognised; flips, other tags and any IOException all
     * give 0, which means no rotation.
     */
    private static int getImageOrientation(String path) {
        int rotate = 0;
        try {

            File imageFile = new File(path);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * A random UUID gives every call a new file, so earlier cached images are never overwritten.
     */
    public static String writeImageToCache(Context context, Bitmap image) {
        String fileName = UUID.randomUUID().toString();
        return writeImageToCache(context, image, fileName);
    }

    public static String writeImageToCache(Context context, Bitmap image, String fileName) {


        // The test is contains, not endsWith, so a name such as "a.png.bak" is kept as given.
        if (!fileName.contains(".png")) {
            fileName = fileName + ".png";
        }

        File file = new File(PNShareUtils.getCacheShareImageDir(context), fileName);
        FileOutputStream out = null;


        try {
            out = new FileOutputStream(file.getPath());

            // The image is first encoded as JPEG at quality 100 in memory and decoded again, so
            // any alpha channel is lost before the bytes are written to the file as PNG.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            ByteArrayInputStream inStream = new ByteArrayInputStream(byteArray);
            Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, null);
            Bitmap bm = bitmap;
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned even when writing failed, because the exception is only printed.
        return file.getPath();
    }

    public static Bitmap getCachedBitmapWithName(Context context, String fileName) {

        // Same suffix rule as writeImageToCache, so the name given there finds the same file here.
        if (!fileName.contains(".png")) {
            fileName = fileName + ".png";
        }

        File file = new File(PNShareUtils.getCacheShareImageDir(context), fileName);
        return getBitmapFromPath(file.getPath());
    }

    public static Bitmap getBitmapFromPath(String path) {
        // Null, empty or missing paths all give null instead of an exception.
        if (path == null || path.isEmpty()) {
            return null;
        }
        File imgFile = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imgFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fis != null) {
            return BitmapFactory.decodeStream(fis);
        } else {
            return null;
        }
    }

    /**
     * Decodes at full resolution. Rotations and the two flips return a new bitmap and recycle the
     * decoded one, while normal or unknown orientations return the decoded bitmap as is. It
     * returns null when the file cannot be decoded or its EXIF data cannot be read.
     */
    public static Bitmap modifyOrientation(String image_absolute_path) {
        try {
            ExifInterface ei = new ExifInterface(image_absolute_path);
            Bitmap bitmap = BitmapFactory.decodeFile(image_absolute_path);
            if (bitmap == null) {
                return null;
            }

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Bitmap resRotatedBitmap = null;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    resRotatedBitmap = rotate(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    resRotatedBitmap = rotate(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    resRotatedBitmap = rotate(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    resRotatedBitmap = flip(bitmap, true, false);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    resRotatedBitmap = flip(bitmap, false, true);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    return bitmap;
            }

            return resRotatedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recycles the input, so callers must use only the returned bitmap.
     */
    private static Bitmap rotate(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return bmRotated;
    }

    private static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors along that axis; for example, horizontal=true gives (-1, 1), which
        // mirrors left to right. The input is recycled the same way as in rotate.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return bmRotated;
    }

}
