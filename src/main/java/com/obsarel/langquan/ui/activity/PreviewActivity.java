/*
 * Opens a local document in the TBS file reader inside this activity's content frame. start
 * launches the screen from any context through the application context. onCreate reads the path
 * and extension and passes them to openFile, which opens the reader only after the frame has been
 * laid out so that its height can be supplied. closeReader releases the reader once, either from
 * onPause when finishing or from onDestroy.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarel.langquan.R;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.support.util.StatusBarUtil;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

public class PreviewActivity extends AppCompatActivity {
    /**
     * The flag guarantees closeFileReader runs only once, even though both onPause and onDestroy
     * call closeReader.
     */
    private boolean isDestroyed = false;
    private FrameLayout mFlRoot;

    public static void start(Context context, String filePath, String fileExt) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, PreviewActivity.class);
        // The application context is not an activity, so startActivity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileExt", fileExt);
        appContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_office);
        ActiviceCollector.addActivity(this);
        StatusBarUtil.setTransparentForWindow(this);
        StatusBarUtil.setDarkMode(this);
        String filePath = getIntent().getStringExtra("filePath");
        String fileExt = getIntent().getStringExtra("fileExt");
        initView();
        openFile(filePath, fileExt);
    }

    private void initView(){
        mFlRoot = (FrameLayout) findViewById(R.id.content);
    }

    private void openFile(String filePath, String fileExt) {
        ITbsReaderCallback callback = new ITbsReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
                // The screen closes only when the reader reports a Bundle whose typeId is 1; every
                // other action is ignored.
                if (args instanceof Bundle) {
                    int typeId = ((Bundle)args).getInt("typeId");
                    if (1 == typeId) {
                        finish();
                    }
                }
            }
        };
        // The reader receives a temp folder in this app's external files area as tempPath.
        String tempPath = getExternalFilesDir("temp").getAbsolutePath();
        final Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("fileExt", fileExt);
        bundle.putString("tempPath", tempPath);
        //记录阅读位置，下次打开时回到上次阅读位置
        bundle.putBoolean("file_reader_goto_last_pos", true);

        // Posting to the frame defers the work until after layout, so getHeight returns the
        // measured height rather than 0.
        mFlRoot.post(() -> {
            bundle.putInt("set_content_view_height", mFlRoot.getHeight());
            boolean isSuc =
                    TbsFileInterfaceImpl.getInstance().openFileReader(PreviewActivity.this, bundle, callback, null);
            Logg.e("===读取文件结果===" + isSuc);
        });
    }

    private void closeReader(){
        if(isDestroyed) {
            return;
        }
        mFlRoot.removeAllViews();
        TbsFileInterfaceImpl.getInstance().closeFileReader();
        isDestroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the screen is finishing, the reader is released here, before onDestroy. A pause
        // that is not a finish, such as another screen covering this one, keeps the reader open.
        if(isFinishing()) {
            closeReader();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeReader();
    }
}
