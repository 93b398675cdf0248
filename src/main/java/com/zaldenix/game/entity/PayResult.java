/*
 * Read-only outcome of a payment: status and success flags, order and trade identifiers, buyer
 * details, timestamps, and amounts with money in cents.
 */
package com.zaldenix.game.entity;

public interface PayResult {
	
	String getStatus();
	String getTradeNo();	
	boolean getIsSuccess();
	boolean getIsSingleModePay();
	String getData();
	String getMessage();
	String getType();
	String getOrderId();
	String getOrderName();
	String getUserId();	
	String getNickName();
	String getToken();
	String getCreateTime();
	String getPayTime();
	String getOrderDesc();
	String getDiscountInfo();
	long getMoneyInCent();
	long getItemCount();
	long getItemPrice();

}
