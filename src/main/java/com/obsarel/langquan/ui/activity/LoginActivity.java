package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.PwdLoginData;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 描述：手机号密码登录
 */
public class LoginActivity extends Base2Activity {

    private AppCompatEditText et_phone;
    private AppCompatEditText et_pwd;
    private TextView tv_login;
    private TextView tv_regist;
    private TextView tv_forget_pwd;
    private String phone;
    private String pwd;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        et_phone = findViewById(R.id.et_phone);
        et_pwd = findViewById(R.id.et_pwd);
        tv_login = findViewById(R.id.tv_login);
        tv_regist = findViewById(R.id.tv_regist);
        tv_forget_pwd = findViewById(R.id.tv_forget_pwd);
        setOnClickListener(tv_login, tv_regist, tv_forget_pwd);
        // 登录过期（接口返回401）后打开本页时带 "Relogin"
        if (!TextUtils.isEmpty(getIntent().getStringExtra("Relogin"))) {
            ToastUtils.showShort("登录已过期，请重新登录");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_login:
                phone = et_phone.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showShort("请输入密码");
                    return;
                }
                login();
                showProgress();
                break;
            case R.id.tv_regist:
                startActivity(RegistActivity.class);
                break;
            case R.id.tv_forget_pwd:
                startActivity(ResetPwdActivity.class);
                break;
        }
    }

    /**
     * 登录
     */
    public Disposable login() {
        return APIRetrofit.getDefault().login(phone, pwd)
                .compose(RxUtil.<BaseResult2<PwdLoginData>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<PwdLoginData>>() {
                    @Override
                    public void accept(BaseResult2<PwdLoginData> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());
                            Arad.preferences.putString("USER_PREF_KEY", phone).flush();
                            Arad.preferences.putString("PASSWORD_PREF_KEY", pwd).flush();
                            Global.HEADER = baseResult2.getData().getUserinfo().getToken();
                            Arad.preferences.putString("GLOBAL_HEADER", baseResult2.getData().getUserinfo().getToken()).flush();
                            if (Global.IS_SHOW == 1) {
                                startActivity(GuidActivity.class);
                                finish();
                            } else if (Global.IS_SHOW == 0) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.putExtra("guid_id", 0);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("登录失败，请重试");
                    }
                });
    }
}
