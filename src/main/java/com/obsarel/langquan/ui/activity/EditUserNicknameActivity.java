/*
 * Edits the user's nickname on the shared modify-nickname layout, keeping that layout's own title.
 * The "nickname" extra prefills the field, and the "gender" extra is sent along with the new
 * value. Save posts the trimmed nickname and, on success, returns it as "new_nickname" with result
 * EDIT_USER_NICKNAME. Back hands the typed text back under the same result without calling the
 * server.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.view.ClearEditText;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * @Description 修改用户昵称界面
 */
public class EditUserNicknameActivity extends Base2Activity {

    private ImageView ivBack;
    private TextView tvSave;
    private ClearEditText etNickname;
    /**
     * Initial nickname from the intent; it is used only to prefill the field.
     */
    private String nickname;
    /**
     * Gender sent with the nickname; it is forced non-negative in onCreate.
     */
    private Integer gender;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_modify_user_nickname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivBack = findViewById(R.id.menu_back);
        tvSave = findViewById(R.id.tv_save);
        etNickname = findViewById(R.id.et_nickname);
        Intent intent = getIntent();
        if (null != intent) {
            nickname = intent.getStringExtra("nickname");
            etNickname.setText(nickname);
            // A missing extra yields the default -1, which the check below maps to 0. Any
            // non-negative value is kept, e.g. 2 stays 2.
            gender = intent.getIntExtra("gender", -1);
            if (null == gender || gender < 0) {
                gender = 0;
            }
        }
        setOnClickListener(ivBack, tvSave);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Back returns the typed nickname as result EDIT_USER_NICKNAME without saving it, and is refused
            // while the field is empty.
            case R.id.menu_back: {
                // Unlike save, this checks the untrimmed text, so a field of only spaces passes
                // and is returned as an empty string.
                if (TextUtils.isEmpty(etNickname.getText())) {
                    ToastUtils.showShort("昵称不能为空");
                    etNickname.setShakeAnimation();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("new_nickname", etNickname.getText().toString().trim());
                    setResult(PersonalInfoActivity.EDIT_USER_NICKNAME, intent);
                    finish();
                }
                break;
            }
            case R.id.tv_save: {
                // Checked after trimming, as it is sent, so all-space input is refused.
                if (TextUtils.isEmpty(etNickname.getText().toString().trim())) {
                    ToastUtils.showShort("昵称不能为空");
                    etNickname.setShakeAnimation();
                    return;
                }
                // Nothing stops a second tap while a request is running, so each tap sends a
                // request.
                editUser(etNickname.getText().toString().trim());
            }
        }
    }

    /**
     * Posts the nickname with the stored header and the normalized gender.
     */
    private void editUser(String nickname) {
        APIRetrofit.getDefault().editUserNickname(Global.HEADER, nickname, gender)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    // Every reply shows its message; only a successful one finishes with result
                    // EDIT_USER_NICKNAME and the new nickname, a failed one or a transport error keeps the
                    // screen open.
                    @Override
                    public void accept(BaseResult2 result2) throws Exception {
                        hideProgress();
                        ToastUtils.showShort(result2.getMsg());
                        if (result2.isSuccess()) {
                            Intent intent = new Intent();
                            // Returns the field's current trimmed text, not the nickname
                            // parameter.
                            intent.putExtra("new_nickname", etNickname.getText().toString().trim());
                            setResult(PersonalInfoActivity.EDIT_USER_NICKNAME, intent);
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("修改用户昵称失败");
                    }
                });
    }
}
