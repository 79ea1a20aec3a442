/*
 * Fills Android views with styled text or QR code images. setImportantText colors the first
 * character of a TextView's text red. The two create2DCode overloads encode text as a QR BitMatrix
 * with ZXing's MultiFormatWriter. They copy the matrix row by row into an int pixel array, then
 * into an ARGB_8888 Bitmap. The overload that takes an ImageView also shows the bitmap in that
 * view.
 */
package com.obsarel.langquan.support.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class ViewUtil {

    /**
     * A null view or null or empty text throws IllegalArgumentException. The span covers only
     * index 0, so only the first character turns red.
     */
    public static void setImportantText(TextView tv, String txt) {
        if (tv == null || TextUtils.isEmpty(txt)) {
            throw new IllegalArgumentException("控件或者文本数据不能为空!");
        }
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
        SpannableString ss = new SpannableString(txt);
        ss.setSpan(fcs, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(ss);
    }

    /**
     * Returns null for empty text or any exception, including encoding failure or a null view; the
     * exception is only printed. On success it also sets the bitmap on the view.
     */
    public static Bitmap create2DCode(String str,ImageView imageView) {
        try {
            if(TextUtils.isEmpty(str)){
                return null;
            }
            int width=imageView.getWidth();
            int height=imageView.getHeight();
            // A view that has not been laid out yet reports size 0; 600 pixels is used instead so
            // the encoder gets a nonzero size.
            if(width==0){
                width=600;
            }
            if(height==0){
                height=600;
            }

            //生成二维矩阵,编码时指定大小
            BitMatrix matrix = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, width, height);

            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Only set modules are written, as opaque black. Other entries keep the array
                    // default 0, which is fully transparent in ARGB. The index is row-major: with
                    // width 600, x = 5 and y = 2 give 1205.
                    if(matrix.get(x, y)){
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            imageView.setImageBitmap(bitmap);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds a 200 by 200 QR bitmap with black modules on white; returns null for null or empty
     * text or if encoding fails.
     */
    public static Bitmap create2DCode(String str) {
        Bitmap bitmap = null;
        try {
            //生成二维矩阵,编码时指定大小
            BitMatrix matrix = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, 200, 200);
            // The pixel array and bitmap are sized from the matrix, so they match whatever size
            // the encoder returned.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        // Unlike the overload that takes an ImageView, this one writes opaque
                        // white for unset modules, so the background is not transparent.
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
