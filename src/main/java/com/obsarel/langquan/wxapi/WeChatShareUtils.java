/*
 * Builds WeChat share requests for text, pictures, web links and mini-programs and hands them to
 * the WeChat Open SDK. A single shared instance holds the IWXAPI handle and the Context from the
 * latest getInstance call, so getInstance must run before the share methods, isSupportWX,
 * wxShareUrl or wxShareVideoUrl. The public share methods wrap their content in a media object and
 * scale a thumbnail. They then pass everything to the five-argument share, which fills a
 * WXMediaMessage and sends it with flag as the scene. Thumbnails go through bmpToByteArray, which
 * crops them to a square and encodes them as JPEG; shareBitmapToWX instead builds its own handle
 * from the Context it is given.
 */
package com.obsarel.langquan.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;

import com.obsarel.langquan.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 抽取一些工具方法
 * 使用方式 ：WeChatShareUtils utils = WeChatShareUtils.getInstance(context);
 * utils.shareText(text, WXSceneSession);
 */
public class WeChatShareUtils {

    /**
     * Created lazily by getInstance and kept for the life of the process; repeated calls reuse
     * this object.
     */
    public static WeChatShareUtils weChatShareUtils;
    /**
     * Null only until the first getInstance call, then replaced on every later call.
     */
    private IWXAPI api;
    private Context context;
    //此处必须填写微信小程序的原始ID，非APPID
    private static final String id = "xxxxxx";
    //此处为小程序的页面路径
    private static final String pageUrl = "xxxxxx";
    /**
     * Lower bound that isSupportWX compares with the API level reported by the installed WeChat
     * app.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x27000D00;

    /**
     * Each call swaps in the caller's Context and registers again, so wxShareUrl and
     * wxShareVideoUrl use whichever Context was passed most recently.
     */
    public static WeChatShareUtils getInstance(Context context) {
        if (weChatShareUtils == null) {
            weChatShareUtils = new WeChatShareUtils();
        }
        // Releases the previous registration before regToWx overwrites api with a new handle.
        if (weChatShareUtils.api != null) {
            weChatShareUtils.api.unregisterApp();
        }
        weChatShareUtils.context = context;
        weChatShareUtils.regToWx();
        return weChatShareUtils;
    }

    /**
     * 向微信注册应用
     */
    private void regToWx() {
        // The trailing true asks the SDK to check the app signature when it talks to WeChat.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    // 1.分享文本
    public boolean shareText(String text, int flag) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        // The text is also passed in as the message description, with no title and no thumbnail.
        return share(textObject, text, flag);
    }

    // 2.分享图片
    public boolean sharePic(Bitmap bmp, int flag) {
        // The image object carries the picture itself, compressed as JPEG by the SDK.
        WXImageObject imgObj = new WXImageObject(bmp);
        // The thumbnail is scaled to 150x150 whatever the aspect ratio, so its JPEG stays within
        // the SDK's thumbnail limit. The input bitmap is recycled here (unless it already is the
        // thumbnail), so callers must not reuse it after the call.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        if (thumbBmp != bmp) bmp.recycle();
        // The full picture is already held by imgObj, so only the thumbnail goes on to share,
        // which recycles it after encoding.
        return share(imgObj, thumbBmp, flag);
    }

    // 3.分享URL
    public boolean shareUrl(String url, String title, Bitmap bmp, String description, int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        // A bitmap already of the thumbnail's size comes back as itself, and is not recycled here.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        if (thumbBmp != bmp) bmp.recycle();

        // share encodes thumbBmp and then recycles it.
        return share(webpage, title, thumbBmp, description, flag);
    }

    // 4.分享小程序
    public boolean shareMiniProgram(String url, String title, Bitmap bmp, String description, int flag) {
        WXMiniProgramObject webpage = new WXMiniProgramObject();
        webpage.webpageUrl = pageUrl;
        // Marks the mini-program as the test build rather than the released one.
        webpage.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
        webpage.userName = id;
        // The caller's url becomes the mini-program page path, while webpageUrl always gets the
        // fixed pageUrl.
        webpage.path = url;
        // This thumbnail is 300x300, twice the side length of the 150x150 used by sharePic and
        // shareUrl.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 300, 300, true);
        if (thumbBmp != bmp) bmp.recycle();
        return share(webpage, title, thumbBmp, description, flag);
    }

    // 分享图片不需要title和description
    private boolean share(WXMediaMessage.IMediaObject msg, Bitmap thumbBmp, int flag) {
        // Used by sharePic, which has no title or description to send.
        return share(msg, null, thumbBmp, null, flag);
    }

    // 分享纯文本不需要展示图
    private boolean share(WXMediaMessage.IMediaObject msg, String description, int flag) {
        // Used by shareText, which has no title or thumbnail to send.
        return share(msg, null, null, description, flag);
    }

    //完整性分享
    private boolean share(WXMediaMessage.IMediaObject msg, String title, Bitmap thumbBmp,
                          String description, int flag) {
        WXMediaMessage wxMediaMessage = new WXMediaMessage(msg);
        // A null argument leaves the matching message field at its default.
        if (title != null) {
            wxMediaMessage.title = title;
        }
        if (description != null) {
            wxMediaMessage.description = description;
        }
        if (thumbBmp != null) {
            // Encoding recycles thumbBmp, so callers must not touch their thumbnail after this
            // call.
            wxMediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current millisecond count, so two sends in the same
        // millisecond share an id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        req.scene = flag;
        // Returns the result of sendReq unchanged.
        return api.sendReq(req);
    }

    /**
     * @param flag    0=>发送到微信 ；1=>发送到朋友圈
     */
    public void shareBitmapToWX(Context context, int flag, Bitmap bmp) {

        // Only shows a toast when WeChat is missing; the method goes on to build and send the
        // request anyway.
        checkInstallWx(context);

        // Uses a separate handle built from the context argument instead of the shared api, so
        // this method does not depend on getInstance.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        // This thumbnail is 100x100, and the source bitmap is recycled unless scaling returned it
        // as is.
        if (thumbBmp != bmp) bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag;
        //请求微信
        iwxapi.sendReq(req);
    }

    /**
     * 检查是否支持微信
     */
    public boolean isSupportWX() {
        // Needs getInstance to have run first; until then api is null and this line throws
        // NullPointerException.
        return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * 1.检查微信是否安装
     */
    private void checkInstallWx(Context context) {
        if (!WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID").isWXAppInstalled()) {
            Toast.makeText(context, "对不起,您没有安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享应用下载地址
     */
    public void wxShareUrl(int flag) {
        checkInstallWx(context);
        // When this check fails, nothing is shared and the caller gets no result beyond the toast
        // from checkInstallWx.
        if (isSupportWX()) {
            // shareUrl recycles the decoded launcher icon after scaling it.
            shareUrl("https://sj.qq.com/appdetail/com.obsarel.langquan", "朗权通学",
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher), "朗权通学是专注于从事K12免费教学课程研发、制作，及高考改革下“学生职业/学业生涯规划”的教育APP", flag);
        }
    }

    /**
     * 分享视频地址
     */
    public void wxShareVideoUrl(int flag, String url) {
        checkInstallWx(context);
        if (isSupportWX()) {
            // Same message as wxShareUrl, but with the caller's video url as the link.
            shareUrl(url, "朗权通学",
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher), "朗权通学是专注于从事K12免费教学课程研发、制作，及高考改革下“学生职业/学业生涯规划”的教育APP", flag);
        }
    }


    /**
     * 图片裁成正方形后转成JPEG byte
     */
    private byte[] bmpToByteArray(final Bitmap image, final boolean needRecycle) {

        // size is the shorter side; a 150x100 image gives 100.
        int size = image.getHeight() > image.getWidth() ?
                image.getWidth() : image.getHeight();
        // RGB_565 has no alpha channel, so the thumbnail loses any transparency.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);

        int width = size;
        int height = size;

        Rect rect = new Rect(0, 0, width, height);
        // Using the same rect as source and destination copies the top-left square without
        // scaling; for a 150x100 image, the left 100x100 pixels are kept.
        canvas.drawBitmap(image, rect, rect, null);

        // Safe to recycle here because the canvas has already copied the pixels into result.
        if (needRecycle) image.recycle();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 100.
        result.compress(Bitmap.CompressFormat.JPEG, 100, output);
        result.recycle();

        byte[] b = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            size = image.getHeight();
        }
        return b;
    }
}
