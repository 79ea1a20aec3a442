/*
 * Robolectric tests of the app's entry flow: the guide, login, registration, password reset,
 * agreements, the area grid, grade and city choice, deep links and expired logins. Before each
 * test, server() sets up the test server and resets Global.IS_SHOW. Helpers wrap the common steps:
 * start() builds an activity through its full lifecycle, next() waits for the next started intent,
 * and type() and login() fill in and submit forms. register() creates an account directly through
 * the app's Retrofit calls, reading the SMS code from the test server. newMobile() hands out fresh
 * numbers, so registering tests do not reuse a mobile.
 */
package com.obsarel.langquan.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.UserInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.ui.fragment.Home3Fragment;
import com.obsarel.langquan.ui.activity.store.ShopTest;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * This counter is static, so it keeps counting across every test in the JVM and each
     * newMobile() call gets a new number.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger();

    @Before
    public void server() {
        TestServer.get();
        // IS_SHOW is reset to 1 before each test. The guide-video test sets it to 0 and expects
        // the guide to set it back to 1.
        Global.IS_SHOW = 1;
    }

    private static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it found. The wait repeats until
        // some intent has been started from this activity.
        TestServer.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void awaitToast(String text) {
        // Polls until the latest toast matches, for toasts that appear only after a server answer.
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, and a null intent is passed straight to
        // buildActivity.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that a tap on this view of a login screen starts. */
    private static Intent fromLogin(int id) {
        // A fresh login screen is started for each call, so the intent returned is the one started
        // by this single tap.
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(id).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    private static LoginActivity login(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_pwd, password);
        // Returns the same screen, so callers can wait on what it starts or what toast it shows.
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    /** A new account (no grade, no city) made through the app's own calls; returns its token. */
    private static String register(String mobile, String password) {
        // Requesting the code makes the server issue one, and lastCode then reads back the code it
        // issued for this mobile and the register purpose.
        APIRetrofit.getDefault().getMsgCode(mobile, "register").blockingFirst();
        String code = TestServer.get().lastCode(mobile, "register");
        // Both password fields receive the same value, so this always passes the app's matching
        // check.
        return APIRetrofit.getDefault().register(mobile, password, password, code).blockingFirst()
                .getData().getUserinfo().getToken();
    }

    private static String newMobile() {
        // The prefix 136 is followed by an 8-digit zero-padded counter, so the first call gives
        // 13600000001 and the second 13600000002.
        return String.format("136%08d", MOBILES.incrementAndGet());
    }

    private static void saveAccount(String mobile, String password) {
        // These are the keys under which the app keeps a saved account. Storing them makes screens
        // act as if this account had logged in before.
        Arad.preferences.putString("USER_PREF_KEY", mobile).putString("PASSWORD_PREF_KEY", password).flush();
    }

    /** Taps the row of this name in the area list once it is shown. */
    private static void choose(Activity select, String name) {
        RecyclerView list = select.findViewById(R.id.rv_area);
        View[] row = new View[1];
        TestServer.await(() -> {
            // The list is measured and laid out again on every poll, because rows for a newly
            // loaded level appear only after a fresh layout.
            list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // The loop compares each visible row's name and keeps the last match. The wait
                // ends once a row with that name exists.
                if (name.equals(((TextView) child.findViewById(R.id.name)).getText().toString())) row[0] = child;
            }
            return row[0] != null;
        });
        row[0].performClick();
    }

    @Test
    public void newUserGoesFromTheGuideThroughLoginToTheShopTab() {
        GuidePagerActivity guide = start(GuidePagerActivity.class, null);
        guide.findViewById(R.id.tv_enter).performClick();
        // With no saved account, entering from the guide leads to login.
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());

        // A correct login for the seeded account goes on to the area grid, GuidActivity.
        Intent grid = next(login(start(LoginActivity.class, null), "13800000001", "123456"));
        assertEquals(GuidActivity.class.getName(), grid.getComponent().getClassName());
        GuidActivity guid = start(GuidActivity.class, grid);
        guid.findViewById(R.id.ll_mall).performClick();
        Intent main = next(guid);
        // The shop area passes guid_id 2 to MainActivity.
        assertEquals(2, main.getIntExtra("guid_id", -1));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        boolean shopShown = false;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // A Home3Fragment must be visible, not merely attached, for the shop tab to count as
            // shown.
            shopShown |= f instanceof Home3Fragment && f.isVisible();
        }
        assertTrue(shopShown);
        controller.destroy();
        // The next MainActivity shows the same shop tab; its loading dialog sits on the new window.
        int before = ShadowDialog.getShownDialogs().size();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main).setup();
        Object token = again.get().getWindow().getAttributes().token;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The comparison is by identity, so a dialog left on the destroyed activity's window
        // cannot satisfy it.
        assertTrue(shown.subList(before, shown.size()).stream().anyMatch(d -> d.getWindow().getAttributes().token == token));
        again.destroy();
    }

    @Test
    public void tabsKeepTheirBannersWhenTheServerRefusesThem() throws Exception {
        // A server that refuses every call: code "0", a message and no data.
        com.sun.net.httpserver.HttpServer refusing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers HTTP 200 with the same refusal body, so every call in the app fails
        // at the application level rather than the transport level.
        refusing.createContext("/", x -> {
            byte[] body = "{\"code\":\"0\",\"msg\":\"服务器繁忙\",\"data\":null}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        refusing.start();
        // Binding port 0 lets the OS choose a free port, which is read back from getAddress() to
        // build the API base address.
        System.setProperty("langquan.api", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        // The calls answer on the test's thread, so every answer is in once the looper has run.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("guid_id", 0)).setup();
            // Visiting the shop and question-bank tabs gives those fragments views, so their
            // banner pagers can be inspected below.
            main.get().findViewById(R.id.tv_tab_mall).performClick();
            main.get().findViewById(R.id.tv_tab_tiku).performClick();
            // An already true condition is used only to let the looper deliver the queued answers.
            TestServer.await(() -> true);
            int pagers = 0;
            for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
                View vp = f.getView() == null ? null : f.getView().findViewById(R.id.vp);
                if (vp != null) {
                    // Each pager must have an adapter with zero pages. The refusal leaves the
                    // banners empty instead of removing the adapter.
                    assertEquals(0, ((androidx.viewpager.widget.ViewPager) vp).getAdapter().getCount());
                    pagers++;
                }
            }
            assertEquals(3, pagers); // course centre, shop and question bank
            main.destroy();
            // So does a subject's question-bank categories screen.
            Activity categories = Robolectric.buildActivity(TiKuCategoryActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TiKuCategoryActivity.class).putExtra("subject_category_id", 1)).setup().get();
            TestServer.await(() -> true);
            assertEquals(0, ((androidx.viewpager.widget.ViewPager) categories.findViewById(R.id.vp)).getAdapter().getCount());
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
            refusing.stop(0);
            // The refusing server is stopped with no delay, and get() is called so later tests
            // start from the usual test server again.
            TestServer.get();
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = login(start(LoginActivity.class, null), "13800000001", "000000");
        awaitToast("密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void guidePlaysTheServersVideoKeepsIsShowAndGoesOnBySavedAccount() {
        // Starting from 0 means the check below sees the value that the guide's own server call
        // sets.
        Global.IS_SHOW = 0;
        saveAccount("13800000001", "123456");
        GuidePagerActivity guide = start(GuidePagerActivity.class, null);
        String url = TestServer.get().fileUrl("guide.mp4");
        TestServer.await(() -> {
            VideoView video = guide.findViewById(R.id.video_view);
            // The video path must be the server's guide.mp4 URL, which shows the guide plays the
            // video the server names.
            return Global.IS_SHOW == 1 && video != null && url.equals(shadowOf(video).getVideoPath());
        });
        // With an account saved, entering the guide skips login and goes straight to the area
        // grid.
        guide.findViewById(R.id.tv_enter).performClick();
        assertEquals(GuidActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    @Test
    public void courseLinkOpensItsCourseDetail() {
        // The link's query parameters carry the course's category ids, course id and list
        // position.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("langquan://course?grade_category_id=10&subject_category_id=2&class_category_id=3&course_id=5&position=1"));
        assertEquals(GuidePagerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Intent detail = next(start(GuidePagerActivity.class, link));
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The three category ids are passed on as strings, while course_id and position are passed
        // as ints.
        assertEquals("10", detail.getStringExtra("grade_category_id"));
        assertEquals("2", detail.getStringExtra("subject_category_id"));
        assertEquals("3", detail.getStringExtra("class_category_id"));
        assertEquals(5, detail.getIntExtra("course_id", 0));
        assertEquals(1, detail.getIntExtra("position", 0));
    }

    @Test
    public void courseLinkWithANonIntegerIdOpensTheGuideAlone() {
        // course_id is 5a, which cannot be read as an integer.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("langquan://course?grade_category_id=10&course_id=5a&position=1"));
        GuidePagerActivity guide = start(GuidePagerActivity.class, link);
        // Because the id is rejected, no detail screen is started and the guide waits for the user
        // as on a normal launch.
        assertNull(shadowOf(guide).getNextStartedActivity());
        guide.findViewById(R.id.tv_enter).performClick();
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    @Test
    public void newUserRegistersWithAnSmsCodeThenChoosesAGrade() {
        RegistActivity regist = start(RegistActivity.class, fromLogin(R.id.tv_regist));
        regist.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(PrivacyAgreeActivity.class.getName(), next(regist).getComponent().getClassName());
        regist.findViewById(R.id.tv_service_agreement).performClick();
        assertEquals(UserAgreeActivity.class.getName(), next(regist).getComponent().getClassName());

        regist.findViewById(R.id.tv_send_sms).performClick();
        // The empty-number check happens before any network call, so its toast is already the
        // latest one without waiting.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        String mobile = newMobile();
        type(regist, R.id.et_1, mobile);
        regist.findViewById(R.id.tv_send_sms).performClick();
        awaitToast("发送成功");
        String code = TestServer.get().lastCode(mobile, "register");

        // This picks a code certain to differ from the issued one: 1111 if the server sent 0000,
        // and 0000 otherwise.
        type(regist, R.id.et_2, code.equals("0000") ? "1111" : "0000");
        type(regist, R.id.et_3, "abc123");
        type(regist, R.id.et4, "abc124");
        regist.findViewById(R.id.tv_ok).performClick();
        // The mismatch is caught locally, so a plain assert works here. The wrong code needs
        // awaitToast, because only the server rejects it.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et4, "abc123");
        regist.findViewById(R.id.tv_ok).performClick();
        // The agreement checkbox is checked only after the passwords match, which shows the
        // agreement check comes second.
        assertEquals("请阅读并同意《服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        regist.findViewById(R.id.cb_check).performClick();
        regist.findViewById(R.id.tv_ok).performClick();
        // With every local check passing, the request reaches the server, and the server refuses
        // the wrong code.
        awaitToast("验证码不正确");

        type(regist, R.id.et_2, code);
        regist.findViewById(R.id.tv_ok).performClick();
        assertEquals(GradeActivity.class.getName(), next(regist).getComponent().getClassName());
        // A successful registration saves the new mobile as the account's user name.
        assertEquals(mobile, Arad.preferences.getString("USER_PREF_KEY"));
        // Global.HEADER now belongs to the new account, so the server reports this mobile as that
        // account's username.
        assertEquals(mobile, APIRetrofit.getDefault().userInfo(Global.HEADER, "").blockingFirst().getData().getUsername());
    }

    @Test
    public void passwordIsResetWithItsSmsCode() {
        String mobile = newMobile();
        register(mobile, "old123");
        ResetPwdActivity reset = start(ResetPwdActivity.class, fromLogin(R.id.tv_forget_pwd));
        type(reset, R.id.et_1, mobile);
        reset.findViewById(R.id.tv_send_sms).performClick();
        awaitToast("发送成功");
        reset.findViewById(R.id.tv_ok).performClick();
        // Without a code the screen refuses at once, before sending anything.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.et_2, TestServer.get().lastCode(mobile, "resetpwd"));
        type(reset, R.id.et_3, "new123");
        type(reset, R.id.et4, "new123");
        reset.findViewById(R.id.cb_check).performClick();
        reset.findViewById(R.id.tv_ok).performClick();
        // The screen finishes on success, so the wait is on isFinishing, and the success toast is
        // checked afterwards.
        TestServer.await(reset::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // After the reset the old password must fail and the new one must succeed, both checked
        // through the app's own login call.
        assertFalse(APIRetrofit.getDefault().login(mobile, "old123").blockingFirst().isSuccess());
        assertTrue(APIRetrofit.getDefault().login(mobile, "new123").blockingFirst().isSuccess());
    }

    @Test
    public void agreementsAndDeclarationShowTheServersTexts() {
        Class<?>[] screens = {PrivacyAgreeActivity.class, UserAgreeActivity.class, DeclarationActivity.class};
        // Each title is the heading the server's text begins with for the screen at the same
        // index.
        String[] titles = {"<h3>隐私政策</h3>", "<h3>服务协议</h3>", "<h3>特别声明</h3>"};
        for (int i = 0; i < screens.length; i++) {
            WebView page = start(screens[i].asSubclass(Activity.class), null).findViewById(R.id.webview);
            TestServer.await(() -> shadowOf(page).getLastLoadData() != null);
            assertTrue(shadowOf(page).getLastLoadData().data.startsWith(titles[i]));
        }
        // No network: the declaration says so and the login stays.
        Arad.preferences.putString("GLOBAL_HEADER", "kept").flush();
        TestServer.offline();
        try {
            // Offline, the declaration shows its own failure toast and keeps the saved token
            // "kept".
            ShopTest.assertStillLoggedIn(start(DeclarationActivity.class, null), "获取特别声明失败", "kept");
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void gridOpensEachAreaAndAsksAnAccountWithoutGradeToCompleteIt() {
        saveAccount("13800000001", "123456");
        GuidActivity grid = start(GuidActivity.class, null);
        // The five areas are listed in order, so area i must pass guid_id i, from 0 to 4.
        int[] areas = {R.id.ll_course_center, R.id.ll_course_live, R.id.ll_mall, R.id.ll_tiku, R.id.ll_user};
        for (int i = 0; i < areas.length; i++) {
            grid.findViewById(areas[i]).performClick();
            Intent main = next(grid);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(i, main.getIntExtra("guid_id", -1));
        }

        String mobile = newMobile();
        // The account is registered without a grade or city, which is what makes the grid ask for
        // them.
        register(mobile, "abc123");
        saveAccount(mobile, "abc123");
        GuidActivity incomplete = start(GuidActivity.class, null);
        // For such an account the grid shows a dialog once its check has run. The dialog is not
        // there the moment the screen starts, hence the wait.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_1).performClick();
        // Tapping tv_1 closes the dialog and starts GradeActivity.
        assertFalse(dialog.isShowing());
        assertEquals(GradeActivity.class.getName(), next(incomplete).getComponent().getClassName());
    }

    @Test
    public void gradeAndCityAreSavedThenTheGridOpens() {
        String mobile = newMobile();
        Global.HEADER = register(mobile, "abc123");
        GradeActivity grade = start(GradeActivity.class, null);
        grade.findViewById(R.id.tv_ok).performClick();
        // Submitting with no grade chosen is refused locally, so the toast is checked without
        // waiting.
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        Intent[] pick = new Intent[1];
        TestServer.await(() -> {
            // Provinces load asynchronously, so the city picker is opened again until the intent
            // it starts carries a non-empty province list.
            grade.findViewById(R.id.ll_select_city).performClick();
            pick[0] = shadowOf(grade).getNextStartedActivity();
            return !((List<?>) pick[0].getSerializableExtra("lqProvinceBeanList")).isEmpty();
        });
        SelectProvinceActivity select = start(SelectProvinceActivity.class, pick[0]);
        choose(select, "浙江省");
        // The same SelectProvinceActivity steps through province, city and district, one tap at
        // each level.
        choose(select, "杭州市");
        choose(select, "西湖区");

        // The intent SelectProvinceActivity starts back to GradeActivity carries the full choice,
        // which the new screen shows as one joined label.
        GradeActivity chosen = start(GradeActivity.class, next(select));
        assertEquals("浙江省杭州市西湖区", ((TextView) chosen.findViewById(R.id.tv_select_city)).getText().toString());
        chosen.findViewById(R.id.rb_middle_school_class1).performClick();
        type(chosen, R.id.et_name, "小明");
        type(chosen, R.id.et_school, "西湖中学");
        chosen.findViewById(R.id.rb_girl).performClick();
        // The login ran out meanwhile: the server's refusal shows and the screen stays.
        String header = Global.HEADER;
        // An invalid token makes the save fail on the server, while the form stays filled in.
        Global.HEADER = "expired";
        chosen.findViewById(R.id.tv_ok).performClick();
        awaitToast("请先登录");
        // On that refusal the screen neither starts anything nor finishes.
        assertNull(shadowOf(chosen).getNextStartedActivity());
        assertFalse(chosen.isFinishing());
        Global.HEADER = header;
        chosen.findViewById(R.id.tv_ok).performClick();
        // With the real token restored, the same form saves and the app returns to the area grid.
        assertEquals(GuidActivity.class.getName(), next(chosen).getComponent().getClassName());

        UserInfo info = APIRetrofit.getDefault().userInfo(Global.HEADER, "").blockingFirst().getData();
        assertEquals("初一", info.getGrade_category_name());
        // The server keeps the province, city and district separately, and joined together they
        // match the label shown.
        assertEquals("浙江省杭州市西湖区", info.getProv() + info.getCity() + info.getArea());
        // Choosing rb_girl is stored as gender 2.
        assertEquals("小明 西湖中学 2", info.getNickname() + " " + info.getSchool_name() + " " + info.getGender());
    }

    @Test
    public void expiredLoginSendsTheUserToLoginAgain() {
        // No network is no expired login.
        Arad.preferences.putString("GLOBAL_HEADER", "kept").flush();
        TestServer.offline();
        try {
            // A failed province load without network shows its toast and leaves the stored token
            // "kept" in place.
            ShopTest.assertStillLoggedIn(start(GradeActivity.class, null), "获取省份列表失败", "kept");
        } finally {
            TestServer.get();
        }

        // An invalid token makes the server reject GradeActivity's first call at once.
        Global.HEADER = "expired";
        GradeActivity grade = start(GradeActivity.class, null);
        Intent relogin = next(grade);
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        // On an expired login the screen starts LoginActivity and finishes itself.
        assertTrue(grade.isFinishing());

        LoginActivity login = start(LoginActivity.class, relogin);
        // The login screen started from that intent shows the expired-login toast as it opens.
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        login(login, "13800000001", "123456");
        assertEquals(GuidActivity.class.getName(), next(login).getComponent().getClassName());
        // After logging in again, Global.HEADER is a valid token for the seeded account.
        assertEquals("小泉", APIRetrofit.getDefault().userInfo(Global.HEADER, "").blockingFirst().getData().getNickname());
    }
}
