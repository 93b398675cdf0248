/*
 * Turns each Volley failure into a single null-data callback to the handler, carrying the HTTP
 * status code when a response arrived and 0 when none did. For failures without a response it
 * walks the cause chain and shows a long toast for two recognised connection problems, then logs
 * and calls back.
 */
package com.zaldenix.game.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.game.widget.DydToast;

import java.net.ConnectException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

public class DydErrorListener implements Response.ErrorListener {

    private Context mContext;
    private int requestTag;
    private INetworkHandler callbackHandler;

    public DydErrorListener(Context mContext, int requestTag, INetworkHandler callbackHandler) {
        this.mContext = mContext;
        this.callbackHandler = callbackHandler;
        this.requestTag = requestTag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        // 0 stands for no HTTP response at all, so the handler cannot separate the various
        // connection failures by code.
        int statusCode = 0;
        if (networkResponse == null) {

            if (error != null) {
                Throwable throwable = error.getCause();

                // Looks one level below the handshake exception for a certificate error; other
                // handshake causes show no toast.
                if (throwable != null && throwable instanceof SSLHandshakeException) {
                    throwable = throwable.getCause();

                    // a certificate failure during the handshake usually means a wrong device clock
                    if (throwable != null && throwable instanceof CertificateException) {
                        if (mContext != null) {
                            DydToast.toastLong(mContext, "无法连接到服务，请检查手机时间是否正确。");
                        }
                    }
                } else if (throwable instanceof ConnectException) {
                    DydToast.toastLong(mContext, "无法连接到服务，请检查网络连接");
                }
            }

        } else {
            statusCode = networkResponse.statusCode;
        }

        // Logging and the callback run for every failure, whether or not a toast was shown.
        Log.e("Volley", error.getMessage(), error);
        if(callbackHandler != null)
            callbackHandler.networkCallback(null, statusCode, requestTag);
    }
}
