package com.app.jiaojishop.bean;

import java.io.Serializable;
import java.util.List;

/** Goods of the shop: each good (BeenBeanX) with its specifications (BeenBean). */
public class GoodsBean {
    public List<BeenBeanX> been;

    public static class BeenBeanX {
        public String id;
        public String name;
        /** the good's category (ShopGoodsFragment groups by it) */
        public String cateId;
        public String cateName;
        public List<BeenBean> been;

        /** One specification: stock (-1 unlimited), price, discount price, limit (0 none). */
        public static class BeenBean implements Serializable {
            public String id;
            public String name;
            public String allCount;
            public String price;
            public String priceDiscount;
            public String limitCount;
        }
    }
}
