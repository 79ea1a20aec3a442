/*
 * Shows orders in four tabs titled from HOME_MODELS, each backed by a MyOrder1Fragment created
 * with the status string "0" to "3". The layout comes from getLayoutRes, and XTabLayout is bound
 * to the ViewPager so that tab taps and swipes stay in sync. Every page selection posts a
 * "refreshMyOrder" RefreshEvent on EventBus carrying the selected position as a string.
 */
package com.obsarel.langquan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.dao.bean.RefreshEvent;
import com.obsarel.langquan.ui.fragment.MyOrder1Fragment;

import org.greenrobot.eventbus.EventBus;

public class OrderListActivity extends Base2Activity
{
    private XTabLayout         tab_2;
    private ViewPager          vp_tab;
    private MyOrderAdapter     vpTabAdapter;
    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_order_main;
    }
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tab_2 = (XTabLayout) this.findViewById(R.id.tab_2);
        vp_tab = (ViewPager) this.findViewById(R.id.vp_tab);
        ivBack=(ImageView)this.findViewById(R.id.iv_back);
        vpTabAdapter = new MyOrderAdapter(getSupportFragmentManager());
        vp_tab.setAdapter(vpTabAdapter);
        tab_2.setupWithViewPager(vp_tab);

        // With 9 pages allowed on each side and only 4 pages in total, all four fragments stay
        // alive once they are created.
        vp_tab.setOffscreenPageLimit(9);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vp_tab.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is sent as text; selecting the third tab, for example, posts "2",
                // which matches the status string given to that tab's fragment.
                EventBus.getDefault().post(new RefreshEvent("refreshMyOrder", position + ""));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * The order of this array sets both the tab count and the titles, and it must match the
     * position-to-status mapping in getItem.
     */
    private static final String[] HOME_MODELS = new String[] { "全部", "待付款", "待发货", "待收货"};



    private class MyOrderAdapter extends FragmentPagerAdapter
    {
        public MyOrderAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each position maps to the same digit as its status; any other position falls back to
            // "0", although getCount limits positions to 0 through 3.
            if (position==0){
                return MyOrder1Fragment.newInstance("0");
            }else if(position==1){
                return MyOrder1Fragment.newInstance("1");
            }else if(position==2){
                return MyOrder1Fragment.newInstance("2");
            }else if(position==3){
                return MyOrder1Fragment.newInstance("3");
            }
            return MyOrder1Fragment.newInstance("0");


        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // position stays within the array because getCount returns its length.
            return HOME_MODELS[position];
        }

        @Override
        public int getCount()
        {
            return HOME_MODELS.length;
        }
    }

}
