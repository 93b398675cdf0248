/*
 * Parses each successful Volley string reply into the model class given at construction and hands
 * the result to the handler with code 200.
 */
package com.zaldenix.game.network;

import com.android.volley.Response;
import com.zaldenix.game.network.model.JsonData;
import com.zaldenix.game.util.JsonUtils;

public class SuccessListener implements Response.Listener<String> {

    private INetworkHandler callbackHandler;
    private int requestTag;
    private Class clazz;

    public <T> SuccessListener(INetworkHandler callbackHandler, int requestTag, Class<T> clazz) {
        this.callbackHandler = callbackHandler;
        this.requestTag = requestTag;
        this.clazz = clazz;
    }

    @Override
    public void onResponse(String s) {

        JsonData jdata = null;
        // If parsing throws, the handler gets null and 409 and jdata stays null, so the second
        // block sends nothing and exactly one callback follows. A null result without an exception
        // produces no callback at all.
        try {
            jdata = JsonUtils.parseNetworkResponse(s, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            // a response that cannot be parsed is reported as 409
            if (callbackHandler != null) {
                callbackHandler.networkCallback(null, 409, requestTag);
            }
        }

        // Exceptions thrown inside the handler are caught and printed here, so they do not
        // propagate back into Volley's delivery of the response.
        try {
            if (jdata != null && callbackHandler != null) {
                callbackHandler.networkCallback(jdata, 200, requestTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
