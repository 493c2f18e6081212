package com.weldeno.http;

import com.weldeno.utils.JsonUtil;

import org.json.JSONObject;

/**
 * Hands the listener the reply's "data" object.
 */
public class JsonHttpCallBack extends ResultHttpCallBack<JSONObject> {

    public JsonHttpCallBack(Params params, IRequestListener<JSONObject> listener) {
        super(params, listener);
    }

    @Override
    protected JSONObject convertData(JSONObject json) {
        return JsonUtil.getJsonData(json);
    }

    /**
     * After a token refresh the request is sent again with the same reply type.
     */
    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetJson(params, listener);
    }
}
