/*
 * Base for the request classes that send HTTP calls through a shared Volley queue and report every
 * outcome to one INetworkHandler under a numeric tag. A subclass constructor calls
 * initSuccessListener with its model class and then initErrorListener, so both listeners exist
 * before its request methods pass them into addRequestToQueue or the long-timeout variant. Each of
 * the two methods appends version and channel query parameters, records the final url, wraps it in
 * a DydStringRequest and enqueues it via VolleySingleton.
 */
package com.zaldenix.game.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zaldenix.game.network.util.DydStringRequest;
import com.zaldenix.game.network.util.VolleySingleton;
import com.zaldenix.game.util.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BaseNetwork2<T> {

    protected Context mContext;
    protected String url;
    /**
     * Passed back unchanged in every success and error callback, so a handler shared by several
     * requests can tell which one answered.
     */
    protected int requestTag;
    protected INetworkHandler callbackHandler;
    protected Response.Listener<String> mSuccessListener;
    protected Response.ErrorListener mErrorListener;

    public BaseNetwork2(Context context, INetworkHandler callbackHandler,
                        int requestTag) {
        mContext = context;
        this.callbackHandler = callbackHandler;
        this.requestTag = requestTag;
    }

    /**
     * clazz is the type replies are parsed into; the bound T ties it to the subclass's model, e.g.
     * ChargeModel for ChargeNetwork2.
     */
    protected void initSuccessListener(Class<T> clazz) {
        mSuccessListener = new SuccessListener(callbackHandler,
                requestTag, clazz);
    }

    protected void initErrorListener() {
        mErrorListener = new DydErrorListener(mContext, requestTag,
                callbackHandler);
    }

    /**
     * The suffix is joined with '&' when the url already holds a query, as in the friends list url
     * with type and page, and with '?' for a bare path. A null url skips the suffix and goes to
     * the request unchanged.
     */
    protected void addRequestToQueue(int method, String url,
                                     Map<String, String> params,
                                     Response.Listener<String> successListener,
                                     Response.ErrorListener errorListener) {
        if (url != null) {
            String verInfo = "versionCode=1.0.1&buildNumber=2016122900&appChannel=" + Utils.getAppChannel(mContext);
            if (url.contains("?"))
                url += "&" + verInfo;
            else
                url += "?" + verInfo;
        }
        // Keeps the url with its suffix; each call overwrites it, so it holds the last request
        // sent by this instance.
        this.url = url;
        DydStringRequest request = new DydStringRequest(mContext,
                method, url, params, successListener, errorListener);
        // Either method gets a 15-second timeout, zero retries and backoff multiplier 1, so a
        // failing request reaches the error listener after a single attempt.
        if (method == Request.Method.POST) {
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(15), 0, 1.f));
        } else {
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(15), 0, 1.f));
        }
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Same flow as addRequestToQueue, but the version part comes from Utils.getVersionCode and the
     * timeout is 30 seconds, still with zero retries.
     */
    protected void addRequestToQueueWithLongRetry(int method, String url,
                                                  Map<String, String> params,
                                                  Response.Listener<String> successListener,
                                                  Response.ErrorListener errorListener) {
        if (url != null) {
            String verInfo = "versionCode=" + Utils.getVersionCode(mContext)
                    + "&appChannel=" + Utils.getAppChannel(mContext);
            if (url.contains("?"))
                url += "&" + verInfo;
            else
                url += "?" + verInfo;
        }
        this.url = url;
        DydStringRequest request = new DydStringRequest(mContext,
                method, url, params, successListener, errorListener);
        if (method == Request.Method.POST) {
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, 1.f));
        } else {
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, 1.f));
        }
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
}
