/*
 * Fills the "more" screen in code with rows for profile, more apps and rate us, plus dividers and
 * a spacer. The rows are rebuilt on every onResume inside the container found in onCreateView.
 * Each row's clickable inner layout takes one of the ROW_ID constants as its view id. onClick
 * switches on that id to open the profile activity, open the store search, or pass the click to
 * the rate-us manager.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.fragment.app.Fragment;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.SmileSmileRateUsManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.Advertisement.Banneradvertisement;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleRunTextView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleProfileActivityPineapple;

public class PineappleMoreFrag extends Fragment implements View.OnClickListener {


    /**
     * These values act both as the view ids of the clickable rows and as the cases in onClick, so
     * each must stay unique among the rows.
     */
    private static final int ROW_ID_PROFILE = 20002;
    private static final int ROW_ID_MORE_APPS = 20004;
    private static final int ROW_ID_RATE = 20006;
    private LinearLayout rowContainer;



    private Banneradvertisement banneradvertisement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pineapple_fragment_more, container, false);

        // set layout container
        rowContainer = OpenUtils.findView(view, R.id.more_fragment_row_container);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        buildLayout();
    }

    private void openMoreAppsActivity() {
        try {
            // Tries the store app's market scheme first. If no activity handles it, the same
            // search opens as a web URL.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:Sample+Studio")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio")));
        }
    }

    private void openProfile() {
        Intent profileIntent = new Intent(getActivity(), PineappleProfileActivityPineapple.class);
        // Adds an integer extra under "fragment_id" before starting the profile screen.
        profileIntent.putExtra("fragment_id", 102);
        startActivity(profileIntent);
    }

    private void buildLayout() {

        // Clears the old rows first. Without this, each resume would add another copy of every
        // row.
        rowContainer.removeAllViewsInLayout();

        rowContainer.addView(addRow(ROW_ID_PROFILE, PineappleRunTraclUtils.getResources().getString(R.string.title_profile), 0, true));

        rowContainer.addView(addDivider());

        rowContainer.addView(addRow(ROW_ID_MORE_APPS, PineappleRunTraclUtils.getResources().getString(R.string.title_more_apps), 0, true));

        rowContainer.addView(addDivider());

        Space space = new Space(getActivity());
        // Spacer as tall as a row's vertical padding, which sets the rate row apart from the two
        // rows above it.
        space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.more_fragment_row_vertical_padding)));
        rowContainer.addView(space);
        //add rate us
        rowContainer.addView(addRow(ROW_ID_RATE, PineappleRunTraclUtils.getResources().getString(R.string.settings_rate_us), R.drawable.pn_set_rate_us, false));


        int descriptionTextHeight = OpenUtils.dpToPix(rowContainer.getContext(), 15);
        int descriptionMargin = rowContainer.getContext().getResources().getDimensionPixelSize(R.dimen.more_fragment_pnstudiologo_margin);
        LinearLayout.LayoutParams descriptionTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, descriptionTextHeight);
        descriptionTextParams.bottomMargin = descriptionMargin;
        descriptionTextParams.topMargin = OpenUtils.dpToPix(rowContainer.getContext(), 50);
        descriptionTextParams.gravity = Gravity.CENTER_HORIZONTAL;
    }


    /**
     * Wraps the row in a FrameLayout so the arrow can sit over the right side without changing the
     * horizontal layout of icon and title.
     */
    private FrameLayout addRow(int id, String title, int imgResId, boolean showArrow) {

        FrameLayout row = new FrameLayout(getActivity());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout container = new LinearLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The id and click listener go on the inner layout, so in onClick the id of the clicked
        // view is the row's constant.
        container.setId(id);
        container.setOnClickListener(this);

        int[] attrs = new int[]{R.attr.selectableItemBackground};
        // Resolves the theme's selectableItemBackground to a drawable id for touch feedback,
        // falling back to 0 when the attribute isn't set. The TypedArray is recycled once the id
        // is read.
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        int backgroundResId = typedArray.getResourceId(0, 0);
        container.setBackgroundResource(backgroundResId);
        typedArray.recycle();

        // A resource id of 0 means no icon.
        if (imgResId > 0) {
            ImageView icon = new ImageView(getActivity());
            LinearLayout.LayoutParams iconParams = getIconParams();
            icon.setLayoutParams(iconParams);
            icon.setImageResource(imgResId);
            container.addView(icon);
        }

        PineappleRunTextView textView = new PineappleRunTextView(getActivity());
        LinearLayout.LayoutParams textParams = getTextParams();
        textView.setLayoutParams(textParams);
        textView.setTextColor(OpenUtils.getColor(getContext(), R.color.black));
        textView.setFont("pineapple_regular");
        // getDimension already returns pixels, so the size is given in COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PineappleRunTraclUtils.getResources().getDimension(R.dimen.more_fragment_row_text_size));
        textView.setText(title);

        container.addView(textView);

        // Side padding is the same for every row. Vertical padding depends on whether the row has
        // an icon.
        container.setPadding(PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.more_fragment_side_padding),
                imgResId > 0 ? PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.more_fragment_item_vertical_padding) : PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.more_fragment_row_vertical_padding),
                PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.more_fragment_side_padding),
                imgResId > 0 ? PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.more_fragment_item_vertical_padding) : PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.more_fragment_row_vertical_padding));

        row.addView(container);

        if (showArrow) {
            ImageView arrow = new ImageView(getActivity());
            arrow.setImageResource(R.drawable.user_history_right_arrow_icon);
            arrow.setLayoutParams(getArrowParams());
            arrow.setAlpha(0.45f);

            row.addView(arrow);
        }

        return row;
    }


    private View addDivider() {
        View divider = new View(getActivity());
        // A one-pixel line inset by the side padding at both ends, drawn at 45% opacity like the
        // arrows.
        LinearLayout.LayoutParams dvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        dvParams.rightMargin = PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.more_fragment_side_padding);
        dvParams.leftMargin = PineappleRunTraclUtils.getResources().getDimensionPixelSize(R.dimen.more_fragment_side_padding);
        divider.setLayoutParams(dvParams);
        divider.setBackgroundColor(OpenUtils.getColor(getContext(), R.color.grey_147));
        divider.setAlpha(0.45f);
        return divider;
    }


    private LinearLayout.LayoutParams getIconParams() {
        // The size is in raw pixels, while the margins are converted from dp.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(50, 50);

        iconParams.leftMargin = OpenUtils.dpToPix(getContext(), 5);
        iconParams.rightMargin = OpenUtils.dpToPix(getContext(), 10);

        return iconParams;
    }

    private LinearLayout.LayoutParams getTextParams() {

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textParams.leftMargin = OpenUtils.dpToPix(getContext(), 5);
        textParams.rightMargin = OpenUtils.dpToPix(getContext(), 10);

        return textParams;
    }

    private FrameLayout.LayoutParams getArrowParams() {

        // Uses FrameLayout params because the arrow is added to the row frame, not to the inner
        // LinearLayout.
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textParams.leftMargin = OpenUtils.dpToPix(getContext(), 5);
        textParams.rightMargin = OpenUtils.dpToPix(getContext(), 10);
        textParams.gravity = Gravity.RIGHT | Gravity.CENTER;

        return textParams;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case ROW_ID_PROFILE:
                openProfile();
                break;

            case ROW_ID_MORE_APPS:
                openMoreAppsActivity();
                break;

            case ROW_ID_RATE:
                // Passes the identifier string to the shared rate-us manager, which decides what
                // the click does.
                SmileSmileRateUsManager.sharedInstance().buttonWithIdentifierClicked(getActivity(), "rateUsGiveRatingButton");
                break;

        }
    }

}
