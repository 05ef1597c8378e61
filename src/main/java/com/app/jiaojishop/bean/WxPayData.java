/*
 * Pay order answer: the trade number and the signed parameters for the payment request.
 */
package com.app.jiaojishop.bean;

import com.google.gson.annotations.SerializedName;

public class WxPayData {
    public static class WxPay {
        public String orderTradeNo;
        public ParamEntity param;

        public static class ParamEntity {
            public String appid;
            public String partnerid;
            public String prepayid;
            /**
             * package is a Java keyword, so the JSON key maps onto packageX.
             */
            @SerializedName("package")
            public String packageX;
            public String noncestr;
            public String timestamp;
            public String sign;
        }
    }
}
