/*
 * Wraps the network calls made during start-up. initLocation asks the AMap IP-location service for
 * the city and area rectangle in the background and caches them in DataStorage, skipping the call
 * while a recent location is stored; getLocation and getCity read that cache back. initSdk and
 * active are synchronous posts through HttpClient, both reached from a loader's doInBackground.
 * initSdk turns the server reply into an UpdateEntry, and active reports device activation.
 */
package com.weldeno.moduel.init;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.local.DataStorage;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.appsflyer.AppsflyerMgr;
import com.weldeno.moduel.update.UpdateEntry;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class InitRequestApi {
    private static final String AMAP_KEY = "YOUR_AMAP_KEY";
    /**
     * AMap REST endpoint for IP-based location; the key is appended as the query value.
     */
    private static final String AMAP_LOCATION_URL = "http://restapi.amap.com/v3/ip?key=";

    public static void initLocation(final Context context) {
        String[] location = getLocation(context);
        // A cached location counts only when its longitude is not the "0" default that getLocation
        // returns when nothing is stored.
        if (location != null && location.length > 1
                && !location[0].equals("0")) {
            long last_time = DataStorage.getLocationLastTime(context);
            // 7200000 ms is two hours: with a last time one hour ago the method returns early, and
            // with one three hours ago it fetches again.
            if (System.currentTimeMillis() - last_time < 7200000L) {
                return;
            }
        }

        // xUtils HttpUtils with a 6000 ms connection timeout; the callback runs later, so
        // initLocation returns before anything is saved.
        HttpUtils http = new HttpUtils(6000);
        http.send(HttpRequest.HttpMethod.GET, AMAP_LOCATION_URL + AMAP_KEY,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtil.errorLog("LocationLogic onFailure:" + s);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        if (info == null) {
                            return;
                        }
                        String str = info.result;
                        if (TextUtils.isEmpty(str)) {
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(str);
                            // The city is saved before the rectangle checks, so it is kept even
                            // when the rectangle is missing.
                            String rectangle = json.optString("rectangle", "");
                            String city = json.optString("city", "");
                            if (!TextUtils.isEmpty(city)) {
                                DataStorage.saveCity(context, city);
                            }
                            if (TextUtils.isEmpty(rectangle)) {
                                return;
                            }

                            // The rectangle holds two corners as "lng,lat;lng,lat", and only the
                            // first corner is stored. Example: "116.01,39.66;116.78,40.21" saves
                            // "116.01,39.66".
                            String[] rectangles = rectangle.split(";");
                            if (rectangles == null || rectangles.length <= 0) {
                                return;
                            }

                            String[] locations = rectangles[0].split(",");
                            if (locations == null || locations.length <= 1) {
                                return;
                            }
                            LogUtil.debugLog(
                                    "LocationLogic longitude:" + locations[0]
                                            + ",latitude:" + locations[1]);

                            DataStorage
                                    .saveLocation(context, rectangles[0]);

                        } catch (Exception e) {
                            LogUtil.errorLog("LocationLogic error:"
                                    + e.getMessage());
                        }

                    }
                });
    }

    public static String getCity(Context context) {
        return DataStorage.getCity(context);
    }

    /**
     * Always returns two elements, never null. Example: the stored value "116.01,39.66,x" yields
     * {"116.01","39.66"}, while nothing stored or a value without a comma yields {"0","0"}.
     */
    public static String[] getLocation(Context context) {
        String location = DataStorage.getLocation(context);
        if (TextUtils.isEmpty(location)) {
            return new String[] { "0", "0" };
        } else {
            String[] str = location.split(",");
            if (str != null && str.length > 1) {
                return new String[] { str[0], str[1] };
            }
        }

        return new String[] { "0", "0" };
    }

    public static UpdateEntry initSdk() {
        Context context = SdkSession.getInstance().getAppContext();
        /**
         * 接口名称：sdk/init
         * 请求方式：http post json
         */
        Params params = new Params();
        params.setTimeOut(6000);
        params.setPassportUrl("sdk/init");
        params.setSourceInfo(true,true);
        params.setKV("nw", NetworkUtils.getNetworkType(context));
        params.setKV("no", DeviceUtil.getOperators(context));
        params.setKV("ra", "0");
        RequestSyncResult result = HttpClient.postSyncJson(params);
        // On success an entry is always returned, and with null data its fields keep their
        // defaults. A failed request returns null, which InitMgr reads as no update.
        if(result.isSuccess()){
            JSONObject json = (JSONObject)result.data;
            UpdateEntry entry = new UpdateEntry();
            if (null != json) {
                entry.updateUrl = JsonUtil.getGameUpdateUrl(json);
                entry.updateContent = JsonUtil.getGameUpdateContent(json);
                entry.versionCode = JsonUtil.getServerVersionCode(json);
            }
            return entry;
        }
        return null;
    }

    /**
     * Sends the device activation synchronously and returns whether the server reported success;
     * LocalDataLoader.getDeviceNo calls it only on what it treats as a first install.
     */
    public static boolean active(String deviceNo) {
        // http stat/deviceActive
        Params params = new Params();
        params.setPassportUrl("stat/deviceActive");
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true,false);
        params.setKV("dn",deviceNo);
        params.setKV("mt",Build.MODEL);
        params.setKV("sysv",Build.VERSION.SDK_INT);
        Context context = SdkSession.getInstance().getAppContext();
        // Network type and operator are added only when the session has a context; the Appsflyer
        // id is requested either way.
        if(null != context){
            params.setKV("nw", NetworkUtils.getNetworkType(context));
            params.setKV("no", DeviceUtil.getOperators(context));
        }
        params.setKV("afid", AppsflyerMgr.getAppsflyerId(context));
        RequestSyncResult result = HttpClient.postSyncJson(params);
        return result.isSuccess();
    }

}
