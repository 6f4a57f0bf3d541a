/*
 * Shows and hides one app-wide progress dialog kept in a static field. show creates a new dialog
 * only when none exists or the last one is not showing, so repeated calls while it is up do
 * nothing. dismiss closes it only if it is showing and keeps the reference. The dialog has no
 * title, a transparent window, takes no focus and is not cancelled by an outside touch.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;

public class PNProgressDialog {

    /**
     * The last dialog created; it stays set after dismiss and is replaced on the next show.
     */
    public static Dialog mProgressDialog;

    public static void show(Context context) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            createAndShow(context);
        }
    }

    public static void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    private static void createAndShow(Context context) {
        mProgressDialog = new Dialog(context);

        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_NOT_FOCUSABLE leaves input focus with the window behind the dialog.
        mProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content is a spinner padded by 10 dp on each side over a black background.
        mProgressDialog.setContentView(new MyProgressDialogView(context));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

    }

    private static class MyProgressDialogView extends LinearLayout {

        public MyProgressDialogView(Context context) {
            super(context);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setPadding(UserManagerUtils.dpToPix(getContext(),10), UserManagerUtils.dpToPix(getContext(),10),
                    UserManagerUtils.dpToPix(getContext(),10), UserManagerUtils.dpToPix(getContext(),10));
            progressBar.setIndeterminate(false);
            addView(progressBar);

            GradientDrawable backgroundDrawable = new GradientDrawable();
            // A 150 dp corner radius on this small view rounds it into a pill or circle shape.
            backgroundDrawable.setCornerRadius(UserManagerUtils.dpToPix(getContext(),150));
            backgroundDrawable.setColor(Color.BLACK);
            setBackground(backgroundDrawable);
        }
    }

}
