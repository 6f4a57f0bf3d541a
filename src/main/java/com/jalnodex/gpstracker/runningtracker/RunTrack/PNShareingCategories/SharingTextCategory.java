/*
 * Renders a shareable image that puts a block of text over one of six selectable backgrounds. The
 * constructor builds the background list, and setCanvas creates the inner generator that
 * generateImage, setElement and setText all render through, so setCanvas must be called before any
 * of them. Each render looks up the selected background, then picks the text: the user's text
 * first, then the app's text, then a default string. Parceling writes the base state, four detail
 * fields and the user text, and reading restores them in that same order before rebuilding the
 * backgrounds.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIElement;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNITextable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnElementsReadyListener;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.DetailsParams;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.PineappleDetail;

public class SharingTextCategory extends SharingAbstCategory
        implements PNITextable, PNIElement {
    /**
     * Assigned only in setCanvas; it stays null until then.
     */
    PineappleImageGenerator mPineappleImageGenerator;
    /**
     * Set by setText and restored from a parcel; when empty, rendering falls back to the app text
     * and then to the default text.
     */
    public String userText;
    PineappleDetail[] mPineappleDetails;

    /**
     * Holds whatever ID setElement was given; init resets it to 1.
     */
    private int selectedElementID;

    public SharingTextCategory(DetailsParams detailsParams) {
        super(detailsParams);
        // As written here, shouldAppear returns true, so this constructor always fills the
        // background list.
        if (shouldAppear()) {
            init();
        }
    }

    /**
     * Each detail pairs an element ID from 1 to 6 with a thumbnail name, and the render later
     * passes that name to setImageBackground.
     */
    private void init() {
        mPineappleDetails = new PineappleDetail[6];
        PineappleDetail backgroundDetail1 = new PineappleDetail();
        PineappleDetail backgroundDetail2 = new PineappleDetail();
        PineappleDetail backgroundDetail3 = new PineappleDetail();
        PineappleDetail backgroundDetail4 = new PineappleDetail();
        PineappleDetail backgroundDetail5 = new PineappleDetail();
        PineappleDetail backgroundDetail6 = new PineappleDetail();

        backgroundDetail1.setElementID(1);
        backgroundDetail1.setPathToThumbnail("text_thumb_bg1");

        backgroundDetail2.setElementID(2);
        backgroundDetail2.setPathToThumbnail("text_thumb_bg2");

        backgroundDetail3.setElementID(3);
        backgroundDetail3.setPathToThumbnail("text_thumb_bg3");

        backgroundDetail4.setElementID(4);
        backgroundDetail4.setPathToThumbnail("text_thumb_bg4");

        backgroundDetail5.setElementID(5);
        backgroundDetail5.setPathToThumbnail("text_thumb_bg5");

        backgroundDetail6.setElementID(6);
        backgroundDetail6.setPathToThumbnail("text_thumb_bg6");

        // Selecting the first background lets a render that happens before any setElement call
        // still find a background.
        selectedElementID = backgroundDetail1.getElementID();

        mPineappleDetails[0] = backgroundDetail1;
        mPineappleDetails[1] = backgroundDetail2;
        mPineappleDetails[2] = backgroundDetail3;
        mPineappleDetails[3] = backgroundDetail4;
        mPineappleDetails[4] = backgroundDetail5;
        mPineappleDetails[5] = backgroundDetail6;
    }

    @Override
    public Bitmap generateImage() {
        return mPineappleImageGenerator.generateImage();
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.category_name_text);
    }

    @Override
    public Bitmap setCanvas(Context context) {
        mPineappleImageGenerator = new TextPineappleImageGenerator(context);

        return mPineappleImageGenerator.generateImage();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.bar_background);
    }

    @Override
    public void getElementsAsync(OnElementsReadyListener listener) {
        // The listener is called at once on the caller's thread with the same array this object
        // keeps.
        listener.onElementsReady(mPineappleDetails);
    }

    @Override
    public Bitmap setElement(int elementID) {
        // The ID is not checked here; an unknown ID renders with the first background, because
        // getSelectedElement falls back to it.
        selectedElementID = elementID;

        return mPineappleImageGenerator.generateImage();
    }

    @Override
    public int getSelectedElementID() {
        return selectedElementID;
    }

    public PineappleDetail getSelectedElement() {
        // A linear search by ID: if selectedElementID is 4, it returns mPineappleDetails[3]; if it
        // is 9, nothing matches and index 0 is returned.
        for(PineappleDetail detail : mPineappleDetails) {
            if (detail.getElementID() == selectedElementID) {
                return detail;
            }
        }
        return mPineappleDetails[0];
    }

    @Override
    public String getDefaultText(Context context) {
        return context.getString(R.string.share_with_friends_place_your_text_here);
    }

    @Override
    public int getTextableCharLimit() {
        // Limits the number of characters a user may enter.
        return 130;
    }

    @Override
    public Bitmap setText(String userText) {
        this.userText = userText;
        return mPineappleImageGenerator.generateImage();
    }

    @Override
    public boolean shouldAppear() {
        return true;
    }

    private class TextPineappleImageGenerator extends PineappleImageGenerator {
        TextView textArea;

        TextPineappleImageGenerator(Context context) {
            super(context,
                    R.layout.pineapple_share_text_layout,
                    detailsParams.getAppName(),
                    detailsParams.getAppLogoResourceID()
            );

            // mainImage comes from the parent generator, so the lookup can only happen after the
            // super call.
            textArea = mainImage.findViewById(R.id.text_category_text_view);
        }

        @Override
        public Bitmap generateImage() {

            // The background is applied on every render, so a setElement call shows up in the
            // bitmap it returns.
            PineappleDetail backgroundDetail = getSelectedElement();
            setImageBackground(backgroundDetail.getPathToThumbnail());

            // TextUtils.isEmpty treats null and "" alike, so a user who clears the field gets the
            // app text back.
            if (!TextUtils.isEmpty(userText)) {
                textArea.setText(userText);
            } else if (TextUtils.isEmpty(detailsParams.getTextFromApp())) {
                textArea.setText(getDefaultText(textArea.getContext()));
            } else {
                textArea.setText(detailsParams.getTextFromApp());
            }

            // The parent draws the prepared view into the bitmap that is returned.
            return super.generateImage();
        }
    }

    // ------------------------------Parcelable stuff------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, matching the super(in) call that reads first in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        // These four writes must keep the same order and types as the reads at the start of the
        // Parcel constructor.
        dest.writeDouble(detailsParams.getWeight());
        dest.writeInt(detailsParams.getReps());
        dest.writeLong(detailsParams.getDurationInMillis());
        dest.writeString(detailsParams.getTextFromApp());

        dest.writeString(userText);
    }

    private SharingTextCategory(Parcel in) {
        super(in);

        detailsParams.setWeight(in.readDouble());
        detailsParams.setReps(in.readInt());
        detailsParams.setDurationInMillis(in.readLong());
        detailsParams.setTextFromApp(in.readString());

        userText = in.readString();

        // selectedElementID is not parceled, so init sets it back to 1 here; the generator is not
        // restored either, so setCanvas is needed again.
        init();
    }

    public static final Parcelable.Creator<SharingTextCategory> CREATOR
            = new Parcelable.Creator<SharingTextCategory>() {
        @Override
        public SharingTextCategory createFromParcel(Parcel in) {
            return new SharingTextCategory(in);
        }

        @Override
        public SharingTextCategory[] newArray(int size) {
            return new SharingTextCategory[size];
        }
    };
}
