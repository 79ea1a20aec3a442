/*
 * Hosts five tab fragments in R.id.fl_main_content and keeps one visible at a time. onCreate
 * restores the session token, builds the tab views and fragments, and opens the tab given by the
 * "guid_id" extra. Tab clicks and later intents both go through showTab, which hides the current
 * fragment, adds or shows the chosen one, recolours the tabs and records the choice in current.
 */
package com.obsarel.langquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.ui.fragment.Home1Fragment;
import com.obsarel.langquan.ui.fragment.Home2Fragment;
import com.obsarel.langquan.ui.fragment.Home3Fragment;
import com.obsarel.langquan.ui.fragment.Home4Fragment;
import com.obsarel.langquan.ui.fragment.Home5Fragment;
import com.ruitu.arad.Arad;

/**
 * 主界面：五个标签页，按 "guid_id" 打开（与宫格页顺序一致）：
 * 0 课程中心，1 直播，2 商城，3 题库，4 个人中心
 */
public class MainActivity extends Base2Activity {

    /**
     * The fragments are indexed like tabs and guid_id. Slot 3 (题库) holds Home5Fragment and slot 4
     * (个人中心) holds Home4Fragment, so the array index, not the class number, decides the tab.
     */
    private final Fragment[] fragments = new Fragment[5];
    private TextView[] tabs;
    /**
     * -1 means nothing is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        // 登录后保存的token，应用重新打开时从本地取回
        if (TextUtils.isEmpty(Global.HEADER)) {
            Global.HEADER = Arad.preferences.getString("GLOBAL_HEADER");
        }
        tabs = new TextView[]{
                findViewById(R.id.tv_tab_course),
                findViewById(R.id.tv_tab_live),
                findViewById(R.id.tv_tab_mall),
                findViewById(R.id.tv_tab_tiku),
                findViewById(R.id.tv_tab_user)};
        fragments[0] = Home1Fragment.newInstance();
        fragments[1] = Home2Fragment.newInstance();
        fragments[2] = Home3Fragment.newInstance();
        fragments[3] = Home5Fragment.newInstance();
        fragments[4] = Home4Fragment.newInstance();
        setOnClickListener(tabs);
        // With no extra the course tab (0) opens; any value must lie in 0..4 to index fragments.
        showTab(getIntent().getIntExtra("guid_id", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Defaulting to current makes showTab return at once, so an intent without guid_id keeps
        // the open tab.
        showTab(intent.getIntExtra("guid_id", current));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Re-selecting the open tab starts no transaction.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        // A fragment is added once and afterwards only shown or hidden, so each tab keeps its view
        // and state while others are open.
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_main_content, fragments[index]);
        }
        transaction.commit();
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab, the chosen index, gets text_main; every other tab gets text_black.
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.text_main : R.color.text_black));
        }
        // This is updated only after the commit, so the hide call above always targets the
        // previously shown fragment.
        current = index;
    }
}
