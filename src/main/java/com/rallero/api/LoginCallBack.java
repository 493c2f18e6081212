package com.rallero.api;

/**
 * Login callback api.
 *
 * @see RalleRo#login(Activity, LoginCallBack, boolean)
 */
public interface LoginCallBack {
    /**
     * Callback to handle the login success events.
     */
    void success(String userName, String userId, String token);

    /**
     * Callback to handle when SDK end.
     */
    void exit();

    /**
     * Callback to handle when login failed.
     */
    void failed(String msg);
}
