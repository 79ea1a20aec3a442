/*
 * Checks ViewUtil's QR code drawing and its marked-text helper. The call with text only gives a
 * 200-pixel bitmap with a white background and black modules, and null for empty or null text. The
 * call that also takes a view gives a 600-pixel bitmap with a transparent background.
 * setImportantText keeps the given text and refuses an empty string.
 */
package com.obsarel.langquan.support.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

    @Test
    public void qrCodeIsBlackOnWhiteAndViewCodeFallsBackTo600() {
        Bitmap code = ViewUtil.create2DCode("https://example.com/share?id=7");
        assertEquals(200, code.getWidth());
        // A white top-left pixel shows that the code is not drawn edge to edge.
        assertEquals(Color.WHITE, code.getPixel(0, 0));
        boolean black = false;
        // The loop scans the middle row and stops at the first black pixel; any black module there
        // proves the code was drawn, without relying on its exact layout.
        for (int x = 0; x < 200 && !black; x++) {
            black = code.getPixel(x, 100) == Color.BLACK;
        }
        assertTrue(black);
        assertNull(ViewUtil.create2DCode(""));
        assertNull(ViewUtil.create2DCode(null));

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The new ImageView has never been laid out, so it has no size, and the bitmap comes out
        // 600 wide with a transparent background instead of a white one.
        Bitmap onView = ViewUtil.create2DCode("7", view);
        assertEquals(600, onView.getWidth());
        assertEquals(Color.TRANSPARENT, onView.getPixel(0, 0));
        assertNull(ViewUtil.create2DCode("", view));
    }

    @Test
    public void importantTextRefusesEmptyText() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        ViewUtil.setImportantText(tv, "*手机号");
        assertEquals("*手机号", tv.getText().toString());
        // Empty text throws; the exact class is checked, so a subclass of IllegalArgumentException
        // would fail.
        try {
            ViewUtil.setImportantText(tv, "");
            fail();
        } catch (IllegalArgumentException expected) {
            assertSame(IllegalArgumentException.class, expected.getClass());
        }
    }
}
