package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.adapter.LabelCommentAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师详情：课程详情页传来的 "teacher_id" 对应的老师（api/teacher/info）和他的标签（api/course/getTags）；
 * “全部评价”打开该课程（"course_id"）的全部评价
 */
public class CourseTeacherInfoActivity extends Base2Activity {

    private ImageView iv_teacher_header;
    private TextView tv_teacher_name;
    private RecyclerView rcv_labels;
    private LabelCommentAdapter labelAdapter;
    private String teacher_id;
    private ArrayList<String> labels = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_course_teacher_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iv_teacher_header = findViewById(R.id.iv_teacher_header);
        tv_teacher_name = findViewById(R.id.tv_teacher_name);
        rcv_labels = findViewById(R.id.rcv_labels);
        setHeadTitle("教师详情");
        teacher_id = getIntent().getStringExtra("teacher_id");

        // 标签一行四个，与评论列表里的标签相同
        rcv_labels.setLayoutManager(new GridLayoutManager(this, 4));
        labelAdapter = new LabelCommentAdapter(this);
        rcv_labels.setAdapter(labelAdapter);
        setOnClickListener(findViewById(R.id.tv_all_comments));

        reqTeacherInfo();
        reqLabelList();
        showProgress();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_all_comments) {
            Intent intent = new Intent(this, CourseTeacherCommentAllActivity.class);
            intent.putExtra("course_id", getIntent().getIntExtra("course_id", 0));
            intent.putExtra("labelList", labels);
            startActivity(intent);
        }
    }

    /**
     * 获取教师信息
     */
    private Disposable reqTeacherInfo() {
        return APIRetrofit2.getDefault().reqTeacherInfo(Global.HEADER, teacher_id)
                .compose(RxUtil.<BaseResult2<CourseDetail.TeacherInfo>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<CourseDetail.TeacherInfo>>() {
                    @Override
                    public void accept(BaseResult2<CourseDetail.TeacherInfo> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            CourseDetail.TeacherInfo teacherInfo = baseResult2.getData();
                            tv_teacher_name.setText(teacherInfo.getName());
                            GlideUtil.loadImg(teacherInfo.getTeacheravatar(), iv_teacher_header);
                        } else if (baseResult2.getCode().equals("401")) { //token过期
                            Global.HEADER = "";
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(CourseTeacherInfoActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            finish();
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取教师信息失败");
                    }
                });
    }

    /**
     * 获取教师标签
     */
    private Disposable reqLabelList() {
        return APIRetrofit2.getDefault().reqLabelList(Global.HEADER, teacher_id)
                .compose(RxUtil.<BaseResult2<List<String>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<String>>>() {
                    @Override
                    public void accept(BaseResult2<List<String>> baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            labels = new ArrayList<>(baseResult2.getData());
                            labelAdapter.setDataList(baseResult2.getData());
                        } else if (!baseResult2.getCode().equals("401")) { // 401 由教师信息的请求处理
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
}
