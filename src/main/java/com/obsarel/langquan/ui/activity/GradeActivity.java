/*
 * Collects a student's grade, region, name, school and gender on one screen, sends them to the
 * server, then opens the guide screen or the main screen. On creation it reads a preselected
 * region from the launching intent, starts a province-list request and wires click and radio
 * listeners; the four grade radio groups clear one another so at most one grade stays checked. A
 * location client, once built and started, feeds a listener that fills the region unless one came
 * in through the intent. Permission dialogs and the permission result callback decide when that
 * client starts.
 */
package com.obsarel.langquan.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.LqProvinceBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.PermissionUtils;
import com.obsarel.langquan.ui.listener.MyOrientationListener;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GradeActivity extends Base2Activity {

    private RadioGroup rgHighSchool, rgMiddleSchool, rgPrimarySchool, rgPrimarySchool2;
    /**
     * Starts at a marker value that no grade button sets; the confirm handler reads it as no grade
     * picked yet. Grade buttons set it to a value from 4 to 15.
     */
    private int grade_category_id = 666151;
    /**
     * Raised while one grade group clears the others; clearCheck fires each cleared group's
     * listener with -1, and this flag makes those nested calls return before they clear anything
     * more or touch the grade.
     */
    private boolean isChecked = false;
    private LinearLayout llSelectCity;
    /**
     * Filled by the province request, and empty until that request succeeds; it is handed whole to
     * the province picker.
     */
    private List<LqProvinceBean> lqProvinceBeanList = new ArrayList<>();
    // 百度地图
    private LocationClient mylocationClient;
    private MylocationListener mylistener;
    private MyOrientationListener myOrientationListener;
    private int count = 0;         // 定位回调次数
    private boolean selectLocation = false;  //是否选择了城市，如果选择了城市，定位结果不覆盖所选城市
    private final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private final int REQUEST_CODE_PERMISSIONS = 120;
    /**
     * Region names sent on submit, set from the intent's mergename or from a location fix; all
     * three must be non-empty before the confirm handler submits.
     */
    private String pro, city, area, mergename;
    /**
     * Region ids taken from the launch intent, 0 when an extra is absent; location fixes never
     * change them.
     */
    private int prov_id, city_id, area_id;
    private RadioGroup rg_gender;
    private TextView tvConfirm, tvSelectCity;
    /**
     * Null until a gender button is checked, which the confirm handler treats as missing; the
     * three buttons give 1, 2 or 0.
     */
    private Integer genderInt;
    private AppCompatEditText et_name, et_school;
    /**
     * Kept so onDestroy can dispose the province request if the screen closes before it answers.
     */
    private Disposable provListRequest;


    /**
     * Requests the province list with the stored header and an empty argument, working on a
     * background thread and delivering on the main one. Success replaces lqProvinceBeanList with
     * the returned data; a 401 code blanks the saved header, opens the login screen with a Relogin
     * extra and finishes every collected activity; any other failure shows the server message.
     */
    private Disposable getProvList() {

        return APIRetrofit.getDefault().getProvList(Global.HEADER, "")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<LqProvinceBean>>>() {
                               @Override
                               public void accept(BaseResult2<List<LqProvinceBean>> responseInfoBean) throws Exception {

                                   hideProgress();
                                   if (responseInfoBean.isSuccess()) {

                                       lqProvinceBeanList = responseInfoBean.getData();

                                   } else {
                                       if (responseInfoBean.getCode().equals("401")) {

                                           Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                           Intent intent = new Intent(GradeActivity.this, LoginActivity.class);
                                           intent.putExtra("Relogin", "401");
                                           startActivity(intent);
                                           ActiviceCollector.finishAll();
                                           finish();
                                           // Returning here skips the toast below, so a 401 never
                                           // shows the server message on a screen that is closing.
                                           return;
                                       }
                                       ToastUtils.showShort(responseInfoBean.getMsg());
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        hideProgress();
                        throwable.printStackTrace();
                        // Any error from the request stream lands here; the list keeps its old
                        // contents, so the picker may still receive an empty list.
                        ToastUtils.showShort("获取省份列表失败");

                    }
                });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_grade;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the province callbacks from running on an activity that is already
        // destroyed.
        if (provListRequest != null) provListRequest.dispose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        rgHighSchool = findViewById(R.id.rg_high_school);
        rgMiddleSchool = findViewById(R.id.rg_middle_school);
        rgPrimarySchool = findViewById(R.id.rg_primary_school);
        rgPrimarySchool2 = findViewById(R.id.rg_primary_school2);

        rg_gender = findViewById(R.id.rg_gender);
        tvConfirm = findViewById(R.id.tv_ok);

        llSelectCity = findViewById(R.id.ll_select_city);
        tvSelectCity = findViewById(R.id.tv_select_city);
        et_name = findViewById(R.id.et_name);
        et_school = findViewById(R.id.et_school);

        // Region data arrives as mergename plus three ids. mergename is split on commas and parts
        // 1 to 3 become province, city and area, so it needs at least four parts; for example
        // "x,p,c,a" gives pro p, city c, area a, and the first part is ignored.
        Intent intent = getIntent();
        if (intent != null) {
            mergename = intent.getStringExtra("mergename");
            prov_id = intent.getIntExtra("prov_id", 0);
            city_id = intent.getIntExtra("city_id", 0);
            area_id = intent.getIntExtra("area_id", 0);
            if (!TextUtils.isEmpty(mergename)) {
                String[] mN = mergename.split(",");
                pro = mN[1];
                city = mN[2];
                area = mN[3];
                // Marks the region as chosen so location fixes no longer overwrite pro, city, area
                // or the label.
                selectLocation = true;
                tvSelectCity.setText(pro+city+area);

            }

        }

        // Started before any listener is wired; the picker opened from llSelectCity gets whatever
        // list has arrived by the time it is tapped.
        provListRequest = getProvList();

        //选择地址
        llSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The list goes out as a Serializable extra along with a from tag; this screen
                // then finishes, so grade, name, school and gender entered here are not kept by
                // this instance.
                Bundle bundle = new Bundle();
                bundle.putSerializable("lqProvinceBeanList", (Serializable) lqProvinceBeanList);
                bundle.putString("from", "年级");
                Intent intent = new Intent(GradeActivity.this, SelectProvinceActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order and stop at the first gap: grade, region, name,
                // school, then gender; only when all pass is the edit sent. Name and school count
                // as empty only when their text has length zero, so a field of spaces passes.
                if (grade_category_id == 666151) {
                    ToastUtils.showShort("请选择年级");
                    return;
                } else {
                    if (TextUtils.isEmpty(pro) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area)) {
                        ToastUtils.showShort("请选择城市");
                        return;
                    } else {
                        if (TextUtils.isEmpty(et_name.getText().toString())) {
                            ToastUtils.showShort("请输入姓名");
                            return;
                        }

                        if (TextUtils.isEmpty(et_school.getText().toString())) {
                            ToastUtils.showShort("请输入学校");
                            return;
                        }

                        if(genderInt==null){
                            ToastUtils.showShort("请选择学生性别");
                            return;
                        }

                        editGradeAndCity();
                    }
                }
            }
        });


        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves genderInt as it was, so a null value survives until one of
                // the three buttons is checked.
                switch (checkedId) {
                    case R.id.rb_boy:
                        genderInt = 1;
                        break;
                    case R.id.rb_girl:
                        genderInt = 2;
                        break;
                    case R.id.rb_secret:
                        genderInt = 0;
                        break;
                }
            }
        });

        // All four grade groups share this guard; since each listener is registered on a single
        // group, only the branch matching its own group id runs, clearing the other three while
        // isChecked is raised.
        rgHighSchool.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // isChecked is true only during the clearing below, so this return catches just
                // the nested callbacks that clearCheck causes.
                if (isChecked) {
                    return;
                } else {
                    if (group.getId() == R.id.rg_high_school) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_middle_school) {
                        isChecked = true;
                        rgHighSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_primary_school) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgHighSchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_primary_school2) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgHighSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        isChecked = false;
                    }

                }


                // Cleared groups report -1, which matches no case, so the grade set by the newly
                // checked group survives. High school buttons 1 to 3 give 13, 14 and 15; for
                // example checking class 2 clears the other groups, then sets 14.
                switch (checkedId) {
                    case R.id.rb_high_school_class1:
                        grade_category_id = 13;
                        break;
                    case R.id.rb_high_school_class2:
                        grade_category_id = 14;
                        break;
                    case R.id.rb_high_school_class3:
                        grade_category_id = 15;
                        break;
                }
            }
        });

        rgMiddleSchool.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (isChecked) {
                    return;
                } else {
                    if (group.getId() == R.id.rg_high_school) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_middle_school) {
                        isChecked = true;
                        rgHighSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_primary_school) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgHighSchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_primary_school2) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgHighSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        isChecked = false;
                    }

                }

                // Middle school buttons 1 to 3 give 10, 11 and 12.
                switch (checkedId) {
                    case R.id.rb_middle_school_class1:
                        grade_category_id = 10;
                        break;
                    case R.id.rb_middle_school_class2:
                        grade_category_id = 11;
                        break;
                    case R.id.rb_middle_school_class3:
                        grade_category_id = 12;
                        break;
                }
            }
        });

        rgPrimarySchool.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (isChecked) {
                    return;
                } else {
                    if (group.getId() == R.id.rg_high_school) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_middle_school) {
                        isChecked = true;
                        rgHighSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_primary_school) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgHighSchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_primary_school2) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgHighSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        isChecked = false;
                    }
                }

                // Buttons rb_primary_class1 to rb_primary_class3 give 4, 5 and 6.
                switch (checkedId) {
                    case R.id.rb_primary_class1:
                        grade_category_id = 4;
                        break;
                    case R.id.rb_primary_class2:
                        grade_category_id = 5;
                        break;
                    case R.id.rb_primary_class3:
                        grade_category_id = 6;
                        break;
                }
            }
        });

        rgPrimarySchool2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (isChecked) {
                    return;
                } else {
                    if (group.getId() == R.id.rg_high_school) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_middle_school) {
                        isChecked = true;
                        rgHighSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_primary_school) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgHighSchool.clearCheck();
                        rgPrimarySchool2.clearCheck();
                        isChecked = false;
                    } else if (group.getId() == R.id.rg_primary_school2) {
                        isChecked = true;
                        rgMiddleSchool.clearCheck();
                        rgHighSchool.clearCheck();
                        rgPrimarySchool.clearCheck();
                        isChecked = false;
                    }

                }

                // Buttons rb_primary_class4 to rb_primary_class6 give 7, 8 and 9, continuing the
                // primary range from the other primary group.
                switch (checkedId) {
                    case R.id.rb_primary_class4:
                        grade_category_id = 7;
                        break;
                    case R.id.rb_primary_class5:
                        grade_category_id = 8;
                        break;
                    case R.id.rb_primary_class6:
                        grade_category_id = 9;
                        break;
                }
            }
        });
    }

    /**
     * Receives fixes from the location client. A fix is used only when province, city and district
     * are all non-empty; it is then saved to preferences under PROVINCE, CITY and AREA even if a
     * region was preselected, but it updates pro, city, area and the label only when no region
     * came in through the intent.
     */
    public class MylocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Counts every callback, including fixes whose address parts are missing.
            count++;

            if (!TextUtils.isEmpty(location.getProvince()) && !TextUtils.isEmpty(location.getCity()) &&
                    !TextUtils.isEmpty(location.getDistrict())) {

                Arad.preferences.putString("PROVINCE", location.getProvince()).flush();
                Arad.preferences.putString("CITY", location.getCity()).flush();
                Arad.preferences.putString("AREA", location.getDistrict()).flush();
                // Returning here keeps the intent's region; with a repeating scan interval, each
                // later fix would otherwise overwrite the label again.
                if (selectLocation) {
                    return;
                } else {
                    pro = location.getProvince();
                    city = location.getCity();
                    area = location.getDistrict();
                    tvSelectCity.setText(location.getProvince() + location.getCity() + location.getDistrict());
                }


            }

        }
    }

    /**
     * 申请权限前的说明对话框
     */
    public void showPermissionDialog() {
        // Explains the location request before asking; the positive button goes on to
        // requestMorePermissions, while the negative one only shows a toast and nothing starts.
        AlertDialog.Builder builder = new AlertDialog.Builder(GradeActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        String message = "为了您的正常使用，需要允许以下权限" + "\n\n1.位置信息，便于用户选择城市和获取当前位置";
        builder.setMessage(message);
        builder.setTitle("权限申请目的说明");
        builder.setCancelable(true);
        builder.setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestMorePermissions();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ToastUtils.showShort("您拒绝了权限申请");

            }
        });
        builder.show();
    }

    /**
     * Checks both location permissions under request code 120, the same code
     * onRequestPermissionsResult matches; when they are already held, the callback starts the
     * client at once.
     */
    private void requestMorePermissions() {

        PermissionUtils.checkAndRequestMorePermissions(GradeActivity.this, PERMISSIONS, REQUEST_CODE_PERMISSIONS, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {

                // Start is skipped while the client is null, which holds until initLocation has
                // built it.
                if (mylocationClient != null) {
                    mylocationClient.start();
                }

                Log.e("===已授权定位333===", "222");


            }
        });
    }

    /**
     * 权限被拒绝且不再询问时，提示前往应用设置
     */
    private void showToAppSettingDialog() {
        new AlertDialog.Builder(this)
                .setTitle("需要权限")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands off to PermissionUtils to open this app's settings page; the
                        // cancel button only closes the dialog.
                        PermissionUtils.toAppSetting(GradeActivity.this);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 申请多个权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for code 120 are handled. A grant starts the client if it exists; a plain
        // refusal shows a toast naming the permissions; a refusal with do-not-ask shows the same
        // toast and then offers the settings dialog.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS
                    , new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {

                            if (mylocationClient != null) {
                                mylocationClient.start();
                            }

                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {

                            Toast.makeText(GradeActivity.this, "我们需要" + Arrays.toString(permission) +
                                    "权限", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {

                            Toast.makeText(GradeActivity.this, "我们需要" + Arrays.toString(permission) +
                                    "权限", Toast.LENGTH_SHORT).show();

                            showToAppSettingDialog();
                        }
                    });
        }
    }

    private void editGradeAndCity() {
        // Sends the grade id, region names and ids, the name and school text exactly as typed, and
        // the gender value chosen earlier; the confirm handler guarantees none of these is missing
        // before this runs.
        APIRetrofit.getDefault().editGradeAndCity(Global.HEADER, grade_category_id, pro, city, area, prov_id, city_id, area_id, et_name.getText().toString(),
                et_school.getText().toString(), genderInt)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 resultBean) throws Exception {
                        hideProgress();

                        // A refused edit shows the server's message and stays on this screen.
                        if (!resultBean.isSuccess()) {
                            ToastUtils.showShort(resultBean.getMsg());
                            return;
                        }
                        // Written before navigating, so the flag is saved even when neither branch
                        // below matches.
                        Arad.preferences.putBoolean("editGradeSuccess", true).flush();

                        // IS_SHOW 1 opens the guide screen and 0 opens the main screen with
                        // guid_id 0; both finish this screen, while any other value leaves the
                        // user here after the flag is saved.
                        if (Global.IS_SHOW == 1) {
                            startActivity(GuidActivity.class);
                            finish();
                        } else if (Global.IS_SHOW == 0) {
                            Intent intent1 = new Intent(GradeActivity.this, MainActivity.class);
                            intent1.putExtra("guid_id", 0);
                            startActivity(intent1);
                            finish();
                        }

                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // Stream errors keep the screen and its inputs, so the user can press
                        // confirm again.
                        ToastUtils.showShort("修改信息失败");
                    }
                });
    }

    /**
     * 初始化定位信息
     */
    private void initLocation() {

        // 定位初始化
        mylocationClient = new LocationClient(this);
        // 注册监听函数,获取地理位置信息
        mylistener = new MylocationListener();
        // Registers the listener that receives each fix once the client is started.
        mylocationClient.registerLocationListener(mylistener);

        //设置定位参数
        LocationClientOption option = new LocationClientOption();

        option.setCoorType("bd09ll");   //百度经纬度坐标
        // Without address results the listener's check on province, city and district fails, so no
        // fix would ever fill the region.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // Because fixes repeat at this interval while the client runs, the selectLocation guard in
        // the listener is what keeps a chosen region from being replaced.
        option.setScanSpan(2000);   //定位请求间隔，单位ms

        mylocationClient.setLocOption(option);
        myOrientationListener = new MyOrientationListener(GradeActivity.this);
    }

}
