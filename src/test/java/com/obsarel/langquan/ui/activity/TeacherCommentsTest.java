/*
 * Opens the screen listing all teacher comments for course 1 as a seeded account. It waits for the
 * comment list's adapter, then checks rows, the tag list nested in the first row, and the label
 * bar against the test server's data. The label bar's count of 2 matches the two labels passed in
 * the "labelList" extra.
 */
package com.obsarel.langquan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;
import com.obsarel.langquan.base.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TeacherCommentsTest {

    /**
     * Measures the list and lays it out on a 1080 by 1920 frame so RecyclerView creates its child
     * views; without this pass getChildAt returns null. The row is a child index among laid-out
     * views, not an adapter position.
     */
    private static TextView text(RecyclerView list, int row, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void teacherCommentsOfTheCourseAreListed() {
        Global.HEADER = TestServer.get().tokenFor("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseTeacherCommentAllActivity.class)
                .putExtra("course_id", 1).putExtra("labelList", new ArrayList<>(Arrays.asList("讲解清晰", "例题丰富")));
        Activity activity = Robolectric.buildActivity(CourseTeacherCommentAllActivity.class, intent).setup().get();
        RecyclerView comments = activity.findViewById(R.id.rcv_comment_list);
        // The adapter may be set only after the server's answer arrives, so waiting here keeps the
        // next line from calling getItemCount on a null adapter.
        TestServer.await(() -> comments.getAdapter() != null);
        assertEquals(3, comments.getAdapter().getItemCount());
        assertEquals("小泉", text(comments, 0, R.id.tv_name).getText().toString());
        assertEquals("2024-03-05 20:11", text(comments, 1, R.id.tv_time).getText().toString());
        // The outer list was already laid out by text(...), so row 0 exists and its own label list
        // can be reached and laid out in turn.
        RecyclerView tags = comments.getChildAt(0).findViewById(R.id.rcv_labels);
        assertEquals("耐心细致", text(tags, 1, R.id.tv_label).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rcv_labels)).getAdapter().getItemCount());
    }
}
