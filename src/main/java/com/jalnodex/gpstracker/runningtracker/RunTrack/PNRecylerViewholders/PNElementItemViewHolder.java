/*
 * Binds one selectable element thumbnail: a stroke view shows the selection state and Glide loads
 * the image into the holder's ImageView. The image source string is classified as an http or https
 * URL, an existing local file, or otherwise a drawable name, and getImageSource turns it into the
 * matching Glide model. A click reports code 102 and the adapter position to the listener.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNRecylerViewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnViewHolderClickListener;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PNElementItemViewHolder extends RecyclerView.ViewHolder {

    public OnViewHolderClickListener listener;
    private ImageView imageView;
    private View stroke;

    public PNElementItemViewHolder(View itemView, OnViewHolderClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.stroke = PNShareUtils.findView(itemView, R.id.scrollView_item_background_stroke);
        this.imageView = (ImageView) PNShareUtils.findView(itemView, R.id.scrollView_item_background_image);


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PNElementItemViewHolder.this.listener != null) {
                    PNElementItemViewHolder.this.listener.onViewHolderClick(102, getAdapterPosition());
                }
            }
        });

    }

    /**
     * Only the local-file branch applies the caller's requestOptions; both branches otherwise load
     * at original size with no animation.
     */
    public void reset(boolean isActivated, String imageSource, RequestOptions requestOptions) {
        stroke.setActivated(isActivated);

        // Checks the string each bind, including a filesystem lookup for non-URL strings.
        int pathNum = PNCheckPattern.getPatternType(imageSource);
        Log.e("TAG", "reset: " + imageSource);

        RequestOptions builder = RequestOptions.overrideOf(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        builder.apply(RequestOptions.noAnimation());

        if (pathNum == 2) {
            builder.apply(requestOptions);
            Glide.with(itemView.getContext())
                    .load(getImageSource(itemView.getContext(),pathNum,imageSource))
                    .apply(builder)
                    .into(imageView);

        } else {
            Glide.with(itemView.getContext())
                    .load(getImageSource(itemView.getContext(),pathNum,imageSource))
                    .apply(builder)
                    .into(imageView);

        }
    }

    /**
     * Case 1 returns the URL string, case 2 a File, and any other value a resource id that
     * PNShareUtils looks up from the name.
     */
    private Object getImageSource(Context context, int pathNum, String imageSource) {

        switch (pathNum) {
            case 1:
                return imageSource;
            case 2:
                return new File(imageSource);
            default:
                return PNShareUtils.getResourceIdForImageName(context,imageSource);
        }

    }

    //Check image pattern url, local internal
    private static class PNCheckPattern {

        /**
         * check is that string url? local internal or external?
         */
        static int getPatternType(String filePath) {
            Matcher m = Pattern.compile("^(http://|https://)").matcher(filePath);
            File file = new File(filePath);

            if (m.find()) {
                return 1;
            } else if (file.exists() && file.isFile()) {
                return 2;

            } else {
                return 3;
            }
        }

    }
}
