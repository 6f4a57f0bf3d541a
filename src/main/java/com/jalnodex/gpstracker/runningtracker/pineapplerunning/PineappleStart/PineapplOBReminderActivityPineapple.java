/*
 * Shows the reminder setup screen. It opens with the basic reminder fragment and swaps to the
 * advanced one when that fragment reports advancedClicked. Skip, Set and a double back press all
 * end in finishActivity. finishActivity marks the reminder screen as shown and cancels alarms
 * unless Set was pressed. It opens the main activity only when the launching intent passed an
 * on-boarding state of 0.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRemindersTrack.PineappleRunReminders;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleAdvanceReminderFragment;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleBCReminderFragment;

public class PineapplOBReminderActivityPineapple extends PineappleBaseActivity implements PineappleBCReminderFragment.OnPNFragmentInteractionListener,
        View.OnClickListener {

    /**
     * Created while the activity is constructed on the main thread, so the delayed reset in
     * onBackPressed runs on the same thread as the click handlers.
     */
    private Handler mHandler = new Handler();
    /**
     * On-boarding state from the launching intent, or -1 when the extra is absent; only 0 makes
     * finishActivity open the main screen.
     */
    private int ob_state;
    /**
     * True for two seconds after a first back press; a back press while it is set closes the
     * screen.
     */
    public boolean isDownPressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pineapple_ob_reminder);
        ob_state = getIntent().getIntExtra("com.jalnodex.gpstracker.runningtracker.EXTRA_OB_STATE", -1);

        TextView skipBtn = findViewById(R.id.reminder_activity_skip);
        TextView setBtn = findViewById(R.id.reminder_activity_set);

        // Type 1 is the basic reminder fragment; type 2 is reached only through advancedClicked.
        setSelectedFragment(1);
        setBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // A second back press within two seconds closes the screen
        if (!isDownPressed) {
            Toast.makeText(this, getString(R.string.press_again_to_exit_reminder), Toast.LENGTH_SHORT).show();
            isDownPressed = true;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDownPressed = false;
                }
            }, 2000);
        } else {
            // Closing by back counts as skipping, so alarms are cancelled just as with the skip
            // button.
            finishActivity(true);
        }
    }

    private void setSelectedFragment(int fragmentType) {

        Fragment fragment = getFragmentForType(fragmentType);
        // An unknown type yields null and leaves the current fragment in place, and no transaction
        // is started once the activity is finishing.
        if (fragment != null && !isFinishing()) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment holds the container, so moving from basic to
            // advanced leaves exactly one fragment there, tagged with its class's simple name.
            fragmentTransaction.replace(R.id.reminder_activity_fragment_container, fragment, fragment.getClass().getSimpleName()).commit();
        }
    }

    private Fragment getFragmentForType(int fragmentType) {

        Fragment fragment = null;

        switch (fragmentType) {
            case 1:
                fragment = new PineappleBCReminderFragment();
                break;
            case 2:
                fragment = PineappleAdvanceReminderFragment.newInstance(1);
                break;
        }

        return fragment;
    }

    private void finishActivity(boolean isCancel) {

        if (isCancel) {
            PineappleRunReminders.cancelAlarms(this);
        }
        // Recorded on every exit path, including skip and back, not only after Set.
        PineappleRunReminders.setWasShownFirstTime(true);

        if (ob_state == 0) {
            Intent intent = new Intent(this, PineappleMainActivityPineapple.class);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void advancedClicked() {
        setSelectedFragment(2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reminder_activity_skip) {
            finishActivity(true);
        }
        if (v.getId() == R.id.reminder_activity_set) {
            finishActivity(false);
        }
    }
}
