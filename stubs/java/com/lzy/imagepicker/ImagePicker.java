// Stand-in for the ImagePicker library (com.lzy.imagepicker), written from the app's calls:
// the shared picker settings and the names of its result extras.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * One shared instance. ImageGridActivity reads the select limit and returns its picks as an
 * ArrayList of ImageItem under {@link #EXTRA_RESULT_ITEMS}, with result code 1004.
 */
public class ImagePicker {
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";

    private static ImagePicker instance;

    private int selectLimit = 9;
    private final ImageLoader imageLoader = new ImageLoader();

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /** Most images one pick may return. */
    public void setSelectLimit(int limit) {
        this.selectLimit = limit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
