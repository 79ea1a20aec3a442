/*
 * Builds the personal-center tab: it inflates the profile layout, wires its rows to other screens
 * and fills them from four network requests made through APIRetrofit and composed with
 * RxUtil.subIoObMain. The reply count is requested once when the view is created. User info,
 * course records and the suggestion list are requested again in every onResume, and course records
 * also whenever the tab becomes visible to the user. Each request's Disposable is kept in a field
 * and disposed in onDestroyView. The red point depends on replyNum and the count stored under
 * "REPLY_NUM": tapping the reply-record row stores the current count, so the point stays hidden
 * until the server count grows.
 */
package com.obsarel.langquan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.dao.bean.ReplySuggestionBean;
import com.obsarel.langquan.dao.bean.UserInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.ui.activity.AboutUsActivity;
import com.obsarel.langquan.ui.activity.AddressManageActivity;
import com.obsarel.langquan.ui.activity.AllRecordActivity;
import com.obsarel.langquan.ui.activity.CouponActivity;
import com.obsarel.langquan.ui.activity.DownloadFileRecordActivity;
import com.obsarel.langquan.ui.activity.OrderListActivity;
import com.obsarel.langquan.ui.activity.PersonalInfoActivity;
import com.obsarel.langquan.ui.activity.ReplyRecordActivity;
import com.obsarel.langquan.ui.activity.ShareRecordActivity;
import com.obsarel.langquan.ui.activity.SuggestionsActivity;
import com.obsarel.langquan.ui.activity.store.ShoppingCarActivity;
import com.obsarel.langquan.ui.adapter.CourseRecordAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseFragment for setOnClickListener, startActivity(Class), hideProgress and the
 * onClick hook that it overrides.
 */
public class Home4Fragment extends BaseFragment {

    private RoundedImageView ivMyHeader;
    private TextView tvNickName, tvSchoolName, tvGrade, tvPersonalInfo, tvAllRecord;
    private RelativeLayout rlShoppingCar, rlOrderManage, rlAddressManage, rlCoupon, rlAboutUs, rl_download_record,
            rl_share_record, rl_suggestions, rl_fankui_record;
    private RecyclerView rlvCourseRecord;
    /**
     * Holds the data from the latest successful user-info response and is null until one arrives;
     * onClick ignores taps on the personal-info link while it is null.
     */
    private UserInfo userInfo;
    /**
     * Replaced by the server list on each successful response, so it can become null if the
     * response carries no data; the scan below checks for that.
     */
    private List<ReplySuggestionBean> replySuggestionList = new ArrayList<>();
    private TextView tv_red_point;
    private boolean showRedPoint = false;
    /**
     * Latest reply count from the server; it stays 0 until a response arrives, and a null count is
     * also mapped to 0.
     */
    private Integer replyNum = 0;
    /**
     * Count stored under "REPLY_NUM", read once per view creation and compared with replyNum to
     * decide whether the red point shows.
     */
    private Integer localReply = 0;
    private LinearLayout llMall;
    /**
     * Each field keeps the handle of the most recent request of its kind, so onDestroyView can
     * dispose it.
     */
    private Disposable userInfoRequest, courseRecordRequest, replyNumRequest, replyListRequest;


    /**
     * Returns a new fragment on every call, so each MainActivity holds its own tab with fresh
     * view fields and state.
     */
    public static Home4Fragment newInstance() {
        Home4Fragment fragment = new Home4Fragment();
        Bundle bundle = new Bundle();
        // The bundle is empty and no arguments are read back anywhere in this class.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        //初始化控件
        ivMyHeader = view.findViewById(R.id.my_avatar);
        tvNickName = view.findViewById(R.id.my_name);
        tvSchoolName = view.findViewById(R.id.my_school);
        tvGrade = view.findViewById(R.id.tv_my_grade);
        tvPersonalInfo = view.findViewById(R.id.tv_personal_info);
        tvAllRecord = view.findViewById(R.id.tv_all_course_record);
        rlShoppingCar = view.findViewById(R.id.rl_shopping_car);
        rlOrderManage = view.findViewById(R.id.rl_order_manage);
        rlAddressManage = view.findViewById(R.id.rl_address_manage);
        rlCoupon = view.findViewById(R.id.rl_coupon);
        rlAboutUs = view.findViewById(R.id.rl_about_us);
        rl_download_record = view.findViewById(R.id.rl_download_record);
        rl_share_record = view.findViewById(R.id.rl_share_record);
        rl_suggestions = view.findViewById(R.id.rl_suggestions);
        rl_fankui_record = view.findViewById(R.id.rl_fankui_record);
        rlvCourseRecord = view.findViewById(R.id.rlv_course_record);
        tv_red_point = view.findViewById(R.id.tv_red_point);
        llMall = view.findViewById(R.id.ll_mall);
        // Global.IS_SHOW gates the mall section: 0 hides it, 1 shows it, and any other value
        // leaves the visibility set in the layout.
        if (Global.IS_SHOW == 0) {
            llMall.setVisibility(View.GONE);
        } else if (Global.IS_SHOW == 1) {
            llMall.setVisibility(View.VISIBLE);
        }
        localReply = Arad.preferences.getInteger("REPLY_NUM");
        // A missing stored count comes back as null here; without this fallback the comparison in
        // getReplyNum would unbox null and throw.
        if (localReply ==null){
            localReply = 0;
        }
        // Requested only here and not in onResume, so replyNum, localReply and the red point are
        // refreshed only when the view is created again.
        replyNumRequest = getReplyNum();

        //RecyclerView设置横向布局
        rlvCourseRecord.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Must run after every view field above is assigned, because setListeners passes those
        // fields.
        setListeners();
        return view;
    }

    /**
     * Requests course records with the fixed arguments "1" and "10000". An empty list hides the
     * list and the "all records" link, a non-empty list shows both and installs a new adapter, and
     * a request failure hides them the same way as an empty list. A server error only shows its
     * message and leaves the views as they were.
     */
    private Disposable getCourseRecord() {
        return APIRetrofit.getDefault().getCourseRecord(Global.HEADER, "1", "10000")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<CourseDetail.CourseInfo>>>() {
                    @Override
                    public void accept(BaseResult2<List<CourseDetail.CourseInfo>> listBaseResult2) throws Exception {
                        hideProgress();
                        if (listBaseResult2.isSuccess()) {
                            if (listBaseResult2.getData().size() == 0) {
                                // setUserVisibleHint can start this request before onCreateView
                                // has assigned the views, so they may still be null when the
                                // response arrives.
                                if (rlvCourseRecord != null && tvAllRecord != null) {

                                    rlvCourseRecord.setVisibility(View.GONE);
                                    // INVISIBLE keeps the link's space in the layout, while GONE
                                    // collapses the list entirely.
                                    tvAllRecord.setVisibility(View.INVISIBLE);
                                }

                            } else if (rlvCourseRecord != null && tvAllRecord != null) {
                                // Restores views that an earlier empty or failed result hid.
                                if (rlvCourseRecord.getVisibility() != View.VISIBLE) {
                                    rlvCourseRecord.setVisibility(View.VISIBLE);
                                }
                                if (tvAllRecord.getVisibility() != View.VISIBLE) {
                                    tvAllRecord.setVisibility(View.VISIBLE);
                                }
                                // A fresh adapter is built for each response and replaces the
                                // previous one on the list.
                                CourseRecordAdapter adapter = new CourseRecordAdapter(getContext(), listBaseResult2.getData());
                                rlvCourseRecord.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        if (rlvCourseRecord != null && tvAllRecord != null) {

                            rlvCourseRecord.setVisibility(View.GONE);
                            tvAllRecord.setVisibility(View.INVISIBLE);
                            Logg.e("==课程记录==失败==");
                        }
                    }
                });

    }


    //todo: 从别的页面跳转回来时，界面刷新
    @Override
    public void onResume() {
        super.onResume();
        userInfoRequest = getUserInfo();
        courseRecordRequest = getCourseRecord();
        replyListRequest = getReplySuggestionList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager-style host can call this before the view exists, or while a request from
        // onResume is still running; the new request's handle replaces the previous one in
        // courseRecordRequest.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //页面可见时，刷新课程记录
            courseRecordRequest = getCourseRecord();
        }
    }

    /*获取意见反馈的回复数量*/
    private Disposable getReplyNum() {
        return APIRetrofit.getDefault().getReplyNum(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<Integer>>() {
                    @Override
                    public void accept(BaseResult2<Integer> listBaseResult2) throws Exception {
                        hideProgress();
                        if (listBaseResult2.isSuccess()) {
                            replyNum = listBaseResult2.getData();
                            if (replyNum == null){
                                replyNum = 0;
                            }
                            // The red point shows only when the server count is above the count
                            // stored under "REPLY_NUM"; for example, stored 3 and server 5 shows
                            // it, and stored 5 and server 5 hides it. Opening the replies
                            // (rl_fankui_record) stores this count under that key.
                            if (localReply < replyNum){
                                tv_red_point.setVisibility(View.VISIBLE);
                            }else {
                                tv_red_point.setVisibility(View.GONE);
                            }

                        } else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                    }
                });
    }

    /*获取意见反馈列表*/
    private Disposable getReplySuggestionList() {
        return APIRetrofit.getDefault().getReplySuggestionList(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ReplySuggestionBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<ReplySuggestionBean>> listBaseResult2) throws Exception {
                        hideProgress();
                        if (listBaseResult2.isSuccess()) {
                            replySuggestionList = listBaseResult2.getData();
                        } else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                        // A null or empty list returns at once, and the scan skips null entries
                        // and null statuses.
                        if (replySuggestionList != null && replySuggestionList.size() != 0) {
                            for (int i = 0; i < replySuggestionList.size(); i++) {
                                if (replySuggestionList.get(i) != null) {
                                    if (replySuggestionList.get(i).getStatus() != null) {
                                        if (replySuggestionList.get(i).getStatus() == 2) { //2 回复
                                            showRedPoint = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            return;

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
     * Registers this fragment as the click handler for each listed view, so a view must be listed
     * here for its branch in onClick to run.
     */
    private void setListeners() {
        setOnClickListener(tvPersonalInfo, tvAllRecord,
                rlShoppingCar, rlOrderManage, rlAddressManage,
                rlCoupon, rlAboutUs, rl_download_record, rl_share_record,
                rl_suggestions, rl_fankui_record);
    }


    @Override
    public void onClick(View v) {
        if (v == tvPersonalInfo) { //个人资料：修改头像+昵称
            // The gender comes from userInfo, so this tap does nothing until getUserInfo has
            // succeeded at least once.
            if (userInfo != null) {
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                intent.putExtra("gender", userInfo.getGender());
                startActivity(intent);
            }
        } else if (v == tvAllRecord) {
            startActivity(AllRecordActivity.class);
        } else if (v == rlShoppingCar) {
            startActivity(ShoppingCarActivity.class);
        } else if (v == rlOrderManage) {
            startActivity(OrderListActivity.class);
        } else if (v == rlAddressManage) {
            startActivity(AddressManageActivity.class);
        } else if (v == rlCoupon) {
            startActivity(CouponActivity.class);
        } else if (v == rlAboutUs) {
            startActivity(AboutUsActivity.class);
        } else if (v == rl_download_record) {
            startActivity(DownloadFileRecordActivity.class);
        } else if (v == rl_share_record) {
            startActivity(ShareRecordActivity.class);
        } else if (v == rl_suggestions) {
            startActivity(SuggestionsActivity.class);
        } else if (v == rl_fankui_record) {
            // Storing the count before opening the reply record marks it as seen. If 4 is stored,
            // the next view creation reads localReply as 4, so the point stays hidden while the
            // server still reports 4 and shows again at 5.
            Arad.preferences.putInteger("REPLY_NUM", replyNum).flush();
            startActivity(ReplyRecordActivity.class);
        }

    }


    //todo 获取用户信息接口
    private Disposable getUserInfo() {
        return APIRetrofit.getDefault().userInfo(Global.HEADER, "")
                .compose(RxUtil.<BaseResult2<UserInfo>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<UserInfo>>() {
                    @Override
                    public void accept(BaseResult2<UserInfo> result) throws Exception {
                        hideProgress();
                        if (result.isSuccess()) {
                            userInfo = result.getData();
                            if (!TextUtils.isEmpty(result.getData().getNickname())) {
                                tvNickName.setText(result.getData().getNickname());
                            } else {
                                tvNickName.setText("");
                            }
                            if (!TextUtils.isEmpty(result.getData().getSchool_name())) {
                                tvSchoolName.setText(result.getData().getSchool_name());
                            } else {
                                tvSchoolName.setText("");
                            }
                            if (!TextUtils.isEmpty(result.getData().getGrade_category_name())) {
                                tvGrade.setText(result.getData().getGrade_category_name());
                            } else {
                                tvGrade.setText("");
                            }
                            if (!TextUtils.isEmpty(result.getData().getAvatar())) {

                                GlideUtil.loadImg(result.getData().getAvatar(), ivMyHeader);
                            }
                        } else {
                            ToastUtils.showShort(result.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取用户信息失败");
                    }
                });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userInfoRequest != null) userInfoRequest.dispose();
        if (courseRecordRequest != null) courseRecordRequest.dispose();
        if (replyNumRequest != null) replyNumRequest.dispose();
        if (replyListRequest != null) replyListRequest.dispose();
    }

}
