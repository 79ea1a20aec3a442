/*
 * Opens the parcel-tracking screen with the extras a paid order passes, waits for the status text
 * the test server returns, then checks the header fields and the trace list. The list is measured
 * and laid out by hand so that its rows exist as children before they are inspected.
 */
package com.obsarel.langquan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParcelTracesTest {

    @Test
    public void parcelTracesAreListed() {
        // The test server has to be ready before setup(), because the screen asks it for the
        // traces while it starts.
        TestServer.get();
        // As MyOrderListAdapter starts it for a paid order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressDetailActivity.class)
                .putExtra("exNo", "SF1402518832590").putExtra("exName", "顺丰速运")
                .putExtra("sPhone", 0).putExtra("rPhone", 1234);
        Activity activity = Robolectric.buildActivity(ExpressDetailActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.tv_logistics_status);
        // The status is filled in asynchronously, so the test waits until it is non-empty before
        // comparing it.
        TestServer.await(() -> status.getText().length() > 0);
        assertEquals("已签收", status.getText().toString());
        assertEquals("顺丰速运", ((TextView) activity.findViewById(R.id.tv_deliver_company)).getText().toString());
        assertEquals("SF1402518832590", ((TextView) activity.findViewById(R.id.tv_waybill_number)).getText().toString());
        RecyclerView traces = activity.findViewById(R.id.rv_logistics);
        // Without a measure and layout pass the RecyclerView has no child rows. The 1080x1920 box
        // is large enough to hold all four rows, so getChildAt(0) to getChildAt(3) are all
        // present.
        traces.measure(0, 0);
        traces.layout(0, 0, 1080, 1920);
        assertEquals(4, traces.getAdapter().getItemCount());
        assertEquals("顺丰速运 已收取快件", ((TextView) traces.getChildAt(0).findViewById(R.id.tv_info)).getText().toString());
        // The first row has the new marker, the others the old one; the line runs down to the last row.
        assertEquals(View.VISIBLE, traces.getChildAt(0).findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.GONE, traces.getChildAt(0).findViewById(R.id.iv_old).getVisibility());
        assertEquals(View.GONE, traces.getChildAt(1).findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.VISIBLE, traces.getChildAt(1).findViewById(R.id.iv_old).getVisibility());
        assertEquals(View.VISIBLE, traces.getChildAt(0).findViewById(R.id.v_long_line).getVisibility());
        // Row 3 is the last of the four rows, which is where the line stops.
        assertEquals(View.GONE, traces.getChildAt(3).findViewById(R.id.v_long_line).getVisibility());
    }
}
