package com.obsarel.langquan.support.widget.player;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The pre-roll ad player: a {@link SuperPlayerView} whose ad plays through without seeking,
 * pausing or fullscreen, showing the seconds left; hiding it stops the ad.
 */
public class AdsSuperPlayerView extends SuperPlayerView {

    public AdsSuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backView.setVisibility(GONE);
        playView.setVisibility(GONE);
        seekBar.setVisibility(INVISIBLE);
        fullView.setVisibility(GONE);
    }

    @Override
    String timeText(float current, float duration) {
        return String.format(Locale.US, "广告 %ds", Math.max(0, (int) (duration - current)));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE && vodPlayer != null) {
            vodPlayer.stop();
        }
    }
}
