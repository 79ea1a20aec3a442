/*
 * Shows a shipment's tracking. It reads the waybill number, carrier name and two phone values from
 * the intent, and converts the carrier name to a code through ExpressName. It then requests the
 * tracking record with JHApiRetrofit. A result code of "200" fills the status, carrier, number and
 * event list through updateView; any other code shows the returned reason.
 */
package com.obsarel.langquan.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.ExpressName;
import com.obsarel.langquan.base.ExpressStatus;
import com.obsarel.langquan.dao.bean.LogisticsInfoBean;
import com.obsarel.langquan.dao.http.JHApiRetrofit;
import com.obsarel.langquan.ui.adapter.LogisticsInfoAdapter;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ExpressDetailActivity extends Base2Activity {
    private TextView tvLogisticsStatus;
    private TextView tvDeliverCompany;
    private TextView tvWaybillNumber;
    private RecyclerView rv_logistics;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_express;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvLogisticsStatus = findViewById(R.id.tv_logistics_status);
        tvDeliverCompany = findViewById(R.id.tv_deliver_company);
        tvWaybillNumber = findViewById(R.id.tv_waybill_number);
        rv_logistics = findViewById(R.id.rv_logistics);
        // The list is laid out vertically, does not take focus, and opts out of nested scrolling.
        rv_logistics.setLayoutManager(new LinearLayoutManager(this));
        rv_logistics.setFocusable(false);
        rv_logistics.setNestedScrollingEnabled(false);
        rv_logistics.setHasFixedSize(true);
        String Number = getIntent().getStringExtra("exNo");
        String name = getIntent().getStringExtra("exName");
        // Both phone values are read as ints and default to 0 when absent.
        int mobile = getIntent().getIntExtra("sPhone", 0);
        int tailnum = getIntent().getIntExtra("rPhone", 0);
        // The carrier's display name is converted to the code the query expects.
        String code_name = ExpressName.getCodeName(name);
        getExpressDetail(code_name, Number, mobile, tailnum);
    }

    private void getStatus(String status) {
    }

    private void updateView(LogisticsInfoBean logisticsInfoBean) {
        // The raw status_detail is turned into display text by ExpressStatus.getMsg.
        tvLogisticsStatus.setText(ExpressStatus.getMsg(logisticsInfoBean.getResult().getStatus_detail()));
        tvDeliverCompany.setText(logisticsInfoBean.getResult().getCompany());
        tvWaybillNumber.setText(logisticsInfoBean.getResult().getNo());
        // Each successful result installs a new adapter holding the returned event list.
        rv_logistics.setAdapter(new LogisticsInfoAdapter(ExpressDetailActivity.this, R.layout.item_logistics,
                logisticsInfoBean.getResult().getList()));

    }

    private Disposable getExpressDetail(String ExName, String exNo, int sPhone, int rPhone) {
        // Phone values and the carrier code are passed through unchanged; the last two arguments
        // are an empty string and a fixed key.
        return JHApiRetrofit.getDefault().getExpressDetail(ExName, exNo, sPhone, rPhone
                , "", "YOUR_JUHE_API_KEY")
                .compose(RxUtil.<LogisticsInfoBean>subIoObMain())
                .subscribe(new Consumer<LogisticsInfoBean>() {
                    @Override
                    public void accept(LogisticsInfoBean result2) throws Exception {
                        hideProgress();
                        // Success is judged by the resultcode string in the body, not by the
                        // transport, and any other value shows the reason text.
                        if (result2.getResultcode().equals("200")) {
                            updateView(result2);
                        } else {
                            ToastUtils.showShort(result2.getReason());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport or parsing error leaves the views empty and shows a short
                        // failure toast.
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取物流信息失败");
                    }
                });
    }
}
