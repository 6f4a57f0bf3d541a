/*
 * Launcher screen that builds the shared Pizza object from the app name, the package name and the
 * constants in AppID, calls Pizza.Splesh_Screen, and then lets the user pick one of two sections.
 * Tapping the running image opens PineappleWelcome or PineappleMainActivityPineapple, depending on
 * PineappleWelcome.shouldShowOnAppLaunch. Tapping the workout image opens HealthMainActivity. Both
 * taps close this screen without a transition, and pressing back shows an exit dialog instead of
 * leaving directly.
 */
package com.jalnodex.gpstracker.runningtracker.Module;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnodex.gpstracker.runningtracker.AppID;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleWelcome;
import com.jalnodex.healthandfitness.CustomView.GifImageView;
import com.jalnodex.healthandfitness.UI.HealthMainActivity;

import world.snacks.hub.OnJsonCallBackListner;
import world.snacks.hub.Pizza;

public class PineappleCategories extends AppCompatActivity implements OnJsonCallBackListner {

    ImageView running_img, workout_img;
    /**
     * Public and static so other classes can reach it without this activity; each onCreate
     * replaces the previous instance.
     */
    public static Pizza Ads_Pizza;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are positional, so adding, removing or reordering an AppID constant here must
        // follow the Pizza constructor's parameter order exactly.
        Ads_Pizza = new Pizza(this, this, this.getResources().getString(R.string.app_name),
                AppID.Ads_Link,
                getApplicationContext().getPackageName(),
                1, 1, "L", 1, 1, "4" ,
                AppID.FB_Banner1, AppID.FB_Banner2, AppID.FB_Banner3, AppID.FB_Banner4, AppID.FB_Banner5,
                AppID.FB_MR1, AppID.FB_MR2, AppID.FB_MR3, AppID.FB_MR4, AppID.FB_MR5,
                AppID.FB_Inter1, AppID.FB_Inter2, AppID.FB_Inter3, AppID.FB_Inter4, AppID.FB_Inter5,
                AppID.FB_Native1, AppID.FB_Native2, AppID.FB_Native3, AppID.FB_Native4, AppID.FB_Native5,
                AppID.FB_NativeSmall1, AppID.FB_NativeSmall2, AppID.FB_NativeSmall3, AppID.FB_NativeSmall4, AppID.FB_NativeSmall5,
                AppID.AC_App_ID, AppID.AC_Inter_ID, AppID.AC_Banner_ID, AppID.AC_reward_ID, AppID.Tappx,
                AppID.Admob_App_ID, AppID.Admob_Inter_ID1, AppID.Admob_Inter_ID11, AppID.Admob_Inter_ID2, AppID.Admob_Inter_ID22, AppID.Admob_Inter_ID3, AppID.Admob_Inter_ID33,
                AppID.Admob_Banner_ID1, AppID.Admob_Banner_ID11, AppID.Admob_Banner_ID2, AppID.Admob_Banner_ID22, AppID.Admob_Banner_ID3, AppID.Admob_Banner_ID33,
                AppID.Admob_Native_ID1, AppID.Admob_Native_ID11, AppID.Admob_Native_ID2, AppID.Admob_Native_ID22, AppID.Admob_Native_ID3, AppID.Admob_Native_ID33,
                AppID.Admob_AppOpen_ID1, AppID.Admob_AppOpen_ID11, AppID.Admob_AppOpen_ID2, AppID.Admob_AppOpen_ID22, AppID.Admob_AppOpen_ID3, AppID.Admob_AppOpen_ID33,
                AppID.Admob_rvi_ID1, AppID.Admob_rvi_ID11, AppID.Admob_rvi_ID2, AppID.Admob_rvi_ID22, AppID.Admob_rvi_ID3, AppID.Admob_rvi_ID33
        );
        Pizza.Splesh_Screen(this,Color.parseColor("#ffffff"),R.mipmap.ic_launcher,this.getResources().getString(R.string.app_name),"0");

        setContentView(R.layout.activity_pineapple_categories);
        // The layout must be set first; otherwise findViewById returns null and the listener setup
        // below would throw.
        running_img = findViewById(R.id.running_img);
        workout_img = findViewById(R.id.workout_img);
        running_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The choice is made at tap time rather than in onCreate, so it reflects the value
                // at the moment the user taps.
                if (PineappleWelcome.shouldShowOnAppLaunch()) {
                    intent = new Intent(PineappleCategories.this, PineappleWelcome.class);
                } else {
                    intent = new Intent(PineappleCategories.this, PineappleMainActivityPineapple.class);
                }
                startActivity(intent);
                // Passing false closes this screen with both transition animations set to 0, so it
                // disappears without sliding while the next activity opens.
                finish(false);

            }
        });
        workout_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PineappleCategories.this, HealthMainActivity.class);
                startActivity(intent);
                finish(false);

            }
        });

    }

    /**
     * Calls the platform finish first and then overridePendingTransition, which sets the animation
     * for this closing. True uses the two slide animations, and false passes 0 for both, turning
     * the animation off.
     */
    public void finish(boolean isAnimation) {
        super.finish();
        if(isAnimation) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            overridePendingTransition(0, 0);
        }
    }
    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press, and the activity does not close by itself
        // because super.onBackPressed is never called.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.application_exit_dailog);
        GifImageView gifImageView = dialog.findViewById(R.id.GifImageView);
        gifImageView.setGifImageResource(R.drawable.rate);
        Button btnno = (Button) dialog.findViewById(R.id.btnno);
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnrate = dialog.findViewById(R.id.btnrate);
        btnrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: URI needs a store app to handle it. When none exists,
                    // startActivity throws ActivityNotFoundException and the web page for the same
                    // package id is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        Button btnyes = (Button) dialog.findViewById(R.id.btnyes);
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finishing so no window stays attached to the
                // finishing activity. System.exit then ends the whole process with status 1, not
                // just this screen.
                dialog.dismiss();
                finish();
                System.exit(1);
            }
        });

        dialog.show();
    }

    /**
     * Required by OnJsonCallBackListner; the body is empty, so the callback has no effect here.
     */
    @Override
    public void OnJsonDone() {

    }
}
