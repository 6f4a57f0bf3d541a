/*
 * Base for the share screens: it sets up a toolbar with optional left and right actions and opens
 * PNShareWorkoutActivity for a sharing category. openShareView renders the category's image,
 * writes it to cache, passes the cache path and identifiers as extras and starts the share screen
 * with request code 554. The paused flag, cleared in onResume and set in onPause or right after a
 * launch, blocks a second launch until this screen resumes. When the share screen returns
 * RESULT_OK for that code, this activity sets RESULT_OK and finishes too.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews.PNShareTextView;
import com.jalnodex.gpstracker.runningtracker.RunTrack.GetTypeShare;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNEditImageUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.SharingAbstCategory;

public abstract class PineappleShareBaseActivity extends AppCompatActivity {

    private boolean paused;

    public abstract String getScreenTitle();

    /**
     * Needs a content view holding the share toolbar IDs, so it must run after setContentView;
     * both hooks run even when their view is hidden.
     */
    public void initToolbar(boolean hasLeftAction, boolean hasRightAction) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.share_toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        PNShareTextView titleView = (PNShareTextView) findViewById(R.id.share_toolbar_tv_title);
        PNShareTextView leftView = (PNShareTextView) findViewById(R.id.share_toolbar_left_action);
        PNShareTextView rightView = (PNShareTextView) findViewById(R.id.share_toolbar_right_action);

        leftView.setVisibility(hasLeftAction ? View.VISIBLE : View.GONE);
        rightView.setVisibility(hasRightAction ? View.VISIBLE : View.GONE);

        titleView.setText(getScreenTitle());

        setLeftAction(leftView);
        setRightAction(rightView);
    }

    public void setLeftAction(PNShareTextView leftView) {
    }

    public void setRightAction(PNShareTextView rightView) {
    }

    /**
     * Nothing happens while paused or when generateImage returns null. The bitmap is written to
     * cache before it is recycled, and onOpenShareViewIntentIsReady runs before launch so
     * subclasses can add extras.
     */
    public void openShareView(SharingAbstCategory category) {

        if (!paused) {
            Intent shareIntent = new Intent(this, PNShareWorkoutActivity.class);
            Bitmap bitmap = category.generateImage();

            if (bitmap != null) {
                shareIntent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_APP_IDENTIFIER", category.getParamsObject().getAppIdentifier());
                shareIntent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_SHARE_ORIGIN_IDENTIFIER", category.getParamsObject().getLocationIdentifier());
                shareIntent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_SHARE_ORIGIN_NAME", category.getParamsObject().getLocationName());
                shareIntent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_IMAGE_CACHE_PATH", PNEditImageUtils.writeImageToCache(this, bitmap));
                shareIntent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_SHARE_CATEGORY_IDENTIFIER", GetTypeShare.getCategoryIdentifier(category)
                );

                onOpenShareViewIntentIsReady(shareIntent);
                startActivityForResult(shareIntent, 554);
                overridePendingTransition(R.anim.fade_in, 0);

                bitmap.recycle();
                // Blocks repeat calls straight away, before onPause has run for this launch.
                paused = true;
            }
        }
    }

    public void onOpenShareViewIntentIsReady(Intent shareIntent) {
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 554 matches the request code used in openShareView, so the share screen's dismiss result
        // closes this activity too and passes RESULT_OK on to its own caller.
        if (requestCode == 554 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
