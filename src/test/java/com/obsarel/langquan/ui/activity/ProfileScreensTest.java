package com.obsarel.langquan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.UserInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ViewUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Before
    public void logIn() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
    }

    /** Types name into a name screen started as PersonalInfoActivity starts it, and saves. */
    private Activity save(Class<? extends Activity> screen, String extra, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, "旧名字").putExtra("gender", Integer.valueOf(2));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_nickname)).setText(name);
        activity.findViewById(R.id.tv_save).performClick();
        return activity;
    }

    @Test
    public void savedNicknameAndSchoolNameAreReadBack() {
        Activity nick = save(EditUserNicknameActivity.class, "nickname", " 泉泉 ");
        TestServer.await(nick::isFinishing);
        assertEquals(1002, shadowOf(nick).getResultCode());
        assertEquals("泉泉", shadowOf(nick).getResultIntent().getStringExtra("new_nickname"));
        Activity school = save(EditSchoolNameActivity.class, "school_name", "西湖中学");
        TestServer.await(school::isFinishing);
        assertEquals(1003, shadowOf(school).getResultCode());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        UserInfo info = APIRetrofit.getDefault().userInfo(Global.HEADER, "").blockingFirst().getData();
        assertEquals("泉泉", info.getNickname());
        assertEquals("西湖中学", info.getSchool_name());
        assertEquals(2, info.getGender());
        // Back to the seed profile, which other tests read.
        APIRetrofit.getDefault().editUserNickname(Global.HEADER, "小泉", 1).blockingFirst();
        APIRetrofit.getDefault().editUserSchoolName(Global.HEADER, "朗泉实验学校", 1).blockingFirst();
    }

    @Test
    public void emptyNameIsRefused() {
        Activity nick = save(EditUserNicknameActivity.class, "nickname", "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
    }

    @Test
    public void replyRecordsAreListed() {
        Activity activity = Robolectric.buildActivity(ReplyRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_all_course_record);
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
        poster.write(jpeg.toByteArray(), 0, 2);
        poster.write(exif);
        poster.write(jpeg.toByteArray(), 2, jpeg.size() - 2);
        String url = TestServer.get().putFile("share-1.jpg", poster.toByteArray(), "image/jpeg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePicActivity.class).putExtra("share_pic", url);
        ImageView pic = Robolectric.buildActivity(SharePicActivity.class, intent).setup().get().findViewById(R.id.iv_share_pic);
        TestServer.await(() -> pic.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
        assertEquals("https://app.sample-edu.example/share?uid=1", new QRCodeReader().decode(code).getText());
    }
}
