/*
 * Drives ShoppingCarActivity under Robolectric against the test server. Each test sets
 * Global.HEADER to a fresh or invalid login and fills the cart through APIRetrofit before the
 * activity starts. It then clicks views and polls with await until the screen or the server's cart
 * (cart()) shows the expected state. Totals are checked as the shown label text, so the price sums
 * and the discount are proved through that string. The tests cover changing, choosing, deleting
 * and paying; a delete whose dialog is cancelled while the request is in flight; an expired login;
 * and no network.
 */
package com.obsarel.langquan.ui.activity.store;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.obsarel.langquan.TestServer.await;
import static com.obsarel.langquan.ui.activity.store.ShopTest.awaitToast;
import static com.obsarel.langquan.ui.activity.store.ShopTest.cart;
import static com.obsarel.langquan.ui.activity.store.ShopTest.count;
import static com.obsarel.langquan.ui.activity.store.ShopTest.next;
import static com.obsarel.langquan.ui.activity.store.ShopTest.row;
import static com.obsarel.langquan.ui.activity.store.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCarTest {

    @Before
    public void server() {
        TestServer.get();
    }

    /**
     * Polls until the total label reads exactly this string, prefix and currency sign included.
     */
    private static void awaitTotal(ShoppingCarActivity car, String total) {
        await(() -> total.equals(text(car, R.id.tv_all_price)));
    }

    @Test
    public void theCartChangesChoosesDeletesAndSettlesItsLines() {
        Global.HEADER = ShopTest.newUser();
        APIRetrofit.getDefault().addProduct(Global.HEADER, "7").blockingFirst(); // 12.00
        APIRetrofit.getDefault().addProduct(Global.HEADER, "2").blockingFirst(); // 28.00
        ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView lines = car.findViewById(R.id.rlv_car_product);
        await(() -> count(lines) == 2);
        // 12.00 + 28.00 = 40.00, which is over 10, so 5 comes off: 35.00.
        awaitTotal(car, "合计：￥35.00"); // over 10, 5 off
        RecyclerView recommended = car.findViewById(R.id.rlv_product);
        // The recommended list loads on its own, so it is awaited separately; four rows are
        // expected, and the first is checked by name and price.
        await(() -> count(recommended) == 4);
        assertEquals("小学数学思维训练 三年级", text(row(recommended, 0), R.id.tv_product_list_name));
        assertEquals("39.90", text(row(recommended, 0), R.id.tv_product_list_price));

        // Row 0 is product 7, so one more gives 2 × 12.00 + 28.00 = 52.00, less 5 = 47.00.
        row(lines, 0).findViewById(R.id.tv_add).performClick();
        await(() -> "2".equals(text(row(lines, 0), R.id.tv_num)));
        awaitTotal(car, "合计：￥47.00");

        // The total is over the chosen lines only.
        row(lines, 1).findViewById(R.id.iv_check).performClick();
        // Dropping row 1 (28.00) leaves 24.00 - 5 = 19.00, and the server's cart records choose 0
        // for that line as well.
        awaitTotal(car, "合计：￥19.00");
        await(() -> cart().get(1).getChoose() == 0);
        // Choose-all brings row 1 back: the header's iv_check becomes visible and the total
        // returns to 47.00.
        car.findViewById(R.id.ll_check_all).performClick();
        await(() -> car.findViewById(R.id.ll_check_all).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
        awaitTotal(car, "合计：￥47.00");
        assertEquals(1, cart().get(1).getChoose());

        // With row 1 unchosen, only row 0 is chosen, so the delete button reads (1) and the delete
        // removes product 7.
        row(lines, 1).findViewById(R.id.iv_check).performClick();
        car.findViewById(R.id.tv_edit).performClick();
        assertEquals("删除(1)", text(car, R.id.tv_delete));
        car.findViewById(R.id.tv_delete).performClick();
        // The one-element array lets the await lambda hand back the fragment it found; the dialog
        // is looked up under the empty tag.
        Fragment[] dialog = new Fragment[1];
        await(() -> (dialog[0] = car.getSupportFragmentManager().findFragmentByTag("")) instanceof DeleteEnsureDialog);
        dialog[0].getView().findViewById(R.id.bt_ensure).performClick();
        // The surviving line is the unchosen one, now at row 0, and the server's cart holds one
        // line.
        await(() -> count(lines) == 1 && "小学语文阅读理解 每日一练".equals(text(row(lines, 0), R.id.tv_title)));
        assertEquals(1, cart().size());

        car.findViewById(R.id.tv_edit_ok).performClick();
        // With no chosen line left, paying is refused with a toast.
        car.findViewById(R.id.tv_pay).performClick();
        awaitToast("没有选中商品");
        // iv_no_check is the unchosen mark, and clicking it chooses the line: 28.00 - 5 = 23.00.
        row(lines, 0).findViewById(R.id.iv_no_check).performClick();
        awaitTotal(car, "合计：￥23.00");
        car.findViewById(R.id.tv_pay).performClick();
        // The started intent carries the chosen products, and product 2 is expected first.
        Intent orders = next(car);
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("2", ShopTest.products(orders)[0].getProduct_id());
    }

    /**
     * Enters edit mode and presses delete for the chosen lines, then waits for the confirmation
     * dialog; the ensure or cancel click is left to the caller.
     */
    private static DeleteEnsureDialog deleteChosen(ShoppingCarActivity car) {
        car.findViewById(R.id.tv_edit).performClick();
        car.findViewById(R.id.tv_delete).performClick();
        Fragment[] dialog = new Fragment[1];
        await(() -> (dialog[0] = car.getSupportFragmentManager().findFragmentByTag("")) instanceof DeleteEnsureDialog);
        return (DeleteEnsureDialog) dialog[0];
    }

    @Test
    public void aDeleteCancelledInFlightFailsNothingAndTheLastLineLeavesAnEmptyCart() throws InterruptedException {
        Global.HEADER = ShopTest.newUser();
        APIRetrofit.getDefault().addProduct(Global.HEADER, "7").blockingFirst(); // 12.00
        ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        RecyclerView lines = car.findViewById(R.id.rlv_car_product);
        RecyclerView recommended = car.findViewById(R.id.rlv_product);
        await(() -> count(lines) == 1 && count(recommended) == 4);

        // Cancelled before the answer: the line is gone on the server, and no failure is shown.
        View dialog = deleteChosen(car).getView();
        dialog.findViewById(R.id.bt_ensure).performClick();
        // The server deletes the line; its answer waits, as the main looper does not run, while the dialog goes.
        long end = System.currentTimeMillis() + 10000;
        while (!cart().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        // The loop polls the server directly, so it can finish while the app's answer still waits
        // on the main looper, which is not run.
        assertTrue(cart().isEmpty());
        dialog.findViewById(R.id.bt_cancel).performClick();
        // Makes the dialog's dismissal take effect before the next clicks.
        car.getSupportFragmentManager().executePendingTransactions();
        // Purchase-now on a recommended product refreshes the cart. The list must then show only
        // the new line, and the earlier delete must not have caused the failure toast.
        row(recommended, 0).findViewById(R.id.tv_product_purchase_now).performClick();
        await(() -> count(lines) == 1 && "小学数学思维训练 三年级".equals(text(row(lines, 0), R.id.tv_title)));
        assertFalse(ShadowToast.showedToast("删除失败"));

        // Deleting the only line must leave an empty list and a zero total.
        deleteChosen(car).getView().findViewById(R.id.bt_ensure).performClick();
        await(() -> count(lines) == 0);
        awaitTotal(car, "合计：￥0.00");
    }

    @Test
    public void anExpiredLoginGoesBackToLogin() {
        // A token that no login produced; the activity must then start LoginActivity with the
        // Relogin extra "401".
        Global.HEADER = "expired";
        ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        Intent login = next(car);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("401", login.getStringExtra("Relogin"));
    }

    @Test
    public void noNetworkKeepsTheLogin() {
        // The saved token must still be there after the failed load, and the error message must be
        // shown.
        String token = ShopTest.storedLogin();
        TestServer.offline();
        try {
            ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
            ShopTest.assertStillLoggedIn(car, "获取购物车失败", token);
        } finally {
            // Repeats the @Before call after offline(), even when the assertion throws.
            TestServer.get();
        }
    }
}
