/*
 * Hosts the main screen, where a three-tab bottom bar swaps fragments into one container. onCreate
 * sets the layout, builds the bar and then shows the home fragment. Each tab click goes through
 * openFragment, which replaces the container's content and pushes that change onto the back stack.
 * Pressing back opens another activity found by class name and closes this one.
 */
package com.jalnodex.healthandfitness.UI;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.jalnodex.healthandfitness.GenralFragment.HealthReminderFragment;
import com.jalnodex.healthandfitness.GenralFragment.PineappleMainFragment;
import com.jalnodex.healthandfitness.GenralFragment.PineappleWorkoutFragment;
import com.jalnodex.healthandfitness.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HealthMainActivity extends AppCompatActivity {

    private MeowBottomNavigation mBottomNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On API levels above 21 the main thread's StrictMode policy permits all operations, so
        // disk or network work there is not flagged.
        if (Build.VERSION.SDK_INT > 21)
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // The layout must be set before initBottomNavigation looks up the bar by id.
        setContentView(R.layout.activity_health_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Lets the window draw the backgrounds of its own system bars.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        }
        initBottomNavigation();
        openFragment(PineappleMainFragment.newInstance("", "", this));

    }

    private void initBottomNavigation() {

        mBottomNavigation = findViewById(R.id.bottom_navigation);
        // Model ids 0, 1 and 2 must match the switch cases in the click listener; an id with no
        // case opens nothing.
        mBottomNavigation.add(new MeowBottomNavigation.Model(0, R.mipmap.menu_home));
        mBottomNavigation.add(new MeowBottomNavigation.Model(1, R.mipmap.menu_workout));
        mBottomNavigation.add(new MeowBottomNavigation.Model(2, R.mipmap.menu_reminder));
        // Selects the home tab before the click listener is attached.
        openHomeTab();

        // Set click listener
        mBottomNavigation.setOnClickMenuListener(new Function1<MeowBottomNavigation.Model, Unit>() {
            @Override
            public Unit invoke(MeowBottomNavigation.Model item) {
                // For example, tapping the model with id 1 replaces the container with a new
                // workout fragment.
                switch (item.getId()) {
                    case 0:
                        openFragment(PineappleMainFragment.newInstance("", "", HealthMainActivity.this));
                        break;
                    case 1:
                        openFragment(PineappleWorkoutFragment.newInstance("", ""));
                        break;
                    case 2:
                        openFragment(HealthReminderFragment.newInstance("", ""));
                        break;
                }
                return null;
            }
        });


    }

    public void openHomeTab() {
        mBottomNavigation.show(0, true);
    }

    public void openFragment(Fragment fragment) {
        // Every call adds a back-stack entry, even when the same tab is chosen again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Uses the same replace-and-push steps as openFragment.
     */
    public void loadFragmentworkout(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @Override
    public void onBackPressed() {
        try {
            // The target activity is resolved by name at runtime; if it is missing, the exception
            // is printed and this activity stays open.
            startActivity(new Intent(this, Class.forName("com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories")));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
