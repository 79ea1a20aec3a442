/*
 * Checks the multipart parts RetrofitUtils builds. An image part made from a file path carries the
 * form name, the file's name and its bytes under an image/png type, and an empty path gives null.
 * A text part carries its value and its form name.
 */
package com.obsarel.langquan.dao.http;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MultipartBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RetrofitUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void partsCarryTheirFormNamesAndFileBytes() throws Exception {
        // TemporaryFolder removes the file after the test; writing three bytes makes the expected
        // content length of 3 easy to check.
        File file = folder.newFile("avatar.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        MultipartBody.Part image = RetrofitUtils.createImagePart("file", file.getPath());
        assertEquals("form-data; name=\"file\"; filename=\"avatar.jpg\"", image.headers().get("Content-Disposition"));
        // The type is image/png although the file ends in .jpg, so the part's type does not follow
        // the file extension.
        assertEquals("image/png", image.body().contentType().toString());
        assertEquals(3, image.body().contentLength());
        assertNull(RetrofitUtils.createImagePart("file", ""));

        MultipartBody.Part text = RetrofitUtils.createPart("memo", "hi");
        Buffer buffer = new Buffer();
        // Writing the body into an Okio Buffer is how the bytes a RequestBody would send are read
        // back.
        text.body().writeTo(buffer);
        assertEquals("hi", buffer.readUtf8());
        assertTrue(text.headers().get("Content-Disposition").contains("name=\"memo\""));
    }
}
