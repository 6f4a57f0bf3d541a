/*
 * Lets the user pick a launcher app as the music player and starts it when asked. onCreate lists
 * every launcher activity except this app's own, sorted by display name, in a three-column grid
 * whose first slot is a full-width title. Tapping a row stores that package name in the shared
 * preferences and, when the activity was opened with the launch extra, also starts the app.
 * startMusicApp reads the stored name and launches the matching app. Otherwise it tries the system
 * music selector, and it opens this chooser with the launch extra when that selector cannot be
 * started.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleMusic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;

import java.util.Collections;
import java.util.List;

/**
 *  Lets the user pick a music app and launches the selected one
 */

public class PineappleMusicActivity extends Activity {

    private static final String KEY_MUSIC_APP_PACKAGE_NAME = "music_app_package";
    private static final String EXTRA_WITH_APP_LAUNCH = "launch_music_app_ones_selected";

    /**
     * True only when the starting intent carries the launch extra, as set by the fallback in
     * startMusicApp; otherwise a tap just saves the choice.
     */
    boolean withLaunch;
    PNAppAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pineapple_music);

        if(getIntent().getExtras() != null)
            withLaunch = getIntent().getBooleanExtra(EXTRA_WITH_APP_LAUNCH,false);

        PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);

        main.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);

        // sort the apps
        Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));

        ResolveInfo selfApp = null;
        // Only the first launcher entry of this package is removed, because the loop stops at the
        // first match; the comparison ignores case.
        for(int p=0; p<launchables.size();p++){
            if(launchables.get(p).activityInfo.applicationInfo.packageName.equalsIgnoreCase(getPackageName())){
                selfApp = launchables.get(p);
                break;
            }
        }

        if(selfApp != null)
            launchables.remove(selfApp);

        // Position 0 of the grid is the title row, so an empty slot keeps the first app listed.
        launchables.add(0, null);

        adapter = new PNAppAdapter(pm, launchables);

        RecyclerView apps = (RecyclerView) OpenUtils.findView(this,R.id.chooser_list);


        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        // Position 0 fills all three columns, so with apps A, B, C, D the grid shows the title,
        // then A B C, then D on its own row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title
                if(position == 0)
                    return 3;

            return 1;
            }
        });
        apps.setLayoutManager(layoutManager);
        apps.setAdapter(adapter);
    }

    public void onListItemClick(int position) {
        // The position comes from the row's view tag, which equals its adapter index; index 0
        // holds the null title entry, but the title holder sets no click listener, so it never
        // reaches here.
        final ResolveInfo info = adapter.apps.get(position);

            final ActivityInfo activity = info.activityInfo;

        // This calls the static getIntent(ResolveInfo) overload, not the activity's own starting
        // intent, and so builds a launch intent for the tapped app.
        if(withLaunch)
            startActivity(getIntent(info));

        // Stored even when no launch happens, so later calls to startMusicApp and isSelectMusicApp
        // see this choice; apply writes in the background.
        PineappleRunTraclUtils.getSharedPreferences().edit().putString(KEY_MUSIC_APP_PACKAGE_NAME, activity.applicationInfo.packageName).apply();

        finish();
    }

    //to launch app
    private static Intent getMusicIntent(Context context){

        // there is no selected
        if(!PineappleRunTraclUtils.getSharedPreferences().contains(KEY_MUSIC_APP_PACKAGE_NAME)){
            return null;
        }

        String musicAppName = PineappleRunTraclUtils.getSharedPreferences().getString(KEY_MUSIC_APP_PACKAGE_NAME,"");

        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
        for(int p=0; p<launchables.size();p++){
            if(launchables.get(p).activityInfo.applicationInfo.packageName.equalsIgnoreCase(musicAppName)){
                return getIntent(launchables.get(p));
            }
        }

        // the selected app is no longer installed
        return null;
    }

    private static Intent getIntent(ResolveInfo resolveInfo){
        final ActivityInfo activity = resolveInfo.activityInfo;
        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the intent be started from a non-activity context; RESET_TASK_IF_NEEDED
        // makes it behave like a launcher start when that app's task already exists.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.setComponent(name);
        return i;
    }

    public static void startMusicApp(Context context){

        Intent musicIntent = getMusicIntent(context);
        // if there is no music selected
        if(musicIntent == null) {
            // default music
            musicIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_MUSIC);
            musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception from starting the selector, such as no activity handling the music
            // category, leads to the chooser instead.
            try {
                context.startActivity(musicIntent);
            } catch (Exception e) {
                // there is no default player
                musicIntent = new Intent(context, PineappleMusicActivity.class);
                musicIntent.putExtra(EXTRA_WITH_APP_LAUNCH,true);
                // An activity context can start the chooser in its own task; any other context
                // needs NEW_TASK.
                if(!(context instanceof Activity))
                    musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(musicIntent);
            }
        }
        else{
            context.startActivity(musicIntent);
        }
    }

    /**
     * Without the launch extra, the chooser only saves the pick and finishes.
     */
    public static void startChooserOnlyForSelection(Context context){
        Intent chooseIntent = new Intent(context, PineappleMusicActivity.class);
        context.startActivity(chooseIntent);
    }

    /**
     * View type 1 is the title at position 0 and type 2 is every app row; onCreateViewHolder and
     * onBindViewHolder both branch on these values.
     */
    class PNAppAdapter extends RecyclerView.Adapter {

        private PackageManager pm = null;
        List<ResolveInfo> apps;


        PNAppAdapter(PackageManager pm, List<ResolveInfo> apps) {
            this.apps = apps;
            this.pm = pm;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if(i == 1){
                return new PNTitleHolder(LayoutInflater.from(PineappleMusicActivity.this).inflate(R.layout.music_title, viewGroup, false));
            }

            return new PNRowHolder(LayoutInflater.from(PineappleMusicActivity.this).inflate(R.layout.music_row, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

            // Only app rows are bound; the title has nothing to fill and its list entry is null.
            if(getItemViewType(i) == 2){
                PNRowHolder lp = (PNRowHolder) viewHolder;
                lp.label.setText(apps.get(i).loadLabel(pm));
                lp.icon.setImageDrawable(apps.get(i).loadIcon(pm));
                // The tag carries the bound position to the click listener in PNRowHolder and is
                // refreshed on each bind as holders are recycled.
                lp.itemView.setTag(i);
            }

        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0)
                return 1;

            return 2;
        }
    }


    private class PNRowHolder extends RecyclerView.ViewHolder{
        TextView label;
        ImageView icon;

        public PNRowHolder(View item){
            super(item);
            label = (TextView) OpenUtils.findView(item,R.id.label);
            icon = (ImageView) OpenUtils.findView(item,R.id.icon);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onListItemClick((Integer) view.getTag());
                }
            });
        }
    }
    private class PNTitleHolder extends RecyclerView.ViewHolder{
        public PNTitleHolder(View item){
            super(item);
        }
    }

    /**
     * True once a non-empty package name is saved; it does not check whether that app is still
     * installed, which getMusicIntent does.
     */
    public static boolean isSelectMusicApp() {
        return !PineappleRunTraclUtils.getSharedPreferences().getString(KEY_MUSIC_APP_PACKAGE_NAME,"").isEmpty();
    }

}
