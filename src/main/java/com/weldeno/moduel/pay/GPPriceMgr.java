/*
 * Caches the SKU list and the fetched SKU details in static state and serves prices to a single
 * waiting callback. getPriceInfo answers from the cache when it holds details, waits while a query
 * runs, and otherwise starts one through GPPayMgr. The query ends in setListPriceInfo or
 * callFailed, which clear isRunning and fire the callback. Every method synchronizes on the class.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.moduel.gp.SkuDetails;
import com.rallero.api.PriceCallBack;
import com.rallero.api.PriceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/***
 * 管理Google Play商品数据
 */
public class GPPriceMgr {

    /**
     * Only one pending callback is held, and a second request replaces the first. Each success or
     * failure clears it, so it fires at most once.
     */
    private static PriceCallBack callback;
    private static boolean isRunning;
    private static List<SkuDetails> listDetails;
    private static List<String> listSku;


    public synchronized static void setCallBack(PriceCallBack back){
        callback = back;
    }

    public synchronized static void setIsRunning(boolean running){
        isRunning = running;
    }

    /**
     * '["a","b"]' gives [a, b]. "[]" or JSON that cannot be parsed leaves null, and an empty
     * string keeps the old list.
     */
    public synchronized static void setSkus(String json){
        if (TextUtils.isEmpty(json)){
            return;
        }

        List<String> list = null;
        try{
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0; i < jsonArray.length(); i++){
                if (list == null){
                    list = new ArrayList<>();
                }
                list.add(jsonArray.optString(i));
            }
        }catch (Exception ex){

        }
        listSku = list;
    }

    /**
     * A null or empty list counts as failure for the waiting callback.
     */
    public synchronized static void setListPriceInfo(List<SkuDetails> list){
        listDetails = list;

        if (list!=null && list.size()>0){
            // 有数据
            callSuccess();
        } else {
            // 无数据
            callFailed("Price Data is Empty");
        }
    }

    public synchronized static List<String> getSkus(){
        return listSku;
    }

    /**
     * Returns null rather than an empty list when no details are cached.
     */
    private synchronized static List<PriceInfo> getListPriceInfo(){
        List<PriceInfo> list = null;
        if (listDetails!=null && listDetails.size()>0){
            list = new ArrayList<>();
            for (SkuDetails skuDetails : listDetails){
                list.add(new PriceInfo(skuDetails));
            }
        }
        return list;
    }

    public synchronized static void callSuccess(){
        // 完成查询
        setIsRunning(false);

        // 监听回调
        if (callback != null){
            callback.success(getListPriceInfo());
        }
        callback = null;
    }

    public synchronized static void callFailed(String msg){
     // 完成查询
        setIsRunning(false);

        if (callback != null){
            callback.failed(msg);
        }
        callback = null;
    }

    public synchronized static void getPriceInfo(Activity activity, PriceCallBack back){
        // 设定回调
        setCallBack(back);

        // 有数据
        if (listDetails!=null && listDetails.size() > 0){
            callSuccess();
            return;
        }
        // 有查询中
        if (isRunning){
            // The stored callback fires when the running query ends.
            return;
        }
        // 查询
        GPPayMgr.queryInventoryAsync(activity);
    }

    /**
     * Also drops any pending callback without calling it.
     */
    public synchronized static void clear(){
        setIsRunning(false);
        setCallBack(null);

        if (listSku!=null){
            listSku.clear();
            listSku = null;
        }
        if (listDetails!=null){
            listDetails.clear();
            listDetails = null;
        }
    }
}
