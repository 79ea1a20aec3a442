/*
 * Drives the address screens against the test backend: the manage list, the add form with its
 * three-level area picker, and the edit screen with save and delete. Each step checks both the
 * screen and the list the server stores. The @Before step makes a new user who holds one Beijing
 * address, so every test starts from one known row. The helpers read the list straight from the
 * API, type into fields, and pick names from the area popup's list, waiting on asynchronous loads
 * through TestServer.await. The offline test takes the backend down and checks that each failure
 * shows its toast and keeps the saved login.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.LqProvinceBean;
import com.obsarel.langquan.dao.bean.ReceiptAddressInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.ui.activity.store.ShopTest;
import com.ruitu.arad.Arad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.obsarel.langquan.TestServer.await;
import static com.obsarel.langquan.ui.activity.store.ShopTest.awaitToast;
import static com.obsarel.langquan.ui.activity.store.ShopTest.count;
import static com.obsarel.langquan.ui.activity.store.ShopTest.next;
import static com.obsarel.langquan.ui.activity.store.ShopTest.row;
import static com.obsarel.langquan.ui.activity.store.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void userWithAnAddressInBeijing() {
        // TestServer.get() is called first so the backend is up and online before the API is used;
        // the offline test calls it again in finally to bring it back.
        TestServer.get();
        // Global.HEADER is the token the app's calls and addresses() send, so every request in the
        // test acts for this new user.
        Global.HEADER = ShopTest.newUser();
        // The three area ids are the ones the edit screen later shows as 北京市-北京市-海淀区;
        // blockingFirst waits until the server has stored the address.
        APIRetrofit.getDefault().addAddress(Global.HEADER, "李四", "13911112222", 110000, 110100, 110108, "中关村大街1号", 1).blockingFirst();
    }

    private static List<ReceiptAddressInfo> addresses() {
        // Reads the stored list straight from the server and blocks, so the asserts see the
        // backend's state, not the screen's. The newest address comes first, which the index
        // checks below rely on: index 1 is the address from @Before once a second one is added.
        return APIRetrofit.getDefault().getAddressList(Global.HEADER, "").blockingFirst().getData();
    }

    private static void type(android.app.Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The list of the open area picker. */
    private static ListView picker() {
        // The content view of the most recently shown popup holds the area list as its fourth
        // child, at index 3.
        return (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(3);
    }

    private static void pick(String name) {
        // A one-element array lets the lambda record the index it finds.
        int[] at = {-1};
        // Polls until the name is listed, since the list fills asynchronously; if a name appears
        // twice, the last matching row wins.
        await(() -> {
            for (int i = 0; i < picker().getCount(); i++) {
                if (name.equals(((LqProvinceBean) picker().getItemAtPosition(i)).getName())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The click passes a null view and uses the index as both position and id, as a tap on
        // that row would.
        picker().performItemClick(null, at[0], at[0]);
    }

    @Test
    public void addressesAreAddedMadeDefaultEditedAndDeleted() {
        // setup() takes the activity through create, start and resume, which starts loading the
        // list; the controller is kept so the screen can be paused and resumed later.
        ActivityController<AddressManageActivity> controller = Robolectric.buildActivity(AddressManageActivity.class).setup();
        AddressManageActivity manage = controller.get();
        RecyclerView list = manage.findViewById(R.id.rv_address_list);
        // One row is expected: the address from @Before.
        await(() -> list.getAdapter() != null && count(list) == 1);

        manage.findViewById(R.id.tv_add_address).performClick();
        // next(manage) is the intent the add button started, so the form is built the way the app
        // opens it.
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, next(manage)).setup().get();
        type(add, R.id.et_receiver, "张三");
        type(add, R.id.et_mobile, "13912345678");
        type(add, R.id.et_detail_address, "文三路1号");
        TextView area = add.findViewById(R.id.et_delivery_address_area_input);
        // The location stand-in has no fix, so the picker starts unchosen, once the provinces are in.
        await(() -> {
            // The click is repeated inside the wait, so the picker opens again once the provinces
            // have loaded.
            area.performClick();
            return picker().getCount() > 0;
        });
        // Each pick moves the picker one level down: province, then city, then district.
        pick("浙江省");
        pick("杭州市");
        pick("西湖区");
        // The field joins the three picked names with hyphens.
        assertEquals("浙江省-杭州市-西湖区", area.getText().toString());
        add.findViewById(R.id.tv_confirm).performClick();
        awaitToast("添加成功");
        // A successful add closes the form.
        assertTrue(add.isFinishing());

        // Pausing and resuming makes the manage screen reload its list, as it would when the user
        // comes back from the form.
        controller.pause().resume();
        await(() -> count(list) == 2 && "张三".equals(text(row(list, 0), R.id.tv_name)));
        // The row shows the area names joined with no separator, followed by the detail address.
        assertEquals("浙江省杭州市西湖区文三路1号", text(row(list, 0), R.id.tv_address));
        assertEquals(0, addresses().get(1).getIs_default()); // the new one is the default now

        row(list, 1).findViewById(R.id.tv_edit).performClick();
        // The intent is kept so a second edit screen can be built from it after saving.
        Intent editIntent = next(manage);
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, editIntent).setup().get();
        // The edit form fills the area text from the stored ids.
        assertEquals("北京市-北京市-海淀区", text(edit, R.id.et_delivery_address_area_input));
        type(edit, R.id.et_receiver, "王五");
        edit.findViewById(R.id.tv_confirm).performClick();
        awaitToast("修改成功");
        assertEquals("王五", addresses().get(1).getName());
        // Changing only the receiver keeps the stored district id.
        assertEquals(110108, addresses().get(1).getArea_id());

        // A new edit screen built from the same intent carries the same address, this time to be
        // deleted.
        edit = Robolectric.buildActivity(EditAddressActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.tv_delete).performClick();
        awaitToast("删除成功");
        assertEquals(1, addresses().size());
        controller.pause().resume();
        await(() -> count(list) == 1);

        // The last one deleted too: the list is emptied.
        row(list, 0).findViewById(R.id.tv_edit).performClick();
        // getNextStartedActivity removes each intent it returns, so this next call gets the one
        // from this click and not an earlier one.
        edit = Robolectric.buildActivity(EditAddressActivity.class, next(manage)).setup().get();
        edit.findViewById(R.id.tv_delete).performClick();
        // No toast is awaited here; the screen finishing shows that the delete went through.
        await(edit::isFinishing);
        assertTrue(addresses().isEmpty());
        controller.pause().resume();
        await(() -> count(list) == 0);
    }

    @Test
    public void noNetworkKeepsTheLoginOnTheAddressScreens() {
        // The intent is built, and the address fetched, before going offline, because addresses()
        // needs the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class)
                .putExtra("receiptAddressInfo", addresses().get(0));
        // A known token is stored in preferences, and assertStillLoggedIn compares against it
        // after each failure.
        Arad.preferences.putString("GLOBAL_HEADER", "kept").flush();
        // From here on, every request fails; finally brings the server back so later tests are not
        // left offline.
        TestServer.offline();
        try {
            ShopTest.assertStillLoggedIn(Robolectric.buildActivity(AddressManageActivity.class).setup().get(), "获取地址列表失败", "kept");
            AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
            // Offline, the province list cannot load, which gives its own toast.
            ShopTest.assertStillLoggedIn(add, "获取省份列表失败", "kept");
            type(add, R.id.et_receiver, "张三");
            type(add, R.id.et_mobile, "13912345678");
            type(add, R.id.et_detail_address, "文三路1号");
            ((TextView) add.findViewById(R.id.et_delivery_address_area_input)).setText("浙江省-杭州市-西湖区");
            // The area text is set directly, since the picker has nothing to show offline.
            add.findViewById(R.id.tv_confirm).performClick();
            ShopTest.assertStillLoggedIn(add, "添加地址失败", "kept");
            EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
            ShopTest.assertStillLoggedIn(edit, "获取省份列表失败", "kept");
            // Saving and deleting the address the intent carries each fail with their own toast,
            // and the login stays.
            edit.findViewById(R.id.tv_confirm).performClick();
            ShopTest.assertStillLoggedIn(edit, "修改地址失败", "kept");
            edit.findViewById(R.id.tv_delete).performClick();
            ShopTest.assertStillLoggedIn(edit, "删除地址失败", "kept");
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void anAddressNeedsEveryFieldAndAProperMobile() {
        // The receiver is left empty while the mobile is filled, so the receiver check is the one
        // that fires.
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        type(add, R.id.et_mobile, "13912345678");
        add.findViewById(R.id.tv_confirm).performClick();
        awaitToast("请填写收货人");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class)
                .putExtra("receiptAddressInfo", addresses().get(0));
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
        // A seven-digit mobile number is refused.
        type(edit, R.id.et_mobile, "1391234");
        edit.findViewById(R.id.tv_confirm).performClick();
        awaitToast("请填写正确的手机号");
        // The server still holds the old number, so the refused edit was not saved.
        assertEquals("13911112222", addresses().get(0).getMobile());
    }
}
