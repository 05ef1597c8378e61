package com.app.jiaojishop.bean;

public class AliPayData {
    public static class AliPay {
        /** order string for PayTask.pay */
        public String param;
        public String orderTradeNo;
    }
}
