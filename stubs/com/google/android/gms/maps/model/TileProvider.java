// Stand-in for the Google Play services maps client (TileProvider): the real one needs the Play
// services app, which is not here.
package com.google.android.gms.maps.model;

/**
 * Gives the tile image at tile column x, row y of the 2^zoom by 2^zoom grid of the world.
 */
public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
