/*
 * A handler's single entry point, which starts the payment.
 */
package com.zaldenix.game.pay.alipay;

public interface IDydAliPayHandler {

    void pay();

}
