package com.obsarel.langquan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.ui.fragment.Home3Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        TestServer.get();
    }

    private static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        TestServer.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static LoginActivity login(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    @Test
    public void newUserGoesFromTheGuideThroughLoginToTheShopTab() {
        GuidePagerActivity guide = Robolectric.buildActivity(GuidePagerActivity.class).setup().get();
        guide.findViewById(R.id.tv_enter).performClick();
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());

        Intent grid = next(login("123456"));
        assertEquals(GuidActivity.class.getName(), grid.getComponent().getClassName());
        GuidActivity guid = Robolectric.buildActivity(GuidActivity.class, grid).setup().get();
        guid.findViewById(R.id.ll_mall).performClick();
        Intent main = next(guid);
        assertEquals(2, main.getIntExtra("guid_id", -1));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        boolean shopShown = false;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            shopShown |= f instanceof Home3Fragment && f.isVisible();
        }
        assertTrue(shopShown);
        controller.destroy();
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = login("000000");
        TestServer.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
