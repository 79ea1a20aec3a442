package com.obsarel.langquan.support.widget.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * The media player under a {@link SuperPlayerView}: one android.media.MediaPlayer per video.
 * Positions and lengths are in seconds; both read 0 until the video is prepared.
 */
public class VodPlayer {

    /** What the owning view hears about. */
    interface Listener {
        void onLoading();

        void onBegin();

        /** Started, paused, completed or stopped: the controls need refreshing. */
        void onStateChanged();

        void onError();

        void onVideoSize(int width, int height);
    }

    private final Listener listener;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder display;
    private boolean prepared;

    VodPlayer(Listener listener) {
        this.listener = listener;
    }

    /** Drops any current video and loads {@code url}; it starts by itself once prepared. */
    void startPlay(String url) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            p.start();
            listener.onBegin();
            listener.onStateChanged();
        });
        mp.setOnCompletionListener(p -> listener.onStateChanged());
        mp.setOnErrorListener((p, what, extra) -> {
            stop();
            listener.onError();
            return true;
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                listener.onLoading();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                listener.onBegin();
            }
            return false;
        });
        mp.setOnVideoSizeChangedListener((p, width, height) -> listener.onVideoSize(width, height));
        listener.onLoading();
        try {
            mp.setDisplay(display);
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            stop();
            listener.onError();
        }
    }

    /** The surface to draw on, or null while there is none. */
    void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            listener.onStateChanged();
        }
    }

    /** Plays on a prepared video; after the end it plays again from the start. */
    void resume() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            listener.onStateChanged();
        }
    }

    void seek(int seconds) {
        if (prepared) {
            mediaPlayer.seekTo(seconds * 1000);
        }
    }

    /** Releases the video; position and length read 0 again. */
    void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        listener.onStateChanged();
    }

    /** The position in seconds. */
    public float getCurrentPlaybackTime() {
        return prepared ? mediaPlayer.getCurrentPosition() / 1000f : 0;
    }

    /** The length in seconds: 0 until prepared, negative when the stream has none. */
    public float getDuration() {
        return prepared ? mediaPlayer.getDuration() / 1000f : 0;
    }
}
