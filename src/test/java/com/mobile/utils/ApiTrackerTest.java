/*
 * Checks the lines ApiTracker logs under its tag for a request and its response. At verbose level
 * it logs the URI, method, decoded entity, headers, status code and response text, with the text
 * split into lines of at most 256 characters. Above verbose it logs nothing. The six-argument form
 * must skip an entity whose content cannot be read twice.
 */
package com.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mobile.core.AppContext;
import com.mobile.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.client.methods.HttpPost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApiTrackerTest {

    /**
     * Collects only the messages ApiTracker logged, in order, so a test can compare the whole
     * sequence at once.
     */
    private static List<String> tracked() {
        final List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiTracker")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * The entity is UTF-8 text, gzip-compressed and marked with Content-Encoding gzip. The
     * expected Entity line therefore shows the content is unzipped and decoded as UTF-8 before
     * logging.
     */
    private static HttpPost gzipPost() throws Exception {
        final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream, which writes its trailer; without that the
        // compressed bytes would be incomplete.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("名字=value".getBytes(StandardCharsets.UTF_8));
        }
        final ByteArrayEntity entity = new ByteArrayEntity(zipped.toByteArray());
        entity.setContentEncoding("gzip");
        entity.setContentType("text/plain; charset=UTF-8");
        final HttpPost post = new HttpPost("http://localhost/api?q=1");
        post.setEntity(entity);
        // This is the only header, expected back as [Accept=text/plain].
        post.setHeader("Accept", "text/plain");
        return post;
    }

    @Test
    public void tracksRequestAndResponseAtVerbose() throws Exception {
        // Stores level 0 (verbose) so that ApiTracker's lines pass LogUtil's filter.
        LogUtil.initLogLevel(AppContext.getInstance(), 0);
        // 300 characters are expected back as one 256-character line and one 44-character line
        // (300 - 256).
        final char[] response = new char[300];
        Arrays.fill(response, 'r');
        ApiTracker.trackApiRequest(gzipPost(), 200, new String(response));
        assertEquals(Arrays.asList("Request", "    uri: http://localhost/api?q=1",
                "    method: POST", "   Entity: 名字=value", "    headers: [Accept=text/plain]",
                "Response", "    responseCode: 200",
                "    responseText: " + new String(response, 0, 256),
                "    responseText: " + new String(response, 256, 44)), tracked());
    }

    @Test
    public void sixArgumentFormSkipsUnrepeatableEntity() {
        LogUtil.initLogLevel(AppContext.getInstance(), 0);
        // An InputStreamEntity can be read only once, so no Entity line is expected. Null headers
        // give no headers line, and a null response text prints as null.
        ApiTracker.trackApiRequest("http://localhost/", "PUT",
                new InputStreamEntity(new ByteArrayInputStream(new byte[] {'x'})), null, 500, null);
        assertEquals(Arrays.asList("Request", "    uri: http://localhost/", "    method: PUT",
                "Response", "    responseCode: 500", "    responseText: null"), tracked());
    }

    @Test
    public void tracksNothingAboveVerbose() throws Exception {
        // At level 1 (debug) no ApiTracker line is expected at all, so ApiTracker logs only at
        // verbose.
        LogUtil.initLogLevel(AppContext.getInstance(), 1);
        ApiTracker.trackApiRequest(gzipPost(), 200, "ok");
        assertTrue(tracked().isEmpty());
    }
}
