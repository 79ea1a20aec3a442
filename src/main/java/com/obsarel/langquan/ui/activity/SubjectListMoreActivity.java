/*
 * Lists the courses of one subject and class category in a two-column grid. onCreate reads the ids
 * and title from the intent, shows the title twice, attaches an empty adapter and sends a single
 * request. The response fills the adapter, a 401 code sends the user back to login, and any other
 * failure shows a toast. Tapping a course opens CourseDetailActivity with that course's ids and
 * its row position.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.PageBean;
import com.obsarel.langquan.dao.bean.SubjectMore;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目列表更多
 **/

public class SubjectListMoreActivity extends Base2Activity {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_subject_title;
    private RecyclerView rcv_list;

    /**
     * All four are read from the intent as strings, but only subject_category_id and
     * class_category_id go into the request.
     */
    private String grade_category_id;
    private String subject_category_id;
    private String class_category_id;
    private String title;
    private Integer course_id;

    private SubjectListAdapter subjectAdapter;
    /**
     * Replaced as a whole by the response, and the adapter is given the same list.
     */
    private List<SubjectMore> subjectMoreList = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_subject_list_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_subject_title = findViewById(R.id.tv_subject_title);
        rcv_list = findViewById(R.id.rcv_list);

        grade_category_id = getIntent().getStringExtra("grade_category_id");
        subject_category_id = getIntent().getStringExtra("subject_category_id");
        class_category_id = getIntent().getStringExtra("class_category_id");
        // A missing course_id extra yields -1523.
        course_id = getIntent().getIntExtra("course_id", -1523);
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        tv_subject_title.setText(title);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rcv_list.setLayoutManager(gridLayoutManager);
        subjectAdapter = new SubjectListAdapter(this);
        rcv_list.setAdapter(subjectAdapter);

        setOnClickListener(iv_back);
        // The request is started before showProgress is called. Every response path in
        // reqSubjectMore calls hideProgress.
        reqSubjectMore();
        showProgress();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == iv_back) {
            // The back arrow behaves like the system back action.
            onBackPressed();
        }
    }

    private Disposable reqSubjectMore() {
        // Sends the two category ids plus the fixed strings "1" and "999999" in one request. No
        // further pages are requested.
        return APIRetrofit2.getDefault().reqSubjectMore(Global.HEADER, subject_category_id, class_category_id, "1", "999999")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<PageBean<SubjectMore>>>() {
                    @Override
                    public void accept(BaseResult2<PageBean<SubjectMore>> subjectMorePageBeanBaseResult2) throws Exception {
                        hideProgress();
                        if (subjectMorePageBeanBaseResult2.isSuccess()) {
                            PageBean<SubjectMore> data = subjectMorePageBeanBaseResult2.getData();
                            // The page's inner list becomes the adapter's whole data set.
                            subjectMoreList = data.getData();
                            subjectAdapter.setDataList(subjectMoreList);
                        } else if (subjectMorePageBeanBaseResult2.getCode().equals("401")) {
                            // Same 401 handling as the subject page: blank the stored header, open
                            // LoginActivity with a Relogin extra and finish all collected
                            // activities.
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(SubjectListMoreActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            finish();
                        } else {
                            ToastUtils.showShort(subjectMorePageBeanBaseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取课程列表失败");
                    }
                });
    }

    /**
     * Binds each SubjectMore to an item_subject_more_list row, reading from the list given through
     * setDataList.
     */
    private class SubjectListAdapter extends ListBaseAdapter<SubjectMore> {

        public SubjectListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_subject_more_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            RelativeLayout rl_item = holder.getView(R.id.rl_item);
            TextView tv_course_title = holder.getView(R.id.tv_course_title);
            TextView tv_subject_summary = holder.getView(R.id.tv_subject_summary);
            SubjectMore subjectMore = mDataList.get(position);

            // Titles longer than 13 characters get five leading spaces, so a 14-character title is
            // shown as 19 characters. Summaries follow the same rule with a limit of 15.
            if (subjectMore.getTitle().length() > 13) {
                tv_course_title.setText("     " + subjectMore.getTitle());
            } else {
                tv_course_title.setText(subjectMore.getTitle());
            }

            if (subjectMore.getSummary().length() > 15) {
                tv_subject_summary.setText("     " + subjectMore.getSummary());
            } else {
                tv_subject_summary.setText(subjectMore.getSummary());
            }

            // The listener captures this row's SubjectMore and position. The detail screen
            // therefore receives the course id, the three category ids and the row index.
            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SubjectListMoreActivity.this, CourseDetailActivity.class);
                    intent.putExtra("grade_category_id", subjectMore.getGrade_category_id());
                    intent.putExtra("subject_category_id", subjectMore.getSubject_category_id());
                    intent.putExtra("class_category_id", subjectMore.getClass_category_id());
                    intent.putExtra("course_id", subjectMore.getId());
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }
    }
}
