/*
 * A VideoView whose constructors all lead into the three-argument one, where on API 26 and later
 * the audio focus request is set to AUDIOFOCUS_NONE.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView for background clips: playing it takes no audio focus, so music the user is
 * listening to keeps playing.
 */
public class SilentVideoView extends VideoView {

    public SilentVideoView(Context context) {
        // Chaining with null attributes and style 0 keeps the focus setting in one place, reached
        // by construction from code and from XML alike.
        this(context, null);
    }

    public SilentVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SilentVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Before API 26 VideoView always requests focus and there is no way to turn it off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
    }
}
