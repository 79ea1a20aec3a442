/*
 * Robolectric tests of the shop screens: home grid and search, categories, the product list's
 * paging and pull-to-refresh, and product detail. It also provides static helpers that OrdersTest
 * reuses. The helpers poll with TestServer.await because network answers arrive asynchronously.
 * newUser registers a fresh account through the API, and storedLogin saves the seeded account's
 * token where the app keeps it. Offline tests switch the server off with TestServer.offline(),
 * restore it with TestServer.get() in a finally block, and check the failure toast and the kept
 * login with assertStillLoggedIn.
 */
package com.obsarel.langquan.ui.activity.store;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CarProductEntity;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.ApiService;
import com.obsarel.langquan.ui.activity.LoginActivity;
import com.ruitu.arad.Arad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.obsarel.langquan.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Counter mixed into each new mobile number, so accounts registered in one run do not repeat a
     * number.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    @Before
    public void server() {
        TestServer.get();
    }

    /** Registers a fresh account through the app's API; returns its token. */
    public static String newUser() {
        // "176" plus four digits from nanoTime plus four from the counter gives 11 digits, e.g.
        // nanoTime ending 1234 and the third user give 17612340003. floorMod keeps the first part
        // in 0..9999 even for a negative nanoTime.
        String mobile = String.format("176%04d%04d", Math.floorMod(System.nanoTime(), 10000L), USERS.incrementAndGet());
        ApiService api = APIRetrofit.getDefault();
        api.getMsgCode(mobile, "register").blockingFirst();
        // The server records the code it would send, and lastCode reads it back to complete
        // registration.
        String code = TestServer.get().lastCode(mobile, "register");
        return api.register(mobile, "123456", "123456", code).blockingFirst().getData().getUserinfo().getToken();
    }

    public static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so the one found is kept
        // in a one-element array the lambda can write to.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    public static View row(RecyclerView list, int position) {
        // The position is an adapter position; waiting covers data and layout passes that lag
        // behind, so the item view below is non-null.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searching from the decor view finds ids anywhere in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void awaitToast(String text) {
        // Only the latest toast is compared, so an expected toast followed by another one would
        // not match.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static int count(RecyclerView list) {
        // Counts adapter items, including any header or footer rows the adapter adds, not just the
        // views on screen.
        return list.getAdapter().getItemCount();
    }

    /** The products an OrdersActivity intent carries. */
    public static CarProductEntity[] products(Intent orders) {
        // Parses the "data" extra, a JSON array, into entities with Gson.
        return new Gson().fromJson(orders.getStringExtra("data"), CarProductEntity[].class);
    }

    public static List<CarProductEntity> cart() {
        // The cart as the server holds it for the account in Global.HEADER.
        return APIRetrofit.getDefault().requestCarProducts(Global.HEADER).blockingFirst().getData();
    }

    /** Logs an account in as the app stores it; returns its token. */
    public static String storedLogin() {
        String token = TestServer.get().tokenFor("13800000001");
        Global.HEADER = token;
        // Saved under GLOBAL_HEADER and flushed, so screens reading the stored login find it and
        // assertStillLoggedIn can compare against it later.
        Arad.preferences.putString("GLOBAL_HEADER", token).flush();
        return token;
    }

    /** After a transport failure: its toast, no login screen started, the stored login kept, the screen still open. */
    public static void assertStillLoggedIn(Activity screen, String toast, String login) {
        // showedToast looks at every toast since the last reset, not only the latest. Resetting
        // afterwards lets a second call on the same screen wait for a toast of its own.
        await(() -> ShadowToast.showedToast(toast));
        ShadowToast.reset();
        // Drains every started intent and fails on any that targets LoginActivity; filterEquals
        // compares action, data, type, class and categories, not extras.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertFalse(new Intent(screen, LoginActivity.class).filterEquals(started));
        }
        assertEquals(login, Arad.preferences.getString("GLOBAL_HEADER"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void shopHomeShowsTheProductsAndSearches() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("guid_id", 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        RecyclerView grid = main.findViewById(R.id.rv_shopping_market_list);
        // Waits for both the 19 products and the single banner page before reading rows.
        await(() -> count(grid) == 19 && ((ViewPager) main.findViewById(R.id.vp)).getAdapter().getCount() == 1); // the shop's (type 3) banner
        assertEquals("小学数学思维训练 三年级", text(row(grid, 0), R.id.tv_title));

        ((SearchView) main.findViewById(R.id.sv_shopping_market)).setQuery("点读笔", true);
        await(() -> count(grid) == 1);
        assertEquals("￥299.00", text(row(grid, 0), R.id.tv_price));
        row(grid, 0).performClick();
        assertEquals("10", next(main).getStringExtra("product_id"));

        ((SearchView) main.findViewById(R.id.sv_shopping_market)).setQuery("钢琴", true);
        // A query with no match empties the grid rather than leaving the earlier results.
        await(() -> count(grid) == 0);
        controller.destroy();
    }

    @Test
    public void shopHomeAsksForItsFirstPageOnceAndKeepsTheLoginWhenOffline() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        com.ruitu.arad.Arad.preferences.putString("GLOBAL_HEADER", Global.HEADER).flush();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("guid_id", 2);
        // A slow network: the tab is left and shown again (its resume asks for the first page, as
        // its auto refresh does) before the first answer is in.
        io.reactivex.schedulers.TestScheduler network = new io.reactivex.schedulers.TestScheduler();
        // The TestScheduler holds every io() task until triggerActions, so the requests from setup
        // and from the pause/resume are pending together. A count of exactly 19 later shows the
        // two requests did not both add a page.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> network);
        ActivityController<MainActivity> controller;
        try {
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            controller.pause().resume();
            network.triggerActions();
        } finally {
            // Reset in finally, so later code gets the normal io scheduler even if setup throws.
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        }
        MainActivity main = controller.get();
        RecyclerView grid = main.findViewById(R.id.rv_shopping_market_list);
        // Waits for any items, then requires exactly 19.
        await(() -> count(grid) > 0);
        assertEquals(19, count(grid));

        TestServer.offline();
        try {
            // Offline, resuming asks for the first page again and fails with the toast. The checks
            // below show no screen was started, the stored header kept, and the activity not
            // finishing.
            controller.pause().resume();
            awaitToast("获取商品列表失败");
        } finally {
            // Restored in finally so later tests reach the server even if the toast never appears.
            TestServer.get();
        }
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(Global.HEADER, com.ruitu.arad.Arad.preferences.getString("GLOBAL_HEADER"));
        assertTrue(!main.isFinishing());
        controller.destroy();
    }

    @Test
    public void aCategoryOpensItsProductsPageByPage() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        ProductCategoryActivity categories = Robolectric.buildActivity(ProductCategoryActivity.class).setup().get();
        RecyclerView groups = categories.findViewById(R.id.rlv_product_sub_category);
        View books = row(groups, 0);
        assertEquals("图书教辅", text(books, R.id.tv_product_main_category));
        // Row 0 of the group list, then row 0 of the list nested in it. Clicking that entry starts
        // ProductListActivity with the category in its intent.
        View primary = row(books.findViewById(R.id.rlv_content), 0);
        assertEquals("小学教辅", text(primary, R.id.tv_product_main_category));
        primary.performClick();

        Intent intent = next(categories);
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.rv_product_list);
        await(() -> count(grid) == 11); // the refresh header and the first page of 10
        // Scrolling far past the end loads the next page, which adds 2 items, from 11 to 13. The
        // second scroll brings the last row into view so row 12 can bind.
        grid.scrollBy(0, 100000);
        await(() -> count(grid) == 13);
        grid.scrollBy(0, 100000);
        assertEquals("小学奥数举一反三", text(row(grid, 12), R.id.tv_product_list_name));
        assertEquals("35.00", text(row(grid, 12), R.id.tv_product_list_price));
    }

    @Test
    public void theCategoriesWithoutNetworkKeepTheLogin() {
        // The login is stored before going offline, so the check after the failure has a token to
        // compare.
        String token = storedLogin();
        TestServer.offline();
        try {
            ProductCategoryActivity categories = Robolectric.buildActivity(ProductCategoryActivity.class).setup().get();
            assertStillLoggedIn(categories, "获取商品分类失败", token);
        } finally {
            TestServer.get();
        }
    }

    /** Pulls the list's refresh header open past its height and lets go. */
    private static void pull(RecyclerView list) {
        // All three events share one timestamp. The drag from y 10 to y 400 covers 390 pixels
        // before release.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void aProductListRefreshEndsOnAnEmptyPageAndWithoutNetwork() {
        String token = storedLogin();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
                .putExtra("fid", "60").putExtra("sid", "62"); // a category with no products yet
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.rv_product_list);
        View header = row(grid, 0);
        pull(grid);
        // Right after release the header is open. Its height returning to 0 shows the refresh
        // finished, here on an empty page for category 60/62.
        assertTrue(header.getLayoutParams().height > 0);
        await(() -> header.getLayoutParams().height == 0);

        TestServer.offline();
        try {
            pull(grid);
            assertStillLoggedIn(list, "获取商品列表失败", token);
            // Even when the refresh fails offline, the header has closed back to 0 by the time the
            // toast and login checks pass.
            assertEquals(0, header.getLayoutParams().height);
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void aProductGoesToTheCartOrStraightToTheOrderAndHasCustomerService() {
        // A fresh user starts with an empty cart, so cart().get(0) is the product just added.
        Global.HEADER = newUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("product_id", "1");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        await(() -> "小学数学思维训练 三年级".equals(text(detail, R.id.tv_title)));
        assertEquals("￥39.90", text(detail, R.id.tv_price));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp)).getAdapter().getCount());

        detail.findViewById(R.id.tv_product_add_to_cart).performClick();
        awaitToast("添加成功");
        assertEquals("1", cart().get(0).getProduct_id());

        // Buy-now bypasses the cart: OrdersActivity gets product 1 with number 1 in its "data"
        // extra.
        detail.findViewById(R.id.tv_product_purchase_now).performClick();
        Intent order = next(detail);
        assertEquals(OrdersActivity.class.getName(), order.getComponent().getClassName());
        CarProductEntity line = products(order)[0];
        assertEquals("1", line.getProduct_id());
        assertEquals(1, line.getNumber());

        // Both permissions are granted on the application before the tap. The test then expects a
        // showing dialog whose message says online service is unavailable here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        detail.findViewById(R.id.iv_product_web_customer).performClick();
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        assertEquals("在线客服在此不可用", text(chat.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void aProductPageWithoutNetworkKeepsTheLogin() {
        String token = storedLogin();
        TestServer.offline();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("product_id", "1");
            ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
            assertStillLoggedIn(detail, "获取商品详情失败", token);
            // The earlier check reset the toasts, so this one waits for the add-to-cart failure
            // toast on its own.
            detail.findViewById(R.id.tv_product_add_to_cart).performClick();
            assertStillLoggedIn(detail, "添加商品失败", token);
        } finally {
            TestServer.get();
        }
    }
}
