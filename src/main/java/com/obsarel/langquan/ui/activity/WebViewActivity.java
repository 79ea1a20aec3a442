package com.obsarel.langquan.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;

/**
 * 广告链接页：打开 "ad_url" 指向的网页
 */
public class WebViewActivity extends Base2Activity {

    private WebView webview;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_declaration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = findViewById(R.id.webview);
        setHeadTitle("详情");
        webview.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("ad_url"));
    }
}
