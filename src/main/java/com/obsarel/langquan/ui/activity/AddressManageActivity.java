/*
 * Lists the user's saved delivery addresses and opens AddAddressActivity to add one. The list is
 * requested in onResume rather than onCreate, so it is fetched on first display and again each
 * time the user comes back, such as after saving a new address. A successful reply with data
 * replaces the adapter. A 401 reply clears the stored header and routes to login, and other
 * failures show a toast.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.ReceiptAddressInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.ui.adapter.AddressListAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class AddressManageActivity extends Base2Activity {
    private TextView tvAddAddress;
    private RecyclerView rvAddressList;
    private ImageView ivBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvAddAddress = findViewById(R.id.tv_add_address);
        rvAddressList = findViewById(R.id.rv_address_list);
        ivBack = findViewById(R.id.iv_back);
        // Taps on these two views are handled by the id switch in onClick.
        setOnClickListener(tvAddAddress,ivBack);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_address_add;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes an address added in AddAddressActivity appear once that screen
        // finishes.
        getAddressList();
    }

    private void getAddressList() {
        APIRetrofit.getDefault()
                .getAddressList(Global.HEADER,""
                ).compose(RxUtil.<BaseResult2<List<ReceiptAddressInfo>>>subIoObMain()
                ).subscribe(new Consumer<BaseResult2<List<ReceiptAddressInfo>>>() {
                    @Override
                    public void accept(BaseResult2<List<ReceiptAddressInfo>> baseResult) throws Exception {
                        hideProgress();
                        if (baseResult.isSuccess()) {
                            // A null list leaves the previous adapter in place; an empty one
                            // clears the rows.
                            if(baseResult.getData()!=null){
                                // Each reply builds a fresh adapter and layout manager instead of
                                // updating the old adapter's data.
                                AddressListAdapter addressListAdapter = new AddressListAdapter(AddressManageActivity.this,baseResult.getData());
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddressManageActivity.this);
                                rvAddressList.setLayoutManager(linearLayoutManager);
                                rvAddressList.setAdapter(addressListAdapter);
                            }
                        } else if (baseResult.getCode().equals("401")) {
                            // Same re-login path as the other screens: the stored header is
                            // blanked, login opens with the Relogin extra, and all collected
                            // activities are finished.
                            Arad.preferences.putString("GLOBAL_HEADER","").flush();
                            Intent intent = new Intent(AddressManageActivity.this, LoginActivity.class);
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
                        ToastUtils.showShort("获取地址列表失败");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_address:
                // Opens the add screen; returning from it triggers onResume and a reload.
                startActivity(AddAddressActivity.class);
                break;
        }
    }
}
