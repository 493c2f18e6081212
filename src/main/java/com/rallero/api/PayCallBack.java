package com.rallero.api;

/**
 * Pay callback api.
 *
 * @see RalleRo#onlinePay(Activity, String, String, int, String, String, String, long, PayCallBack)
 */

public interface PayCallBack {
    /**
     * Callback to handle the pay success events.
     */
    void success(String msg);

    /**
     * Callback to handle the pay failure events.
     */
    void failed(String s);

}
