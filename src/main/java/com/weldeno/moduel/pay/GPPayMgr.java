/*
 * Runs Play in-app purchases for the game through one static manager that init creates and destory
 * tears down. Setup is asynchronous. Only after it succeeds is purchaseSupported set, the
 * purchases-updated receiver registered and a background inventory query run to feed prices to
 * GPPriceMgr. pay has the server create an order, launches the purchase with that order number as
 * payload, has the server verify the result, reports success to the game and then consumes the
 * item. The activity must forward onActivityResult to handlePayResult, and helper callbacks are
 * dropped once isDispose reports the manager torn down.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.appsflyer.AppsflyerMgr;
import com.weldeno.moduel.gp.IabBroadcastReceiver;
import com.weldeno.moduel.gp.IabHelper;
import com.weldeno.moduel.gp.IabResult;
import com.weldeno.moduel.gp.Inventory;
import com.weldeno.moduel.gp.Purchase;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.PayCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google支付
 */
public class GPPayMgr {
    /**
     * Used as the log tag in this class.
     */
    private static final String TAG = GPPayMgr.class.getSimpleName();
    // 结果返回码
    private static final int RC_REQUEST = 10001;

   
    /**
     * Hosts the purchase UI and the dialogs. dispose sets it to null, which makes isDispose true.
     */
    private Activity activity;
    // GooglePlay服务
    private IabHelper mHelper;
    // 广播监听
    private IabBroadcastReceiver mBroadcastReceiver;
    // 是否支持GP支付
    private boolean purchaseSupported;
    // 游戏支付回调
    private PayCallBack cpPayCallback;
    /**
     * The single live instance. Each static entry point goes through it and either does nothing or
     * reports failure while it is null.
     */
    private static GPPayMgr payMgr;

    private GPPayMgr(final Activity act){
        activity = act;

        // 初始化GP服务
        LogUtil.debugLog(TAG,"startSetup");
        // Setup starts here, and purchaseSupported stays false until the listener reports success,
        // so pay and price queries fail before then.
        mHelper = new IabHelper(act);
        mHelper.enableDebugLogging(true);
        // 开始初始化过程
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtil.debugLog(TAG,"SetupFinished:"+result.isSuccess());

                if (!result.isSuccess()) {
                    return;
                }

                // Setup can finish after destory has run; this check keeps a torn-down manager
                // from registering a receiver or querying.
                if (isDispose()){
                    return;
                }
                // 已成功设定
                purchaseSupported = true;
                // 注册广播
                registerReceiver();
                // 支持GP服务，查询商品Sku
                queryInventoryAsync(false, null);
            }
        });
    }

    /**
     * Listens for the purchases-updated broadcast and reruns the background query, so pending
     * purchases get verified and consumed. If registration throws, the receiver reference is
     * dropped and pending items wait for the next query.
     */
    private void registerReceiver() {
        IabBroadcastReceiver.IabBroadcastListener bl = new IabBroadcastReceiver.IabBroadcastListener() {
            @Override
            public void receivedBroadcast() {
                // 有未消耗商品广播触发，查询商品Sku
                if (isDispose()){
                    return;
                }
                queryInventoryAsync(false, null);
            }
        };

        mBroadcastReceiver = new IabBroadcastReceiver(bl);
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        try {
            activity.registerReceiver(mBroadcastReceiver, broadcastFilter);
        } catch (Exception ex) {
            LogUtil.errorLog(TAG,"registerReceiver:"+ex.getMessage());
            mBroadcastReceiver = null;
        }
    }

    /**
     * byUser marks a query started after a failed purchase. It shows the loading dialog and
     * reports failures to the game, and info must then be non-null because consumePurchases reads
     * info.productId. A background query (byUser false) only updates prices and quietly verifies
     * and consumes pending purchases.
     */
    private void queryInventoryAsync(final boolean byUser,final PayInfo info){
        LogUtil.debugLog(TAG,"queryInventoryAsync byUser:"+byUser);
        if (byUser){
            LoadingDialog.start(activity);
        }

        // isRunning is set before the call and cleared by GPPriceMgr.callFailed or
        // setListPriceInfo, so price requests made meanwhile wait for this query instead of
        // starting another.
        try {
            // 设定正在进行查询操作中
            GPPriceMgr.setIsRunning(true);
            // 查询sku
            mHelper.queryInventoryAsync(GPPriceMgr.getSkus(), new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    LogUtil.debugLog(TAG,"queryInventoryAsync finished, result:"+result+",byUser:"+byUser);

                    if (isDispose()){
                        return;
                    }

                    if (byUser){
                        LoadingDialog.stop();
                    }

                    if (result.isFailure()) {
                        if (byUser){
                            callBackFailed("Query Error:"+result.getMessage());
                        }
                        // 查询skuDetails失败，修改状态
                        GPPriceMgr.callFailed(result.getMessage());
                        return;
                    }

                    // Owned purchases in the inventory are still unconsumed. A user query that
                    // finds none reports error 120. Prices are stored after either branch.
                    List<Purchase> listPurchase = inventory.getAllPurchases();
                    if (listPurchase != null && listPurchase.size() > 0){
                        LogUtil.debugLog(TAG,"queryInventoryAsync has item, byUser:"+byUser);
                        // 可能有未消耗商品，校验服务器订单号
                        verifyDeveloperPayloads(listPurchase,byUser,info);
                    } else {
                        LogUtil.debugLog(TAG,"queryInventoryAsync has no item, byUser:"+byUser);
                        if (byUser){
                            callBackFailed("Query Error (120)");
                        }
                    }
                    // 获取SkuDetails,支持后续sku查询接口
                    GPPriceMgr.setListPriceInfo(inventory.getAllSkuDetails());
                }
            });
        } catch (IabHelper.IabAsyncInProgressException ex) {
            // Thrown when the helper is already busy with an async operation; the pending price
            // request fails as well.
            GPPriceMgr.callFailed(ex.getMessage());
            LogUtil.errorLog(TAG,"queryInventoryAsync ex:"+ex.getMessage());

            if (isDispose()){
                return;
            }

            if (byUser){
                LoadingDialog.stop();
                callBackFailed("Query Error:"+ex.getMessage());
            }
        }
    }

    /**
     * Sends all owned purchases to the server in one call and consumes them only if it accepts. On
     * failure, a user query offers the retry dialog, which reruns this method with the same list.
     * A background query drops the error, leaving the purchases owned until the next query or
     * broadcast.
     */
    private void verifyDeveloperPayloads(final List<Purchase> purchases,final boolean byUser,final PayInfo info){
        LogUtil.debugLog(TAG,"verifyDeveloperPayloads , byUser:"+byUser);

        if (byUser){
            LoadingDialog.start(activity);
        }

        PayRequestApi.verifyOrders(purchases, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray data) {
                // 校验成功
                LogUtil.debugLog(TAG,"verifyDeveloperPayloads success, byUser:"+byUser);
                if (byUser){
                    LoadingDialog.stop();
                }
                consumePurchases(purchases,byUser,info);
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.debugLog(TAG,"verifyDeveloperPayloads failed, error:"+error+",byUser:"+byUser);

                if (byUser){
                    LoadingDialog.stop();
                    retryVerify(error, new Runnable() {
                        @Override
                        public void run() {
                            verifyDeveloperPayloads(purchases,byUser,info);
                        }
                    });
                }
            }
        });
    }

    /**
     * Consumes every verified purchase in one call. For a user query it walks purchases and
     * results by the same index and acts on the first purchase whose SKU equals info.productId. If
     * that one was consumed, the purchase is launched again with retry true; otherwise its error
     * goes to the game. No matching SKU gives error 121. For example, purchases [a, b] with
     * productId b use results[1].
     */
    private void consumePurchases(final List<Purchase> purchases,final boolean byUser, final PayInfo info){
        LogUtil.debugLog(TAG,"consumePurchases , byUser:"+byUser);

        if (byUser){
            LoadingDialog.start(activity);
        }

        try{
            mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    LogUtil.debugLog(TAG,"consumePurchases onConsumeMultiFinished, byUser:"+byUser);

                    if (isDispose()){
                        return;
                    }

                    if (byUser){
                        LoadingDialog.stop();

                        for (int i=0; i<purchases.size(); i++){
                            Purchase p = purchases.get(i);
                            if (!info.productId.equals(p.getSku())){
                                continue;
                            }
                            IabResult result = results.get(i);

                            if (isDispose()){
                                return;
                            }

                            if (result.isSuccess()) {
                                LogUtil.debugLog(TAG,"consumePurchases onConsumeMultiFinished, go to purchase");

                                purchaseFlow(info,true);
                                return;
                            } else {
                                LogUtil.debugLog(TAG,"consumePurchases onConsumeMultiFinished, not go to purchase, error:"+result.getMessage());

                                callBackFailed("Consume Error:"+result.getMessage());
                                return;
                            }
                        }

                        callBackFailed("Consume Error (121)");
                    }
                }
            });
        }catch (IabHelper.IabAsyncInProgressException ex0){
            LogUtil.errorLog(TAG,"verifyDeveloperPayloads error:"+ex0.getMessage());

            if (byUser){
                LoadingDialog.stop();
                callBackFailed("Consume Error:"+ex0.getMessage());
            }
        }
    }

    /**
     * Starts a payment. It stores the game callback, which all later failure reports use, then has
     * the server create the order. The reply must hold the SDK order number at index 0 and the
     * price string at index 1.
     */
    private void getOrder(final PayInfo info ,PayCallBack back){
        LogUtil.debugLog(TAG,"getOrder");

        cpPayCallback = back;

        LoadingDialog.start(activity);
        PayRequestApi.getOrder(1, info, new IRequestListener<List<String>>() {
            @Override
            public void success(List<String> list) {
                LogUtil.debugLog(TAG,"getOrder success");
                LoadingDialog.stop();
                info.sdkOrderNo = list.get(0);// sdk订单号
                info.money = list.get(1);// 价格
                purchaseFlow(info, false);
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.debugLog(TAG,"getOrder error:"+error);
                LoadingDialog.stop();
                // The server message is shown to the user as a toast and also passed to the game.
                CHToast.show(activity,error);
                callBackFailed(error);
            }
        });
    }

    /**
     * retry is only logged. The SDK order number is sent as the developer payload, and the success
     * path later hands that payload back to the game.
     */
    private void purchaseFlow(final PayInfo info, final boolean retry)  {
        LogUtil.debugLog(TAG,"purchaseFlow, retry:"+retry);

        if (isDispose()){
            return;
        }
        try {
            mHelper.launchPurchaseFlow(activity, info.productId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    LogUtil.debugLog(TAG,"purchaseFlow finished: " + result + ", purchase: " + purchase);

                    if (isDispose()){
                        return;
                    }

                    if (result.isFailure()) {
                        //消耗已有商品
                        if (result.getResponse() == 7) {
                            // Response 7 takes the consume-then-relaunch path: a user query
                            // verifies and consumes owned purchases, then launches this product
                            // again. Any other failure goes straight to the game.
                            queryInventoryAsync(true, info);
                        } else {
                            callBackFailed(result.getMessage());
                        }
                        return;
                    }
                    // 校验开发者订单号，校验服务器订单号
                    verifyDeveloperPayload(purchase,info);
                }
            },info.sdkOrderNo);
        } catch (IabHelper.IabAsyncInProgressException ex) {
            callBackFailed("Purchase Error:"+ex.getMessage());
            LogUtil.errorLog(TAG,"purchaseFlow ex:"+ex.getMessage());
        }
    }

    /**
     * Verifies the one new purchase with the server. On success it logs the purchase event, tells
     * the game and only then consumes the item. On failure the retry dialog reruns verification
     * with the same purchase until the user cancels.
     */
    private void verifyDeveloperPayload(final Purchase purchase, final PayInfo info){
        LogUtil.debugLog(TAG,"verifyDeveloperPayload");

        LoadingDialog.start(activity);
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);

        PayRequestApi.verifyOrders(list, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray data) {
                // 校验成功
                LogUtil.debugLog(TAG,"verifyDeveloperPayload success");

                LoadingDialog.stop();
                // The logged price is info.money divided by 8 when positive and passed through
                // otherwise. "80" gives 10.0, "-5" gives -5.0, and a null or unparsable string
                // leaves 0.0.
                float num = 0.0f;
                try {
                    float money = Float.valueOf(info.money);

                    if(money > 0){
                        num = money / 8;
                    }else{
                        num = money;
                    }

                }
                catch(Exception e)
                {
                    LogUtil.debugLog(TAG, "PayRequestApi.verifyOrders,->success,money string to int error" + e.getMessage());

                }
                // Appsflyer支付记录
                appsflyerPurchase(purchase, String.valueOf(num), data);
                // The game hears of success before consume runs, so a failed consume leaves the
                // item owned, and a later query sends it through verifyDeveloperPayloads and
                // consumePurchases.
                if (cpPayCallback != null){
                    cpPayCallback.success(purchase.getDeveloperPayload());
                }
                // 消耗商品
                consume(purchase);
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.debugLog(TAG,"verifyDeveloperPayload failed:"+error);

                LoadingDialog.stop();
                retryVerify(error, new Runnable() {
                    @Override
                    public void run() {
                        verifyDeveloperPayload(purchase,info);
                    }
                });
            }
        });
    }

    /**
     * Logs the purchase event once for each server entry whose status is 1, so two such entries
     * log it twice. A null array logs nothing, and an entry that fails to parse is skipped.
     */
    private void appsflyerPurchase(Purchase purchase, String price, JSONArray jArr){
        LogUtil.debugLog(TAG,"appsflyerPurchase...");

        if (jArr == null){
            return;
        }

        for (int i=0; i<jArr.length(); i++){
            try {
                JSONObject obj = jArr.getJSONObject(i);
                if (obj != null && obj.optInt("status") == 1){
                    LogUtil.debugLog(TAG,"appsflyerPurchase success");
                    AppsflyerMgr.puchase(activity,
                            purchase.getSku(),
                            price,
                            purchase.getOrderId(),
                            purchase.getDeveloperPayload()
                    );
                }
            }catch (JSONException ex) {

            }
        }
    }

    /**
     * Consumes one purchase. The outcome is only logged and never reaches the game, which has
     * already been told success.
     */
    private void consume(final Purchase purchase){
        LogUtil.debugLog(TAG,"consume purchase:"+purchase);
        if (isDispose()){
            return;
        }

        try {
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (isDispose()){
                        return;
                    }
                    if (result.isSuccess()) {
                    }
                }
            });
        }catch (IabHelper.IabAsyncInProgressException ex) {
            LogUtil.errorLog(TAG,"consume ex:"+ex.getMessage());
        }
    }

    /**
     * The back action is overridden to do nothing, so the user must choose. OK dismisses the
     * dialog and runs retryAction; cancel dismisses it and reports the original error to the game.
     */
    private void retryVerify(final String error,final Runnable retryAction){
        final CHAlertDialog dialog = new CHAlertDialog(activity) {
            @Override
            public void handleBackAction() {
                // 不处理
            }
        };
        dialog.show();
        dialog.setTitle(ViewUtil.getString(activity,"ch_gp_verify_dialog_title"));
        dialog.setContent(ViewUtil.getString(activity,"ch_gp_verify_dialog_content")+"("+error+")");
        dialog.setOkButton(ViewUtil.getString(activity,"ch_gp_verify_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (retryAction != null){
                    retryAction.run();
                }
            }
        });
        dialog.setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                callBackFailed(error);
            }
        });
    }

    /**
     * cpPayCallback is null until the first getOrder; failures reported before then are dropped.
     */
    private void callBackFailed(String error){
        if(cpPayCallback != null){
            cpPayCallback.failed(error);
        }
    }

    /**
     * True after dispose or while the activity is finishing. The helper and broadcast listeners
     * check it first, so late callbacks do not touch a dead activity or helper.
     */
    private boolean isDispose(){
        return activity == null || activity.isFinishing() || mHelper == null;
    }

    /**
     * Unregisters the receiver, asks the helper to dispose when its pending work finishes and
     * drops the helper reference. activity is cleared even if a step throws.
     */
    private void dispose(){
        LogUtil.debugLog(TAG,"dispose");

        // 解绑广播，清空helper
        try {
            if (mBroadcastReceiver != null && activity != null) {
                activity.unregisterReceiver(mBroadcastReceiver);
            }
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        }catch (Exception ex){
            LogUtil.errorLog(TAG,"dispose:"+ex.getMessage());
        }
        activity = null;
    }

    /**
     * 查询SKU
     */
    public static void queryInventoryAsync(Activity activity){
        if (payMgr==null || !payMgr.purchaseSupported){
            GPPriceMgr.callFailed(ViewUtil.getString(activity,"ch_gp_not_support"));
        } else {
            payMgr.queryInventoryAsync(false,null);
        }
    }

    /**
     * 支付
     */
    public static void pay(Activity activity,final PayInfo info,final PayCallBack back){
        // back is called directly here, so it must be non-null; once both checks pass, getOrder
        // keeps it in cpPayCallback.
        if (!NetworkUtils.isNetworkConnected(activity)){
            back.failed("Network unavailable");
            CHToast.show(activity,"Network unavailable");
        } else if (payMgr==null || !payMgr.purchaseSupported){
            back.failed(ViewUtil.getString(activity,"ch_gp_not_support"));
        } else {
            payMgr.getOrder(info,back);
        }
    }

    /**
     * 支付结果返回
     */
    public static void handlePayResult(Activity activity, int requestCode, int resultCode, Intent data){
        // Must be called from the activity's onActivityResult. It hands the result to the helper,
        // which completes the listener in purchaseFlow. Results are ignored until setup has
        // succeeded.
        if (payMgr==null){
            return;
        }
        if (!payMgr.purchaseSupported){
            return;
        }
        payMgr.mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化GP支付服务
     */
    public static void init(Activity activity){
        // Any earlier manager is disposed first, so its receiver and helper do not outlive it.
        if (payMgr!=null){
            destory();
        }
        payMgr = new GPPayMgr(activity);
    }

    /**
     * 内存清理
     */
    public static void destory(){
        // payMgr is cleared even if it was already null, so later pay calls report not supported.
        if (payMgr!=null){
            payMgr.dispose();
        }
        payMgr = null;
    }
}
