/*
 * Sends signed, Base64-encoded POST requests with xUtils, either asynchronously through typed
 * callbacks or synchronously through a result object. Each body is built the same way: the data
 * map becomes sorted key=value pairs, these are signed with the app key from SdkSession, the
 * signature is added to the map, and the map goes out as Base64 JSON in one field. WebView loads
 * use the same encoding. getExceptionMsg turns transport errors into short messages with numeric
 * tags.
 */
package com.weldeno.http;

import android.text.TextUtils;
import android.webkit.WebView;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * The four async posts differ only in the callback, which decides how the body is parsed
     * before it reaches the listener; each builds its own HttpUtils with the params timeout.
     */
    public static void postGetJson(Params params, IRequestListener<JSONObject> listener) {
        LogUtil.debugLog(TAG, "postGetJson:" + params.getUrl());
        HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        httpUtils.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new JsonHttpCallBack(params, listener));
    }

    public static void postGetJsonArray(Params params, IRequestListener<JSONArray> listener) {
        LogUtil.debugLog(TAG, "postGetJsonArray:" + params.getUrl());
        HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        httpUtils.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new JsonArrayHttpCallBack(params, listener));
    }

    public static void postGetMap(Params params, IRequestListener<Map<String, String>> listener) {
        LogUtil.debugLog(TAG, "postGetMap:" + params.getUrl());
        HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        httpUtils.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new MapHttpCallBack(params, listener));
    }

    public static void postGetString(Params params, IRequestListener<String> listener) {
        LogUtil.debugLog(TAG, "postGetString:" + params.getUrl());
        HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        httpUtils.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new BaseHttpCallBack<String>(params, listener));
    }

    /**
     * Blocks the calling thread. Result codes: -1 I/O error, -2 HttpException, -3 empty body, -4
     * unparsable JSON, -5 failed token refresh; otherwise the server's status, with data set only
     * on CODE_SUCCESS.
     */
    public static RequestSyncResult<JSONObject> postSyncJson(Params params) {
        LogUtil.debugLog(TAG, "postSyncJson: url_" + params.getUrl());
        HttpUtils httpUtils = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        RequestSyncResult<JSONObject> syncResult = new RequestSyncResult<JSONObject>();
        ResponseStream responseStream = null;
        String result = null;
        try {
            responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams);
            result = responseStream.readString();
            responseStream.close();
            if (TextUtils.isEmpty(result)) {
                syncResult.code = -3;
                syncResult.msg = "Lỗi không rõ";
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    syncResult.code = JsonUtil.getStatusCode(jsonObject);
                    syncResult.msg = JsonUtil.getServerMsg(jsonObject);
                    if (syncResult.code == HttpConsts.CODE_SUCCESS) {
                        syncResult.data = JsonUtil.getJsonData(jsonObject);
                    } else if (HttpConsts.isTokenInvalid(syncResult.code, syncResult.msg)) {
                        // After a successful synchronous refresh the call recurses with the
                        // re-signed params and returns that result directly, skipping the log line
                        // below.
                        if (TokenRefresh.tokenRefreshSync()) {
                            params.setTokenID();
                            params.clearSn();
                            return postSyncJson(params);
                        } else {
                            // msg keeps the server's token message.
                            syncResult.code = -5;
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.errorLog(TAG, "postSyncJson: JSONException_" + e.getMessage() + ", result_" + result);
                    syncResult.code = -4;
                    syncResult.msg = "Lỗi không rõ";
                }
            }
        } catch (IOException e) {
            syncResult.code = -1;
            syncResult.msg = "Lỗi không rõ";
            LogUtil.errorLog(TAG, "postSync IOException_" + e.getMessage());
        } catch (HttpException e) {
            syncResult.code = -2;
            syncResult.msg = HttpClient.getExceptionMsg(e, null);
            LogUtil.errorLog(TAG, "postSync HttpException_" + e.getMessage());
        }
        LogUtil.debugLog(TAG, "postSync: result_" + result + ", msg:" + syncResult.msg);
        return syncResult;
    }

    public static void postWebUrl(WebView webView, Params params) {
        // Posts the encoded payload as a form body whose only field is data.
        String data = "data=" + getBodyParameter(params.getData());
        webView.postUrl(params.getUrl(), data.getBytes());
    }

    public static void getWebUrl(WebView webView, Params params) {
        String data = "?data=" + getBodyParameter(params.getData());
        webView.loadUrl(params.getUrl() + data);
    }

    public static String getWebData(Params params) {
        return getBodyParameter(params.getData());
    }

    private static RequestParams getRequestParams(Map<String, String> data) {
        RequestParams requestParams = new RequestParams();
        // Everything travels in the one body field named by POST_PARAMS_DATA; the separate keys
        // are visible only after decoding.
        requestParams.addBodyParameter(HttpConsts.POST_PARAMS_DATA, getBodyParameter(data));
        return requestParams;
    }

    /**
     * Mutates the caller's map: sn is put into it after signing. Example: {ts=1, g=5} is signed as
     * g=5&ts=1, then JSON holding g, ts and sn is Base64-encoded.
     */
    private static String getBodyParameter(Map<String, String> data) {
        String map2String = convertMapToString(data);
        LogUtil.debugLog(TAG, "post: params_" + map2String);
        String signKey = signAppKey(map2String);
        data.put(HttpConsts.PARAMS_SIGNATURE, signKey);
        String jsonData = new JSONObject(data).toString();
        return CryptionUtil.enBase64(jsonData);
    }

    private static String signAppKey(final String str) {
        String keyStr = str + SdkSession.getInstance().getAppKey();
        // Uppercased with Locale.ENGLISH so the signature does not depend on the device's
        // language.
        keyStr = CryptionUtil.encodeMd5(keyStr).toUpperCase(Locale.ENGLISH);
        return keyStr;
    }

    private static String convertMapToString(Map<String, String> data) {
        // A null or empty map yields an empty string, so the signature then covers only the app
        // key.
        if (data == null || data.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Object[] dataKeys = data.keySet().toArray();
        // Keys are sorted in natural string order so the signed text does not depend on map
        // iteration order; for example ts, mid and mi give mi=..&mid=..&ts=...
        Arrays.sort(dataKeys);
        for (int i = 0; i < dataKeys.length; i++) {
            if (i != 0) {
                builder.append("&");
            }
            Object dataKey = dataKeys[i];
            // Values are appended as they are; a null value is written as the text null.
            builder.append(dataKey).append("=").append(data.get(dataKey));
        }
        return builder.toString();
    }

    public static String getExceptionMsg(HttpException e, String error) {
        String errorMsg = "Lỗi không rõ";
        // A non-null exception takes priority over the text; when neither is given, the generic
        // message is returned without a tag.
        if (e != null) {
            LogUtil.errorLog(TAG, "Request Exception:" + e.getMessage());
            Throwable cause = e.getCause();
            if (cause != null) {
                // Tags 1010 to 1015 separate unknown host, connect timeout, socket timeout, no
                // response and any other cause; 1016 means no cause was attached.
                if (cause instanceof UnknownHostException) {
                    errorMsg = "Lỗi mạng(1010)";
                } else if (cause instanceof ConnectTimeoutException) {
                    errorMsg = "Lỗi mạng(1011)";
                } else if (cause instanceof SocketTimeoutException) {
                    errorMsg = "Lỗi mạng(1013)";
                } else if (cause instanceof NoHttpResponseException) {
                    errorMsg = "Lỗi mạng(1014)";
                } else {
                    errorMsg = "Lỗi mạng(1015)";
                }
            } else {
                errorMsg = "Lỗi mạng(1016)";
            }
        } else if (!TextUtils.isEmpty(error)) {
            LogUtil.errorLog(TAG, "Request Exception errorMsg: " + error);
            String lowerCaseError = error.toLowerCase(Locale.ENGLISH);
            // Text that looks like a Java or .NET error gets 1017 instead of 1018; the text itself
            // is only logged and is not returned.
            if (lowerCaseError.contains("java") || lowerCaseError.contains("exception") || lowerCaseError.contains(".net") || lowerCaseError.contains("java")) {
                errorMsg = "Lỗi không rõ(1017)";
            } else {
                errorMsg = "Lỗi không rõ(1018)";
            }
        }
        return errorMsg;
    }

}
