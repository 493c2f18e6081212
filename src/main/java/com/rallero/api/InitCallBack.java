package com.rallero.api;

/**
 * Init callback api.
 *
 * @see RalleRo#init(android.app.Activity, int, boolean, InitCallBack)
 */
public interface InitCallBack {
    /**
     * Called once the SDK is initialized; needUpdate tells whether an update dialog follows.
     */
    void initFinished(boolean needUpdate);

    /**
     * Called when the update dialog is closed.
     */
    void updateDialogClosed();
}
