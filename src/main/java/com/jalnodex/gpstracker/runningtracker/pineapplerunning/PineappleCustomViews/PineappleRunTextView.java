/*
 * Loads fonts from the app's assets through a static cache shared by every instance, then applies
 * them as the typeface. Fonts are loaded with the application context, so the cached fonts hold no
 * activity.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.App.PineappleRunTrackApplication;

import java.util.HashMap;

/**
 * Text view that takes the app's asset fonts by name.
 */
public class PineappleRunTextView extends AppCompatTextView {

    /**
     * Keyed by the name exactly as passed, so "pineapple_regular" and "pineapple_regular.ttf" are
     * cached as two entries for one file.
     */
    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public PineappleRunTextView(Context context) {
        super(context);
    }

    public PineappleRunTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PineappleRunTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads an asset font once and keeps it; a name without extension means "name.ttf", e.g.
     * "pineapple_regular" or "helvetica_neue_lt.otf".
     */
    public static Typeface getFont(String name) {
        Typeface font = fonts.get(name);
        if (font == null) {
            String fileName = name.contains(".") ? name : name + ".ttf";
            // createFromAsset throws when the asset does not exist, before anything is put in the
            // cache.
            font = Typeface.createFromAsset(PineappleRunTrackApplication.getContext().getAssets(), fileName);
            fonts.put(name, font);
        }
        return font;
    }

    public void setFont(String name) {
        setTypeface(getFont(name));
    }
}
