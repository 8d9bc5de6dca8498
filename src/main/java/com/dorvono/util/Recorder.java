/*
 * Records microphone audio into a file whose path arrives in the launching intent, plays it back,
 * and returns the path as the activity result. onCreate reads the path and routes four buttons to
 * onClick, which switches on the view id and on the button's current label. While recording, a
 * Handler-driven timer writes elapsed minutes and seconds into the hint text. A background thread
 * started from the play branch polls the player position into the progress bar. The player field
 * is shared by the UI thread, that thread and the completion callback, so it is volatile and
 * copied to a local before use.
 */
package com.dorvono.util;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvono.R;

import app.util.Logger;

import java.io.File;

public class Recorder extends AppCompatActivity implements View.OnClickListener, Runnable {

    String filePath;
    /**
     * Passed to MediaRecorder.setMaxFileSize; 1024 * 1024 * 10 is 10,485,760 bytes.
     */
    long maxFileSize = 1024 * 1024 * 10; //10MB
    String fileExtension = "mp3";

    File file;
    volatile MediaPlayer player;
    MediaRecorder recorder;
    Button recordButton;
    Button playButton;
    Button sendButton;
    Button cancelButton;
    LinearLayout recordLayout;
    LinearLayout playLayout;
    TextView hintText;
    ProgressBar progressBar;

    /**
     * accumulatedTime holds the time of finished sessions and sessionTime the running session
     * measured from startTime in uptime millis. totalTime is their sum and is what appears on
     * screen.
     */
    long totalTime;
    long sessionTime;
    long accumulatedTime;
    private long startTime;
    /**
     * Bound to the looper of the thread that builds the activity, so timer updates run on that
     * thread.
     */
    private final Handler handler = new Handler();
    private final Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Formats total elapsed time as minutes:seconds with two-digit seconds: 75,300 ms
            // gives secs 75, minutes 1, seconds 15 and the text 1:15.
            sessionTime = SystemClock.uptimeMillis() - startTime;
            totalTime = accumulatedTime + sessionTime;
            int secs = (int) (totalTime / 1000L);
            int minutes = secs / 60;
            int seconds = secs % 60;
            long milliSeconds = totalTime % 1000L;

            String s = minutes + ":"
                    + String.format("%02d", seconds);

            hintText.setText(s);
            // Reposts itself with no delay, so the text keeps refreshing until stopRecording or a
            // removeCallbacks call takes it off the queue.
            handler.postDelayed(this, 0);
        }
    };

    /**
     * Called from the player's completion callback. It moves to the UI thread to hide the progress
     * bar, free the player and restore the Play label.
     */
    private void onPlaybackComplete() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.debug("on complete media...");
        }
        if (player != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                    }
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                    player = null;
                    playButton.setText(R.string.play_menu);
                    hintText.setText(R.string.stopped);
                }
            });
        }
    }

    /**
     * Creates a player on first use and otherwise reuses the existing one. On any failure the
     * player is released and set to null, which onClick checks to show the stopped state.
     */
    private void startPlayback() {
        try {
            if (player == null) {
                player = new MediaPlayer();
            } else {
                player.release();
                player.reset();
            }
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
            // The listener is attached after start and calls onPlaybackComplete once the file
            // finishes.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    onPlaybackComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    /**
     * Sets RESULT_OK with the file path under MediaStore.EXTRA_OUTPUT only when the file exists,
     * on the parent activity if there is one. The activity finishes either way.
     */
    private void returnResult() {
        if (file.exists()) {
            Intent intent = new Intent();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, file.getAbsolutePath());
            if (getParent() == null) {
                setResult(RESULT_OK, intent);
            } else {
                getParent().setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    /**
     * Releases the recorder, adds the session time to accumulatedTime and removes the timer
     * callback. Does nothing when no recorder exists.
     */
    private void stopRecording() {
        try {
            if (this.recorder != null) {
                this.recorder.release();
                this.recorder = null;
                accumulatedTime += sessionTime;
                handler.removeCallbacks(timerRunnable);
            }
        } catch (Exception e) {
            // A failed release still drops the reference, so the next start builds a new recorder.
            this.recorder = null;
        }
    }

    /**
     * Reset the timer.
     */
    void resetTimer() {
        startTime = 0;
        sessionTime = 0;
        accumulatedTime = 0;
        totalTime = 0;
        // Uptime is taken after the counters are cleared, so each recording starts the display at
        // 0:00 from this moment.
        startTime = SystemClock.uptimeMillis();

    }

    /**
     * Starts the timer and records audio into the file.
     */
    void startRecording() {

        try {
            resetTimer();
            handler.postDelayed(timerRunnable, 0);

            if (this.recorder == null) {
                this.recorder = new MediaRecorder();
            }
            // Any earlier recording is deleted and an empty file is created before the recorder
            // writes to it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            this.recorder.setOutputFile(file.getAbsolutePath());
            this.recorder.setMaxFileSize(maxFileSize);
            this.recorder.prepare();
            this.recorder.start();

        } catch (Exception exception) {
            // Failures are only logged; the caller still switches the button to Stop and shows the
            // recording text.
            Logger.logException(exception);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops any recording and frees the player before the default back handling closes the
        // activity.
        stopRecording();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        // The record and play branches also test the button's current label, which each branch
        // rewrites, so the label acts as the toggle state.
        switch (view.getId()) {
            case R.id.record: {
                Button button = (Button) view;
                CharSequence title = button.getText();
                // The text Record starts a recording; any other label stops it and swaps the
                // record panel for the play panel.
                if (title.equals("Record")) {
                    startRecording();
                    button.setText(R.string.stop_button);
                    hintText.setText(R.string.recording);
                } else {
                    stopRecording();
                    button.setText(R.string.record);
                    hintText.setText(R.string.success_record);
                    recordLayout.setVisibility(View.GONE);
                    playLayout.setVisibility(View.VISIBLE);

                }
                break;
            }
            case R.id.play: {
                Button button = (Button) view;
                // The text Play starts playback. If startPlayback left player null, the branch
                // exits early showing the stopped text.
                if (button.getText().equals("Play")) {
                    hintText.setText(R.string.playing);
                    startPlayback();
                    if (player == null) {
                        hintText.setText(R.string.stopped);
                        break;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    // The maximum is the track length in milliseconds, the same unit as the
                    // positions the polling thread reports.
                    progressBar.setMax(player.getDuration());
                    // Runs the polling loop in run() on a new thread.
                    new Thread(this).start();
                    button.setText(R.string.stop_button);

                } else {
                    handler.removeCallbacks(timerRunnable);
                    hintText.setText(R.string.stopped);
                    button.setText(R.string.play_menu);
                    progressBar.setVisibility(View.GONE);
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.stop();
                        }
                        player.release();
                    }
                    // Cleared so the polling loop's condition sees null and ends.
                    player = null;
                }
                break;
            }
            case R.id.send: {
                returnResult();
                break;
            }
            // Frees both player and recorder and stops the timer, then finishes without setting a
            // result.
            case R.id.cancel: {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                }
                player = null;
                if (recorder != null) {
                    recorder.release();
                }
                recorder = null;
                handler.removeCallbacks(timerRunnable);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_record);
        // The path comes from the extra_filepath string extra; without extras, file stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filePath = bundle.getString("extra_filepath");
            file = new File(filePath);
        }

        recordButton = (Button) findViewById(R.id.record);
        recordButton.setOnClickListener(this);
        playButton = (Button) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        recordLayout = (LinearLayout) findViewById(R.id.layout_record);
        recordLayout.setVisibility(View.VISIBLE);
        playLayout = (LinearLayout) findViewById(R.id.layout_play);
        playLayout.setVisibility(View.GONE);
        hintText = (TextView) findViewById(R.id.text_hint);
        hintText.setText(R.string.start_record);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Keeps the activity open when the user touches outside its window.
        setFinishOnTouchOutside(false);
    }

    /**
     * Runs on the thread started by the play branch. It samples the player position every 100 ms
     * until the player is cleared or the position passes the duration read at the start.
     */
    @Override
    public void run() {
        int currentPosition = 0;
        int total = player.getDuration();
        while (player != null && currentPosition <= total) {
            try {
                Thread.sleep(100);
                // Copies the volatile field once, so a concurrent clear cannot null it between the
                // check and the call.
                MediaPlayer current = player;
                if (current == null) {
                    break;
                }
                currentPosition = current.getCurrentPosition();
            } catch (Exception e) {
                // Exceptions, including an interrupted sleep, are logged and the loop goes on with
                // the last position.
                Logger.logException(e);
            }
            progressBar.setProgress(currentPosition);
        }

    }


}
