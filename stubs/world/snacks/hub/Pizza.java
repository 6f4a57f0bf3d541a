// Stand-in for the world.snacks.hub ad SDK (Pizza): the real SDK is not served here, and this
// build shows no ads.
package world.snacks.hub;

import android.app.Activity;

/**
 * Keeps the app's ad settings and ids, shows no ad and calls no network. The settings are ready
 * at once, so the listener hears OnJsonDone before the constructor returns.
 */
public class Pizza {
    private final Activity activity;
    private final String appName;
    private final String adsLink;
    private final String packageName;
    private final Object[] settings;
    private final String[] facebookIds;
    private final String[] otherNetworkIds;
    private final String[] admobIds;

    public Pizza(Activity activity, OnJsonCallBackListner listener, String appName, String adsLink, String packageName,
                 int setting1, int setting2, String setting3, int setting4, int setting5, String setting6,
                 String fbBanner1, String fbBanner2, String fbBanner3, String fbBanner4, String fbBanner5,
                 String fbMr1, String fbMr2, String fbMr3, String fbMr4, String fbMr5,
                 String fbInter1, String fbInter2, String fbInter3, String fbInter4, String fbInter5,
                 String fbNative1, String fbNative2, String fbNative3, String fbNative4, String fbNative5,
                 String fbNativeSmall1, String fbNativeSmall2, String fbNativeSmall3, String fbNativeSmall4, String fbNativeSmall5,
                 String acAppId, String acInterId, String acBannerId, String acRewardId, String tappx,
                 String admobAppId, String admobInter1, String admobInter11, String admobInter2, String admobInter22, String admobInter3, String admobInter33,
                 String admobBanner1, String admobBanner11, String admobBanner2, String admobBanner22, String admobBanner3, String admobBanner33,
                 String admobNative1, String admobNative11, String admobNative2, String admobNative22, String admobNative3, String admobNative33,
                 String admobAppOpen1, String admobAppOpen11, String admobAppOpen2, String admobAppOpen22, String admobAppOpen3, String admobAppOpen33,
                 String admobRvi1, String admobRvi11, String admobRvi2, String admobRvi22, String admobRvi3, String admobRvi33) {
        this.activity = activity;
        this.appName = appName;
        this.adsLink = adsLink;
        this.packageName = packageName;
        this.settings = new Object[]{setting1, setting2, setting3, setting4, setting5, setting6};
        this.facebookIds = new String[]{
                fbBanner1, fbBanner2, fbBanner3, fbBanner4, fbBanner5,
                fbMr1, fbMr2, fbMr3, fbMr4, fbMr5,
                fbInter1, fbInter2, fbInter3, fbInter4, fbInter5,
                fbNative1, fbNative2, fbNative3, fbNative4, fbNative5,
                fbNativeSmall1, fbNativeSmall2, fbNativeSmall3, fbNativeSmall4, fbNativeSmall5};
        this.otherNetworkIds = new String[]{acAppId, acInterId, acBannerId, acRewardId, tappx};
        this.admobIds = new String[]{admobAppId,
                admobInter1, admobInter11, admobInter2, admobInter22, admobInter3, admobInter33,
                admobBanner1, admobBanner11, admobBanner2, admobBanner22, admobBanner3, admobBanner33,
                admobNative1, admobNative11, admobNative2, admobNative22, admobNative3, admobNative33,
                admobAppOpen1, admobAppOpen11, admobAppOpen2, admobAppOpen22, admobAppOpen3, admobAppOpen33,
                admobRvi1, admobRvi11, admobRvi2, admobRvi22, admobRvi3, admobRvi33};
        if (listener != null) listener.OnJsonDone();
    }

    /**
     * The splash ad: nothing is shown, so the calling screen simply goes on.
     */
    public static void Splesh_Screen(Activity activity, int backgroundColor, int iconResId, String appName, String mode) {
    }

    /**
     * The counted interstitial: nothing is shown.
     */
    public static void Interstial_Counted(Activity activity) {
    }

    /**
     * The interstitial shown before a screen: nothing is shown.
     */
    public static void Pre_Interstial_Show(Activity activity) {
    }
}
