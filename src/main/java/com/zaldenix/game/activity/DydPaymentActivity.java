/*
 * Runs a checkout page that reads an order from its launch Intent, shows its name and price, and
 * lets the user pay through one of four channel rows. On startup it shows a progress dialog and
 * asks DiscountNetwork2 for an offer. A channel click asks ChargeNetwork2 for charge info, which
 * is then handed to DydPay.createPayment or to a wallet activity in the Dyd app. Network replies
 * come back to networkCallback, routed by their REQUEST_* tag, and payment-app answers come back
 * to onActivityResult, which then polls PaymentNetwork2 for the verified result. The page ends
 * through handleFinishRequest, which broadcasts a PayResultModel to this package and finishes five
 * seconds later, or at once when a finish-page broadcast arrives.
 */
package com.zaldenix.game.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenix.game.common.Constants;
import com.zaldenix.game.dialog.AvatarImageListener;
import com.zaldenix.game.dialog.requestTipsDialog;
import com.zaldenix.game.entity.impl.PayResultModel;
import com.zaldenix.game.network.ChargeNetwork2;
import com.zaldenix.game.network.DiscountNetwork2;
import com.zaldenix.game.network.INetworkHandler;
import com.zaldenix.game.network.PaymentNetwork2;
import com.zaldenix.game.network.model.ChargeModel;
import com.zaldenix.game.network.model.DiscountModel;
import com.zaldenix.game.network.model.JsonData;
import com.zaldenix.game.network.util.VolleySingleton;
import com.zaldenix.game.pay.DydPay;
import com.zaldenix.game.util.Utils;
import com.zaldenix.game.widget.DydToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener and network handler, so every row click reaches this instance's
 * onClick, and every *Network2 object built here reports back to its networkCallback.
 */
public class DydPaymentActivity extends Activity implements View.OnClickListener, INetworkHandler {
    private static final int CHARGE_RESULT_CALLBACK = 170;
    /**
     * Delay before re-sending a failed payment-result poll or H5 charge check.
     */
    private static final long REQUEST_PAYMENT_RESULT_RETRY_INTERVAL = 200L;
    /**
     * Delay before the first payment-result poll after a payment app reports success. It also
     * replaces any negative delay given to getPaymentResultFromServer.
     */
    private static final long DEFAULT_REQUEST_PAYMENT_RESULT_INTERVAL = 1500L;
    /**
     * Used for two things: the wait before handleFinishRequest calls finish(), and the throttle
     * window stamped in onActivityResult.
     */
    private static final long AUTO_FINISH_ACTIVITY_INTERVAL = 5000L;
    /**
     * onActivityResult treats both request codes the same way. Only the wallet code is passed to
     * startActivityForResult in this class.
     */
    private static final int REQUEST_CODE_DYD_APP_OAUTH_PAYMENT = 191;
    private static final int REQUEST_CODE_DYD_APP_DYD_WALLET_PAYMENT = 192;
    /**
     * Counts retries after the first failure, so up to 4 result polls are sent. The counter is
     * never reset, so the limit covers the whole life of the page.
     */
    private static final int MAX_PAYMENT_RETRY_COUNT = 3;
    private static final int MAX_H5_PAYMENT_RETRY_COUNT = 1;
    /**
     * These tags go to each *Network2 constructor and come back as requestTag, which is how
     * networkCallback tells its replies apart.
     */
    private static final int REQUEST_GENERATE_CHARGE_INFO = 181;
    private static final int REQUEST_GET_PAYMENT_RESULT = 182;
    private static final int REQUEST_GET_DISCOUNT_INFO = 183;
    private static final int REQUEST_CHECK_CHARGE = 184;
    // 商品名称（游戏名称）
    private String mGameName;
    // 商品名称
    private String mItemName;
    // 商品数目
    private long mItemCount;
    // 一个游戏商品的价格， 单位为分
    private long mItemPriceInCent;
    // 总价格， 单位为分
    private long mTotalMoneyInCent;
    // 支付渠道（newalipay、qpay、wxh5、wallet）
    private String mPayChannel = null;
    // 订单号
    private String mTradeNo;
    // 订单渠道信息
    private String mDiscountInfo;
    /**
     * Stays empty until a charge reply contains an order_no. It is used by the result poll, the H5
     * check and the wallet intent.
     */
    private String mOrderNo = "";
    /**
     * Server-verified result. Once it is set, sendPaymentBroadcast sends it unchanged instead of
     * building one from the order fields.
     */
    private PayResultModel mPayResult;
    /**
     * While true, channel clicks only show a toast. It is set when a charge is requested and
     * cleared when the charge request fails or a payment app reports anything but success.
     */
    private boolean isAlreadyInPayment = false;
    /**
     * Time of the last action accepted by isOperationFrequencyOkay; 0 lets the first action
     * through.
     */
    protected long lastRequestedTime = 0L;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;
    private FinishActivityReceiver mFinishActivityReceiver;
    /**
     * Created lazily by getFinishActivityRunnable. Being non-null also tells handleFinishRequest
     * that a close has already been scheduled.
     */
    private Runnable mFinishActivityRunnable;
    private TextView mPaymentAmountTv;

    private int mPaymentRetryCount = 0;
    private int mH5PaymentRetryCount = 0;
    private CheckBox mCbSelectDiscount;
    private TextView mTvDiscountText;
    private RelativeLayout mRlDiscountContainer;
    private ImageView mIvDiscountImg;

    /**
     * Stays null until the discount reply arrives, and is set back to null if that request fails.
     * The checkbox listener does nothing while it is null.
     */
    private DiscountModel mDiscountModel;

    private boolean mIsSingleModePay;
    // 支付状态
    private String mPayStatus = PayResultModel.STATUS_CANCEL;

    /**
     * Non-null only while the discount checkbox is checked. It is sent with each charge request.
     */
    private String disToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(this, "activity_payment"));
        ImageView mToolbarCloseIv = (ImageView) findViewById(Utils.getViewId(this, "iv_close_toolbar"));
        TextView mGameNameTv = (TextView) findViewById(Utils.getViewId(this, "tv_game_name"));
        TextView mProductNameTv = (TextView) findViewById(Utils.getViewId(this, "tv_product_name"));
        mPaymentAmountTv = (TextView) findViewById(Utils.getViewId(this, "tv_payment_account"));

        mToolbarCloseIv.setOnClickListener(this);

        View mAlipayLy = findViewById(Utils.getViewId(this, "rl_payment_alipay"));
        View mWechatLy = findViewById(Utils.getViewId(this, "rl_payment_wechat"));
        View mQpayLy = findViewById(Utils.getViewId(this, "rl_payment_qq"));
        View mWalletLy = findViewById(Utils.getViewId(this, "rl_payment_dyd_wallet"));
        mCbSelectDiscount = (CheckBox) findViewById(Utils.getViewId(this, "cb_select_discount"));
        mTvDiscountText = (TextView) findViewById(Utils.getViewId(this, "tv_discount_description"));
        mRlDiscountContainer = (RelativeLayout) findViewById(Utils.getViewId(this, "rl_discount_container"));
        mIvDiscountImg = (ImageView) findViewById(Utils.getViewId(this, "iv_discount_img"));

        mAlipayLy.setOnClickListener(this);
        mWechatLy.setOnClickListener(this);
        mQpayLy.setOnClickListener(this);
        mWalletLy.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            mGameName = intent.getStringExtra("gameName");
            mTradeNo = intent.getStringExtra("tradeNo");
            mItemName = intent.getStringExtra("itemName");
            // Missing extras fall back to 0 or false, and missing strings stay null.
            mItemCount = intent.getLongExtra("itemCount", 0L);
            mItemPriceInCent = intent.getLongExtra("itemPriceInCent", 0L);
            mTotalMoneyInCent = intent.getLongExtra("totalMoneyInCent", 0L);
            mDiscountInfo = intent.getStringExtra("discountInfo");
            mIsSingleModePay = intent.getBooleanExtra("isSingleModePay", false);
        }
        if (!Utils.isNull(mGameName)) {
            mGameNameTv.setText("" + mGameName);
        } else {
            mGameNameTv.setText("游戏充值");
        }
        mProductNameTv.setText(mItemName + " x" + mItemCount);
        // Amounts are in cents: a total of 1990 passes 19.9 to formatTo2Digits, and "元" is
        // appended.
        mPaymentAmountTv.setText(Utils.formatTo2Digits((double) mTotalMoneyInCent / 100.0) + "元");

        mFinishActivityReceiver = new FinishActivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_RECEIVER_FINISH_PAYMENT_PAGE);
        // Registered here and unregistered in onDestroy, so the page can be closed by broadcast
        // while it exists.
        registerReceiver(mFinishActivityReceiver, intentFilter);

        initPaymentChannelHintText();
        // Keeps the amount text and disToken in step with the checkbox. initDiscountView's
        // setChecked(true) also triggers this listener, so the discounted price shows as soon as
        // an offer loads.
        mCbSelectDiscount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mDiscountModel != null) {
                    if(isChecked) {
                        // Example: originalPrice 1000 and discountPrice 200 show 10.0 (struck
                        // through), three spaces, then 8.0 formatted, followed by "元".
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(
                                Utils.formatTo2Digits((double)(mDiscountModel.getOriginalPrice()) / 100.0) + "元");
                        spannableString.setSpan(new StrikethroughSpan(), 0,
                                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.append("   ");
                        spannableString.append(Utils.formatTo2Digits((double) (mDiscountModel.getOriginalPrice() - mDiscountModel.getDiscountPrice()) / 100.0));
                        spannableString.append("元");
                        mPaymentAmountTv.setText(spannableString);
                        disToken = mDiscountModel.getToken();
                    } else {
                        mPaymentAmountTv.setText(Utils.formatTo2Digits((double)mDiscountModel.getOriginalPrice() / 100.0) + "元");
                        disToken = null;
                    }
                }
            }
        });

        // The discount reply dismisses this dialog in either branch of networkCallback.
        showWaitingNetworkResultDialog();
        loadDiscountData();
    }

    private void loadDiscountData() {
        new DiscountNetwork2(this, this, REQUEST_GET_DISCOUNT_INFO)
                .getDiscountInfo(mTotalMoneyInCent, mPayChannel, mTradeNo, mItemName, mItemCount, mItemPriceInCent, mDiscountInfo, mIsSingleModePay);
    }

    /**
     * A delay of 0 sends the check right away. Any other delay posts it on the main-looper
     * handler, which onDestroy clears.
     */
    private void checkH5Charge(long delay) {
        if(delay == 0) {
            new ChargeNetwork2(this, this, REQUEST_CHECK_CHARGE).checkWxh5Charge(mOrderNo);
        } else {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ChargeNetwork2(DydPaymentActivity.this, DydPaymentActivity.this, REQUEST_CHECK_CHARGE).checkWxh5Charge(mOrderNo);
                }
            }, delay);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed without calling super, so the page stays open until the delayed finish
        // scheduled by handleFinishRequest runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            handleFinishRequest(false);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon skips both the 500 ms throttle and the in-payment check, so it always
        // works.
        if (id == Utils.getViewId(this, "iv_close_toolbar")) {
            // 退出支付
            handleFinishRequest(false);
        } else if (isOperationFrequencyOkay(500)) {
            int alipayViewId = Utils.getViewId(this, "rl_payment_alipay");
            int wechatViewId = Utils.getViewId(this, "rl_payment_wechat");
            int qqViewId = Utils.getViewId(this, "rl_payment_qq");
            int walletViewId = Utils.getViewId(this, "rl_payment_dyd_wallet");

            // This check comes before all other branches, so the discount row cannot be toggled
            // during a payment either.
            if (isAlreadyInPayment) {
                DydToast.toastShort(this, "请完成正在支付的订单");
            } else if(id == alipayViewId || id == wechatViewId || id == qqViewId) {
                // Starts with TYPE_ALIPAY and is overridden for the QQ and WeChat rows.
                mPayChannel = PayResultModel.TYPE_ALIPAY;
                if (id == qqViewId) {
                    mPayChannel = PayResultModel.TYPE_QPAY;
                } else if (id == wechatViewId) {
                    mPayChannel = PayResultModel.TYPE_WXH5;
                }

                showWaitingNetworkResultDialog();
                // Set before the request goes out, so a second tap during the round trip only
                // shows the toast.
                isAlreadyInPayment = true;
                new ChargeNetwork2(this, this, REQUEST_GENERATE_CHARGE_INFO)
                        .getRechargeInfo(mTotalMoneyInCent, mPayChannel, mTradeNo, mItemName, mItemCount, mItemPriceInCent, mDiscountInfo, mIsSingleModePay, disToken);
            } else if (id == walletViewId) {
                // 第一弹钱包支付
                if (!Utils.isDydAppInstalled(this)) {
                    // Without the Dyd app, the wallet row only opens the download page and
                    // requests no charge.
                    isAlreadyInPayment = false;
                    jumpToDydDownloadPage();
                } else {
                    showWaitingNetworkResultDialog();
                    isAlreadyInPayment = true;
                    mPayChannel = PayResultModel.TYPE_DYD_WALLET;
                    new ChargeNetwork2(this, this, REQUEST_GENERATE_CHARGE_INFO)
                            .getRechargeInfo(mTotalMoneyInCent, mPayChannel, mTradeNo, mItemName, mItemCount, mItemPriceInCent, mDiscountInfo, mIsSingleModePay, disToken);
                }
            } else if(id == Utils.getViewId(this, "rl_discount_container")) {
                // A tap anywhere on the discount row toggles the checkbox, which fires the
                // listener that updates the price and token.
                if(mCbSelectDiscount != null) {
                    boolean isPrevChecked = mCbSelectDiscount.isChecked();
                    mCbSelectDiscount.setChecked(!isPrevChecked);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Dismissing here means the dialog is gone when an external payment app covers this page.
        dismissProgressDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For the wxh5 channel, the result is checked whenever the user returns to the page. On
        // the first resume mPayChannel is still null, so no check is sent.
        if (PayResultModel.TYPE_WXH5.equals(mPayChannel)) {
            checkH5Charge(0);
        }
    }

    @Override
    public void networkCallback(Object jsonResult, int httpCode, int requestTag) {
        // Replies that arrive after finish() has started are dropped.
        if (isFinishing()) return;
        JsonData<ChargeModel> jsonData = (JsonData) jsonResult;
        // These two business codes are checked before httpCode and whatever the tag. Each shows a
        // dialog with the server message and re-enables the channel rows.
        if (jsonData != null && jsonData.getCode() == Constants.CODE_RECHARGESINGLEFAIL) {
            requestTipsDialog dialog = new requestTipsDialog(this,
                    getString(Utils.getStringlId(this, "rechargefail")), jsonData.getMessage());
            dialog.show();
            dismissProgressDialog();
            isAlreadyInPayment = false;

        } else if (jsonData != null && jsonData.getCode() == Constants.CODE_RECHARGEMONTHFAIL) {
            requestTipsDialog dialog = new requestTipsDialog(this,
                    getString(Utils.getStringlId(this, "rechargefail")), jsonData.getMessage());
            dialog.show();

            dismissProgressDialog();
            isAlreadyInPayment = false;
        } else if (httpCode != 200) {
            // handle retry request from server
            if (requestTag == REQUEST_GET_PAYMENT_RESULT) {
                // Example: after three failed polls the counter is 3, so the fourth failure stops
                // retrying, marks the payment failed and forces the page to close.
                if (mPaymentRetryCount < MAX_PAYMENT_RETRY_COUNT) {
                    mPaymentRetryCount++;
                    getPaymentResultFromServer(REQUEST_PAYMENT_RESULT_RETRY_INTERVAL);
                } else {
                    dismissProgressDialog();
                    mPayStatus = PayResultModel.STATUS_FAILURE;
                    handleFinishRequest(true);
                }
            } else if (requestTag == REQUEST_GENERATE_CHARGE_INFO) {
                // A failed charge request just re-enables the channel rows, so the user can try
                // again.
                dismissProgressDialog();
                isAlreadyInPayment = false;
            } else if(requestTag == REQUEST_GET_DISCOUNT_INFO) {
                // Without an offer, initDiscountView hides the discount row.
                dismissProgressDialog();
                mDiscountModel = null;
                initDiscountView();
            } else if(requestTag == REQUEST_CHECK_CHARGE) {
                // H5 checks get only one retry before the payment is reported as failed.
                if(mH5PaymentRetryCount < MAX_H5_PAYMENT_RETRY_COUNT) {
                    mH5PaymentRetryCount++;
                    checkH5Charge(REQUEST_PAYMENT_RESULT_RETRY_INTERVAL);
                } else {
                    dismissProgressDialog();
                    mPayStatus = PayResultModel.STATUS_FAILURE;
                    handleFinishRequest(true);
                }
            }
        } else {
            // code == 200
            // handle success requests.
            dismissProgressDialog();
            // An HTTP 200 reply can still report an unpaid charge in its code. Such replies use
            // the same single-retry budget as HTTP failures.
            if(requestTag == REQUEST_CHECK_CHARGE) {
                JsonData<ChargeModel> jRet = (JsonData<ChargeModel>) jsonResult;

                if(jRet.getCode() == Constants.CODE_SUCCESS) {
                    DydToast.toastShort(this, "支付成功");
                    mPayStatus = PayResultModel.STATUS_SUCCESS;
                    handleFinishRequest(false);
                } else {
                    if(mH5PaymentRetryCount < MAX_H5_PAYMENT_RETRY_COUNT) {
                        mH5PaymentRetryCount++;
                        checkH5Charge(REQUEST_PAYMENT_RESULT_RETRY_INTERVAL);
                    } else {
                        dismissProgressDialog();
                        DydToast.toastShort(this, "支付失败");
                        mPayStatus = PayResultModel.STATUS_FAILURE;
                        handleFinishRequest(true);
                    }
                }
            } else if (requestTag == REQUEST_GENERATE_CHARGE_INFO) {
                JsonData<ChargeModel> jRet = (JsonData<ChargeModel>) jsonResult;
                String chargeInfo = jRet.getData().getCharge();
                // 从 charge 信息中解析订单号
                Pattern pattern = Pattern.compile("\"order_no\":\"(.*?)\"");
                // Takes the first order_no value from the raw charge text. Example:
                // {"order_no":"A123","amount":100} gives A123. If there is no match, mOrderNo
                // keeps its previous value.
                Matcher matcher = pattern.matcher(chargeInfo);
                if (matcher.find()) {
                    mOrderNo = matcher.group(1);
                }

                onChargeInfoReturned(chargeInfo);
            } else if (requestTag == REQUEST_GET_PAYMENT_RESULT) {
                JsonData<PayResultModel> jRet = (JsonData<PayResultModel>) jsonResult;
                // 弹出 Toast 显示服务端返回的信息
                if (!Utils.isNull(jRet.getMessage())) {
                    DydToast.toastShort(this, "" + jRet.getMessage());
                }
                PayResultModel model = jRet.getData();
                if (model == null) {
                    model = new PayResultModel();
                }
                // Success comes from the reply's result string. A null data payload is replaced
                // with an empty model, so the broadcast always carries a result.
                if ("success".equals(jRet.getResult())) {
                    model.setIsSuccess(true);
                    mPayStatus = PayResultModel.STATUS_SUCCESS;
                } else {
                    model.setIsSuccess(false);
                    mPayStatus = PayResultModel.STATUS_FAILURE;
                }
                mPayResult = model;

                // Blocks any new channel click during the five seconds before the page finishes.
                isAlreadyInPayment = true;

                handleFinishRequest(true);
            } else if(requestTag == REQUEST_GET_DISCOUNT_INFO) {
                JsonData<DiscountModel> jRet = (JsonData<DiscountModel>) jsonResult;
                // The model may be null. initDiscountView handles that by hiding the row.
                mDiscountModel = jRet.getData();

                initDiscountView();
            }
        }
    }

    // 判断优惠信息是否显示
    private void initDiscountView() {
        // The row shows only when both prices are positive. The row's click listener is attached
        // only here, so a hidden row never toggles the checkbox.
        if (mDiscountModel == null || mDiscountModel.getDiscountPrice() <= 0 || mDiscountModel.getOriginalPrice() <= 0) {
            mRlDiscountContainer.setVisibility(View.GONE);
            return;
        }
        mRlDiscountContainer.setVisibility(View.VISIBLE);

        if(!Utils.isNull(mDiscountModel.getDiscountUrl())) {
            VolleySingleton.getInstance(this).getImageLoader().get(mDiscountModel.getDiscountUrl(), new AvatarImageListener(mIvDiscountImg));
        }

        mRlDiscountContainer.setOnClickListener(this);

        mTvDiscountText.setText(mDiscountModel.getDiscountDescription());
        // Checking the box here applies the discount by default through the checkbox listener.
        mCbSelectDiscount.setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 支付 SDK 回调
        if (requestCode == DydPay.REQUEST_CODE_PAYMENT) {
            // Replies with no extras are ignored, so the page stays in payment mode.
            if (data == null || data.getExtras() == null) return;

            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");

                // Any outcome except success re-enables the channel rows. The status set below is
                // reported only when the page is later closed.
                if (!"success".equals(result)) {
                    isAlreadyInPayment = false;
                }

                if ("invalid".equals(result)) {
                    // 显示未安装客户端的提示信息
                    if (PayResultModel.TYPE_ALIPAY.equals(mPayChannel)) {
                        DydToast.toastShort(this, "未检测到支付宝客户端");
                    } else if (PayResultModel.TYPE_WECHAT.equals(mPayChannel) || PayResultModel.TYPE_WXH5.equals(mPayChannel)) {
                        DydToast.toastShort(this, "未检测到微信客户端");
                    } else if (PayResultModel.TYPE_QPAY.equals(mPayChannel)) {
                        DydToast.toastShort(this, "未检测到QQ客户端");
                    } else if(PayResultModel.TYPE_DYD_WALLET.equals(mPayChannel)) {
                        DydToast.toastShort(this, "未检测到第一弹最新客户端");
                    }
                    mPayStatus = PayResultModel.STATUS_CANCEL;
                } else if ("cancel".equals(result)) {
                    DydToast.toastShort(this, "支付已取消");
                    mPayStatus = PayResultModel.STATUS_CANCEL;
                } else if ("fail".equals(result)) {
                    DydToast.toastShort(this, "支付遇到问题，请稍后再试");
                    mPayStatus = PayResultModel.STATUS_FAILURE;
                } else {
                    // 支付结果正确回调，业务层获取支付结果
                    if (!Utils.isNull(mOrderNo)) {
                        // Polls only when a charge reply gave an order number, because the poll is
                        // keyed by it.
                        showWaitingPayResultDialog();

                        // 设置请求保护时间
                        isOperationFrequencyOkay(AUTO_FINISH_ACTIVITY_INTERVAL);
                        // 延迟请求
                        getPaymentResultFromServer(DEFAULT_REQUEST_PAYMENT_RESULT_INTERVAL);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_DYD_APP_OAUTH_PAYMENT || requestCode == REQUEST_CODE_DYD_APP_DYD_WALLET_PAYMENT) {
            // 第一弹客户端支付回调
            isAlreadyInPayment = false;
            // Both Dyd app request codes re-enable the channel rows first. A missing payload
            // counts as a failure.
            if (data == null || data.getExtras() == null) {
                DydToast.toastShort(this, "支付未完成，请重新尝试");
                mPayStatus = PayResultModel.STATUS_FAILURE;
            } else {
                boolean isPayOk = data.getBooleanExtra("isSuccess", false);
                if (isPayOk) {
                    // 显示进度条转圈, 展示支付结果
                    showWaitingPayResultDialog();

                    // 请求保护时间
                    isOperationFrequencyOkay(AUTO_FINISH_ACTIVITY_INTERVAL);
                    // 获取支付结果
                    getPaymentResultFromServer(DEFAULT_REQUEST_PAYMENT_RESULT_INTERVAL);
                } else {
                    DydToast.toastShort(this, "支付未完成，请重新尝试");
                    mPayStatus = PayResultModel.STATUS_FAILURE;
                }
            }
        }
    }

    /**
     * Posts a single result poll on the main-looper handler, using the 1500 ms default in place of
     * a negative delay. networkCallback calls this again for retries, and onDestroy cancels any
     * pending poll.
     */
    private void getPaymentResultFromServer(long delayMills) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new PaymentNetwork2(DydPaymentActivity.this, DydPaymentActivity.this, REQUEST_GET_PAYMENT_RESULT)
                        .getPaymentResult(mOrderNo);
            }
        }, delayMills < 0 ? DEFAULT_REQUEST_PAYMENT_RESULT_INTERVAL : delayMills);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFinishActivityReceiver != null) {
            unregisterReceiver(mFinishActivityReceiver);
        }
        // Removes pending polls, H5 checks and the delayed finish, so none of them runs after
        // destruction.
        getHandler().removeCallbacksAndMessages(null);

        mFinishActivityReceiver = null;
        mFinishActivityRunnable = null;
        // Once this is null, a later getHandler call builds a new handler.
        mHandler = null;
    }

    /**
     * Lazily creates a handler on the main looper, so posted work always runs on the UI thread.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * Builds the runnable once. Its existence is the marker handleFinishRequest uses to ignore
     * repeated non-forced closes.
     */
    private Runnable getFinishActivityRunnable() {
        if (mFinishActivityRunnable == null) {
            mFinishActivityRunnable = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
        }
        return mFinishActivityRunnable;
    }


    /**
     * Builds the dialog once and reuses it. Both show methods overwrite the message that is set
     * here.
     */
    private ProgressDialog getProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, Utils.getStyleId(this, "DydGameDialogTheme"));
            mProgressDialog.setMessage(getResources().getString(Utils.getStringlId(this, "entering_app_text")));
        }
        return mProgressDialog;
    }

    /**
     * Safe to call when no dialog has been built or none is showing, which networkCallback relies
     * on in every branch.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Cancelable, so the user can dismiss the wait for a network reply.
     */
    private void showWaitingNetworkResultDialog() {
        if (getProgressDialog() != null) {
            getProgressDialog().setMessage("正在请求网络");
            getProgressDialog().setCancelable(true);
            getProgressDialog().show();
        }
    }

    /**
     * Cannot be canceled by back or by an outside touch, so verification cannot be dismissed while
     * the result poll is pending.
     */
    private void showWaitingPayResultDialog() {
        if (getProgressDialog() != null) {
            getProgressDialog().setMessage("正在验证支付结果");
            getProgressDialog().setCancelable(false);
            getProgressDialog().setCanceledOnTouchOutside(false);
            getProgressDialog().show();
        }
    }

    /**
     * Without the Dyd app, the WeChat, QQ and wallet hints are replaced by the install hint. Each
     * view is null-checked, so a layout without one of them still works.
     */
    private void initPaymentChannelHintText() {
        boolean isInstalled = Utils.isDydAppInstalled(this);
        if (!isInstalled) {
            TextView wxHintTv = (TextView) findViewById(Utils.getViewId(this, "tv_pay_method_wechat_hint"));
            TextView qqHintTv = (TextView) findViewById(Utils.getViewId(this, "tv_pay_method_qq_hint"));
            TextView dydQbHintTV = (TextView) findViewById(Utils.getViewId(this, "tv_pay_method_dyd_wallet_hint"));

            int hintId = Utils.getStringlId(this, "install_dyd_to_pay_hint");
            if (wxHintTv != null) wxHintTv.setText(hintId);
            if (qqHintTv != null) qqHintTv.setText(hintId);
            if (dydQbHintTV != null) dydQbHintTV.setText(hintId);
        }
    }

    /**
     * Opens the download page inside WebViewActivity rather than an external browser.
     */
    private void jumpToDydDownloadPage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "http://www.payapp.example/download");
        startActivity(intent);
    }

    /**
     * The wallet channel goes to the Dyd app's wallet activity, and every other channel goes to
     * DydPay.createPayment. The results of both come back through onActivityResult.
     */
    private void onChargeInfoReturned( String chargeInfo) {
        if(PayResultModel.TYPE_DYD_WALLET.equals(mPayChannel)) {
            if (!Utils.isNull(mPayChannel)) {
                if (Utils.isDydAppInstalled(this)) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("paymentChannel", mPayChannel);
                        intent.putExtra("gameName", mGameName);
                        intent.putExtra("itemName", mItemName);
                        intent.putExtra("itemCount", mItemCount);
                        // The wallet receives the total minus the discount only while the checkbox
                        // is checked. Example: 1000 with a discount of 200 sends 800.
                        if(mDiscountModel != null && mCbSelectDiscount.isChecked()) {
                            intent.putExtra("totalMoneyInCent", mTotalMoneyInCent - mDiscountModel.getDiscountPrice());
                        } else {
                            intent.putExtra("totalMoneyInCent", mTotalMoneyInCent);
                        }

                        intent.putExtra("chargeInfo", "" + chargeInfo);
                        intent.putExtra("orderNo", mOrderNo);
                        // The current time in milliseconds gives each launch a distinct
                        // uniqueCode.
                        intent.putExtra("uniqueCode", "" + System.currentTimeMillis());

                        if (PayResultModel.TYPE_DYD_WALLET.equals(mPayChannel)) {
                            intent.setClassName(Constants.DYD_PACKAGE_NAME, Constants.DYD_WALLET_PAYMENT_FULL_NAME);
                            startActivityForResult(intent, REQUEST_CODE_DYD_APP_DYD_WALLET_PAYMENT);
                        }
                    } catch (Exception e) {
                        // Any failure to start the wallet activity, for example when the installed
                        // Dyd app lacks it, shows an upgrade toast and opens the download page.
                        DydToast.toastShort(getApplicationContext(), getString(Utils.getStringlId(this, "upgrade_dyd_app_toast")));
                        jumpToDydDownloadPage();
                    }
                } else {
                    // When the Dyd app is missing at this point, the bundled plugin installer is
                    // tried instead.
                    jumpToInstallPayPlugin();
                }
            }
        } else {
            // In this branch isAlreadyInPayment stays true until onActivityResult receives a
            // non-success result.
            DydPay.createPayment(this, chargeInfo);
        }
    }

    /**
     * Copies the bundled plugin APK to local storage and opens it with the package-archive MIME
     * type. If the copy fails, it falls back to the download page.
     */
    private void jumpToInstallPayPlugin() {
        if(copyApkFromAssets(this, "dyd_pay_plugin.apk", getCopyLocalPath(this) + "/dyd_pay_plugin.apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(getCopyLocalPath(this) + "/dyd_pay_plugin.apk")), "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            jumpToDydDownloadPage();
        }
    }

    // 获取拷贝文件本地路径
    public String getCopyLocalPath(Context context) {
        // Uses the app's external files directory when storage is mounted and the directory exists
        // or can be created. Otherwise it uses internal storage.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File copyDir = context.getExternalFilesDir(null);
            if (copyDir != null && (copyDir.exists() || copyDir.mkdirs())) {
                return copyDir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    // 从asset中拷贝安装包
    public boolean copyApkFromAssets(Context context, String fileName, String path) {
        // Returns true only when the whole asset was copied without an IOException.
        boolean copyIsFinish = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File file = new File(path);
            // FileOutputStream truncates any earlier copy, so an existing file is overwritten.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i;
            // Copies in 1 KB chunks until read reports the end of the stream.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }

    /**
     * Without a server result, builds one from the launch order fields plus mOrderNo and
     * mPayStatus. isSuccess is true only for STATUS_SUCCESS.
     */
    private void sendPaymentBroadcast() {
        if (mPayResult == null) {
            mPayResult = new PayResultModel(mTotalMoneyInCent, mPayChannel, mTradeNo, mItemName, mItemCount, mItemPriceInCent, mDiscountInfo, mIsSingleModePay, PayResultModel.STATUS_CANCEL);
            if (!Utils.isNull(mOrderNo)) {
                mPayResult.setOrderId(mOrderNo);
            }
            mPayResult.setStatus(mPayStatus);
            mPayResult.setIsSuccess(PayResultModel.STATUS_SUCCESS.equals(mPayStatus));
        }
        Intent intent = new Intent(Constants.ACTION_RECEIVER_PAYMENT_CALLBACK);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("payResult", mPayResult);
        sendBroadcast(intent);
    }

    /**
     * Accepts an action only if at least millSec has passed since the last accepted one, and only
     * then records the time. onActivityResult calls it with 5000 just to stamp that time, ignoring
     * the result.
     */
    private boolean isOperationFrequencyOkay(long millSec) {
        long timeMill = System.currentTimeMillis();
        if ((timeMill - lastRequestedTime) < millSec) {
            return false;
        }
        lastRequestedTime = timeMill;
        return true;
    }

    private void handleFinishRequest(boolean isForceClose) {
        // Example: the first back press sends a broadcast and schedules finish in 5 s, and a
        // second press does nothing. A later forced close, such as a server result, broadcasts
        // again and schedules another finish.
        if (isForceClose || (mFinishActivityRunnable == null)) {
            sendPaymentBroadcast();
            getHandler().postDelayed(getFinishActivityRunnable(), AUTO_FINISH_ACTIVITY_INTERVAL);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Closes the page at once on ACTION_RECEIVER_FINISH_PAYMENT_PAGE, without sending a payment
     * broadcast.
     */
    class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_RECEIVER_FINISH_PAYMENT_PAGE.equals(action)) {
                finish();
            }
        }
    }
}
