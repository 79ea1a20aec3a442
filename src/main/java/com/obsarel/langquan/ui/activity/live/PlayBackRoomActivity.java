package com.obsarel.langquan.ui.activity.live;

import android.content.Context;
import android.content.Intent;

/**
 * 回放：播放 actionStart 传入的地址，与直播间相同
 */
public class PlayBackRoomActivity extends LiveRoomActivity {

    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, PlayBackRoomActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected String videoName() {
        return "直播回放";
    }
}
