// Stand-in for QQ open pay's API: whether mobile QQ is installed, sending a pay request, and
// reading QQ's callback intent.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(PayApi api);

    void handleIntent(Intent intent, IOpenApiListener listener);
}
