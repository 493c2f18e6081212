/*
 * Limits token refreshes to one per 10 seconds across two entry points that share lastRefreshTime
 * and the TokenRefresh class lock. Both stop early without network. tokenRefreshSync returns the
 * blocking result of GameRequestApi.tokenRefreshSync, while refresh hands its listener to
 * GameRequestApi.tokenRefresh.
 */
package com.weldeno.moduel.game;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;

/**
 * 刷新token.
 */
public class TokenRefresh {

    private static final String TAG = "TokenRefresh";

    /**
     * Time of the last refresh let through, in milliseconds; it is set before the request, so a
     * failed request still blocks the next one for 10 seconds.
     */
    private static long lastRefreshTime = 0l;

    /**
     * 同步请求refresh token
     */
    public static boolean tokenRefreshSync() {
        if (!NetworkUtils.isNetworkConnected(SdkSession.getInstance().getAppContext())) {
            LogUtil.errorLog(TAG, "refresh token: no network");
            return false;
        }
        LogUtil.errorLog(TAG, "refresh token");

        // A negative difference means the clock moved back. The timestamp is reset, and the
        // refresh goes ahead. The throttle is checked under refresh's lock, so concurrent calls
        // can't both pass it; the request itself runs outside the lock.
        synchronized (TokenRefresh.class) {
            // Example: with lastRefreshTime at 1000, a call at 5000 sees 4000 and is refused; one
            // at 12000 sees 11000, proceeds and stores 12000. A difference of exactly 10000
            // matches no branch, so the call proceeds without updating the time.
            if ((System.currentTimeMillis() - lastRefreshTime) < 0) {
                lastRefreshTime = System.currentTimeMillis();
            } else if ((System.currentTimeMillis() - lastRefreshTime) > 10 * 1000) {
                lastRefreshTime = System.currentTimeMillis();
            } else if ((System.currentTimeMillis() - lastRefreshTime) < 10 * 1000) {
                LogUtil.errorLog(TAG, "refresh token 10s interval");
                return false;
            }
        }

        return GameRequestApi.tokenRefreshSync();
    }

    public static synchronized void refresh(final IRequestListener<String> listener) {
        if (!NetworkUtils.isNetworkConnected(SdkSession.getInstance().getAppContext())) {
            LogUtil.errorLog(TAG, "refresh token: no network");
            // The listener gets code 0 and a null message, as in the throttled case below.
            if (listener != null) {
                listener.failed(0, null);
            }
            return;
        }
        LogUtil.errorLog(TAG, "refresh token");

        if ((System.currentTimeMillis() - lastRefreshTime) < 0) {
            lastRefreshTime = System.currentTimeMillis();
        } else if ((System.currentTimeMillis() - lastRefreshTime) > 10 * 1000) {
            lastRefreshTime = System.currentTimeMillis();
        } else if ((System.currentTimeMillis() - lastRefreshTime) < 10 * 1000) {
            LogUtil.errorLog(TAG, "refresh token 10s interval");
            if (listener != null) {
                listener.failed(0, null);
            }
            return;
        }

        GameRequestApi.tokenRefresh(listener);
    }
}
