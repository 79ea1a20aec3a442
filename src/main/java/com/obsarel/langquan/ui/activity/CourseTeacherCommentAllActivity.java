/*
 * Shows a course's full comment list under a grid of labels handed in by the launching screen.
 * onCreate reads the course id and label list from the intent extras, fills a four-column label
 * grid, then asks the server for that course's comments in a single large page. Only after a
 * successful response does the handler build the comment list's layout manager and adapter. Each
 * comment row builds its own nested four-column label grid from the comment's comma-separated
 * tags. Both adapters read their items from mDataList, which setDataList fills.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.dao.bean.PageBean;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseTeacherCommentAllActivity extends Base2Activity {

    private ImageView iv_back;

    private RecyclerView rcv_labels;
    private RecyclerView rcv_comment_list;

    /**
     * Replaced by the intent's "labelList" extra when extras exist; otherwise it stays empty and
     * the top grid shows nothing.
     */
    private ArrayList<String> labelList = new ArrayList<>();

    private LabeListAdapter labelAdapter;
    private CommentListAdapter commentListAdapter;
    /**
     * Set from the "course_id" extra; Bundle.getInt returns 0 when the bundle exists but lacks
     * that key.
     */
    private Integer course_id;
    /**
     * The success handler replaces this whole list with the page's data rather than appending to
     * it.
     */
    protected List<CourseDetail.CommentInfo> commentInfoList = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_course_teacher_comment_all;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iv_back = findViewById(R.id.iv_back);
        rcv_labels = findViewById(R.id.rcv_labels);
        rcv_comment_list = findViewById(R.id.rcv_comment_list);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            course_id = bundle.getInt("course_id");
            labelList = (ArrayList<String>) bundle.getSerializable("labelList");
        }

        labelAdapter = new LabeListAdapter(this);
        // Four labels per row; longer label lists wrap onto further rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rcv_labels.setLayoutManager(gridLayoutManager);
        rcv_labels.setAdapter(labelAdapter);
        labelAdapter.setDataList(labelList);

        setOnClickListener(iv_back);
        // The request is sent before showProgress runs; the success and error handlers both call
        // hideProgress.
        reqCommentInfo();
        showProgress();
    }

    /**
     * 获取评论列表
     */
    private Disposable reqCommentInfo() {
        // Requests page "1" with a page size of "999999", so the whole comment list arrives in one
        // response instead of being paged.
        return APIRetrofit2.getDefault()
                .reqCommentList(Global.HEADER,
                        course_id,
                        "1",
                        "999999")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<PageBean<CourseDetail.CommentInfo>>>() {
                               @Override
                               public void accept(BaseResult2<PageBean<CourseDetail.CommentInfo>> baseResult2) throws Exception {
                                   hideProgress();
                                   if (baseResult2.isSuccess()) {
                                       PageBean<CourseDetail.CommentInfo> commentList = baseResult2.getData();
                                       // A successful result with null data leaves the comment
                                       // list without an adapter, so the list stays empty; a
                                       // failed result shows the server's message in a toast
                                       // instead.
                                       if (commentList != null) {
                                           commentInfoList = commentList.getData();
                                           // A new layout manager and adapter are created on each
                                           // successful response, replacing any that were set
                                           // earlier.
                                           LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CourseTeacherCommentAllActivity.this);
                                           rcv_comment_list.setLayoutManager(linearLayoutManager);
                                           commentListAdapter = new CommentListAdapter(CourseTeacherCommentAllActivity.this);
                                           rcv_comment_list.setAdapter(commentListAdapter);
                                           commentListAdapter.setDataList(commentInfoList);
                                       }
                                   } else {
                                       ToastUtils.showShort(baseResult2.getMsg());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgress();
                                throwable.printStackTrace();
                                // Network or parsing errors print the stack trace and show a fixed
                                // toast.
                                ToastUtils.showShort("获取课程详情失败");
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on other views are passed only to the superclass handler.
        if (v == iv_back) {
            onBackPressed();
        }
    }

    private class CommentListAdapter extends ListBaseAdapter<CourseDetail.CommentInfo> {

        public CommentListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_rlv_course_teacher_comment_all;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, final int position) {

            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_time = holder.getView(R.id.tv_time);
            TextView tv_pingjia_custom = holder.getView(R.id.tv_pingjia_custom);
            RecyclerView rcv_labels = holder.getView(R.id.rcv_labels);

            // position indexes the list that setDataList received, which is commentInfoList.
            final CourseDetail.CommentInfo dataBean = mDataList.get(position);
            tv_name.setText(dataBean.getUser_name());
            tv_time.setText(dataBean.getComment_time());
            tv_pingjia_custom.setText(dataBean.getContent());
            // The content text is still set, but the view is hidden while keeping its space in the
            // row layout.
            tv_pingjia_custom.setVisibility(View.INVISIBLE);

            // Each bind creates a fresh grid and adapter, so a recycled row never shows the
            // previous comment's labels.
            rcv_labels.setLayoutManager(new GridLayoutManager(CourseTeacherCommentAllActivity.this, 4));
            LabeListAdapter labeListAdapter = new LabeListAdapter(CourseTeacherCommentAllActivity.this);
            rcv_labels.setAdapter(labeListAdapter);

            // Tag parsing is wrapped in try so that a failure there still leaves the row's name,
            // time and content in place.
            try {
                String dataTags = dataBean.getTags();
                if (!TextUtils.isEmpty(dataTags)) {
                    // Tags "a,b,c" become three labels; null or empty tags leave the nested
                    // adapter with no data.
                    labeListAdapter.setDataList(Arrays.asList(dataTags.split(",")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by both the page-level label grid and each comment row's nested grid; each item is one
     * label string.
     */
    private class LabeListAdapter extends ListBaseAdapter<String> {

        public LabeListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_teacher_info_label;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_label = holder.getView(R.id.tv_label);
            tv_label.setText(mDataList.get(position));
        }
    }
}
