package com.weldeno.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands the listener the reply's "data" array.
 */
public class JsonArrayHttpCallBack extends ResultHttpCallBack<JSONArray> {

    public JsonArrayHttpCallBack(Params params, IRequestListener<JSONArray> listener) {
        super(params, listener);
    }

    @Override
    protected JSONArray convertData(JSONObject json) {
        return json.optJSONArray("data");
    }

    /**
     * After a token refresh the request is sent again with the same reply type.
     */
    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetJsonArray(params, listener);
    }
}
