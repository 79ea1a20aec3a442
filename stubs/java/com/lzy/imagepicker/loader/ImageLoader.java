// Stand-in for the ImagePicker library (com.lzy.imagepicker), written from the app's calls:
// shows a picked image in an ImageView (through Glide, which the app already uses).
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;

public class ImageLoader {

    /** Loads the image at uri into imageView; a width and height above 0 limit the decoded size. */
    public void displayImage(Activity activity, Uri uri, ImageView imageView, int width, int height) {
        RequestBuilder<Drawable> request = Glide.with(activity).load(uri);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(imageView);
    }
}
