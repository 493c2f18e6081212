/*
 * Adapts xUtils string callbacks to an IRequestListener. A missing or empty body and transport
 * errors become failures, and a body is passed to handleResult. A failure whose code or message
 * marks an invalid token starts a token refresh, then resends the same params.
 */
package com.weldeno.http;

import android.text.TextUtils;

import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

class BaseHttpCallBack<T> extends RequestCallBack<String> {

    private static final String TAG = "BaseHttpCallBack";
    protected IRequestListener<T> listener;
    protected Params params;

    public BaseHttpCallBack(Params params, IRequestListener<T> listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        if (responseInfo == null) {
            LogUtil.debugLog(TAG, "onSuccess: responseInfo null");
            // Code 0 marks a response that arrived without content, which keeps it apart from the
            // -1 used for transport errors.
            onFailure(0, "Unknown response error(1001)");
        } else {
            String result = responseInfo.result;
            if (TextUtils.isEmpty(result)) {
                LogUtil.debugLog(TAG, "onSuccess: result null");
                onFailure(0, "Unknown response error(1002)");
            } else {
                LogUtil.debugLog(TAG, "onSuccess:" + result.replace("\n", ""));
                handleResult(result);
            }
        }
    }

    /**
     * Passes the raw body through unchanged; subclasses may override this to parse the body before
     * calling the listener.
     */
    protected void handleResult(String result) {
        listener.success((T) result);
    }

    @Override
    public void onFailure(HttpException e, String s) {
        onFailure(-1, HttpClient.getExceptionMsg(e, s));
    }

    protected void onFailure(int code, String errorMsg) {
        LogUtil.debugLog(TAG, "onFailure: code:" + code + ", errorMsg:" + errorMsg);
        // The token check runs first, so a token failure reaches the listener only if the refresh
        // itself fails.
        if (HttpConsts.isTokenInvalid(code, errorMsg)) {
            handleTokenError(errorMsg);
        } else {
            if (listener != null) {
                listener.failed(code, errorMsg);
            }
        }
    }

    protected void handleTokenError(final String errorMsg) {
        LogUtil.debugLog(TAG, "handleTokenError");
        TokenRefresh.refresh(new IRequestListener<String>() {
            @Override
            public void success(String s) {
                LogUtil.debugLog(TAG, "handleTokenError refresh success");
                // The token and signature are reset before resending so the request is signed
                // again with the new token; getBodyParameter puts an sn entry into the map it
                // signs.
                params.setTokenID();
                params.clearSn();
                doTokenRefreshAction();
            }

            @Override
            public void failed(int code, String msg) {
                LogUtil.debugLog(TAG, "handleTokenError failed:" + msg + ", code:" + code);
                if (listener != null) {
                    // Reports the refresh's code together with the original request's message.
                    listener.failed(code, errorMsg);
                }
            }
        });
    }

    protected void doTokenRefreshAction() {
        // Resends through postGetString, so the retry hands the raw string to the listener
        // whatever subclass of this callback made the first call.
        HttpClient.postGetString(this.params, (IRequestListener<String>) this.listener);
    }

}
