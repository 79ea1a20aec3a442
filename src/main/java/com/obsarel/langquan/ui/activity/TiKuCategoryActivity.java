/*
 * Shows a two-column grid of question-bank categories fetched from the server, with a ViewPager of
 * banners above it that advances itself every five seconds. onCreate wires the views, reads
 * subject_category_id from the launching intent, and then starts the category request and the
 * banner request. Both results are delivered on the main thread through RxUtil.subIoObMain. A
 * successful banner response posts the first delayed message; handlerMessage then re-posts it on
 * each tick, stepping currIndex, while manual swipes update currIndex through the page listener. A
 * 401 from the category request sends the user to LoginActivity and finishes all collected
 * activities.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.Banner;
import com.obsarel.langquan.dao.bean.CourseBean;
import com.obsarel.langquan.dao.bean.SubjectBean;
import com.obsarel.langquan.dao.bean.SubjectBean2;
import com.obsarel.langquan.dao.bean.TiKuCategoryBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.adapter.TiKuCategoryAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.HandlerUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库分类
 */
public class TiKuCategoryActivity extends Base2Activity implements HandlerUtil.OnReceiveMessageListener {

    private RecyclerView rvSubject;
    private ImageView ivBack;
    private List<TiKuCategoryBean> tikuCategoryList = new ArrayList<>();
    private List<CourseBean> courseBeanList = new ArrayList<>();
    /**
     * Holds the intent extra, or -111 when the extra is absent; it stays null if there is no
     * intent, and is handed to the category adapter.
     */
    private Integer subject_category_id;
    private SubjectBean2 subjectBean2;
    private List<SubjectBean> subjectBeanList = new ArrayList<>();
    private ViewPager vp;
    private VpAdapter adapter;
    private List<Banner> bannerList = new ArrayList<>();
    /**
     * Page index shared by the auto-advance timer and the page listener, so both move from the
     * same position.
     */
    private int currIndex = 0;
    /**
     * Created at the end of onCreate; it carries the auto-advance message to handlerMessage.
     */
    private HandlerUtil.HandlerHolder handler;

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 21031052:
                // Clearing queued copies first means only the one message posted below stays
                // pending.
                handler.removeMessages(21031052);
                try {
                    // Wraps after the last banner: with 3 banners and currIndex 2, the increment
                    // gives 3, which is at least 3, so it resets to 0.
                    if (++currIndex >= bannerList.size()) {
                        currIndex = 0;
                    }
                    // The smooth scroll also fires onPageSelected, which writes the same index
                    // back to currIndex.
                    vp.setCurrentItem(currIndex, true);
                    handler.sendEmptyMessageDelayed(21031052, 5000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rvSubject = (RecyclerView) findViewById(R.id.rlv);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        vp = (ViewPager) findViewById(R.id.vp);
        adapter = new VpAdapter();
        vp.setAdapter(adapter);
        Intent intent = getIntent();
        if (intent != null) {
            subject_category_id = intent.getIntExtra("subject_category_id", -111);
        }
        // Passes "kejian" as the category type argument to the endpoint.
        getTiKuCategoryList("kejian");

        setListeners();
        reqBannerList();
        setOnClickListener(ivBack);

        handler = new HandlerUtil.HandlerHolder(this);
    }

    private void setListeners() {
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A manual swipe resets the index, so the next tick advances from the page the
                // user left.
                currIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 获取Banner
     */
    private Disposable reqBannerList() {
        // Requests banners with the stored header. Only a successful response fills the pager and
        // starts the five-second cycle; otherwise the server message is shown and no timer starts.
        return APIRetrofit2.getDefault().reqBannerList(Global.HEADER, 2)
                .compose(RxUtil.subIoObMain()).subscribe(listBaseResult2 -> {
                    hideProgress();
                    if (!listBaseResult2.isSuccess()) {
                        ToastUtils.showShort(listBaseResult2.getMsg());
                        return;
                    }
                    // The list is replaced rather than appended, and getCount reads bannerList
                    // directly, so the pager must be notified right after.
                    bannerList = listBaseResult2.getData();
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(21031052, 5000L);
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_tiku_category;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the timer stops stepping this activity's pager once it is
        // destroyed.
        handler.removeMessages(21031052);
    }

    private Disposable getTiKuCategoryList(String kejian) {
        // Fetches the categories. On success with data, they are appended to tikuCategoryList and
        // shown in a new grid adapter. A 401 code forces a re-login; other failures show the
        // server message, and network errors show a fixed toast.
        return APIRetrofit.getDefault().getTiKuCategoryList(Global.HEADER, kejian)
                .compose(RxUtil.subIoObMain()).subscribe(result -> {
                    hideProgress();
                    if (result.isSuccess()) {
                        List<TiKuCategoryBean> list = result.getData();
                        // An empty or missing list leaves the RecyclerView with no layout manager
                        // or adapter.
                        if (!isDataEmpty(list)) {
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                            rvSubject.setLayoutManager(gridLayoutManager);
                            tikuCategoryList.addAll(list);
                            TiKuCategoryAdapter tiKuCategoryAdapter = new TiKuCategoryAdapter(this, tikuCategoryList, subject_category_id);
                            rvSubject.setAdapter(tiKuCategoryAdapter);
                        }
                    } else if (result.getCode().equals("401")) {
                        // Overwrites the saved GLOBAL_HEADER before opening login with the
                        // "Relogin" extra.
                        Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("Relogin", "401");
                        startActivity(intent);
                        // Closes the collected activities, then this one as well.
                        ActiviceCollector.finishAll();
                        finish();
                    } else {
                        ToastUtils.showShort(result.getMsg());
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                    ToastUtils.showShort("获取题库分类失败");
                });
    }

    /**
     * Builds one full-size, center-cropped ImageView per banner as the pager requests it, reading
     * bannerList at bind time.
     */
    private class VpAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView vpImg = new ImageView(TiKuCategoryActivity.this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vpImg.setLayoutParams(lp);
            vpImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtil.loadImg(bannerList.get(position).getAd_image(), vpImg);
            container.addView(vpImg);
            vpImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the banner by the captured position when clicked, and opens
                    // WebViewActivity only if that banner has a non-empty ad_url.
                    if (!TextUtils.isEmpty(bannerList.get(position).getAd_url())) {
                        Intent intent = new Intent(TiKuCategoryActivity.this, WebViewActivity.class);
                        intent.putExtra("ad_url", bannerList.get(position).getAd_url());
                        startActivity(intent);
                    }

                }
            });
            // The view itself is returned as the page key, which is what isViewFromObject and
            // destroyItem rely on.
            return vpImg;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added to the container.
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
