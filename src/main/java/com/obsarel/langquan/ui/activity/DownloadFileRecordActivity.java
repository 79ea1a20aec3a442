/*
 * Lists the user's courseware download records from the server and opens a tapped record's locally
 * saved file in the TBS document reader. onCreate restores filePathMap from a JSON string in
 * preferences, initializes the TBS file engine, records success in isInit, then starts the record
 * request. The response list feeds TikuDownloadRecordAdapter, whose item clicks look up the
 * record's kejian_id in filePathMap. A click then goes through openFile, which requires the
 * write-settings grant on Android 6.0 and later, and then openExternalFilesDirDocument, which
 * checks isInit and the file extension before starting PreviewActivity.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.TiKuRecordBean;
import com.obsarel.langquan.dao.bean.TikuRecordInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.FileUtil;
import com.obsarel.langquan.support.util.Logg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;
import com.tencent.tbs.reader.TbsReaderView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFileRecordActivity extends Base2Activity implements TbsReaderView.ReaderCallback {


    private ImageView ivBack;
    private TextView tv_kejian_title;
    private RecyclerView rvAllRecord;
    /**
     * Matched in onActivityResult to recognize the return from the write-settings screen.
     */
    public static int REQUEST_CODE_WRITE_SETTINGS = 130;
    /**
     * Maps courseware id to local file path; it stays empty unless preferences hold a saved JSON
     * string under DOWN_LOAD_FILE_PAHT.
     */
    private Map<Integer,String> filePathMap = new HashMap<>();
    private Gson gson = new Gson();
    private TbsReaderView mTbsReaderView;
    /**
     * Static, so it outlives this activity; the code here only ever sets it to true, after
     * initEngine returns 0.
     */
    private static boolean isInit = false;
    private Disposable recordRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivBack = findViewById(R.id.iv_back);
        tv_kejian_title = findViewById(R.id.tv_kejian_title);
        tv_kejian_title.setText("课件下载记录");
        rvAllRecord = findViewById(R.id.rv_all_course_record);
        String DOWN_LOAD_FILE_PAHT = Arad.preferences.getString("DOWN_LOAD_FILE_PAHT");
        if(!TextUtils.isEmpty(DOWN_LOAD_FILE_PAHT)){
            filePathMap = stringToMap(DOWN_LOAD_FILE_PAHT);
        }

        // Created with this activity as its ReaderCallback, whose onCallBackAction ignores every
        // event.
        mTbsReaderView = new TbsReaderView(this, this);
        // 设置文档引擎授权
        TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");
        // 预加载文档内核
        TbsFileInterfaceImpl.fileEnginePreCheck(this);

        // 初始化引擎,返回错误码
        int ret =  TbsFileInterfaceImpl.initEngine(this);
                // A return of 0 means success. Any other code is only logged and leaves isInit as
                // it was, so a first failed start makes later opens show the engine-failure toast.
                if (ret != 0) {
                    Logg.e("initEngine失败, 无法调用其他接口，ret = " + ret);
                } else {
                    Logg.e("初始化Engine成功");
                    isInit = true;
                }


        //获取用户历史下载记录
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvAllRecord.setLayoutManager(manager);
        // Kept so that onDestroy can dispose it.
        recordRequest = getTikuDownloadInfo();


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private Map<Integer, String> stringToMap(String jsonStr){
        // Through the TypeToken, Gson converts the JSON object's string keys into Integer keys, so
        // {"7":"/a/b.pdf"} becomes key 7 with value /a/b.pdf.
        java.lang.reflect.Type type = new TypeToken<Map<Integer, String>>(){}.getType();
        return gson.fromJson(jsonStr, type);
    }



    /**
     * 获取下载记录
     */
    private Disposable getTikuDownloadInfo() {
        // Sends Global.HEADER with the values 1 and 10000 and expects a TikuRecordInfo whose
        // getData() holds the record list.
        return APIRetrofit.getDefault().getTikuDownloadInfo(Global.HEADER,1,10000)
                .compose(RxUtil.<BaseResult2<TikuRecordInfo>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<TikuRecordInfo>>() {
                    @Override
                    public void accept(BaseResult2<TikuRecordInfo> baseResult) throws Exception {
                        hideProgress();
                        if (baseResult.isSuccess()) {
                            // A null body, null list or empty list ends here with a toast, so no
                            // adapter is set and the list stays blank.
                            if(baseResult.getData() == null || baseResult.getData().getData() == null || baseResult.getData().getData().size() == 0){
                                ToastUtils.showShort("暂无下载记录");
                                return;
                            }
                            Logg.e("====下载记录==="+new Gson().toJson(baseResult.getData()));
                            TikuDownloadRecordAdapter tikuDownloadRecordAdapter = new TikuDownloadRecordAdapter(DownloadFileRecordActivity.this,baseResult.getData().getData());
                            rvAllRecord.setAdapter(tikuDownloadRecordAdapter);

                        } else if (baseResult.getCode().equals("401")) { //token过期
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(DownloadFileRecordActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            finish();
                        } else {
                            ToastUtils.showShort(baseResult.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取下载记录失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps a late response from reaching the views of a destroyed activity.
        if (recordRequest != null) recordRequest.dispose();
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    /**
     * Binds each TiKuRecordBean to a row and makes tapping the row open that record's local file.
     */
    class TikuDownloadRecordAdapter extends RecyclerView.Adapter{

        private Context mContext;
        private List<TiKuRecordBean> tikuRecordList = new ArrayList<>();

        public TikuDownloadRecordAdapter(Context context, List<TiKuRecordBean> tikuRecordList){
            this.mContext = context;
            this.tikuRecordList = tikuRecordList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            private TextView tv_tiku_ptitle,tv_tiku_title,tv_download_time;
            private View myItemView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_tiku_ptitle = itemView.findViewById(R.id.tv_tiku_ptitle);
                tv_tiku_title = itemView.findViewById(R.id.tv_tiku_title);
                tv_download_time = itemView.findViewById(R.id.tv_download_time);
                myItemView = itemView;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_tiku_download_record,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if(tikuRecordList == null && tikuRecordList.size() == 0) return;

            MyViewHolder myViewHolder = (MyViewHolder) holder;
            TiKuRecordBean tiKuRecordBean = tikuRecordList.get(position);
            if(tiKuRecordBean == null) return;

            // Blank titles and download times are shown as "-" rather than as empty text.
            if(TextUtils.isEmpty(tiKuRecordBean.getPtitle())){
                myViewHolder.tv_tiku_ptitle.setText("-");
            }else {
                myViewHolder.tv_tiku_ptitle.setText(tiKuRecordBean.getPtitle());
            }

            if(TextUtils.isEmpty(tiKuRecordBean.getTitle())){
                myViewHolder.tv_tiku_title.setText("-");
            }else {
                myViewHolder.tv_tiku_title.setText(tiKuRecordBean.getTitle());
            }

            if(TextUtils.isEmpty(tiKuRecordBean.getDowntime())){
                myViewHolder.tv_download_time.setText("下载时间:-");
            }else {
                myViewHolder.tv_download_time.setText("下载时间: "+tiKuRecordBean.getDowntime());
            }

            myViewHolder.myItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens only when the map holds a non-empty path for this record's kejian_id.
                    // The "file does not exist" toast depends on the map entry alone; whether the
                    // file is actually on disk is not checked here.
                    if(filePathMap != null && tiKuRecordBean.getKejian_id() != null && filePathMap.containsKey(tiKuRecordBean.getKejian_id())&& !TextUtils.isEmpty(filePathMap.get(tiKuRecordBean.getKejian_id()))){
                        //打开文件
                        openFile(filePathMap.get(tiKuRecordBean.getKejian_id()));
                    }else {
                        ToastUtils.showShort("文件不存在");
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return tikuRecordList==null?0:tikuRecordList.size();
        }
    }

    private void openFile(String filePath) {

        // Below Android 6.0 (API 23) neither branch runs, so the tap has no effect. Without the
        // write-settings grant, the user is sent to the system screen for this package. The file
        // is not opened afterwards, so a new tap is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);

            } else {
                Logg.e("===打开文件777==="+filePath);
                // The extension passed on comes from FileUtil.getFileType applied to the path.
                openExternalFilesDirDocument(filePath, FileUtil.getFileType(filePath));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a refusal is reported; a granted permission shows nothing and does not reopen the
        // file.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(getApplicationContext())) {
                    ToastUtils.showShort("您拒绝了权限");
                }
            }
        }
    }


    /**
     * 打开指定路径的读取文件
     *
     * @param filePath 文件路径
     * @param extension 文件扩展名
     */
    private void openExternalFilesDirDocument(String filePath, String extension) {
        // Both the engine state and support for the extension are checked before PreviewActivity
        // receives the path and extension.
        if (isInit) {
            if (TbsFileInterfaceImpl.canOpenFileExt(extension)) {
                PreviewActivity.start(DownloadFileRecordActivity.this, filePath, extension);
            } else {
                ToastUtils.showShort("不支持打开该类型的文件");
            }

        } else {//引擎未初始化成功，无法预览
            ToastUtils.showShort("Engine未初始化成功，无法打开文件");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_all_course_record;
    }
}
