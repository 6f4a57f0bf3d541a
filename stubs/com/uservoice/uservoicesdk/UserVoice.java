// Stand-in for the UserVoice support SDK (UserVoice): the real one talks to a hosted support
// service, which is not here.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps the config and calls no network; the contact screen is replaced by a short message.
 */
public class UserVoice {
    private static Config config;

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static void launchContactUs(Context context) {
        // Shows a toast instead of the SDK's contact-form screen.
        Toast.makeText(context, "The support contact form is not available in this version.", Toast.LENGTH_LONG).show();
    }
}
