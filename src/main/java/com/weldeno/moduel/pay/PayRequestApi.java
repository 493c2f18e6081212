/*
 * Sends the two payment requests to the server: one creates an order before payment, and the other
 * verifies completed purchases after it. Each method fills a Params object with session, device
 * and payment fields, posts it through HttpClient, and forwards the outcome to an optional
 * listener that is skipped when null. Order creation turns the response map into a two-item list
 * of order number and amount. Verification passes the server's JSON array through unchanged, after
 * listConvertString has serialized the purchases.
 */
package com.weldeno.moduel.pay;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.gp.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PayRequestApi {

    /**
     * 支付订单创建
     *
     * @param payType      支付渠道
     * @param info         支付信息
     * @param listener 请求回调监听 null为不回调
     */
    public static void getOrder(int payType, final PayInfo info, final IRequestListener<List<String>> listener) {

        Params params = new Params();
        params.setPayUrl("pay/orderInfo");
        params.setTokenID();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();
        params.setDeviceNo();
        params.setKV("un", SdkSession.getInstance().getUserName());
        params.setKV("co", info.orderNo);
        params.setKV("pt", payType);
        params.setKV("pi", info.productId);
        params.setKV("ge", info.payExtra);
        params.setKV("gm", info.gameMoney);
        params.setKV("gp", info.gameMoneyName);
        params.setKV("pa", info.priceAmount);
        params.setKV("u", info.priceCode);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                // A success response still counts as a failure unless it carries a non-empty
                // sdk_orderno. A null map or an empty order number falls through to this
                // listener's own failed with code 0.
                if (map != null) {
                    String orderId = map.get("sdk_orderno");
                    String mapMoney = map.get("money");
                    if (!TextUtils.isEmpty(orderId)) {
                        if (listener != null) {
                            List<String> resultList = new ArrayList<>();
                            resultList.add(orderId);
                            // The amount defaults to "1" when the response has no money value, so
                            // the list always holds exactly two items: index 0 is the order number
                            // and index 1 is the amount.
                            String money = TextUtils.isEmpty(mapMoney) ? "1" : mapMoney;
                            resultList.add(money);
                            listener.success(resultList);
                        }
                        // Returns here even when listener is null, so a valid order never reaches
                        // the fallback failure below.
                        return;
                    }
                }
                failed(0, "Unknown response error(1005)");
            }

            @Override
            public void failed(int error, String msg) {
                if (listener != null) {
                    listener.failed(error, msg);
                }
            }
        });
    }


    /**
     * 支付订单校验
     *
     * @param purchases 支付信息列表
     * @param listener  请求回调监听 null为不回调
     */
    public static void verifyOrders(List<Purchase> purchases, final IRequestListener<JSONArray> listener) {

        Params params = new Params();
        params.setPayUrl("pay/verifyOrder");
        params.setTokenID();
        params.setPlatformId();
        params.setDeviceNo();
        params.setServerId();
        params.setSourceInfo(true, false);
        params.setKV("un", SdkSession.getInstance().getUserName());
        // All purchases go as one JSON array string under the oi key.
        params.setKV("oi", listConvertString(purchases));
        HttpClient.postGetJsonArray(params, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray jsonArray) {
                if (listener != null) {
                    listener.success(jsonArray);
                }
            }

            @Override
            public void failed(int error, String msg) {
                if (listener != null) {
                    listener.failed(error, msg);
                }
            }
        });
    }

    /**
     * Builds a JSON array by hand. Each purchase becomes an object whose sign is the signature
     * wrapped in quotes and whose data is the purchase's original JSON inserted as is, not as a
     * string. Two purchases give [{"sign":"s1","data":{...}},{"sign":"s2","data":{...}}], an empty
     * list gives [], and a null list throws.
     */
    private static String listConvertString(List<Purchase> purchases) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            // The comma goes only before the second and later items, so there is no trailing
            // comma.
            if (i > 0) {
                sb.append(",");
            }
            sb.append("{");
            sb.append("\"sign\":\"" + purchase.getSignature() + "\"");
            sb.append(",");
            sb.append("\"data\":" + purchase.getOriginalJson());
            sb.append("}");
        }
        sb.append("]");
        return sb.toString();
    }

}
