/*
 * Reads a stream to its end into memory in 4 KB chunks, then decodes all the bytes at once with
 * the named charset, or UTF-8 when none is given.
 */
package com.mobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for strings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Read a stream's whole text.
     * 
     * @param inputStream
     *            The stream, read to its end
     * @param charset
     *            The charset of its text, UTF-8 when null
     * @return The text.
     */
    public static String stringFromInputStream(final InputStream inputStream,
            final String charset) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoding only after the whole read keeps multi-byte characters that span two chunks
        // intact. An unknown charset name throws UnsupportedEncodingException, which is an
        // IOException. The stream is not closed here.
        return out.toString(null == charset ? "UTF-8" : charset);
    }
}
