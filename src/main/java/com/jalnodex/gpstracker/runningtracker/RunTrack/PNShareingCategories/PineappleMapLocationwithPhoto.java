/*
 * Builds a shareable image that pairs a map snapshot of the recorded route with the user's photo
 * and optional distance, calories and duration text. The outer class holds the choices, meaning
 * three layouts by element ID and a stats option, and parcels the workout fields. The inner
 * generator owns the inflated layout and an off-screen MapView added to the activity's
 * fake_fragment_container. Map snapshots arrive asynchronously, so generateImage returns null
 * until a cropped snapshot is cached; the snapshot callback then regenerates the image and hands
 * it to onImageReadyListener. setCanvas must run before generateImage, setElement or setStats,
 * because those use the generator it creates.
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
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNEditImageUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIDelayable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIElement;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIImageable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIStatsable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnElementsReadyListener;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnImageReadyListener;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.DetailsParams;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.LocationPoint;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.PineappleDetail;

import java.io.File;
import java.util.ArrayList;

public class PineappleMapLocationwithPhoto extends SharingAbstCategory implements PNIDelayable, PNIImageable, PNIStatsable, PNIElement {

    /**
     * Set by setCanvas; the generator casts it to Activity to find the map container, so it must
     * be an Activity.
     */
    public Context mContext;
    /**
     * Receives the finished image once an asynchronous map snapshot has been cached; when null,
     * snapshots are still cached but nobody is told.
     */
    public OnImageReadyListener onImageReadyListener;
    /**
     * Layout choice: 3 puts the map on top and the photo below, 2 swaps them, 1 puts the map left
     * and the photo right; init starts it at 3.
     */
    public int selectedElementID;
    /**
     * Stats choice: 4 shows distance, calories and duration, 1 shows only distance, and any other
     * value hides the text and the divider.
     */
    public int selectedStats;
    /**
     * The three layout entries handed to getElementsAsync listeners, in the order 3, 2, 1.
     */
    public PineappleDetail[] mPineappleDetails;
    private int[] mStatsOptions;

    /**
     * Choices are only filled when the route is non-empty; otherwise mPineappleDetails and
     * mStatsOptions stay null.
     */
    public PineappleMapLocationwithPhoto(DetailsParams detailsParamsParcelable) {
        super(detailsParamsParcelable);
        if (shouldAppear()) {
            init();
        }
    }

    /**
     * Options are added richest first, so selectedStats defaults to the fullest set of stats the
     * data supports.
     */
    private void init() {
        mPineappleDetails = new PineappleDetail[3];
        PineappleDetail sharingCategoryDetail0 = new PineappleDetail();
        sharingCategoryDetail0.setElementID(3);
        sharingCategoryDetail0.setPathToThumbnail("map_wb_background3");
        PineappleDetail sharingCategoryDetail1 = new PineappleDetail();
        sharingCategoryDetail1.setElementID(2);
        sharingCategoryDetail1.setPathToThumbnail("map_wb_background2");
        PineappleDetail sharingCategoryDetail2 = new PineappleDetail();
        sharingCategoryDetail2.setElementID(1);
        sharingCategoryDetail2.setPathToThumbnail("map_wb_background1");
        selectedElementID = sharingCategoryDetail0.getElementID();
        mPineappleDetails[0] = sharingCategoryDetail0;
        mPineappleDetails[1] = sharingCategoryDetail1;
        mPineappleDetails[2] = sharingCategoryDetail2;

        ArrayList<Integer> options = new ArrayList<>();

        // Full stats need a positive duration and calories and a distance of at least 0.1. For
        // example, 30 minutes, 5.2 units and 400 calories give options {4, 1, 0}, while 0.05 units
        // gives only {0}.
        if (detailsParams.getDurationInMillis() > 0 && detailsParams.getDistanceInLongUnits() >= 0.1 && detailsParams.getCalories() > 0) {
            options.add(4);
        }
        if (detailsParams.getDistanceInLongUnits() >= 0.1) {
            options.add(1);
        }
        //none options
        options.add(0);

        // Copies the boxed list into the int array the stats interface returns; index 0 always
        // exists because 0 is always added.
        mStatsOptions = new int[options.size()];
        for (int i = 0; i < options.size(); i++) {
            mStatsOptions[i] = options.get(i);
        }

        selectedStats = mStatsOptions[0];
    }

    @Override
    public boolean shouldAppear() {
        // A null or empty route hides this category, since the map snapshot and markers are built
        // from route points.
        return detailsParams.getRouteArray() != null && detailsParams.getRouteArray().size() > 0;
    }


    @Override
    public Bitmap generateImage() {
        // Requires setCanvas to have run first so that the generator exists.
        return mPineappleImageGenerator.generateImage();
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.category_name_map_n_selfie);
    }

    @Override
    public Bitmap setCanvas(Context context) {
        mContext = context;
        // Each call builds a new generator, which deletes the cached map snapshots and adds
        // another MapView. The first result is therefore null, and the image arrives later through
        // onImageReadyListener.
        mPineappleImageGenerator = new MapSelfiePineappleImageGenerator();
        return mPineappleImageGenerator.generateImage();
    }

    @Override
    public void setOnImageReadyListener(OnImageReadyListener onImageReadyListener) {
        this.onImageReadyListener = onImageReadyListener;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.bar_layout_style);
    }

    @Override
    public void getElementsAsync(OnElementsReadyListener onElementsReadyListener) {
        // Reports null instead of the layout list when PNShareUtils finds no network.
        if (PNShareUtils.isNetworkAvailable(mContext))
            onElementsReadyListener.onElementsReady(mPineappleDetails);
        else
            onElementsReadyListener.onElementsReady(null);
    }

    @Override
    public Bitmap setElement(int id) {
        // The choice is stored before regenerating, so a missing snapshot is requested for the new
        // ID; the result may be null until that snapshot arrives.
        selectedElementID = id;
        return mPineappleImageGenerator.generateImage();
    }

    @Override
    public int getSelectedElementID() {
        return selectedElementID;
    }

    @Override
    public Bitmap setImage(Context context, Bitmap bitmap) {
        detailsParams.setUserImage(context, bitmap);
        // Unlike the other setters, this one tolerates being called before setCanvas and returns
        // null in that case.
        return mPineappleImageGenerator != null ? mPineappleImageGenerator.generateImage() : null;
    }

    @Override
    public int[] getStatsOptions() {
        return mStatsOptions;
    }

    @Override
    public Bitmap setStats(int id) {
        selectedStats = id;
        return mPineappleImageGenerator.generateImage();

    }

    @Override
    public int getSelectedStatsID() {
        return selectedStats;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor: base fields first, then duration,
        // distance, calories, route, and the metric flag as 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeLong(detailsParams.getDurationInMillis());
        dest.writeDouble(detailsParams.getDistanceInLongUnits());
        dest.writeInt(detailsParams.getCalories());
        dest.writeTypedList(detailsParams.getRouteArray());
        dest.writeInt(detailsParams.isMeasurementUnitMetric() ? 1 : 0);
    }

    /**
     * Rebuilds DetailsParams in write order and always calls init, without the shouldAppear check
     * used by the public constructor.
     */
    private PineappleMapLocationwithPhoto(Parcel in) {
        super(in);
        detailsParams.setDurationInMillis(in.readLong());
        detailsParams.setDistanceInLongUnits(in.readDouble());
        detailsParams.setCalories(in.readInt());
        ArrayList<LocationPoint> routeArray = new ArrayList<>();
        in.readTypedList(routeArray, LocationPoint.CREATOR);
        detailsParams.setRouteArray(routeArray);
        detailsParams.setIsMeasurementUnitMetric(in.readInt() == 1);
        init();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PineappleMapLocationwithPhoto> CREATOR = new Parcelable.Creator<PineappleMapLocationwithPhoto>() {
        public PineappleMapLocationwithPhoto createFromParcel(Parcel in) {
            return new PineappleMapLocationwithPhoto(in);
        }

        public PineappleMapLocationwithPhoto[] newArray(int size) {
            return new PineappleMapLocationwithPhoto[size];
        }
    };

    /**
     * Owns the inflated share layout and an off-screen Google map. The map is snapshotted, cropped
     * and cached per layout, and generateImage composes the layout from that cache.
     */
    private class MapSelfiePineappleImageGenerator extends PineappleImageGenerator {
        ImageView leftImage, topImage, rightImage, bottomImage, googleBigLogo, googleSmallLogo;
        TextView leftDistance, middleBurned, rightDuration;
        private View divider;
        /**
         * Null until the map is ready; startMapSnapshotProcess does nothing before then.
         */
        public GoogleMap googleMap;

        private MapSelfiePineappleImageGenerator() {
            super(mContext, R.layout.pineapple_run_map_selfie_layout, detailsParams.getAppName(), detailsParams.getAppLogoResourceID());
            //remove current selfie map cached images
            PineappleDetail[] pineappleDetails = mPineappleDetails;
            // Layouts 1 and 2 share the square file, so the loop deletes it once and finds it
            // already gone the second time.
            for (PineappleDetail pineappleDetail : pineappleDetails) {
                File creationFile = new File(PNShareUtils.getCacheShareImageDir(mContext), getCachedMapImageName(pineappleDetail.getElementID()));
                if (creationFile.exists() && creationFile.isFile()) {
                    creationFile.delete();
                }
            }


            leftImage = mainImage.findViewById(R.id.map_selfie_category_view_left_image);
            topImage = mainImage.findViewById(R.id.map_selfie_category_view_top_image);
            rightImage = mainImage.findViewById(R.id.map_selfie_category_view_right_image);
            bottomImage = mainImage.findViewById(R.id.map_selfie_category_view_bottom_image);
            googleBigLogo = mainImage.findViewById(R.id.map_selfie_category_view_google_big_logo);
            googleSmallLogo = mainImage.findViewById(R.id.map_selfie_category_view_google_small_logo);

            leftDistance = mainImage.findViewById(R.id.map_selfie_category_left_text);
            middleBurned = mainImage.findViewById(R.id.map_selfie_category_middle_text);
            rightDuration = mainImage.findViewById(R.id.map_selfie_category_right_text);

            divider = mainImage.findViewById(R.id.map_selfie_category_bottom_divider);

            // The cast requires mContext to be an Activity whose layout contains
            // fake_fragment_container, which gives the MapView a parent in the view hierarchy.
            FrameLayout fragmentContainer = ((Activity) mContext).findViewById(R.id.fake_fragment_container);
            // Keeps the map at least 1080 px square and scales it with the screen. A first
            // dimension of 1440 gives factor 1.333 and 1440 px; 720 gives 720, which is raised to
            // 1080.
            int mapSize = Math.max(1080, (int) (1080 * getScreenSizeFactor()));
            MapView mapView = new MapView(mContext); // Create map view inside the fake fragment container
            mapView.setLayoutParams(new FrameLayout.LayoutParams(mapSize, mapSize));
            fragmentContainer.addView(mapView);
            // No fragment owns this MapView, so its onCreate and onResume lifecycle calls are
            // forwarded here by hand.
            mapView.onCreate(null);
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {

                    googleMap = map;
                    googleMap.setIndoorEnabled(false);
                    googleMap.setBuildingsEnabled(false);

                    // The first snapshot is for whichever layout is selected when the map becomes
                    // ready.
                    startMapSnapshotProcess(selectedElementID);
                }
            });
            mapView.onResume();
            mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Clears the image cache library when the map leaves the window.
                    PNShareUtils.resetImagesCacheLibrary(v.getContext());
                }
            });
        }

        @Override
        public Bitmap generateImage() {
            // A null cache means this layout has no snapshot yet. A snapshot is started and null
            // is returned, and the snapshot callback calls generateImage again once the file is
            // written.
            Bitmap cachedMapImage = getCachedMapImage(selectedElementID);
            if (cachedMapImage == null) {
                startMapSnapshotProcess(selectedElementID);
                return null;
            }
            // Each case fills only the views its layout uses and clears the rest, so switching
            // layouts leaves no stale bitmaps. Only layout 2, with the map at the bottom, swaps
            // the big Google logo for the small one.
            switch (selectedElementID) {
                case 3:
                    leftImage.setImageBitmap(null);
                    rightImage.setImageBitmap(null);
                    topImage.setImageBitmap(cachedMapImage);
                    bottomImage.setImageBitmap((detailsParams.getUserImage()));
                    googleBigLogo.setVisibility(View.VISIBLE);
                    googleSmallLogo.setVisibility(View.GONE);
                    break;
                case 2:
                    leftImage.setImageBitmap(null);
                    rightImage.setImageBitmap(null);
                    topImage.setImageBitmap(detailsParams.getUserImage());
                    bottomImage.setImageBitmap(cachedMapImage);
                    googleBigLogo.setVisibility(View.GONE);
                    googleSmallLogo.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    leftImage.setImageBitmap(cachedMapImage);
                    rightImage.setImageBitmap(detailsParams.getUserImage());
                    topImage.setImageBitmap(null);
                    bottomImage.setImageBitmap(null);
                    googleBigLogo.setVisibility(View.VISIBLE);
                    googleSmallLogo.setVisibility(View.GONE);
                    break;
            }

            // Clearing all three texts first stops values from a fuller stats choice from
            // lingering under a narrower one.
            leftDistance.setText("");
            middleBurned.setText("");
            rightDuration.setText("");

            if (selectedStats == 4) {
                divider.setVisibility(View.VISIBLE);
                leftDistance.setText(getTextForDistance());
                middleBurned.setText(getTextForCalories());
                rightDuration.setText(getTextForDuration());
            } else if (selectedStats == 1) {
                divider.setVisibility(View.VISIBLE);
                leftDistance.setText(getTextForDistance());
            } else {
                divider.setVisibility(View.GONE);
            }
            return super.generateImage();
        }

        /**
         * The wide layout 3 uses 50 px side padding and the others use 190 px, which narrows the
         * area the route is fitted into. Padding follows selectedElementID, while animatedID only
         * names the cache file.
         */
        public void startMapSnapshotProcess(int animatedID) {
            if (googleMap != null) {
                if (selectedElementID == 3) {
                    googleMap.setPadding(50, 0, 50, 0);
                } else {
                    int screenMargin = 190;

                    googleMap.setPadding(screenMargin, 0, screenMargin, 0);
                }
                animateMapToSnapshotPosition(animatedID);
            }
        }

        private void animateMapToSnapshotPosition(int animatedID) {
            ArrayList<LocationPoint> route = detailsParams.getRouteArray();
            Double upperLat = null;
            Double upperLng = null;
            Double lowerLat = null;
            Double lowerLng = null;
            for (int i = 0; i < route.size(); i++) {
                LocationPoint point = route.get(i);
                LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                upperLat = upperLat == null ? latLng.latitude : Math.max(latLng.latitude, upperLat);
                lowerLat = lowerLat == null ? latLng.latitude : Math.min(latLng.latitude, lowerLat);
                upperLng = upperLng == null ? latLng.longitude : Math.max(latLng.longitude, upperLng);
                lowerLng = lowerLng == null ? latLng.longitude : Math.min(latLng.longitude, lowerLng);
            }

            // upperLat stays null only for an empty route. Otherwise the box spanning the minimum
            // and maximum latitude and longitude is fitted into 1080 by 1080 px with 120 px
            // padding.
            if (upperLat != null) { //expand bounds
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(upperLat, upperLng));
                builder.include(new LatLng(lowerLat, lowerLng));
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 1080, 1080, 120);
                // The map-loaded callback is registered before the camera moves, so the snapshot
                // follows the rendering of the new camera position.
                createAndSaveImage(animatedID);

                googleMap.animateCamera(cu);
            }
            LatLng start = new LatLng(route.get(0).getLatitude(), route.get(0).getLongitude());
            LatLng end = new LatLng(route.get(route.size() - 1).getLatitude(), route.get(route.size() - 1).getLongitude());
            addStartMarker(start);
            addEndMarker(end);
        }

        /**
         * Ratio of the first value from getRealScreenSize to 1080.
         */
        private float getScreenSizeFactor() {
            int[] size = PNShareUtils.getRealScreenSize(mContext);
            return (size[0] / (float) 1080);
        }

        private void addStartMarker(LatLng start) {
            // An anchor of 0.5, 0.5 centres the icon on the point instead of resting its bottom
            // edge there.
            googleMap.addMarker(new MarkerOptions()
                    .position(start)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_run))
                    .anchor(0.5f, 0.5f));
        }

        private void addEndMarker(LatLng end) {
            // Add the end marker
            googleMap.addMarker(new MarkerOptions()
                    .position(end)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_run))
                    .anchor(0.5f, 0.5f));
        }

        private void createAndSaveImage(int animatedID) {
            if (googleMap != null) {
                drawRouteOnMap();
                // Set map properties
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.pineapple_map_style_running_gps));

                // The snapshot is taken only after the map reports that it has finished loading.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap snapshot) {

                                // Drops 200 px from both the top and the bottom, so a 1080 by 1080
                                // snapshot becomes 1080 by 680; the snapshot must be taller than
                                // 400 px.
                                Bitmap croppedBmp = Bitmap.createBitmap(snapshot, 0, 200, snapshot.getWidth(), snapshot.getHeight() - 400);



                                // Written under the layout's cache name so that getCachedMapImage
                                // finds it. Both bitmaps are recycled after writing, and the
                                // regenerated image is read back from the cached file.
                                PNEditImageUtils.writeImageToCache(mContext, croppedBmp, getCachedMapImageName(animatedID));
                                croppedBmp.recycle();
                                snapshot.recycle();
                                if (onImageReadyListener != null) {
                                    onImageReadyListener.onImageReady(mPineappleImageGenerator.generateImage());
                                }
                            }
                        });
                    }
                });

            }
        }

        /**
         * Splits the route into one polyline per run of points with the same type, each coloured
         * by getColorForPointType.
         */
        private void drawRouteOnMap() {
            ArrayList<LocationPoint> routeArray = detailsParams.getRouteArray();
            ArrayList<LatLng> routePoints = new ArrayList<>();
            int currentType = routeArray.get(0).getPointType();
            for (int i = 0; i < routeArray.size(); i++) {
                LocationPoint routePointRecored = routeArray.get(i);
                LatLng currentPoint = new LatLng(routePointRecored.getLatitude(), routePointRecored.getLongitude());
                routePoints.add(currentPoint);
                // A segment closes at a type change or at the last point, and the changing point
                // both ends the old segment and starts the new one. For types 1, 4, 4, this draws
                // p0–p1 in the type-1 colour, then p1–p2 in the type-4 colour.
                if (routePointRecored.getPointType() != currentType || i == routeArray.size() - 1) {
                    googleMap.addPolyline(new PolylineOptions().addAll(routePoints)
                            .width(20) // Adjust the width as needed
                            .color(getColorForPointType(currentType)));
                    routePoints.clear();
                    currentType = routePointRecored.getPointType();
                    routePoints.add(currentPoint);
                }
            }

            LatLng start = new LatLng(routeArray.get(0).getLatitude(), routeArray.get(0).getLongitude());
            LatLng end = new LatLng(routeArray.get(routeArray.size() - 1).getLatitude(), routeArray.get(routeArray.size() - 1).getLongitude());
            addStartMarker(start);
            addEndMarker(end);
        }

        /**
         * Types 1, 4, 6, 7 and 8 get their own colours; 5 and any other value fall back to
         * avocado.
         */
        private int getColorForPointType(int type) {
            switch (type) {
                case 1:
                    return ContextCompat.getColor(mContext, R.color.deep_purple);
                case 4:
                    return ContextCompat.getColor(mContext, R.color.firebrick);
                case 6:
                    return ContextCompat.getColor(mContext, R.color.forest_green);
                case 7:
                    return ContextCompat.getColor(mContext, R.color.gold);
                case 8:
                    return ContextCompat.getColor(mContext, R.color.deep_sky);
                case 5:
                default:
                    return ContextCompat.getColor(mContext, R.color.avocado);
            }
        }

        private Bitmap getCachedMapImage(int elementID) {
            return PNEditImageUtils.getCachedBitmapWithName(mContext, getCachedMapImageName(elementID));
        }

        /**
         * The label sits on the first line. Spans starting at the label's length enlarge the
         * number and unit 1.6 times and colour them white.
         */
        public SpannableString getTextForDistance() {
            String firstText = getString(R.string.category_distance) + "\n";
            String secondText = getString(detailsParams.isMeasurementUnitMetric() ? R.string.category_km : R.string.category_mi);
            String text = firstText + PNShareUtils.getTextForDistance(detailsParams.getDistanceInLongUnits()) + " " + secondText;

            SpannableString ss = new SpannableString(text);
            ss.setSpan(new RelativeSizeSpan(1.6f), firstText.length(), text.length(), 0);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white)), firstText.length(), text.length(), 0);

            return ss;
        }

        public SpannableString getTextForDuration() {
            String firstText = getString(R.string.category_duration) + "\n";
            // Only the formatted duration after the label's newline is enlarged and coloured.
            String secondText = PNShareUtils.getDurationAsString(mainImage.getContext(), detailsParams.getDurationInMillis());
            String text = firstText + secondText;

            SpannableString ss = new SpannableString(text);
            ss.setSpan(new RelativeSizeSpan(1.6f), firstText.length(), text.length(), 0);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white)), firstText.length(), text.length(), 0);

            return ss;
        }

        public SpannableString getTextForCalories() {
            String secondText = getString(R.string.category_cal);
            String firstText = getString(R.string.category_burned) + "\n";
            // The calorie value and its unit follow the label's newline, and only that part gets
            // the spans.
            String text = firstText + PNShareUtils.getCaloriesAsString(detailsParams.getCalories()) + " " + secondText;

            SpannableString ss = new SpannableString(text);
            ss.setSpan(new RelativeSizeSpan(1.6f), firstText.length(), text.length(), 0);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white)), firstText.length(), text.length(), 0);

            return ss;
        }

        /**
         * Layout 3 uses the wide file and every other ID uses the square one, so layouts 1 and 2
         * share one cached snapshot.
         */
        public String getCachedMapImageName(int elementID) {
            return elementID == 3 ? "map_selfie_map_wide.png" : "map_selfie_map_square.png";
        }
    }
}
