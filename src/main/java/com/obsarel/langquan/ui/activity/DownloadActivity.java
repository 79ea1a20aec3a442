/*
 * Downloads a file from a URL typed by the user into the app's external Downloads directory, shows
 * its progress, and can share the finished file through WxShareHelper. RxNet reports back through
 * a DownloadCallback. onStart hands over the Disposable kept in mDownloadTask, which both the
 * cancel button and onDestroy pass to RetrofitFactory.cancel. onFinish stores the file in
 * shareFile for the share button.
 */
package com.obsarel.langquan.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarel.langquan.R;
import com.obsarel.langquan.download.RxNet;
import com.obsarel.langquan.download.callback.DownloadCallback;
import com.obsarel.langquan.download.core.RetrofitFactory;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.wxapi.WxShareHelper;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.math.BigDecimal;

public class DownloadActivity extends AppCompatActivity {

    /**
     * Null until RxNet calls onStart; cancel and onDestroy pass whatever it holds at that moment.
     */
    private Disposable mDownloadTask;
    private ProgressBar progressBar;
    private TextView tvTotalM,tvDownloadM,tvProgress;
    /**
     * Stays null until a download finishes, and the share button passes it on as it is.
     */
    private File shareFile;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_download);
        progressBar = findViewById(R.id.pb_progress);
        tvTotalM  = findViewById(R.id.tv_total_m);
        tvDownloadM  = findViewById(R.id.tv_download_m);
        tvProgress  = findViewById(R.id.tv_progress);

        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ((EditText)findViewById(R.id.et_source)).getText().toString();
                // An empty field starts nothing.
                if(!TextUtils.isEmpty(url)) {
                    downloadFile(url);
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetrofitFactory.cancel(mDownloadTask);
                Toast.makeText(DownloadActivity.this,"停止下载",Toast.LENGTH_SHORT).show();
            }
        });
        //=========分享到微信========
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxShareHelper.getInstnce().shareFileToWX(DownloadActivity.this, WxShareHelper.WX_SCENE, shareFile);
            }
        });

    }



    private void downloadFile(String url) {
        // Every download targets the same path: ppp.pdf in the app-specific external Downloads
        // directory.
        RxNet.download(url, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "ppp.pdf", new DownloadCallback() {
            @Override
            public void onStart(Disposable d) {
                mDownloadTask = d;
                Toast.makeText(DownloadActivity.this,"开始下载",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(long total, long progress, int percent) {
                // percent drives both the bar and the label, while the total and received byte
                // counts go through byteFormat.
                progressBar.setProgress(percent);
                tvProgress.setText(percent+"%");
                tvTotalM.setText(byteFormat(total));
                tvDownloadM.setText(byteFormat(progress));
            }

            @Override
            public void onFinish(File file) {
                //下载完之后file就是完整的资源文件
                shareFile = file;
                Logg.e("===下载完成==="+file.getAbsolutePath());
                Toast.makeText(DownloadActivity.this,"下载完成",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMsg) {
                // Errors are only logged: the user sees no toast, and the progress views keep
                // their last values.
                Logg.e("===下载错误==="+errorMsg);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the current task to RetrofitFactory.cancel when the activity goes away, the same
        // call the cancel button makes.
        RetrofitFactory.cancel(mDownloadTask);
    }

    //将字节转化为M或K
    private String byteFormat(long size){
        // Divides by 1048576 to two decimals, rounding up, and uses MB only when the result is
        // above 1. For example, 1572864 bytes gives 1.5MB, and 1048577 rounds up to 1.01MB.
        // Exactly 1048576 gives 1.00, which is not above 1, so it becomes 1024.0KB, and 524288
        // gives 512.0KB.
        BigDecimal m = new BigDecimal(size).divide(new BigDecimal(1048576),2, BigDecimal.ROUND_UP);  //1M
        float num = m.floatValue();
        if(num>1){
            return num+"MB";
        }else {
            return new BigDecimal(size).divide(new BigDecimal(1024),2,BigDecimal.ROUND_UP).floatValue()+"KB";  //1K
        }
    }
}
