package com.rallero.api;

/**
 * Enter game callback api.
 *
 * @see RalleRo#enterGame
 */
public interface EnterGameCallBack {
    void success();

    /**
     * Callback to handle when the player leaves from the retry dialog.
     */
    void exit();
}
