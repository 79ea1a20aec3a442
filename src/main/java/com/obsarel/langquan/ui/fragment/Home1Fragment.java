/*
 * Builds the home tab: a banner carousel, a three-column course grid and a silent user-info
 * refresh, each loaded over the network with RxJava and delivered on the main thread. onCreate
 * makes the message handler before onCreateView starts the banner and course requests, because a
 * successful banner response schedules the first auto-advance on that handler. The auto-advance
 * loop runs through handlerMessage and shares currIndex with the page-change listener, so manual
 * swipes and timed ticks move the same position. The three request Disposables are kept so
 * onDestroyView can cancel them once the views are gone.
 */
package com.obsarel.langquan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.Banner;
import com.obsarel.langquan.dao.bean.CourseBean;
import com.obsarel.langquan.dao.bean.SubjectBean;
import com.obsarel.langquan.dao.bean.UserInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.activity.GuidActivity;
import com.obsarel.langquan.ui.activity.LoginActivity;
import com.obsarel.langquan.ui.activity.SearchCourseActivity;
import com.obsarel.langquan.ui.activity.WebViewActivity;
import com.obsarel.langquan.ui.adapter.CourseAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.HandlerUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class Home1Fragment extends BaseFragment implements HandlerUtil.OnReceiveMessageListener {


    /**
     * Message id for the banner auto-advance; it is only compared with msg.what in handlerMessage
     * and used to post or remove the delayed tick.
     */
    private static final int WHAT_AD_CHANGE = 21031052;
    private HandlerUtil.HandlerHolder handler;
    private TextView vUnreadCount;
    private RecyclerView rvCourse;
    private ImageView iv_notice;
    private List<CourseBean> courseBeanList = new ArrayList<>();
    private List<SubjectBean> subjectBeanList = new ArrayList<>();
    private RelativeLayout rl_search;
    private UserInfo userInfo;
    private ViewPager vp;
    private List<Banner> bannerList = new ArrayList<>();
    /**
     * Index of the banner page shown; written by both the timer tick and onPageSelected, and reset
     * to 0 when it runs past the last banner.
     */
    private int currIndex = 0;
    private VpAdapter adapter;
    private ImageView iv_back_vv;
    private Disposable bannerRequest, courseRequest, userInfoRequest;

    @Override
    public void handlerMessage(Message msg) {
        // Every tick first removes any pending tick so only one chain runs, then wraps the index
        // and reposts itself in 5000 ms. With 3 banners and currIndex 2, it becomes 3, is reset to
        // 0, and the pager scrolls back to the first page.
        switch (msg.what) {
            case WHAT_AD_CHANGE:
                handler.removeMessages(WHAT_AD_CHANGE);
                try {
                    currIndex++;

                    if (currIndex >= bannerList.size()) {
                        currIndex = 0;
                    }
                    vp.setCurrentItem(currIndex, true);
                    handler.sendEmptyMessageDelayed(WHAT_AD_CHANGE, 5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public Home1Fragment() {
    }

    public static Home1Fragment newInstance() {
        // A new fragment on every call, so each MainActivity holds its own tab.
        Home1Fragment fragment = new Home1Fragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this fragment as the listener whose handlerMessage receives the posted messages;
        // it must exist before onCreateView, where the banner callback may post to it.
        handler = new HandlerUtil.HandlerHolder(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home1, container, false);
        rvCourse = view.findViewById(R.id.rv_fragment_course);
        iv_back_vv = view.findViewById(R.id.iv_back_vv);
        // Only 0 hides and 1 shows the back button; any other value leaves the visibility set in
        // the layout.
        if (Global.IS_SHOW == 0){
            iv_back_vv.setVisibility(View.INVISIBLE);
        }else if (Global.IS_SHOW == 1){
            iv_back_vv.setVisibility(View.VISIBLE);
        }
        iv_notice = view.findViewById(R.id.iv_shopping_market_cart);
        rl_search = view.findViewById(R.id.rl_search);
        vUnreadCount = view.findViewById(R.id.vUnreadCount);
        vp = view.findViewById(R.id.vp);
        adapter = new VpAdapter();
        vp.setAdapter(adapter);
        setListeners();
        // Both requests start each time the view is created, and their Disposables are kept so
        // onDestroyView can cancel them.
        bannerRequest = reqBannerList();
        courseRequest = courseCenter();
        return view;
    }

    private void setListeners() {
        setOnClickListener(iv_notice, rl_search,iv_back_vv);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currIndex in step with swipes makes the next tick continue from the page
                // the user chose: after a swipe to page 2 the next tick shows page 3.
                currIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the search bar and the back button have cases; a click on iv_notice does nothing
        // here.
        switch (v.getId()) {
            case R.id.rl_search:
                startActivity(SearchCourseActivity.class);
                break;
            case R.id.iv_back_vv:
                startActivity(GuidActivity.class);
                // The host activity is closed after the guide screen is opened, so Back does not
                // return to it.
                getActivity().finish();
                break;
        }
    }


    /**
     * Pages come straight from bannerList, so replacing that list and calling notifyDataSetChanged
     * is how new banners appear.
     */
    private class VpAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new full-size ImageView added to the container, and that view is
            // itself the page object, which is why isViewFromObject compares by identity.
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            GlideUtil.loadImg(bannerList.get(position).getAd_image(), iv);
            container.addView(iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banners with an empty or null ad_url are not clickable; otherwise the URL is
                    // passed to WebViewActivity under the "ad_url" extra.
                    if (!TextUtils.isEmpty(bannerList.get(position).getAd_url())){
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("ad_url", bannerList.get(position).getAd_url());
                        startActivity(intent);
                    }
                }
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private Disposable reqBannerList() {
        return APIRetrofit2.getDefault().reqBannerList(Global.HEADER, 1)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Banner>>>() {
                    @Override
                    public void accept(BaseResult2<List<Banner>> listBaseResult2) throws Exception {
                        hideProgress();
                        // The whole list is replaced, not merged, so the adapter's count follows
                        // the latest successful response; a failed one keeps the current banners.
                        if (listBaseResult2.isSuccess()) {
                            bannerList = listBaseResult2.getData();
                            adapter.notifyDataSetChanged();
                            handler.sendEmptyMessageDelayed(WHAT_AD_CHANGE, 5000);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * 课程中心
     */
    private Disposable courseCenter() {
        // Course categories come back as a list of CourseBean, each holding its own list of
        // subjects; they are flattened into one list for the grid with a title slot in front of
        // each category.
        return APIRetrofit.getDefault().courseCenter(Global.HEADER, "")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<CourseBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<CourseBean>> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            List<CourseBean> list = result2.getData();
                            courseBeanList = list;
                            if (!isDataEmpty(list)) {
                                // Three columns; the layout manager is only set when the response
                                // has at least one category.
                                GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 3);
                                //给recyclerView 设置布局管理器
                                rvCourse.setLayoutManager(mGridLayoutManager);

                                if (courseBeanList != null) {
                                    if (courseBeanList.size() > 0) {
                                        // Cleared before refilling so a repeated response does not
                                        // add the same subjects twice.
                                        subjectBeanList.clear();
                                        for (int i = 0; i < courseBeanList.size(); i++) {
                                            for (int j = 0; j < courseBeanList.get(i).getList().size(); j++) {
                                                subjectBeanList.add(courseBeanList.get(i).getList().get(j));
                                            }
                                        }
                                        CourseAdapter mHomeCourseAdapter = new CourseAdapter(getContext(), subjectBeanList);

                                        // Each title position counts every earlier title and
                                        // subject. With categories of 3 and 2 subjects, the first
                                        // title is at 0, its subjects fill 1 to 3, and the second
                                        // title is at 0 + 3 + 1 = 4.
                                        int position = 0;
                                        for (int i = 0; i < courseBeanList.size(); i++) {
                                            if (i == 0) {
                                                position = i;
                                                mHomeCourseAdapter.addTitle(position, courseBeanList.get(0).getName());
                                            } else {
                                                position += courseBeanList.get(i - 1).getList().size() + 1;
                                                mHomeCourseAdapter.addTitle(position, courseBeanList.get(i).getName());
                                            }
                                        }
                                        rvCourse.setAdapter(mHomeCourseAdapter);
                                    }
                                }
                            }
                        } else {
                            // A failed response shows the server message; a network error shows a
                            // fixed text instead.
                            ToastUtils.showShort(result2.getMsg());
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

    @Override
    public void onResume() {
        super.onResume();
        // User info is fetched again on every resume, so the shared Global.USER_INFO follows the
        // latest server data.
        userInfoRequest = getUserInfo();
    }

    private Disposable getUserInfo() {
        return APIRetrofit.getDefault().userInfo(Global.HEADER, "")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<UserInfo>>() {
                    @Override
                    public void accept(BaseResult2<UserInfo> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            userInfo = result2.getData();
                            Global.USER_INFO = userInfo;
                        } else if (result2.getCode().equals("401")) {
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            getActivity().finish();
                        } else {
                            ToastUtils.showShort(result2.getMsg());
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
        // Disposing stops pending callbacks from reaching views and the adapter after the view is
        // destroyed; each field is null-checked because a request may not have started yet.
        if (bannerRequest != null) bannerRequest.dispose();
        if (courseRequest != null) courseRequest.dispose();
        if (userInfoRequest != null) userInfoRequest.dispose();
    }
}
