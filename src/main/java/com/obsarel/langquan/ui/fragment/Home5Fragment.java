/*
 * Drives a home tab that shows an auto-advancing banner pager, a grade and subject picker, and a
 * two-column grid of categories grouped under the chosen subject's sections. onCreateView binds
 * the views and starts three independent requests, and each answer updates shared fields and views
 * when it arrives. courseCenter turns the course list into picker data, takes the first grade and
 * subject as defaults, stores subjectId and calls getSubject. Meanwhile getTiKuCategoryList
 * refills the category list that getSubject repeats once per section. The picker dialog sets
 * subjectId again and reloads the grid, while the banner pager advances through a handler message
 * that re-posts itself every 5000 ms.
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
import android.widget.LinearLayout;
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
import com.obsarel.langquan.dao.bean.Subject;
import com.obsarel.langquan.dao.bean.SubjectBean;
import com.obsarel.langquan.dao.bean.SubjectBean1;
import com.obsarel.langquan.dao.bean.SubjectBean2;
import com.obsarel.langquan.dao.bean.TiKuCategoryBean;
import com.obsarel.langquan.dao.bean.UserInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.obsarel.langquan.support.util.ClickUtil;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.activity.GuidActivity;
import com.obsarel.langquan.ui.activity.SearchCourseActivity;
import com.obsarel.langquan.ui.activity.WebViewActivity;
import com.obsarel.langquan.ui.adapter.TikuAdapter;
import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener;
import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.citywheel.CustomConfig;
import com.lljjcoder.style.citycustome.CustomCityPicker;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.HandlerUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 首页
 */
public class Home5Fragment extends BaseFragment implements HandlerUtil.OnReceiveMessageListener {
    /**
     * Raw course list from the last successful courseCenter answer; the field is replaced with the
     * answer's list on each load.
     */
    private List<CourseBean> gradeList = new ArrayList<>();

    /**
     * Banner pages read by VpAdapter and by the auto-advance handler; reqBannerList swaps in a new
     * list object, so readers must go through this field rather than keep their own reference.
     */
    private List<Banner> bannerList = new ArrayList<>();

    /**
     * Latest profile from getUserInfo, also published to Global.USER_INFO.
     */
    private UserInfo userInfo;

    private VpAdapter adapter;
    private ViewPager vp;
    private ImageView iv_notice;
    private RelativeLayout rl_search;
    private ImageView iv_back_vv;
    private TextView tv_select_grade;
    private LinearLayout ll_select_grade;

    private RecyclerView rvSubject;

    /**
     * Advances the banner pager one page per message and posts the next message, so a single send
     * starts a loop that repeats every 5000 ms. Removing pending copies first keeps only one loop
     * alive even when reqBannerList posts again. With 3 banners and currIndex 2, the index becomes
     * 3, reaches the size and wraps to 0, so the pager slides back to the first banner.
     */
    @Override
    public void handlerMessage(Message message) {
        switch (message.what) {
            case 21031052:
                handler.removeMessages(21031052);
                try {
                    currIndex++;
                    if (currIndex >= bannerList.size())
                        currIndex = 0;
                    vp.setCurrentItem(currIndex, true);
                    handler.sendEmptyMessageDelayed(21031052, 5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Page the pager shows now; both handlerMessage and onPageSelected write it, so auto-advance
     * continues from a page the user swiped to.
     */
    private int currIndex = 0;

    /**
     * The handler holder is created here rather than in onCreateView, so it exists before any
     * request answer posts to it; this fragment is passed as the listener that receives its
     * messages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new HandlerUtil.HandlerHolder(this);

    }

    /**
     * Binds views, attaches the banner adapter and starts the category, banner and course
     * requests. Because the answers can arrive in any order, each one updates only its own part of
     * the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home5,
                container, false);
        tv_select_grade = view.findViewById(R.id.tv_select_grade);
        ll_select_grade = view.findViewById(R.id.ll_select_grade);
        iv_back_vv = view.findViewById(R.id.iv_back_vv);
        // Global.IS_SHOW 0 hides the back icon while keeping its space, 1 shows it, and any other
        // value leaves the layout's own visibility.
        if (Global.IS_SHOW == 0) {
            iv_back_vv.setVisibility(View.INVISIBLE);
        } else if (Global.IS_SHOW == 1) {
            iv_back_vv.setVisibility(View.VISIBLE);
        }
        iv_notice = view.findViewById(R.id.iv_shopping_market_cart);
        rl_search = view.findViewById(R.id.rl_search);
        vp = view.findViewById(R.id.vp);
        rvSubject = view.findViewById(R.id.rlv);
        // The banner adapter is attached before reqBannerList runs, so its notifyDataSetChanged
        // call has a pager to refresh.
        adapter = new VpAdapter();
        vp.setAdapter(adapter);
        // One picker per view, reconfigured by showGradeDialog each time it opens.
        subjectPicker = new CustomCityPicker(getContext());
        // setListeners uses the views found above, so it must follow the findViewById calls.
        setListeners();
        // The category list usually arrives before getSubject uses it. If it arrives later, the
        // chosen subject's grid is fetched again with it.
        getTiKuCategoryList("kejian");
        reqBannerList();
        courseCenter();
        return view;
    }

    /**
     * Categories as the server returned them; getSubject repeats this list once per section.
     */
    private List<TiKuCategoryBean> tikuCategoryList = new ArrayList<>();
    /**
     * Copy fed to TikuAdapter: tikuCategoryList repeated once per section, so 3 sections of 4
     * categories give 12 entries.
     */
    private List<TiKuCategoryBean> tikuCategoryTotalList = new ArrayList<>();

    /**
     * Loads the category list that getSubject later repeats once per subject group. An empty or
     * failed result leaves the previous list in place; a list that comes after a subject was
     * chosen rebuilds that subject's grid.
     */
    private Disposable getTiKuCategoryList(String type) {
        return APIRetrofit.getDefault().getTiKuCategoryList(Global.HEADER, type)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<TiKuCategoryBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<TiKuCategoryBean>> listBaseResult2) throws Exception {
                        hideProgress();
                        if (listBaseResult2.isSuccess()) {
                            List<TiKuCategoryBean> lists = listBaseResult2.getData();
                            if (isDataEmpty(lists)) return;
                            tikuCategoryList.clear();
                            tikuCategoryList.addAll(lists);
                            // subjectId stays 0 until courseCenter or the picker sets it, so an
                            // early category answer only stores the list.
                            if (subjectId != 0) getSubject(subjectId);
                        } else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取数据失败");
                    }
                });
    }


    /**
     * Fetches the sections of the given subject and rebuilds the grid from scratch, with a new
     * two-column layout manager and a new TikuAdapter each time, so nothing from the previous
     * subject carries over. It reads tikuCategoryList as it stands when the answer comes; an empty
     * or failed answer leaves the old grid showing.
     */
    private Disposable getSubject(Integer subject_category_id) {
        return APIRetrofit.getDefault().subjectPage(Global.HEADER, subject_category_id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Subject>>>() {
                    @Override
                    public void accept(BaseResult2<List<Subject>> listBaseResult2) throws Exception {
                        hideProgress();
                        if (listBaseResult2.isSuccess()) {
                            List<Subject> subjectBeanList = listBaseResult2.getData();
                            if (isDataEmpty(subjectBeanList)) return;

                            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                            rvSubject.setLayoutManager(layoutManager);
                            // Collects every section's items into one list in section order;
                            // sections with no items add nothing.
                            subjectBean1List.clear();
                            for (int i = 0; i < subjectBeanList.size(); i++) {
                                if (subjectBeanList.get(i).getList().getData().size() > 0) {
                                    for (int j = 0; j < subjectBeanList.get(i).getList().getData().size(); j++) {
                                        subjectBean1List.add(subjectBeanList.get(i).getList().getData().get(j));
                                    }
                                }
                            }
                            // Clearing first matters because this runs again on every subject
                            // change; without it the list would keep growing with the previous
                            // subject's entries.
                            tikuCategoryTotalList.clear();
                            for (int i = 0; i < subjectBeanList.size(); i++) {
                                tikuCategoryTotalList.addAll(tikuCategoryList);
                            }
                            TikuAdapter adapter = new TikuAdapter(getContext(), tikuCategoryTotalList, subject_category_id);
                            int headPosition = 0;
                            for (int i = 0; i < subjectBeanList.size(); i++) {
                                // Each title carries the chosen subject's id as
                                // subject_category_id and the section's own id as
                                // class_category_id.
                                SubjectBean2 subjectBean2 = new SubjectBean2();
                                subjectBean2.setSubject_category_id(subject_category_id);
                                subjectBean2.setClass_category_id(subjectBeanList.get(i).getSubject_category_id());
                                subjectBean2.setName(subjectBeanList.get(i).getName());
                                if (i == 0) {
                                    headPosition = 0;
                                } else {
                                    // Each later title comes after the previous group's categories
                                    // plus that group's own title row. With 4 categories, the
                                    // titles sit at 0, 5 and 10.
                                    headPosition += tikuCategoryList.size() + 1;
                                }
                                adapter.addTitle(headPosition, subjectBean2, subjectBean2.getClass_category_id());
                            }
                            rvSubject.setAdapter(adapter);
                        } else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取数据失败");
                    }
                });
    }

    /**
     * Registers this fragment's onClick for the four views and tracks the pager position; only
     * onPageSelected does work, keeping currIndex in step with swipes.
     */
    private void setListeners() {
        setOnClickListener(iv_notice, rl_search, iv_back_vv, ll_select_grade);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                currIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

    }

    /**
     * The back icon opens GuidActivity and then finishes the host activity, so pressing back there
     * does not return to this screen. The grade selector opens only when ClickUtil.canClick()
     * returns true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_vv:
                startActivity(GuidActivity.class);
                getActivity().finish();
                break;
            case R.id.rl_search:
                startActivity(SearchCourseActivity.class);
                break;
            case R.id.ll_select_grade:
                if (ClickUtil.canClick())
                    showGradeDialog();
                break;
        }
    }

    /**
     * 获取轮播图
     */
    private Disposable reqBannerList() {
        // On success the answer replaces bannerList wholesale and then starts the auto-advance
        // loop. A thrown error is only printed, with no toast, so the banner area stays as it was.
        return APIRetrofit2.getDefault().reqBannerList(Global.HEADER, 1)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Banner>>>() {
                    @Override
                    public void accept(BaseResult2<List<Banner>> listBaseResult2) throws Exception {
                        hideProgress();
                        // A failed answer keeps the current banners.
                        if (listBaseResult2.isSuccess()) {
                            bannerList = listBaseResult2.getData();
                            adapter.notifyDataSetChanged();
                            handler.sendEmptyMessageDelayed(21031052, 5000);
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
     * Pager adapter that builds one full-size, center-cropped ImageView per banner; the page count
     * follows bannerList.size() at the time of each call.
     */
    private class VpAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh view per page; destroyItem removes it from the container, so views are not
            // reused across positions.
            ImageView head = new ImageView(getActivity());
            head.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            head.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtil.loadImg(bannerList.get(position).getAd_image(), head);
            container.addView(head);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the page is built, so a tap reads whichever banner
                    // sits at that index in the current list; banners with an empty link ignore
                    // taps.
                    if (!TextUtils.isEmpty(bannerList.get(position).getAd_url())) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("ad_url", bannerList.get(position).getAd_url());
                        startActivity(intent);
                    }
                }
            });
            return head;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }
    }


    /**
     * 获取课程列表
     */
    private Disposable courseCenter() {
        // Converts the course list into two-level picker data: each grade with a non-null id and a
        // non-empty name becomes a first-level entry whose children are its subjects. It then
        // takes the first grade and its first subject as defaults, shows them, stores that
        // subject's id in subjectId and loads its grid.
        return APIRetrofit.getDefault().courseCenter(Global.HEADER, "")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<CourseBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<CourseBean>> listBaseResult) throws Exception {
                        hideProgress();
                        if (listBaseResult.isSuccess()) {
                            List<CourseBean> lists = listBaseResult.getData();
                            gradeList = lists;
                            // Clearing before the empty check means an empty answer leaves the
                            // picker with no grades rather than stale ones.
                            mGradePickerData.clear();
                            if (isDataEmpty(lists)) return;
                            for (int i = 0; i < gradeList.size(); i++) {
                                //处理数据，逐项判空后转换为选择器数据
                                if (gradeList.get(i) != null && gradeList.get(i).getSubject_category_id() != null && !TextUtils.isEmpty(gradeList.get(i).getName())) {
                                    CustomCityData customCityData = new CustomCityData();
                                    customCityData.setId(String.valueOf(gradeList.get(i).getSubject_category_id()));
                                    customCityData.setName(gradeList.get(i).getName());
                                    List<CustomCityData> list = new ArrayList<>();
                                    // gradeSubjectList is reused as a reference to the current
                                    // grade's subjects for this pass of the loop.
                                    gradeSubjectList = gradeList.get(i).getList();
                                    //是否无学科
                                    if (gradeSubjectList.size() == 0) {
                                        //占位学科
                                        CustomCityData customCityData1 = new CustomCityData();
                                        // A grade with no subjects still gets one second-level
                                        // entry with one child below it, both with empty names and
                                        // ids drawn from getRandom, so every kept grade has at
                                        // least one child.
                                        customCityData1.setId(String.valueOf(getRandom(10000, 1000000)));
                                        customCityData1.setName("");
                                        List<CustomCityData> list3 = new ArrayList<>();
                                        //占位子项
                                        CustomCityData customCityData2 = new CustomCityData();
                                        customCityData2.setId(String.valueOf(getRandom(10000, 1000000)));
                                        customCityData2.setName("");
                                        list3.add(customCityData2);
                                        customCityData1.setList(list3);
                                        list.add(customCityData1);
                                        customCityData.setList(list);
                                        mGradePickerData.add(customCityData);
                                    } else {
                                        // Null subjects are skipped; a subject with a null id or
                                        // an empty name is still added, with that field left
                                        // unset.
                                        for (int j = 0; j < gradeSubjectList.size(); j++) {
                                            if (gradeSubjectList.get(j) != null) {
                                                CustomCityData customCityData1 = new CustomCityData();
                                                if (gradeSubjectList.get(j).getSubject_category_id() != null) {
                                                    customCityData1.setId(String.valueOf(gradeSubjectList.get(j).getSubject_category_id()));
                                                }
                                                if (!TextUtils.isEmpty(gradeSubjectList.get(j).getName())) {
                                                    customCityData1.setName(gradeSubjectList.get(j).getName());
                                                }
                                                list.add(customCityData1);
                                            }

                                        }
                                        customCityData.setList(list);
                                        mGradePickerData.add(customCityData);
                                    }
                                }
                            }
                            //设置默认选中值
                            if (mGradePickerData != null && mGradePickerData.size() != 0 && mGradePickerData.get(0) != null) {
                                // A name is taken only when non-empty; otherwise the field keeps
                                // its earlier value, which starts as the initial default.
                                if (!TextUtils.isEmpty(mGradePickerData.get(0).getName())) {
                                    defaultGrade = mGradePickerData.get(0).getName();
                                }
                                // If the first grade has no usable first child, the method returns
                                // before the label or subjectId change, so this answer loads no
                                // grid.
                                if (mGradePickerData.get(0).getList() != null && mGradePickerData.get(0).getList().size() != 0 && mGradePickerData.get(0).getList().get(0) != null) {
                                    if (!TextUtils.isEmpty(mGradePickerData.get(0).getList().get(0).getName())) {
                                        defaultSubject = mGradePickerData.get(0).getList().get(0).getName();
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                            // With the initial defaults the label reads "高中课程-语文"; if either name
                            // is empty the prompt text is shown instead.
                            if (!TextUtils.isEmpty(defaultGrade) && !TextUtils.isEmpty(defaultSubject)) {
                                tv_select_grade.setText(defaultGrade + "-" + defaultSubject);
                            } else {
                                tv_select_grade.setText("请选择年级");
                            }
                            //设置默认选中值的id，并获取科目列表
                            if (!TextUtils.isEmpty(mGradePickerData.get(0).getList().get(0).getId())) {
                                subjectId = Integer.valueOf(mGradePickerData.get(0).getList().get(0).getId());
                                getSubject(subjectId);
                            }
                        } else {
                            ToastUtils.showShort(listBaseResult.getMsg());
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
     * 定义一个int型的随机数函数
     */
    private int getRandom(int min, int max) {
        return new Random().nextInt(max) % (max - min + 1) + min;
    }

    private CustomCityPicker subjectPicker = null; // 年级科目选择器

    /**
     * Two-level picker source built by courseCenter: grades with their subjects as children, with
     * ids held as strings.
     */
    private List<CustomCityData> mGradePickerData = new ArrayList<>();

    private List<SubjectBean> gradeSubjectList = new ArrayList<>();

    /**
     * 展示年级科目dialog
     */
    private void showGradeDialog() {
        CustomConfig.WheelType wheelType = CustomConfig.WheelType.PRO_CITY;
        CustomConfig subjectConfig = new CustomConfig.Builder()
                .title("请选择")
                .titleTextColor("#1D2129")
                .visibleItemsCount(3) // 显示item的数量
                .setCityData(mGradePickerData) // 数据源
                .provinceCyclic(false) // 省级滚轮是否循环滚动
                .setLineColor("#E5E6EB")
                .province(defaultGrade)
                .city(defaultSubject)
                .district("")
                .cityCyclic(false) // 市级滚轮是否循环滚动
                .setCustomItemLayout(R.layout.item_custom_city) // 自定义item的布局
                .setCustomItemTextViewId(R.id.item_custome_city_name_tv) // 自定义item布局里的textViewId
                .districtCyclic(false) // 区级滚轮是否循环滚动
                .drawShadows(true) // 滚轮设置阴影
                .setCityWheelType(wheelType) // 显示级别
                .build();
        subjectPicker.setCustomConfig(subjectConfig);
        // 监听选择点击事件及返回结果
        subjectPicker.setOnCustomCityPickerItemClickListener(new OnCustomCityPickerItemClickListener() {
            @Override
            public void onSelected(CustomCityData province, CustomCityData city, CustomCityData district) {
                if (province != null && city != null) {
                    if (!TextUtils.isEmpty(province.getId())) {
                        gradeId = Integer.valueOf(province.getId());
                    } else {
                        gradeId = 0;
                    }
                    // A subject with no id, with an empty name or named "-" resets subjectId to 0,
                    // and getSubject is still called with that 0; a placeholder subject with an
                    // empty name takes this path.
                    if (!TextUtils.isEmpty(city.getId()) && !TextUtils.isEmpty(city.getName()) && !city.getName().equals("-")) {
                        subjectId = Integer.valueOf(city.getId());
                    } else {
                        subjectId = 0;
                    }
                    // The label changes only when both names are present; otherwise it keeps its
                    // earlier text.
                    if (!TextUtils.isEmpty(province.getName()) && !TextUtils.isEmpty(city.getName())) {
                        tv_select_grade.setText(province.getName() + "-" + city.getName());
                    }
                    getSubject(subjectId);
                } else {
                    tv_select_grade.setText("请选择年级");
                }
            }
        });
        subjectPicker.showCityPicker();
    }

    /**
     * Grade id from the last picker choice, or 0 when the chosen grade has no id.
     */
    private Integer gradeId = 0;

    /**
     * Id of the subject whose grid is shown; 0 means none has been chosen, which stops
     * getTiKuCategoryList from reloading the grid.
     */
    private Integer subjectId = 0;

    /**
     * Grade name preselected in the picker and shown in the label until courseCenter finds a
     * non-empty first grade name.
     */
    private String defaultGrade = "高中课程";

    /**
     * Subject name preselected in the picker and shown in the label until courseCenter finds a
     * non-empty first subject name.
     */
    private String defaultSubject = "语文";

    /**
     * Every item of the current subject's sections, in order, refilled by getSubject.
     */
    private List<SubjectBean1> subjectBean1List = new ArrayList<>();

    /**
     * Created in onCreate; it carries the banner auto-advance message back to handlerMessage.
     */
    private HandlerUtil.HandlerHolder handler;

    /**
     * Reloads the profile each time the fragment resumes, so coming back from another screen
     * refreshes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
    }

    /**
     * 获取个人信息
     */
    private Disposable getUserInfo() {
        // On success both the field and Global.USER_INFO get the new profile; a failed call only
        // hides the progress, keeping the old values.
        return APIRetrofit.getDefault().userInfo(Global.HEADER, "")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<UserInfo>>() {
                    @Override
                    public void accept(BaseResult2<UserInfo> UserInfoBaseResult2) throws Exception {
                        hideProgress();
                        if (UserInfoBaseResult2.isSuccess()) {
                            userInfo = UserInfoBaseResult2.getData();
                            Global.USER_INFO = userInfo;
                        } else {
                            ToastUtils.showShort(UserInfoBaseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A new fragment on every call, so each MainActivity holds its own tab.
     */
    public static Home5Fragment newInstance() {
        Home5Fragment fragment = new Home5Fragment();
        // The argument bundle is empty: nothing is passed in, and all data comes from the requests
        // the fragment makes itself.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
