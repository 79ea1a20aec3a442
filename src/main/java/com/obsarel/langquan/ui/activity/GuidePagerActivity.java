/*
 * Shows a full-screen guide pager whose single page is a GuidePagerFragment that plays either a
 * raw video resource or a video file path. The VideoBean comes from the launching intent; if it is
 * absent, it is fetched, and its file is passed to the first fragment's play. At the same time the
 * server is asked whether the grid screen should be shown, and that flag is stored in
 * Global.IS_SHOW and in preferences. When the intent carries a data URI, its query parameters open
 * CourseDetailActivity. The enter button goes to LoginActivity when no credentials are stored, and
 * otherwise to GuidActivity or MainActivity depending on is_show.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.IsShowBean;
import com.obsarel.langquan.dao.bean.VideoBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.ui.adapter.ExtendedViewPager;
import com.obsarel.langquan.ui.adapter.FmPagerAdapter;
import com.obsarel.langquan.ui.fragment.GuidePagerFragment;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuidePagerActivity extends FragmentActivity{
    ExtendedViewPager vpGuide;
    TextView tvEnter;
    LinearLayout llDot;

    private FmPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private VideoBean videoBean;
    /**
     * This raw resource is always passed to the fragment as "res"; a server video path, when
     * known, is passed separately as "video_file".
     */
    private int videoRes = R.raw.guide1;
    /**
     * The field starts at 1, so enter opens the grid screen if the isShow request has not yet
     * answered successfully.
     */
    private int is_show = 1;//是否需要引导界面 1是需要，0不需要

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guidepager);
        ActiviceCollector.addActivity(this);
        vpGuide = (ExtendedViewPager) findViewById(R.id.vp_guide);
        tvEnter = (TextView) findViewById(R.id.tv_enter);
        llDot = (LinearLayout) findViewById(R.id.ll_dot);
        Intent intent = getIntent();
        if (intent != null) {
            videoBean = (VideoBean) intent.getSerializableExtra("videoBean");
            if (videoBean!=null&&!TextUtils.isEmpty(videoBean.getVideo_file()))
                Logg.e("===启动页222==="+videoBean.getVideo_file());
        }
        // The fetch happens only when the intent had no VideoBean, and init still runs at once.
        // The fragment therefore starts with only the raw resource and receives the file later
        // through play.
        if(videoBean==null){
            getVideoBean();
        }
        // The getVideoBean callback casts fragments.get(0), which is added inside init.
        init();
        isShow();
    }

    private void getVideoBean(){
        APIRetrofit.getDefault()
                .getVideo("")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<VideoBean>>() {
                    @Override
                    public void accept(BaseResult2<VideoBean> baseResult2) throws Exception {
                        // A successful result with an empty video_file replaces the bean but does
                        // not call play.
                        if(baseResult2.isSuccess()){
                            videoBean = baseResult2.getData();
                            if(videoBean!=null&&!TextUtils.isEmpty(videoBean.getVideo_file())) {
                                Logg.e("===启动页333==="+videoBean.getVideo_file());
                                ((GuidePagerFragment) fragments.get(0)).play(videoBean.getVideo_file());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private void isShow(){
        APIRetrofit.getDefault()
                .isShow("")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<IsShowBean>>() {
                    @Override
                    public void accept(BaseResult2<IsShowBean> baseResult2) throws Exception {
                        // Only a successful reply changes is_show. On an error, the global and
                        // stored values are set to 1, but the local is_show field keeps its
                        // current value.
                        if(baseResult2.isSuccess()){
                            Logg.e("==是否展示=="+baseResult2.getData().getIs_show());
                            is_show = baseResult2.getData().getIs_show();
                            Global.IS_SHOW = is_show;
                            Arad.preferences.putInteger("IS_SHOW",is_show).flush();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Global.IS_SHOW = 1;
                        Arad.preferences.putInteger("IS_SHOW",1).flush();
                    }
                });
    }

    private void init(){

        // The adapter holds a single page, so the offscreen limit of 1 has no neighbour to keep
        // alive.
        vpGuide.setOffscreenPageLimit(1);
        GuidePagerFragment guidePagerFragment = new GuidePagerFragment();
        Bundle bundle = new Bundle();
        // video_file is added only when it is non-empty; page 0 tells the fragment it is the first
        // page.
        if (videoBean!=null&&!TextUtils.isEmpty(videoBean.getVideo_file()))
            bundle.putString("video_file",videoBean.getVideo_file());
        bundle.putInt("res",videoRes);
        bundle.putInt("page",0);
        guidePagerFragment.setArguments(bundle);
        fragments.add(guidePagerFragment);
        pagerAdapter = new FmPagerAdapter(fragments, getSupportFragmentManager());
        vpGuide.setAdapter(pagerAdapter);

        Intent intent = getIntent();
        // Each missing or empty query parameter becomes "0". For example, ?course_id=12 gives "0"
        // for the grade, subject and class ids, course_id 12 and position 0. The three category
        // ids are sent as strings and course_id and position as Integers.
        if(intent!=null&&intent.getData()!=null){
            Uri uri = intent.getData();
            String grade_category_id_new_temp = uri.getQueryParameter("grade_category_id");
            String subject_category_id_temp = uri.getQueryParameter("subject_category_id");
            String class_category_id_temp = uri.getQueryParameter("class_category_id");
            String course_id_temp = uri.getQueryParameter("course_id");
            String position_temp = uri.getQueryParameter("position");
            String grade_category_id_new =TextUtils.isEmpty(grade_category_id_new_temp)?"0":grade_category_id_new_temp;
            String subject_category_id =TextUtils.isEmpty(subject_category_id_temp)?"0":subject_category_id_temp;
            String class_category_id =TextUtils.isEmpty(class_category_id_temp)?"0":class_category_id_temp;
            String course_id =TextUtils.isEmpty(course_id_temp)?"0":course_id_temp;
            String position =TextUtils.isEmpty(position_temp)?"0":position_temp;
            Logg.e("===获取的数据==="+grade_category_id_new+"=="+subject_category_id);

            Intent intent1 = new Intent(this,CourseDetailActivity.class);
            intent1.putExtra("grade_category_id",grade_category_id_new);
            intent1.putExtra("subject_category_id",subject_category_id);
            intent1.putExtra("class_category_id",class_category_id);
            try {
                intent1.putExtra("course_id",Integer.valueOf(course_id));
                intent1.putExtra("position",Integer.valueOf(position));
                startActivity(intent1);
            } catch (NumberFormatException e) {
                // 课程 id 或位置不是整数：不打开课程，按无链接进入引导页
                e.printStackTrace();
            }
        }
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userPref_temp = Arad.preferences.getString("USER_PREF_KEY");
                String passwordPref_temp = Arad.preferences.getString("PASSWORD_PREF_KEY");
                //本地有账号密码，进入主界面
                if(!TextUtils.isEmpty(userPref_temp)&&!TextUtils.isEmpty(passwordPref_temp)){
                    // An is_show value other than 0 or 1 starts nothing and leaves this screen
                    // open.
                    if (is_show==1) {
                        Intent intent = new Intent(GuidePagerActivity.this, GuidActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (is_show == 0) {
                        Intent intent = new Intent(GuidePagerActivity.this, MainActivity.class);
                        intent.putExtra("guid_id",0);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    // If either stored value is missing, the user is sent to login.
                    Intent intent = new Intent(GuidePagerActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    /**
     * The pager advances only when the caller's position is the current page, so calls from a page
     * that is no longer showing are ignored. ViewPager clamps the target to its last page, so with
     * one fragment there is nowhere to move.
     */
    public void next(int positon){
        if(positon==vpGuide.getCurrentItem()){
            vpGuide.setCurrentItem(positon+1,true);
        }

    }
}
