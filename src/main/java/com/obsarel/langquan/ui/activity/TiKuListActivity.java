/*
 * Shows a two-column grid of question-bank entries fetched for the category ids passed in the
 * launching Intent, and lets the user download each entry's file and open it in a document
 * preview. onCreate restores the saved id-to-path map, initialises the Tbs file engine and
 * requests the list. The adapter's click handler then either opens a file that is already known or
 * goes through the storage permission check to downloadFile. downloadFile fetches the body,
 * records the download through submitDownload, writes the file on a worker thread and stores its
 * path in memory and in preferences as JSON. On API 23 and up, opening a file needs the
 * write-settings permission, and it always needs an initialised engine before PreviewActivity is
 * started.
 */
package com.obsarel.langquan.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.TiKuBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.obsarel.langquan.support.util.FileUtil;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.support.util.PermissionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;
import com.tencent.tbs.reader.TbsReaderView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the TbsReaderView callback as well. Its list, file maps and engine flag are shared by
 * the adapter's click handler and the download path.
 */
public class TiKuListActivity extends Base2Activity implements TbsReaderView.ReaderCallback {

    private RecyclerView rvSubject;
    /**
     * The same list instance is handed to TiKuAdapter, so entries added here are what the grid
     * shows. It only grows, through addAll on a successful list response.
     */
    private List<TiKuBean> subjectBean1List = new ArrayList<>();
    /**
     * Read from the launching Intent extras and sent unchanged with the list request; when the
     * Intent lacks the extra, the getIntExtra fallback is sent instead.
     */
    private Integer category_id;
    private Integer kejian_category_id;
    private ImageView ivBack;
    private TbsReaderView mTbsReaderView;
    /**
     * Static, so once initEngine succeeds it stays true for every later instance in the process;
     * nothing shown sets it back to false.
     */
    private static boolean isInit;
    /**
     * Files written during this activity's lifetime, keyed by adapter position. It is not
     * persisted, so after a restart only filePathMap can find earlier downloads.
     */
    private Map<Integer, File> fileMap = new HashMap<>();
    /**
     * Maps an entry id to the absolute path of its downloaded file. It is loaded from preferences
     * in onCreate and written back as JSON after each successful download, so it survives
     * restarts.
     */
    private Map<Integer, String> filePathMap = new HashMap<>();
    private Gson gson = new Gson();


    private final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Matched in onActivityResult when the system write-settings screen returns.
     */
    public static int REQUEST_CODE_WRITE_SETTINGS = 130;
    /**
     * Matched in onRequestPermissionsResult for the storage permission request.
     */
    private final int REQUEST_CODE_PERMISSIONS = 120;


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_tiku_list;

    }

    /**
     * Passed to TbsReaderView as its callback; reader actions are ignored.
     */
    @Override
    public void onCallBackAction(Integer actionType, Object o, Object o1) {

    }


    /**
     * Order matters here: the saved path map is loaded before getTiKuList, so the first binding
     * can already show the open label for files from earlier runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rvSubject = findViewById(R.id.rlv);
        ivBack = findViewById(R.id.iv_back);

        Intent intent = getIntent();
        if (intent != null) {
            category_id = intent.getIntExtra("category_id", -111);
            kejian_category_id = intent.getIntExtra("kejian_category_id", -222);
            Logg.e("====选中的id==" + category_id);
        }

        // An empty or absent value keeps the empty HashMap created with the field.
        String readDownLoadFilePath = Arad.preferences.getString("DOWN_LOAD_FILE_PAHT");
        if (!TextUtils.isEmpty(readDownLoadFilePath)) {
            filePathMap = stringToMap(readDownLoadFilePath);
        }

        //文件预览功能定义回调接口
        mTbsReaderView = new TbsReaderView(this, this::onCallBackAction);

        // The license key is set before initEngine. openExternalFilesDirDocument refuses to
        // preview anything unless initEngine returned 0.
        TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");
        TbsFileInterfaceImpl.fileEnginePreCheck(this);  //可以预先检查是否满足初始化条件
        int ret = TbsFileInterfaceImpl.initEngine(this);//初始化引擎，返回0表示成功
        // A non-zero result leaves isInit unchanged, so the list still loads but every open
        // attempt ends in the engine-not-initialised toast.
        if (ret != 0) {
            Logg.e("initEngine失败, 无法调用其他接口，ret = " + ret);
        } else {
            Logg.e("初始化Engine成功");
            isInit = true;
        }

        getTiKuList();

        setOnClickListener(ivBack);
    }

    /**
     * Only the back arrow is registered, through setOnClickListener in onCreate.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    /**
     * Loads the entries for category_id and kejian_category_id and builds the grid only when the
     * result succeeds with a non-empty list. A failed result shows the server message, and an
     * error shows a generic failure toast.
     */
    private Disposable getTiKuList() {
        return APIRetrofit2.getDefault().getTiKuList(Global.HEADER, category_id, kejian_category_id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<TiKuBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<TiKuBean>> object) throws Exception {
                        hideProgress();
                        if (object.isSuccess()) {
                            List<TiKuBean> data = object.getData();
                            if (!isDataEmpty(data)) {
                                Logg.e("==科目页==" + data.size());
                                // Must come before setAdapter, because
                                // TiKuAdapter.onAttachedToRecyclerView casts getLayoutManager() to
                                // GridLayoutManager.
                                rvSubject.setLayoutManager(new GridLayoutManager(TiKuListActivity.this, 2));
                                subjectBean1List.addAll(data);
                                TiKuAdapter adapter = new TiKuAdapter(TiKuListActivity.this, subjectBean1List);
                                rvSubject.setAdapter(adapter);
                            }
                        } else {
                            ToastUtils.showShort(object.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取数据失败");
                    }
                });
    }


    /**
     * Reports a completed download of entry kejian_id to the server. The outcome only logs or
     * toasts and doesn't affect the saved file or the maps.
     */
    private Disposable submitDownload(Integer kejian_id) {
        return APIRetrofit2.getDefault().submitDownload(Global.HEADER, kejian_id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<Object>>() {
                    @Override
                    public void accept(BaseResult2<Object> object) throws Exception {
                        hideProgress();
                        if (object.isSuccess()) {
                            Logg.e("===提交下载记录成功===" + String.valueOf(kejian_id));
                        } else {
                            ToastUtils.showShort(object.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                    }
                });
    }


    /**
     * Binds each TiKuBean to a card showing its parent title and title. On click it decides
     * between opening a known file and downloading it.
     */
    class TiKuAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private List<TiKuBean> subjectList;


        public TiKuAdapter(Context context, List<TiKuBean> subjectList) {
            this.mContext = context;
            this.subjectList = subjectList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_tiku_detail, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Null entries are skipped, leaving the holder's views as inflated.
            if (subjectList == null || subjectList.get(position) == null) {
                return;
            }
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Empty or null titles show "-" rather than blank text.
            if (TextUtils.isEmpty(subjectList.get(position).getPtitle())) {
                myViewHolder.tvCourseTitle.setText("-");
            } else {
                myViewHolder.tvCourseTitle.setText(subjectList.get(position).getPtitle());
            }
            if (TextUtils.isEmpty(subjectList.get(position).getTitle())) {
                myViewHolder.tv_subject_summary.setText("-");
            } else {
                myViewHolder.tv_subject_summary.setText(subjectList.get(position).getTitle());
            }
            // The label becomes the open-file text only when filePathMap holds a non-empty path
            // for this entry's id. Nothing resets it afterwards.
            if (filePathMap != null && subjectList.get(position).getId() != null && filePathMap.containsKey(subjectList.get(position).getId()) && !TextUtils.isEmpty(filePathMap.get(subjectList.get(position).getId()))) {
                myViewHolder.tv_download_file.setText("打开文件");
            }


            // The listener captures this bound position. An entry without a download URL or id
            // only shows the file-does-not-exist toast.
            myViewHolder.myItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String downloadFileUrl = subjectList.get(position).getDownfile();
                    if (!TextUtils.isEmpty(downloadFileUrl) && subjectList.get(position).getId() != null) {
                        // fileMap is keyed by position and filePathMap by id, so both lookups are
                        // tried in this order. The first covers files written in this session, and
                        // the second covers files from earlier runs; only when both miss does the
                        // permission check and download start.
                        if (fileMap != null && fileMap.containsKey(position) && fileMap.get(position) != null) {
                            openFile(position);
                        } else {
                            if (filePathMap != null && subjectList.get(position).getId() != null && filePathMap.containsKey(subjectList.get(position).getId()) && !TextUtils.isEmpty(filePathMap.get(subjectList.get(position).getId()))) {
                                openFile(filePathMap.get(subjectList.get(position).getId()));
                            } else {
                                //检测权限
                                checkPermission(subjectList.get(position).getDownfile(), position, myViewHolder.tv_download_file, subjectList.get(position).getId());
                            }
                        }
                    } else {
                        ToastUtils.showShort("文件不存在");
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            if (subjectList == null) {
                return 0;
            } else {
                return subjectList.size();
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvCourseTitle, tv_subject_summary, tv_download_file;
            View myItemView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                tvCourseTitle = itemView.findViewById(R.id.tv_course_title);
                tv_subject_summary = itemView.findViewById(R.id.tv_subject_summary);
                tv_download_file = itemView.findViewById(R.id.tv_download_file);
                myItemView = itemView;
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // The cast relies on the grid manager being set in getTiKuList before setAdapter; any
            // other manager would throw ClassCastException here.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;//每个Item占GridLayoutManager的一列
                }
            });

        }

        @Override
        public int getItemViewType(int position) {
            // Gives every position its own view type, e.g. position 3 gets 100003. A pooled holder
            // can then only be reused for the same position, so onCreateViewHolder runs once per
            // position.
            return position + 100000;
        }

    }


    /**
     * Opens a file written this session, looked up in fileMap by position; the click handler
     * ensures a non-null File is there. Without the write-settings permission the user is sent to
     * the system screen and the file is not opened, so a second tap is needed after returning.
     */
    private void openFile(int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(getApplicationContext());
            if (!settingsCanWrite) {
                Intent changeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                changeSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(changeSettingsIntent, REQUEST_CODE_WRITE_SETTINGS);
            } else {
                if (!TextUtils.isEmpty(fileMap.get(position).getAbsolutePath())) {
                    //打开文件预览
                    openExternalFilesDirDocument(fileMap.get(position).getAbsolutePath(), FileUtil.getFileType(fileMap.get(position).getAbsolutePath()));
                }
            }
        }
    }

    /**
     * Same flow as openFile(int), but for a path restored from filePathMap.
     */
    private void openFile(String savePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(getApplicationContext());
            if (!settingsCanWrite) {
                Intent changeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                changeSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(changeSettingsIntent, REQUEST_CODE_WRITE_SETTINGS);
            } else {
                //打开文件预览
                Logg.e("===打开文件666===" + savePath);
                openExternalFilesDirDocument(savePath, FileUtil.getFileType(savePath));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a refusal is reported; a granted permission does not reopen the file.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(getApplicationContext());
                if (!settingsCanWrite) {
                    // 如果还是没有修改系统权限的权限,就提示
                    ToastUtils.showShort("您拒绝了权限");
                }
            }
        }
    }

    /**
     * 使用Tbs文件内核开放API打开文档
     *
     * @param filePath 文档绝对路径
     * @param extName  文档扩展名
     */
    private void openExternalFilesDirDocument(String filePath, String extName) {
        // After the engine check, the extension from FileUtil.getFileType decides whether
        // PreviewActivity is started with the path and extension.
        if (isInit) {
            /**判断扩展名是否支持*/
            if (TbsFileInterfaceImpl.canOpenFileExt(extName)) {
                PreviewActivity.start(this, filePath, extName);
            } else {
                ToastUtils.showShort("不支持打开该类型的文件");
            }
        } else {
            ToastUtils.showShort("Engine未初始化成功，无法打开文件");
        }
    }


    /**
     * Starts the download directly when storage permission is already granted; otherwise the need
     * is explained in a dialog first. The holder's label view is passed along so downloadFile can
     * switch it to the open-file text.
     */
    private void checkPermission(String downloadFileUrl, int position, TextView tv_download_file, Integer kejian_id) {
        int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog(downloadFileUrl, position, tv_download_file, kejian_id);
        } else {
            //开始下载
            downloadFile(downloadFileUrl, position, tv_download_file, kejian_id);
        }
    }

    /**
     * Cancelable. Only the positive button continues to the permission request, while the negative
     * button and cancelling leave the item unchanged.
     */
    public void showPermissionDialog(String downloadFileUrl, int position, TextView tv_download_file, Integer kejian_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TiKuListActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        builder.setMessage("为了您的正常使用，需要允许以下权限\n\n存储空间，下载题库时需要访问图片、视频、文件");
        builder.setTitle("权限申请目的说明");
        builder.setCancelable(true);
        builder.setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestMorePermissions(downloadFileUrl, position, tv_download_file, kejian_id);
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.showShort("您拒绝了权限申请");
            }
        });
        builder.show();
    }


    /**
     * The download starts only through the PermissionUtils success callback, which carries the
     * same arguments forward.
     */
    private void requestMorePermissions(String downloadFileUrl, int position, TextView tv_download_file, Integer kejian_id) {
        //可以同时申请多个权限
        PermissionUtils.checkAndRequestMorePermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSIONS, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                downloadFile(downloadFileUrl, position, tv_download_file, kejian_id);
            }
        });
    }

    /**
     * Shown when the permission was refused with "don't ask again", since the system prompt won't
     * appear any more. The positive button opens the app's settings page through PermissionUtils.
     */
    private void showToAppSettingDialog() {
        new AlertDialog.Builder(TiKuListActivity.this)
                .setTitle("需要权限")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.toAppSetting(TiKuListActivity.this);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant callback here is empty, so this result starts no download by itself. Both
        // refusal branches name the needed permissions, and only the permanent refusal adds the
        // settings dialog.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS,
                    new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {

                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {
                            Toast.makeText(TiKuListActivity.this, "我们需要" + Arrays.toString(permission) + "权限", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            Toast.makeText(TiKuListActivity.this, "我们需要" + Arrays.toString(permission) + "权限", Toast.LENGTH_SHORT).show();
                            showToAppSettingDialog();
                        }
                    });
        }
    }

    /**
     * Parses the JSON written by downloadFile. Through the TypeToken, Gson turns the object's
     * string keys back into Integer ids, e.g. {"12":"/x/a.pdf"} becomes 12 → "/x/a.pdf".
     */
    private Map<Integer, String> stringToMap(String readData) {

        Type type = new TypeToken<Map<Integer, String>>() {
        }.getType();
        return gson.fromJson(readData, type);
    }

    /**
     * Fetches the file with an asynchronous Retrofit call, whose callbacks run on the Android main
     * thread. The body stream is therefore read on a new worker thread, and results are applied
     * back through runOnUiThread.
     */
    private void downloadFile(String downloadFileUrl, int position, TextView tv_download_file, Integer kejian_id) {
        showProgress();
        APIRetrofit.getDefault().downloadFile(Global.HEADER, downloadFileUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgress();
                // A non-2xx response or a missing body only shows the server-error toast, and
                // nothing is stored.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    //提交下载记录
                    submitDownload(kejian_id);
                    // This second progress indicator covers the disk write, which reads the
                    // streamed body off the main thread, and is hidden again once it is written.
                    showProgress();
                    new Thread(() -> {
                        // FileUtil writes into getSavePath() under a name taken from the URL. A
                        // null result leaves both maps unchanged.
                        File writtenToDisk = FileUtil.writeResponseBodyToDisk(getSavePath(), response.body(), FileUtil.getFileNameFromUrl(downloadFileUrl));
                        runOnUiThread(() -> {
                            if (writtenToDisk != null) {
                                // fileMap gets the File by position for this session. filePathMap
                                // gets the path by id, and the whole map is saved as JSON for
                                // stringToMap to read on the next onCreate.
                                fileMap.put(position, writtenToDisk);
                                if (!TextUtils.isEmpty(writtenToDisk.getAbsolutePath())) {
                                    filePathMap.put(kejian_id, writtenToDisk.getAbsolutePath());
                                    Arad.preferences.putString("DOWN_LOAD_FILE_PAHT", gson.toJson(filePathMap)).flush();
                                }
                            }
                            // This is the holder view captured at click time.
                            if (tv_download_file != null) {
                                tv_download_file.setText("打开文件");
                            }
                            hideProgress();
                        });
                    }).start();
                } else {
                    ToastUtils.showShort("服务器返回错误");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                t.printStackTrace();
                ToastUtils.showShort("下载文件失败");
            }
        });
    }


    /**
     * 获取保存路径
     */
    private String getSavePath() {
        String savePath;
        // Above Q (API 30 and up), the app-specific external files directory is used; on Q and
        // below, the root of shared external storage. Both end in "/LangQuan/", so FileUtil
        // receives a directory path with a trailing slash.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            savePath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/LangQuan/";
        } else {
            savePath = Environment.getExternalStorageDirectory().getPath() + "/LangQuan/";
        }
        return savePath;
    }
}
