/*
 * Requests SMS verification codes for a mobile number, tagging each request with a source string
 * that names the flow it belongs to. Replies are parsed as plain BaseModel for the handler under
 * this instance's tag.
 */
package com.zaldenix.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.zaldenix.game.network.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

public class SmsNetwork2 extends BaseNetwork2<BaseModel> {

    /**
     * Source values; the register and reset-password methods each send their own constant, while
     * getSmsCheckCode accepts any of these or any other string.
     */
    public static final String SMS_SOURCE_REGISTER = "register";
    public static final String SMS_SOURCE_BIND_PHONE = "bindphone";
    public static final String SMS_SOURCE_RESET_PASSWORD = "resetpass";
    public static final String SMS_SOURCE_REGISTER_BIND_PHONE = "registbindphone";

    public SmsNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        initSuccessListener(BaseModel.class);
        initErrorListener();
    }

    /**
     * mobile is put in as given; unlike other request classes here it is not passed through + "".
     */
    public void sendSmsCheckCodeForRegister(String mobile){
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("source", SMS_SOURCE_REGISTER);
        addRequestToQueue(Request.Method.POST, "https://gameapi.example/g0.3/sms", params, mSuccessListener, mErrorListener);
    }

    public void sendSmsCheckCodeForForgetPassword(String mobile){
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("source", SMS_SOURCE_RESET_PASSWORD);
        addRequestToQueue(Request.Method.POST, "https://gameapi.example/g0.3/sms", params, mSuccessListener, mErrorListener);
    }

    /**
     * With a null source the key is left out and only mobile is posted.
     */
    public void getSmsCheckCode(String mobile,String source){
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        if(source != null)
        params.put("source", source);
        addRequestToQueue(Request.Method.POST, "https://gameapi.example/g0.3/sms", params, mSuccessListener, mErrorListener);
    }

}
