/*
 * Checks PeUtil's lookups from codes to display texts for order status, agency type, score type
 * and flow type, including the fallback text each gives for an unknown or null code. It also
 * checks that getImageUrl leaves absolute URLs as they are and puts a bare file name under the
 * upload folder.
 */
package com.obsarel.langquan.support.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PeUtilTest {

    @Test
    public void codesGiveTheirTextsAndUnknownCodesTheFallback() {
        assertEquals("待付款", PeUtil.getOrderStatus("1"));
        assertEquals("已出报告", PeUtil.getOrderStatus("8"));
        // A null code gives the fallback text instead of throwing.
        assertEquals("未知状态", PeUtil.getOrderStatus(null));
        assertEquals("采供血机构", PeUtil.getAgentTypeName("4"));
        // A code of "01" gets the fallback text here.
        assertEquals("未知机构类型", PeUtil.getAgentTypeName("01"));
        assertEquals("订单付款", PeUtil.getScoreStatus("0"));
        assertEquals("未知类型", PeUtil.getScoreStatus("4"));
        assertEquals("支付宝", PeUtil.getAgentFlowType("2"));
        assertEquals("未知类型", PeUtil.getAgentFlowType("5"));
    }

    @Test
    public void relativeImagePathsGetTheUploadFolder() {
        assertEquals("http://a/b.png", PeUtil.getImageUrl("http://a/b.png"));
        // A value with no scheme gets the upload folder's base URL in front; an http URL passes
        // through unchanged.
        assertEquals("https://files.example/uploads/b.png", PeUtil.getImageUrl("b.png"));
    }
}
