// Stand-in for ExoPlayer (com.google.android.exoplayer2, r2.5 API), which no registry serves at that
// API: playback runs through android.media.MediaPlayer.
package com.google.android.exoplayer2.decoder;

/** Only a listener parameter type here; MediaPlayer reports no decoder counters. */
public class DecoderCounters {
}
