/*
 * Drives a password reset screen: the user enters a phone number, requests an SMS code, enters the
 * code and a new password twice, and submits. The tap handler validates input into the phone,
 * code, pwd and confirmPwd fields, which getMsgCode and resetPwd then read when building their
 * requests. Requesting a code also starts a countdown, which the handler holder drives by posting
 * a message to this activity once per second until the send button unlocks. Either request
 * answering with code 401 clears the stored header and restarts at the login screen.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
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
 * 重置密码
 */
public class ResetPwdActivity extends Base2Activity implements HandlerUtil.OnReceiveMessageListener {


    private AppCompatEditText et_phone, et_code, et_pwd,et_confirm_pwd;
    private TextView tv_send_code,tv_privacy_policy,tv_service_agreement, tv_ok;
    private CheckBox cb_check;
    private ImageView ivBack;
    private Context context;

    private WxUserInfo1 wxUserInfo;
    private int LOGIN_TYPE=0;
    /**
     * Built with this activity as its listener, so the messages it sends come back to
     * handlerMessage, which runs the countdown.
     */
    private HandlerUtil.HandlerHolder handler = new HandlerUtil.HandlerHolder(this);

    /**
     * True while the countdown runs; the send-code tap returns early while it is set, and
     * handlerMessage clears it when the count reaches zero.
     */
    private boolean isCd = false;
    /**
     * Seconds left on the countdown, set back to 60 each time a countdown finishes.
     */
    private int currSecond = 60;

    /**
     * Input captured at tap time; the request methods read these fields, so they must be set
     * before getMsgCode or resetPwd is called.
     */
    private String phone, code, pwd,confirmPwd;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void handlerMessage(Message msg) {
        // The countdown message code must match the one posted in onClick and re-posted below; any
        // other code is ignored.
        switch (msg.what) {
            // 验证码倒计时
            case 20101965:
                // Trace from 60: the first message, sent with no delay, shows 59秒; each later one
                // arrives 1000 ms after the previous, so 1秒 shows at about 58 s, and the next
                // message brings the count to 0 at about 59 s.
                currSecond--;
                if (currSecond <= 0) {
                    tv_send_code.setText("获取验证码");
                    // Resetting to 60 and clearing isCd lets the next tap start a fresh countdown;
                    // no message is re-posted here, so the loop stops.
                    currSecond = 60;
                    isCd = false;
                } else {
                    tv_send_code.setText(currSecond + "秒");
                    handler.sendEmptyMessageDelayed(20101965, 1000);
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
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
        // Registers these five views for taps; onClick tells them apart by their ids.
        setOnClickListener(tv_send_code, tv_ok,tv_privacy_policy,tv_service_agreement,ivBack);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.menu_back:
                // Stores REGIST_BACK as true before the screen closes.
                Arad.preferences.putBoolean("REGIST_BACK",true).flush();
                finish();

                break;
            case R.id.tv_ok:
                // All four values are trimmed, so input of only spaces counts as empty, and the
                // passwords are compared without surrounding spaces, e.g. " abc" and "abc" match.
                phone = et_phone.getText().toString().trim();
                code = et_code.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                confirmPwd = et_confirm_pwd.getText().toString().trim();
                // Checks run in this order and stop at the first failure, so the user sees one
                // toast at a time and no request is sent until every check passes.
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
                if(!pwd.equals(confirmPwd)){
                    ToastUtils.showShort("两次输入的密码不一致");
                    return;
                }
                // The agreement box must be checked even when every field is valid.
                if (!cb_check.isChecked()){
                    ToastUtils.showShort("请阅读并同意《服务协议》和《隐私政策》");
                    return;
                }

                // The fields set above are what resetPwd reads when it builds its call.
                resetPwd();
                showProgress();
                break;
            case R.id.tv_privacy_policy:
                startActivity(PrivacyAgreeActivity.class);
                break;
            case R.id.tv_service_agreement:
                startActivity(UserAgreeActivity.class);
                break;
            case R.id.tv_send_sms:
                // Taps during the countdown do nothing, so only one code request and one countdown
                // run at a time.
                if (isCd){
                    return;
                }
                phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号");
                    return;
                }
                // The countdown starts as soon as the request is issued, not when the server
                // confirms it. A failed send still locks the button for 60 seconds unless a 401
                // answer finishes this screen first.
                getMsgCode();
                showProgress();
                isCd = true;
                // Sent with no delay so the first tick shows at once; handlerMessage re-posts each
                // later tick.
                handler.sendEmptyMessage(20101965);
                //开始倒计时
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    public Disposable getMsgCode() {
        // Sends the "resetpwd" code type for the number in phone. A 401 code clears the stored
        // header, opens LoginActivity with Relogin=401 and finishes every collected activity; a
        // thrown error, such as a network failure, only shows a failure toast.
        return APIRetrofit.getDefault()
                .getMsgCode(phone,"resetpwd")// 传入参数
                .compose(RxUtil.subIoObMain()).subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        Logg.e("==更改密码--发送短信验证码== " + baseResult2);
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());

                        } else {
                            if (baseResult2.getCode().equals("401")) {
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
                                intent.putExtra("Relogin", "401");
                                startActivity(intent);
                                ActiviceCollector.finishAll();
                                finish();
                            } else {
                                ToastUtils.showShort(baseResult2.getMsg());
                            }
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
     * 重置密码
     */
    public Disposable resetPwd() {
        // Sends phone, pwd, confirmPwd and code as set by the tap handler. On success it shows the
        // server message and closes the screen; a 401 code returns the user to login the same way
        // getMsgCode does; any other failure code shows the server message and keeps the form open
        // for another try.
        return APIRetrofit.getDefault()
                .resetPwd(phone,pwd,confirmPwd,code)// 传入参数
                .compose(RxUtil.subIoObMain()).subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        Logg.e("==重置密码== " + baseResult2);
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());
                            finish();
                        } else {
                            if (baseResult2.getCode().equals("401")) {
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
                                intent.putExtra("Relogin", "401");
                                startActivity(intent);
                                ActiviceCollector.finishAll();
                                finish();
                            } else {
                                ToastUtils.showShort(baseResult2.getMsg());
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown error, such as a network failure, leaves the form filled so the
                        // user can submit again.
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("重置密码失败，请重试");
                    }
                });
    }

    @Override
    protected int getLayoutRes() {
        // Layout resource id handed to the base activity for this screen.
        return R.layout.activity_reset_pwd;
    }
}
