package com.obsarel.langquan.support.widget.player.model;

/**
 * Playback events of a {@link com.obsarel.langquan.support.widget.player.SuperPlayerView}. Callers
 * override the ones they need; times and positions are in seconds, the unit of
 * {@code getPlayer().seek(int)} and {@code getPlayer().getTxPlayer().getDuration()}.
 */
public abstract class SuperPlayerObserver {

    /** A video starts loading, or playback stalls to buffer. */
    public void onPlayLoading() {
    }

    /** Playback of the video named {@code name} has begun (after loading or after buffering). */
    public void onPlayBegin(String name) {
    }

    /** About once a second while playing: the position and the length of the video. */
    public void onPlayProgress(long current, long duration) {
    }

    /** The user has moved the seek bar to {@code position}; the player is already there. */
    public void onSeek(int position) {
    }
}
