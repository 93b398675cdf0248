// Stand-in for QQ open pay's API factory: gives an IOpenApi that sees whether mobile QQ is
// installed but never reaches it, so no payment is ever made; every callback intent is answered
// as unpaid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, String appId) {
        return new OpenApi(context);
    }

    private static class OpenApi implements IOpenApi {

        private final Context context;

        OpenApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isMobileQQInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isMobileQQSupportApi(String apiName) {
            return isMobileQQInstalled() && "pay".equals(apiName);
        }

        /**
         * The request is sent nowhere, so this returns false.
         */
        @Override
        public boolean execApi(PayApi api) {
            return false;
        }

        /**
         * Answers the listener with an unpaid PayResponse (retCode -1) for any intent.
         */
        @Override
        public void handleIntent(Intent intent, IOpenApiListener listener) {
            PayResponse response = new PayResponse();
            response.apiName = "pay";
            response.retCode = -1;
            response.retMsg = "unpaid";
            response.openId = "";
            listener.onOpenResponse(response);
        }
    }
}
