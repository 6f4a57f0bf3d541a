package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart;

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
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? safeName(v) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + " vis=" + v.getVisibility() + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
    }

    @Test
    public void explore() {
        Activity cat = Robolectric.buildActivity(PineappleCategories.class).setup().get();
        System.out.println("categories up");
        cat.findViewById(R.id.running_img).performClick();
        Intent i = shadowOf(cat).getNextStartedActivity();
        System.out.println("1: " + i);
        System.out.println("building main");
        org.robolectric.android.controller.ActivityController<PineappleMainActivityPineapple> c =
                Robolectric.buildActivity(PineappleMainActivityPineapple.class).create().start().postCreate(null).resume();
        System.out.println("resumed");
        c.visible();
        System.out.println("visible");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("idled 100ms");
        dump(c.get().getWindow().getDecorView(), "");
    }
}
