package com.app.jiaojishop.bean;

import java.util.List;

/** An errand order; payMethod 1 online. */
public class RunOrderDataEntity {
    public String id;
    public String num;
    public String goodOwnName;
    public String goodOwnPhone;
    public String goodOwnAddress;
    public String toAddress;
    public String senderId;
    public String senderPhone;
    public List<GoodsEntity> goods;
    public int payMethod;
    public String strPayMethod;
    public String priceSend;
    public String priceActual;
    public String remark;
    public int status;
    public String strStatus;
    /** "yyyy-MM-dd ..." */
    public String strAddDate;
    /** seconds since the order was placed (900 to pay) */
    public int remainSecond;

    public static class GoodsEntity {
        /** paths separated by '?' */
        public String goodPathUrl;
        public String goodServerUrl;
    }
}
