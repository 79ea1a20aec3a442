/*
 * Registers a new account from a phone number, an SMS code and a password entered twice. Tapping
 * the send-code label checks the phone, calls getMsgCode and starts a 60-second countdown that
 * runs on delayed handler messages, with isCd blocking repeat requests until the count ends.
 * Tapping confirm reads all four fields, checks them and the agreement checkbox in a fixed order,
 * then calls register. On success the phone, password and returned token are saved to preferences
 * and Global.HEADER, and GradeActivity opens. Leaving by the back key or the back icon sets the
 * REGIST_BACK preference before finishing.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.PwdLoginData;
import com.obsarel.langquan.dao.bean.WxUserInfo1;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.Logg;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.HandlerUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 描述：注册账号
 */
public class RegistActivity extends Base2Activity implements HandlerUtil.OnReceiveMessageListener {

    private int LOGIN_TYPE = 0;
    private AppCompatEditText et_phone;
    private AppCompatEditText et_code;
    private AppCompatEditText et_pwd;
    private AppCompatEditText et_confirm_pwd;
    private TextView tv_send_code;
    private TextView tv_privacy_policy;
    private TextView tv_service_agreement;
    private TextView tv_ok;
    private WxUserInfo1 wxUserInfo;
    private String phone;
    private String pwd;
    private String confirmPwd;
    private String code;
    private CheckBox cb_check;
    private Context context;
    /**
     * True while a countdown runs. It is set only after a code request is issued and cleared only
     * when handlerMessage counts down to zero.
     */
    private boolean isCd = false;
    /**
     * Seconds left in the countdown, shown on the send-code label and put back to 60 when the
     * countdown ends.
     */
    private int currSecond = 60;
    private ImageView ivBack;
    /**
     * Delivers the countdown messages back to handlerMessage on this activity.
     */
    private HandlerUtil.HandlerHolder handler = new HandlerUtil.HandlerHolder(this);

    /**
     * Each tick decrements first and reschedules only while the count is above zero, so the chain
     * of messages stops by itself. For example, the immediate first message turns 60 into 59 and
     * shows "59秒". After 58 more one-second ticks the count reaches 0, the label goes back to
     * "获取验证码", the count resets to 60 and isCd is cleared.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 20101951: {
                currSecond--;
                if (currSecond <= 0) {
                    tv_send_code.setText("获取验证码");
                    currSecond = 60;
                    isCd = false;
                } else {
                    tv_send_code.setText(currSecond + "秒");
                    handler.sendEmptyMessageDelayed(20101951, 1000);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActiviceCollector.addActivity(this);
        context = this;
        et_phone = findViewById(R.id.et_1);
        et_code = findViewById(R.id.et_2);
        et_pwd = findViewById(R.id.et_3);
        et_confirm_pwd = findViewById(R.id.et4);
        tv_send_code = findViewById(R.id.tv_send_sms);
        tv_privacy_policy = findViewById(R.id.tv_privacy_policy);
        tv_service_agreement = findViewById(R.id.tv_service_agreement);
        tv_ok = findViewById(R.id.tv_ok);
        cb_check = findViewById(R.id.cb_check);
        ivBack = findViewById(R.id.menu_back);
        setHeadTitle("");
        // One listener sends all five views to onClick, which dispatches on the view id.
        setOnClickListener(tv_send_code, tv_ok, tv_privacy_policy, tv_service_agreement, ivBack);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so default back handling does not run after
        // REGIST_BACK is written and the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Arad.preferences.putBoolean("REGIST_BACK", true).flush();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_regist;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.menu_back:
                Arad.preferences.putBoolean("REGIST_BACK", true).flush();
                finish();
                break;
            case R.id.tv_send_sms:
                // While a countdown is running, taps on the send-code label do nothing.
                if (!isCd) {
                    phone = et_phone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShort("请输入手机号");
                        return;
                    }
                    // The request is asynchronous, so hideProgress in its callbacks runs after
                    // showProgress here. The countdown starts as soon as the request is issued,
                    // whatever the server answers.
                    getMsgCode();
                    showProgress();
                    isCd = true;
                    handler.sendEmptyMessage(20101951);
                }
                break;
            case R.id.tv_ok:
                // All four inputs are read fresh on every tap into fields, and register and its
                // success callback later read those same fields.
                phone = et_phone.getText().toString().trim();
                code = et_code.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                confirmPwd = et_confirm_pwd.getText().toString().trim();

                // Checks run in order and the first failure shows its toast and returns, so the
                // user sees one message at a time.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShort("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showShort("请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtils.showShort("请再次输入密码");
                    return;
                }
                // Compares the two trimmed passwords exactly, so they must match including case.
                if (!pwd.equals(confirmPwd)) {
                    ToastUtils.showShort("两次输入的密码不一致");
                    return;
                }
                if (!cb_check.isChecked()) {
                    ToastUtils.showShort("请阅读并同意《服务协议》和《隐私政策》");
                    return;
                }

                register();
                showProgress();
                break;
            case R.id.tv_privacy_policy:
                startActivity(PrivacyAgreeActivity.class);
                break;
            case R.id.tv_service_agreement:
                startActivity(UserAgreeActivity.class);
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    public Disposable getMsgCode() {
        return APIRetrofit.getDefault().getMsgCode(phone, "register").compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        Logg.e("==发送短信验证码== " + baseResult2);
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("发送失败，请重试");
                    }
                });
    }

    /**
     * 注册账号
     */
    public Disposable register() {
        // Sends phone, password, confirmation and code. On success it stores the phone and
        // password under USER_PREF_KEY and PASSWORD_PREF_KEY, and stores the returned token in
        // Global.HEADER and the GLOBAL_HEADER preference. It then opens GradeActivity and
        // finishes. On a server failure it shows the server message, and on an error it shows a
        // generic retry toast.
        return APIRetrofit.getDefault().register(phone, pwd, confirmPwd, code).compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<PwdLoginData>>() {
                    @Override
                    public void accept(BaseResult2<PwdLoginData> baseResult2) throws Exception {
                        hideProgress();
                        Logg.e("==注册账号== " + baseResult2);
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());
                            Arad.preferences.putString("USER_PREF_KEY", phone).flush();
                            Arad.preferences.putString("PASSWORD_PREF_KEY", pwd).flush();
                            // Global.HEADER is the value later requests pass as their header, as
                            // ReplyRecordActivity does when fetching its list.
                            Global.HEADER = baseResult2.getData().getUserinfo().getToken();
                            Arad.preferences.putString("GLOBAL_HEADER", baseResult2.getData().getUserinfo().getToken()).flush();
                            startActivity(GradeActivity.class);
                            finish();
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("注册失败，请重试");
                    }
                });
    }

}
