/*
 * Decodes image files into bitmaps, either at full size or downsampled. Both methods return null
 * for a null or missing file. BitmapFactory also returns null when a file cannot be decoded.
 */
package com.belvilio.sdk.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 从文件读取图片：原图，或缩小后的缩略图
 */
public class BitmapLoader {

    /**
     * 缩略图的最长边（像素）
     */
    private static final int THUMBNAIL_SIZE = 320;

    /**
     * 读取原图；文件为空、不存在或不是图片时返回 null
     */
    public static Bitmap load(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 读取缩略图：按 2 的幂缩小，直到最长边不超过 THUMBNAIL_SIZE，例如 1280x720 缩小 4 倍为 320x180
     */
    public static Bitmap getThumbnail(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // Doubling keeps the factor a power of two, the form inSampleSize uses. For example,
        // 3000x2000 needs 16, since 3000/8 is 375 but 3000/16 is 187. If the bounds cannot be
        // read, the outWidth and outHeight fields are -1 and the factor stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
