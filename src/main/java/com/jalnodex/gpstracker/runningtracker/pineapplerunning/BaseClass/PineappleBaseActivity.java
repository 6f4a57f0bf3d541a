/*
 * Shared base for the app's screens: it re-runs PineappleMainManagerInitializer when the activity
 * is restored from saved state, binds the location service helper on every creation, and wires the
 * custom toolbar (title text and a left back icon). Forward navigation slides in from the left and
 * backward navigation slides out to the right, applied by overriding the launch and finish calls.
 * Back handling depends on two flags: after setBackCanExitApp, Back opens the categories screen
 * instead of just popping, unless isDownPressed is true.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleMainManagerInitializer;

public class PineappleBaseActivity extends AppCompatActivity {

    private Handler mHandler = new Handler();
    public static final boolean isOnFullScreenMode = false;
    private boolean isUserCanExit = false;
    public boolean isDownPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBarIfPossible();
        // A non-null bundle means the activity is being restored, so the initializer runs only on
        // restore and not on a first launch.
        if (savedInstanceState != null) {
            PineappleMainManagerInitializer.initializedInForeground(this);
        }
        // Runs on every creation, whether first launch or restore.
        LocationGPSManagerBindHelper.getInstance().bindServiceWithHelper();
    }

    public void setBackCanExitApp() {
        isUserCanExit = true;
    }

    public void hideNavigationBarIfPossible() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // The title goes into the toolbar's own tv_toolbar_title view in black; a null title,
            // or a layout without the toolbar or that view, leaves the text unchanged.
            TextView textView = toolbar.findViewById(R.id.tv_toolbar_title);
            if (title != null && textView != null) {
                textView.setTextColor(ContextCompat.getColor(this, R.color.black));
                textView.setText(title);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // While exit is not enabled this is a normal pop with the backward slide; once enabled and
        // isDownPressed is false, Back instead opens PineappleCategories (with the forward slide
        // from the overridden startActivity) and closes this screen.
        if (!isUserCanExit) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            if (!isDownPressed) {
                startActivity(new Intent(this, PineappleCategories.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }


    }


    public Toolbar getToolbar() {
        return (Toolbar) OpenUtils.findView(this, R.id.toolbar);
    }

    public void setNavigationBackButton() {
        Toolbar toolbar = (Toolbar) OpenUtils.findView(this, R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The built-in action bar title is turned off so only the custom title view shows
                // text.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            RelativeLayout layout = (RelativeLayout) OpenUtils.findView(toolbar, R.id.toolbar_clickable_area);
            ImageView leftIcon = (ImageView) OpenUtils.findView(toolbar, R.id.toolbar_left_icon);
            layout.setVisibility(View.VISIBLE);
            leftIcon.setImageResource(R.drawable.pn_set_back);
            // The custom back area calls backPressed(), which does nothing in this class, not
            // onBackPressed().
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backPressed();
                }
            });
        }
    }

    public void backPressed() {
    }

    public void removeNavigationBackButton() {
        Toolbar toolbar = (Toolbar) OpenUtils.findView(this, R.id.toolbar);
        if (toolbar != null) {
            RelativeLayout layout = (RelativeLayout) OpenUtils.findView(toolbar, R.id.toolbar_clickable_area);
            ImageView leftIcon = (ImageView) OpenUtils.findView(toolbar, R.id.toolbar_left_icon);
            leftIcon.setImageResource(R.drawable.pn_set_back);
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every plain startActivity call from a subclass gets the forward slide;
        // startActivity(intent, false) goes straight to the superclass to skip it.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }


    public void startActivity(Intent intent, boolean isShowAnimation) {
        if (!isShowAnimation) {
            super.startActivity(intent);
        } else {
            startActivity(intent);
        }

    }

    /**
     * Launches that expect a result also get the forward slide.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * true plays the backward slide; false passes 0, 0 so the screen closes with no transition.
     */
    public void finish(boolean isStartNewActivity) {
        super.finish();
        if (isStartNewActivity) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            overridePendingTransition(0, 0);
        }

    }
}
