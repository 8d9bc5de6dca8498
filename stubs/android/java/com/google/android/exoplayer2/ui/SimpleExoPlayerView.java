// Stand-in for ExoPlayer (com.google.android.exoplayer2, r2.5 API), which no registry serves at that
// API: playback runs through android.media.MediaPlayer.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** Shows the player's video centred, at the video's aspect ratio. */
public class SimpleExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Unlike ExoPlayer's view, null throws here rather than detaching, and no playback controls
     * are shown.
     */
    public void setPlayer(SimpleExoPlayer player) {
        player.setVideoSurfaceHolder(surfaceView.getHolder());
        player.setVideoListener(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // A size that arrives before layout is dropped; ExoPlayer keeps it.
                if (width == 0 || height == 0 || getWidth() == 0 || getHeight() == 0) {
                    return;
                }
                float videoAspect = width * pixelWidthHeightRatio / height;
                int w = getWidth();
                int h = getHeight();
                if ((float) w / h > videoAspect) {
                    w = (int) (h * videoAspect);
                } else {
                    h = (int) (w / videoAspect);
                }
                surfaceView.setLayoutParams(new LayoutParams(w, h, Gravity.CENTER));
            }
        });
    }
}
