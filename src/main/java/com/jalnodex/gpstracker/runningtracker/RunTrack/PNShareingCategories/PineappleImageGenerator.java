/*
 * Renders a share image offscreen: the constructor inflates a layout with no parent and fills its
 * optional app icon and name, setImageBackground can set a background from an asset, and
 * generateImage measures, lays out and draws the view into a square 1080 by 1080 bitmap. All work
 * goes through the single inflated view, so the background and text must be set before
 * generateImage for them to appear in the output.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.R;

import java.io.IOException;
import java.io.InputStream;

class PineappleImageGenerator {
    /**
     * Root of the inflated layout; callers may reach into it to set further content before
     * rendering.
     */
    View mainImage;

        /**
         * The icon and name are set only when both views exist in the layout and appName is
         * non-empty. A name of at most 10 characters gets the localized "by" string appended, so
         * "Runner" becomes "RUNNER " followed by that string and a space; longer names get just a
         * trailing space.
         */
        protected PineappleImageGenerator(Context context, int layoutID, String appName, int imagelogoResource) {
        mainImage = LayoutInflater.from(context).inflate(layoutID, null, false);
        ImageView app_icon = mainImage.findViewById(R.id.app_icon);
        TextView app_name = mainImage.findViewById(R.id.app_name);

        if (app_icon != null && app_name != null) {
            if (!TextUtils.isEmpty(appName)) {
                app_icon.setBackgroundResource(imagelogoResource);
                app_name.setText(appName.toUpperCase() + (appName.length() <= 10 ? " " + getString(R.string.by) + " " : " "));
            }
        }
    }


    /**
     * Each call measures the view at exactly 1080 by 1080, lays it out at the origin and draws it
     * into a new ARGB_8888 bitmap, so the result always has those dimensions.
     */
    public Bitmap generateImage() {

            int width = 1080;
            int height = 1080;
            mainImage.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            width,
                            View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                            height,
                            View.MeasureSpec.EXACTLY
                    )
            );
            Bitmap bitmap = Bitmap.createBitmap(mainImage.getMeasuredWidth(), mainImage.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            mainImage.layout(0, 0, mainImage.getMeasuredWidth(), mainImage.getMeasuredHeight());
            mainImage.draw(c);
            return bitmap;

    }

    public String getString(int resourceID) {
        return mainImage.getContext().getString(resourceID);
    }

    /**
     * Every "thumb_" in the name is removed and ".jpg" appended, so "thumb_beach" opens beach.jpg
     * in assets. Returns null if the asset cannot be opened, in which case the background is left
     * unchanged; if decoding fails, null is returned too.
     */
    public Bitmap setImageBackground(String assetFile) {
        //read bitmap
        AssetManager assetManager = mainImage.getContext().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = assetManager.open(assetFile.replace("thumb_", "") + ".jpg");
            bitmap = BitmapFactory.decodeStream(inputStream);
            mainImage.setBackground(new BitmapDrawable(mainImage.getContext().getResources(), bitmap));
        } catch (IOException e) {

        }
        return bitmap;
    }
}
