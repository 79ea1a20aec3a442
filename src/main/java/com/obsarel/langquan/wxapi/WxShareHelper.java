/*
 * Sends text, file, web-page and picture shares to WeChat through a singleton that keeps no API
 * state. Each method creates a fresh IWXAPI from the Context it receives. Each public share method
 * first runs checkInstallWx, which only shows a toast. It then fills a WXMediaMessage, builds a
 * SendMessageToWX.Req with a transaction id and the caller's flag as the scene, and sends it.
 * shareFileToWX picks between a FileProvider content URI and a plain path, depending on the WeChat
 * API level and the Android version. The static readBitmap and readFile helpers load bytes and
 * close their streams through closeQuietly.
 */
package com.obsarel.langquan.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obsarel.langquan.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;

public class WxShareHelper {

    /**
     * Created eagerly when the class loads, so getInstnce needs no locking.
     */
    private static WxShareHelper mInstance = new WxShareHelper();

    //分享到微信
    public final static int WX_SCENE = SendMessageToWX.Req.WXSceneSession;

    /**
     * Scene value for posting to the timeline; pass it as flag.
     */
    public final static int TIMELINE_SCENE = SendMessageToWX.Req.WXSceneTimeline;


    private WxShareHelper(){

    }

    public static WxShareHelper getInstnce(){
        return mInstance;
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
     * 3.分享文本
     *
     * @param flag      flag 0=>发送到微信 ；1=>发送到朋友圈
     */
    public void shareTextToWX(Context context, int flag) {
        // Only warns when WeChat is missing; the request is still sent.
        checkInstallWx(context);

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        //填写文本内容
        textObj.text = "我是分享到微信的数据";

        //用WXTextObject对象 初始化WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        //增加描述
        msg.description = "描述";

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "text" followed by the millisecond count.
        req.transaction = buildTransaction("text");
        req.message=msg;
        req.scene=flag;
        iwxapi.sendReq(req);
    }

    public void shareFileToWX(final Context context , int flag, File downloadFile) {
        checkInstallWx(context);
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        WXFileObject fileObject = new WXFileObject();
        // The content URI route needs both a new enough WeChat and Android N or later; otherwise
        // WeChat gets the raw absolute path.
        if (checkVersionValid(context) && checkAndroidNotBelowN()) {
            // Null when downloadFile is missing, and that null then ends up in filePath.
            String fileUri = getFileUri(context, downloadFile);
            fileObject.setFilePath(downloadFile.getAbsolutePath());
            // Caps the content length at 10 * 1024 * 1024 = 10485760 bytes.
            fileObject.setContentLengthLimit(10 * 1024 * 1024);
            // Assigned after setFilePath, so filePath holds the URI string when the request is
            // sent.
            fileObject.filePath = fileUri;
        } else {
            fileObject.filePath = downloadFile.getAbsolutePath();
        }
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = "朗权通学 分享二维码";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag;
        iwxapi.sendReq(req);
    }

    /**
     * 读取资源图片为PNG字节
     */
    private static byte[] readBitmap(Context context, int resId) {
        // If decoding fails and returns null, compress throws; the catch prints the error and the
        // method returns null.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs before either return, so output is closed on success and on failure.
            closeQuietly(output);
        }
        return null;
    }

    private static byte[] readFile(File file) {
        RandomAccessFile raf = null;
        byte[] bytes = null;
        try {
            raf = new RandomAccessFile(file, "r");
            bytes = new byte[(int) raf.length()];
            // Reads the whole file into one array in memory.
            raf.readFully(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(raf);
        }
        // Null if opening or allocating failed; if reading fails after allocation, the partly
        // filled array is returned.
        return bytes;
    }

    /**
     * Errors from close are printed, not thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkVersionValid(Context context) {
        int wxSdkVersion = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID").getWXAppSupportAPI();
        // Compares the API level reported by WeChat with a fixed threshold that gates the
        // content-URI route in shareFileToWX.
        if (wxSdkVersion >= 654314752) {
            return true;
        }
        return false;
    }

    public String getFileUri(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        // The authority must match a FileProvider declared for the app, otherwise getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.obsarel.langquan.fileProvider", file);
        // Grants WeChat's package read access so that it can open the content URI.
        context.grantUriPermission("com.tencent.mm", uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 分享Web
     *
     * @param flag 0=>发送到微信 ；1=>发送到朋友圈
     */
    public void shareWebToWX(Context context , int flag, String webUrl) {
        checkInstallWx(context);

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID");

        //初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "网页标题";
        msg.description = "网页描述";
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_hot);
        // setThumbImage encodes the hot icon as the message thumbnail.
        msg.setThumbImage(bmp);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message=msg;
        req.scene=flag;
        iwxapi.sendReq(req);
    }

    /**
     * 分享微信图片
     */
    public void shareBitmapToWX(Context context , int flag){

        checkInstallWx(context);

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_hot);
        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        bmp.recycle();
        // bmpToByteArray recycles the thumbnail after encoding it.
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message=msg;
        req.scene=flag;
        iwxapi.sendReq(req);
    }

    /**
     * 图片转成PNG byte
     */
    public byte[] bmpToByteArray(final Bitmap image, final boolean needRecycle) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            image.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 构造唯一标识
     */
    private String buildTransaction(final String type) {
        // For example, "img" gives "img" followed by the millisecond count, and a null type gives
        // the bare count.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
