/*
 * Shows and edits the signed-in user's profile. On creation it starts three server requests: one
 * for the profile, which fills the avatar, nickname, school, gender, grade and region rows, and
 * two more for the grade list and the province list that the pickers use. Nickname, school and
 * region open other screens, while gender and grade open bottom pickers that send their own update
 * requests. An avatar change goes through a storage-and-camera permission check, an image picker,
 * a base64 upload and a second request that stores the returned URL. The gender field is shared
 * across these requests and is sent with most update calls, so its value at each moment matters.
 * Four of the calls treat server code "401" as a lost session and send the user to login.
 */
package com.obsarel.langquan.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.GradeInfo;
import com.obsarel.langquan.dao.bean.JsonBean;
import com.obsarel.langquan.dao.bean.LqProvinceBean;
import com.obsarel.langquan.dao.bean.UploadImageUrl;
import com.obsarel.langquan.dao.bean.UserInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.Base64Util;
import com.obsarel.langquan.support.util.GetJsonDataUtil;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.support.util.PermissionUtils;
import com.obsarel.langquan.support.util.SelectDialog;
import com.obsarel.langquan.ui.listener.MyOrientationListener;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Relies on its base activity for getLayoutRes, for setOnClickListener taking several views, for
 * the onClick hook it overrides and for hideProgress, which every response and error callback
 * below calls first.
 */
public class PersonalInfoActivity extends Base2Activity {
    /**
     * Used as the request code for the nickname screen, but onActivityResult compares it against
     * the result code. The nickname screen therefore has to finish with result code 1002 for the
     * new value to reach the row.
     */
    public static final int EDIT_USER_NICKNAME = 1002;
    /**
     * Same pattern as EDIT_USER_NICKNAME: onActivityResult matches 1003 as the result code
     * returned by the school screen.
     */
    public static final int EDIT_USER_SCHOOL = 1003;
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Passed with both image-picker launches. A result code of 1004 combined with this request
     * code is what triggers the avatar upload.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    private RelativeLayout rlHeader, rlNickName, rlGender, rl_mine_school, rlRegion, rlGrade;
    private ImageView ivBack;
    private RoundedImageView rivHeader;
    private TextView tvNickname, tvGender, tv_school, tvGrade, tv_area;
    /**
     * Filled in onCreate in the order secret, male, female, so a picker index lines up with the
     * server gender codes 0, 1 and 2. The selection handler still maps the label text rather than
     * the index.
     */
    private List<String> genderList = new ArrayList<>();
    /**
     * Holds the names from gradeInfoList in the same order. The grade picker shows this list and
     * then uses its selected index to read the id from gradeInfoList.
     */
    private List<String> gradeList = new ArrayList<>();
    private List<GradeInfo> gradeInfoList = new ArrayList<>();
    private OptionsPickerView<String> genderOptions, gradeOptions;
    /**
     * Starts empty and is replaced by getProvList's data. The region row passes whatever it holds
     * at tap time, even if the request has not returned yet.
     */
    private List<LqProvinceBean> lqProvinceBeanList = new ArrayList<>();
    /**
     * Boxed so it can hold the intent extra, which is -1 when absent. It is set to 0, 1 or 2 by
     * the gender picker, the region row or editArea's default, and is sent with the area, grade
     * and avatar updates.
     */
    private Integer gender;
    private String headerUrl;
    private String school_name;
    /**
     * Code of the last label chosen in the gender picker: 0 secret, 1 male, 2 female.
     */
    private int genderInt;
    private UserInfo userInfo;
    private String grade_category_name;
    private String mergename; //传递的所在地
    private String pro, city, area;     //传递的所在地省，市，区
    /**
     * When this is non-empty, getUserInfo shows it instead of the region stored on the server.
     */
    private String currectArea; //传递的省市区拼接结果
    private LocationClient mylocationClient; //定位相关
    private MylocationListener mylistener;
    private MyOrientationListener myOrientationListener;
    private int count = 0;
    /**
     * Set true only when onCreate receives a non-empty mergename.
     */
    private boolean selectLocation = false;

    //动态权限申请
    private final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Passed to PermissionUtils and matched in onRequestPermissionsResult; the two must stay equal
     * for the chooser to open after a grant.
     */
    private final int REQUEST_CODE_PERMISSIONS = 120;
    /**
     * Images returned by the picker; only the first one is uploaded.
     */
    ArrayList<ImageItem> images = null;


    /**
     * The view ids looked up in onCreate must exist in this layout resource.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_personal_information;
    }

    /**
     * Binds the rows, reads the region and gender handed over by the launching screen, then starts
     * three independent requests whose responses may arrive in any order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rlHeader = (RelativeLayout) findViewById(R.id.rl_personal_info_header);
        rlNickName = (RelativeLayout) findViewById(R.id.rl_personal_info_nick_name);
        rlGender = (RelativeLayout) findViewById(R.id.rl_personal_info_gender);
        rl_mine_school = (RelativeLayout) findViewById(R.id.rl_mine_school);
        rlRegion = (RelativeLayout) findViewById(R.id.rl_personal_info_region);
        rlGrade = (RelativeLayout) findViewById(R.id.rl_personal_info_grade);
        tv_area = (TextView) findViewById(R.id.tv_area);
        ivBack = (ImageView) findViewById(R.id.menu_back);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tv_school = (TextView) findViewById(R.id.tv_school);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvGrade = (TextView) findViewById(R.id.tv_grade);
        rivHeader = (RoundedImageView) findViewById(R.id.iv_header);
        // When extras are absent, prov_id, city_id and area_id read 0 and gender reads -1.
        // editArea later turns that -1 into 0.
        Intent intent = getIntent();
        if (intent != null) {
            mergename = intent.getStringExtra("mergename"); //传递的所在地
            prov_id = intent.getIntExtra("prov_id", 0);
            city_id = intent.getIntExtra("city_id", 0);
            area_id = intent.getIntExtra("area_id", 0);
            gender = intent.getIntExtra("gender", -1);
            Logg.e("===传递的性别===" + gender);
            // mergename needs at least four comma-separated parts. Part 0 is skipped and parts 1
            // to 3 become province, city and district, so "A,B,C,D" shows and stores "BCD".
            if (!TextUtils.isEmpty(mergename)) {
                String[] split = mergename.split(",");
                pro = split[1];
                city = split[2];
                area = split[3];
                selectLocation = true;
                // currectArea is set before getUserInfo starts, so the profile response keeps this
                // passed-in region on screen instead of replacing it with the server copy.
                currectArea = pro + city + area;
                tv_area.setText(pro + city + area);
                //修改省市区
                editArea();
            }
        }
        // editArea, if it was started above, and this read run independently. The profile may come
        // back before or after the area update is stored, which is why the passed region is shown
        // from currectArea rather than from the response.
        getUserInfo();  //获取个人信息
        getProvList();  //获取省份
        getGradeInfo();  //获取年级
        // Added synchronously, so the gender picker has its three entries even before any request
        // returns.
        genderList.add("保密");
        genderList.add("男");
        genderList.add("女");
        // Every row registered here is dispatched by id in onClick.
        setOnClickListener(rlHeader, rlNickName, rl_mine_school, rlGender, rlRegion, rlGrade, ivBack);
    }

    /**
     * Fills the screen from the server profile. Code "401" wipes the stored header, opens the
     * login screen with Relogin = "401" and finishes every collected activity; a transport error
     * only shows a failure toast.
     */
    private Disposable getUserInfo() {   //获取个人信息
        return APIRetrofit.getDefault().userInfo(Global.HEADER, "")
                .compose(RxUtil.<BaseResult2<UserInfo>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<UserInfo>>() {
                    @Override
                    public void accept(BaseResult2<UserInfo> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            userInfo = baseResult2.getData();
                            if (userInfo == null) {
                                return;
                            }
                            // The server region is shown only when province, city and district are
                            // all non-empty; otherwise the row keeps whatever text it already has.
                            if (TextUtils.isEmpty(currectArea)) {      //当前位置为空
                                if (!TextUtils.isEmpty(userInfo.getProv()) && !TextUtils.isEmpty(userInfo.getCity()) && !TextUtils.isEmpty(userInfo.getArea())) {
                                    tv_area.setText(userInfo.getProv() + userInfo.getCity() + userInfo.getArea());
                                }
                            } else {  //当前位置不为空
                                tv_area.setText(currectArea);
                            }
                            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                                GlideUtil.loadImg(userInfo.getAvatar(), rivHeader);
                            }
                            school_name = userInfo.getSchool_name();
                            if (!TextUtils.isEmpty(school_name)) {
                                tv_school.setText(school_name);
                            } else {
                                // The "-" placeholder is later sent as the current value when the
                                // school row is tapped, because onClick reads the row text.
                                tv_school.setText("-");
                            }
                            if (!TextUtils.isEmpty(userInfo.getNickname())) {
                                tvNickname.setText(userInfo.getNickname());
                            } else {
                                tvNickname.setText("-");
                            }
                            // This local variable hides the gender field, so the field keeps its
                            // intent value. The row text set here is what the region row later
                            // maps back to a code. A code outside 0 to 2 leaves the row text
                            // unchanged.
                            int gender = userInfo.getGender();
                            if (gender == 0) {
                                tvGender.setText("保密");
                            } else if (gender == 1) {
                                tvGender.setText("男");
                            } else if (gender == 2) {
                                tvGender.setText("女");
                            }
                            grade_category_name = userInfo.getGrade_category_name();
                            if (!TextUtils.isEmpty(grade_category_name)) {
                                tvGrade.setText(grade_category_name);
                            } else {
                                tvGrade.setText("-");
                            }
                        } else if (baseResult2.getCode().equals("401")) {
                            //code等于401时需要重新登录
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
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
                        ToastUtils.showShort("获取个人信息失败");
                    }
                });
    }

    /**
     * Sets up location updates in bd09ll coordinates every 2000 ms, with address fields so the
     * listener can read province, city and district. Nothing in this class calls this method or
     * starts the client.
     */
    private void initLocation() {  //初始化定位
        mylocationClient = new LocationClient(this);
        mylistener = new MylocationListener();
        // Registers MylocationListener before the options are applied, so every fix produced under
        // these options reaches onReceiveLocation.
        mylocationClient.registerLocationListener(mylistener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // Requests a fix every 2000 ms with address lookup on, so each callback can carry
        // province, city and district names.
        option.setScanSpan(2000);
        mylocationClient.setLocOption(option);
        myOrientationListener = new MyOrientationListener(this);
    }

    //修改省市区
    private void editArea() {
        // A missing or negative gender, such as the -1 read when the intent had no gender extra,
        // becomes 0. The field itself is overwritten, so later grade or avatar updates also send
        // 0.
        if (gender == null || gender < 0) {
            gender = 0;
        }
        Logg.e("====请求的性别===" + gender);
        // Sends the names parsed from mergename together with the ids read from the intent. The
        // server message is toasted whatever the outcome, and this call has no 401 branch.
        APIRetrofit.getDefault().editArea(Global.HEADER, pro, city, area, prov_id, city_id, area_id,gender)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("修改地区失败");
                    }
                });
    }

    private void getGradeInfo() {   //获取年级
        APIRetrofit.getDefault().getGradeInfo(Global.HEADER, "")
                .compose(RxUtil.<BaseResult2<List<GradeInfo>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<GradeInfo>>>() {
                    @Override
                    public void accept(BaseResult2<List<GradeInfo>> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            // A null or empty list leaves gradeList empty, so the grade picker
                            // then opens with no entries.
                            if (baseResult2.getData() != null && baseResult2.getData().size() > 0) {
                                gradeInfoList = baseResult2.getData();
                                for (int i = 0; i < gradeInfoList.size(); i++) {
                                    // gradeList is appended to in gradeInfoList order, which keeps
                                    // index i in both lists pointing at the same grade.
                                    gradeList.add(gradeInfoList.get(i).getName());
                                }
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
                        ToastUtils.showShort("获取年级列表失败");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.rl_personal_info_header:  //修改头像
                // Both the storage-write and camera permissions must be granted. If either is
                // missing, the explanation dialog comes first; otherwise the photo-source chooser
                // opens directly.
                if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                } else {
                    selectHeader();
                }
                break;
            case R.id.rl_personal_info_nick_name:  //修改昵称
                intent = new Intent(this, EditUserNicknameActivity.class);
                // Sends the trimmed row text, which is "-" when the profile had no nickname. The
                // gender extra is the current field value, which may still be the intent value.
                intent.putExtra("nickname", tvNickname.getText().toString().trim());
                intent.putExtra("gender", gender);
                startActivityForResult(intent, EDIT_USER_NICKNAME);
                break;
            case R.id.rl_mine_school:   //修改学校
                intent = new Intent(this, EditSchoolNameActivity.class);
                // As with the nickname, the trimmed row text is sent, so "-" arrives when the
                // profile had no school.
                intent.putExtra("school_name", tv_school.getText().toString().trim());
                intent.putExtra("gender", gender);
                startActivityForResult(intent, EDIT_USER_SCHOOL);
                break;
            case R.id.rl_personal_info_gender:  //修改性别
                showGenderPickerView();
                break;
            case R.id.rl_personal_info_region:
                bundle = new Bundle();
                bundle.putSerializable("lqProvinceBeanList", (Serializable) lqProvinceBeanList);
                bundle.putString("from", "个人信息");
                // Gender is re-derived from the row text, checking 保密 before 男 and 女. Text
                // matching none of them leaves the previous field value in place.
                if (tvGender.getText().toString().contains("保密")) {
                    gender = 0;
                } else if (tvGender.getText().toString().contains("男")) {
                    gender = 1;
                } else if (tvGender.getText().toString().contains("女")) {
                    gender = 2;
                }
                // bundle.putInt unboxes the gender field here.
                bundle.putInt("gender", gender);
                intent = new Intent(this, SelectProvinceActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // This activity finishes instead of waiting for a result, so onCreate only ever
                // reads a region from the intent that launches it.
                finish();
                break;
            case R.id.rl_personal_info_grade: //修改年级
                showGradePickerView();
                break;
            case R.id.menu_back: //返回
                // Back opens the main screen with guid_id 4 and closes this one, rather than
                // returning to whatever activity was below.
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("guid_id", 4);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Explains both permissions before any system prompt. Only the positive button requests them;
     * the negative button shows a refusal toast, and dismissing the dialog by back does nothing.
     */
    public void showPermissionDialog() {   //动态权限弹框
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        builder.setMessage("为了您的正常使用，需要允许以下权限\n\n" +
                "1.存储空间，设置头像时上传照片；\n2.相机权限，设置头像时进行拍照");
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
     * Passes PERMISSIONS and REQUEST_CODE_PERMISSIONS to PermissionUtils. onHasPermission opens
     * the photo chooser, and the answer to any system prompt arrives in onRequestPermissionsResult
     * under the same code.
     */
    private void requestMorePermissions() { //动态权限申请,多个
        PermissionUtils.checkAndRequestMorePermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSIONS,
                new PermissionUtils.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onHasPermission() {  //获取权限成功
                        selectHeader();
                    }
                });
    }

    /**
     * Reached only from the do-not-ask-again branch of onRequestPermissionsResult. 前往 opens the
     * app settings page; 取消 just closes the dialog.
     */
    private void showToAppSettingDialog() {    //前往应用设置权限
        new AlertDialog.Builder(this).setTitle("需要权限")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.toAppSetting(PersonalInfoActivity.this);
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only REQUEST_CODE_PERMISSIONS is handled. A grant opens the chooser, a plain refusal
        // shows a toast, and a permanent refusal shows the toast and also the settings dialog.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() { //获取权限成功
                                selectHeader();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                Toast.makeText(PersonalInfoActivity.this, "我们需要相关权限", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                Toast.makeText(PersonalInfoActivity.this, "我们需要相关权限", Toast.LENGTH_SHORT).show();
                                showToAppSettingDialog(); //前往应用设置权限
                            }
                        });
                break;
            default:
                break;
        }
    }

    private Disposable getProvList() {   //获取省份
        return APIRetrofit.getDefault().getProvList(Global.HEADER, "")
                .compose(RxUtil.<BaseResult2<List<LqProvinceBean>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<LqProvinceBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<LqProvinceBean>> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            // Replaces the default empty list with the server data. The region row
                            // sends whatever this holds when it is tapped.
                            lqProvinceBeanList = baseResult2.getData();
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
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

    /**
     * The picker is rebuilt on every tap from the current gradeList, so grades that arrive after
     * an earlier tap appear the next time.
     */
    private void showGradePickerView() {  //年级弹框
        gradeOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes gradeInfoList directly, which only works because gradeList
                // mirrors it entry for entry.
                String grade = gradeInfoList.get(options1).getName();
                // The row text and grade_category_name change before the request is sent, so the
                // screen shows the new grade even if editGrade later fails.
                tvGrade.setText(grade);   //修改年级显示
                grade_category_name = grade;
                editGrade(gradeInfoList.get(options1).getId());
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View view) {
                TextView tvConfirm = view.findViewById(R.id.tv_confirm);
                TextView ivCancel = view.findViewById(R.id.iv_cancel);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData makes the picker call onOptionsSelect with the current wheel
                        // position. Outside taps are disabled below, so only these two buttons
                        // close the picker.
                        gradeOptions.returnData();
                        gradeOptions.dismiss();
                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gradeOptions.dismiss();
                    }
                });
            }
        }).setOutSideCancelable(false)
                .setTitleText("")
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();
        gradeOptions.setPicker(gradeList);
        gradeOptions.show();
    }

    /**
     * Sends the chosen grade id with the current gender field. Any server message is toasted, and
     * this call has no 401 branch.
     */
    private void editGrade(int grade_category_id) {   //修改年级
        APIRetrofit.getDefault().editGrade(Global.HEADER, grade_category_id, gender)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("修改年级失败");
                    }
                });
    }

    /**
     * Offers camera or gallery. Both choices limit the picker to one image and use
     * REQUEST_CODE_SELECT; the camera choice differs only by adding the take-picture extra.
     */
    private void selectHeader() {  //选择照片
        List<String> strings = new ArrayList<>();
        strings.add("拍照");
        strings.add("从手机相册选择");
        showDialog3(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                switch (position) {
                    case 0:    //拍照
                        ImagePicker.getInstance().setSelectLimit(1);
                        intent = new Intent(PersonalInfoActivity.this, ImageGridActivity.class);
                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                        break;
                    case 1: //从手机相册添加
                        ImagePicker.getInstance().setSelectLimit(1);
                        intent = new Intent(PersonalInfoActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                        break;
                }
            }
        }, strings);
    }

    /**
     * Shows the dialog only while the activity is not finishing, so no window is attached to an
     * activity that is closing. The dialog is returned either way.
     */
    private SelectDialog showDialog3(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, for example from a cancelled screen, stops here before any result
        // code is checked.
        if (data == null) {
            return;
        }
        // With result code 1004, only REQUEST_CODE_SELECT uploads an image; any other request code
        // with 1004 shows the "请选择图片" toast.
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    // Reads the file at the first item's URI path, base64-encodes it and adds a
                    // PNG data-URI prefix whatever the real image type, then sends it to
                    // uploadPic.
                    uploadPic("data:image/png;base64," + Base64Util.imageToBase64(images.get(0).uri.getPath()));
                }
            } else {
                ToastUtils.showShort("请选择图片");
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // Preview results only replace images; nothing is uploaded from this branch.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
            }
        } else if (resultCode == EDIT_USER_NICKNAME) {
            // The returned nickname replaces the row text locally; no request is sent from here.
            String newNickname = data.getStringExtra("new_nickname");
            tvNickname.setText(newNickname);
            tvNickname.setVisibility(View.VISIBLE);
        } else if (resultCode == EDIT_USER_SCHOOL) {
            // The returned school name replaces the row text locally; no request is sent from
            // here.
            String newSchoolName = data.getStringExtra("new_school_name");
            tv_school.setText(newSchoolName);
            tv_school.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First half of the avatar change. The upload returns a URL, which is shown at once and then
     * saved to the profile by editHeader. If editHeader fails, the new image stays on screen
     * anyway.
     */
    private Disposable uploadPic(String base64Data) {   //上传头像
        return APIRetrofit.getDefault().uploadBase64(Global.HEADER, base64Data)
                .compose(RxUtil.<BaseResult2<UploadImageUrl>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<UploadImageUrl>>() {
                    @Override
                    public void accept(BaseResult2<UploadImageUrl> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            // getData() is assumed non-null on success; a null would throw and
                            // reach the error consumer, which shows a failure toast.
                            Logg.e("==上传头像图片==" + baseResult2.getData().getUrl());
                            headerUrl = baseResult2.getData().getUrl();
                            GlideUtil.loadImg(headerUrl, rivHeader);
                            editHeader(headerUrl);  //修改头像
                        } else if (baseResult2.getCode().equals("401")) {
                            //code等于401时需要重新登录
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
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
                        ToastUtils.showShort("上传头像失败");
                    }
                });
    }

    /**
     * Second half of the avatar change: it stores the uploaded URL together with the current
     * gender field. A 401 response gets the same relogin handling as getUserInfo.
     */
    private void editHeader(String headerUrl) {   //修改头像
        APIRetrofit.getDefault().editHeader(Global.HEADER, headerUrl,gender)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());
                        } else if (baseResult2.getCode().equals("401")) {
                            //code等于401时需要重新登录
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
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
                        ToastUtils.showShort("修改头像失败");
                    }
                });
    }


    /**
     * Three picker lists aligned by index: options1Items holds provinces, options2Items.get(p) the
     * city names of province p, and options3Items.get(p).get(c) the district names of city c in
     * that province.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>(); //省份集合
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>(); //省份对应市数据
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();  //市对应县数据
    private OptionsPickerView pvOptions;  //地区选择弹框
    /**
     * Region ids from the launching intent, 0 when absent; editArea sends them alongside the
     * names.
     */
    private int prov_id;
    private int city_id;
    private int area_id;

    //地区选择开始----------------------------------------------------------------------------------------------------------------
    private void initJsonData() {//解析数据
        // Reads city.json from assets and flattens it into the three picker lists. For example, a
        // province with two cities where only the first has districts adds [c1, c2] to
        // options2Items and [[d1, d2], [""]] to options3Items.
        String JsonData = new GetJsonDataUtil().getJson(this, "city.json");// assets地址下
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该城市的所有地区列表

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getAreaList() == null || jsonBean.get(i).getCityList().get(c).getAreaList().size() == 0) {
                    city_AreaList.add("");
                } else {
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getAreaList().size(); d++) {
                        city_AreaList.add(jsonBean.get(i).getCityList().get(c).getAreaList().get(d).getName());
                    }
                }
                Province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }
            options2Items.add(cityList);
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Parses a JSON array of province objects one element at a time with Gson. The first failure,
     * whether bad JSON or a non-object element, ends the loop; the provinces parsed so far are
     * returned, so malformed input gives a shorter or empty list instead of an exception.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return detail;
    }

    /**
     * Rebuilt on each tap. When the user confirms, the row text, genderInt and the gender field
     * all change before editGender runs, so later updates carry the new code even if this request
     * fails.
     */
    private void showGenderPickerView() {  //性别弹框
        genderOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // This local variable hides the gender field, which is why the field is written
                // through PersonalInfoActivity.this below. Picking "男" at index 1 gives genderInt
                // 1.
                String gender = genderList.get(options1);
                tvGender.setText(gender);
                if (gender.contains("保密")) {
                    genderInt = 0;
                } else if (gender.contains("男")) {
                    genderInt = 1;
                } else if (gender.contains("女")) {
                    genderInt = 2;
                }
                PersonalInfoActivity.this.gender = genderInt;
                editGender(genderInt);
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View view) {
                TextView tvConfirm = view.findViewById(R.id.tv_confirm);
                TextView ivCancel = view.findViewById(R.id.iv_cancel);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        genderOptions.returnData();
                        genderOptions.dismiss();
                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        genderOptions.dismiss();
                    }
                });
            }
        }).setOutSideCancelable(false)
                .setTitleText("")
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();
        genderOptions.setPicker(genderList);
        genderOptions.show();
    }

    /**
     * Sends only the gender code. A 401 response gets the same relogin handling as getUserInfo.
     */
    private void editGender(int genderInt) {  //修改性别
        APIRetrofit.getDefault().editGender(Global.HEADER, genderInt)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());
                        } else if (baseResult2.getCode().equals("401")) {
                            //code等于401时需要重新登录
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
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
                        ToastUtils.showShort("修改性别失败");
                    }
                });
    }

    /**
     * Fills the region row from the three-level lists built by initJsonData. Only the displayed
     * text changes; no request is sent and the region fields keep their values.
     */
    private void ShowPickerView() {// 弹出地区选择器
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "";

                tx += options2Items.size() > 0
                        && options2Items.get(options1).size() > 0 ?
                        options2Items.get(options1).get(option2) : "";

                tx += options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(option2).size() > 0 ?
                        options3Items.get(options1).get(option2).get(options3) : "";
                tv_area.setVisibility(View.VISIBLE);
                // Longer text gets smaller type: up to 10 characters stays at 16, 11 to 16
                // characters drops to 14, and more than 16 drops to 12. A 9-character result stays
                // at 16; a 12-character one uses 14.
                if (tx.length() > 10 && tx.length() <= 16) {
                    tv_area.setTextSize(14);
                } else if (tx.length() > 16) {
                    tv_area.setTextSize(12);
                } else {
                    tv_area.setTextSize(16);
                }
                tv_area.setText(tx);
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View view) {
                TextView tvConfirm = view.findViewById(R.id.tv_confirm);
                TextView ivCancel = view.findViewById(R.id.iv_cancel);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvOptions.returnData();
                        pvOptions.dismiss();
                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvOptions.dismiss();
                    }
                });
            }
        }).setOutSideCancelable(false)
                .setTitleText("")
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();

        // The three lists must stay aligned by index, as initJsonData builds them, or a selection
        // would read the wrong or a missing sublist.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    //地区选择结束----------------------------------------------------------------------------------------------------------------

    public class MylocationListener implements BDLocationListener {

        /**
         * Stores province, city and district in preferences under PROVINCE, CITY and AREA only
         * when all three are non-empty. A fix without a full address leaves the stored values as
         * they were. Each value is flushed separately.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // count is increased on every callback, including ones without a full address; nothing
            // in this class reads it.
            count++;
            if (!TextUtils.isEmpty(bdLocation.getProvince())
                    && !TextUtils.isEmpty(bdLocation.getCity())
                    && !TextUtils.isEmpty(bdLocation.getDistrict())) {
                Arad.preferences.putString("PROVINCE", bdLocation.getProvince()).flush();
                Arad.preferences.putString("CITY", bdLocation.getCity()).flush();
                Arad.preferences.putString("AREA", bdLocation.getDistrict()).flush();
                if (selectLocation) {

                }
            }
        }

    }

}
