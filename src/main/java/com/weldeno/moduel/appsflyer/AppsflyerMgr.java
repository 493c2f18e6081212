/*
 * Sends analytics events to the AppsFlyer SDK. init reads the key from the app's manifest
 * meta-data, registers a conversion listener, starts tracking and logs an open event. Each other
 * event method builds a fresh HashMap with an af_description tag and passes it to trackEvent under
 * a fixed event name. createRole and puchase also read role and user data from the shared
 * SdkSession singleton, so they report whatever that session holds at call time.
 */
package com.weldeno.moduel.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameInfo;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerMgr {
    public static void init(Application application) {
        // All four callbacks are empty, so the SDK delivers conversion and attribution results and
        // they are discarded.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        // getKey can return null when meta-data is missing, and that value is passed to the
        // library unchanged; the listener is registered in the same call.
        AppsFlyerLib.getInstance().init(getKey(application), conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application);
        // The application context is used, so the session event does not hold a reference to any
        // particular activity.
        open(application.getApplicationContext());
    }


    /**
     * Reads the key from the application's meta-data. If meta-data exists but has no Appsflyer_Key
     * entry, String.valueOf of the missing object yields the text "null" rather than a null
     * reference.
     */
    private static String getKey(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                if (appInfo.metaData != null) {
                    return String.valueOf(appInfo.metaData.get("Appsflyer_Key"));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached when the package lookup throws NameNotFoundException or when the application has
        // no meta-data bundle.
        return null;
    }

    public static String getAppsflyerId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * Logged as a "session" event with description "open"; init calls it once after tracking
     * starts, and callers may call it again.
     */
    public static void open(Context context) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", "open");
        AppsFlyerLib.getInstance().trackEvent(context, "session", eventValue);
    }

    /**
     * Only thridtype 1 maps to "Facebook"; 0 and every other value, for example 2 or -1, fall back
     * to "Normal".
     */
    public static void register(Context context, int thridtype) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", "register");
        String method = "Normal";
        if (thridtype == 0) {
            method = "Normal";
        } else if (thridtype == 1) {
            method = "Facebook";
        }
        eventValue.put("af_registration_method", method);
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", eventValue);
    }

    /**
     * When the session has no GameInfo, roleName and roleId are sent as null values, while userId
     * and userName are still taken from the session.
     */
    public static void createRole(Context context) {
        GameInfo gameInfo = SdkSession.getInstance().getGameInfo();
        String roleName = null;
        String roleId = null;
        if (gameInfo != null) {
            roleName = gameInfo.roleName;
            roleId = gameInfo.roleId;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", "create_role");
        eventValue.put("roleName", roleName);
        eventValue.put("roleId", roleId);
        eventValue.put("userId", SdkSession.getInstance().getCurrentUserId());
        eventValue.put("userName", SdkSession.getInstance().getUserName());
        AppsFlyerLib.getInstance().trackEvent(context, "CCR", eventValue);
    }


    /**
     * Only a level of exactly 9 is reported; for example 8 or 10 send nothing. The roleName
     * argument is sent under the levelName key.
     */
    public static void level(Context context, int roleLevel, String roleName) {
        if (roleLevel == 9) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_description", "level_achieved_9");
            eventValue.put("af_level", roleLevel);
            eventValue.put("levelName", roleName);
            AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);
        }
    }


    /**
     * tutorialId is sent under the level key and userId under levelName, reusing the level event's
     * field names.
     */
    public static void tutorialComplete(Context context, int tutorialId, String userId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", "Tutorial_Complete");
        eventValue.put("af_level", tutorialId);
        eventValue.put("levelName", userId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_tutorial_completion", eventValue);
    }

    /**
     * The shop id fills both the content id and the content type. The price is sent as the
     * caller's string with a fixed VND currency, alongside the store order id and the channel
     * order id.
     */
    public static void puchase(Context context, String chShopId, String strPrice, String orderId, String chOrderId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", "purchase");
        eventValue.put("af_content_id", chShopId);
        eventValue.put("af_content_type", chShopId);
        eventValue.put("af_revenue", strPrice);
        eventValue.put("af_currency", "VND");
        eventValue.put("gpOrder", orderId);
        eventValue.put("chOrder", chOrderId);
        // Defaults to "0" when the session has no GameInfo or its roleLevel is null or empty;
        // otherwise the stored level string is sent as is.
        String roleLevel = "0";
        if (SdkSession.getInstance().getGameInfo() != null) {
            String level = SdkSession.getInstance().getGameInfo().roleLevel;
            if (!TextUtils.isEmpty(level)) {
                roleLevel = level;
            }
        }
        eventValue.put("LV", roleLevel);
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
    }


}
