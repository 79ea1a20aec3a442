package com.obsarel.langquan.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.UserInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ViewUtil;
import com.obsarel.langquan.support.view.SharePicBottomDialog;
import com.obsarel.langquan.ui.activity.store.ShoppingCarActivity;
import com.obsarel.langquan.ui.activity.store.ShopTest;
import com.ruitu.arad.Arad;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Before
    public void logIn() {
        // Every test starts logged in as the seed user. Tests that call newUser or set "expired"
        // change the header only for themselves, because it is set again here before each test.
        Global.HEADER = TestServer.get().tokenFor("13800000001");
    }

    /** Types name into a name screen started as PersonalInfoActivity starts it, and saves. */
    private Activity save(Class<? extends Activity> screen, String extra, String name) {
        // The gender goes in as an Integer extra. The name screens send it along with the name,
        // which the check on the saved gender below relies on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, "旧名字").putExtra("gender", Integer.valueOf(2));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_nickname)).setText(name);
        activity.findViewById(R.id.tv_save).performClick();
        return activity;
    }

    @Test
    public void savedNicknameAndSchoolNameAreReadBack() {
        // Surrounding spaces must be trimmed before the name is saved and handed back.
        Activity nick = save(EditUserNicknameActivity.class, "nickname", " 泉泉 ");
        // The save goes to the server first, and the screen finishes only once it succeeds.
        TestServer.await(nick::isFinishing);
        // The result code is the request constant, not RESULT_OK, because PersonalInfoActivity
        // tells the two screens apart by it.
        assertEquals(PersonalInfoActivity.EDIT_USER_NICKNAME, shadowOf(nick).getResultCode());
        assertEquals("泉泉", shadowOf(nick).getResultIntent().getStringExtra("new_nickname"));
        Activity school = save(EditSchoolNameActivity.class, "school_name", "西湖中学");
        TestServer.await(school::isFinishing);
        assertEquals(PersonalInfoActivity.EDIT_USER_SCHOOL, shadowOf(school).getResultCode());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Read back from the server, not from the screens, so this checks what was stored.
        UserInfo info = APIRetrofit.getDefault().userInfo(Global.HEADER, "").blockingFirst().getData();
        assertEquals("泉泉", info.getNickname());
        assertEquals("西湖中学", info.getSchool_name());
        // The seed gender is 1 (see the restore below). A 2 here shows the saved gender came from
        // the screen's extra.
        assertEquals(2, info.getGender());
        // Back to the seed profile, which other tests read.
        APIRetrofit.getDefault().editUserNickname(Global.HEADER, "小泉", 1).blockingFirst();
        APIRetrofit.getDefault().editUserSchoolName(Global.HEADER, "朗泉实验学校", 1).blockingFirst();
    }

    @Test
    public void emptyNameIsRefused() {
        // There is no wait: an empty name is refused before any request, so the toast is already
        // showing and the screen stays open.
        Activity nick = save(EditUserNicknameActivity.class, "nickname", "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
    }

    @Test
    public void nameTheServerRefusesStaysOnItsScreen() {
        // The server refuses this header, so neither save may finish its screen.
        Global.HEADER = "expired";
        Activity nick = save(EditUserNicknameActivity.class, "nickname", "泉泉");
        toast("请先登录");
        assertFalse(nick.isFinishing());
        Activity school = save(EditSchoolNameActivity.class, "school_name", "西湖中学");
        // toast() clears the toast it matched, so this match has to come from the school screen.
        toast("请先登录");
        assertFalse(school.isFinishing());
    }

    @Test
    public void replyRecordsAreListed() {
        Activity activity = Robolectric.buildActivity(ReplyRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_all_course_record);
        // The adapter is set only once the records arrive.
        TestServer.await(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView memo = list.getChildAt(0).findViewById(R.id.tv_memo);
        TextView reply = list.getChildAt(1).findViewById(R.id.tv_reply);
        assertEquals("投诉与建议 内容: 课程视频偶尔卡顿", memo.getText().toString());
        assertEquals("后台回复: 暂未回复", reply.getText().toString());
        RecyclerView pics = list.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(2, pics.getAdapter().getItemCount());
    }

    @Test
    public void sharePictureIsShownWithItsQrCode() throws Exception {
        // A share poster as a JPEG with an EXIF orientation, the QR code of the share link on it.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ViewUtil.create2DCode("https://app.sample-edu.example/share?uid=1").compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream poster = new ByteArrayOutputStream();
        // The EXIF segment is spliced in right after the JPEG's two-byte start marker. The rest of
        // the encoded image follows unchanged.
        poster.write(jpeg.toByteArray(), 0, 2);
        poster.write(exif);
        poster.write(jpeg.toByteArray(), 2, jpeg.size() - 2);
        String url = TestServer.get().putFile("share-1.jpg", poster.toByteArray(), "image/jpeg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePicActivity.class).putExtra("share_pic", url);
        Activity activity = Robolectric.buildActivity(SharePicActivity.class, intent).setup().get();
        ImageView pic = activity.findViewById(R.id.iv_share_pic);
        // Wait until a decoded bitmap is on the view.
        TestServer.await(() -> pic.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // Reading the code back from the shown pixels checks that the whole poster arrived and
        // decoded.
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
        assertEquals("https://app.sample-edu.example/share?uid=1", new QRCodeReader().decode(code).getText());

        // Shared: the picture is saved, then sent to WeChat, which is not installed here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // past ClickUtil's last click of an earlier test
        activity.findViewById(R.id.iv_share_qq_wx).performClick();
        // The picture must be saved under the app's external files before the share dialog
        // appears.
        assertTrue(new File(activity.getExternalFilesDir(null), "SampleApp/示例应用 分享二维码.jpg").isFile());
        inDialog(v -> v instanceof TextView && "微信好友".contentEquals(((TextView) v).getText())).performClick();
        assertEquals("对不起,您没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device: a bitmap scaled to its own size comes back as itself
    public void aPictureOfThumbnailSizeIsSharedToTheTimeline() {
        Activity activity = Robolectric.buildActivity(SharePicActivity.class).setup().get();
        SharePicBottomDialog dialog = new SharePicBottomDialog(activity);
        // The picture already has the size the share scales to, so the scaled copy is this same
        // bitmap under the graphics mode above.
        dialog.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        dialog.show();
        inDialog(v -> v instanceof TextView && "朋友圈".contentEquals(((TextView) v).getText())).performClick();
        assertEquals("对不起,您没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ the personal centre

    private final Application app = RuntimeEnvironment.getApplication();

    /** Registers a new account as RegistActivity does and logs it in. */
    static void newUser(String mobile) {
        APIRetrofit.getDefault().getMsgCode(mobile, "register").blockingFirst();
        // This is the code the server issued for the request just above.
        String code = TestServer.get().lastCode(mobile, "register");
        Global.HEADER = APIRetrofit.getDefault().register(mobile, "123456", "123456", code).blockingFirst().getData().getUserinfo().getToken();
    }

    private static UserInfo info() {
        return APIRetrofit.getDefault().userInfo(Global.HEADER, "").blockingFirst().getData();
    }

    private static void toast(String text) {
        // Resetting after a match stops a later toast() from matching this same toast.
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Enough items must be in before the layout. findViewHolderForAdapterPosition gives null
        // for a position not laid out inside the 1920 frame.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The search is depth first and includes v itself. It returns the first match in tree order,
     * or null when nothing matches.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }

    private static View inDialog(Predicate<View> p) {
        // A dialog must already have been shown, or there is no latest dialog to search.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), p);
    }

    /** Chooses the option at index in the open picker (gender, grade) and confirms. */
    private static void choose(int index) {
        ListView options = (ListView) inDialog(ListView.class::isInstance);
        // The options can fill in after the dialog opens, so wait until the index exists.
        TestServer.await(() -> options.getAdapter().getCount() > index);
        // The view is null. Position and id are both the index.
        options.performItemClick(null, index, index);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** A picker result as ImageGridActivity returns it: a copy of the picked image. */
    private Intent picked(byte[] bytes) throws Exception {
        File file = File.createTempFile("IMG_", ".png", app.getCacheDir());
        Files.write(file.toPath(), bytes);
        ImageItem item = new ImageItem();
        item.uri = Uri.fromFile(file);
        // putExtra needs a Serializable type. ArrayList is one, while the List that List.of
        // returns is not declared so.
        return new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(List.of(item)));
    }

    /** PersonalInfoActivity as Home4Fragment starts it, the profile shown. */
    private PersonalInfoActivity personalInfo(int gender) {
        Intent intent = new Intent(app, PersonalInfoActivity.class).putExtra("gender", gender);
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
        String nickname = info().getNickname();
        // The profile has loaded once the screen shows the nickname the server holds.
        TestServer.await(() -> nickname.equals(text(activity.getWindow().getDecorView(), R.id.tv_nickname)));
        return activity;
    }

    /** Taps the avatar, picks from the album and hands the screen the picker's result. */
    private void pickAvatar(Activity activity, int resultCode, Intent result) {
        // With the permissions granted, the dialog goes straight to the picker instead of asking
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.rl_personal_info_header).performClick();
        ((ListView) inDialog(ListView.class::isInstance)).performItemClick(null, 1, 1); // 从手机相册选择
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        // The result goes to the screen directly; the picker itself never runs.
        shadowOf(activity).receiveResult(picker, resultCode, result);
    }

    @Test
    public void personalCentreShowsTheUserAndOpensEachEntry() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("guid_id", 4);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        View shown = main.get().getWindow().getDecorView();
        // The seed user has one answered suggestion the app has not counted yet: the red point shows.
        TestServer.await(() -> "小泉".equals(text(shown, R.id.my_name)) && shown.findViewById(R.id.tv_red_point).getVisibility() == View.VISIBLE);
        assertEquals("朗泉实验学校", text(shown, R.id.my_school));
        assertEquals("初一", text(shown, R.id.tv_my_grade));
        // This array is paired by index with screens below. Keep both in the same order and
        // length.
        int[] entries = {R.id.tv_personal_info, R.id.tv_all_course_record, R.id.rl_shopping_car, R.id.rl_order_manage,
                R.id.rl_address_manage, R.id.rl_coupon, R.id.rl_about_us, R.id.rl_download_record, R.id.rl_share_record,
                R.id.rl_suggestions, R.id.rl_fankui_record};
        Class<?>[] screens = {PersonalInfoActivity.class, AllRecordActivity.class, ShoppingCarActivity.class, OrderListActivity.class,
                AddressManageActivity.class, CouponActivity.class, AboutUsActivity.class, DownloadFileRecordActivity.class,
                ShareRecordActivity.class, SuggestionsActivity.class, ReplyRecordActivity.class};
        for (int i = 0; i < entries.length; i++) {
            shown.findViewById(entries[i]).performClick();
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The seed user's gender is passed on to the personal info screen.
            if (i == 0) assertEquals(1, next.getIntExtra("gender", -1));
        }
        // The first screen is destroyed before a second is built from the same intent.
        main.destroy();
        // The replies were opened: the next personal centre counts them read. The calls answer
        // on the test's thread, so all answers are in once the screen is set up.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        try {
            main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        } finally {
            // Restored in finally so later tests get the real io scheduler back.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        View again = main.get().getWindow().getDecorView();
        TestServer.await(() -> "小泉".equals(text(again, R.id.my_name)));
        assertEquals(View.GONE, again.findViewById(R.id.tv_red_point).getVisibility());
        main.destroy();
    }

    @Test
    public void pickedAvatarIsUploadedAndSaved() throws Exception {
        newUser("13900000011");
        byte[] png = TestServer.get().file("jianyi-1.png");
        pickAvatar(personalInfo(0), 1004, picked(png));
        toast("修改成功");
        String url = info().getAvatar();
        // The server keeps the upload byte for byte. Its file name is the last path segment of the
        // saved avatar URL.
        assertArrayEquals(png, TestServer.get().file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void avatarNotPickedSendsNothingAndANonPictureIsRefused() throws Exception {
        PersonalInfoActivity activity = personalInfo(1);
        // A cancelled picker hands back no intent.
        pickAvatar(activity, Activity.RESULT_CANCELED, null); // backed out of the picker: nothing is sent
        pickAvatar(activity, 1004, picked("不是图片".getBytes("UTF-8")));
        toast("图片格式不正确");
        assertEquals("", info().getAvatar()); // the seed user's avatar, unchanged
    }

    @Test
    public void noNetworkKeepsTheLoginOnThePersonalInfo() {
        Arad.preferences.putString("GLOBAL_HEADER", "kept").flush();
        // The server stays offline only inside the try. TestServer.get() in finally brings it back
        // for later tests.
        TestServer.offline();
        try {
            ShopTest.assertStillLoggedIn(Robolectric.buildActivity(PersonalInfoActivity.class).setup().get(), "获取个人信息失败", "kept");
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void genderAndGradeAreChosenAndSaved() {
        newUser("13900000012");
        PersonalInfoActivity activity = personalInfo(0);
        activity.findViewById(R.id.rl_personal_info_gender).performClick();
        choose(2); // 女
        // Each choice is saved on its own, so each one gets its own toast.
        toast("修改成功");
        activity.findViewById(R.id.rl_personal_info_grade).performClick();
        choose(7); // 初二
        toast("修改成功");
        assertEquals("女", text(activity.getWindow().getDecorView(), R.id.tv_gender));
        assertEquals("初二", text(activity.getWindow().getDecorView(), R.id.tv_grade));
        assertEquals(2, info().getGender());
        assertEquals("初二", info().getGrade_category_name());
    }

    @Test
    public void areaIsChosenThroughTheProvinceList() {
        newUser("13900000013");
        PersonalInfoActivity activity = personalInfo(0);
        activity.findViewById(R.id.rl_personal_info_region).performClick();
        // Robolectric records the started intent but does not start it, so it is passed to a new
        // activity by hand.
        Activity areas = Robolectric.buildActivity(SelectProvinceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = areas.findViewById(R.id.rv_area);
        // Row 2 can only be taken once at least three provinces are listed.
        TestServer.await(() -> list.getAdapter().getItemCount() > 2);
        row(list, 2).performClick(); // 浙江省
        // The same list is reused for cities. The title change shows the next level has loaded.
        TestServer.await(() -> "选择城市".contentEquals(areas.getTitle()));
        row(list, 0).performClick(); // 杭州市
        TestServer.await(() -> "选择区县".contentEquals(areas.getTitle()));
        row(list, 0).performClick(); // 西湖区
        // The choice comes back in a new PersonalInfoActivity, which saves it.
        Activity back = Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(areas).getNextStartedActivity()).setup().get();
        toast("修改成功");
        assertEquals("浙江省杭州市西湖区", text(back.getWindow().getDecorView(), R.id.tv_area));
        UserInfo info = info();
        // The server stores province, city and district apart, and together they make the shown
        // text.
        assertEquals("浙江省杭州市西湖区", info.getProv() + info.getCity() + info.getArea());
    }

    @Test
    public void inviteesAreListed() {
        Activity activity = Robolectric.buildActivity(ShareRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_all_course_record);
        View first = row(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("晨晨", text(first, R.id.tv_share_nickname));
        assertEquals("邀请时间: 2024-03-05 20:02", text(first, R.id.tv_share_time));
    }

    @Test
    public void inviteesOfflineKeepTheLogin() {
        // The current header is stored as GLOBAL_HEADER, so the failed fetch must leave exactly
        // this value in place.
        Arad.preferences.putString("GLOBAL_HEADER", Global.HEADER).flush();
        TestServer.offline();
        try {
            ShopTest.assertStillLoggedIn(Robolectric.buildActivity(ShareRecordActivity.class).setup().get(), "获取邀请记录失败", Global.HEADER);
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void suggestionWithAPictureShowsInTheReplyRecords() throws Exception {
        newUser("13900000014");
        Activity activity = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_memo)).setText("希望增加错题本");
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("13900000014");
        // Tapping the add cell starts the picker, whose intent is taken next.
        row(activity.findViewById(R.id.rcv_images), 0).performClick(); // the "add" cell
        byte[] png = TestServer.get().file("jianyi-2.png");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 1004, picked(png));
        activity.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after the server accepts the suggestion with its picture.
        TestServer.await(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        Activity records = Robolectric.buildActivity(ReplyRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_all_course_record);
        View row = row(list, 0);
        // The new account has only the suggestion just sent.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("投诉与建议 内容: 希望增加错题本", text(row, R.id.tv_memo));
        assertEquals("后台回复: 暂未回复", text(row, R.id.tv_reply));
        assertEquals(1, ((RecyclerView) row.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        String url = APIRetrofit.getDefault().getReplySuggestionList(Global.HEADER).blockingFirst().getData().get(0).getMessagefiles();
        assertArrayEquals(png, TestServer.get().file(url.substring(url.lastIndexOf('/') + 1)));
    }

    /**
     * This covers only the child rows laid out in the 1080×1920 frame, not every adapter item.
     */
    private static List<String> shown(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    @Test
    public void couponsAreListedByTab() {
        Activity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcv_coupon);
        TestServer.await(() -> shown(list, R.id.tv_name).equals(List.of("新人专享券", "课程满减券")));
        assertEquals(List.of("¥10.00", "¥30.00"), shown(list, R.id.tv_money));
        assertEquals("满99.00元可用", shown(list, R.id.tv_condition).get(0));
        activity.findViewById(R.id.tv_used).performClick();
        TestServer.await(() -> shown(list, R.id.tv_name).equals(List.of("商城通用券")));
        activity.findViewById(R.id.tv_expired).performClick();
        TestServer.await(() -> shown(list, R.id.tv_name).equals(List.of("春季特惠券")));

        // 已使用 then at once 已过期, with 已使用's answer coming last: 已过期's coupons show.
        activity.findViewById(R.id.tv_unused).performClick();
        TestServer.await(() -> shown(list, R.id.tv_name).size() == 2);
        List<Runnable> calls = new ArrayList<>();
        // Each io task is collected instead of run, so the order of the answers is set by hand
        // below.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(calls::add));
        try {
            activity.findViewById(R.id.tv_used).performClick();
            activity.findViewById(R.id.tv_expired).performClick();
        } finally {
            // Restored in finally so later calls in this test and in other tests run on the real
            // scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Run in reverse, so the 已使用 request answers after the 已过期 one.
        for (int i = calls.size() - 1; i >= 0; i--) calls.get(i).run();
        // Deliver the answers posted to the main thread before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("春季特惠券"), shown(list, R.id.tv_name));

        // A new account has none.
        newUser("13900000015");
        Activity none = Robolectric.buildActivity(CouponActivity.class).setup().get();
        // The empty view shows once the empty answer is in.
        TestServer.await(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.rcv_coupon)).getAdapter().getItemCount());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        View shown = Robolectric.buildActivity(AboutUsActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("langquan", text(shown, R.id.tv_app_name));
        assertEquals("版本号：V1.0", text(shown, R.id.tv_version));
    }

    @Test
    public void expiredLoginGoesBackToLogin() {
        for (Class<? extends Activity> screen : List.of(PersonalInfoActivity.class, ShareRecordActivity.class, CouponActivity.class,
                DownloadFileRecordActivity.class, TiKuCategoryActivity.class)) {
            // Each screen, with a header the server refuses, must start LoginActivity with Relogin
            // "401".
            Global.HEADER = "expired";
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            Intent[] next = new Intent[1];
            // getNextStartedActivity takes the intent off the queue, so the lambda keeps the one
            // it found in the array cell.
            TestServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals("401", next[0].getStringExtra("Relogin"));
        }
    }
}
