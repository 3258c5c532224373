/*
 * Writes an HTTP request and its response to the verbose log through LogUtil, for debugging API
 * calls. The HttpRequestBase overload does nothing unless the log level is 0 or lower. Otherwise
 * it pulls the URI, method, POST entity and headers out of the request and passes them to the
 * field-based overload. That overload logs them, followed by the response code and text. Long
 * texts are cut into 256-character pieces so that no log line grows too long.
 */
package com.mobile.utils;

import com.mobile.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * This class print api info, including api request,response info.
 */
public final class ApiTracker {

    private ApiTracker() {
    }

    private static String TAG = "ApiTracker";
    private static int DEFAULT_MAX_LOG_LENGTH = 256;

    /**
     * Print api request and response info with current LogLevel.
     * 
     * @param request
     *            The HttpRequestBase request
     * @param httpCode
     *            The response httpCode
     * @param responseText
     *            The response text
     */
    public static void trackApiRequest(final HttpRequestBase request,
            final int httpCode, final String responseText) {
        // Any level above 0 returns here. The field-based overload below does not check the level
        // itself when it is called directly.
        if (LogUtil.getLogLevel() > 0) {
            // only tracked at the most verbose log level
            return;
        }
        String uri = null;
        String method = null;
        HttpEntity entity = null;
        Header[] headers = null;
        if (null != request) {
            URI reqUri = request.getURI();
            if (reqUri != null) {
                uri = reqUri.toString();
            }
            method = request.getMethod();
            if (request instanceof HttpPost) {
                entity = ((HttpPost) request).getEntity();
            }
            headers = request.getAllHeaders();
        }

        // A request without a URI is logged with an empty uri, while a null method stays null and
        // prints as "null".
        trackApiRequest(uri == null ? "" : uri, method, entity, headers,
                httpCode, responseText);
    }

    /**
     * Print api request and response info with current LogLevel.
     * 
     * @param url
     *            request url
     * @param method
     *            request method
     * @param entity
     *            request http entity
     * @param headers
     *            request http headers
     * @param httpCode
     *            response http code
     * @param responseText
     *            response text
     */
    public static void trackApiRequest(final String url, final String method,
            final HttpEntity entity, final Header[] headers,
            final int httpCode, final String responseText) {
        LogUtil.v(TAG, "Request");
        LogUtil.v(TAG, "    uri: " + url);
        LogUtil.v(TAG, "    method: " + method);
        // request entity
        if (null != entity && entity.isRepeatable()) {
            try {
                printLongText("   Entity: ",
                        decodeEntityWithoutConsume(entity));
            } catch (final IOException e) {
                // A read failure only skips the entity; the headers and the response are still
                // logged.
                LogUtil.d(TAG, e.getMessage());
            }
        }

        // request header
        if (null != headers && headers.length > 0) {
            final ArrayList<String> headerList = new ArrayList<String>();
            for (final Header header : headers) {
                headerList.add(header.getName() + "=" + header.getValue());
            }
            LogUtil.v(TAG, "    headers: " + headerList);
        }

        LogUtil.v(TAG, "Response");
        LogUtil.v(TAG, "    responseCode: " + httpCode);
        printLongText("    responseText: ", responseText);
    }

    /**
     * Logs text under the given prefix. Text over 256 characters is split into pieces of at most
     * 256, and each piece is logged with the same prefix. For 600 characters the loop yields
     * 0–256, 256–512 and 512–600, then stops at i = 3 because 768 is not below 600. Each piece
     * fits, so the recursive call logs it directly. A null text has length 0 and is logged as the
     * prefix followed by "null".
     */
    private static void printLongText(final String tag, final String text) {
        final int maxLength = DEFAULT_MAX_LOG_LENGTH;
        final int length = text == null ? 0 : text.length();
        if (length > maxLength) {
            for (int i = 0; i * maxLength < length; i++) {
                String tmp;
                if ((i + 1) * maxLength < length) {
                    tmp = text.substring(i * maxLength, (i + 1) * maxLength);
                } else {
                    tmp = text.substring(i * maxLength);
                }
                printLongText(tag, tmp);
            }
        } else {
            LogUtil.v(TAG, tag + text);
        }
    }

    private static String decodeEntityWithoutConsume(final HttpEntity e)
            throws IOException {
        String result = null;
        if (e != null) {
            final InputStream inputStream = HttpUtils.getEntityStream(e);
            // getContentCharSet returns null when the Content-Type has no charset, and that null
            // is passed on to StringUtils.
            final String charSet = EntityUtils.getContentCharSet(e);
            result = StringUtils.stringFromInputStream(inputStream, charSet);
            inputStream.close();
        }
        return result;
    }
}
