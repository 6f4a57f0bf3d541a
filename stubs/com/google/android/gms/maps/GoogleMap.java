// Stand-in for the Google Play services maps client (GoogleMap): the real one needs the Play
// services app, which is not here.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps what the app puts on the map and draws it plainly, on screen and in snapshots: a
 * background colour by map type, the tile overlays at the camera zoom, the polylines by z-index,
 * then the markers. Positions use the Web-Mercator projection of a 256-unit world, shown at
 * density * 2^zoom pixels per unit, the scale tile providers draw their tiles at. Camera moves are
 * applied at once.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double WORLD_SIZE = 256;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mapView;
    private final float density;
    private final UiSettings uiSettings = new UiSettings();
    private final ArrayList<TileOverlay> tileOverlays = new ArrayList<>();
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;
    private boolean indoorEnabled = true;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
        this.density = mapView.getResources().getDisplayMetrics().density;
    }

    //<editor-fold desc="Shapes">
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mapView);
        polylines.add(polyline);
        mapView.invalidate();
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mapView);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay tileOverlay = new TileOverlay(options);
        tileOverlays.add(tileOverlay);
        mapView.invalidate();
        return tileOverlay;
    }

    public void clear() {
        polylines.clear();
        markers.clear();
        tileOverlays.clear();
        mapView.invalidate();
    }

    void clearTileCaches() {
        for (TileOverlay tileOverlay : tileOverlays) {
            tileOverlay.clearTileCache();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Camera">
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * Moves at once; the callback and the camera-idle listener are called on the next loop.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cameraPosition = positionFor(update);
        mapView.invalidate();
        mapView.post(() -> {
            if (callback != null) callback.onFinish();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /**
     * Bounds are fitted into the given box, or into the map view less its padding, with the
     * bounds' projected centre in the middle.
     */
    private CameraPosition positionFor(CameraUpdate update) {
        if (update.bounds == null) {
            return new CameraPosition(update.target, clampZoom(update.zoom));
        }
        int width = update.width;
        int height = update.height;
        if (width == 0 && height == 0) {
            width = mapView.getWidth() - paddingLeft - paddingRight;
            height = mapView.getHeight() - paddingTop - paddingBottom;
        }
        LatLngBounds bounds = update.bounds;
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        // Bounds that cross the antimeridian give east below west, so the zoom falls to the
        // minimum here. Play services fits such bounds across the date line.
        double zoomX = log2((width - 2 * update.padding) / ((east - west) * density));
        double zoomY = log2((height - 2 * update.padding) / ((south - north) * density));
        LatLng center = fromWorld((west + east) / 2, (north + south) / 2);
        return new CameraPosition(center, clampZoom((float) Math.min(zoomX, zoomY)));
    }

    private static float clampZoom(float zoom) {
        // Also catches NaN from a box smaller than its padding.
        if (!(zoom >= MIN_ZOOM)) return MIN_ZOOM;
        return Math.min(zoom, MAX_ZOOM);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }
    //</editor-fold>

    //<editor-fold desc="Map settings">
    public void setMapType(int type) {
        mapType = type;
        mapView.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Keeps the style when it is a JSON array (null clears it); every style is drawn the same.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        mapView.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stores the flag and draws no location dot or button. Play services also needs a
     * location permission and throws SecurityException without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Stored only: neither buildings nor indoor maps are ever drawn here.
     */
    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }
    //</editor-fold>

    //<editor-fold desc="Loaded callback and snapshot">
    /**
     * The callback is called once, on the main looper after the map view has been laid out.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null) {
            mapView.runAfterLayout(this::notifyMapLoaded);
        }
    }

    private void notifyMapLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    /**
     * Hands back, on the main looper, a bitmap of the map view's size with the map drawn as on
     * screen (without the view's children).
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        mapView.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
                    Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
            callback.onSnapshotReady(bitmap);
        });
    }
    //</editor-fold>

    //<editor-fold desc="Plain drawing">
    void draw(Canvas canvas, int width, int height) {
        int background = getBackgroundColor();
        if (background != Color.TRANSPARENT) canvas.drawColor(background);

        // Screen position = (world position - origin) * scale; the camera target sits in the
        // middle of the padded area.
        double scale = density * Math.pow(2, cameraPosition.zoom);
        double originX = worldX(cameraPosition.target.longitude)
                - (paddingLeft + (width - paddingLeft - paddingRight) / 2.0) / scale;
        double originY = worldY(cameraPosition.target.latitude)
                - (paddingTop + (height - paddingTop - paddingBottom) / 2.0) / scale;

        drawTiles(canvas, width, height, originX, originY, scale);
        drawPolylines(canvas, originX, originY, scale);
        drawMarkers(canvas, originX, originY, scale);
    }

    private int getBackgroundColor() {
        switch (mapType) {
            case MAP_TYPE_NONE:
                return Color.TRANSPARENT;
            case MAP_TYPE_SATELLITE:
            case MAP_TYPE_HYBRID:
                return Color.rgb(0x3B, 0x4A, 0x36);
            case MAP_TYPE_TERRAIN:
                return Color.rgb(0xE4, 0xE0, 0xCC);
            default:
                return Color.rgb(0xEE, 0xEB, 0xE4);
        }
    }

    private void drawTiles(Canvas canvas, int width, int height, double originX, double originY, double scale) {
        if (tileOverlays.isEmpty()) return;
        int zoom = (int) cameraPosition.zoom;
        int count = 1 << zoom;
        double tileWorld = WORLD_SIZE / count;
        float tileScreen = (float) (tileWorld * scale);
        int firstX = (int) Math.floor(originX / tileWorld);
        int lastX = (int) Math.floor((originX + width / scale) / tileWorld);
        int firstY = Math.max(0, (int) Math.floor(originY / tileWorld));
        int lastY = Math.min(count - 1, (int) Math.floor((originY + height / scale) / tileWorld));
        RectF destination = new RectF();
        paint.setColor(Color.BLACK);
        // Overlays are drawn in the order they were added, whereas Play services orders tile
        // overlays by their z-index.
        for (TileOverlay tileOverlay : tileOverlays) {
            for (int y = firstY; y <= lastY; y++) {
                for (int x = firstX; x <= lastX; x++) {
                    Bitmap tile = tileOverlay.getTileBitmap(Math.floorMod(x, count), y, zoom);
                    if (tile == null) continue;
                    float left = (float) ((x * tileWorld - originX) * scale);
                    float top = (float) ((y * tileWorld - originY) * scale);
                    destination.set(left, top, left + tileScreen, top + tileScreen);
                    canvas.drawBitmap(tile, null, destination, paint);
                }
            }
        }
    }

    private void drawPolylines(Canvas canvas, double originX, double originY, double scale) {
        ArrayList<Polyline> sorted = new ArrayList<>(polylines);
        Collections.sort(sorted, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        paint.setStyle(Paint.Style.STROKE);
        // Round caps and joins are used for every line, unlike Play services, whose polylines
        // default to butt caps and mitred joins unless set otherwise.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : sorted) {
            List<LatLng> points = polyline.getPoints();
            if (points.size() < 2) continue;
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                LatLng point = points.get(i);
                float x = (float) ((worldX(point.longitude) - originX) * scale);
                float y = (float) ((worldY(point.latitude) - originY) * scale);
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawMarkers(Canvas canvas, double originX, double originY, double scale) {
        // Markers are drawn in the order added, with no z-index ordering, rotation or info window
        // as Play services gives them.
        for (Marker marker : markers) {
            LatLng position = marker.getPosition();
            if (position == null || marker.getAlpha() <= 0) continue;
            float x = (float) ((worldX(position.longitude) - originX) * scale);
            float y = (float) ((worldY(position.latitude) - originY) * scale);
            int alpha = Math.round(Math.min(1f, marker.getAlpha()) * 255);
            BitmapDescriptor icon = marker.getIcon();
            if (icon != null) {
                Bitmap bitmap = icon.getBitmap(mapView.getContext());
                paint.setColor(Color.BLACK);
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, x - marker.getAnchorU() * bitmap.getWidth(),
                        y - marker.getAnchorV() * bitmap.getHeight(), paint);
            } else {
                // A small dot stands for the default pin.
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                paint.setAlpha(alpha);
                canvas.drawCircle(x, y, 5 * density, paint);
            }
        }
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD_SIZE;
    }

    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE;
    }

    private static LatLng fromWorld(double x, double y) {
        double longitude = x / WORLD_SIZE * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD_SIZE))));
        return new LatLng(latitude, longitude);
    }
    //</editor-fold>
}
