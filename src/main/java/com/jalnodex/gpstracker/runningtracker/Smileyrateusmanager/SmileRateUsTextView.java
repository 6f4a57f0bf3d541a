/*
 * Auto-fitting text view for the rate-us popup that takes its typeface from the helper held by the
 * shared rate-us manager.
 */
package com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.smileinterfaces.SmileyRateUsManagerHelper;

import me.grantland.widget.AutofitTextView;

public class SmileRateUsTextView extends AutofitTextView {
    public SmileRateUsTextView(Context context) {
        super(context);
    }

    public SmileRateUsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getFont());
    }

    public SmileRateUsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The two- and three-argument constructors apply the font; the one-argument constructor
        // keeps the default typeface.
        setTypeface(getFont());
    }
    /**
     * Reads the helper through sharedInstance, so SmileSmileRateUsManager.init must run before
     * this view is inflated with attributes; otherwise a RuntimeException is thrown.
     */
    private Typeface getFont() {
        SmileSmileRateUsManager sharedInstance = SmileSmileRateUsManager.sharedInstance();
        SmileyRateUsManagerHelper helper = sharedInstance.mHelper;
        return helper.getRateUsPopupFont(getContext());
    }
}
