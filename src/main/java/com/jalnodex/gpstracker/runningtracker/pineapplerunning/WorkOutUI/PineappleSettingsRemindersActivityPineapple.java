/*
 * Shows the reminder settings by placing a PineappleAdvanceReminderFragment, built with argument
 * 2, in its container, tagged with the fragment's simple class name. It also sets a back button
 * and a fixed Reminder title.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import android.os.Bundle;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleAdvanceReminderFragment;

public class PineappleSettingsRemindersActivityPineapple extends PineappleBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pineapple_settings_reminders);
        setNavigationBackButton();
        setTitle("Reminder");

            PineappleAdvanceReminderFragment fragment = PineappleAdvanceReminderFragment.newInstance(2);

            // The transaction is skipped when the activity is already finishing.
            if (fragment != null && !isFinishing())
            {
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.settings_reminders_fragment_container, fragment, fragment.getClass().getSimpleName()).commit();
            }
    }

    @Override
    public void backPressed()
    {
        // Runs the base class back handling before calling finish(true).
        super.backPressed();
        finish(true);
    }
}
