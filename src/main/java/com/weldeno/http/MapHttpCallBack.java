package com.weldeno.http;

import com.weldeno.utils.JsonUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Hands the listener the fields of the reply's "data" object, nested values as their JSON text.
 */
public class MapHttpCallBack extends ResultHttpCallBack<Map<String, String>> {

    public MapHttpCallBack(Params params, IRequestListener<Map<String, String>> listener) {
        super(params, listener);
    }

    @Override
    protected Map<String, String> convertData(JSONObject json) {
        return JsonUtil.getMapFromJson(JsonUtil.getJsonData(json));
    }

    /**
     * After a token refresh the request is sent again with the same reply type.
     */
    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetMap(params, listener);
    }
}
