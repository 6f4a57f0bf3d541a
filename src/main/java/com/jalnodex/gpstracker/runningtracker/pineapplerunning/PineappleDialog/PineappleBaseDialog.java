/*
 * Gives dialogs a shared constructor and one setDialogView call that sets both their content and
 * their window.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;

/**
 * Base of the app's dialogs, built with a dialog theme such as R.style.myDialog.
 */
public class PineappleBaseDialog extends Dialog {

    public PineappleBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Shows the view on a transparent window 80% of the screen wide, so the view's own background
     * is the dialog's.
     */
    protected void setDialogView(View view) {
        // The width is 80% of the first value from getRealScreenSize, e.g. 1080 gives 864 px, and
        // the height follows the content. Call this after inflating, since it also sets the
        // content view.
        setContentView(view);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout((int) (UserManagerUtils.getRealScreenSize(getContext())[0] * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
