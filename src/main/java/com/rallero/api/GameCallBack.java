package com.rallero.api;

/**
 * Callback of the game reports (server registration, level).
 */
public interface GameCallBack {
    void success();

    void failed(String msg);
}
