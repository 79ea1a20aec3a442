/*
 * Shows a share picture named by the "share_pic" extra, then saves it to a file and opens a share
 * sheet when the user long-presses the picture or taps the share button. Both triggers clear
 * firstEnter and call checkPermission, which takes the bitmap currently shown in the image view.
 * With storage permission granted, it saves that bitmap and opens SharePicBottomDialog. Without
 * permission, it first shows an explanation dialog, then requests permission. The result comes
 * back through the request callback, onRequestPermissionsResult or onActivityResult, and each
 * repeats the same save-then-share step. The shared state is shareBitmap, shareFile and
 * firstEnter.
 */
package com.obsarel.langquan.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.support.util.ClickUtil;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.support.util.PermissionUtils;
import com.obsarel.langquan.support.view.SharePicBottomDialog;
import com.ruitu.arad.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePicActivity extends Base2Activity implements View.OnClickListener {


    /**
     * Request code used both for the storage permission request and for the result matched in
     * onActivityResult.
     */
    private final int REQUEST_CODE_WRITE_SETTINGS = 130;
    private ImageView iv_back;
    private ImageView iv_share_qq_wx;

    private String share_pic;
    private ImageView iv_share_pic;
    /**
     * Last bitmap read from iv_share_pic; it stays as before when the view's drawable is not a
     * BitmapDrawable.
     */
    private Bitmap shareBitmap;
    /**
     * File written by saveToLocal; null until a save succeeds, and reset to null by a failed save.
     */
    private File shareFile;
    /**
     * Set to false by every trigger; showShareDialog runs only after it is cleared.
     */
    private boolean firstEnter = true;
    /**
     * Base address that relative picture paths are appended to in onCreate.
     */
    private String shareUrl = "https://app.sample-edu.example/";

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_share_pic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iv_back = findViewById(R.id.iv_back);
        iv_share_qq_wx = findViewById(R.id.iv_share_qq_wx);
        iv_share_pic = findViewById(R.id.iv_share_pic);
        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            share_pic = extras.getString("share_pic");
            if (!TextUtils.isEmpty(share_pic)) {
                showProgress();
                // A path without an "http" prefix is treated as relative: the base address loses
                // its trailing slash and the path is appended, so "/img/a.png" becomes
                // base-without-slash + "/img/a.png".
                if (!share_pic.startsWith("http")){
                    share_pic = shareUrl.substring(0,shareUrl.length()-1) + share_pic;
                }
                GlideUtil.loadImg(share_pic,iv_share_pic);
                hideProgress();
            }
        }

        iv_back.setOnClickListener(this);
        iv_share_qq_wx.setOnClickListener(this);

        // Long-pressing the picture starts the same permission, save and share flow as the share
        // button.
        iv_share_pic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                firstEnter = false;
                checkPermission();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            // Below API 23 this branch does nothing, so no save or dialog follows this result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
                //判断是否具有权限
                if (Settings.System.canWrite(getApplicationContext())) {
                    if (shareBitmap != null) {
                        // Saves the bitmap before opening the share sheet, because showShareDialog
                        // needs a non-null shareFile.
                        shareFile = saveToLocal(shareBitmap);
                    }
                    showShareDialog();
                } else {
                    ToastUtils.showShort("您拒绝了权限");
                }
            }
        }

    }

    //保存二维码到本地等操作
    private File saveToLocal(Bitmap bitmap) {
        try {
            // Returns the saved file, or null when compress returns false or any exception is
            // thrown.
            File dir = new File(getSavePath());
            if (!dir.exists()) {
                //创建保存用的文件夹
                dir.mkdir();
            }
            // The file name is fixed, so each save overwrites the previous one.
            String fileName = "示例应用 分享二维码.jpg";
            File myCaptureFile = new File(dir, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(myCaptureFile);
                // The bitmap is written as PNG; the quality value 90 is ignored by the PNG format.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                    fos.flush();
                    fos.close();
                    Uri uri = Uri.fromFile(myCaptureFile);
                    //扫描文件 确保图片在相册中能看到
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    return myCaptureFile;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getSavePath() {
        // Above API 29 it uses the app-specific external files directory; on API 29 and below it
        // uses the external storage root. Both get a "SampleApp/" subfolder.
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ?
                getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/SampleApp/" :
                Environment.getExternalStorageDirectory().getPath() + "/SampleApp/";
    }

    @Override
    public void onClick(View v) {
        // The base activity's onClick runs first, then the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_share_qq_wx:
                // Sharing starts only when ClickUtil.canClick() allows it.
                if (ClickUtil.canClick()) {
                    firstEnter = false;
                    checkPermission();
                }
                break;
        }
    }

    private void showShareDialog() {
        // Does nothing unless both a bitmap and a saved file exist, so a failed save shows no
        // dialog and gives no message.
        if (shareBitmap != null) {
            if (shareFile != null) {
                SharePicBottomDialog dialog = new SharePicBottomDialog(SharePicActivity.this);
                dialog.setBitmap(shareBitmap);
                dialog.setFile(shareFile);
                dialog.show();
            }
        }
    }

    private void checkPermission() {
        // Picks up whatever bitmap Glide has put into the view at the time of the trigger.
        Drawable bitmapDrawable = iv_share_pic.getDrawable();
        if (bitmapDrawable instanceof BitmapDrawable) {
            shareBitmap = ((BitmapDrawable) bitmapDrawable).getBitmap();
        }
        // Only WRITE_EXTERNAL_STORAGE is checked here, and the explanation dialog appears before
        // any system request.
        if (ContextCompat.checkSelfPermission(SharePicActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            showPermissionDialog();
        } else {
            //有权限
            if (shareBitmap != null) {
                shareFile = saveToLocal(shareBitmap);
            }
            // Shows the dialog only once firstEnter has been cleared, which both callers do first.
            if (!firstEnter)showShareDialog();
        }
    }

    public void showPermissionDialog() {
        // Only the positive button goes on to request permission; the negative button shows a
        // toast and the flow stops.
        AlertDialog.Builder builder = new AlertDialog.Builder(SharePicActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        builder.setMessage("为了您的正常使用，需要允许以下权限\n\n存储空间，用于分享图片");
        builder.setTitle("权限申请目的说明");
        builder.setCancelable(true);
        builder.setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestMorePermissions();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.showShort("您拒绝了权限申请");
            }
        });
        builder.show();
    }


    //申明相关权限：写入sd卡
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //多个权限申请
    private void requestMorePermissions() {
        // Passes REQUEST_CODE_WRITE_SETTINGS, the code onRequestPermissionsResult switches on. The
        // callback repeats the save-then-share step.
        PermissionUtils.checkAndRequestMorePermissions(this,
                PERMISSIONS,
                REQUEST_CODE_WRITE_SETTINGS,
                new PermissionUtils.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onHasPermission() {
                        //拥有此权限，保存图片并弹出分享框
                        if (shareBitmap != null) {
                            shareFile = saveToLocal(shareBitmap);
                        }
                        if (!firstEnter)showShareDialog();
                    }
                });
    }

    //权限被拒后提示跳转到应用设置界面
    private void showToAppSettingDialog() {
        // Reached only from the "denied and don't ask again" result. "前往" (go) opens the app's
        // settings screen through PermissionUtils.toAppSetting.
        new android.app.AlertDialog.Builder(SharePicActivity.this)
                .setTitle("需要权限")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.toAppSetting(SharePicActivity.this);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 处理权限申请回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only REQUEST_CODE_WRITE_SETTINGS is handled; other request codes fall through and
        // nothing happens.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                // Hands the result to PermissionUtils, which reports one of three outcomes. When
                // granted, it saves and shares as the other paths do. When denied, it shows a
                // toast. When denied permanently, it also offers the settings dialog.
                PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                if (shareBitmap != null) {
                                    shareFile = saveToLocal(shareBitmap);
                                }
                                if (!firstEnter)showShareDialog();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                Toast.makeText(SharePicActivity.this, "我们需要相关权限", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                Toast.makeText(SharePicActivity.this, "我们需要相关权限", Toast.LENGTH_SHORT).show();
                                showToAppSettingDialog();
                            }

                        });
                break;
        }
    }

}
