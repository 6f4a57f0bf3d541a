/*
 * Draws a finished run on a map as a speed-coloured gradient route with start and end pins, plus
 * distance-split pins whose visibility follows the zoom level. initMapView averages speed per
 * section, takes the minimum and maximum speed, and asks for the map asynchronously. onMapReady
 * then styles the map, disables gestures and applies padding. onMapLoaded builds the smoothed
 * route, fits the camera and fires the callbacks. setMarkersArray adds split pins hidden, and
 * reloadMarkers reveals a zoom-dependent subset while the map is open, rechecked whenever the
 * camera settles at a new zoom.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.ui.IconGenerator;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleMapLocationRouteUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineapppleLocationMap.PineappleGradientColorRouteTileOY;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineapppleLocationMap.PineappleMapPNPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PineappleSummaryEntryMapView extends MapView implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraIdleListener {
    private GoogleMap mGoogleMap;

    private ArrayList<PineappleMapLocationPoint> locationPointsArray;
    /**
     * Smoothed route points built in addMapRoute; the tile overlay reads this field each time it
     * asks for points, so it stays null until the map has loaded.
     */
    public ArrayList<PineappleMapPNPoint> mapPoints;
    /**
     * Holds every point of mapPoints and is reused by animateMap to refit the camera.
     */
    private LatLngBounds.Builder mapBounds;
    private int mapBotPadding;
    private EntryMapCallbacks entryMapCallbacks;

    private static final float MAP_ZOOM_CLOSE = 15.5f;
    private static final float MAP_ZOOM_MIDDLE = 14f;
    private static final float MAP_ZOOM_FAR = 12.5f;
    private static final float MAP_ZOOM_VERY_FAR = 11f;

    private float lastZoom;


    private Marker startMarker;
    private Marker runMarker;
    /**
     * Slowest and fastest section speeds, passed to the gradient overlay as the ends of its colour
     * range.
     */
    private float minSpeed, maxSpeed;

    /**
     * Split pins are shown only while this is true; otherwise reloadMarkers hides all of them.
     */
    private boolean isMapOpen;
    /**
     * Split pins in the order of the splits passed to setMarkersArray; reloadMarkers picks the
     * visible ones by index.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private boolean shouldNotifyRateUs = true;

    public PineappleSummaryEntryMapView(Context context) {
        super(context);
    }

    public PineappleSummaryEntryMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PineappleSummaryEntryMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setMapOpen(boolean mapOpen) {
        isMapOpen = mapOpen;
        // Applies the new open state to the pins at once instead of waiting for the next camera
        // change.
        reloadMarkers(isMapOpen);
    }

    public void initMapView(ArrayList<PineappleMapLocationPoint> locationPointsArray, EntryMapCallbacks entryMapCallbacks) {
        this.entryMapCallbacks = entryMapCallbacks;
        this.initMapView(locationPointsArray);
    }

    public void initMapView(ArrayList<PineappleMapLocationPoint> locationPointsArray) {
        // The input list is replaced by its per-section averaged form, and the speed range below
        // is taken from that averaged list.
        this.locationPointsArray  = PineappleMapLocationRouteUtils.getLocationsArrayWithAverageSpeedPerSection(locationPointsArray);

        minSpeed = PineappleMapLocationRouteUtils.getMinCourseSpeed(this.locationPointsArray);
        maxSpeed = PineappleMapLocationRouteUtils.getMaxCourseSpeed(this.locationPointsArray);

        // Triggers onMapReady with this view as the callback.
        this.getMapAsync(this);
    }

    public void setMapBotPadding(int mapBotPadding) {
        this.mapBotPadding = mapBotPadding;
        this.setMapPadding();
    }

    private void setMapPadding() {
        // Before the map is ready only the value is stored; onMapReady calls this again to apply
        // it.
        if (mGoogleMap != null) {
            mGoogleMap.setPadding(0, 0, 0, mapBotPadding);
            // Zero bottom padding counts as a full-size map, which changes how animateMap fits the
            // route.
            this.animateMap(mapBotPadding == 0);
        }
    }

    private int getMapTypeFromSettings() {
        // Setting values other than 1 or 2 fall back to the normal map type.
        switch (PineappleAppSettings.getMapType()) {
            case 0:
            default:
                return GoogleMap.MAP_TYPE_NORMAL;
            case 1:
                return GoogleMap.MAP_TYPE_HYBRID;
            case 2:
                return GoogleMap.MAP_TYPE_SATELLITE;
        }
    }


    public void enableGestures(boolean shouldEnable) {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setAllGesturesEnabled(shouldEnable);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // customize map style here
        mGoogleMap = googleMap;
        googleMap.setMapType(getMapTypeFromSettings());
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.pineapple_workout_location_style));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        // Gestures stay off until enableGestures(true) is called.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.setIndoorEnabled(false);
        mGoogleMap.setOnMapLoadedCallback(this);
        mGoogleMap.setOnCameraIdleListener(this);
        // Applies any padding set before the map existed; the camera does not move yet because
        // mapPoints is still empty.
        this.setMapPadding();
    }

    private void animateMap(boolean isMapFull) {
        // Does nothing before onMapLoaded has built a non-empty route.
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(mapPoints)) {
            if (isMapFull) {
                // Fits the route into a box as wide as the real screen and half its height, with
                // 25 dp of padding, animated over 500 ms.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds.build(), PineappleRunTraclUtils.getRealScreenSize()[0],
                        (int) (PineappleRunTraclUtils.getRealScreenSize()[1] * .5f), OpenUtils.dpToPix(getContext(), 25)), 500, null);
            } else {
                // Fits the route to the view's own size with the same 25 dp padding.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds.build(), OpenUtils.dpToPix(getContext(), 25)), 500, null);
            }
        }
    }

    private void addMapRoute() {
        // Fresh bounds on each call so an earlier route does not widen the fit.
        mapBounds = new LatLngBounds.Builder();
        mapPoints = PineappleMapLocationRouteUtils.getSmoothMapRouteWithPace(locationPointsArray);
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(mapPoints)) {

            for (PineappleMapPNPoint mapPoint : mapPoints) {
                mapBounds.include(mapPoint.getLatLng());
            }
            // The overlay is added only after mapPoints is set, because its point collection
            // returns that field.
            addGradientRoute();

            LatLng startLatLng = mapPoints.get(0).getLatLng();
            LatLng endLatLng = mapPoints.get(mapPoints.size() - 1).getLatLng();
            addStartMarker(startLatLng);
            addEndMarker(endLatLng);
            // Frames the whole route once; later refits go through animateMap.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds.build(), OpenUtils.dpToPix(getContext(), 25)));
        }
    }

    private void addGradientRoute() {
        mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new PineappleGradientColorRouteTileOY<>(getContext(), new PineappleGradientColorRouteTileOY.PNMapPointCollection() {
            @Override
            public List getPoints() {
                return mapPoints;
            }
        }, minSpeed, maxSpeed)));
    }

    /**
     * Needs the map to be ready, because each full split calls mGoogleMap.addMarker. Partial
     * splits get no pin.
     */
    public void setMarkersArray(ArrayList<PineappleMapLocationRouteUtils.PineappleDistanceSplit> splitsArray) {
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(splitsArray)) {
            for (int i = 0; i < splitsArray.size(); i++) {
                PineappleMapLocationRouteUtils.PineappleDistanceSplit split = splitsArray.get(i);
                if (!split.isPartialSplit()) {
                    IconGenerator iconGenerator = new IconGenerator(getContext());
                    // Removes the generator's default bubble so only the inflated layout is drawn.
                    iconGenerator.setBackground(null);
                    String distanceText = getTextForDistance(split.getMeters());
                    View customIconView = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_summury_map_icon, null, false);
                    TextView textView = (TextView) OpenUtils.findView(customIconView, R.id.map_marker_text);
                    ImageView markerIcon = (ImageView) OpenUtils.findView(customIconView, R.id.map_marker_icon);
                    // Text longer than two characters gets the wider pin, for example "10" uses
                    // the short pin and "2.5" the long one.
                    markerIcon.setImageResource(distanceText.length() > 2 ? R.drawable.pineapple_run_map_long_pin
                            : R.drawable.pineapple_run_map_short_pin);
                    textView.setTypeface(PineappleRunTextView.getFont("pineapple_regular"));
                    textView.setText(distanceText);

                    iconGenerator.setContentView(customIconView);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(split.getMapPoint()).icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
                    Marker mapMarker = mGoogleMap.addMarker(markerOptions);
                    // New pins start invisible; reloadMarkers decides which ones show.
                    mapMarker.setAlpha(0);
                    markers.add(mapMarker);
                }
            }
        }
    }

    /**
     * When the map is open, it shows the pin at the zoom's starting index and then every jump-th
     * pin after it, and hides the rest. At zoom 13 the start is 3 and the jump is 4, so pins 3, 7,
     * 11 and so on are visible. Because the start is always one less than the jump, this picks
     * every fourth split counting from the fourth.
     */
    private void reloadMarkers(boolean isMapOpen) {
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(markers)) {
            int initialSelected = getInitialIndexForZoom();
            int nextMarkerIndex = initialSelected + getIndexJumpsForZoom();
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                if (isMapOpen) {
                    marker.setAlpha(1F);
                    if (i == initialSelected) {
                        marker.setAlpha(1F);
                    } else if (i == nextMarkerIndex) {
                        nextMarkerIndex += getIndexJumpsForZoom();
                        marker.setAlpha(1F);
                    } else {
                        marker.setAlpha(0F);
                    }
                } else {
                    marker.setAlpha(0F);
                }
            }
        }
    }

    /**
     * Zero-based index of the first visible split pin for the current zoom: 0 at 15.5 and above, 1
     * from 14, 3 from 12.5, 7 from 11, and 15 below that.
     */
    private int getInitialIndexForZoom() {
        float zoom = mGoogleMap.getCameraPosition().zoom;
        if (zoom >= MAP_ZOOM_CLOSE) {
            return 0;
        } else if (zoom < MAP_ZOOM_CLOSE && zoom >= MAP_ZOOM_MIDDLE) {
            return 1;
        } else if (zoom < MAP_ZOOM_MIDDLE && zoom >= MAP_ZOOM_FAR) {
            return 3;
        } else if (zoom < MAP_ZOOM_FAR && zoom >= MAP_ZOOM_VERY_FAR) {
            return 7;
        } else {
            return 15;
        }
    }

    /**
     * Gap between visible split pins, doubling as the zoom drops through each threshold: 1, 2, 4,
     * 8, 16.
     */
    private int getIndexJumpsForZoom() {
        float zoom = mGoogleMap.getCameraPosition().zoom;
        if (zoom >= MAP_ZOOM_CLOSE) {
            return 1;
        } else if (zoom < MAP_ZOOM_CLOSE && zoom >= MAP_ZOOM_MIDDLE) {
            return 2;
        } else if (zoom < MAP_ZOOM_MIDDLE && zoom >= MAP_ZOOM_FAR) {
            return 4;
        } else if (zoom < MAP_ZOOM_FAR && zoom >= MAP_ZOOM_VERY_FAR) {
            return 8;
        } else {
            return 16;
        }
    }

    private void addStartMarker(LatLng startLatLng) {
        // The start pin is created once and never moved.
        if (startMarker == null) {
            startMarker = mGoogleMap.addMarker(new MarkerOptions().position(startLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.pineapple_run_map_start_run)).anchor(0.5f, 0.5f));
        }
    }

    private void addEndMarker(LatLng endLatLng) {
        if (runMarker == null) {
            runMarker = mGoogleMap.addMarker(new MarkerOptions().position(endLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.pineapple_run_map_end_run)).anchor(0.5f, 0.5f));
        } else {
            // A later route moves the existing end pin instead of adding a second one.
            runMarker.setPosition(endLatLng);
        }
    }

    @Override
    public void onMapLoaded() {
        // Runs after the map's tiles have rendered, so the camera fit in addMapRoute works on a
        // laid-out map.
        addMapRoute();
        if (entryMapCallbacks != null) {
            entryMapCallbacks.notifyLoaded();
        }
        // The rate prompt is requested at most once per view instance, even if the map loads
        // again.
        if (shouldNotifyRateUs && entryMapCallbacks != null) {
            entryMapCallbacks.notifyShowRateUs();
            shouldNotifyRateUs = false;
        }
    }

    @Override
    public void onCameraIdle() {
        PrintString.i("camera: " + String.valueOf(mGoogleMap.getCameraPosition().zoom));
        // lastZoom starts at 0, so the first idle at any nonzero zoom reloads the pins. Pans that
        // keep the same zoom skip the reload.
        if (lastZoom != mGoogleMap.getCameraPosition().zoom) {
            lastZoom = mGoogleMap.getCameraPosition().zoom;

            reloadMarkers(isMapOpen);
        }
    }


    /**
     * Turns metres into a pin label. In metric units, 2500 m becomes "2.5" km. Otherwise the value
     * goes through metersToMiles and is rounded to two places. The "0.##" pattern drops trailing
     * zeros, so 5.0 prints as "5".
     */
    private static String getTextForDistance(double distance) {

        String distanceText = "";
        // Round to 2 decimal places and remove digits if integer

        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        decimalFormat.setDecimalSeparatorAlwaysShown(false);

        if (PineappleAppSettings.isUnitMetric()) {
            distance = distance / 1000;
        } else {
            distance = PineappleRunTraclUtils.PineappleMeasurementUnits.round(PineappleRunTraclUtils.PineappleMeasurementUnits.metersToMiles(distance), 2);
        }

        distanceText = decimalFormat.format(distance);

        return distanceText;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first as the framework requires, then its result is replaced so the
        // map always measures to the full real screen size.
        this.setMeasuredDimension(PineappleRunTraclUtils.getRealScreenSize()[0], PineappleRunTraclUtils.getRealScreenSize()[1]);
    }

    /**
     * Lets the host react once the route is drawn (notifyLoaded) and to a one-time rate prompt
     * (notifyShowRateUs); both are called from onMapLoaded only when a callback was supplied.
     */
    public interface EntryMapCallbacks {
        void notifyLoaded();

        void notifyShowRateUs();
    }
}
