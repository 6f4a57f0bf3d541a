/*
 * Draws a route as map tiles whose line colour follows speed. The constructor projects every point
 * once with a 256-unit spherical Mercator projection and caches the speeds. getTile scales those
 * projections for the zoom level and tile position, and buildPath walks the points from last to
 * first, cutting them into paths at pause changes and speed jumps. renderTrail strokes each path
 * with a linear red-yellow-green gradient, and the bitmap is then PNG-encoded. The speed clamps
 * are static but set by each constructor, so every instance uses the values of the most recently
 * constructed one.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineapppleLocationMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PineappleGradientColorRouteTileOY<T extends PineappleGradientColorRouteTileOY.MapPNPointHolder> implements TileProvider {

    private static double maxSpeedClampMps = 277.5;
    private static double minSpeedClampMps = 0;

    private final PNMapPointCollection<T> pointsCollection;
    private final int tileDimension;
    private final float density;

    /**
     * World coordinates from this projection span 0 to 256; PNMutePoint.set scales them to pixels
     * for a given tile.
     */
    private final SphericalMercatorProjection projection = new SphericalMercatorProjection(256);
    private final int[] speedColors;

    private Point[] projectedPts;
    private double[] speeds;
    private Context mContext;

    public PineappleGradientColorRouteTileOY(Context context, PNMapPointCollection pnMapPointCollection, float minSpeedMps, float maxSpeedMps) {
        this.mContext = context;
        this.pointsCollection = pnMapPointCollection;
        this.minSpeedClampMps = minSpeedMps;
        this.maxSpeedClampMps = maxSpeedMps;
        this.speedColors = getSpeedColors(context);
        density = context.getResources().getDisplayMetrics().density;
        // Tiles are 256 density-independent pixels wide, e.g. 512 pixels at density 2.
        tileDimension = (int) (256F * density);
        calculatePointsAndSpeeds();
    }

    private void calculatePointsAndSpeeds() {
        projectedPts = new Point[pointsCollection.getPoints().size()];

        speeds = new double[Math.max(pointsCollection.getPoints().size(), 0)];

        List<T> points = pointsCollection.getPoints();
        for (int i = 0; i < points.size(); i++) {
            MapPNPointHolder runPoint = points.get(i);
            projectedPts[i] = projection.toPoint(runPoint.getLatLng());
            // A paused point stores the minimum clamp so getSpeedProportion maps it to 0; its
            // drawn colour still comes from the paused branch of getColor.
            speeds[i] = runPoint.isPaused() ? minSpeedClampMps : runPoint.getSpeed();
        }
    }

    private static int[] getSpeedColors(Context context) {
        return new int[]{
                OpenUtils.getColor(context, R.color.pineapple_pace_gradient_red),
                OpenUtils.getColor(context, R.color.pineapple_pace_gradient_yellow),
                OpenUtils.getColor(context, R.color.pineapple_pace_gradient_green)
        };
    }

    private static float getSpeedProportion(double speedMetresPerSeconds) {
        // Only an exact match with the minimum clamp is forced to 0. Other speeds are divided by
        // the maximum alone, so with a maximum of 5 a speed of 2.5 gives 0.5, and speeds above the
        // maximum give values over 1.
        if (speedMetresPerSeconds == minSpeedClampMps) {
            return 0;
        }
        return (float) (Math.abs(speedMetresPerSeconds) / maxSpeedClampMps);
    }

    /**
     * Interpolate a colour value by distributing multiple colours evenly across [0, 1].
     * Find the two closest colours to the input and linearly interpolate between them.
     *
     * @param colours  colours to lerp between
     * @param position position of found colour
     * @return interpolated r, g, b components in a packed integer
     */
    private static int interpolateColor(int[] colours, float position) {
        // With three colours the position is stretched onto 0..2, putting red at 0, yellow at 0.5
        // and green at 1. Each colour's weight falls linearly from 1 at its own slot to 0 one slot
        // away, so position 0.25 maps to 0.5 and mixes red and yellow half and half, while 0.5
        // gives pure yellow. Positions at or above 1.5 leave every weight zero and yield black;
        // the result is always fully opaque.
        float coloursPos = position * (colours.length - 1);

        int r = 0, g = 0, b = 0;
        for (int i = 0; i < colours.length; i++) {
            float coloursIPos = Math.max(1 - Math.abs(coloursPos - i), 0);
            r += (int) (Color.red(colours[i]) * coloursIPos);
            g += (int) (Color.green(colours[i]) * coloursIPos);
            b += (int) (Color.blue(colours[i]) * coloursIPos);
        }
        return Color.rgb(r, g, b);
    }

    private boolean isInSpeedCorrectionRange(double currentSpeed, double nextSpeed) {
        // Neighbouring speeds within 0.05 stay in one path, e.g. 3.00 and 3.04, while 3.00 and
        // 3.10 start a new one.
        return Math.abs(currentSpeed - nextSpeed) <= 0.05f;
    }

    /**
     * Returns the route as a list of paths in tile-pixel coordinates, each with one gradient from
     * its start colour at its first vertex to its end colour at its last vertex. A path is closed
     * when the paused flag changes or when neighbouring speeds differ by more than the correction
     * range, and the next path restarts at the current point so the line stays joined. A null,
     * empty or single-point list yields an empty list.
     */
    private ArrayList<PNGradientColorPath> buildPath(List<T> points, float scale, int x, int y) {
        ArrayList<PNGradientColorPath> gradientColorPaths = new ArrayList<>();

        // Two mutable points are reused for every segment rather than allocated per step.
        PNMutePoint pointCurrent = new PNMutePoint();
        PNMutePoint pointNext = new PNMutePoint();

        if (points != null) {
            // End vertex of the last segment appended, used as the gradient end when a path is
            // flushed.
            int prePathEndX = 0;
            int prePathEndY = 0;

            int pathBuilderStartX = 0;
            int pathBuilderStartY = 0;
            Path pathBuilder = null;

            int pathBuilderStartColor = 0;
            int pathBuilderEndColor = 0;

            boolean wasPaused = false;

            // Walks from the last index down to 1; each step handles the segment from point i to
            // point i-1.
            for (int i = points.size() - 1; i > 0; i--) {
                boolean isPaused = points.get(i).isPaused();
                double currentSpeed = speeds[i];
                double nextSpeed = speeds[i - 1];

                pointCurrent.set(projectedPts[i], scale, x, y, tileDimension, currentSpeed);
                pointNext.set(projectedPts[i - 1], scale, x, y, tileDimension, nextSpeed);

                // With exactly two points there is one segment, so it is returned at once as a
                // single path coloured from the first-visited point to the other.
                if (points.size() == 2) {
                    Path pathPreBuilder = new Path();
                    pathPreBuilder.moveTo((float) pointCurrent.x, (float) pointCurrent.y);
                    pathBuilderStartX = (int) pointCurrent.x;
                    pathBuilderStartY = (int) pointCurrent.y;
                    pathPreBuilder.lineTo((float) pointNext.x, (float) pointNext.y);
                    int[] allColors = {
                            getColor(isPaused, getSpeedProportion(currentSpeed)),
                            getColor(isPaused, getSpeedProportion(nextSpeed))
                    };

                    gradientColorPaths.add(generateGradientPath(pathPreBuilder, allColors[0], allColors[1], pathBuilderStartX, pathBuilderStartY, (int) pointNext.x, (int) pointNext.y));
                    return gradientColorPaths;
                }

                // The first step opens the path at the last point and seeds both colours from that
                // point's speed.
                if (i == points.size() - 1) {
                    pathBuilder = new Path();

                    pathBuilder.moveTo((float) pointCurrent.x, (float) pointCurrent.y);
                    pathBuilderStartX = (int) pointCurrent.x;
                    pathBuilderStartY = (int) pointCurrent.y;

                    pathBuilderStartColor = getColor(isPaused, getSpeedProportion(currentSpeed));
                    pathBuilderEndColor = getColor(isPaused, getSpeedProportion(currentSpeed));

                    wasPaused = isPaused;
                }

                // Colour 0 marks a colour cleared by a flush; it is refilled here from the next
                // point's speed.
                if (pathBuilderStartColor == 0) {
                    pathBuilderStartColor = getColor(isPaused, getSpeedProportion(nextSpeed));
                }

                if (pathBuilderEndColor == 0) {
                    pathBuilderEndColor = getColor(isPaused, getSpeedProportion(nextSpeed));
                }

                // break for pause in route
                if (wasPaused != isPaused) {
                    // The flushed path ends where the previous segment ended, not at the current
                    // point, because the current segment has not been appended yet.
                    gradientColorPaths.add(generateGradientPath(pathBuilder, pathBuilderStartColor, pathBuilderEndColor, pathBuilderStartX, pathBuilderStartY, prePathEndX, prePathEndY));

                    wasPaused = isPaused;

                    pathBuilder = null;
                    pathBuilderStartColor = 0;
                    pathBuilderEndColor = 0;
                } else {
                    //
                    // split path line for color change and case when speed from 0 to 1 -> will no any change in map
                    //
                    if (!isInSpeedCorrectionRange(currentSpeed, nextSpeed)) {
                        // A speed jump closes the open path, taking its end colour from the next
                        // point's speed.
                        gradientColorPaths.add(generateGradientPath(pathBuilder, pathBuilderStartColor, getColor(isPaused, getSpeedProportion(nextSpeed)), pathBuilderStartX, pathBuilderStartY, prePathEndX, prePathEndY));
                        pathBuilder = null;
                        pathBuilderStartColor = 0;
                        pathBuilderEndColor = 0;
                    }
                }

                // After a flush a new path starts at the current point, so it joins the one just
                // closed.
                if (pathBuilder == null) {
                    pathBuilder = new Path();
                    pathBuilder.moveTo((float) pointCurrent.x, (float) pointCurrent.y);
                    pathBuilderStartX = (int) pointCurrent.x;
                    pathBuilderStartY = (int) pointCurrent.y;
                }

                pathBuilder.lineTo((float) pointNext.x, (float) pointNext.y);
                // Remembered as the end vertex for the gradient of whichever path is flushed next.
                prePathEndX = (int) pointNext.x;
                prePathEndY = (int) pointNext.y;

                // if this is last point -> add in end of path one more color (in current circle -> when end of circle no +1 point)
                if (i == 1) {
                    // On the final segment both colours are set from point 0's speed before the
                    // trailing path is flushed below.
                    pathBuilderStartColor = getColor(isPaused, getSpeedProportion(nextSpeed));
                    pathBuilderEndColor = getColor(isPaused, getSpeedProportion(nextSpeed));
                }
            }

            // The trailing path is flushed when one was built. With fewer than two points it is null here.
            if (pathBuilder != null) {
                gradientColorPaths.add(generateGradientPath(pathBuilder, pathBuilderStartColor, pathBuilderEndColor, pathBuilderStartX, pathBuilderStartY, prePathEndX, prePathEndY));
            }
        }

        return gradientColorPaths;
    }

    private PNGradientColorPath generateGradientPath(Path path, int startColor, int endColor, float startX, float startY, float endX, float endY) {
        PNGradientColorPath gradientColorPath = new PNGradientColorPath();
        gradientColorPath.path = path;
        gradientColorPath.startColor = startColor;
        gradientColorPath.endColor = endColor;
        gradientColorPath.startX = startX;
        gradientColorPath.startY = startY;
        gradientColorPath.endX = endX;
        gradientColorPath.endY = endY;
        return gradientColorPath;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // A fresh ARGB bitmap per tile keeps areas the route does not cross transparent.
        Bitmap canvasBitmap = Bitmap.createBitmap(tileDimension, tileDimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        // A width of three density-independent pixels with rounded caps and joins hides the seams
        // where separate paths meet.
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        // The scale turns 256-unit world coordinates into pixels for this zoom. At zoom 10 and
        // density 2 it is 2048, so the world centre at 128 lands at pixel 262144, which is the
        // left edge of tile x 512 (512 times 512 pixels).
        ArrayList<PNGradientColorPath> path = buildPath(pointsCollection.getPoints(), (float) (density * Math.pow(2, zoom)), x, y);
        renderTrail(path, canvas, linePaint);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the alpha channel survives.
        canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        return new Tile(tileDimension, tileDimension, baos.toByteArray());
    }

    private void renderTrail(ArrayList<PNGradientColorPath> paths, Canvas canvas, Paint linePaint) {
        for (PNGradientColorPath path : paths) {
            // CLAMP holds the end colours beyond the gradient line, so parts of a curved path that
            // reach past its start or end point keep a solid colour.
            Shader shader = new LinearGradient(path.startX, path.startY, path.endX, path.endY,
                    path.startColor, path.endColor, Shader.TileMode.CLAMP);

            // One Paint is shared, and its shader is replaced for each path before drawing.
            linePaint.setShader(shader);

            canvas.drawPath(path.path, linePaint);
        }
    }

    /**
     * Plain record of one drawn path and the endpoints and colours of its gradient.
     */
    private class PNGradientColorPath {
        Path path;
        int startColor;
        int endColor;
        float startX;
        float startY;
        float endX;
        float endY;
    }

    /**
     * Reusable point in tile-pixel coordinates.
     */
    private class PNMutePoint {
        double x;
        double y;
        double speed;

        public PNMutePoint set(Point point, float scale, int x, int y, int tileDimension, double speed) {
            // Scales the world coordinate and subtracts the pixel offset of the tile's top-left
            // corner, so on-tile values fall in 0..tileDimension and all others land off the
            // bitmap.
            this.x = point.x * scale - (x * tileDimension);
            this.y = point.y * scale - (y * tileDimension);
            this.speed = speed;
            return this;
        }
    }

    /**
     * Paused segments take a fixed resource colour regardless of speed; others interpolate along
     * the speed gradient.
     */
    private int getColor(boolean isPaused, float speedProportion) {
        if (isPaused) {
            return OpenUtils.getColor(mContext, R.color.map_route_paused);
        } else {
            return interpolateColor(speedColors, speedProportion);
        }
    }

    /**
     * Read-only view of one point as the provider needs it: position, speed, and whether it was
     * recorded while paused.
     */
    interface MapPNPointHolder {
        LatLng getLatLng();

        float getSpeed();

        boolean isPaused();
    }

    /**
     * Source of the ordered points; getPoints is called once at construction and again for every
     * tile.
     */
    public interface PNMapPointCollection<T extends MapPNPointHolder> {
        List<T> getPoints();
    }
}
