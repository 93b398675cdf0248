/*
 * Runs an Alipay SDK payment off the main thread and reports the result to PaymentActivity. pay
 * starts a thread that calls PayTask.payV2 with the order string and waits for it to return. The
 * result map is posted to RstHandler, which runs on the thread that built this object and maps
 * resultStatus to setPayResult.
 */
package com.zaldenix.game.pay.alipay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.zaldenix.game.pay.PaymentActivity;

import java.util.Map;

public class AliPay implements IDydAliPayHandler {

    private PaymentActivity activity;

    /**
     * Tags result messages so that RstHandler ignores any others.
     */
    private static final int SDK_PAY_FLAG = 1;

    private Handler mHandler;

    private String orderInfo;

    public AliPay(PaymentActivity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        // The handler binds to the constructing thread's Looper. startAliPay builds this object
        // from onCreate, so results are handled on the UI thread.
        mHandler = new RstHandler(activity);
    }

    @Override
    public void pay() {
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("dyd_pay", result.toString());
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Static, so it holds only the activity passed in, not the AliPay instance.
     */
    static class RstHandler extends Handler {
        PaymentActivity activity;

        RstHandler(PaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> resultMap = (Map<String, String>) msg.obj;
                    try {
                        String resultStatus = resultMap.get("resultStatus");
                        // A missing or non-numeric resultStatus throws here. The catch then fails
                        // the payment with the whole map as extra_msg.
                        int resultCode = Integer.valueOf(resultStatus);
                        // 9000 means success and 6001 means cancel. Any other status fails with
                        // the code as extra_msg, so "4000" gives fail with extra "4000".
                        if (resultCode == 9000) {
                            activity.setPayResult("success");
                        } else if (resultCode == 6001) {
                            activity.setPayResult("cancel", "user_cancelled", "" + resultCode);
                        } else {
                            activity.setPayResult("fail", "channel_returns_fail", "" + resultCode);
                        }
                    } catch (Exception e) {
                        activity.setPayResult("fail", "channel_returns_fail", resultMap.toString());
                    }
                }
                break;
                default:
                    break;
            }
        }

    }
}
