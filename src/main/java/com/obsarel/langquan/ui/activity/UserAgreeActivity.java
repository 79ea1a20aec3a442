package com.obsarel.langquan.ui.activity;

import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.dao.http.APIRetrofit;

import io.reactivex.Observable;

/**
 * 服务协议：从服务器取文本（api/index/getUserAgreement），与隐私政策同样显示为HTML
 */
public class UserAgreeActivity extends PrivacyAgreeActivity {

    @Override
    protected String textName() {
        return "服务协议";
    }

    @Override
    protected Observable<BaseResult2> reqTextCall() {
        return APIRetrofit.getDefault().getUserAgreement("");
    }
}
