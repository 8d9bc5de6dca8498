// Stand-in for ExoPlayer (com.google.android.exoplayer2, r2.5 API), which no registry serves at that
// API: playback runs through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import java.util.Collections;
import java.util.Map;

/** HTTP requests carry the user agent; MediaPlayer applies its own timeouts and redirects. */
public final class DefaultHttpDataSourceFactory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
    }

    Map<String, String> headers() {
        return Collections.singletonMap("User-Agent", userAgent);
    }
}
