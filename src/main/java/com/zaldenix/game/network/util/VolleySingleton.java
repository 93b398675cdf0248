/*
 * Holds one Volley request queue and one image loader per application context. The queue sends
 * through a HurlStack whose connections are opened by a single OkHttp client with a custom DNS
 * resolver, and the image loader caches bitmaps in memory on top of that queue. Clearing cookies
 * works on the WebView CookieManager, the store that DydStringRequest reads and writes.
 */
package com.zaldenix.game.network.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.webkit.CookieManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The request queue and image loader. Connections come from OkHttp, whose host lookups go
 * through HttpDNS (DydOkHttpNetwork).
 */
public class VolleySingleton {

    /**
     * Counted in entries, not bytes, because the cache does not override sizeOf: at most 20
     * bitmaps are kept.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static VolleySingleton sInstance;

    private Context mAppContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context appContext) {
        mAppContext = appContext;
        final OkHttpClient client = new OkHttpClient();
        client.setDns(new DydOkHttpNetwork());
        // Null for the URL rewriter and the socket factory leaves URLs unchanged and keeps the
        // default SSL sockets; only connection creation is replaced.
        mRequestQueue = Volley.newRequestQueue(appContext, new HurlStack(null, null) {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // Each connection gets a new OkUrlFactory over the same client, so the pool and
                // the DNS setting are shared.
                return new OkUrlFactory(client).open(url);
            }
        });
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * One instance per application context, so a new application (as in each Robolectric test)
     * gets its own.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application context gets its own queue; the earlier instance is simply replaced.
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new VolleySingleton(appContext);
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Forgets the session: every cookie kept for the requests.
     */
    public void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // With a null callback the removal runs without reporting its result.
        cookieManager.removeAllCookies(null);
        // Flush writes the cleared state to storage instead of waiting.
        cookieManager.flush();
    }
}
