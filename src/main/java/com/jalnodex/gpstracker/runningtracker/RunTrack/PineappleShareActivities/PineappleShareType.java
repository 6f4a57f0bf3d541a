/*
 * Shows the sharing styles available for a workout as a two-column grid and sends the chosen one
 * either to an editing screen or straight to sharing. onCreate reads a DetailsParams from the
 * launching intent and builds the category list once through getFilteredCategories. The adapter
 * and the click handler both index into that same list, and the adapter adds one footer cell
 * holding a logo after the last category. An empty list closes the screen with a message, a lone
 * category is selected at once, and map styles need a route over 20 metres plus a network
 * connection.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews.CustomViewHolder;
import com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews.GridSpacingItemDecoration;
import com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews.PNShareTextView;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIElement;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIImageable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIStatsable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNITextable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNRecylerViewholders.PNCategoriesViewHolder;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.PineappleMapLocationwithPhoto;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.PineappleOnlyMap;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.SharingAbstCategory;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.SharingTextCategory;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnViewHolderClickListener;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.DetailsParams;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.LocationPoint;

import java.util.ArrayList;

public class PineappleShareType extends PineappleShareBaseActivity implements OnViewHolderClickListener {

    /**
     * Categories in display order; adapter positions 0 to size()-1 map straight to these indices,
     * and the footer sits at position size().
     */
    ArrayList<SharingAbstCategory> mCategories;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    /**
     * Remembers the category that was handed to the editing screen under request code 554.
     */
    SharingAbstCategory selectedCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pineapple_share_type);
        initToolbar(true,false);


        Intent intent = getIntent();
        // The key must match the one SharePojo.shareWithEditor writes; without this extra pojo is
        // null, and getFilteredCategories dereferences it.
        DetailsParams pojo = intent.getParcelableExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_PARAMS_OBJECT");
        mCategories = getFilteredCategories(pojo);


        Log.e("TAG", "onCreate: " + mCategories.size() );
        // With nothing to offer, show a message and finish; the return stops the grid from being
        // set up on a finishing activity.
        if(mCategories.size() == 0){
            Toast.makeText(this, getString(R.string.can_not_share_right_now), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // With one choice the pick is made for the user straight away, but the grid below is still
        // built behind whatever that opens.
        if(mCategories.size() == 1){
            onCategorySelected(mCategories.get(0));
        }

        PNGridAdapter pnGridAdapter = new PNGridAdapter();


        recyclerView = (RecyclerView) findViewById(R.id.category_selection_grid_view);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        gridLayoutManager = new GridLayoutManager(this, 2);
        // position + 1 == size + 1 holds only when position == size, which is the footer, so it
        // spans both columns; with 3 categories, positions 0-2 take one column each and position 3
        // spans 2.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position + 1 == mCategories.size() + 1){
                    return  2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(pnGridAdapter);
    }


    @Override
    public String getScreenTitle() {
        return getString(R.string.sharekit_toolbar_title_share_styles);
    }

    @Override
    public void setLeftAction(PNShareTextView shareTextView) {
        shareTextView.setText(R.string.sharekit_toolbar_cancel);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public Context getContext() {
        return this;
    }

    private class PNGridAdapter extends RecyclerView.Adapter{

        /**
         * View types; the footer is always the last adapter position, and every earlier position
         * is a category cell.
         */
        private final static int CELL_TYPE_NORMAL = 1;
        private final static int CELL_TYPE_FOOTER = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == CELL_TYPE_NORMAL){
                PNCategoriesViewHolder holder = new PNCategoriesViewHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.share_type_item, parent, false), PineappleShareType.this);
                return holder;

            }else {
                // The footer is built in code: a FrameLayout holding the logo centred, with a 32dp
                // margin above and below it.
                FrameLayout frameLayout = new FrameLayout(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = PNShareUtils.dpToPix(getContext(), 32);
                params.topMargin = PNShareUtils.dpToPix(getContext(), 32);
                params.gravity = Gravity.CENTER;

                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(R.drawable.pineapple_logo_dark_black);
                imageView.setLayoutParams(params);
                frameLayout.addView(imageView);


                CustomViewHolder customViewHolder = new CustomViewHolder(frameLayout);




                // On attach, pads the footer so the logo sits near the bottom of the screen, but
                // only when item 0 is fully visible, that is, when the grid is scrolled to the
                // top.
                frameLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Removing the listener first makes the adjustment run only on the first
                        // attach, not each time the view is attached again.
                        v.removeOnAttachStateChangeListener(this);
                        if(gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0){
                            // measure(0,0) passes UNSPECIFIED specs, so getMeasuredHeight returns
                            // the footer's natural height before layout has run.
                            v.measure(0,0);
                            int [] locationOnScreen = new int[2];
                            // The position just before the footer is the last category cell; its
                            // top on screen plus its height marks where the grid content ends.
                            View relatedView = gridLayoutManager.findViewByPosition(recyclerView.getChildLayoutPosition(v) - 1);

                            relatedView.getLocationOnScreen(locationOnScreen);
                            int childLocationY = locationOnScreen[1];
                            int bottom = relatedView.getHeight();

                            int [] realScreenSize = PNShareUtils.getRealScreenSize(getContext());

                            int vHeight = v.getMeasuredHeight();

                            // push the footer logo down to the bottom of the screen
                            int toBottom = realScreenSize[1] - childLocationY - bottom - vHeight - getSupportActionBar().getHeight();

                            // For example, screen 1920 − cell top 800 − cell height 300 − footer
                            // 200 − toolbar 150 gives 470 px of top padding.
                            v.setPadding(0, toBottom, 0 ,0);
                        }

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });

                return customViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer has nothing to bind; only category cells are reset with their localized
            // name.
            if(! (holder instanceof PNCategoriesViewHolder)){
                return;
            }
            SharingAbstCategory category = mCategories.get(position);
            String categoryName = category.getCategoryName(getContext());
            PNCategoriesViewHolder pnCategoriesViewHolder = (PNCategoriesViewHolder) holder;
            pnCategoriesViewHolder.reset(categoryName);
        }

        @Override
        public int getItemCount() {
            // One extra item for the footer, so even a single category produces two cells.
            return mCategories.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if(position + 1 == getItemCount()){
                return CELL_TYPE_FOOTER;
            }else{
                return CELL_TYPE_NORMAL;
            }
        }
    }

    /**
     * Checks in a fixed order: map only, map with photo, then text. Both map styles need the route
     * check and their own shouldAppear, while text needs only its own.
     */
    private ArrayList<SharingAbstCategory> getFilteredCategories(DetailsParams pojo){
        ArrayList<SharingAbstCategory> results = new ArrayList<>();

        boolean routeLongEnoughForMapCategory = isRouteLongEnoughForMapCategory(pojo.getRouteArray());
        Log.e("TAG", "isRouteLongEnoughForMapCategory: " + routeLongEnoughForMapCategory );

        PineappleOnlyMap oldCategory = new PineappleOnlyMap(pojo);
        if(routeLongEnoughForMapCategory && oldCategory.shouldAppear()){
            results.add(oldCategory);
        }

        PineappleMapLocationwithPhoto pineappleMapLocationwithPhoto = new PineappleMapLocationwithPhoto(pojo);
        if(routeLongEnoughForMapCategory && pineappleMapLocationwithPhoto.shouldAppear()){
            results.add(pineappleMapLocationwithPhoto);
        }

        SharingTextCategory sharingTextCategory = new SharingTextCategory(pojo);
        if(sharingTextCategory.shouldAppear()){
            results.add(sharingTextCategory);
        }

        return results;
    }


    @Override
    public void onViewHolderClick(int viewId, int clickedItemIndex) {
        // The index is used directly in mCategories, so it has to be a category position, not the
        // footer's.
        onCategorySelected(mCategories.get(clickedItemIndex));
    }

    private void onCategorySelected(SharingAbstCategory category){
        // Both map styles need a connection; without one a short toast is shown and nothing opens.
        // The text style goes on regardless.
        if(!PNShareUtils.isNetworkAvailable(this)
                && (category instanceof PineappleMapLocationwithPhoto || category instanceof PineappleOnlyMap)){
            Toast.makeText(this, R.string.this_category_require_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        // Categories with editable parts open InsideOutShareActivity for a result under request
        // code 554; all others are shared directly.
        if(canEditCategory(category)){
            selectedCategory = category;
            Intent intent = new Intent(getContext(), InsideOutShareActivity.class);
            intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_CATEGORY", category);
            startActivityForResult(intent,554);
        }else{
            openShareView(category);
        }
    }

    private boolean canEditCategory(SharingAbstCategory category){
        // Editable when the category implements any one of the four interfaces.
        return category instanceof PNIElement || category instanceof PNIStatsable || category instanceof PNITextable || category instanceof PNIImageable;
    }

    private boolean isRouteLongEnoughForMapCategory(ArrayList<LocationPoint> mLocations) {
        // A null or empty list counts as no route.
        if(!PNShareUtils.isValidArrayListAndHasValue(mLocations)){
            return false;
        }

        double routeDistnace = 0.0;
        // Adds the distances between consecutive points, stopping at size()-1 so that i+1 stays in
        // range; a one-point route totals 0.
        for (int i = 0; i < mLocations.size() - 1; i++) {
            LocationPoint location = mLocations.get(i);
            LocationPoint location2 = mLocations.get(i + 1);
            // segments between two points of type 1 are not counted
            if(location.getPointType() == 1 && location2.getPointType() == 1){
                continue;
            }

            float[] results = new float[2];
            // distanceBetween writes the distance in metres to results[0] and the initial bearing
            // to results[1].
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), location2.getLatitude(), location2.getLongitude(), results);

            routeDistnace += results[0];
        }

        // Strictly over 20 metres: segments of 12 m and 8 m total 20 and fail, while 12 m and 9 m
        // pass.
        return routeDistnace > 20;
    }
}
