package org.egret.runtime.launcherInterface;

/**
 * The Egret runtime's interface types shared by the launcher and the runtime jar.
 */
public interface INativePlayer {

    /**
     * An interface the game calls by name.
     */
    interface INativeInterface {
        /**
         * data is the game's string. MainActivity reads it as a JSON object.
         */
        void callback(String data);
    }
}
