/*
 * Plays the media URI passed in the "extra_uri" intent extra in a SimpleExoPlayerView, showing a
 * progress dialog while it buffers. The player is created and released in pairs, chosen by whether
 * Util.SDK_INT is above 23: onStart with onStop in that case, onResume with onPause otherwise. Before
 * a release, the current position, window index and play flag are copied into fields, so the next
 * initializePlayer resumes from the same point. Every initializePlayer builds a fresh media source
 * from the intent URI. PlayerEventListener drives the progress dialog from playback-state changes.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dorvono.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import app.util.AppUtils;
import app.util.Logger;

public class PlayerActivity extends AppCompatActivity {

    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private PlayerEventListener playerListener;

    /**
     * Starts true so the first player begins playing as soon as it is ready; later it holds
     * whatever the released player reported.
     */
    private boolean playWhenReady = true;
    private int windowIndex;
    private long playbackPosition;
    /**
     * Static, so one instance is shared by all activity instances; it is used only for the track
     * selection built in initializePlayer.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Null whenever no dialog is showing, because hideProgress always resets it.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        playerListener = new PlayerEventListener();
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also covers a resume above 23 when onStart created no player; if onStart
        // already made one, nothing is rebuilt here.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    private void initializePlayer() {
        // A new player is set up only when none exists. It gets the listener and view attached,
        // then the saved play flag and the saved window and position passed through setPlayWhenReady and seekTo.
        if (player == null) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelection =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),
                    new DefaultTrackSelector(adaptiveTrackSelection),
                    new DefaultLoadControl());
            player.addListener(playerListener);
            player.setVideoDebugListener(playerListener);
            player.setAudioDebugListener(playerListener);
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(windowIndex, playbackPosition);
        }
        // Runs even when the player already existed, so the player is prepared again with a newly
        // built media source from the same URI.
        String uriStr = getIntent().getStringExtra("extra_uri");
        if(Logger.isLoggable(Log.INFO)) {
            Logger.info("initializePlayer URI : " + uriStr);
        }
        Uri uri = Uri.parse(uriStr);
        MediaSource mediaSource = buildMediaSource(uri);
        player.prepare(mediaSource, true, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // The values are saved before release so the next initializePlayer can hand them back
            // to a new player.
            playbackPosition = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            hideProgress();
            player.removeListener(playerListener);
            player.setVideoListener(null);
            player.setVideoDebugListener(null);
            player.setAudioDebugListener(null);
            player.release();
            // Clearing the field lets the next initializePlayer create a new player and lets
            // onResume's null check see that one is needed.
            player = null;
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        // This local shadows the static bandwidthMeter, so the data source factory gets its own
        // instance, separate from the one given to the track selection.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(this, "TiSchool"), bandwidthMeter, 8000, 8000, true);
        DefaultDataSourceFactory mediaSourceFactory = new DefaultDataSourceFactory(this, null, dataSourceFactory);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        return new ExtractorMediaSource(uri, mediaSourceFactory, extractorsFactory, null, null);
    }


    /**
     * Implements three listener interfaces but reacts only in onPlayerStateChanged; every other callback is
     * deliberately empty.
     */
    private class PlayerEventListener implements ExoPlayer.EventListener, VideoRendererEventListener, AudioRendererEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            String stateString;
            // Playback states: 1 idle, 2 buffering, 3 ready, 4 ended
            switch (playbackState) {
                case 1:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    hideProgress();
                    break;
                case 2:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    // The spinner appears only while buffering with playback requested; buffering
                    // while paused hides it, like every other state.
                    if(playWhenReady){
                        showProgress();
                    }else{
                        hideProgress();
                    }
                    break;
                case 3:
                    stateString = "ExoPlayer.STATE_READY     -";
                    hideProgress();
                    break;
                case 4:
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    hideProgress();
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    hideProgress();
                    break;
            }
            Log.d("PlayerActivity", "changed state to " + stateString
                    + " playWhenReady: " + playWhenReady);
        }

        @Override
        public void onAudioInputFormatChanged(Format error) {}

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

        @Override
        public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                              long initializationDurationMs) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        @Override
        public void onPlayerError(ExoPlaybackException reason) {}

        @Override
        public void onAudioEnabled(DecoderCounters counters) {}

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {}

        @Override
        public void onPositionDiscontinuity() {}

        @Override
        public void onAudioTrackUnderrun(int inputFormatId, long initializedTimestampMs, long initializationDurationMs) {
        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        }

        @Override
        public void onVideoDisabled(DecoderCounters counters) {}

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

        @Override
        public void onRenderedFirstFrame(Surface surface) {}

        @Override
        public void onVideoEnabled(DecoderCounters counters) {}

        @Override
        public void onLoadingChanged(boolean isLoading) {}

        @Override
        public void onAudioSessionId(int repeatMode) {}

        @Override
        public void onAudioDisabled(DecoderCounters counters) {}

        @Override
        public void onVideoInputFormatChanged(Format format) {}

        @Override
        public void onDroppedFrames(int inputFormatId, long bytesLoaded) {}
    }

    private void showProgress() {
            // Does nothing when AppUtils.isActivityGone reports the activity gone, so no dialog
            // is attached to a finished activity.
            if(!AppUtils.isActivityGone(this)){
                progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
                progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
    }

    private void hideProgress(){
        // A failing dismiss is logged rather than thrown, and the finally block drops the
        // reference whether or not dismiss succeeded.
        try {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){
            Logger.logException(e);
        }finally{
            progressDialog=null;
        }
    }
}
