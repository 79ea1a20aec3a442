/*
 * Shows a list of course records fetched once, when the screen is created. onCreate attaches a
 * linear layout manager before starting the request, so the adapter built from a successful reply
 * can be set directly. A 401 reply clears the stored header and switches to login; other failures
 * toast the server message or a fixed text.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.ui.adapter.AllRecordAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class AllRecordActivity extends Base2Activity {
    private ImageView ivBack;
    private RecyclerView rvAllRecord;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivBack = findViewById(R.id.iv_back);
        rvAllRecord = findViewById(R.id.rv_all_course_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvAllRecord.setLayoutManager(layoutManager);
        // Unlike the address list, the request is made only here, so records are not reloaded when
        // the user returns to this screen.
        getCourseRecord();
        // Back is wired with its own listener rather than through the base onClick switch.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllRecordActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_all_course_record;
    }
    private Disposable getCourseRecord() {
        // Sends the fixed strings "1" and "10000" with the header; each success replaces the
        // adapter with one built from the returned list.
        return APIRetrofit.getDefault()
                .getCourseRecord(Global.HEADER, "1", "10000"
                ).compose(RxUtil.<BaseResult2<List<CourseDetail.CourseInfo>>>subIoObMain()
                ).subscribe(new Consumer<BaseResult2<List<CourseDetail.CourseInfo>>>() {
                    @Override
                    public void accept(BaseResult2<List<CourseDetail.CourseInfo>> baseResult) throws Exception {
                        hideProgress();
                        if (baseResult.isSuccess()) {
                            AllRecordAdapter allRecordAdapter = new AllRecordAdapter(AllRecordActivity.this,baseResult.getData());
                            rvAllRecord.setAdapter(allRecordAdapter);
                        } else if (baseResult.getCode().equals("401")) {
                            // Blanks the stored header before opening login, then finishes all
                            // collected activities and this one.
                            Arad.preferences.putString("GLOBAL_HEADER","").flush();
                            Intent intent = new Intent(AllRecordActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            finish();
                        }else{
                            ToastUtils.showShort(baseResult.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        hideProgress();
                        error.printStackTrace();
                        ToastUtils.showShort("获取观看记录失败");
                    }
                });
    }
}
