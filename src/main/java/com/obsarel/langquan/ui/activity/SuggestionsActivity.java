package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.UploadFileBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.RetrofitUtils;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.ui.adapter.ImagePickerAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉与建议：内容、联系电话和图片。图片先逐张上传（api/common/upload），
 * 再把得到的地址用逗号连起来随建议提交（api/user/jianyi）。
 */
public class SuggestionsActivity extends Base2Activity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    public static final int REQUEST_CODE_SELECT = 100;
    private static final int MAX_IMG_COUNT = 3;

    private EditText et_memo;
    private EditText et_mobile;
    private RecyclerView rcv_images;
    private TextView tv_submit;
    private ImagePickerAdapter adapter;
    private ArrayList<ImageItem> selImageList = new ArrayList<>();
    private List<String> fileUrls = new ArrayList<>();
    private String memo;
    private String mobile;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_suggestions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        et_memo = findViewById(R.id.et_memo);
        et_mobile = findViewById(R.id.et_mobile);
        rcv_images = findViewById(R.id.rcv_images);
        tv_submit = findViewById(R.id.tv_submit);
        setHeadTitle("投诉与建议");

        adapter = new ImagePickerAdapter(this, selImageList, MAX_IMG_COUNT);
        adapter.setOnItemClickListener(this);
        rcv_images.setLayoutManager(new GridLayoutManager(this, 4));
        rcv_images.setAdapter(adapter);
        setOnClickListener(tv_submit);
    }

    /**
     * 只有最后的“添加”格打开图片选择；它在已选图片之后
     */
    @Override
    public void onItemClick(View view, int position) {
        if (rcv_images.getChildAdapterPosition(view) == selImageList.size()) {
            ImagePicker.getInstance().setSelectLimit(MAX_IMG_COUNT - selImageList.size());
            Intent intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 是图片选择返回所选图片的结果码
        if (data != null && resultCode == 1004 && requestCode == REQUEST_CODE_SELECT) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null) {
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_submit) {
            memo = et_memo.getText().toString().trim();
            mobile = et_mobile.getText().toString().trim();
            if (TextUtils.isEmpty(memo)) {
                ToastUtils.showShort("请输入投诉与建议内容");
                return;
            }
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.showShort("请输入手机号");
                return;
            }
            fileUrls.clear();
            showProgress();
            uploadFile(0);
        }
    }

    /**
     * 上传第 index 张图片，成功后接着传下一张；全部传完后提交建议
     */
    private Disposable uploadFile(final int index) {
        if (index >= selImageList.size()) {
            return submitSuggestion();
        }
        return APIRetrofit.getDefault()
                .uploadFile(Global.HEADER, RetrofitUtils.createImagePart("file", selImageList.get(index).uri.getPath()))
                .compose(RxUtil.<BaseResult2<UploadFileBean>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<UploadFileBean>>() {
                    @Override
                    public void accept(BaseResult2<UploadFileBean> baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            fileUrls.add(baseResult2.getData().getUrl());
                            uploadFile(index + 1);
                        } else {
                            hideProgress();
                            onFailure(baseResult2);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("上传图片失败");
                    }
                });
    }

    /**
     * 提交投诉与建议
     */
    private Disposable submitSuggestion() {
        return APIRetrofit.getDefault()
                .submitSuggestion(Global.HEADER, mobile, memo, TextUtils.join(",", fileUrls))
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());
                            finish();
                        } else {
                            onFailure(baseResult2);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("提交失败，请重试");
                    }
                });
    }

    private void onFailure(BaseResult2 baseResult2) {
        if (baseResult2.getCode().equals("401")) { //token过期
            Global.HEADER = "";
            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
            Intent intent = new Intent(SuggestionsActivity.this, LoginActivity.class);
            intent.putExtra("Relogin", "401");
            startActivity(intent);
            ActiviceCollector.finishAll();
            finish();
        } else {
            ToastUtils.showShort(baseResult2.getMsg());
        }
    }
}
