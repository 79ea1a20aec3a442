/*
 * Robolectric tests of the shop's order flow against the test server. They cover a confirmation
 * screen submitting an order, the order list's tabs offering tracking and refund, and an unpaid
 * order being paid again or cancelled. Each test first sets Global.HEADER to a token, which the
 * screens and the direct ApiService calls read. Helpers shared from ShopTest wait for rows,
 * started intents and toasts. Results are checked both on screen and by reading orders back
 * through the API.
 */
package com.obsarel.langquan.ui.activity.store;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CarProductEntity;
import com.obsarel.langquan.dao.bean.OrderInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.ApiService;
import com.obsarel.langquan.ui.activity.ExpressDetailActivity;
import com.obsarel.langquan.ui.activity.OrderListActivity;
import com.obsarel.langquan.ui.fragment.MyOrder1Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.obsarel.langquan.TestServer.await;
import static com.obsarel.langquan.ui.activity.store.ShopTest.awaitToast;
import static com.obsarel.langquan.ui.activity.store.ShopTest.count;
import static com.obsarel.langquan.ui.activity.store.ShopTest.next;
import static com.obsarel.langquan.ui.activity.store.ShopTest.row;
import static com.obsarel.langquan.ui.activity.store.ShopTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The app's own Retrofit service, used to set up data and read orders back without going
     * through the screens.
     */
    private ApiService api;

    @Before
    public void server() {
        // TestServer.get() is also what the offline tests call to bring the server back, so each
        // test here starts with it reachable.
        TestServer.get();
        api = APIRetrofit.getDefault();
    }

    /** A fresh user with one (default) address in Hangzhou, as AddAddressActivity adds it. */
    private void userWithAddress() {
        Global.HEADER = ShopTest.newUser();
        // blockingFirst waits for the server's reply, so the address exists before any screen asks
        // for it.
        api.addAddress(Global.HEADER, "张三", "13912345678", 330000, 330100, 330106, "文三路1号", 1).blockingFirst();
    }

    /**
     * Page 1 with a size of 100 returns every order of that type for a fresh user, so size() and
     * get(0) cover all of them.
     */
    private List<OrderInfo> orders(int type) {
        return api.getOrders(Global.HEADER, type, 1, 100).blockingFirst().getData();
    }

    /** The order list of each tab of OrderListActivity, by its type. */
    private static RecyclerView[] tabs(OrderListActivity activity) {
        RecyclerView[] tabs = new RecyclerView[4];
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A slot is filled from the fragment's "type" argument and stays null if no fragment
            // carries that type; other fragment classes are skipped.
            if (f instanceof MyOrder1Fragment) tabs[Integer.parseInt(f.getArguments().getString("type"))] = f.getView().findViewById(R.id.rlv_order);
        }
        return tabs;
    }

    /** Taps a footer button and confirms in the dialog it opens. */
    private static void confirm(View button) {
        button.performClick();
        // getLatestDialog returns the most recent dialog, so this must run right after the click
        // that opened it; tv_2 is tapped as its confirming button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_2).performClick();
    }

    @Test
    public void theConfirmationSubmitsWithAddressAndDeliveryAndStaysUnpaid() {
        userWithAddress();
        // The cart line as OrdersActivity reads it from the "data" extra: 2 pens at 12.0 make
        // 24.00 in goods, and with the default delivery's 10.00 freight the total is 34.00.
        String data = "[{\"product_id\":\"7\",\"title\":\"考试专用中性笔 10支装\",\"sales_price\":12.0,\"number\":2,\"choose\":1}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class).putExtra("data", data);
        OrdersActivity confirm = Robolectric.buildActivity(OrdersActivity.class, intent).setup().get();
        // Delivery and freight arrive asynchronously, so the test waits for both before reading
        // name, address and total.
        await(() -> "普通快递".equals(text(confirm, R.id.tv_delivery)) && "￥10.00".equals(text(confirm, R.id.tv_freight)));
        assertEquals("张三", text(confirm, R.id.tv_name));
        assertEquals("浙江省杭州市西湖区文三路1号", text(confirm, R.id.tv_address));
        assertEquals("合计：￥34.00", text(confirm, R.id.tv_total_price));

        // Item 1 of the delivery dialog selects 顺丰速运, and the total moves from 34.00 to 44.00,
        // which is 24.00 in goods plus 20.00 freight.
        confirm.findViewById(R.id.ll_delivery).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        await(() -> "合计：￥44.00".equals(text(confirm, R.id.tv_total_price)));
        assertEquals("顺丰速运", text(confirm, R.id.tv_delivery));

        ((EditText) confirm.findViewById(R.id.et_remark)).setText("周末送");
        // The order is created before payment is tried; under Robolectric payment cannot open, so
        // the screen shows the pay tip and relabels its button 去支付.
        confirm.findViewById(R.id.tv_submit).performClick();
        awaitToast("无法打开微信支付");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_pay_tip).getVisibility());
        assertEquals("去支付", text(confirm, R.id.tv_submit));
        // Reading the order back as type 1 shows 44.00 with have_paid 0, so the chosen delivery's
        // price was sent with it and it stays unpaid.
        OrderInfo order = orders(1).get(0);
        assertEquals("44.00", order.getTotal_price());
        assertEquals(0, order.getHave_paid());
    }

    @Test
    public void paidOrdersShowInTheirTabsAndOfferTrackingAndRefund() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        TabLayout tabLayout = list.findViewById(R.id.tab_2);
        assertEquals("待收货", tabLayout.getTabAt(3).getText().toString());
        RecyclerView[] tabs = tabs(list);
        // The seed orders, newest first: 3 unpaid, 2 paid, 1 paid and delivered; products before each.
        await(() -> count(tabs[0]) == 7 && count(tabs[1]) == 2 && count(tabs[2]) == 3 && count(tabs[3]) == 2);

        // Clicking row 1 of the 待收货 tab starts ExpressDetailActivity with the carrier extras. The
        // test then starts that intent itself, since Robolectric only records it.
        row(tabs[3], 1).performClick();
        Intent express = next(list);
        assertEquals(ExpressDetailActivity.class.getName(), express.getComponent().getClassName());
        assertEquals("SF1402518832590", express.getStringExtra("exNo"));
        assertEquals("顺丰速运", express.getStringExtra("exName"));
        // Both phone extras are read as ints with a default of 0, so 7788 and 1 are values
        // actually put in the intent.
        assertEquals(7788, express.getIntExtra("sPhone", 0));
        assertEquals(1, express.getIntExtra("rPhone", 0));
        ExpressDetailActivity traces = Robolectric.buildActivity(ExpressDetailActivity.class, express).setup().get();
        await(() -> "已签收".equals(text(traces, R.id.tv_logistics_status)));

        assertEquals("申请退款", text(row(tabs[2], 2), R.id.tv_2));
        // The same view is tapped twice; the second confirm reaches the server again and gets a
        // different toast.
        View refund = row(tabs[2], 2).findViewById(R.id.tv_2);
        confirm(refund);
        awaitToast("申请退款成功，等待审核");
        confirm(refund); // the server refuses a second one
        awaitToast("已申请退款");
    }

    @Test
    public void anUnpaidOrderIsPaidAgainOrCancelled() {
        // Two unpaid orders: the newer one's buttons act on its own product.
        userWithAddress();
        // requestGoOrder needs the address id. Product 9 ×1 is ordered first and product 8 ×3
        // second, so the product-8 order is the newer one.
        int address = api.getAddressList(Global.HEADER, "").blockingFirst().getData().get(0).getId();
        api.requestGoOrder(Global.HEADER, "9", "1", "", 330100, address, 1, "").blockingFirst();
        api.requestGoOrder(Global.HEADER, "8", "3", "", 330100, address, 1, "").blockingFirst();
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView unpaid = tabs(list)[1];
        // Each order is drawn as one product row and one footer, so two orders make 4 rows. Newest
        // first puts the product-8 order at rows 0 and 1.
        await(() -> count(unpaid) == 4);
        row(unpaid, 2); // the older order's product, drawn after the newer order's footer
        View footer = row(unpaid, 1);
        assertEquals("去付款", text(footer, R.id.tv_2));

        // 去付款 starts OrdersActivity with the order's own product in its "data" extra: product 8,
        // quantity 3, at 9.9.
        footer.findViewById(R.id.tv_2).performClick();
        CarProductEntity product = ShopTest.products(next(list))[0];
        assertEquals("8", product.getProduct_id());
        assertEquals(3, product.getNumber());
        assertEquals(9.9f, product.getSales_price(), 0.001f);

        // tv_1 on the same footer cancels. Afterwards type 1 holds one order, and the newest order
        // of type 0 reports status 0.
        confirm(footer.findViewById(R.id.tv_1));
        awaitToast("取消订单成功");
        assertEquals(1, orders(1).size());
        assertEquals(0, orders(0).get(0).getStatus());
    }
}
