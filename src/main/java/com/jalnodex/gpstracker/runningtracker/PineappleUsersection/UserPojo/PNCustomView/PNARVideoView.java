/*
 * A video view that sizes itself to the video's aspect ratio once setVideoSize has given the
 * source dimensions; until then both sizes are 0 and measuring falls back to the default size from
 * the measure specs.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView;

import android.content.Context;
import android.util.AttributeSet;

public class PNARVideoView extends SilentVideoView {
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	public PNARVideoView(final Context context) {
		this(context, null);
	}

	public PNARVideoView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PNARVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int width = getDefaultSize(this.mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(this.mVideoHeight, heightMeasureSpec);
		// Of width and height, the one that is too large for the ratio is shrunk. For example, a
		// 1920x1080 video in a 1000x1000 space gives 1920*1000 > 1000*1080, so height becomes
		// 1000*1080/1920 = 562.
		if (this.mVideoWidth > 0 && this.mVideoHeight > 0) {
			// adjust size based on aspect ratio
			if (this.mVideoWidth * height > width * this.mVideoHeight) {
				height = (width * this.mVideoHeight) / this.mVideoWidth;
			} else if (this.mVideoWidth * height < width * this.mVideoHeight) {
				width = (height * this.mVideoWidth) / this.mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	public void setVideoSize(final int width, final int height) {
		this.mVideoWidth = width;
		this.mVideoHeight = height;
		// A new layout pass is needed because the measured size depends on these fields.
		requestLayout();
		invalidate();
	}
}
