// Stand-in for QQ open pay's pay request: the order fields and a check that the required ones
// are set.
package com.tencent.mobileqq.openpay.data.pay;

import android.text.TextUtils;

public class PayApi {

    public String serialNumber;
    public String callbackScheme;
    public String pubAcc;
    public String pubAccHint;
    public long timeStamp;
    public String sigType;
    public String bargainorId;
    public String appId;
    public String nonce;
    public String sig;
    public String tokenId;

    /**
     * True when every field but pubAcc and pubAccHint is set.
     */
    public boolean checkParams() {
        return timeStamp > 0
                && !TextUtils.isEmpty(serialNumber)
                && !TextUtils.isEmpty(callbackScheme)
                && !TextUtils.isEmpty(sigType)
                && !TextUtils.isEmpty(bargainorId)
                && !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(nonce)
                && !TextUtils.isEmpty(sig)
                && !TextUtils.isEmpty(tokenId);
    }
}
