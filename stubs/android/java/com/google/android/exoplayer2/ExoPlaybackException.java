// Stand-in for ExoPlayer (com.google.android.exoplayer2, r2.5 API), which no registry serves at that
// API: playback runs through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
