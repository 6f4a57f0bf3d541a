package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + " vis=" + v.getVisibility() + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void explore() {
        Activity cat = Robolectric.buildActivity(PineappleCategories.class).setup().get();
        cat.findViewById(R.id.running_img).performClick();
        Intent i = shadowOf(cat).getNextStartedActivity();
        System.out.println("1: " + i);
        Activity welcome = Robolectric.buildActivity(PineappleWelcome.class, i).setup().get();
        welcome.findViewById(R.id.welcome_start_btn).performClick();
        i = shadowOf(welcome).getNextStartedActivity();
        System.out.println("2: " + i + " " + i.getExtras());
        Activity ob = Robolectric.buildActivity(PineappleBoardingActivityPineapple.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dump(ob.getWindow().getDecorView(), "");
        ob.findViewById(R.id.p_start_run).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dump(ob.getWindow().getDecorView(), "");
        i = shadowOf(ob).getNextStartedActivity();
        System.out.println("3: " + i + " finishing=" + ob.isFinishing());
        Activity main = Robolectric.buildActivity(PineappleMainActivityPineapple.class, i).setup().get();
        System.out.println("main ok " + main);
        Activity cat2 = Robolectric.buildActivity(PineappleCategories.class).setup().get();
        cat2.findViewById(R.id.running_img).performClick();
        System.out.println("4: " + shadowOf(cat2).getNextStartedActivity());
    }
}
