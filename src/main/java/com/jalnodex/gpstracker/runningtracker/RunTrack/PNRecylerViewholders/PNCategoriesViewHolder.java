/*
 * Binds one category tile in a RecyclerView: a name label, a background drawable looked up by a
 * name derived from the category, and optionally a foreground image over a blurred copy of itself.
 * A click reports index 0 and the adapter position to the listener given at construction. The two
 * reset overloads must be used in this order of layering: the one with a bitmap first runs the
 * name-only reset, which clears both images, then sets them again. The blurred bitmap is cached
 * per holder so rebinding with the same bitmap instance skips the RenderScript blur.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNRecylerViewholders;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnViewHolderClickListener;

public class PNCategoriesViewHolder extends RecyclerView.ViewHolder {

    public OnViewHolderClickListener onViewHolderClickListener;

    private ImageView categoryImage, categoryImageBackground, categoryBackground;
    private TextView categoryName;
    /**
     * Bitmap instance the cached blur was made from; compared by reference, not content, so an
     * equal but distinct bitmap is blurred again.
     */
    private Bitmap blurredSource;

    public PNCategoriesViewHolder(View view, OnViewHolderClickListener onViewHolderClickListener) {
        super(view);
        this.categoryImage = view.findViewById(R.id.category_view_holder_image2);
        this.categoryImageBackground = view.findViewById(R.id.category_view_holder_image1);
        this.categoryBackground = view.findViewById(R.id.category_view_holder_background);
        this.categoryName = view.findViewById(R.id.category_view_holder_text);

        this.onViewHolderClickListener = onViewHolderClickListener;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (PNCategoriesViewHolder.this.onViewHolderClickListener != null) {
                    // The first argument is fixed at 0 for category tiles; getAdapterPosition can
                    // be RecyclerView.NO_POSITION if the holder is clicked while detached or
                    // mid-update.
                    PNCategoriesViewHolder.this.onViewHolderClickListener.onViewHolderClick(
                            0, getAdapterPosition());
                }
            }
        });
    }

    /**
     * Clears both image views, so a recycled holder never keeps a previous category's picture when
     * only a name is bound.
     */
    public void reset(String categoryName) {

        this.categoryName.setText(categoryName);
        this.categoryImage.setImageBitmap(null);
        this.categoryImageBackground.setImageBitmap(null);

        // Turns the display name into a drawable name: spaces become underscores, apostrophes are
        // dropped and plus signs become n, then it is lowercased, so "Push Ups" looks up
        // share_cs_push_ups and "A+B" looks up share_cs_anb.
        categoryName = categoryName
                .replaceAll(" ", "_")
                .replaceAll("'", "")
                .replaceAll("\\+", "n");


        int resID = itemView.getResources().getIdentifier(
                "share_cs_" + categoryName.toLowerCase(),
                "drawable", itemView.getContext().getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists, which falls back to the
        // dummy image.
        if (resID <= 0) {
            resID = R.drawable.sharetype_dummy_image;
        }
        this.categoryBackground.setBackgroundResource(resID);
    }

    public void reset(String categoryName, Bitmap categoryImage) {

        reset(categoryName);
        this.categoryImage.setImageBitmap(categoryImage);

        // The blurred copy is cached in the view's tag and reused while the same bitmap is passed
        // in.
        Bitmap blurredImage = (Bitmap) categoryImageBackground.getTag();
        // Blurs again when nothing is cached yet or the caller passed a different bitmap instance;
        // otherwise the bitmap stored in the tag is reused.
        if (blurredImage == null || blurredSource != categoryImage) {
            blurredImage = blurBitmap(categoryImage);
            blurredSource = categoryImage;
        }

        categoryImageBackground.setImageBitmap(blurredImage);
        // Stores the blur in the view's tag so the next rebind of this holder can find it.
        categoryImageBackground.setTag(blurredImage);

    }

    /**
     * Returns null when the API level is below 17 or the input is null, which leaves the
     * background image view empty.
     */
    @Nullable
    private Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap outputBitmap = null;

        if (Build.VERSION.SDK_INT >= 17 && bitmap != null) {
            outputBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            final RenderScript rs = RenderScript.create(itemView.getContext().getApplicationContext());

            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // ScriptIntrinsicBlur accepts radii from 0 up to 25, so this is the strongest blur it
            // allows.
            script.setRadius(25f);//1-25

            script.setInput(input);
            script.forEach(output);
            // The output Allocation shares the source's type, so its size matches outputBitmap,
            // which was created with the source width and height.
            output.copyTo(outputBitmap);
        }


        return outputBitmap;
    }
}
