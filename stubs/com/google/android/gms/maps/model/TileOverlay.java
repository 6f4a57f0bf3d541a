// Stand-in for the Google Play services maps client (TileOverlay): the real one needs the Play
// services app, which is not here.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * A tile layer on the map, made by GoogleMap.addTileOverlay. It keeps the decoded tiles of one
 * zoom level, and asks its provider again when the zoom level changes.
 */
public final class TileOverlay {
    private final TileProvider tileProvider;
    private final HashMap<String, Bitmap> tiles = new HashMap<>();
    private int cachedZoom = -1;

    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.getTileProvider();
    }

    /**
     * Returns the decoded tile, or null when the provider gives none.
     */
    public Bitmap getTileBitmap(int x, int y, int zoom) {
        if (zoom != cachedZoom) {
            clearTileCache();
            cachedZoom = zoom;
        }
        String key = x + "/" + y;
        if (!tiles.containsKey(key)) {
            Tile tile = tileProvider.getTile(x, y, zoom);
            Bitmap bitmap = null;
            if (tile != null && tile.data != null) {
                bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
            }
            // A null result stays cached until the zoom changes or clearTileCache runs; Play
            // services treats null as not yet available and may ask again.
            tiles.put(key, bitmap);
        }
        return tiles.get(key);
    }

    public void clearTileCache() {
        tiles.clear();
        cachedZoom = -1;
    }
}
