package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 隐私政策：从服务器取文本（api/index/getPrivacy），作为HTML显示
 */
public class PrivacyAgreeActivity extends Base2Activity {

    private WebView webview;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_declaration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = findViewById(R.id.webview);
        setHeadTitle(textName());
        reqText();
        showProgress();
    }

    protected String textName() {
        return "隐私政策";
    }

    protected Observable<BaseResult2> reqTextCall() {
        return APIRetrofit.getDefault().privacyAgree("");
    }

    private Disposable reqText() {
        return reqTextCall()
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult) throws Exception {
                        hideProgress();
                        if (baseResult.isSuccess()) {
                            webview.loadData(baseResult.getData().toString(), "text/html;charset=utf-8", null);
                        } else if (baseResult.getCode().equals("401")) { //token过期
                            Global.HEADER = "";
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(PrivacyAgreeActivity.this, LoginActivity.class);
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
                        ToastUtils.showShort("获取" + textName() + "失败");
                    }
                });
    }
}
