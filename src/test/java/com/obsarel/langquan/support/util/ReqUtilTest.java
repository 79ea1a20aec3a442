/*
 * Checks how ReqUtil turns key and value arrays, lists and JSON strings into OkHttp request bodies
 * with a JSON UTF-8 media type, and which bad inputs it refuses with which exception. text drains
 * a body into an Okio buffer so that its JSON can be compared. expect runs a call and demands that
 * it throws exactly the given runtime exception class.
 */
package com.obsarel.langquan.support.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ReqUtilTest {

    /**
     * writeTo fills a new buffer on each call, and readUtf8 returns everything written to it as a
     * string.
     */
    private static String text(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void bodiesAreJson() throws Exception {
        RequestBody body = ReqUtil.getBody(new String[]{"mobile", "code"}, new String[]{"138", "1234"}, false);
        assertEquals("application/json; charset=utf-8", body.contentType().toString());
        // The output is parsed rather than compared as text, so the check does not depend on the
        // order of the keys.
        JSONObject json = new JSONObject(text(body));
        assertEquals("138", json.getString("mobile"));
        assertEquals("1234", json.getString("code"));
        // A list body is written as a JSON array of its items.
        assertEquals("[\"a\",\"b\"]", text(ReqUtil.getBody(Arrays.asList("a", "b"), false)));
        // An empty list gives "[]", not null or an empty string, and numbers stay unquoted.
        assertEquals("[]", ReqUtil.getJsonStr(Collections.emptyList()));
        assertEquals("[1,2]", ReqUtil.getJsonStr(Arrays.asList(1, 2)));
    }

    @Test
    public void badInputIsRefused() {
        // Null keys throw NullPointerException; a key array longer than the value array throws
        // IllegalArgumentException.
        expect(NullPointerException.class, () -> ReqUtil.getBody(null, new String[0], false));
        expect(IllegalArgumentException.class, () -> ReqUtil.getBody(new String[]{"a"}, new String[0], false));
        // An empty map and an empty list are both refused with NullPointerException, although
        // getJsonStr renders an empty list as "[]".
        expect(NullPointerException.class, () -> ReqUtil.getBody(new HashMap<>(), false));
        expect(NullPointerException.class, () -> ReqUtil.getBody(Collections.emptyList(), false));
        // Malformed JSON, "{}" when the third argument is true, and an empty string are each
        // refused with IllegalArgumentException.
        expect(IllegalArgumentException.class, () -> ReqUtil.getBody("{oops", false, false));
        expect(IllegalArgumentException.class, () -> ReqUtil.getBody("{}", false, true));
        expect(IllegalArgumentException.class, () -> ReqUtil.getBody("", false, false));
    }

    /**
     * Only RuntimeException is caught, and the class must match exactly, so a subclass of the
     * expected type fails. The AssertionError from fail is an Error, so it is not caught and still
     * fails the test when nothing is thrown.
     */
    private static void expect(Class<? extends Exception> type, Runnable call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
        }
    }
}
