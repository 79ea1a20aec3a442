/*
 * Each visible tab fetches its orders through APIRetrofit with the global login header, on an IO
 * thread with results delivered on the main thread. onCreateView reads the type and registers with
 * EventBus, and onDestroyView unregisters, so a view holds at most one subscription. Every load
 * replaces the adapter's rows. A "401" reply logs the user out everywhere.
 */
package com.obsarel.langquan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.OrderInfo;
import com.obsarel.langquan.dao.bean.RefreshEvent;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.ui.activity.LoginActivity;
import com.obsarel.langquan.ui.adapter.MyOrderListAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of OrderListActivity: the user's orders of one type ("0" all, "1" to pay, "2" to ship,
 * "3" to receive), each order as its product rows followed by the order itself as the footer row.
 * Loads on resume and on the RefreshEvent that OrderListActivity posts for this tab.
 */
public class MyOrder1Fragment extends BaseFragment {
    private RecyclerView rlvOrder;
    private MyOrderListAdapter adapter;
    private String type;

    /**
     * Keeping the type in the arguments bundle lets Android recreate the fragment with the same
     * tab.
     */
    public static MyOrder1Fragment newInstance(String type) {
        MyOrder1Fragment fragment = new MyOrder1Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_order1, container, false);
        // Must be a numeric string, because requestOrders parses it with Integer.parseInt, and a
        // non-number there throws NumberFormatException.
        type = getArguments().getString("type");
        rlvOrder = view.findViewById(R.id.rlv_order);
        rlvOrder.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter's dialogs need the hosting OrderListActivity as their context.
        adapter = new MyOrderListAdapter(getActivity(), new ArrayList<Object>());
        rlvOrder.setAdapter(adapter);
        // Paired with the unregister in onDestroyView. EventBus rejects registering the same
        // subscriber twice, so the pairing matters when the view is recreated.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to this tab shows current orders.
        requestOrders();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Both values are compared as strings, so a RefreshEvent with position "2" reloads only
        // the tab created with type "2".
        if ("refreshMyOrder".equals(event.getMsg()) && type.equals(event.getPosition())) {
            requestOrders();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private Disposable requestOrders() {
        // Requests page 1 with 100 per page, so at most the first 100 orders of this type are
        // shown.
        return APIRetrofit.getDefault().getOrders(Global.HEADER, Integer.parseInt(type), 1, 100)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<OrderInfo>>>() {
                    @Override
                    public void accept(BaseResult2<List<OrderInfo>> result) throws Exception {
                        if (result.isSuccess()) {
                            // Each order's products come first, then the order itself. Orders A
                            // (products p1, p2) and B (no products) become rows [p1, p2, A, B].
                            List<Object> rows = new ArrayList<>();
                            if (result.getData() != null) {
                                for (OrderInfo order : result.getData()) {
                                    // An order whose product list is null still adds its footer
                                    // row.
                                    if (order.getProducts() != null) {
                                        rows.addAll(order.getProducts());
                                    }
                                    rows.add(order);
                                }
                            }
                            // Clearing first makes a reload replace the rows instead of appending
                            // to them.
                            adapter.clear();
                            adapter.addData(rows);
                        } else if (result.getCode().equals("401")) {
                            Global.HEADER = "";
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            getActivity().finish();
                        } else {
                            ToastUtils.showShort(result.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network or parse failure the list keeps its previous rows and only
                        // a toast is shown.
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取订单失败");
                    }
                });
    }
}
