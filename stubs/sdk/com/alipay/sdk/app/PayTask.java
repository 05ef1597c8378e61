// Stand-in for the Alipay SDK's PayTask: no payment is made; every request answers "cancelled by the user".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Result in Alipay's "key={value};..." form: resultStatus 6001 (cancelled), memo 用户取消, empty result. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
