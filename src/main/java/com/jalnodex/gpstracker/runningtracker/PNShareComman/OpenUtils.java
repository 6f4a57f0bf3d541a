/*
 * Stateless static helpers: opening a store listing, checking connectivity, showing and hiding the
 * soft keyboard, looking up resources by name, converting dp to pixels and guessing whether the
 * locale uses metric units. Name-based lookups go through getResourceId, which normalizes the name
 * before asking Resources for an identifier. When no resource matches, they return an empty
 * result.
 */
package com.jalnodex.gpstracker.runningtracker.PNShareComman;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class OpenUtils {

    public static void openGooglePlayForApp(Context context, String appLink, String a_id, String pos) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appLink));
            // FLAG_ACTIVITY_NEW_TASK lets the call work from a non-activity context such as the
            // application context, which cannot start an activity without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context or no active network both give false, and so does a network that exists
        // but is not yet connected.
        if (context != null) {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    public static void showSoftKeyboard(Context context, EditText view) {
        // Focus is requested first so the keyboard that the toggle shows types into this field.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With an activity, the keyboard is hidden for its decor view's window. Other contexts
        // have no window token, so the input method is toggled instead, which only hides a
        // keyboard that was not shown forcibly.
        if (context instanceof Activity) {
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
            return;
        }
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    private static int getResourceId(Context context, String type, String name) {
        // Plus signs, spaces and hyphens become underscores and the result is lowercased, so "Warm
        // Up-1" looks up "warm_up_1". getIdentifier returns 0 when nothing matches.
        name = name.replaceAll("[+ -]", "_").toLowerCase();
        return getResources(context).getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringFromResForName(Context context, String txt) {
        int id = getResourceId(context, "string", txt);
        if (id != 0) {
            return getResources(context).getString(id);
        }
        return "";
    }

    public static int getDrawableResID(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String[] getStringArrayFromResForName(Context context, String txt) {
        Log.e("TAG", "getStringArrayFromResForName: " + txt);
        int id = getResourceId(context, "array", txt);
        Log.e("TAG", "getStringArrayFromResForName: " + id);

        if (id != 0) {
            return getResources(context).getStringArray(id);
        }
        return new String[]{};
    }

    public static Resources getResources(Context context) {
        return context.getResources();
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static <T extends View> T findView(View view, int id) {
        return view.findViewById(id);
    }

    public static <T extends View> T findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static int dpToPix(Context context, int dp) {
        DisplayMetrics displayMetrics = getResources(context).getDisplayMetrics();
        // densityDpi is divided by the 160 dpi baseline. On a 480 dpi screen, 10 dp gives 10 × 3.0
        // = 30 pixels, and the cast drops any fraction.
        return (int) (dp * (displayMetrics.densityDpi / 160f));
    }

    public static boolean isDeviceDefaultIsMetric() {
        String countryCode = Locale.getDefault().getCountry();

        // Only the four listed country codes count as non-metric; every other code gives true.
        return !("US".equals(countryCode)
                || "GB".equals(countryCode)
                || "LR".equals(countryCode)
                || "MM".equals(countryCode));
    }
}
