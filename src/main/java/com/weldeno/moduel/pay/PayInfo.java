/*
 * Mutable payment record. The game fills the order and product fields, and getOrder adds
 * sdkOrderNo and money from the server.
 */
package com.weldeno.moduel.pay;

/**
 * 支付
 */

public class PayInfo {
    public String orderNo;
    public String priceCode;
    public long priceAmount;
    public String productId;
    public String sdkOrderNo;
    public String payExtra;
    public int gameMoney;
    public String gameMoneyName;
    public String money;
}
