/*
 * Supplies the pinyin data file. On first use it copies the file from the assets into the app's
 * files dir, and later calls return that copy. It needs the application from AppContext, and
 * returns null without one or when the copy fails.
 */
package com.mobile.utils;

import android.content.Context;

import com.mobile.core.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The pinyin data file that PinyinUtil reads: 6 bytes a character from U+4E00, NUL padded.
 */
final class PinyinSource {
    private static final String FILE_NAME = "pinyin.dat";

    private PinyinSource() {
    }

    /**
     * The data file in the app's files dir, copied there from the assets on first use.
     * 
     * @return the file, or null when it can't be had.
     */
    static File getFile() {
        final Context context = AppContext.getInstance();
        if (null == context) {
            return null;
        }
        final File file = new File(context.getFilesDir(), FILE_NAME);
        // An existing file is returned as is. A copy that throws deletes its partial output below,
        // so that case leaves no half-written file behind.
        if (file.exists()) {
            return file;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(FILE_NAME);
            out = new FileOutputStream(file);
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // out is closed here, not only in finally, so that a close error reaches the catch,
            // which deletes the file and returns null. Setting out to null stops finally from
            // closing it a second time.
            out.close();
            out = null;
            return file;
        } catch (final IOException e) {
            file.delete();
            return null;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (final IOException e) {
            }
        }
    }
}
