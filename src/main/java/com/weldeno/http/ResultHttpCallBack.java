/*
 * Turns a raw server response string into a typed result for an IRequestListener. It parses the
 * JSON, reads the status code and message, and either reports a failure or hands the converted
 * data to the listener; subclasses supply only convertData.
 */
package com.weldeno.http;

import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultHttpCallBack<T> extends BaseHttpCallBack<T> {

    private static final String TAG = "ResultHttpCallBack";

    public ResultHttpCallBack(Params params, IRequestListener<T> listener) {
        super(params, listener);
    }

    @Override
    public void handleResult(String result) {
        JSONObject json = null;
        try {
            json = new JSONObject(result);

        } catch (JSONException e) {
            LogUtil.debugLog(TAG, "onSuccess: JSONException:" + e.getMessage() + ", result_" + result);
            // Unparseable text is reported as code -4, and onFailure is called before the listener
            // check below.
            this.onFailure(-4, "Unknown response error(1003)");
            json = null;
        }

        if (json == null || listener == null) return;

        int status = JsonUtil.getStatusCode(json);
        String msg = JsonUtil.getServerMsg(json);
        if (status != HttpConsts.CODE_SUCCESS) {
            this.onFailure(status, msg);
        } else {
            // convertData runs only for the success status, so subclasses receive only successful
            // payloads.
            T data = convertData(json);
            listener.success(data);
        }
    }

    /**
     * 转换数据到目标类型
     */
    protected abstract T convertData(JSONObject json);

}
