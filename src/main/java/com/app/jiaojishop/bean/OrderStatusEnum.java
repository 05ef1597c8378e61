/*
 * Turns a server status code into a Chinese label by position: the code is the constant's ordinal,
 * so the declaration order is the protocol, and inserting, removing or reordering a constant
 * shifts every later code. A code below 0 or above 22 makes values()[status] throw
 * ArrayIndexOutOfBoundsException.
 */
package com.app.jiaojishop.bean;

/** Order states in the server's code order: values()[status]. */
public enum OrderStatusEnum {
    CANCELED("已取消"),            // 0
    UNPAID("待支付"),              // 1
    PAY_CONFIRMING("支付确认中"),   // 2
    WAIT_ACCEPT("待接单"),          // 3
    ACCEPTED("已接单"),             // 4
    WAIT_SENDER("待配送员接单"),     // 5
    WAIT_PICKUP("待取货"),          // 6
    SENDING("配送中"),              // 7
    ARRIVED("已送达"),              // 8
    WAIT_CONFIRM("待确认收货"),      // 9
    FINISHED("已完成"),             // 10
    REFUND_APPLIED("申请退款中"),    // 11
    REFUND_AUDITING("退款审核中"),   // 12
    REFUND_AGREED("已同意退款"),     // 13
    REFUNDING("退款处理中"),         // 14
    REFUNDED("已退款"),             // 15
    REFUND_REFUSED("拒绝退款"),      // 16
    SHOP_REFUSED("商家已拒单"),      // 17
    NEW("新订单"),                  // 18
    SHOP_ACCEPTED("商家已接单"),     // 19
    SENDER_ACCEPTED("配送员已接单"), // 20
    TIMEOUT_CANCELED("超时取消"),    // 21
    CLOSED("已关闭");               // 22

    private final String desc;

    OrderStatusEnum(String desc) {
        this.desc = desc;
    }

    public String desc() {
        return desc;
    }
}
