// Stand-in for ExoPlayer (com.google.android.exoplayer2, r2.5 API), which no registry serves at that
// API: playback runs through android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

/** Only a listener parameter type here; MediaPlayer picks the tracks itself. */
public class TrackGroupArray {
}
