// Stand-in for QQ open pay's pay response: adds the payer's open id.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {

    public String openId;
}
