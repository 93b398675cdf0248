/*
 * Volley string request that adds signed authentication headers and shares cookies with the
 * WebView CookieManager. setAuthInfo stores the device id, app key and secret in static fields
 * used by every request, so it must run before any request builds its headers. getHeaders signs
 * the path of the URL as constructed, getUrl may rewrite the host, and both cookie reads and
 * writes use the rewritten URL.
 */
package com.zaldenix.game.network.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.zaldenix.game.util.Hex;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A string request that posts its params as a form, signs itself and keeps the session cookies
 * in CookieManager.
 *
 * Headers: X-Dyd-Device-Id, X-Dyd-App-Key, X-Dyd-Timestamp (milliseconds) and X-Dyd-Sign, the
 * lowercase hex HMAC-SHA256 (key: the secret key) of "appKey&deviceId&timestamp&path", path
 * being the URL's path without the query. When the system property dyd.host is set (e.g.
 * "http://localhost:3003/"), the request goes to that host, path and query kept. Cookies are kept
 * under the URL actually requested.
 */
public class DydStringRequest extends StringRequest {

    /**
     * Shared by all requests; each setAuthInfo call replaces them for every request whose headers
     * are built afterwards.
     */
    private static String sDeviceId;
    private static long sAppKey;
    private static String sSecretKey;

    /**
     * Kept so signing uses the URL as constructed, even when getUrl points elsewhere.
     */
    private final String mOriginalUrl;
    private final Map<String, String> mParams;

    public DydStringRequest(Context context, int method, String url, Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mOriginalUrl = url;
        mParams = params;
    }

    public static void setAuthInfo(String deviceId, long appKey, String secretKey) {
        sDeviceId = deviceId;
        sAppKey = appKey;
        sSecretKey = secretKey;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        // Read on each call, so changing the property affects requests not yet sent.
        String host = System.getProperty("dyd.host");
        if (host == null || url == null) {
            return url;
        }
        // The trailing slash is dropped because the kept path already starts with one.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        // Finds the first slash after the scheme, so a path of /v1/a?b=1 on any host is appended
        // to the dyd.host value; a URL with no path maps to the bare host.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return pathStart < 0 ? host : host + url.substring(pathStart);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String path = Uri.parse(mOriginalUrl).getEncodedPath();
        headers.put("X-Dyd-Device-Id", String.valueOf(sDeviceId));
        headers.put("X-Dyd-App-Key", String.valueOf(sAppKey));
        headers.put("X-Dyd-Timestamp", timestamp);
        // The sign string and the timestamp header use the same value, so it is read only once.
        headers.put("X-Dyd-Sign", sign(sAppKey + "&" + sDeviceId + "&" + timestamp + "&" + path));

        // Cookies are looked up under the rewritten URL, matching where parseNetworkResponse
        // stores them.
        String cookie = CookieManager.getInstance().getCookie(getUrl());
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Every Set-Cookie header is stored, not just the first, because allHeaders keeps repeated
        // names that a single-valued header map would merge.
        if (response.allHeaders != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Header header : response.allHeaders) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    cookieManager.setCookie(getUrl(), header.getValue());
                }
            }
        }
        // The body is always decoded as UTF-8, whatever charset the response declares.
        String parsed = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    private static String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Hex.encodeHexString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any HMAC setup failure, e.g. a null secret before setAuthInfo, surfaces as an
            // unchecked exception from getHeaders.
            throw new IllegalStateException(e);
        }
    }
}
