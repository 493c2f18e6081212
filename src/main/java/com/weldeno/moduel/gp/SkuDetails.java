/*
 * Parses one product-details JSON string into id, display price, price in micro-units, currency
 * code, title and description.
 */
package com.weldeno.moduel.gp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情, 由计费服务getSkuDetails返回的JSON解析
 */
public class SkuDetails {
    String mSku;
    String mPrice;
    long mPriceAmountMicros;
    String mPriceCurrencyCode;
    String mTitle;
    String mDescription;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Malformed JSON throws JSONException to the caller. Missing keys give "" for the strings
        // and 0 for price_amount_micros.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        // Micro-units are millionths of the currency unit, so 1990000 means 1.99.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }

    public String getPrice() { return mPrice; }

    public long getPriceAmountMicros() { return mPriceAmountMicros; }

    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }

    public String getTitle() { return mTitle; }

    public String getDescription() { return mDescription; }
}
