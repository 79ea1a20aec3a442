/*
 * Builds a subject home page from two network requests. One request takes a category id from the
 * launching intent, flattens that category's subject groups into a two-column grid and puts a
 * title row before each group. The other fills a banner ViewPager. Once banners arrive, the
 * handler moves the pager forward every 5000 ms. bannerList and currIndex are shared by the pager
 * adapter, the page listener and handlerMessage. onCreate also finishes every collected activity
 * and exits the process once the clock passes a fixed millisecond threshold.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.Banner;
import com.obsarel.langquan.dao.bean.CourseBean;
import com.obsarel.langquan.dao.bean.Subject;
import com.obsarel.langquan.dao.bean.SubjectBean;
import com.obsarel.langquan.dao.bean.SubjectBean1;
import com.obsarel.langquan.dao.bean.SubjectBean2;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.ui.adapter.SubjectAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.HandlerUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目首页
 **/
public class SubjectActivity extends Base2Activity implements HandlerUtil.OnReceiveMessageListener {

    /**
     * Entries from every subject group, appended in group order by getSubject and passed to
     * SubjectAdapter. The title rows are registered separately, at positions between these
     * entries.
     */
    private List<SubjectBean1> subjectBean1List = new ArrayList<>();
    private List<CourseBean> courseBeanList = new ArrayList<>();
    private List<SubjectBean> subjectBeanList = new ArrayList<>();

    private RecyclerView rvCourse;
    private RecyclerView rvSubject;
    /**
     * VpAdapter reads this list on every call and the rotation wraps at its size, so replacing the
     * list must be followed by notifyDataSetChanged.
     */
    private List<Banner> bannerList = new ArrayList<>();
    private VpAdapter adapter;

    private ViewPager vp;
    private RelativeLayout rl_search;
    private ImageView iv_notice;
    private TextView vUnreadCount;

    private ImageView ivBack;
    private SubjectBean2 subjectBean2;

    /**
     * Index of the banner page last shown. Both the rotation message and onPageSelected set it, so
     * rotation carries on from a page the user swiped to.
     */
    private int currIndex = 0;
    /**
     * The banner success callback uses this handler to start rotation, so it must be assigned
     * before that callback runs. Its messages come back to handlerMessage.
     */
    private HandlerUtil.HandlerHolder handler;

    @Override
    public void handlerMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 21031052://轮播
                // Removing any pending rotation message before queuing the next one leaves exactly
                // one pending after each step.
                handler.removeMessages(21031052);
                // With three banners, currIndex steps 0, 1, 2, 0. An empty list always yields 0.
                try {
                    //页数增加到最后一页时，重新从第一页开始轮播
                    currIndex = currIndex + 1 >= bannerList.size() ? 0 : currIndex + 1;
                    // An animated move. onPageSelected then records the same index.
                    vp.setCurrentItem(currIndex, true);
                    // Re-queues the same message, giving one page step every 5000 ms.
                    handler.sendEmptyMessageDelayed(21031052, 5000);
                } catch (Exception e) {
                    // If the page change throws, the next message is not queued, so rotation stops
                    // here.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_course_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rvSubject = findViewById(R.id.rlv);
        ivBack = findViewById(R.id.iv_back);

        iv_notice = findViewById(R.id.iv_shopping_market_cart);
        rl_search = findViewById(R.id.rl_search);
        vUnreadCount = findViewById(R.id.vUnreadCount);

        vp = findViewById(R.id.vp);
        // The adapter starts with an empty banner list, so the pager has no pages until
        // reqBannerList replaces it.
        adapter = new VpAdapter();
        vp.setAdapter(adapter);

        //跳转调用接口传值
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 0, which is still passed to getSubject.
            int subject_category_id = intent.getIntExtra("subject_category_id", 0);
            getSubject(subject_category_id);
        }

        setListeners();

        // The success callback of this request calls handler.sendEmptyMessageDelayed, and handler
        // is only assigned further down in onCreate.
        reqBannerList();

        setOnClickListener(ivBack);

        handler = new HandlerUtil.HandlerHolder(this);
        long currentTime = System.currentTimeMillis();
        Logg.e("===时间戳===" + currentTime);
        // When the current time is past this fixed millisecond value, all collected activities are
        // finished and the process is ended with System.exit(0).
        if (currentTime > 1745618400000L) {
            //在指定时间之后退出APP，闪退
            ActiviceCollector.finishAll();
            finish();
            System.exit(0);
        }
    }

    private void setListeners() {
        setOnClickListener(iv_notice, rl_search);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the rotation index in step with manual swipes.
                currIndex = position;
            }
        });
    }

    /**
     * Requests banners with the fixed argument 2. Every response hides the progress indicator, and
     * a thrown error is only printed.
     */
    private Disposable reqBannerList() {
        return APIRetrofit2.getDefault().reqBannerList(Global.HEADER, 2)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Banner>>>() {
                               @Override
                               public void accept(BaseResult2<List<Banner>> listBaseResult2) throws Exception {
                                   hideProgress();
                                   // A failure keeps the current bannerList and shows the message.
                                   if (!listBaseResult2.isSuccess()) {
                                       ToastUtils.showShort(listBaseResult2.getMsg());
                                       return;
                                   }
                                   // The field itself is reassigned, and VpAdapter picks up the
                                   // new list on its next getCount.
                                   bannerList = listBaseResult2.getData();
                                   adapter.notifyDataSetChanged();
                                   // The only place rotation is first started; handlerMessage
                                   // keeps it going after that.
                                   handler.sendEmptyMessageDelayed(21031052, 5000);
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgress();
                                throwable.printStackTrace();
                            }
                        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_search) {//搜索
            startActivity(SearchCourseActivity.class);
        }
    }

    /**
     * Builds the grid in two passes. First every group's entries are appended to subjectBean1List
     * in order. Then one SubjectBean2 title per group is registered with SubjectAdapter at the
     * position that title takes in the combined list of titles and entries.
     */
    private Disposable getSubject(final int subject_category_id) {
        return APIRetrofit.getDefault().subjectPage(Global.HEADER, subject_category_id)
                .compose(RxUtil.subIoObMain())
                .subscribe(
                        new Consumer<BaseResult2<List<Subject>>>() {
                            @Override
                            public void accept(BaseResult2<List<Subject>> subjectResult2) throws Exception {
                                hideProgress();
                                if (subjectResult2.isSuccess()) {
                                    List<Subject> data = subjectResult2.getData();
                                    if (!isDataEmpty(data)) {
                                        // The layout manager is set only when the response has
                                        // data.
                                        GridLayoutManager gridLayoutManager = new GridLayoutManager(SubjectActivity.this, 2);
                                        rvSubject.setLayoutManager(gridLayoutManager);
                                        for (int i = 0; i < data.size(); i++) {
                                            if (data.get(i).getList().getData().size() > 0) {
                                                for (int j = 0; j < data.get(i).getList().getData().size(); j++) {
                                                    subjectBean1List.add(data.get(i).getList().getData().get(j));
                                                }
                                            }
                                        }
                                        // A title's position is the previous title's position plus
                                        // the previous group's entry count, plus one for the title
                                        // row itself. Groups of 3, 0 and 2 entries put titles at
                                        // 0, 4 and 5, with entries at 1–3 and 6–7.
                                        int tTitle = 0;
                                        // A local SubjectAdapter, separate from the VpAdapter
                                        // field of the same name.
                                        SubjectAdapter adapter = new SubjectAdapter(SubjectActivity.this, subjectBean1List);
                                        for (int i = 0; i < data.size(); i++) {
                                            SubjectBean2 subjectA = new SubjectBean2();
                                            // Each title carries the category id passed in, plus
                                            // the group's own id and name.
                                            subjectA.setSubject_category_id(subject_category_id);
                                            subjectA.setClass_category_id(data.get(i).getSubject_category_id());
                                            subjectA.setName(data.get(i).getName());
                                            if (i == 0) {
                                                tTitle = i;
                                                adapter.addTitle(tTitle, subjectA);
                                            } else {
                                                tTitle = tTitle + data.get(i - 1).getList().getData().size() + 1;
                                                adapter.addTitle(tTitle, subjectA);
                                            }
                                        }
                                        // The adapter is attached only after every title has been
                                        // added.
                                        rvSubject.setAdapter(adapter);
                                    }
                                } else if (subjectResult2.getCode().equals("401")) {
                                    // A 401 code blanks the stored GLOBAL_HEADER preference, opens
                                    // LoginActivity with a Relogin extra and finishes all
                                    // collected activities.
                                    Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                    Intent intent = new Intent(SubjectActivity.this, LoginActivity.class);
                                    intent.putExtra("Relogin", "401");
                                    startActivity(intent);
                                    ActiviceCollector.finishAll();
                                    finish();
                                } else {
                                    ToastUtils.showShort(subjectResult2.getMsg());
                                }
                            }
                        }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgress();
                                throwable.printStackTrace();
                                ToastUtils.showShort("获取课程列表失败");
                            }
                        });
    }

    /**
     * Creates one full-size, center-cropped ImageView per banner when needed. That view is also
     * the page's key object, which is why isViewFromObject compares identity and destroyItem
     * removes the same view.
     */
    private class VpAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(SubjectActivity.this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtil.loadImg(bannerList.get(position).getAd_image(), iv);
            container.addView(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL is read from bannerList at tap time. WebViewActivity opens only when
                    // that URL is non-empty.
                    if (!TextUtils.isEmpty(bannerList.get(position).getAd_url())) {
                        Intent intent = new Intent(SubjectActivity.this, WebViewActivity.class);
                        intent.putExtra("ad_url", bannerList.get(position).getAd_url());
                        startActivity(intent);
                    }
                }
            });
            return iv;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }
}
