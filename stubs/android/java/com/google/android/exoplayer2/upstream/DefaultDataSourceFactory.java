// Stand-in for ExoPlayer (com.google.android.exoplayer2, r2.5 API), which no registry serves at that
// API: playback runs through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.Map;

/** Local uris are read directly, network uris through the given HTTP data source. */
public final class DefaultDataSourceFactory {
    private final DefaultHttpDataSourceFactory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DefaultHttpDataSourceFactory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    public Map<String, String> headers() {
        return baseDataSourceFactory.headers();
    }
}
