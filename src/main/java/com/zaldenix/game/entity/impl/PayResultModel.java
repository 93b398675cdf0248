/*
 * Carries one payment order's details and outcome, implementing PayResult with getters and
 * overriding BaseModel's token setter. The nine-argument constructor fills the order from the
 * values a charge request sends and stamps createTime itself. The no-argument constructor plus
 * setters let the remaining fields be filled afterwards; PaymentNetwork2 registers this class as
 * the type SuccessListener asks JsonUtils to parse replies into. Money fields are longs in cents,
 * and the public string constants give values for the channel type and the order status.
 */
package com.zaldenix.game.entity.impl;

import com.zaldenix.game.entity.PayResult;
import com.zaldenix.game.network.model.BaseModel;
import com.zaldenix.game.util.Utils;

public class PayResultModel extends BaseModel implements PayResult {


    /**
     * Values for the type field naming the payment channel; the constructor stores its chargeType
     * argument there without checking it against these.
     */
    public static final String TYPE_QPAY = "qpay";
    public static final String TYPE_ALIPAY = "newalipay";
    public static final String TYPE_WECHAT = "newwx";
    public static final String TYPE_DYD_WALLET = "wallet";

    /**
     * Values for the status field; the constructor copies its status argument unchecked, so any
     * string can end up here.
     */
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAILURE = "failure";
    public static final String STATUS_CANCEL = "cancel";

    public static final String TYPE_WXH5 = "wxh5";

    private static final long serialVersionUID = -1520901082396831118L;
    private String message;
    /**
     * Starts false and changes only through setIsSuccess; nothing ties it to the status string, so
     * the two are read separately.
     */
    private boolean isSuccess;

    private String token;
    private String data;
    private String orderId;

    private String type;
    private String createTime;
    private String userId;


    private String orderName;
    private String orderDesc;
    private String nickName;
    /**
     * itemPrice and moneyInCent are in cents, matching the constructor's itemPriceInCent and
     * totalMoneyInCent parameters; itemCount is a plain quantity.
     */
    private long itemPrice;
    private long itemCount;
    private String payTime;
    /**
     * Stored as given and never computed from itemPrice times itemCount, so 3 items at 500 cents
     * passed with a total of 1200 keeps 1200.
     */
    private long moneyInCent;
    private String tradeNo;
    private String status;
    private String discountInfo;
    private boolean isSingleModePay;

    public PayResultModel() {
    }

    /**
     * itemName fills both orderName and orderDesc. orderId, token, userId, nickName, message, data
     * and payTime stay null until their setters run, and isSuccess stays false.
     */
    public PayResultModel(long totalMoneyInCent, String chargeType, String tradeNo, String itemName,
                          long itemCount, long itemPriceInCent, String discountInfo,
                          boolean isSingleModePay, String status) {
        moneyInCent = totalMoneyInCent;
        type = chargeType;
        this.tradeNo = tradeNo;
        orderName = itemName;
        orderDesc = itemName;
        itemPrice = itemPriceInCent;
        this.itemCount = itemCount;
        this.discountInfo = discountInfo;
        this.isSingleModePay = isSingleModePay;
        this.status = status;
        // The creation time comes from Utils.getTimestamp() at construction rather than from the
        // caller; setCreateTime can overwrite it later.
        createTime = Utils.getTimestamp();
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public void setIsSingleModePay(boolean isSingleModePay) {
    }

    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemPrice(long itemPrice) {
        this.itemPrice = itemPrice;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMoneyInCent(long moneyInCent) {
        this.moneyInCent = moneyInCent;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Overrides BaseModel.setToken; the PayResult interface declares only getters.
     */
    @Override
    public void setToken(String token) {
        this.token = token;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getCreateTime() {
        return createTime;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public String getDiscountInfo() {
        return discountInfo;
    }

    @Override
    public boolean getIsSuccess() {
        return isSuccess;
    }

    @Override
    public long getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemPrice() {
        return itemPrice;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public long getMoneyInCent() {
        return moneyInCent;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getOrderDesc() {
        return orderDesc;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public String getOrderName() {
        return orderName;
    }

    @Override
    public String getPayTime() {
        return payTime;
    }

    @Override
    public boolean getIsSingleModePay() {
        return isSingleModePay;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getTradeNo() {
        return tradeNo;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getUserId() {
        return userId;
    }

}
