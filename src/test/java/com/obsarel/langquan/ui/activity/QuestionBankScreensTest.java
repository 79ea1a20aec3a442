/*
 * Robolectric tests of the question-bank screens, run against the test server. They cover the tab
 * in MainActivity, the category grid, the file list with its download, record and preview steps,
 * and the standalone download screen. Most tests first set Global.HEADER to a seeded user's token,
 * which the app calls in this file pass as the token. Screens load asynchronously, so each check
 * waits with TestServer.await and then lays a RecyclerView or dialog out through layout() so its
 * rows exist. find() and tap() locate views by their exact text, so picker rows can be tapped
 * without knowing their ids.
 */
package com.obsarel.langquan.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;
import com.google.gson.Gson;
import com.obsarel.langquan.dao.bean.SubjectBean2;
import com.obsarel.langquan.dao.bean.TiKuCategoryBean;
import com.obsarel.langquan.dao.bean.TiKuRecordBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ClickUtil;
import com.obsarel.langquan.ui.adapter.TikuAdapter;
import com.obsarel.langquan.ui.activity.store.ShopTest;
import com.ruitu.arad.Arad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankScreensTest {

    @Test
    public void fileIsDownloadedRecordedAndOpened() throws Exception {
        // Every later call in this test, including recorded(), acts as the seeded user 13800000001
        // through this token.
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // The storage permission is granted before the tap because the download writes the file to
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The question-bank tab's 试卷 of its first class (第一章 有理数).
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("guid_id", 3)).setup();
        RecyclerView grid = main.get().findViewById(R.id.rlv);
        TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        // Child 0 of the tab's grid is the class title row, so child 1 is the class's first
        // category, 试卷.
        layout(grid).getChildAt(1).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(11, intent.getIntExtra("category_id", 0));
        // Only the captured intent is carried forward, and MainActivity is destroyed before the
        // file list is built from it.
        main.destroy();
        Activity activity = Robolectric.buildActivity(TiKuListActivity.class, intent).setup().get();
        RecyclerView files = activity.findViewById(R.id.rlv);
        TestServer.await(() -> files.getAdapter() != null);
        files.measure(0, 0);
        files.layout(0, 0, 1080, 1920);
        // The class's file list holds two files, and row 0 is the one the rest of the test
        // downloads.
        assertEquals(2, files.getAdapter().getItemCount());
        View row = files.getChildAt(0);
        assertEquals("期中试卷", ((TextView) row.findViewById(R.id.tv_subject_summary)).getText().toString());

        row.performClick();
        TextView action = row.findViewById(R.id.tv_download_file);
        // The row's action text changes to 打开文件 only after the download completes. That change is
        // the signal to check the bytes on disk.
        TestServer.await(() -> "打开文件".contentEquals(action.getText()));
        // The file is stored under the app's external files directory in a LangQuan folder,
        // keeping the server's file name.
        File saved = new File(app.getExternalFilesDir(null), "LangQuan/math7-midterm.pdf");
        assertArrayEquals(TestServer.get().file("math7-midterm.pdf"), Files.readAllBytes(saved.toPath()));
        // The download record is written on the server separately from the file, so the test waits
        // until the record list is non-empty.
        TestServer.await(() -> !recorded().isEmpty());
        assertEquals(Integer.valueOf(1), recorded().get(0).getKejian_id());

        // Tapped again, the saved file opens in PreviewActivity, in the file reader.
        row.performClick();
        // The second tap starts PreviewActivity from the application context, so the intent is
        // read from the application's shadow rather than the activity's.
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("pdf", preview.getStringExtra("fileExt"));
        Activity reader = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        ViewGroup content = reader.findViewById(android.R.id.content);
        // The reader adds its view as the last child of the content frame. That view's first child
        // is a TextView whose text starts with the file name and a newline.
        TextView shown = (TextView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertTrue(shown.getText().toString().startsWith("math7-midterm.pdf\n"));

        // The download records (as Home4Fragment opens them) list it; tapped, it opens too.
        Activity records = Robolectric.buildActivity(DownloadFileRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_all_course_record);
        TestServer.await(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View record = list.getChildAt(0);
        assertEquals("初一数学", ((TextView) record.findViewById(R.id.tv_tiku_ptitle)).getText().toString());
        assertEquals("期中试卷", ((TextView) record.findViewById(R.id.tv_tiku_title)).getText().toString());
        // Only the label and the century digits are checked, because the exact download time
        // depends on when the test runs.
        assertTrue(((TextView) record.findViewById(R.id.tv_download_time)).getText().toString().startsWith("下载时间: 20"));
        record.performClick();
        // Tapping a record passes the same absolute path the download wrote to.
        assertEquals(saved.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("filePath"));
    }

    private static List<TiKuRecordBean> recorded() {
        // Fetches the seeded user's download records through the app's own Retrofit interface,
        // blocking for the first response, and unwraps the nested data list. The data list is the
        // same one DownloadFileRecordActivity shows.
        return APIRetrofit.getDefault().getTikuDownloadInfo(Global.HEADER, 1, 10).blockingFirst().getData().getData();
    }

    @Test
    public void downloadActivityDownloadsTheFile() throws Exception {
        // This screen needs no login; the URL is typed in directly as the source.
        String url = TestServer.get().fileUrl("math7-final.pdf");
        Activity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_source)).setText(url);
        activity.findViewById(R.id.btn_download).performClick();
        // The completion toast is the only signal the test waits on. By then the progress label
        // must already read 100%.
        TestServer.await(() -> "下载完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tv_progress)).getText().toString());
        // The file is saved under the fixed name ppp.pdf in the Downloads directory, not under the
        // URL's name math7-final.pdf.
        File saved = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "ppp.pdf");
        assertArrayEquals(TestServer.get().file("math7-final.pdf"), Files.readAllBytes(saved.toPath()));
        // Shared to WeChat, which is not installed here.
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals("对不起,您没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoriesOpenTheirFiles() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        // As CourseTiKuAdapter starts it: the subject's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiKuCategoryActivity.class).putExtra("subject_category_id", 1);
        Activity activity = Robolectric.buildActivity(TiKuCategoryActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rlv);
        TestServer.await(() -> grid.getAdapter() != null);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        // Only laid-out children exist. All four category cells fit in the 1080x1920 box, so the
        // loop sees every category.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_course_title)).getText().toString());
        }
        assertEquals(List.of("试卷", "课件", "练习", "知识点"), names);
        grid.getChildAt(0).performClick();
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals(TiKuListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(1, files.getIntExtra("category_id", 0));
        // The started intent carries category_id 1 and the tapped category's id, 11, as
        // kejian_category_id.
        assertEquals(11, files.getIntExtra("kejian_category_id", 0));
    }

    @Test
    public void recordsAndCategoriesKeepTheLoginOffline() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        // The token is also saved under GLOBAL_HEADER, which gives assertStillLoggedIn a stored
        // login to check after the calls fail.
        Arad.preferences.putString("GLOBAL_HEADER", Global.HEADER).flush();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiKuCategoryActivity.class).putExtra("subject_category_id", 1);
        // With the server unreachable, each screen must show its own failure toast and still keep
        // the saved token.
        TestServer.offline();
        try {
            ShopTest.assertStillLoggedIn(Robolectric.buildActivity(DownloadFileRecordActivity.class).setup().get(), "获取下载记录失败", Global.HEADER);
            ShopTest.assertStillLoggedIn(Robolectric.buildActivity(TiKuCategoryActivity.class, intent).setup().get(), "获取题库分类失败", Global.HEADER);
        } finally {
            // This runs even when an assertion throws, so later tests start from get() rather than
            // the offline state.
            TestServer.get();
        }
    }

    @Test
    public void questionBankTabShowsBannersAndTheChosenSubjectsCategories() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        // Clearing USER_INFO lets the wait below see it filled in by this MainActivity's own load.
        Global.USER_INFO = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("guid_id", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        ViewPager banners = main.findViewById(R.id.vp);
        TextView grade = main.findViewById(R.id.tv_select_grade);
        RecyclerView grid = main.findViewById(R.id.rlv);
        // The user, the type-1 banners and the first grade's first subject.
        TestServer.await(() -> Global.USER_INFO != null && banners.getAdapter().getCount() == 2
                && "初中·初一 同步课程-数学".contentEquals(grade.getText()) && grid.getAdapter() != null);
        assertEquals("小泉", Global.USER_INFO.getNickname());
        // The banner pager must be laid out before its page views exist as children. Tapping page
        // 0 starts an activity whose ad_url is the banner's link.
        layout(banners).getChildAt(0).performClick();
        assertEquals(TestServer.get().fileUrl("banner-course.html"), shadowOf(main).getNextStartedActivity().getStringExtra("ad_url"));

        // Another grade and subject through the picker: 名著阅读 has two classes of one course each.
        // Past ClickUtil's last click, which an earlier test (on its own clock) may have left ahead of ours.
        while (!ClickUtil.canClick()) ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // A further second puts this click past ClickUtil's interval from the last recorded click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The old adapter is kept so that a new adapter instance on the grid signals that the
        // chosen subject's data has arrived.
        RecyclerView.Adapter<?> before = grid.getAdapter();
        main.findViewById(R.id.ll_select_grade).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker, "初中·初一 专题课程");
        tap(picker, "名著阅读");
        tap(picker, "确定");
        // The comparison is by reference. It passes once the grid gets a new adapter, not merely
        // when the existing one changes.
        TestServer.await(() -> grid.getAdapter() != before);
        assertEquals("初中·初一 专题课程-名著阅读", grade.getText().toString());
        // Each class's title, then the four question-bank categories.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Title rows carry tv_subject_title and category rows carry tv_course_title, so the
            // row's type decides which view's text is read. The grid is laid out again on each
            // pass.
            View title = layout(grid).getChildAt(i).findViewById(R.id.tv_subject_title);
            shown.add(((TextView) (title != null ? title : grid.getChildAt(i).findViewById(R.id.tv_course_title))).getText().toString());
        }
        // Two classes, each shown as one title and four categories, give ten rows in all.
        assertEquals(List.of("名著导读", "试卷", "课件", "练习", "知识点", "名著专题", "试卷", "课件", "练习", "知识点"), shown);
        // Rows 0 and 5 are titles, so row 8 is the second class's third category, 练习. That gives
        // category_id 42, which is the class, and kejian_category_id 13, which is the category.
        grid.getChildAt(8).performClick();
        Intent files = shadowOf(main).getNextStartedActivity();
        assertEquals(TiKuListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(42, files.getIntExtra("category_id", 0));
        assertEquals(13, files.getIntExtra("kejian_category_id", 0));
        controller.destroy();

        // Back on the tab in a new MainActivity: the picker lists each grade once.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TextView label = again.get().findViewById(R.id.tv_select_grade);
        TestServer.await(() -> "初中·初一 同步课程-数学".contentEquals(label.getText()));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past ClickUtil's click above
        again.get().findViewById(R.id.ll_select_grade).performClick();
        View row = find(layout(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "初中·初一 同步课程");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        // The picker's row count must equal the number of entries courseCenter returns. If a grade
        // were added again each time the tab reopens, the count would exceed it.
        assertEquals(APIRetrofit.getDefault().courseCenter(Global.HEADER, "").blockingFirst().getData().size(), ((ListView) row.getParent()).getCount());
        again.destroy();
    }

    @Test
    public void aCategoryOpensWithItsOwnClassWhenClassesHoldThreeCategories() {
        // As Home5Fragment fills it: two classes, each its title and then the same three categories.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson fills three categories with ids 11, 12 and 13, and the list holds them twice, once
        // for each class.
        List<TiKuCategoryBean> three = List.of(new Gson().fromJson("[{\"id\":11,\"name\":\"试卷\"},{\"id\":12,\"name\":\"课件\"},{\"id\":13,\"name\":\"练习\"}]", TiKuCategoryBean[].class));
        List<TiKuCategoryBean> categories = new ArrayList<>(three);
        categories.addAll(three);
        TikuAdapter adapter = new TikuAdapter(activity, categories, 1);
        for (int i = 0; i < 2; i++) {
            SubjectBean2 title = new SubjectBean2();
            title.setName("班" + i);
            // Titles go in at positions 0 and 4, and the second insert counts the first title. The
            // result is title, 11, 12, 13, title, 11, 12, 13, and the class ids passed are 41 and
            // 42.
            adapter.addTitle(i * 4, title, 41 + i);
        }
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        grid.setAdapter(adapter);
        // Child 5 is category 11 under the second title. The started intent must carry that
        // class's id, 42, and not the first class's id.
        layout(grid).getChildAt(5).performClick(); // the second class's first category
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals(42, files.getIntExtra("category_id", 0));
        assertEquals(11, files.getIntExtra("kejian_category_id", 0));
    }

    @Test
    public void questionBankTabShowsCategoriesThatAnswerAfterTheSubject() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("guid_id", 3);
        // The calls wait until the test runs them: the category list, asked first, answers last.
        List<Runnable> held = new ArrayList<>();
        // The io scheduler is replaced by an executor that only stores each task in held. No
        // network call runs until the test runs its task.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.from(held::add));
        ActivityController<MainActivity> controller;
        try {
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            // The first task queued is the category-list request. It is taken out here so that it
            // can run after all the others.
            Runnable categories = held.remove(0);
            while (!held.isEmpty()) { // the grades, the user, the banners, then the first subject's classes
                held.remove(0).run();
                // After each task, await with a condition that is already true lets the main
                // looper deliver that task's result before the next task runs.
                TestServer.await(() -> true);
            }
            // The categories answer last, after the subject's classes have already been shown.
            categories.run();
        } finally {
            // Restores the default io scheduler even if setup fails, so later tests run their
            // calls normally again.
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        }
        RecyclerView grid = controller.get().findViewById(R.id.rlv);
        // The test passes only if the categories still appear in the grid although their answer
        // arrived after the subject's.
        TestServer.await(() -> grid.getAdapter() != null && find(layout(grid), "试卷") != null);
        controller.destroy();
    }

    private static <T extends View> T layout(T view) {
        // The width is exactly 1080 and the height is at most 6000. That is tall enough for every
        // row of these lists to be bound as a child view.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        // The height is at least 400 so that even a view measuring shorter gets a real box in
        // which to lay out its pages or rows.
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 400));
        return view;
    }

    /** Taps the picker's row or button showing s. */
    private static void tap(Dialog picker, String s) {
        // The search starts from the dialog's decor view, so it covers the whole picker window,
        // not just its content.
        View v = find(layout(picker.getWindow().getDecorView()), s);
        while (v.getParent() instanceof View && !(v.getParent() instanceof ListView) && !v.isClickable()) v = (View) v.getParent();
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            // A ListView row's tap reaches the list's item-click listener only through
            // performItemClick, together with the row's position in the list.
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
    }

    private static View find(View root, String s) {
        // contentEquals compares the whole text exactly, so a label that only contains s does not
        // match.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText())) return root;
        // The search is depth-first in child order, and the first match wins. The loop does not
        // run when root is not a ViewGroup, and the method returns null if nothing matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), s);
            if (found != null) return found;
        }
        return null;
    }
}
