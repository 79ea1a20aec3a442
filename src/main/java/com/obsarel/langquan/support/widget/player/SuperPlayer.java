package com.obsarel.langquan.support.widget.player;

import android.widget.TextView;

/** What {@link SuperPlayerView#getPlayer()} hands out: the title and the transport of the view. */
public class SuperPlayer {

    private final VodPlayer txPlayer;
    private final TextView titleView;
    private String videoName = "";

    SuperPlayer(VodPlayer txPlayer, TextView titleView) {
        this.txPlayer = txPlayer;
        this.titleView = titleView;
    }

    /** The name shown in the title bar and passed to onPlayBegin. */
    public void setVideoName(String name) {
        videoName = name;
        titleView.setText(name);
    }

    String getVideoName() {
        return videoName;
    }

    /** Moves to {@code position} seconds without telling the observer's onSeek. */
    public void seek(int position) {
        txPlayer.seek(position);
    }

    public void pause() {
        txPlayer.pause();
    }

    public void stop() {
        txPlayer.stop();
    }

    public VodPlayer getTxPlayer() {
        return txPlayer;
    }
}
