/*
 * Adds nothing to AppCompatTextView except its constructors; the static getFont keeps one Typeface
 * per font name for the whole process, so repeated lookups return the same object.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

/**
 * Text view of the share screens' toolbars, and the loader of the share fonts.
 */
public class PNShareTextView extends AppCompatTextView {

    /**
     * Static, so all callers and contexts share this cache for the life of the process; entries
     * are never removed.
     */
    private static final ArrayMap<String, Typeface> fontCache = new ArrayMap<>();

    public PNShareTextView(@NonNull Context context) {
        super(context);
    }

    public PNShareTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PNShareTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the asset font "fontName.ttf", e.g. "Antonio-Regular" or "Assistant-Regular". Each
     * font is read from the assets once and then served from the cache.
     */
    public static Typeface getFont(Context context, String fontName) {
        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            // The name is given without extension because .ttf is added here; the context is used
            // only on this first load.
            typeface = Typeface.createFromAsset(context.getAssets(), fontName + ".ttf");
            fontCache.put(fontName, typeface);
        }
        return typeface;
    }
}
