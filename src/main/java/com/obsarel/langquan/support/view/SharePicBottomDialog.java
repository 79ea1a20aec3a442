package com.obsarel.langquan.support.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obsarel.langquan.wxapi.WeChatShareUtils;
import com.obsarel.langquan.wxapi.WxShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;

/**
 * 分享图片：底部弹出，微信好友收到保存好的图片文件，朋友圈收到图片本身
 */
public class SharePicBottomDialog extends ShareBottomDialog {
    private Bitmap bitmap;
    private File file;

    public SharePicBottomDialog(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        if (v == tvWx) {
            WxShareHelper.getInstnce().shareFileToWX(getContext(), SendMessageToWX.Req.WXSceneSession, file);
        } else if (v == tvTimeline) {
            // The share recycles the bitmap it is given, so it gets a copy: the original is still
            // shown on the screen.
            WeChatShareUtils.getInstance(getContext()).shareBitmapToWX(getContext(),
                    SendMessageToWX.Req.WXSceneTimeline, bitmap.copy(bitmap.getConfig(), false));
        }
        dismiss();
    }
}
