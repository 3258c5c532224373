/*
 * Wraps an HTTP entity's content in a GZIPInputStream when its Content-Encoding header says gzip,
 * in any letter case; otherwise it returns the raw stream. The caller reads and closes whichever
 * stream comes back.
 */
package com.mobile.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Helpers for http entities.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * The entity's content, unzipped when its Content-Encoding is gzip.
     * 
     * @param entity
     *            The http entity
     * @return The content stream.
     */
    public static InputStream getEntityStream(final HttpEntity entity)
            throws IOException {
        final InputStream stream = entity.getContent();
        final Header encoding = entity.getContentEncoding();
        // When the header is missing or names another encoding, such as deflate, the stream is
        // returned unchanged.
        if (null != encoding && "gzip".equalsIgnoreCase(encoding.getValue())) {
            return new GZIPInputStream(stream);
        }
        return stream;
    }
}
