/*
 * Builds a shareable picture of a recorded route: a styled map snapshot, with an optional strip of
 * distance, calories and duration below it. The constructors set up six map-style elements and the
 * stats choices. setCanvas must run before any image request, because it stores the context and
 * creates the inner generator. That generator hosts a MapView inside a container of the activity;
 * once the map is ready it frames and draws the route, styles the map, snapshots it into a cache
 * file per element and then fires the image listener. A request for an element whose snapshot is
 * already cached builds the picture at once; otherwise it returns null and the picture arrives
 * later through the listener.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews.PNShareTextView;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNEditImageUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNFontTypeface;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIDelayable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIElement;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIStatsable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnElementsReadyListener;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnImageReadyListener;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.DetailsParams;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.LocationPoint;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.PineappleDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Category that applies only to runs with a route; changing either the element or the stats
 * selection regenerates the picture from the current selections.
 */
public class PineappleOnlyMap  extends SharingAbstCategory implements PNIElement, PNIStatsable, PNIDelayable
{

    /**
     * Stats choices for this run, built by init in order of preference so that index 0 is the
     * default; the codes are 4 (all stats), 1 (distance only) and 0 (map only).
     */
    private int[] mStatsOptions;
    /**
     * The six selectable map styles, with element IDs 1 to 6; it stays null when the route is
     * empty, and generateImage then returns null.
     */
    public PineappleDetail[] mPineappleDetails;
    /**
     * Element ID of the current style; it picks the map style, strip colors, font and route
     * colors, and names the cache file that generateImage reads.
     */
    public int selectedElementID;
    /**
     * One of the codes in mStatsOptions; generateImage handles 4 and 1 and treats any other value
     * as map only.
     */
    public int selectedStats;
    /**
     * Set only by setCanvas; the generator casts it to Activity to find the host container, so it
     * must be an activity context.
     */
    public Context mContext;
    /**
     * Receives the finished picture after an asynchronous snapshot; when it is null the snapshot
     * is still cached, but no one is notified.
     */
    public OnImageReadyListener onImageReadyListener;

    /**
     * init runs only when there is a route, so for an empty route the details and stats arrays
     * stay null.
     */
    public PineappleOnlyMap(DetailsParams params)
    {
        super(params);

        if (shouldAppear())
        {
            init();
        }
    }

    /**
     * Always resets the selection to element 1 and the first stats option; the parcel constructor
     * calls it too, so selections are not carried through a parcel.
     */
    private void init()
    {
        mPineappleDetails = new PineappleDetail[6];

        PineappleDetail detail0 = new PineappleDetail();

        detail0.setElementID(1);
        detail0.setPathToThumbnail("map_sharetype_background1");

        PineappleDetail detail1 = new PineappleDetail();

        detail1.setElementID(2);
        detail1.setPathToThumbnail("map_sharetype_background2");

        PineappleDetail detail2 = new PineappleDetail();

        detail2.setElementID(3);
        detail2.setPathToThumbnail("map_sharetype_background3");

        PineappleDetail detail3 = new PineappleDetail();

        detail3.setElementID(4);
        detail3.setPathToThumbnail("map_sharetype_background4");

        PineappleDetail detail4 = new PineappleDetail();

        detail4.setElementID(5);
        detail4.setPathToThumbnail("map_sharetype_background5");

        PineappleDetail detail5 = new PineappleDetail();

        detail5.setElementID(6);
        detail5.setPathToThumbnail("map_sharetype_background6");


        selectedElementID = detail0.getElementID();

        mPineappleDetails[0] = detail0;
        mPineappleDetails[1] = detail1;
        mPineappleDetails[2] = detail2;
        mPineappleDetails[3] = detail3;
        mPineappleDetails[4] = detail4;
        mPineappleDetails[5] = detail5;

        // Example: a positive duration, 5.2 long units and 300 calories give the options [4, 1,
        // 0], while 0.05 units gives [0] whatever the duration, because both stats choices need at
        // least 0.1 units.
        List<Integer> tempStats = new ArrayList<Integer>();

        // 4: all stats shown
        if(detailsParams.getDurationInMillis() > 0 && detailsParams.getDistanceInLongUnits() >= 0.1 && detailsParams.getCalories() > 0)
        {
            tempStats.add(4);
        }

        // 1: distance only
        if(detailsParams.getDistanceInLongUnits() >= 0.1)
        {
            tempStats.add(1);
        }

        // 0: map only
        tempStats.add(0);

        // Copied into an int array because getStatsOptions returns int[]; 0 is always added, so
        // the array is never empty and index 0 below is always valid.
        mStatsOptions = new int[tempStats.size()];

        for (int i = 0; i < tempStats.size(); i++)
        {
            mStatsOptions[i] = tempStats.get(i);
        }

        selectedStats = mStatsOptions[0];
    }

    @Override
    public boolean shouldAppear()
    {
        // A null or empty route hides the category; drawRouteOnMap reads the first point without
        // checking, so it relies on this condition.
        return detailsParams.getRouteArray() != null && detailsParams.getRouteArray().size() > 0;
    }

    //region PineappleImageGenerator

    @Override
    public Bitmap setCanvas(Context context)
    {
        // Stored before the generator is built, because the generator's constructor reads mContext
        // at once; this method always returns null, and the first picture comes from generateImage
        // or the listener.
        mContext = context;

        // Each call builds a new generator, which deletes every cached snapshot and adds another
        // map layout to the activity container.
        mPineappleImageGenerator = new MapPineappleImageGenerator();

        return null;
    }

    /**
     * Delegates to the generator, so setCanvas must have run first; mPineappleDetails is null only
     * when init never ran, that is, for an empty route.
     */
    @Override
    public Bitmap generateImage()
    {


        if (mPineappleDetails != null)
        {
            return mPineappleImageGenerator.generateImage();
        }



        return null;
    }

    @Override
    public String getCategoryName(Context context)
    {


        return context.getString(R.string.category_name_map);
    }

    @Override
    public String getTitle(Context context)
    {

        return context.getString(R.string.bar_map_style);
    }

    //endregion

    //region PNIElements

    @Override
    public void getElementsAsync(OnElementsReadyListener observer)
    {
        // Calls the observer right away instead of later; with no network it gets null instead of
        // the six elements, and mContext must already be set by setCanvas.
        if (!PNShareUtils.isNetworkAvailable(mContext))
        {
            observer.onElementsReady(null);
        } else
        {
            observer.onElementsReady(mPineappleDetails);
        }
    }

    @Override
    public Bitmap setElement(int elementID)
    {
        // The new ID is stored before regenerating, because generateImage, the colors and the
        // cache name all read selectedElementID; the result is null while that style has no
        // snapshot yet.
        selectedElementID = elementID;
        return mPineappleImageGenerator.generateImage();
    }

    @Override
    public int getSelectedElementID()
    {
        return selectedElementID;
    }

    public Bitmap getBitmap(int elementID)
    {
        // Looks up the cache by the element's file name; the result is null before that element's
        // snapshot has been written.
        return PNEditImageUtils.getCachedBitmapWithName(mContext, getCachedMapImageName(elementID));
    }

    @Override
    public void setOnImageReadyListener(OnImageReadyListener linkFragment)
    {

        // Kept so that snapshot callbacks can deliver the images that generateImage could not
        // return at once.
        onImageReadyListener = linkFragment;
    }

    //endregion

    //region PNIStatsable

    @Override
    public int[] getStatsOptions()
    {
        return mStatsOptions;
    }

    @Override
    public Bitmap setStats(int statsID)
    {
        // Stats only change the bottom strip, so switching them reuses the current element's
        // cached map snapshot when one exists.
        selectedStats = statsID;
        return mPineappleImageGenerator.generateImage();
    }

    @Override
    public int getSelectedStatsID()
    {
        return selectedStats;
    }

    //endregion

    //region Parcelable

    @Override
    public void writeToParcel(Parcel out, int flag)
    {
        // After the superclass state, the fields are written as duration, distance, calories,
        // route and then the metric flag as 1 or 0; the Parcel constructor must read them back in
        // exactly this order.
        super.writeToParcel(out, flag);

        out.writeLong(detailsParams.getDurationInMillis());
        out.writeDouble(detailsParams.getDistanceInLongUnits());
        out.writeInt(detailsParams.getCalories());
        out.writeTypedList(detailsParams.getRouteArray());
        out.writeInt((detailsParams.isMeasurementUnitMetric()) ? 1 : 0);
    }

    /**
     * Reads the values in the order writeToParcel wrote them, then always calls init, so the
     * selections return to element 1 and the first stats option; mContext is not restored, so
     * setCanvas must run again before any image is made.
     */
    private PineappleOnlyMap(Parcel in)
    {
        super(in);

        detailsParams.setDurationInMillis(in.readLong());
        detailsParams.setDistanceInLongUnits(in.readDouble());
        detailsParams.setCalories(in.readInt());

        ArrayList<LocationPoint> routeArray = new ArrayList<>();
        // readTypedList fills the new list through LocationPoint.CREATOR, which matches the
        // writeTypedList call on the writing side.
        in.readTypedList(routeArray, LocationPoint.CREATOR);
        detailsParams.setRouteArray(routeArray);

        detailsParams.setIsMeasurementUnitMetric(in.readInt() == 1);

        init();
    }

    public static final Parcelable.Creator<PineappleOnlyMap> CREATOR = new Parcelable.Creator<PineappleOnlyMap>()
    {
        @Override
        public PineappleOnlyMap createFromParcel(Parcel in)
        {
            return new PineappleOnlyMap(in);
        }

        @Override
        public PineappleOnlyMap[] newArray(int size)
        {
            return new PineappleOnlyMap[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    //endregion

    private class MapPineappleImageGenerator extends PineappleImageGenerator
    {

        /**
         * Shows the cached map snapshot in the shared layout; the live MapView exists only to
         * produce that snapshot.
         */
        private ImageView mapImageSurface;
        private View bottomStrip;
        private View divider;
        TextView leftDistance;

        /**
         * Null until onMapReady runs; createAndSaveImage does nothing while it is null.
         */
        public GoogleMap googleMap;
        TextView middleBurned;
        TextView rightDuration;



        MapPineappleImageGenerator()
        {
            // Passes the share layout, app name and logo to the superclass; the view lookups below
            // read from its mainImage.
            super(mContext, R.layout.pineapple_share_map_layout, detailsParams.getAppName(), detailsParams.getAppLogoResourceID());

            // Clear images in cache
            for (PineappleDetail pineappleDetail : mPineappleDetails)
            {

                // Names come from getCachedMapImageName, so every element starts without a
                // snapshot, and generateImage requests a fresh one instead of showing a map left
                // by an earlier generator.
                File file = new File(PNShareUtils.getCacheShareImageDir(mContext), getCachedMapImageName(pineappleDetail.getElementID()));

                if (file.exists() && file.isFile())
                {

                    file.delete();

                }

            }

            mapImageSurface = mainImage.findViewById(R.id.map_category_view_map_image_surface);
            bottomStrip = mainImage.findViewById(R.id.map_category_bottom_container);



            // The cast needs mContext to be an Activity, and the current layout must contain this
            // container, otherwise findViewById returns null.
            FrameLayout fakeFragmentContainer = ((Activity) mContext).findViewById(R.id.fake_fragment_container);

            fakeFragmentContainer.addView(mainImage);

            MapView mapView = mainImage.findViewById(R.id.map_category_view_map);

            // Example: a 720-pixel-wide screen gives a 1080 by 763 view and a 1440-pixel screen
            // gives 1440 by 1017, keeping the 1080:763 shape that camera framing uses again.
            int mapViewSize = getMapViewSize();

            mapView.getLayoutParams().width = mapViewSize;
            mapView.getLayoutParams().height = (int) ((float) mapViewSize / 1080f * 763f);

            // The MapView lifecycle is driven by hand here: onCreate must come before getMapAsync,
            // and onResume follows so that the map renders.
            mapView.onCreate(null);
            mapView.getMapAsync(new OnMapReadyCallback()
            {

                @Override
                public void onMapReady(GoogleMap googleMap)
                {



                    // Indoor maps and 3D buildings are switched off before framing, so they do not
                    // appear in the snapshot.
                    MapPineappleImageGenerator.this.googleMap = googleMap;
                    MapPineappleImageGenerator.this.googleMap.setIndoorEnabled(false);
                    MapPineappleImageGenerator.this.googleMap.setBuildingsEnabled(false);

                    // Framing also requests the first snapshot, so the picture for the initially
                    // selected element is produced from here.
                    animateMapToSnapshotPosition();

                }

            });
            mapView.onResume();

            leftDistance = mainImage.findViewById(R.id.map_category_left_text);
            middleBurned = mainImage.findViewById(R.id.map_category_middle_text);
            rightDuration = mainImage.findViewById(R.id.map_category_right_text);
            divider = mainImage.findViewById(R.id.map_category_bottom_divider);



            mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v)
                {

                }

                @Override
                public void onViewDetachedFromWindow(View v)
                {

                    // When the map view leaves the window, the image cache library is reset
                    // through PNShareUtils.
                    PNShareUtils.resetImagesCacheLibrary(v.getContext());

                }
            });



        }


        @Override
        public Bitmap generateImage()
        {
            // Cached bitmap for the current style; the strip is redrawn on every call, so stats
            // and colors follow the latest selection.
            Bitmap b = getBitmap(selectedElementID);

            if (b == null)
            {
                // No snapshot yet, so one is requested and the picture arrives later through
                // onImageReadyListener; while googleMap is still null nothing is requested here,
                // and onMapReady starts the capture instead.
                createAndSaveImage(selectedElementID);
                return null;
            }



            mapImageSurface.setImageBitmap(b);

            bottomStrip.setBackgroundColor(ContextCompat.getColor(mContext, getBottomContainerBackgroundID()));


            // Texts are cleared first, so stats from an earlier selection do not remain visible.
            leftDistance.setText("");
            middleBurned.setText("");
            rightDuration.setText("");

            // 4: all stats shown
            if (selectedStats == 4)
            {

                divider.setVisibility(View.VISIBLE);


                leftDistance.setText(getTextForDistance());
                middleBurned.setText(getTextForCalories());
                rightDuration.setText(getTextForDuration());

            }
            // 1: distance only
            else if(selectedStats == 1)
            {
                divider.setVisibility(View.VISIBLE);


                leftDistance.setText(getTextForDistance());
            }
            else
            {
                // Map only (code 0 or any other code) hides the divider and leaves all three texts
                // empty.
                divider.setVisibility(View.GONE);
            }

            return super.generateImage();

        }

        public void animateMapToSnapshotPosition()
        {

            ArrayList<LocationPoint> routes = detailsParams.getRouteArray();


            // The boxed Doubles stay null until the first point is read, so the null check after
            // the loop detects an empty route.
            Double northBound = null, southBound = null, westBound = null, eastBound = null;

            for(int i = 0; i < routes.size(); i++)
            {
                LocationPoint location = routes.get(i);
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

                if (northBound != null)
                {
                    northBound = Math.max(point.latitude, northBound);
                }
                else
                {
                    northBound = point.latitude;
                }

                if (southBound != null)
                {
                    southBound = Math.min(point.latitude, southBound);
                }
                else
                {
                    southBound = point.latitude;
                }

                // westBound ends up with the largest longitude and eastBound with the smallest;
                // both corners are passed to LatLngBounds.Builder as points to include.
                if (westBound != null)
                {
                    westBound = Math.max(point.longitude, westBound);
                }
                else
                {
                    westBound = point.longitude;
                }

                if (eastBound != null)
                {
                    eastBound = Math.min(point.longitude, eastBound);
                }
                else
                {
                    eastBound = point.longitude;
                }
            }


            if (northBound != null)
            {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                builder.include(new LatLng(northBound, westBound));
                builder.include(new LatLng(southBound, eastBound));

                int mapViewSize = getMapViewSize();

                // Example: at the minimum size of 1080 the scale is 1, which gives a 1080 by 763
                // area with 100 pixels of padding; at 1440 the scale is 1.333, which gives 1440 by
                // 1017 with 133 pixels of padding.
                float scale = (float) mapViewSize / 1080f;

                int width = mapViewSize;
                int height = (int) (763f * scale);
                int padding = (int) (100f * scale);

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);

                // The route, the style and the map-loaded callback are all set up before the
                // camera starts moving, and the snapshot is taken from that callback once the map
                // has loaded.
                createAndSaveImage(selectedElementID);
                googleMap.animateCamera(cu);
            }
        }

        private int getMapViewSize()
        {
            // The width is at least 1080 pixels, and larger on wider screens; the first entry of
            // the real screen size is used as the width.
            return Math.max(1080, PNShareUtils.getRealScreenSize(mContext)[0]);
        }

        private void addStartMarker(LatLng point)
        {
            // A centre anchor puts the middle of the icon, rather than its bottom edge, on the
            // first route point.
            googleMap.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_run))
                    .anchor(0.5f, 0.5f));
        }

        private void addEndMarker(LatLng point)
        {
            // Anchored at the centre like the start marker, at the last route point.
            googleMap.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_run))
                    .anchor(0.5f, 0.5f));
        }

        private void createAndSaveImage(final int elementID)
        {
            // Does nothing before onMapReady, because every step needs the map.
            if (googleMap != null)
            {
                // Route colors come from selectedElementID, not from the elementID argument; both
                // callers pass selectedElementID.
                drawRouteOnMap();

                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
                {
                    @Override
                    public void onMapLoaded()
                    {
                        // The file is saved under the element ID captured when the request was
                        // made, so a selection change while waiting does not mislabel the file.
                        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback()
                        {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap)
                            {
                                PNEditImageUtils.writeImageToCache(mContext, bitmap, getCachedMapImageName(elementID));
                                // Recycled right after writing; later reads go through getBitmap
                                // by file name.
                                bitmap.recycle();

                                if (onImageReadyListener != null)
                                {
                                    // generateImage reads selectedElementID again: if the
                                    // selection is unchanged it finds the file just written;
                                    // otherwise it requests a snapshot for the newer element and
                                    // the listener receives null.
                                    onImageReadyListener.onImageReady(generateImage());
                                }

                            }
                        });
                    }
                });

                // The style is applied after the load callback is registered; element 5 only
                // switches to the hybrid type, and IDs outside 1 to 6 leave the map type and style
                // unchanged.
                if (elementID == 1)
                {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.pineapple_map_style_night));
                }
                else if (elementID == 2)
                {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.pineapple_map_style_orange_type));
                }
                else if (elementID == 3)
                {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.pineapple_map_style_quality_type));
                }
                else if (elementID == 4)
                {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.pineapple_map_style_running_gps));
                }
                else if (elementID == 5)
                {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                else if (elementID == 6)
                {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.pineapple_map_style_dblue_type));
                }



            }
        }

        private void drawRouteOnMap()
        {
            // Clearing first removes the polylines and markers of an earlier capture, because each
            // capture redraws the whole route.
            googleMap.clear();

            ArrayList<LocationPoint> routes = detailsParams.getRouteArray();
            ArrayList<LatLng> currentPointsList = new ArrayList<>();

            // Reads the first point without a size check, so the route must not be empty, as
            // shouldAppear requires.
            int currentPointType = routes.get(0).getPointType();

            for (int i = 0; i < routes.size(); i++)
            {
                LocationPoint location = routes.get(i);
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

                currentPointsList.add(point);

                // Example: point types A, A, B, B give one line p0 to p2 in A's color and one line
                // p2 to p3 in B's color; the point where the type changes ends one line and starts
                // the next, so the route has no gaps, and the last point always closes the final
                // line.
                if (location.getPointType() != currentPointType || i == routes.size() - 1)
                {
                    // The color comes from the type of the run that has just ended, not from the
                    // type of the new point.
                    googleMap.addPolyline(new PolylineOptions()
                            .addAll(currentPointsList)
                            .width(20)
                            .color(getColorForPointType(currentPointType)));

                    currentPointsList.clear();

                    currentPointType = location.getPointType();
                    currentPointsList.add(point);
                }
            }


            LatLng firstPoint = new LatLng(routes.get(0).getLatitude(), routes.get(0).getLongitude());
            LatLng lastPoint = new LatLng(routes.get(routes.size() - 1).getLatitude(), routes.get(routes.size() - 1).getLongitude());

            addStartMarker(firstPoint);
            addEndMarker(lastPoint);
        }

        public SpannableString getTextForDistance()
        {


            // Label and value sit on two lines; the value is enlarged 1.2 times and shown in
            // white, the label takes the element's label color, and the whole text uses the
            // element's font.
            String firstText = getString(R.string.category_distance) + "\n";

            String units = (detailsParams.isMeasurementUnitMetric()) ? getString(R.string.category_km) : getString(R.string.category_mi);

            // The metric flag chooses R.string.category_km or category_mi to follow the value
            // formatted by PNShareUtils.
            String secondText = firstText + PNShareUtils.getTextForDistance(detailsParams.getDistanceInLongUnits()) + " " + units;

            SpannableString spanText = new SpannableString(secondText);

            spanText.setSpan(new RelativeSizeSpan(1.2f), firstText.length(), secondText.length(), 0);

            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white)), firstText.length(), secondText.length(), 0);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), getUpperTextColorID())), 0, firstText.length(), 0);

            spanText.setSpan(new PNFontTypeface(PNShareTextView.getFont(mContext, getTextFontName())), 0, secondText.length(), 0);

            return spanText;

        }

        public SpannableString getTextForDuration()
        {
            String firstText = getString(R.string.category_duration) + "\n";

            // Same two-line label and value styling as the distance text, with the duration
            // formatted by PNShareUtils.
            String secondText = firstText + PNShareUtils.getDurationAsString(mainImage.getContext(), detailsParams.getDurationInMillis());
            SpannableString spanText = new SpannableString(secondText);

            spanText.setSpan(new RelativeSizeSpan(1.2f), firstText.length(), secondText.length(), 0);

            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white)), firstText.length(), secondText.length(), 0);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), getUpperTextColorID())), 0, firstText.length(), 0);

            spanText.setSpan(new PNFontTypeface(PNShareTextView.getFont(mContext, getTextFontName())), 0, secondText.length(), 0);

            return spanText;
        }

        public SpannableString getTextForCalories()
        {
            String units = getString(R.string.category_cal);

            String firstText = getString(R.string.category_burned) + "\n";
            // Same styling again; the value is the formatted calories followed by the category_cal
            // unit string.
            String secondText = firstText + PNShareUtils.getCaloriesAsString(detailsParams.getCalories()) + " " + units;
            SpannableString spanText = new SpannableString(secondText);

            spanText.setSpan(new RelativeSizeSpan(1.2f), firstText.length(), secondText.length(), 0);

            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white)), firstText.length(), secondText.length(), 0);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), getUpperTextColorID())), 0, firstText.length(), 0);

            spanText.setSpan(new PNFontTypeface(PNShareTextView.getFont(mContext, getTextFontName())), 0, secondText.length(), 0);

            return spanText;

        }

        public int getBottomContainerBackgroundID()
        {
            // Elements 1 and 2, and any unknown ID, share the default strip background.
            switch (selectedElementID)
            {
                case 3:
                    return R.color.navy;
                case 4:
                    return R.color.black;
                case 5:
                    return R.color.mentos;
                case 6:
                    return R.color.midnight;
            }
            return R.color.deep_sea;
        }

        public int getUpperTextColorID()
        {
            // Only elements 3 and 5 change the label color; all others use yellowcolor, which is
            // also the fallback route color.
            switch (selectedElementID)
            {
                case 3:
                    return R.color.avocado;
                case 5:
                    return R.color.white;
            }
            return R.color.yellowcolor;
        }

        public String getTextFontName()
        {
            // The name is passed to PNShareTextView.getFont; elements 1 and 3, and any unknown ID,
            // get the default font.
            switch (selectedElementID)
            {
                case 2:
                case 4:
                case 5:
                case 6:
                    return "Antonio-Regular";
                default:
                    return "Assistant-Regular";
            }
        }

    }


    //region Private_Methods

    public String getCachedMapImageName(int elementID)
    {



        // The one naming rule shared by the cache clearing, the snapshot writer and getBitmap; for
        // example, element 3 maps to map_category_map_no_3.png.
        return "map_category_map_no_" + elementID + ".png";
    }


    // Unmatched point types fall through to the following cases and end at the default color
    public int getColorForPointType(int pointType)
    {



        // Keyed on selectedElementID, so route colors follow the current selection. Every inner
        // switch handles the same six types (1, 4, 5, 6, 7, 8), so a type that is unmatched once
        // stays unmatched in every later case, and an element ID outside 1 to 6 goes straight to
        // the final return. Example: element 3 with type 8 gives deep_sky, and element 5 with type
        // 1 gives deep_sea.
        switch (selectedElementID)
        {
            case 1:

                switch (pointType)
                {
                    case 1:

                        return ContextCompat.getColor(mContext, R.color.deep_purple);

                    case 4:

                        return ContextCompat.getColor(mContext, R.color.firebrick);

                    case 7:

                        return ContextCompat.getColor(mContext, R.color.pineapple_sunshine);

                    case 8:

                        return ContextCompat.getColor(mContext, R.color.coral);

                    case 6:

                        return ContextCompat.getColor(mContext, R.color.forest_green);

                    case 5:

                        return ContextCompat.getColor(mContext, R.color.yellowcolor);
                }

            case 2:

                switch (pointType)
                {
                    case 1:

                        return ContextCompat.getColor(mContext, R.color.deep_purple);

                    case 4:

                        return ContextCompat.getColor(mContext, R.color.firebrick);

                    case 7:

                        return ContextCompat.getColor(mContext, R.color.pineapple_sunshine);

                    case 8:

                        return ContextCompat.getColor(mContext, R.color.coral);

                    case 6:

                        return ContextCompat.getColor(mContext, R.color.forest_green);

                    case 5:

                        return ContextCompat.getColor(mContext, R.color.yellowcolor);
                }
            case 3:


                switch (pointType)
                {
                    case 1:

                        return ContextCompat.getColor(mContext, R.color.deep_purple);

                    case 4:

                        return ContextCompat.getColor(mContext, R.color.firebrick);

                    case 7:

                        return ContextCompat.getColor(mContext, R.color.gold);

                    case 8:

                        return ContextCompat.getColor(mContext, R.color.deep_sky);

                    case 6:

                        return ContextCompat.getColor(mContext, R.color.forest_green);

                    case 5:

                        return ContextCompat.getColor(mContext, R.color.avocado);
                }

            case 4:

                switch (pointType)
                {
                    case 1:

                        return ContextCompat.getColor(mContext, R.color.army);

                    case 4:

                        return ContextCompat.getColor(mContext, R.color.firebrick);

                    case 7:

                        return ContextCompat.getColor(mContext, R.color.pineapple_sunshine);

                    case 8:

                        return ContextCompat.getColor(mContext, R.color.coral);

                    case 6:

                        return ContextCompat.getColor(mContext, R.color.forest_green);

                    case 5:

                        return ContextCompat.getColor(mContext, R.color.yellowcolor);
                }
            case 5:

                switch (pointType)
                {
                    case 1:

                        return ContextCompat.getColor(mContext, R.color.deep_sea);

                    case 4:

                        return ContextCompat.getColor(mContext, R.color.firebrick);

                    case 7:

                        return ContextCompat.getColor(mContext, R.color.pineapple_sunshine);

                    case 8:

                        return ContextCompat.getColor(mContext, R.color.coral);

                    case 6:

                        return ContextCompat.getColor(mContext, R.color.forest_green);

                    case 5:

                        return ContextCompat.getColor(mContext, R.color.yellowcolor);
                }

            case 6:

                switch (pointType)
                {
                    case 1:

                        return ContextCompat.getColor(mContext, R.color.army);

                    case 4:

                        return ContextCompat.getColor(mContext, R.color.firebrick);

                    case 7:

                        return ContextCompat.getColor(mContext, R.color.pineapple_sunshine);

                    case 8:

                        return ContextCompat.getColor(mContext, R.color.coral);

                    case 6:

                        return ContextCompat.getColor(mContext, R.color.forest_green);

                    case 5:

                        return ContextCompat.getColor(mContext, R.color.yellowcolor);
                }

        }

        // Reached for any point type outside the six handled ones, and for any unknown element ID.
        return ContextCompat.getColor(mContext, R.color.yellowcolor);

    }

    //endregion
}
