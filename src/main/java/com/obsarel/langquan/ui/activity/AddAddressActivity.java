/*
 * Collects a delivery address (receiver, mobile number, region and detail text) and submits it to
 * the server, closing the screen when the save succeeds. On creation it asks for fine-location
 * permission if it is missing, sets up a location client and starts loading the province list.
 * Location fixes later fill the province, city and district names that are passed to the region
 * picker. The picker is built from the loaded province list each time the area field is tapped,
 * and its selection sets both the visible area text and the three ids the submit call sends.
 * Server replies with code 401 clear the stored header, open the login screen and close every
 * collected activity.
 */
package com.obsarel.langquan.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.RegexUtils;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.LqProvinceBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.view.JDCityPicker;
import com.obsarel.langquan.ui.listener.MyOrientationListener;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AddAddressActivity extends Base2Activity {
    private AppCompatEditText etReceiver, etMobile, etDetailAddress;
    private TextView tvConfirm;
    private ImageView ivBack;
    private AppCompatTextView tvArea;
    private JDCityPicker mJDCityPicker;
    /**
     * Starts empty and is replaced, not filled, by getProvList, so a picker opened before the
     * reply arrives is built from this empty list.
     */
    private List<LqProvinceBean> lqProvinceBeanList = new ArrayList<>();
    /**
     * Region ids chosen in the picker; they stay 0 until onSelect runs, and they are the values
     * addAddress sends.
     */
    private int mProvinceId,mCityId,mAreaId;
    private MylocationListener mylistener;
    private MyOrientationListener myOrientationListener;
    private LocationClient mylocationClient;
    private Disposable provListRequest;
    private int count = 0;
    /**
     * When true, location callbacks still save names to preferences but no longer overwrite pro,
     * city and area.
     */
    private boolean selectLocation = false;
    /**
     * Names from the latest fix that had all three parts; they are null until then and are passed
     * to the region picker as its last three arguments.
     */
    private String pro,city,area;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etReceiver = findViewById(R.id.et_receiver);
        etMobile = findViewById(R.id.et_mobile);
        etDetailAddress = findViewById(R.id.et_detail_address);
        tvConfirm = findViewById(R.id.tv_confirm);
        ivBack = findViewById(R.id.iv_back);
        tvArea = findViewById(R.id.et_delivery_address_area_input);
        setOnClickListener(tvConfirm,ivBack,tvArea);
        List<String> permissionList = new ArrayList<>();
        // Only fine location is checked; the request uses code 1 and is skipped when the
        // permission is already held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        }
        /**
         * 百度定位
         */
        initLocation();
        // initLocation must run before onStart, which uses the client and orientation listener it
        // creates; the request handle is kept so onDestroy can dispose it.
        provListRequest = getProvList();
    }
    /**
     * Fetches provinces through the shared scheduling transformer. Success swaps in the new list,
     * 401 forces re-login, other codes toast the server message, and a thrown error shows a fixed
     * toast.
     */
    private Disposable getProvList() {
        return APIRetrofit.getDefault()
                .getProvList(Global.HEADER, ""
                ).compose(RxUtil.<BaseResult2<List<LqProvinceBean>>>subIoObMain()
                ).subscribe(new Consumer<BaseResult2<List<LqProvinceBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<LqProvinceBean>> baseResult) throws Exception {
                        hideProgress();
                        if (baseResult.isSuccess()) {
                            lqProvinceBeanList = baseResult.getData();
                        } else if (baseResult.getCode().equals("401")) {
                            // Blanks the stored header, opens login with the Relogin extra
                            // carrying the code, then finishes all collected activities and this
                            // one.
                            Arad.preferences.putString("GLOBAL_HEADER","").flush();
                            Intent intent = new Intent(AddAddressActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            finish();
                        }else{
                            ToastUtils.showShort(baseResult.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        hideProgress();
                        error.printStackTrace();
                        ToastUtils.showShort("获取省份列表失败");
                    }
                });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_delivery_address;
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.et_delivery_address_area_input:
                //收货地址选择
                bgAlpha(0.7f);
                // A new picker is created on every tap from the current province list and located
                // names, so it picks up a list that arrived since the last tap.
                mJDCityPicker = new JDCityPicker(this, lqProvinceBeanList, new JDCityPicker.onCitySelect() {
                    @Override
                    public void onSelect(String pro, String cit, String area,int pro_id,int city_id,int area_id) {
                        // The submit check tests this text while the request sends the ids, so
                        // both are updated in the same callback.
                        tvArea.setText(pro + "-" + cit + "-" + area);
                        mProvinceId = pro_id;
                        mCityId = city_id;
                        mAreaId = area_id;
                    }
                },pro,city,area);
                mJDCityPicker.showAtLocation(tvArea, Gravity.BOTTOM, 0, 0);
                mJDCityPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        bgAlpha(1f);
                    }
                });
                break;
            case R.id.tv_confirm:
                // Checks run in the order receiver, mobile, detail, area, and only the first empty
                // field is reported; these checks use the untrimmed text.
                if(TextUtils.isEmpty(etReceiver.getText().toString())){
                    ToastUtils.showShort("请填写收货人");
                }else if(TextUtils.isEmpty(etMobile.getText().toString())){
                    ToastUtils.showShort("请填写手机号");
                }else if(TextUtils.isEmpty(etDetailAddress.getText().toString())){
                    ToastUtils.showShort("请填写详细地址");
                }else if(TextUtils.isEmpty(tvArea.getText().toString())){
                    ToastUtils.showShort("请选择所在地区");
                }else{
                    // The format check and addAddress both use the trimmed number.
                    if (!RegexUtils.isMobileExact(etMobile.getText().toString().trim())) {
                        // A mobile field holding only spaces passes the emptiness check above, but
                        // trims to an empty string here and gets this toast.
                        ToastUtils.showShort("请填写正确的手机号");
                    } else {
                        // The last argument is always 1, so every address saved from this screen
                        // is sent with is_default set.
                        addAddress(etReceiver.getText().toString(),etMobile.getText().toString().trim(),mProvinceId,mCityId,mAreaId,etDetailAddress.getText().toString(),1);
                    }
                }
                break;
        }
    }
    /**
     * Registers the listener and sets the options but does not start the client; onStart does
     * that. The options ask for address details, allow GPS and request repeated fixes 2000 ms
     * apart, so onReceiveLocation runs many times while the screen is visible.
     */
    private void initLocation() {
        mylocationClient = new LocationClient(this);
        mylistener = new MylocationListener();
        mylocationClient.registerLocationListener(mylistener);
        //配置定位
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setScanSpan(2000);
        mylocationClient.setLocOption(option);
        //初始化方向传感器
        myOrientationListener = new MyOrientationListener(this);
    }
    /**
     * A fix is used only when province, city and district are all non-empty. It is then saved to
     * preferences and, unless selectLocation is set, overwrites the names passed to the next
     * picker. For example, a fix with an empty district changes nothing but count.
     */
    public class MylocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            count ++;
            if (!TextUtils.isEmpty(location.getProvince()) && !TextUtils.isEmpty(location.getCity()) && !TextUtils.isEmpty(location.getDistrict())){
                Arad.preferences.putString("PROVINCE",location.getProvince()).flush();
                Arad.preferences.putString("CITY",location.getCity()).flush();
                Arad.preferences.putString("AREA",location.getDistrict()).flush();
                if (selectLocation)return ;
                pro = location.getProvince();
                city = location.getCity();
                area = location.getDistrict();
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        //开启定位
        if (!mylocationClient.isStarted()) {
            mylocationClient.start();
        }
        //开启方向传感器
        myOrientationListener.start();
    }
    @Override
    protected void onStop() {
        // Location updates and the orientation sensor stop while the screen is not visible and
        // resume in onStart.
        super.onStop();
        //停止定位
        mylocationClient.stop();
        //停止方向传感器
        myOrientationListener.stop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps a late province reply from running its callback after the activity is
        // destroyed.
        if (provListRequest != null) provListRequest.dispose();
    }
    /**
     * Posts the address. On success it toasts the server message and finishes;
     * AddressManageActivity reloads its list in onResume, so the new entry shows on return. A 401
     * takes the same re-login path as getProvList.
     */
    private Disposable addAddress(String wkr_cons,String wkr_mobile,int province_id,int city_id,int region_id,String consignee_address,int is_default) {
        return APIRetrofit.getDefault()
                .addAddress(Global.HEADER, wkr_cons, wkr_mobile, province_id, city_id, region_id,consignee_address, is_default
        ).compose(RxUtil.<BaseResult2>subIoObMain()
        ).subscribe(new Consumer<BaseResult2>() {
            @Override
            public void accept(BaseResult2 baseResult) throws Exception {
                if (baseResult.isSuccess()) {
                    ToastUtils.showShort(baseResult.getMsg());
                    finish();
                } else if (baseResult.getCode().equals("401")) {
                    Arad.preferences.putString("GLOBAL_HEADER","").flush();
                    Intent intent = new Intent(AddAddressActivity.this, LoginActivity.class);
                    intent.putExtra("Relogin", "401");
                    startActivity(intent);
                    ActiviceCollector.finishAll();
                    finish();
                }else{
                    ToastUtils.showShort(baseResult.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {
                hideProgress();
                error.printStackTrace();
                ToastUtils.showShort("添加地址失败");
            }
        });
    }
    /**
     * Sets the alpha of the whole window: 0.7 dims it while the picker shows, and 1 restores it.
     */
    private void bgAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
