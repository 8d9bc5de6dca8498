// Stand-in for ExoPlayer (com.google.android.exoplayer2, r2.5 API), which no registry serves at that
// API: playback runs through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A player of one media source (one window) through MediaPlayer. */
public class SimpleExoPlayer implements ExoPlayer {

    /** Told the video size, so a view can keep the video's aspect ratio. */
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private VideoListener videoListener;
    private VideoRendererEventListener videoDebugListener;
    private AudioRendererEventListener audioDebugListener;
    private SurfaceHolder surfaceHolder;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean seekPending;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long positionMs;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                seekPending = false;
                if (positionMs > 0) {
                    mp.seekTo((int) positionMs);
                }
                if (audioDebugListener != null) {
                    audioDebugListener.onAudioSessionId(mp.getAudioSessionId());
                }
                if (playWhenReady) {
                    mp.start();
                }
                setPlaybackState(STATE_READY);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlaybackState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlaybackState(STATE_READY);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoDebugListener != null && surfaceHolder != null) {
                    videoDebugListener.onRenderedFirstFrame(surfaceHolder.getSurface());
                }
                return false;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoListener != null) {
                    // Rotation is always 0 and the pixel ratio always 1 here, whereas ExoPlayer
                    // passes the values from the video's format.
                    videoListener.onVideoSizeChanged(width, height, 0, 1f);
                }
                if (videoDebugListener != null) {
                    videoDebugListener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlaybackState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IOException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        mediaPlayer.setDisplay(holder);
    }

    /**
     * Opens the source and starts loading it. With resetPosition playback starts at 0, unless
     * seekTo was called before the source was loaded: that initial seek is kept.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition && !seekPending) {
            windowIndex = 0;
            positionMs = 0;
        }
        prepared = false;
        mediaPlayer.reset();
        // Only ExtractorMediaSource is accepted, any other source throwing ClassCastException,
        // which ExoPlayer's prepare does not do; resetState is ignored.
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        try {
            mediaPlayer.setDataSource(context, source.uri, source.headers());
            mediaPlayer.prepareAsync();
            setPlaybackState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            fail(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        // Listeners hear the state on every call, even when the flag is unchanged; ExoPlayer
        // reports only a change.
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        // The window index is only stored and never checked, while ExoPlayer rejects an index
        // outside its timeline.
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            seekPending = true;
        }
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : positionMs;
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
        playbackState = STATE_IDLE;
    }

    private void fail(IOException cause) {
        prepared = false;
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
