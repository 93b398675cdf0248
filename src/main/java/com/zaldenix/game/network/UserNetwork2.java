/*
 * Builds the user-account requests of the game API (login, registration, visitor upgrade, logout,
 * token handling, password reset, account binding and identity checks) and passes each one to
 * addRequestToQueue from BaseNetwork2. The constructor prepares the success and error listeners
 * before any request method can run. Every method passes those same two listeners, so one instance
 * reports all of its replies through them. Methods that guard their input return without queuing
 * anything, so no listener is reached for that call.
 */
package com.zaldenix.game.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.zaldenix.game.network.model.ListJsonDataModel;
import com.zaldenix.game.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class UserNetwork2 extends BaseNetwork2<ListJsonDataModel> {

    public UserNetwork2(Context context, INetworkHandler handler, int requestTag) {
        super(context, handler, requestTag);

        // Must run before any request method, since each one passes mSuccessListener and
        // mErrorListener as they stand after these calls; the class given here matches the
        // ListJsonDataModel type argument of BaseNetwork2.
        initSuccessListener(ListJsonDataModel.class);
        initErrorListener();
    }

    /**
     * Login by mobile and password
     *
     * @param mobile
     * @param pass
     */
    public void loginByPhone(String mobile, String pass) {
        // There is no guard here: mobile and pass go into the map as given, nulls included.
        Map<String, String> param = new HashMap<String, String>();
        param.put("account", mobile);
        param.put("password", pass);
        // The same reallogin URL also serves logout (DELETE) and both bind methods (POST with
        // type=bind_exist_user), so this client tells those calls apart only by HTTP method and
        // parameters.
        String url = "https://gameapi.app.example/g0.3/users/reallogin";
        addRequestToQueue(Request.Method.POST, url, param, mSuccessListener, mErrorListener);
    }

    /**
     * Register by mobile, password and verify code
     *
     * @param name
     * @param mobile
     * @param pass
     * @param code       verify code
     * @param gameSource sent as the user source when not empty
     */

    public void registerByPhone(String name, String mobile, String pass, String code, String gameSource) {
        // Returns with no request queued when Utils.isNullExists flags the four required values;
        // gameSource is optional and is checked on its own below.
        if (Utils.isNullExists(name, mobile, pass, code)) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("nickName", name);
        param.put("mobile", mobile);
        param.put("password", pass);
        param.put("smsCode", code);
        // userSource is added only when Utils.isNull(gameSource) is false, so the key is left out
        // entirely rather than sent blank.
        if (!Utils.isNull(gameSource)) {
            param.put("userSource", gameSource);
        }
        String url = "https://gameapi.app.example/g0.3/users/register";
        addRequestToQueue(Request.Method.POST, url, param, mSuccessListener, mErrorListener);
    }

    /**
     * upgrade to complete user
     *
     * @param mobile
     * @param pass
     * @param code
     */
    public void visitorUpgrade(String mobile, String pass, String code) {
        if (Utils.isNullExists(mobile, pass, code)) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        param.put("password", pass);
        param.put("smsCode", code);
        // This is the same register URL as registerByPhone and registerAsVisitor, but it is sent
        // as PUT and without a nickname, which is what separates an upgrade from a new
        // registration among these calls.
        String url = "https://gameapi.app.example/g0.3/users/register";
        addRequestToQueue(Request.Method.PUT, url, param, mSuccessListener, mErrorListener);

    }

    /**
     * Register as a visitor by device id.
     *
     * @param context
     */
    public void registerAsVisitor(Context context) {
        Map<String, String> param = new HashMap<String, String>();
        String devId = Utils.getDeviceId(context);
        // Concatenating with "" means a null device id is sent as the text "null" instead of a
        // null map value.
        param.put("deviceId", "" + devId);
        String url = "https://gameapi.app.example/g0.3/users/register";
        addRequestToQueue(Request.Method.POST, url, param, mSuccessListener, mErrorListener);
    }

    /**
     * Log out
     */
    public void logout() {
        String url = "https://gameapi.app.example/g0.3/users/reallogin";
        // The parameter map is null because this DELETE sends no fields.
        addRequestToQueue(Request.Method.DELETE, url, null, mSuccessListener, mErrorListener);
    }


    /**
     * Log in by dyd token.
     *
     * @param dydToken
     */
    public void loginByDydToken(String dydToken) {
        // A token that Utils.isNull flags is ignored without queuing a request.
        if (!Utils.isNull(dydToken)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("token", dydToken);
            String url = "https://gameapi.app.example/g0.3/users/reallogin";
            addRequestToQueue(Request.Method.POST, url, param, mSuccessListener, mErrorListener);
        }
    }

    /**
     * Log in by dyd permanent token.
     *
     * @param dydToken
     */
    public void loginByDydPermanentToken(String dydToken) {
        if (!Utils.isNull(dydToken)) {
            String url = "https://gameapi.app.example/g0.3/users/realtoken";
            addRequestToQueue(Request.Method.GET, url, null, mSuccessListener, mErrorListener);
        }
    }

    public void verifyToken(String token) {
        if (!Utils.isNull(token)) {
            // Uri.encode percent-escapes the token so characters such as &, = or + cannot break
            // the query string; for example, a+b=c becomes a%2Bb%3Dc.
            String url = "https://gameapi.app.example/g0.3/users/realtoken?token=" + Uri.encode(token);
            addRequestToQueue(Request.Method.GET, url, null, mSuccessListener, mErrorListener);
        }
    }

    /**
     * generate a token
     *
     * @param days the duration of the token
     */
    public void generateToken(long days) {
        // Negative durations are dropped without a request, while zero is allowed; the value is
        // appended as a plain decimal, so 30 gives ?duration=30.
        if (days >= 0) {
            String url = "https://gameapi.app.example/g0.3/users/realtoken?duration=" + days;
            addRequestToQueue(Request.Method.GET, url, null, mSuccessListener, mErrorListener);
        }
    }

    /**
     * reset password
     *
     * @param phone
     * @param newPsw
     * @param verifyCode
     */
    public void forgetPassword(String phone, String newPsw, String verifyCode) {
        // Returns with nothing queued when Utils.isNullExists flags any of the three values.
        if (Utils.isNullExists(phone, newPsw, verifyCode)) {
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("mobile", phone);
        param.put("newPass", newPsw);
        param.put("smsCode", verifyCode);

        String url = "https://gameapi.app.example/g0.3/users/realforgetpass";
        addRequestToQueue(Request.Method.PUT, url, param, mSuccessListener, mErrorListener);
    }

    /**
     * bind user by dydtoken
     *
     * @param dydToken
     */
    public void bindByDydToken(String dydToken) {
        // The payload is the same as loginByDydToken plus type=bind_exist_user, which is the only
        // field separating binding from logging in here.
        if (!Utils.isNull(dydToken)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("token", dydToken);
            param.put("type", "bind_exist_user");
            String url = "https://gameapi.app.example/g0.3/users/reallogin";
            addRequestToQueue(Request.Method.POST, url, param, mSuccessListener, mErrorListener);
        }
    }

    /**
     * bind user by mobile and password
     *
     * @param phone
     * @param pass
     */
    public void bindByPhone(String phone, String pass) {
        // Mirrors loginByPhone plus the type field, and like it, makes no check on its inputs.
        Map<String, String> param = new HashMap<String, String>();
        param.put("account", phone);
        param.put("password", pass);
        param.put("type", "bind_exist_user");
        String url = "https://gameapi.app.example/g0.3/users/reallogin";
        addRequestToQueue(Request.Method.POST, url, param, mSuccessListener, mErrorListener);
    }


    /**
     * Posts the real name and ID card number exactly as given, with no check before sending.
     */
    public void verifyId(String name, String idCard) {
        Map<String, String> param = new HashMap<>();
        param.put("user_real_name", name);
        param.put("user_ID_card", idCard);
        String url = "https://gameapi.app.example/g0.3/users/real";
        addRequestToQueue(Request.Method.POST, url, param, mSuccessListener, mErrorListener);
    }

}
