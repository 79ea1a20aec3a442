// Stand-in for the ImagePicker library (com.lzy.imagepicker), written from the app's calls:
// picks images through the system's picker (or takes one with the camera app) and returns them
// as ImageItems.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows no screen of its own. Started for a result, it opens the system image picker (up to
 * ImagePicker's select limit), or the camera app when {@link #EXTRAS_TAKE_PICKERS} is true. Each
 * image is copied into the app's cache and the copies come back as an ArrayList of ImageItem under
 * ImagePicker.EXTRA_RESULT_ITEMS with result code 1004. Backing out returns RESULT_CANCELED
 * without data.
 */
public class ImageGridActivity extends Activity {
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";

    private static final int RESULT_CODE_ITEMS = 1004;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the system picker is already open
        }
        Intent intent;
        int request;
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            // Without EXTRA_OUTPUT the camera app returns the photo as a Bitmap in "data".
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            request = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (ImagePicker.getInstance().getSelectLimit() > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            request = REQUEST_PICK;
        }
        try {
            startActivityForResult(intent, request);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, request == REQUEST_CAMERA ? "没有可用的相机" : "没有可用的相册",
                    Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                if (requestCode == REQUEST_CAMERA) {
                    Bitmap photo = data.getParcelableExtra("data");
                    if (photo != null) {
                        items.add(save(photo));
                    }
                } else if (requestCode == REQUEST_PICK) {
                    for (Uri uri : pickedUris(data)) {
                        items.add(copy(uri));
                    }
                }
            } catch (IOException e) {
                Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
                items.clear();
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
            setResult(RESULT_CODE_ITEMS, result);
        }
        finish();
    }

    private List<Uri> pickedUris(Intent data) {
        int limit = Math.max(1, ImagePicker.getInstance().getSelectLimit());
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private ImageItem copy(Uri source) throws IOException {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(source));
        File file = newFile(ext == null ? "jpg" : ext);
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return item(file);
    }

    private ImageItem save(Bitmap photo) throws IOException {
        File file = newFile("jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return item(file);
    }

    private File newFile(String ext) throws IOException {
        File dir = new File(getCacheDir(), "imagepicker");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile("IMG_", "." + ext, dir);
    }

    private static ImageItem item(File file) {
        ImageItem item = new ImageItem();
        item.uri = Uri.fromFile(file);
        return item;
    }
}
