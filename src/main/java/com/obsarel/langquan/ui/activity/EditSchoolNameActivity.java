/*
 * Edits the user's school name on a layout shared with the nickname screen, with the title text
 * replaced. The "school_name" extra prefills the field, and the "gender" extra is sent along with
 * the name. Save posts the trimmed name and, on success, returns it as "new_school_name" with
 * result EDIT_USER_SCHOOL. Back returns the same result without calling the server.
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
 * @Description 修改用户学校名称界面
 */
public class EditSchoolNameActivity extends Base2Activity {

    private ImageView ivBack;
    private TextView tvSave;
    private TextView tv_title_name;
    private ClearEditText etNickname;
    /**
     * Initial value from the intent; it is only used to prefill the field.
     */
    private String schoolName;
    /**
     * Gender sent with every save; it is forced non-negative in onCreate.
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
        tv_title_name = findViewById(R.id.tv_title_name);
        etNickname = findViewById(R.id.et_nickname);
        // Overwrites the title, because the shared layout is built for nickname editing.
        tv_title_name.setText("修改学校名称");
        Intent intent = getIntent();
        if (null != intent) {
            schoolName = intent.getStringExtra("school_name");
            etNickname.setText(schoolName);
            // getIntExtra returns -1 when the extra is missing, and the check below turns that, or
            // any negative value, into 0. For example, no extra gives -1, which becomes 0, while 1
            // stays 1.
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
            // Back does not call the server. It returns the typed name as result EDIT_USER_SCHOOL, but only
            // when the field is non-empty, otherwise it blocks and shakes the field.
            case R.id.menu_back: {
                if (TextUtils.isEmpty(etNickname.getText())) {
                    ToastUtils.showShort("学校名称不能为空");
                    etNickname.setShakeAnimation();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("new_school_name", etNickname.getText().toString().trim());
                    setResult(PersonalInfoActivity.EDIT_USER_SCHOOL, intent);
                    finish();
                }
                break;
            }
            case R.id.tv_save: {
                // The emptiness check runs on the trimmed text, the text that is sent, so
                // whitespace-only input is refused.
                if (TextUtils.isEmpty(etNickname.getText().toString().trim())) {
                    ToastUtils.showShort("学校名称不能为空");
                    etNickname.setShakeAnimation();
                    return;
                }
                // The progress indicator is hidden in both callbacks, and no new request is
                // blocked while one is running, so repeated taps send repeated requests.
                editUser(etNickname.getText().toString().trim());
            }
        }
    }

    /**
     * Posts the name with the stored header and the normalized gender.
     */
    private void editUser(String name) {
        APIRetrofit.getDefault().editUserSchoolName(Global.HEADER, name, gender)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    // Every server reply shows its message; only a successful one returns result
                    // EDIT_USER_SCHOOL with the new name to the caller, a failed one stays on the screen.
                    @Override
                    public void accept(BaseResult2 result2) throws Exception {
                        hideProgress();
                        ToastUtils.showShort(result2.getMsg());
                        if (result2.isSuccess()) {
                            Intent intent = new Intent();
                            // Returns the field's current trimmed text, which matches the name
                            // that was sent unless the field was edited while the request ran.
                            intent.putExtra("new_school_name", etNickname.getText().toString().trim());
                            setResult(PersonalInfoActivity.EDIT_USER_SCHOOL, intent);
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport error keeps the screen open and shows a short failure toast.
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("修改学校名称失败");
                    }
                });
    }
}
