package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.LqProvinceBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.ui.adapter.ProvinceAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 选择所在地：省、市、区县逐级选择。打开本页的界面已关闭，选好后以新启动把结果带回 "from" 指的界面：
 * "年级" 回 GradeActivity，"个人信息" 回 PersonalInfoActivity（并带回 "gender"）。
 * 结果是 mergename（"中国,省,市,区县"，对方跳过第0段）和 prov_id、city_id、area_id。
 */
public class SelectProvinceActivity extends Base2Activity {

    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_AREA = 2;

    private RecyclerView rv_area;
    private String from;
    private int gender;
    private int level;
    private List<LqProvinceBean> provinceList, cityList, areaList;
    private LqProvinceBean province, city;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_province;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rv_area = findViewById(R.id.rv_area);
        rv_area.setLayoutManager(new LinearLayoutManager(this));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            gender = bundle.getInt("gender", -1);
            provinceList = (List<LqProvinceBean>) bundle.getSerializable("lqProvinceBeanList");
        }
        // 打开前省份列表可能还没取到，这时自己取
        if (isDataEmpty(provinceList)) {
            load(APIRetrofit.getDefault().getProvList(Global.HEADER, ""), LEVEL_PROVINCE);
            showProgress();
        } else {
            showLevel(LEVEL_PROVINCE);
        }
    }

    private void showLevel(int newLevel) {
        level = newLevel;
        List<LqProvinceBean> list;
        if (level == LEVEL_PROVINCE) {
            setHeadTitle("选择省份");
            list = provinceList;
        } else if (level == LEVEL_CITY) {
            setHeadTitle("选择城市");
            list = cityList;
        } else {
            setHeadTitle("选择区县");
            list = areaList;
        }
        ProvinceAdapter adapter = new ProvinceAdapter(list);
        adapter.setOnItemListener(new ProvinceAdapter.onItemClick() {
            @Override
            public void onClick(int position, int id) {
                if (level == LEVEL_PROVINCE) {
                    province = provinceList.get(position);
                    load(APIRetrofit.getDefault().getCityByProvId(Global.HEADER, id), LEVEL_CITY);
                    showProgress();
                } else if (level == LEVEL_CITY) {
                    city = cityList.get(position);
                    load(APIRetrofit.getDefault().getAreaByCityId(Global.HEADER, id), LEVEL_AREA);
                    showProgress();
                } else {
                    backWith(areaList.get(position));
                }
            }
        });
        rv_area.setAdapter(adapter);
    }

    /**
     * 取一级地区列表，成功后显示为 newLevel 级
     */
    private Disposable load(Observable<BaseResult2<List<LqProvinceBean>>> call, final int newLevel) {
        return call.compose(RxUtil.<BaseResult2<List<LqProvinceBean>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<LqProvinceBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<LqProvinceBean>> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            if (newLevel == LEVEL_PROVINCE) {
                                provinceList = baseResult2.getData();
                            } else if (newLevel == LEVEL_CITY) {
                                cityList = baseResult2.getData();
                            } else {
                                areaList = baseResult2.getData();
                            }
                            showLevel(newLevel);
                        } else if (baseResult2.getCode().equals("401")) { //token过期
                            Global.HEADER = "";
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(SelectProvinceActivity.this, LoginActivity.class);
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
                        ToastUtils.showShort("获取地区列表失败");
                    }
                });
    }

    /**
     * 新启动来源界面，带回所选地区
     */
    private void backWith(LqProvinceBean area) {
        Intent intent;
        if ("年级".equals(from)) {
            intent = new Intent(this, GradeActivity.class);
        } else if ("个人信息".equals(from)) {
            intent = new Intent(this, PersonalInfoActivity.class);
            intent.putExtra("gender", gender);
        } else {
            finish();
            return;
        }
        intent.putExtra("mergename", "中国," + province.getName() + "," + city.getName() + "," + area.getName());
        intent.putExtra("prov_id", province.getId());
        intent.putExtra("city_id", city.getId());
        intent.putExtra("area_id", area.getId());
        startActivity(intent);
        finish();
    }

    /**
     * 返回上一级；在省份一级时关闭本页
     */
    @Override
    public void onBackPressed() {
        if (level > LEVEL_PROVINCE) {
            showLevel(level - 1);
        } else {
            super.onBackPressed();
        }
    }
}
