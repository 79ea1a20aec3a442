package com.obsarel.langquan.support.view;

import android.content.Context;
import android.view.View;

import com.obsarel.langquan.wxapi.WeChatShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 分享链接：底部弹出，可选微信好友或朋友圈。不给地址时分享应用下载地址，给了则分享该视频地址
 */
public class ShareUrlBottomDialog extends ShareBottomDialog {
    private final String url;

    public ShareUrlBottomDialog(Context context) {
        this(context, null);
    }

    public ShareUrlBottomDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        int flag = v == tvWx ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (url == null) {
            WeChatShareUtils.getInstance(getContext()).wxShareUrl(flag);
        } else {
            WeChatShareUtils.getInstance(getContext()).wxShareVideoUrl(flag, url);
        }
        dismiss();
    }
}
