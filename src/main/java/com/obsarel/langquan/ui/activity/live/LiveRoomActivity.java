package com.obsarel.langquan.ui.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.support.widget.player.SuperPlayerView;

/**
 * 直播间：播放 actionStart 传入的地址
 */
public class LiveRoomActivity extends Base2Activity {

    private SuperPlayerView player_view;

    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    protected String videoName() {
        return "直播";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_live_room;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player_view = findViewById(R.id.player_view);
        player_view.getPlayer().setVideoName(videoName());
        player_view.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {
            }

            @Override
            public void onStopFullScreenPlay() {
            }

            @Override
            public void onClickSmallReturnBtn() {
                finish();
            }

            @Override
            public void onClickFloatCloseBtn() {
            }

            @Override
            public void onStartFloatWindowPlay() {
            }
        });
        player_view.play(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        player_view.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player_view.onResume();
    }

    @Override
    protected void onDestroy() {
        player_view.getPlayer().stop();
        super.onDestroy();
    }
}
