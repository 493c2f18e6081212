/*
 * Stand-in for the AppsFlyer SDK 4.x (an ad-attribution service): the attribution listener. The
 * stand-in never calls it, as no attribution data ever arrives.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
