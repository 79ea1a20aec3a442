package com.obsarel.langquan.support.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载
 */
public class GlideUtil {

    /**
     * Loads the picture at url into the view through Glide; an empty or null url clears the view.
     */
    public static void loadImg(String url, ImageView imageView) {
        // Glide.with ties the request to the lifecycle of the view's context.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
