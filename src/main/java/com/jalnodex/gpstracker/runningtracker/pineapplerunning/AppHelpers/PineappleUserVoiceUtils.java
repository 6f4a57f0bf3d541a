/*
 * Sets up the UserVoice support SDK. initializeUserVoice creates a Config with the forum and idea
 * posting turned off and a fixed topic id, attaches custom fields from getDeviceInfoForSupport,
 * and calls UserVoice.init. The fields hold the app version code and name, SDK level, device
 * model, a fixed "NO" premium flag, the app name, the UI and TTS locales, and a user support id.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.App.PineappleRunTrackApplication;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineAppleUserActivityManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleActivityManager;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.HashMap;
import java.util.Map;

public class PineappleUserVoiceUtils
{
    //USER_VOICE
    private static final String KEY_APP_VERSION = "App version";
    private static final String KEY_VERSION_NAME = "Version name";
    private static final String KEY_DEVICE_TYPE = "Device type";
    private static final String KEY_OS_VERSION = "OS version";
    private static final String KEY_IS_PREMIUM = "Is Premium";
    private static final String KEY_APP_NAME = "App Name";

    private static final String KEY_LANGUAGE_UI = "Language_UI";
    private static final String KEY_LANGUAGE_TTS = "Language_TTS";

    /**
     * The custom fields are built once per call, so locale or version changes made after
     * initialization are only sent if this runs again.
     */
    public static void initializeUserVoice(Context context)
    {

        Config config = new Config("support-portal.example");
        config.setShowForum(false);
        config.setShowPostIdea(false);
        config.setTopicId(129124);
        config.setCustomFields(getDeviceInfoForSupport (context)); //PROVIDE SUPPORT INFO
        UserVoice.init(config, context);
    }


    /**
     * Only the support id uses the passed context; every other value comes from the application
     * context. If the package lookup fails, the stack trace is printed and both version fields
     * stay as empty strings.
     */
    private static Map<String, String> getDeviceInfoForSupport (Context context)
    {
        String app_version = "";
        String version_name = "";
        try
        {
            // Package info is fetched once for the version code and again for the version name.
            app_version = Integer.toString(PineappleRunTrackApplication.getContext().getPackageManager().getPackageInfo(PineappleRunTrackApplication.getContext().getPackageName(), 0).versionCode);
            version_name = PineappleRunTrackApplication.getContext().getPackageManager().getPackageInfo(PineappleRunTrackApplication.getContext().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        HashMap<String, String> device_info_map = new HashMap<>();
        device_info_map.put(KEY_APP_VERSION, app_version);
        device_info_map.put(KEY_VERSION_NAME, version_name);
        device_info_map.put(KEY_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        device_info_map.put(KEY_DEVICE_TYPE, Build.MODEL);
        device_info_map.put(KEY_IS_PREMIUM, "NO");
        device_info_map.put(KEY_APP_NAME, PineappleRunTrackApplication.getContext().getString(R.string.app_name));

        //PROVIDE ALL APP METRICS
        device_info_map.put(KEY_LANGUAGE_UI, PineAppleUserActivityManager.getInstance().getAppUILocale());
        device_info_map.put(KEY_LANGUAGE_TTS, PineAppleUserActivityManager.getInstance().getAppTTSLocale());
        device_info_map.put("User Support ID", PineappleActivityManager.getInstance().getUserUniqueAnalyticsIdentifier(context));

        return device_info_map;
    }
}
