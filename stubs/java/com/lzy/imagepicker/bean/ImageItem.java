// Stand-in for the ImagePicker library (com.lzy.imagepicker), written from the app's calls:
// one picked image, handed back in the picker's result extras.
package com.lzy.imagepicker.bean;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A picked image. {@link #uri} is a file:// Uri of a copy in the app's cache, so
 * {@code uri.getPath()} is a file path the app can read. Uri is not Serializable, so it travels
 * through the result intent as its string.
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public transient Uri uri;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(uri == null ? null : uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        uri = text == null ? null : Uri.parse(text);
    }
}
