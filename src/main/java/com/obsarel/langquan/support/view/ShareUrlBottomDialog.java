package com.obsarel.langquan.support.view;

import android.content.Context;
import android.view.View;

import com.obsarel.langquan.wxapi.WeChatShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 分享应用下载地址：底部弹出，可选微信好友或朋友圈
 */
public class ShareUrlBottomDialog extends ShareBottomDialog {

    public ShareUrlBottomDialog(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        if (v == tvWx) {
            WeChatShareUtils.getInstance(getContext()).wxShareUrl(SendMessageToWX.Req.WXSceneSession);
        } else if (v == tvTimeline) {
            WeChatShareUtils.getInstance(getContext()).wxShareUrl(SendMessageToWX.Req.WXSceneTimeline);
        }
        dismiss();
    }
}
