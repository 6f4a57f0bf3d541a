/*
 * Hosts a profile fragment chosen by an integer id from the intent and builds a custom toolbar for
 * it. onCreate counts an interstitial ad event, swaps the fragment into the container, and then
 * calls setToolbarForFragmentID, which picks the back icon and, for id 102, shows a black profile
 * title. The toolbar's clickable area and the system back button both lead to exit.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineapplePineappleRunProfileFragment;

public class PineappleProfileActivityPineapple extends PineappleBaseActivity
{

    /**
     * Ids 101 and 102 both load PineapplePineappleRunProfileFragment; they differ only in how the
     * toolbar is styled.
     */
    public static final String FRAGMENT_ID = "fragment_id";

    private int fragmentID;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        PineappleCategories.Ads_Pizza.Interstial_Counted(this);
        setContentView(R.layout.activity_pineapple_profile);

        if (getIntent() != null)
        {
            // getInt with no default gives 0 when the extra is absent, which yields no fragment
            // and the default back icon.
            fragmentID = getIntent().getExtras().getInt(FRAGMENT_ID);
        }


        Fragment fragment = getFragmentByID(fragmentID);

        if (fragment != null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.lib_fragment_container, fragment).commit();
        }

        setToolbarForFragmentID(fragmentID);

    }

    /**
     * Returns null for any id other than 101 or 102, and onCreate then commits no transaction.
     */
    private Fragment getFragmentByID(int fragmentID)
    {


            switch (fragmentID)
            {
                case 101:
                case 102:
                    return new PineapplePineappleRunProfileFragment();
            }

        return null;
    }

    private void setToolbarForFragmentID(int fragmentID)
    {
        Toolbar toolbar = (Toolbar) OpenUtils.findView(this, R.id.toolbar);

        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            // The action bar's own title is turned off, and the layout's tv_toolbar_title view is
            // used instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            RelativeLayout nav = (RelativeLayout) OpenUtils.findView(toolbar, R.id.toolbar_clickable_area);
            ImageView navIcon  = (ImageView) OpenUtils.findView(toolbar, R.id.toolbar_left_icon);

            // Starts as pn_set_back, so id 102 and unknown ids get the same icon and only 101
            // switches to nav_back.
            int image = R.drawable.pn_set_back;

            switch (fragmentID)
            {
                case 101:
                    image = R.drawable.nav_back;
                    break;
                case 102:
                    image = R.drawable.pn_set_back;
                    break;

            }

            navIcon.setImageResource(image);

            nav.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    exit();
                }
            });

            // Only id 102 gets a visible title text, set in black.
            if (fragmentID == 102)
            {
                TextView title = (TextView) OpenUtils.findView(toolbar, R.id.tv_toolbar_title);
                title.setTextColor(ContextCompat.getColor(this, R.color.black));
                title.setText(getString(R.string.title_profile));
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        exit();
    }

    public void exit()
    {
        finish(true);
    }
}
