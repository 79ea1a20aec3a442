/*
 * Edits one saved receipt address: the launching intent supplies it under "receiptAddressInfo",
 * and its values prefill the form. The province list is fetched when the screen opens and handed
 * to a JDCityPicker popup. The popup's callback stores the chosen ids in shared fields and sets
 * areaSelected, and confirm reads these back. Confirm and delete each send one request keyed by
 * the address id and close the screen on success. All three server calls treat code "401" the same
 * way: they clear the stored header, open LoginActivity and finish the collected activities.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.RegexUtils;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.LqProvinceBean;
import com.obsarel.langquan.dao.bean.ReceiptAddressInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.view.JDCityPicker;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class EditAddressActivity extends Base2Activity {

    private ImageView ivBack;
    private AppCompatEditText etReceiver;
    private AppCompatEditText etMobile;
    private AppCompatEditText etDetailAddress;
    private TextView tvConfirm;
    private TextView tvDelete;
    private AppCompatTextView tvArea;
    private JDCityPicker mJDCityPicker;
    /**
     * Province, city and area ids from the last picker selection; they are read only when
     * areaSelected is true.
     */
    private int mProvinceId;
    private int mCityId;
    private int mAreaId;
    private ReceiptAddressInfo receiptAddressInfo;
    /**
     * Starts as an empty list, so a picker opened before the province request returns gets a
     * non-null but empty list.
     */
    private List<LqProvinceBean> lqProvinceBeanList = new ArrayList<LqProvinceBean>();
    /**
     * Becomes true on the first picker selection and never resets, so confirm then sends the
     * picked ids instead of the original ones.
     */
    private boolean areaSelected = false;
    /**
     * Kept so onDestroy can dispose it and stop the province callback from running after the
     * screen is gone.
     */
    private Disposable provListRequest;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_address_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etReceiver = findViewById(R.id.et_receiver);
        etMobile = findViewById(R.id.et_mobile);
        etDetailAddress = findViewById(R.id.et_detail_address);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvDelete = findViewById(R.id.tv_delete);
        tvArea = findViewById(R.id.et_delivery_address_area_input);
        ivBack = findViewById(R.id.iv_back);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle extras = intent.getExtras();
            receiptAddressInfo = (ReceiptAddressInfo) extras.getSerializable("receiptAddressInfo");
            if (receiptAddressInfo != null) {
                etReceiver.setText(receiptAddressInfo.getName());
                etMobile.setText(receiptAddressInfo.getMobile());
                // Shows the area as "province-city-area", e.g. "A-B-C", the same format the picker
                // callback writes.
                tvArea.setText(receiptAddressInfo.getProvince_name() + "-" + receiptAddressInfo.getCity_name() + "-" + receiptAddressInfo.getArea_name());
                etDetailAddress.setText(receiptAddressInfo.getAddress());
            }
        }
        // The request starts here, so the picker's data is only complete once this response has
        // arrived.
        provListRequest = getProvList();
        setOnClickListener(ivBack, tvConfirm, tvDelete, tvArea);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (provListRequest != null) provListRequest.dispose();
    }

    /**
     * Loads the province list into lqProvinceBeanList. A "401" code clears the stored header,
     * opens login with Relogin=401 and finishes every collected activity. Other failures only
     * show the server message, a transport error a short failure toast.
     */
    private Disposable getProvList() {
        return APIRetrofit.getDefault()
                .getProvList(Global.HEADER, "")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<LqProvinceBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<LqProvinceBean>> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            // Replaces the list reference rather than filling it; a picker built
                            // earlier keeps the list it was given, and each later click builds a
                            // new picker from this one.
                            lqProvinceBeanList = result2.getData();
                        } else {
                            if (result2.getCode().equals("401")) {
                                // flush() writes the cleared header to preferences before the
                                // login screen starts.
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                Intent intent = new Intent(EditAddressActivity.this, LoginActivity.class);
                                intent.putExtra("Relogin", "401");
                                startActivity(intent);
                                // finishAll closes the collected activities, and finish() closes
                                // this one as well.
                                ActiviceCollector.finishAll();
                                finish();
                            } else {
                                ToastUtils.showShort(result2.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取省份列表失败");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.et_delivery_address_area_input: {
                // Dims the whole window to 70% while the popup shows; the dismiss listener below
                // restores full opacity.
                bgAlpha(0.7f);
                mJDCityPicker = new JDCityPicker(this, lqProvinceBeanList, new JDCityPicker.onCitySelect() {

                    @Override
                    public void onSelect(String pro, String cit, String dis, int provinceId, int cityId, int districtId) {
                        tvArea.setText(pro + "-" + cit + "-" + dis);
                        mProvinceId = provinceId;
                        mCityId = cityId;
                        mAreaId = districtId;
                        areaSelected = true;
                    }
                }, "", "", "");
                mJDCityPicker.showAtLocation(tvArea, Gravity.BOTTOM, 0, 0);
                mJDCityPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        bgAlpha(1f);
                    }
                });
                break;
            }
            case R.id.tv_confirm: {
                // Only the trimmed mobile number is validated; the receiver and detail address go
                // out unchecked, even when empty.
                if (!RegexUtils.isMobileExact(etMobile.getText().toString().trim())) {
                    ToastUtils.showShort("请填写正确的手机号");
                    return;
                }
                // Without a new selection, the original province, city and area ids are resent, so
                // the area stays unchanged. is_default is always taken from the original address
                // in both branches.
                if (!areaSelected) {
                    confirmAddress(receiptAddressInfo.getId(), etReceiver.getText().toString().trim(),
                            etMobile.getText().toString().trim(), receiptAddressInfo.getProvince_id(), receiptAddressInfo.getCity_id(), receiptAddressInfo.getArea_id(),
                            etDetailAddress.getText().toString().trim(), receiptAddressInfo.getIs_default());
                } else {
                    confirmAddress(receiptAddressInfo.getId(), etReceiver.getText().toString().trim(),
                            etMobile.getText().toString().trim(), mProvinceId, mCityId, mAreaId,
                            etDetailAddress.getText().toString().trim(), receiptAddressInfo.getIs_default());
                }
                break;
            }
            case R.id.tv_delete: {
                // Deletion needs no confirmation and uses only the id of the address passed in.
                deleteAddress(receiptAddressInfo.getId());
                break;
            }
            case R.id.iv_back: {
                finish();
                break;
            }
        }
    }

    /**
     * 添加弹出的popWindow的蒙版
     *
     * @param bgAlpha
     */
    private void bgAlpha(float bgAlpha) {
        // The window attributes are read, changed and written back, because setAttributes is what
        // applies the new alpha.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Deletes the address by id. On success it shows the server message and closes; a "401" reply
     * forces a re-login as in getProvList, and a transport error shows a short failure toast.
     */
    private Disposable deleteAddress(int id) {
        return APIRetrofit.getDefault().deleteAddress(Global.HEADER, id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            ToastUtils.showShort(result2.getMsg());
                            EditAddressActivity.this.finish();
                        } else {
                            if (result2.getCode().equals("401")) {
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                Intent intent = new Intent(EditAddressActivity.this, LoginActivity.class);
                                intent.putExtra("Relogin", "401");
                                startActivity(intent);
                                ActiviceCollector.finishAll();
                                finish();
                            } else {
                                ToastUtils.showShort(result2.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("删除地址失败");
                    }
                });
    }

    /**
     * Sends all eight values exactly as given, along with the stored header. Success shows the
     * server message and closes the screen, "401" forces a re-login, any other failure shows the
     * server message, and a transport error shows a short toast.
     */
    private Disposable confirmAddress(int id, String receiver, String mobile, int prov, int city, int district, String address, int isDefault) {
        return APIRetrofit.getDefault().confirmAddress(Global.HEADER, id, receiver, mobile, prov, city, district, address, isDefault)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            ToastUtils.showShort(result2.getMsg());
                            EditAddressActivity.this.finish();
                        } else {
                            if (result2.getCode().equals("401")) {
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                Intent intent = new Intent(EditAddressActivity.this, LoginActivity.class);
                                intent.putExtra("Relogin", "401");
                                startActivity(intent);
                                ActiviceCollector.finishAll();
                                finish();
                            } else {
                                ToastUtils.showShort(result2.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("修改地址失败");
                    }
                });
    }
}
