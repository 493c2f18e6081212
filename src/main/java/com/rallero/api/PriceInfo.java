/*
 * Holds one in-app product's id, price, currency code, title, description and price amount, copied
 * once from a SkuDetails object when constructed.
 */
package com.rallero.api;

import com.weldeno.moduel.gp.SkuDetails;

public class PriceInfo {
    /*
    内购商品productId
     */
    public String productId;
    /*
    内购商品价格
     */
    public String price;
    /*
    内购商品价格币种
     */
    public String priceCurrencyCode;
    /*
    内购商品标题
     */
    public String title;
    /*
    内购商品描述
     */
    public String description;
    /*
    内购商品价格
     */
    public long priceAmount;

    /**
     * A null skuDetails throws NullPointerException at the first getter call.
     */
    public PriceInfo(SkuDetails skuDetails) {
        productId = skuDetails.getSku();
        price = skuDetails.getPrice();
        priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
        // Stored exactly as getPriceAmountMicros returns it, without scaling.
        priceAmount = skuDetails.getPriceAmountMicros();
    }
}
