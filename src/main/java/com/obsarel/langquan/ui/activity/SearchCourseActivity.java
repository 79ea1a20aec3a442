/*
 * Searches courses by name and shows the results in a two-column grid. Tapping search trims the
 * entered text, rejects it if empty, and calls reqSerach, which sends it with the stored header
 * and hands the returned list to SearchListAdapter. Each grid cell shows a course title and
 * summary, and tapping a cell opens CourseDetailActivity with that course's category ids, its id
 * and its position in the results.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CourseSearch;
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

public class SearchCourseActivity extends Base2Activity {


    private ImageView iv_back_vv;
    private TextView tv_search;
    private AppCompatEditText et_word;
    private RecyclerView rcv_list;

    /**
     * Holds the shown results; reqSerach replaces its data on each successful search.
     */
    private SearchListAdapter searchListAdapter;


    private String word;

    /**
     * Holds the last successful result list; it is replaced, not appended to, so results from an
     * earlier search are dropped.
     */
    private List<CourseSearch> courseSearchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iv_back_vv = findViewById(R.id.iv_back_vv);
        tv_search = findViewById(R.id.tv_search);
        et_word = findViewById(R.id.et_word);
        rcv_list = findViewById(R.id.rcv_list);
        setOnClickListener(iv_back_vv, tv_search);

        // Two cells per row, so results fill the grid left to right, e.g. 5 results take 3 rows
        // with the last row half full.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rcv_list.setLayoutManager(layoutManager);
        searchListAdapter = new SearchListAdapter(this);
        rcv_list.setAdapter(searchListAdapter);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views are matched by reference rather than by id, so only these two fields trigger
        // actions.
        if (v == tv_search) {
            // Trimmed, so a name of only spaces is rejected before any request is sent.
            word = et_word.getText().toString().trim();
            if (TextUtils.isEmpty(word)) {
                ToastUtils.showShort("请输入课程名称");
                return;
            }
            hideProgress();
            reqSerach();
            showProgress();
        }
        if (v == iv_back_vv) {
            onBackPressed();
        }
    }

    /**
     * 搜索课程
     */
    private Disposable reqSerach() {
        // Sends the course name with the header from Global.HEADER. A 401 code clears the stored
        // header and sends the user back to login with every collected activity finished.
        return APIRetrofit2.getDefault()
                .reqSearchCourseList(Global.HEADER, word)
                .compose(RxUtil.subIoObMain())// 拦截观察处理线程
                .subscribe(new Consumer<BaseResult2<List<CourseSearch>>>() {
                    @Override
                    public void accept(BaseResult2<List<CourseSearch>> listResult2) throws Exception {
                        hideProgress();
                        if (listResult2.isSuccess()) {
                            // The whole list is replaced with the server data, so each new search
                            // replaces the grid contents.
                            courseSearchList = listResult2.getData();
                            searchListAdapter.setDataList(courseSearchList);
                        } else {
                            if (listResult2.getCode().equals("401")) {
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                Intent intent = new Intent(SearchCourseActivity.this, LoginActivity.class);
                                intent.putExtra("Relogin", "401");
                                startActivity(intent);
                                ActiviceCollector.finishAll();
                                finish();
                            } else {
                                ToastUtils.showShort(listResult2.getMsg());
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown error keeps the previous results in the grid and only shows a
                        // toast.
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("搜索课程失败");
                    }
                });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_search_course;
    }


    /**
     * Binds CourseSearch items from the adapter's mDataList into item_subject_more_list cells.
     */
    private class SearchListAdapter extends ListBaseAdapter<CourseSearch> {

        public SearchListAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            RelativeLayout rl_item;
            TextView tv_course_title;
            TextView tv_subject_summary;
            rl_item = (RelativeLayout) holder.getView(R.id.rl_item);
            tv_course_title = (TextView) holder.getView(R.id.tv_course_title);
            tv_subject_summary = (TextView) holder.getView(R.id.tv_subject_summary);
            // Kept in a final local so the click listener below opens the course bound at this
            // moment.
            final CourseSearch courseSearch = mDataList.get(position);
            tv_course_title.setText(courseSearch.getTitle());
            tv_subject_summary.setText(courseSearch.getSummary());

            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the course's grade, subject and class category
                    // ids, its id, and its index in the results.
                    Intent intent = new Intent(SearchCourseActivity.this, CourseDetailActivity.class);
                    intent.putExtra("grade_category_id", courseSearch.getGrade_category_id());
                    intent.putExtra("subject_category_id", courseSearch.getSubject_category_id());
                    intent.putExtra("class_category_id", courseSearch.getClass_category_id());
                    intent.putExtra("course_id", courseSearch.getId());
                    // Index counts from 0 in the current result list, e.g. 3 for the fourth cell.
                    intent.putExtra("position", position);
                    startActivity(intent);

                }
            });

        }

        @Override
        public int getLayoutId() {
            return R.layout.item_subject_more_list;
        }
    }


}
