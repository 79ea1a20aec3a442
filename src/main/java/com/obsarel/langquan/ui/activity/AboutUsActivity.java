package com.obsarel.langquan.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends Base2Activity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv_app_name = findViewById(R.id.tv_app_name);
        TextView tv_version = findViewById(R.id.tv_version);
        setHeadTitle("关于我们");
        tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            tv_version.setText("版本号：V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
