package com.lorrazo.hkhd_common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与保存
 */
public class BitmapUtils {

    /**
     * Decodes the picture scaled down by a power of two until it is no larger than about
     * width x height; null when the file is not a picture.
     */
    public static Bitmap compressBySize(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Reads only the size, allocating no pixels; a file that is not a picture gets -1 sizes.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // E.g. 4000x3000 asked for 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500
        // wide, so sample stays 4.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
            sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Writes the bitmap as a JPEG file, replacing the file at path.
     */
    public static void saveFile(Bitmap bm, String path) throws IOException {
        if (bm == null)
            throw new IOException("no picture to save: " + path);
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists())
            file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 80; JPEG keeps no transparency.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
