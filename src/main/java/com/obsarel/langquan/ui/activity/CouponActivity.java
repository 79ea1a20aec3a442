package com.obsarel.langquan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CouponBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 我的优惠券，按 type 分为 "1" 未使用、"2" 已使用、"3" 已过期
 */
public class CouponActivity extends Base2Activity {

    private TextView tv_unused, tv_used, tv_expired, tv_empty;
    private RecyclerView rcv_coupon;
    private CouponAdapter couponAdapter;
    private Disposable couponRequest;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_unused = findViewById(R.id.tv_unused);
        tv_used = findViewById(R.id.tv_used);
        tv_expired = findViewById(R.id.tv_expired);
        tv_empty = findViewById(R.id.tv_empty);
        rcv_coupon = findViewById(R.id.rcv_coupon);
        setHeadTitle("优惠券");
        rcv_coupon.setLayoutManager(new LinearLayoutManager(this));
        couponAdapter = new CouponAdapter(this);
        rcv_coupon.setAdapter(couponAdapter);
        setOnClickListener(tv_unused, tv_used, tv_expired);
        selectTab(tv_unused, "1");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_unused) {
            selectTab(tv_unused, "1");
        } else if (v == tv_used) {
            selectTab(tv_used, "2");
        } else if (v == tv_expired) {
            selectTab(tv_expired, "3");
        }
    }

    private void selectTab(TextView tab, String type) {
        for (TextView tv : new TextView[]{tv_unused, tv_used, tv_expired}) {
            tv.setTextColor(ContextCompat.getColor(this, tv == tab ? R.color.text_main : R.color.text_black));
        }
        if (couponRequest != null) couponRequest.dispose();
        couponRequest = getCouponList(type);
        showProgress();
    }

    /**
     * 获取优惠券列表
     */
    private Disposable getCouponList(String type) {
        return APIRetrofit.getDefault().getCouponList(Global.HEADER, type)
                .compose(RxUtil.<BaseResult2<List<CouponBean>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<CouponBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<CouponBean>> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            couponAdapter.setDataList(baseResult2.getData());
                            tv_empty.setVisibility(isDataEmpty(baseResult2.getData()) ? View.VISIBLE : View.GONE);
                        } else if (baseResult2.getCode().equals("401")) { //token过期
                            Global.HEADER = "";
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(CouponActivity.this, LoginActivity.class);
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
                        ToastUtils.showShort("获取优惠券失败");
                    }
                });
    }

    private class CouponAdapter extends ListBaseAdapter<CouponBean> {

        public CouponAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_coupon;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_money = holder.getView(R.id.tv_money);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_condition = holder.getView(R.id.tv_condition);
            TextView tv_end_time = holder.getView(R.id.tv_end_time);
            CouponBean couponBean = mDataList.get(position);
            tv_money.setText("¥" + couponBean.getMoney());
            tv_name.setText(couponBean.getName());
            tv_condition.setText("满" + couponBean.getFull_money() + "元可用");
            tv_end_time.setText("有效期至 " + couponBean.getEnd_time());
        }
    }
}
