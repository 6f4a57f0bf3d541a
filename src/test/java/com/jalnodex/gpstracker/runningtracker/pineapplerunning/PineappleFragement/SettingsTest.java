package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SettingsTest {

    static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof RadioButton) sb.append("(").append(((RadioButton) v).isChecked() ? "*" : " ").append(((TextView) v).getText()).append(v.isEnabled() ? "" : "/dis").append(") ");
        else if (v instanceof TextView) sb.append("[").append(((TextView) v).getText()).append("] ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(dump(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800)); }

    static void print(RecyclerView rv) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && dump(h.itemView).length() > 0) System.out.println(i + ": " + dump(h.itemView) + " alpha=" + h.itemView.findViewById(R.id.settings_row_root) );
        }
    }

    static View row(RecyclerView rv, int p) { return rv.findViewHolderForAdapterPosition(p).itemView; }

    static RadioButton radio(View row, String text) {
        if (row instanceof RadioButton && ((RadioButton) row).getText().toString().equals(text)) return (RadioButton) row;
        if (row instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            RadioButton r = radio(((ViewGroup) row).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void explore() {
        Activity main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup().get();
        idle();
        ViewGroup nav = main.findViewById(R.id.main_activity_bottom_navigation);
        nav.getChildAt(2).performClick();
        idle();
        RecyclerView rv = main.findViewById(R.id.rv_settings_list);
        print(rv);
        radio(row(rv, 1), "km").performClick(); idle();
        System.out.println("--- after km"); print(rv);
        radio(row(rv, 3), "Speed").performClick(); idle();
        radio(row(rv, 7), "Time").performClick(); idle();
        System.out.println("--- after speed/time"); print(rv);
        row(rv, 8).findViewById(R.id.settings_row_single_button).performClick(); idle();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker np = d.findViewById(R.id.dialog_number_picker_np);
        System.out.println("DIALOG " + dump(d.getWindow().getDecorView()) + " value=" + np.getValue() + " " + java.util.Arrays.toString(np.getDisplayedValues()));
        ((NumberPicker) d.findViewById(R.id.dialog_number_picker_np)).setValue(5);
        d.findViewById(R.id.dialog_number_picker_btn_set).performClick(); idle();
        System.out.println("--- after cue"); print(rv);
        row(rv, 15).findViewById(R.id.settings_row_single_button).performClick(); idle();
        d = ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(R.id.dialog_selection_container);
        System.out.println("MAPDIALOG " + dump(d.getWindow().getDecorView()));
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); idle();
        System.out.println("--- after map"); print(rv);
        radio(row(rv, 5), "Off").performClick(); idle();
        System.out.println("--- after sounds off"); print(rv);
        System.out.println("PREFS " + PineappleRunTraclUtils.getSharedPreferences().getAll());
        row(rv, 17).performClick(); idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " next=" + shadowOf(main).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        row(rv, 17).performClick(); idle();
        System.out.println("HR next=" + shadowOf(main).getNextStartedActivity());
        for (int p : new int[]{9, 11, 13, 19}) {
            row(rv, p).performClick(); idle();
            Intent i = shadowOf(main).getNextStartedActivity();
            System.out.println(p + " next=" + i + " " + (i == null ? "" : i.getExtras()));
        }
        nav.getChildAt(0).performClick(); idle();
        nav.getChildAt(2).performClick(); idle();
        rv = main.findViewById(R.id.rv_settings_list);
        System.out.println("--- reopened"); print(rv);
    }

    @Test
    public void exploreOptions() {
        Activity main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup().get();
        idle();
        ViewGroup nav = main.findViewById(R.id.main_activity_bottom_navigation);
        nav.getChildAt(2).performClick();
        idle();
        RecyclerView rv = main.findViewById(R.id.rv_settings_list);
        row(rv, 9).performClick(); idle();
        Intent i = shadowOf(main).getNextStartedActivity();
        Activity opt = Robolectric.buildActivity(com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleOptionsActivityPineapple.class, i).setup().get();
        idle();
        System.out.println("OPT1 " + dumpCb(opt.getWindow().getDecorView()));
        opt.findViewById(R.id.audio_feedback_ll_distance).performClick();
        opt.findViewById(R.id.audio_feedback_ll_current_bpm).performClick();
        opt.findViewById(R.id.audio_feedback_ll_cal).performClick();
        idle();
        System.out.println("OPT1b " + dumpCb(opt.getWindow().getDecorView()));
        System.out.println("DLG " + (ShadowDialog.getLatestDialog() == null ? null : dump(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
        System.out.println("PREFS " + PineappleRunTraclUtils.getSharedPreferences().getAll());
        row(rv, 11).performClick(); idle();
        i = shadowOf(main).getNextStartedActivity();
        Activity opt2 = Robolectric.buildActivity(com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleOptionsActivityPineapple.class, i).setup().get();
        idle();
        System.out.println("OPT2 " + dump(opt2.findViewById(R.id.extra_options_customize)));
        opt2.findViewById(R.id.workout_data_box_bottom_left_container).performClick(); idle();
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(R.id.dialog_selection_container);
        System.out.println("DLG2 " + dump(d.getWindow().getDecorView()));
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); idle();
        System.out.println("OPT2b " + dump(opt2.findViewById(R.id.extra_options_customize)));
        System.out.println("PREFS " + PineappleRunTraclUtils.getSharedPreferences().getAll());
    }

    static String dumpCb(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof android.widget.CheckBox) sb.append("{").append(((android.widget.CheckBox) v).isChecked() ? "x" : " ").append("} ");
        else if (v instanceof TextView) sb.append("[").append(((TextView) v).getText()).append("] ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(dumpCb(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static void addApp(String pkg, String label) {
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = label;
        Intent main = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, ri);
    }

    @Test
    public void exploreMusic() {
        addApp("com.example.beats", "Beats");
        addApp("com.example.alpha", "Alpha player");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("com.example.beats", "com.example.beats.Main"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("com.example.alpha", "com.example.alpha.Main"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup().get();
        idle();
        musicButton(main.getWindow().getDecorView()).performClick(); idle();
        Intent n = shadowOf(main).getNextStartedActivity();
        System.out.println("HOME music -> " + n + " " + (n == null ? "" : n.getExtras()));
        Activity music = Robolectric.buildActivity(com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleMusic.PineappleMusicActivity.class, n).setup().get();
        idle();
        RecyclerView grid = music.findViewById(R.id.chooser_list);
        System.out.println("GRID count=" + grid.getAdapter().getItemCount() + " " + dump(grid));
        grid.findViewHolderForAdapterPosition(2).itemView.performClick(); idle();
        System.out.println("picked -> " + shadowOf(music).getNextStartedActivity() + " finishing=" + music.isFinishing() + " " + PineappleRunTraclUtils.getSharedPreferences().getAll());
        ViewGroup nav = main.findViewById(R.id.main_activity_bottom_navigation);
        nav.getChildAt(2).performClick();
        idle();
        RecyclerView rv = main.findViewById(R.id.rv_settings_list);
        print(rv);
        row(rv, 19).performClick(); idle();
        n = shadowOf(main).getNextStartedActivity();
        System.out.println("SETTINGS music -> " + n + " " + (n == null ? "" : n.getExtras()));
        music = Robolectric.buildActivity(com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleMusic.PineappleMusicActivity.class, n).setup().get();
        idle();
        grid = music.findViewById(R.id.chooser_list);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); idle();
        System.out.println("picked2 -> " + shadowOf(music).getNextStartedActivity() + " finishing=" + music.isFinishing() + " " + PineappleRunTraclUtils.getSharedPreferences().getAll());
        nav.getChildAt(0).performClick(); idle();
        musicButton(main.getWindow().getDecorView()).performClick(); idle();
        System.out.println("HOME music2 -> " + shadowOf(main).getNextStartedActivity());
    }

    static View musicButton(View v) {
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null
                && shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.select_music_option) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = musicButton(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    static void tree(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + v.getVisibility() + " " + (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null ? shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
