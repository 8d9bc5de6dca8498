/*
 * Plays the media URI passed in the "extra_uri" intent extra in a SimpleExoPlayerView, showing a
 * progress dialog while it buffers. The player is created and released in pairs, chosen by whether
 * u3.s_2.a is above 23: onStart with onStop in that case, onResume with onPause otherwise. Before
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
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import app.util.AppUtils;
import app.util.Logger;

public class PlayerActivity extends AppCompatActivity {

    private SimpleExoPlayerView playerView;
    private s2.t_2 player;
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
    private static final t3.j_2 bandwidthMeter = new t3.j_2();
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
        if (u3.s_2.a > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also covers a resume above 23 when onStart created no player; if onStart
        // already made one, nothing is rebuilt here.
        if ((u3.s_2.a <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (u3.s_2.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (u3.s_2.a > 23) {
            releasePlayer();
        }
    }

    private void initializePlayer() {
        // A new player is set up only when none exists. It gets the listener and view attached,
        // then the saved play flag and the saved window and position passed through a and b.
        if (player == null) {
            r3.a_2.a_3 adaptiveTrackSelection =
                    new r3.a_2.a_3(bandwidthMeter);
            player = s2.g_2.a(new s2.d_2(this),
                    new r3.c_2(adaptiveTrackSelection),
                    new s2.c_2());
            player.f(playerListener);
            player.J(playerListener);
            player.H(playerListener);
            playerView.setPlayer(player);
            player.a(playWhenReady);
            player.b(windowIndex, playbackPosition);
        }
        // Runs even when the player already existed, so the player is prepared again with a newly
        // built media source from the same URI.
        String uriStr = getIntent().getStringExtra("extra_uri");
        if(Logger.isLoggable(4)) {
            Logger.info("initializePlayer URI : " + uriStr);
        }
        Uri uri = Uri.parse(uriStr);
        j3.d_2 mediaSource = buildMediaSource(uri);
        player.h(mediaSource, true, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // The values are saved before release so the next initializePlayer can hand them back
            // to a new player.
            playbackPosition = player.o();
            windowIndex = player.l();
            playWhenReady = player.e();
            player.c(playerListener);
            player.K(null);
            player.J(null);
            player.H(null);
            player.release();
            // Clearing the field lets the next initializePlayer create a new player and lets
            // onResume's null check see that one is needed.
            player = null;
        }
    }

    private j3.d_2 buildMediaSource(Uri uri) {
        // This local shadows the static bandwidthMeter, so the data source factory gets its own
        // instance, separate from the one given to the track selection.
        t3.j_2 bandwidthMeter = new t3.j_2();
        t3.n_2 dataSourceFactory = new t3.n_2(
                u3.s_2.q(this, "TiSchool"), bandwidthMeter, 8000, 8000, true);
        t3.l_2 mediaSourceFactory = new t3.l_2(this, null, dataSourceFactory);
        w2.c_2 extractorsFactory = new w2.c_2();
        return new j3.b_2(uri, mediaSourceFactory, extractorsFactory, null, null);
    }


    /**
     * Implements three listener interfaces but reacts only in d; every other callback is
     * deliberately empty.
     */
    private class PlayerEventListener implements s2.f_2.a_2, v3.j_2, t2.d_2 {

        @Override
        public void d(boolean playWhenReady, int playbackState) {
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
        public void f(s2.j_2 error) {}

        @Override
        public void g(j3.i_2 trackGroups, r3.g_2 trackSelections) {}

        @Override
        public void h(String decoderName, long initializedTimestampMs,
                              long initializationDurationMs) {
        }

        @Override
        public void i(s2.o_2 playbackParameters) {}

        @Override
        public void j(s2.e_2 reason) {}

        @Override
        public void l(u2.f_2 counters) {}

        @Override
        public void n(s2.u_2 timeline, Object manifest) {}

        @Override
        public void b() {}

        @Override
        public void r(int inputFormatId, long initializedTimestampMs, long initializationDurationMs) {
        }

        @Override
        public void q(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        }

        @Override
        public void p(u2.f_2 counters) {}

        @Override
        public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

        @Override
        public void o(Surface surface) {}

        @Override
        public void u(u2.f_2 counters) {}

        @Override
        public void e(boolean isLoading) {}

        @Override
        public void c(int repeatMode) {}

        @Override
        public void k(u2.f_2 counters) {}

        @Override
        public void t(s2.j_2 format) {}

        @Override
        public void s(int inputFormatId, long bytesLoaded) {}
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
