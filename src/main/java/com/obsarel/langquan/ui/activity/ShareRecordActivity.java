/*
 * Loads the current user's invitation records from the API and lists them in a RecyclerView, with
 * a nickname, an invitation time and an avatar on each row. onCreate starts the request and keeps
 * its Disposable, which onDestroy disposes. A successful non-empty result creates a
 * ShareRecordAdapter over the returned list. An empty result or a request failure gives a toast. A
 * "401" code clears the stored header and sends the user back to login.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.ShareRecordBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ShareRecordActivity extends Base2Activity {

    private ImageView ivBack;
    private TextView tv_kejian_title;
    private RecyclerView rvAllRecord;
    private Disposable shareRecordRequest;

    @Override
    protected int getLayoutRes() {
        // Reuses the course-record layout; onCreate retitles it as the invitation list.
        return R.layout.activity_all_course_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivBack = findViewById(R.id.iv_back);
        tv_kejian_title = findViewById(R.id.tv_kejian_title);
        tv_kejian_title.setText("邀请记录");
        rvAllRecord = findViewById(R.id.rv_all_course_record);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvAllRecord.setLayoutManager(manager);
        // Kept so that onDestroy cancels the request if the screen closes first.
        shareRecordRequest = getShareRecordList();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the callbacks from touching views after the activity is gone.
        if (shareRecordRequest != null) shareRecordRequest.dispose();
    }

    /**
     * Shows progress before subscribing, and hides it in both the success and the error consumer.
     * Requests carry Global.HEADER.
     */
    private Disposable getShareRecordList() {
        showProgress();
        return APIRetrofit.getDefault()
                .getShareRecordList(Global.HEADER)
                .compose(RxUtil.<BaseResult2<List<ShareRecordBean>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ShareRecordBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<ShareRecordBean>> result) throws Exception {
                        hideProgress();
                        if (result.isSuccess()) {
                            // A null or empty list sets no adapter, so the list stays blank and
                            // only a toast appears.
                            if (result.getData() != null && result.getData().size() != 0) {
                                ShareRecordAdapter adapter = new ShareRecordAdapter(ShareRecordActivity.this, result.getData());
                                rvAllRecord.setAdapter(adapter);
                            } else {
                                ToastUtils.showShort("暂无邀请记录");
                            }
                        } else if (result.getCode().equals("401")) {
                            //凭证失效，重新登录
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            // The "Relogin" extra tells LoginActivity that the login was lost
                            // through a 401. ActiviceCollector.finishAll() closes the collected
                            // activities, and finish() closes this one as well.
                            Intent intent = new Intent(ShareRecordActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            finish();
                        } else {
                            // Any other failure code shows the server's message as it is.
                            ToastUtils.showShort(result.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // Network or parsing errors print the stack trace and show a fixed failure
                        // toast.
                        ToastUtils.showShort("获取邀请记录失败");
                    }
                });
    }


    //邀请记录列表适配
    class ShareRecordAdapter extends RecyclerView.Adapter {

        private Context mContext;
        /**
         * The empty list is replaced by whatever the constructor receives, which may be null; the
         * bind and count methods guard against null.
         */
        private List<ShareRecordBean> shareRecordList = new ArrayList<>();

        public ShareRecordAdapter(Context context, List<ShareRecordBean> list) {
            mContext = context;
            this.shareRecordList = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_share_record, parent, false);
            return new ShareRecordAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Guards against a null or empty list before calling get().
            if (shareRecordList == null || shareRecordList.size() == 0)
                return;
            ShareRecordAdapter.MyViewHolder myViewHolder = (ShareRecordAdapter.MyViewHolder) holder;
            ShareRecordBean bean = shareRecordList.get(position);
            if (bean == null)
                return;

            //绑定数据
            if (TextUtils.isEmpty(bean.getNickname())) {
                // A missing nickname shows "-" so the row is never left with a recycled name.
                myViewHolder.tv_share_nickname.setText("-");
            } else {
                myViewHolder.tv_share_nickname.setText(bean.getNickname());
            }

            if (TextUtils.isEmpty(bean.getJointime_text())) {
                // A missing join time still shows the label, followed by "-".
                myViewHolder.tv_share_time.setText("邀请时间:" + "-");
            } else {
                myViewHolder.tv_share_time.setText("邀请时间: " + bean.getJointime_text());
            }

            // Without an avatar URL, no image is loaded and the recycled row's earlier avatar is
            // cleared.
            if (!TextUtils.isEmpty(bean.getAvatar())) {
                //设置头像
                GlideUtil.loadImg(bean.getAvatar(), myViewHolder.iv_share_avatar);
            } else {
                Glide.with(mContext).clear(myViewHolder.iv_share_avatar);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return shareRecordList == null ? 0 : shareRecordList.size();
        }

        /**
         * Looks up the row's three views once, so binding does not repeat findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_share_time, tv_share_nickname;
            private ImageView iv_share_avatar;
            private View myItemView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_share_time = itemView.findViewById(R.id.tv_share_time);
                tv_share_nickname = itemView.findViewById(R.id.tv_share_nickname);
                iv_share_avatar = itemView.findViewById(R.id.iv_share_avatar);
                this.myItemView = itemView;
            }
        }
    }
}
