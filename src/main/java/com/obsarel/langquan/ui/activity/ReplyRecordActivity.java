/*
 * Shows the user's feedback history. onCreate sets up a vertical list and calls
 * getReplySuggestionList, which fetches records using Global.HEADER and installs a
 * ReplyRecordAdapter only when the result is non-empty. Each row shows the submitted text and the
 * reply, with placeholders when either is empty. It also shows a three-column grid of attachment
 * images parsed from a comma-separated string, where entries not starting with "http" get a base
 * address put in front.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.ReplySuggestionBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.ui.adapter.ShowSuggestionPicAdapter;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/*反馈记录*/
public class ReplyRecordActivity extends Base2Activity {

    private ImageView ivBack;
    private TextView tv_kejian_title;
    private RecyclerView rvAllRecord;
    /**
     * Replaced by the server list on success. After a failure it stays the initial empty list,
     * which leads to the no-records toast.
     */
    private List<ReplySuggestionBean> replySuggestionList = new ArrayList<>();
    private ShowSuggestionPicAdapter showSuggestionPicAdapter;
    /**
     * Base for relative attachment paths. Its last character is dropped before joining, so a path
     * that starts with "/" joins with a single slash.
     */
    private String picUrl = "https://app.example/";
    /**
     * Rebuilt for every bound row, so it holds only the most recently bound row's images.
     */
    private List<String> picList = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        // Reuses the course-record layout; the title text is set in onCreate.
        return R.layout.activity_all_course_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivBack = findViewById(R.id.iv_back);
        tv_kejian_title = findViewById(R.id.tv_kejian_title);
        tv_kejian_title.setText("反馈记录");
        rvAllRecord = findViewById(R.id.rv_all_course_record);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ReplyRecordActivity.this);
        rvAllRecord.setLayoutManager(linearLayoutManager);
        getReplySuggestionList();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Disposable getReplySuggestionList() {
        // Both callbacks call hideProgress, so the progress indicator is cleared whether the
        // request succeeds or fails.
        showProgress();
        return APIRetrofit.getDefault().getReplySuggestionList(Global.HEADER).compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ReplySuggestionBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<ReplySuggestionBean>> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            replySuggestionList = baseResult2.getData();
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }

                        // Runs after both success and failure. A null or empty list only shows a
                        // toast and leaves the list with no adapter.
                        if (replySuggestionList == null || replySuggestionList.size() == 0) {
                            ToastUtils.showShort("暂无反馈记录");
                        } else {
                            ReplyRecordAdapter adapter = new ReplyRecordAdapter(ReplyRecordActivity.this, replySuggestionList);
                            rvAllRecord.setAdapter(adapter);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取信息失败");
                    }
                });
    }

    /**
     * A non-static inner class, so binding can reach the activity's picUrl, picList and
     * showSuggestionPicAdapter.
     */
    class ReplyRecordAdapter extends RecyclerView.Adapter {

        private List<ReplySuggestionBean> replyList = new ArrayList<>();

        private Context mContext;

        public ReplyRecordAdapter(Context context, List<ReplySuggestionBean> replyList) {
            this.mContext = context;
            this.replyList = replyList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_reply_record, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (replyList == null && replyList.size() == 0) return;
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            ReplySuggestionBean replySuggestionBean = replyList.get(position);
            // A null entry returns early and leaves that row's views as they are.
            if (replySuggestionBean == null) return;

            // An empty memo shows "-" after the label instead of blank text.
            if (TextUtils.isEmpty(replySuggestionBean.getMemo())) {
                myViewHolder.tv_memo.setText("投诉与建议 内容: -");
            } else {
                myViewHolder.tv_memo.setText("投诉与建议 内容: " + replySuggestionBean.getMemo());
            }

            // An empty reply shows "暂未回复" so rows without an answer are still labelled.
            if (TextUtils.isEmpty(replySuggestionBean.getReply())) {
                myViewHolder.tv_reply.setText("后台回复: 暂未回复");
            } else {
                myViewHolder.tv_reply.setText("后台回复: " + replySuggestionBean.getReply());
            }

            picList = new ArrayList<>();
            if (!TextUtils.isEmpty(replySuggestionBean.getMessagefiles())) {
                // Each comma-separated entry becomes one image. For example, "/up/a.png" becomes
                // picUrl without its final "/" followed by "/up/a.png", while an entry already
                // starting with "http" is kept as is.
                String[] split = replySuggestionBean.getMessagefiles().split(",");
                for (int i = 0; i < split.length; i++) {
                    if (split[i].startsWith("http")) {
                        picList.add(split[i]);
                    } else {
                        picList.add(picUrl.substring(0, picUrl.length() - 1) + split[i]);
                    }
                }
            }

            // Each bind creates a new image adapter and a three-column grid manager, so the nested
            // list always shows exactly this row's picList.
            showSuggestionPicAdapter = new ShowSuggestionPicAdapter(ReplyRecordActivity.this, picList);
            myViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(ReplyRecordActivity.this, 3));
            myViewHolder.recyclerView.setHasFixedSize(true);
            myViewHolder.recyclerView.setAdapter(showSuggestionPicAdapter);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, so the row count is then 0.
            return replyList == null ? 0 : replyList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private View myItemView;
            private TextView tv_memo;
            private TextView tv_reply;
            private RecyclerView recyclerView;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_memo = itemView.findViewById(R.id.tv_memo);
                tv_reply = itemView.findViewById(R.id.tv_reply);
                recyclerView = itemView.findViewById(R.id.recyclerView);
                myItemView = itemView;
            }
        }
    }
}
