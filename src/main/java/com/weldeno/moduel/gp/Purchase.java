/*
 * Parses one purchase's JSON into order id, product id, developer payload and token. The raw JSON
 * text and the signature are kept unchanged for verification.
 */
package com.weldeno.moduel.gp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔应用内购买: 保留计费服务给出的原始JSON和签名(服务器用它们校验订单)
 */
public class Purchase {
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Stored before parsing, so the exact text passed in is kept for the signature check.
        mOriginalJson = jsonPurchaseInfo;
        // Malformed JSON throws JSONException to the caller. For a missing key, optString gives ""
        // instead of null, so absent fields read as empty.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        // The productId field is what getSku returns.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getSku() { return mSku; }

    public String getOrderId() { return mOrderId; }

    public String getDeveloperPayload() { return mDeveloperPayload; }

    /** 消耗商品时交给计费服务 */
    public String getToken() { return mToken; }

    public String getSignature() { return mSignature; }

    public String getOriginalJson() { return mOriginalJson; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
