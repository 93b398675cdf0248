/*
 * Runs one payment per launch and ends by finishing. onCreate parses the charge extra, fails any
 * channel that isn't one of four known ones, and passes the "credential" object to initPay.
 * initPay starts the alipay, wx or qpay handler, or loads the wxh5 page into a hidden WebView.
 * Replies from other apps come back as new intents, which onNewIntent routes to the handler that
 * started the payment. Every reported outcome goes through setPayResult, which turns it into
 * string extras.
 */
package com.zaldenix.game.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldenix.game.pay.alipay.AliPay;
import com.zaldenix.game.pay.alipay.IDydAliPayHandler;
import com.zaldenix.game.pay.qpay.IDydQPayHandler;
import com.zaldenix.game.pay.qpay.QPayHandler;
import com.zaldenix.game.pay.wxpay.IDydWxHandler;
import com.zaldenix.game.pay.wxpay.WXPay;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    /**
     * Set from the charge's "channel" only when a credential exists. Otherwise it stays null, so
     * no channel-specific branch runs.
     */
    private String channel;

    /**
     * Accepted channel values. onCreate fails any other value with invalid_charge_no_such_channel.
     */
    private static String[] channelList = {"alipay", "wx", "qpay", "wxh5"};

    private JSONObject chargeInfo;

    /**
     * Set only once a wx payment starts. onNewIntent checks it before the qpay handler.
     */
    private IDydWxHandler dydWxHandler;

    private IDydQPayHandler iDydQPayHandler;

    /**
     * Created only for the wxh5 channel, before initPay loads the payment URL into it.
     */
    private WebView wxh5WebView;

    private boolean sendIntentForWxH5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity can't pick up the payment in progress, so it reports "unKown" and
        // finishes.
        if (savedInstanceState != null) {
            setPayResult("unKown");
            return;
        }

        chargeInfo = null;
        Intent intent = getIntent();
        String chargeStr = intent.getStringExtra("com.zaldenix.game.pay.PaymentActivity.CHARGE");
        JSONObject credential = null;
        if (chargeStr != null) {
            try {
                chargeInfo = new JSONObject(chargeStr);
                // A missing "credential" key fails the charge. A non-object credential or a
                // missing "channel" throws into the catch below.
                if (chargeInfo.has("credential")) {
                    credential = chargeInfo.getJSONObject("credential");
                    channel = chargeInfo.getString("channel");
                } else {
                    setPayResult("fail", "invalid_charge_no_credential");
                }
            } catch (JSONException e) {
                setPayResult("fail", "invalid_charge_no_credential");
                e.printStackTrace();
            }
        }

        // The WebView must exist before initPay runs, because initPay loads the wxh5 URL into it.
        if ("wxh5".equals(channel)) {
            wxh5WebView = new WebView(this);
            setContentView(wxh5WebView);
            initWebView(wxh5WebView);
        }

        if (credential != null) {

            // For example, channel "card" with a credential present fails as
            // invalid_charge_no_such_channel before any handler is built.
            if (!Arrays.asList(channelList).contains(channel)) {
                setPayResult("fail", "invalid_charge_no_such_channel");
            } else {
                initPay(credential);
            }
        } else {
            if (dydWxHandler != null) {
                dydWxHandler.handleIntent(intent);
            } else if (iDydQPayHandler != null) {
                iDydQPayHandler.handleIntent(intent);
            }
        }
    }

    private void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        PaymentActivity.this.startActivity(intent);
                        sendIntentForWxH5 = true;
                    } catch (ActivityNotFoundException e) {
                        // No app handles the scheme, so the payment ends as invalid with
                        // wx_app_not_installed.
                        setPayResult("invalid", "wx_app_not_installed");
                    }
                } else {
                    // Loading the URL here and returning true makes every redirect carry the
                    // Referer header as well.
                    view.loadUrl(url, getRequestHeader());
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load.
                handler.cancel();
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning after the hand-off finishes without setResult. The caller therefore gets
        // RESULT_CANCELED and no extras.
        if (sendIntentForWxH5 && "wxh5".equals(channel)) {
            finish();
        }
    }

    /**
     * Builds a fresh map on each call, holding only the Referer sent with wxh5 page loads.
     */
    private Map<String, String> getRequestHeader() {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "http://www.shop.example");
        return extraHeaders;
    }

    /**
     * Channels are tried in the order alipay, wx, qpay, wxh5. Because checkChannel also requires
     * the current channel, at most one branch can match. A credential that matches none of them,
     * or whose section lacks a field read with getString, fails as invalid_credential.
     */
    private void initPay(JSONObject json) {
        try {
            if (checkChannel(json, "alipay", channel)) {
                startAliPay(json);
            } else if (checkChannel(json, "wx", channel)) {
                startWXPay(json);
            } else if (checkChannel(json, "qpay", channel)) {
                startQPay(json);
            } else if (isWxH5(json)) {
                String wxH5Url = json.getString("wx_mweb_url");
                wxh5WebView.loadUrl(wxH5Url, getRequestHeader());
            } else {
                setPayResult("fail", "invalid_credential");
            }
        } catch (JSONException e) {
            setPayResult("fail", "invalid_credential");
        }

    }

    /**
     * Returns true only for the wxh5 channel when a "wx_mweb_url" key is present.
     */
    private boolean isWxH5(JSONObject object) {
        boolean result = false;
        try {
            if (object.has("wx_mweb_url") && object.getString("wx_mweb_url") != null && "wxh5".equals(channel)) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Installation is checked before API support, so a missing app is reported as invalid rather
     * than fail. The handler stays in the field so that onNewIntent can route the reply.
     */
    private void startQPay(JSONObject json) throws JSONException {
        JSONObject jsonObject = json.getJSONObject("qpay");
        String appId = jsonObject.getString("appId");
        iDydQPayHandler = new QPayHandler(this, appId);
        if (!iDydQPayHandler.isMobileQQInstalled()) {
            setPayResult("invalid", "qq_app_not_installed");
            return;
        }
        if (!iDydQPayHandler.isMobileQQSupportApi()) {
            setPayResult("fail", "qq_app_not_support");
            return;
        }
        iDydQPayHandler.pay(jsonObject);
    }

    /**
     * Reads "appid" in lowercase, unlike the "appId" key in the qpay section. The checks follow
     * the same order as startQPay.
     */
    private void startWXPay(JSONObject json) throws JSONException {
        JSONObject jsonObject = json.getJSONObject("wx");
        String appId = jsonObject.getString("appid");
        dydWxHandler = new WXPay(this, appId);
        if (!dydWxHandler.isWXAppInstalled()) {
            setPayResult("invalid", "wx_app_not_installed");
            return;
        }
        if (!dydWxHandler.isWXAppSupportAPI()) {
            setPayResult("fail", "wx_app_not_support");
            return;
        }
        dydWxHandler.pay(jsonObject);
    }

    /**
     * A credential without a readable orderInfo ends the payment as failed.
     */
    private void startAliPay(JSONObject json) {
        try {
            JSONObject aliPayJson = json.getJSONObject("alipay");
            String orderInfo = aliPayJson.getString("orderInfo");
            IDydAliPayHandler iDydAliPayHandler = new AliPay(this, orderInfo);
            iDydAliPayHandler.pay();
        } catch (JSONException e) {
            e.printStackTrace();
            setPayResult("fail", "invalid_credential");
        }
    }

    /**
     * Replies from the wx or qpay app arrive as a new intent to this same activity. setIntent
     * makes getIntent return that reply, and the handler that started the payment parses it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (dydWxHandler != null) {
            setIntent(intent);
            dydWxHandler.handleIntent(intent);
        } else if (iDydQPayHandler != null) {
            setIntent(intent);
            iDydQPayHandler.handleIntent(intent);
        }
    }

    /**
     * Returns true only when the credential has a key named channel, that name equals curChannel,
     * and the value isn't an empty array or object. For example, {"wx":{}} with curChannel "wx"
     * yields "{}" from getString, so the result is false.
     */
    private boolean checkChannel(JSONObject credential, String channel, String curChannel) {
        boolean result = false;
        try {
            result = credential.has(channel) &&
                    channel.equals(curChannel) &&
                    !credential.getString(channel).equals("[]") &&
                    !credential.getString(channel).equals("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setPayResult(String result) {
        setPayResult(result, "");
    }

    public void setPayResult(String result, String errMsg) {
        setPayResult(result, errMsg, "");
    }

    /**
     * Every outcome returns RESULT_OK. The real status is the pay_result extra ("success",
     * "cancel", "fail", "invalid" or "unKown"). error_msg and extra_msg are empty unless given.
     */
    public void setPayResult(String result, String errMsg, String extMsg) {
        Intent intent = new Intent();
        intent.putExtra("pay_result", result);
        intent.putExtra("error_msg", errMsg);
        intent.putExtra("extra_msg", extMsg);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A code of 0 means success and -2 means cancel. Any other code fails with the code in
     * extra_msg, so -1 becomes "wx_err_code:-1".
     */
    public void onWxPayResp(int respCode) {
        if (respCode == 0) {
            setPayResult("success");
        } else if (respCode == -2) {
            setPayResult("cancel", "user_cancelled");
        } else {
            setPayResult("fail", "channel_returns_fail", "wx_err_code:" + respCode);
        }
    }

    /**
     * Only a retCode of -1 counts as cancel. resultMsg carries the response text built by the qpay
     * handler.
     */
    public void onQPayResp(boolean isSuccess, String resultMsg, int retCode) {
        if (isSuccess) {
            setPayResult("success");
        } else if (retCode == -1) {
            setPayResult("cancel", resultMsg);
        } else {
            setPayResult("fail", resultMsg);
        }
    }

}
