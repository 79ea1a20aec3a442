/*
 * Shows the special-declaration screen. onCreate sends the declaration request, and on success the
 * string form of the returned data is rendered as HTML in a WebView that ignores touches. After
 * each page load, a script is injected that shrinks wide images. A 401 code sends the user back to
 * login and closes every tracked activity, while any other failure only shows a toast.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ScreenUtils;
import com.ruitu.arad.util.SizeUtils;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class DeclarationActivity extends Base2Activity {

    private WebView webview;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_declaration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = findViewById(R.id.webview);
        setHeadTitle("特别声明");
        hideProgress();
        // The request is subscribed first and the progress indicator is shown right after; both
        // result callbacks call hideProgress to take it down again.
        reqDeclaration();
        showProgress();
    }

    private Disposable reqDeclaration() {
        return APIRetrofit.getDefault().declaration("")
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult) throws Exception {
                        hideProgress();
                        if (baseResult.isSuccess()) {
                            // The success branch calls toString() on getData(), so the HTML shown
                            // is whatever that object's string form is.
                            String content = baseResult.getData().toString();
                            initWebview(content);

                        } else if (baseResult.getCode().equals("401")) { //token过期
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(DeclarationActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            finish();

                        } else {
                            ToastUtils.showShort(baseResult.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取特别声明失败");
                    }
                });
    }

    /**
     * Installs the client and the touch listener before loadData, so they are already in place
     * when the page finishes loading.
     */
    private void initWebview(String html){
        //让WebView能够执行javaScript
        webview.getSettings().setJavaScriptEnabled(true);
        //不按宽视口缩放页面
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(false);
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The image limit is the screen width in dp minus 15. For example, if px2dp turns
                // a 1080 px width into 360, the limit is 345, and any image wider than 345 gets
                // width 345.
                int WebViewWidth = (SizeUtils.px2dp(ScreenUtils.getScreenWidth()) - 15);
                String setImageWidth = String.valueOf(WebViewWidth);
                // This first loadUrl only defines ResizeImages in the page; the second call below
                // runs it, which works only because JavaScript was enabled above.
                view.loadUrl("javascript:function ResizeImages() {"
                        + "var myimg,oldwidth;"
                        + "var maxwidth = document.body.clientWidth;"// 屏幕宽度
                        + "for(i=0;i <document.images.length;i++){"
                        + "myimg = document.images[i];"
                        + "if(myimg.width > "
                        + setImageWidth// 最大宽度所比的值
                        + "){"
                        + "oldwidth = myimg.width;"
                        + "myimg.width ="
                        + setImageWidth
                        + ";"
                        + "}" + "}" + "}");
                view.loadUrl("javascript:ResizeImages();");
            }
        });
        // Returning true consumes every touch event before the WebView handles it, so the page
        // cannot be scrolled, zoomed or tapped.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The UTF-8 charset is given inside the MIME type string rather than through the encoding
        // argument.
        webview.loadData(html, "text/html;charset=utf-8", null);
    }

}
