package org.egret.launcher.egret_android_launcher;

/**
 * What the launcher hands to the runtime at its start.
 */
class RuntimeConfig {
    /**
     * Fields left unset keep the Java defaults: null, 0 or false.
     */
    String gameUrl;
    int clearGameCache;
    boolean showFps;
    String nativeRender;
    long fpsLogTime;
    String frameworkVersion;
    int logLevel;
    String cachePath;
    long loadingTimeout;
    String preloadPath;
    int renderLabelWithFreeType;
}
