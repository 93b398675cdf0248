// Stand-in for QQ open pay's response base: api name, serial number and result code (0 = success).
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {

    public String apiName;

    public String serialNumber;

    public int retCode;

    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
