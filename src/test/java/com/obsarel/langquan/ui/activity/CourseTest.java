/*
 * Exercises the course screens end to end against the test backend: the course centre, subject
 * lists, search, course detail with its ad and player, verification codes, watch records,
 * comments, sharing, teacher pages and live lessons, plus offline and expired-login behaviour.
 * @Before logs in a known phone number and registers each backend video's length with
 * Robolectric's media player, so playback reports a duration. The helpers wait on asynchronous
 * loads with TestServer.await, lay out lists so their rows exist, search view trees for a text,
 * and read the next started intent instead of following it. The tests then build the following
 * screens themselves from those intents.
 */
package com.obsarel.langquan.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.widget.player.SuperPlayerView;
import com.obsarel.langquan.ui.activity.live.LiveRoomActivity;
import com.obsarel.langquan.ui.activity.live.PlayBackRoomActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * The backend behind TestServer, used for tokens, file URLs, purchases and verification codes.
     */
    private Backend b;

    @Before
    public void login() {
        b = TestServer.get();
        // The token for this number becomes the header that every app request sends.
        Global.HEADER = b.tokenFor("13800000001");
        // The videos the backend serves, as the test host's media player knows them (length in ms).
        for (String video : new String[]{"lesson-math.mp4", "lesson-chinese.mp4", "lesson-english.mp4", "lesson-reading.mp4"}) {
            // Each video is registered as 60000 ms long; the getDuration() == 60 checks below wait
            // for this length in seconds.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.fileUrl(video)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The ad lasts 2000 ms, so it ends quickly and the course video follows it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.fileUrl("ad-summer.mp4")), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static Intent next(Activity from) {
        // Polls because the start may come after an asynchronous response; getNextStartedActivity
        // removes the intent it returns, so each call gets a new one.
        Intent[] next = new Intent[1];
        TestServer.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static View row(ViewGroup list, int i) {
        // List views create their rows only after measure and layout; the width is exactly 1080,
        // and the height may grow up to 6000 so that lower rows get laid out too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // With nothing scrolled, child i is row i.
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first TextView under root showing s, or null. */
    private static TextView find(View root, String s) {
        // contentEquals compares with any CharSequence, spanned text included, without calling
        // toString.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            // The search is depth-first in child order, so the first match in tree order is
            // returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The row of the list that shows s, or null. */
    private static View rowWith(ViewGroup list, String s) {
        // Lays the list out first so that its children exist.
        row(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), s) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static View dialog(Dialog dialog, int id) {
        // The lookup starts at the dialog's own window, because the dialog's views are not in the
        // activity's tree.
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    /** Plays on: the main looper's clock moves while real time passes too (the ads are timed by the wall clock). */
    private static void playUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 300 ms looper time and a 50 ms sleep, which is 30 s of looper time
        // and about 5 s of real time, before the final assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until text has been shown since the last reset: the player's own timed toasts may come after it. */
    private static void toast(String text) {
        // showedToast checks every toast since the last reset, whereas getTextOfLatestToast sees
        // only the newest one.
        TestServer.await(() -> ShadowToast.showedToast(text));
    }

    /** A course as SubjectAdapter opens it. */
    private static ActivityController<CourseDetailActivity> detail(int course, int subject, int clazz, int position) {
        // The category ids travel as strings, while course_id and position travel as ints.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("grade_category_id", "7").putExtra("subject_category_id", "" + subject)
                .putExtra("class_category_id", "" + clazz).putExtra("course_id", course).putExtra("position", position);
        ActivityController<CourseDetailActivity> c = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
        TextView name = c.get().findViewById(R.id.tv_course_name);
        // Waits until both the course name and the website line are filled before the test goes
        // on.
        TestServer.await(() -> name.getText().length() > 0 && ((TextView) c.get().findViewById(R.id.tv_website)).getText().length() > 0);
        return c;
    }

    @Test
    public void courseCentreShowsBannersAndTheGradesSubjects() {
        // guid_id picks the tab MainActivity opens on: 0 here for the course centre, with 1 and 4
        // in later tests.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("guid_id", 0)).setup();
        Activity main = c.get();
        ViewPager banners = main.findViewById(R.id.vp);
        RecyclerView grid = main.findViewById(R.id.rv_fragment_course);
        // The backend serves two banners.
        TestServer.await(() -> banners.getAdapter().getCount() == 2 && grid.getAdapter() != null);
        // The first banner opens its page in WebViewActivity, with the page URL passed as ad_url.
        row(banners, 0).performClick();
        Intent web = next(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(b.fileUrl("banner-course.html"), web.getStringExtra("ad_url"));

        // Two groups of grade 10 (初一): their titles and their four subjects.
        assertEquals(6, grid.getAdapter().getItemCount());
        // The grid mixes group titles and subjects, 2 + 4 = 6 items: row 0 is a title and row 5 is
        // a subject.
        assertEquals("初中·初一 同步课程", text(row(grid, 0), R.id.tv_grade_name));
        assertEquals("名著阅读", text(row(grid, 5), R.id.tv_fragment_course_name));
        row(grid, 1).performClick();
        Intent subject = next(main);
        assertEquals(SubjectActivity.class.getName(), subject.getComponent().getClassName());
        // Row 1 is the first subject; its id travels as an int extra here, unlike the string ids
        // CourseDetailActivity receives.
        assertEquals(1, subject.getIntExtra("subject_category_id", 0));
        main.findViewById(R.id.rl_search).performClick();
        assertEquals(SearchCourseActivity.class.getName(), next(main).getComponent().getClassName());
        c.destroy();
    }

    @Test
    public void courseCentreKeepsTheLoginWhenOffline() {
        // Stores the current token as the saved login so the check below can see it untouched.
        com.ruitu.arad.Arad.preferences.putString("GLOBAL_HEADER", Global.HEADER).flush();
        TestServer.offline();
        try {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("guid_id", 0)).setup();
            // Offline, loading the user info fails with its toast, yet no screen is started, the
            // stored token is kept and the main screen stays open.
            TestServer.await(() -> ShadowToast.showedToast("获取用户信息失败"));
            assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
            assertEquals(Global.HEADER, com.ruitu.arad.Arad.preferences.getString("GLOBAL_HEADER"));
            assertFalse(c.get().isFinishing());
            c.destroy();
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void subjectsFullListOpensACourse() {
        // As SubjectAdapter's "more" opens it: the class group's id as subject_category_id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectListMoreActivity.class)
                .putExtra("grade_category_id", "0").putExtra("subject_category_id", "11").putExtra("class_category_id", "0")
                .putExtra("course_id", 0).putExtra("title", "第一章 有理数");
        Activity more = Robolectric.buildActivity(SubjectListMoreActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.rcv_list);
        // Class group 11 lists five courses, so row 4 is the fifth.
        TestServer.await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("1.5 有理数的乘方", text(row(list, 4), R.id.tv_course_title));
        // The click goes to rl_item inside the row, not to the row itself.
        row(list, 4).findViewById(R.id.rl_item).performClick();
        Intent course = next(more);
        // The opened course keeps the list's class group and passes on the clicked position, 4.
        assertEquals(6, course.getIntExtra("course_id", 0));
        assertEquals("11", course.getStringExtra("class_category_id"));
        assertEquals(4, course.getIntExtra("position", 0));
    }

    @Test
    public void searchFindsCoursesAndRefusesAnEmptyWord() {
        Activity search = Robolectric.buildActivity(SearchCourseActivity.class).setup().get();
        search.findViewById(R.id.tv_search).performClick();
        // An empty search word is refused with a toast.
        assertEquals("请输入课程名称", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_word)).setText("有理数");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView list = search.findViewById(R.id.rcv_list);
        // Four courses match the word.
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("1.2 有理数", text(row(list, 0), R.id.tv_course_title));
        row(list, 0).findViewById(R.id.rl_item).performClick();
        Intent course = next(search);
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(3, course.getIntExtra("course_id", 0));
        assertEquals("1", course.getStringExtra("subject_category_id"));
    }

    @Test
    public void courseDetailPlaysTheAdThenTheCourse() throws InterruptedException {
        // Course 1 is bought for this user first so that the detail screen plays it.
        b.buy("13800000001", 1);
        // Course 1, subject 1, class group 11, position 0.
        ActivityController<CourseDetailActivity> c = detail(1, 1, 11, 0);
        CourseDetailActivity d = c.get();
        assertEquals("1.1 正数和负数", ((TextView) d.findViewById(R.id.tv_course_name)).getText().toString());
        assertEquals("王老师", ((TextView) d.findViewById(R.id.tv_teacher_name)).getText().toString());
        assertEquals("电脑版请登录 " + b.baseUrl(), ((TextView) d.findViewById(R.id.tv_website)).getText().toString());
        assertEquals(4, ((RecyclerView) d.findViewById(R.id.rcv_reco_list)).getAdapter().getItemCount());
        SuperPlayerView ad = d.findViewById(R.id.ads_vv_video), video = d.findViewById(R.id.vv_video);
        // The ad player is shown first while the course player stays hidden.
        TestServer.await(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, video.getVisibility());
        // The ad's title text is shown inside the ad player.
        assertTrue(find(ad, "朗泉暑期衔接班") != null);
        // The 2 s ad has to end before the course player is shown and reports its 60 s duration.
        playUntil(() -> video.getVisibility() == View.VISIBLE && video.getPlayer().getTxPlayer().getDuration() == 60);
        assertEquals(View.GONE, ad.getVisibility());
        // Playback started on its own, so the play button is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.iv_play_vv).getVisibility());
        c.destroy();
    }

    @Test
    public void anUnboughtCourseDoesNotPlay() {
        // Not bought: no video, whatever its place in the class.
        ActivityController<CourseDetailActivity> c = detail(2, 1, 11, 1);
        // Tapping play only shows the loading toast.
        c.get().findViewById(R.id.iv_play_vv).performClick();
        toast("视频详情加载中");
        // A duration of 0 means no video was loaded; the third argument is the delta of the
        // floating-point comparison.
        assertEquals(0, ((SuperPlayerView) c.get().findViewById(R.id.vv_video)).getPlayer().getTxPlayer().getDuration(), 0);
        c.destroy();
    }

    /** Plays on until the verification code dialog shows; returns it. */
    private static Dialog codeDialog() throws InterruptedException {
        // The password field is required too, so a different dialog that happens to be showing
        // does not count.
        playUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialog(ShadowDialog.getLatestDialog(), R.id.edtPassword) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLockedCourseAsksForItsVerificationCode() throws InterruptedException {
        b.buy("13800000001", 13);
        // issued is a valid code from the backend; it is used once below and then refused for a
        // second account.
        String issued = b.issueCode(3);
        // The third English course of its class: the first two of a class are free of the code.
        ActivityController<CourseDetailActivity> c = detail(13, 3, 31, 2);
        // At position 2, the third course, the code dialog shows during play.
        Dialog code = codeDialog();
        dialog(code, R.id.tv_3).performClick();
        // An empty code is refused at once with a toast.
        assertEquals("核销码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog(code, R.id.edtPassword)).setText("YY7-2024-9999");
        // A code the backend never issued is refused.
        dialog(code, R.id.tv_3).performClick();
        toast("核销码不正确");
        ((EditText) dialog(code, R.id.edtPassword)).setText(issued);
        dialog(code, R.id.tv_3).performClick();
        toast("验证成功");
        // A correct code closes the dialog.
        assertFalse(code.isShowing());
        c.destroy();

        // Another account that bought the course is refused the code in use. It has no city, so no
        // ad: the play button starts the course.
        ProfileScreensTest.newUser("13900000021");
        // The second account buys course 13 too, so the refusal below comes from the code alone.
        b.buy("13900000021", 13);
        c = detail(13, 3, 31, 2);
        c.get().findViewById(R.id.iv_play_vv).performClick();
        code = codeDialog();
        ((EditText) dialog(code, R.id.edtPassword)).setText(issued);
        dialog(code, R.id.tv_3).performClick();
        // A code already verified by the first account is refused for this one.
        toast("核销码已被使用");
        c.destroy();
    }

    @Test
    public void theWatchedPositionIsSavedAndListedInTheRecords() {
        b.buy("13800000001", 7);
        // Course 7, subject 1, class group 12, position 0.
        ActivityController<CourseDetailActivity> c = detail(7, 1, 12, 0);
        SuperPlayerView video = c.get().findViewById(R.id.vv_video);
        c.get().findViewById(R.id.iv_play_vv).performClick();
        // Waits until the 60 s video has loaded.
        TestServer.await(() -> video.getPlayer().getTxPlayer().getDuration() == 60);
        // The watermark's spins would move the looper's clock on past the five seconds (Robolectric resets the scale).
        ValueAnimator.setDurationScale(0f);
        // Five seconds of looper time is the position the record later shows as 00:00:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Pausing and stopping the detail screen is what sends the watched position to the server.
        c.pause().stop();
        TestServer.await(() -> { // the save has reached the server
            // The first record returned must be course 7.
            List<CourseDetail.CourseInfo> saved = APIRetrofit.getDefault().getCourseRecord(Global.HEADER, "1", "10").blockingFirst().getData();
            return !saved.isEmpty() && saved.get(0).getId() == 7;
        });

        Activity records = Robolectric.buildActivity(AllRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_all_course_record);
        // The first row is course 7, titled 2.1 整式.
        TestServer.await(() -> list.getAdapter() != null && "2.1 整式".equals(text(row(list, 0), R.id.tv_all_record_title)));
        // The saved 5 s position is shown as hours, minutes and seconds.
        assertEquals("已观看至 00:00:05", text(row(list, 0), R.id.tv_watch_progress));
        row(list, 0).performClick();
        assertEquals(7, next(records).getIntExtra("course_id", 0));
        c.destroy();

        // The personal centre shows them too and opens them all.
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("guid_id", 4)).setup();
        RecyclerView recent = m.get().findViewById(R.id.rlv_course_record);
        // Waits for at least one recent record, the one saved above.
        TestServer.await(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() > 0);
        m.get().findViewById(R.id.tv_all_course_record).performClick();
        assertEquals(AllRecordActivity.class.getName(), next(m.get()).getComponent().getClassName());
        m.destroy();
    }

    @Test
    public void commentsArePublishedRepliedToAndDeleted() {
        // Course 14, subject 4, class group 41.
        ActivityController<CourseDetailActivity> c = detail(14, 4, 41, 0);
        CourseDetailActivity d = c.get();
        ExpandableListView list = d.findViewById(R.id.rcv_comment_list);
        TestServer.await(() -> list.getExpandableListAdapter() != null);

        d.findViewById(R.id.tv_comment).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        // Sending an empty comment is refused with a toast.
        dialog(write, R.id.tv_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog(write, R.id.et_comment)).setText("导读把人物关系讲清楚了");
        dialog(write, R.id.tv_send).performClick();
        toast("评论成功");
        // One comment was there before, so the new one makes two groups and sits in row 1.
        TestServer.await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // The new comment is shown under the current user's name.
        assertEquals("小泉", text(row(list, 1), R.id.comment_item_userName));

        // Reply to one's own comment.
        list.performItemClick(row(list, 1), 1, 1);
        // Clicking the group row opens the reply dialog for that comment.
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) dialog(reply, R.id.et_reply)).setText("补充：第三篇要重读");
        dialog(reply, R.id.tv_reply_send).performClick();
        toast("回复成功");
        // The reply is the child of group 1, so it takes row 2 and names both the replier and the
        // person replied to.
        TestServer.await(() -> list.getExpandableListAdapter().getChildrenCount(1) == 1 && "小泉 回复: 小泉".equals(text(row(list, 2), R.id.comment_item_userName)));

        // Delete the reply, then the comment; another user's comment is refused.
        row(list, 2).performLongClick();
        // tv_2 in the long-press dialog is the delete choice.
        dialog(ShadowDialog.getLatestDialog(), R.id.tv_2).performClick();
        toast("删除成功");
        TestServer.await(() -> list.getExpandableListAdapter().getChildrenCount(1) == 0);
        // The reset makes the next success check need a new toast, not the one from deleting the
        // reply.
        ShadowToast.reset();
        row(list, 1).performLongClick();
        dialog(ShadowDialog.getLatestDialog(), R.id.tv_2).performClick();
        toast("删除成功");
        TestServer.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // Row 0 is the other user's comment, whose delete is refused.
        row(list, 0).performLongClick();
        dialog(ShadowDialog.getLatestDialog(), R.id.tv_2).performClick();
        toast("只能删除自己的评论");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        c.destroy();
    }

    @Test
    public void courseIsSharedByLinkAndByPicture() {
        ActivityController<CourseDetailActivity> c = detail(1, 1, 11, 0);
        CourseDetailActivity d = c.get();
        d.findViewById(R.id.iv_course_share).performClick();
        // The test host has no messaging app for this share target, so choosing it only shows a
        // toast.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友").performClick();
        assertEquals("对不起,您没有安装微信", ShadowToast.getTextOfLatestToast());

        SuperPlayerView video = d.findViewById(R.id.vv_video);
        // The player's share buttons appear once the player has loaded.
        TestServer.await(() -> find(video, "分享图片").getVisibility() == View.VISIBLE);
        // The reset makes the toast read below come from this click.
        ShadowToast.reset();
        find(video, "分享").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "朋友圈").performClick();
        assertEquals("对不起,您没有安装微信", ShadowToast.getTextOfLatestToast());
        find(video, "分享图片").performClick();
        Intent pic = next(d);
        assertEquals(SharePicActivity.class.getName(), pic.getComponent().getClassName());
        // Sharing by picture opens SharePicActivity with the backend's poster URL.
        assertEquals(b.fileUrl("share-poster.png"), pic.getStringExtra("share_pic"));
        c.destroy();
    }

    @Test
    public void theTeacherAndAllTheirCommentsAreShown() {
        ActivityController<CourseDetailActivity> c = detail(1, 1, 11, 0);
        // The teacher area of the detail screen opens the teacher page.
        c.get().findViewById(R.id.ll_teacher_info).performClick();
        Intent intent = next(c.get());
        Activity teacher = Robolectric.buildActivity(CourseTeacherInfoActivity.class, intent).setup().get();
        RecyclerView labels = teacher.findViewById(R.id.rcv_labels);
        // Waits for the teacher's three labels and name.
        TestServer.await(() -> labels.getAdapter().getItemCount() == 3
                && "王老师".contentEquals(((TextView) teacher.findViewById(R.id.tv_teacher_name)).getText()));
        teacher.findViewById(R.id.tv_all_comments).performClick();
        Intent all = next(teacher);
        assertEquals(1, all.getIntExtra("course_id", 0));
        // The three labels are passed on to the comments page as a serializable list.
        assertEquals(Arrays.asList("讲解清晰", "耐心细致", "重点突出"), all.getSerializableExtra("labelList"));
        Activity comments = Robolectric.buildActivity(CourseTeacherCommentAllActivity.class, all).setup().get();
        RecyclerView list = comments.findViewById(R.id.rcv_comment_list);
        TestServer.await(() -> list.getAdapter() != null);
        // The first comment's text is shown in the first row.
        assertEquals("老师讲得很清楚", ((TextView) row(list, 0).findViewById(R.id.tv_pingjia_custom)).getText().toString());
        c.destroy();
    }

    @Test
    public void liveLessonsOpenTheLiveRoomOrTheReplay() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("guid_id", 1)).setup();
        Activity main = c.get();
        ViewGroup categories = main.findViewById(R.id.ll_course_category);
        RecyclerView list = main.findViewById(R.id.rlv);
        // Waits for two category tabs and at least one live lesson.
        TestServer.await(() -> categories.getChildCount() == 2 && list.getAdapter().getItemCount() > 0);
        assertEquals("初一英语", ((TextView) categories.getChildAt(1)).getText().toString());

        // Rows are found by their status text. A live lesson opens LiveRoomActivity with its
        // stream URL, a finished one opens PlayBackRoomActivity with its replay URL, and one not
        // started only shows a toast.
        rowWith(list, "直播中").performClick();
        Intent live = next(main);
        assertEquals(LiveRoomActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(b.fileUrl("live-math.mp4"), live.getStringExtra("url"));
        rowWith(list, "看回放").performClick();
        Intent replay = next(main);
        assertEquals(PlayBackRoomActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(b.fileUrl("replay-math.mp4"), replay.getStringExtra("url"));
        rowWith(list, "未开始").performClick();
        assertEquals("直播尚未开始", ShadowToast.getTextOfLatestToast());

        // Choosing the second category reloads the list with that category's lessons.
        categories.getChildAt(1).performClick();
        TestServer.await(() -> rowWith(list, "Starter Units 听说训练") != null);
        c.destroy();
    }

    @Test
    public void aTransportErrorKeepsTheLogin() {
        // Stores the token so each check can compare it after a failure.
        Arad.preferences.putString("GLOBAL_HEADER", Global.HEADER).flush();
        // The intents are built before going offline.
        Intent more = new Intent(RuntimeEnvironment.getApplication(), SubjectListMoreActivity.class)
                .putExtra("subject_category_id", "11").putExtra("class_category_id", "0").putExtra("title", "第一章 有理数");
        Intent course = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("subject_category_id", "1").putExtra("class_category_id", "11").putExtra("course_id", 1);
        TestServer.offline();
        try {
            // Each screen's load fails offline with its own toast, while the stored token and the
            // login are kept.
            ShopTest.assertStillLoggedIn(Robolectric.buildActivity(AllRecordActivity.class).setup().get(), "获取观看记录失败", Global.HEADER);
            ShopTest.assertStillLoggedIn(Robolectric.buildActivity(SubjectListMoreActivity.class, more).setup().get(), "获取课程列表失败", Global.HEADER);
            Activity search = Robolectric.buildActivity(SearchCourseActivity.class).setup().get();
            ((EditText) search.findViewById(R.id.et_word)).setText("有理数");
            search.findViewById(R.id.tv_search).performClick();
            ShopTest.assertStillLoggedIn(search, "搜索课程失败", Global.HEADER);
            ActivityController<CourseDetailActivity> c = Robolectric.buildActivity(CourseDetailActivity.class, course).setup();
            ShopTest.assertStillLoggedIn(c.get(), "获取用户信息失败", Global.HEADER);
            c.destroy();
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void anExpiredLoginGoesBackToLogin() {
        // The backend refuses this token, so the records request is answered with 401.
        Global.HEADER = "expired";
        Activity records = Robolectric.buildActivity(AllRecordActivity.class).setup().get();
        Intent login = next(records);
        // The app sends the user to LoginActivity with the status code as a string extra.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("401", login.getStringExtra("Relogin"));
    }
}
