/*
 * Sends attribution and purchase events to the Adjust SDK through one shared instance. init reads
 * the app token from the manifest meta-data, starts Adjust with it and forwards activity resume
 * and pause to the SDK. Each event method builds an AdjustEvent from a fixed token and passes it
 * to Adjust.trackEvent. recharge scales a payment amount, sends one event for each price threshold
 * reached, and then sends a revenue event carrying the unscaled amount.
 */
package com.weldeno.moduel.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

/**
 * Description : 渠道推广
 */
public class AdjustMgr {
    /**
     * Every session started by init is reported under the production environment.
     */
    private static final String ENVIRONMENT = AdjustConfig.ENVIRONMENT_PRODUCTION;
    // 登录
    private static final String ADJUST_LOGIN = "bmy8dj";
    // 注册
    private static final String ADJUST_REGISTER = "vnzhmn";
    // FB注册
    private static final String ADJUST_FACEBOOK_REGISTER = "xzjhtp";
    // 创建角色
    private static final String ADJUST_CREATEROLE= "omt1bl";
    // 完成教程
    private static final String ADJUST_TUTORIALCOMPLETE= "vuyfqg";

    // 支付行为
    private static final String ADJUST_RECHARAGE = "y8r4hs";

    // 充值商品内购金额区间
    private static final String ADJUST_RECHARAGE_0_99 = "oux5ai";
    /**
     * recharge uses these tier tokens cumulatively: a payment sends its own tier's token and the
     * tokens of every lower tier.
     */
    private static final String ADJUST_RECHARAGE_4_99 = "ai5uoo";
    private static final String ADJUST_RECHARAGE_9_99 = "uwbd0s";
    private static final String ADJUST_RECHARAGE_29_99 = "e4qoge";
    private static final String ADJUST_RECHARAGE_49_99 = "5w8s7w";
    private static final String ADJUST_RECHARAGE_99_99 = "yw3cfe";

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed object.
     */
    private static volatile AdjustMgr instance = null;
    private AdjustMgr() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one, under the class lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static AdjustMgr getInstance() {
        if (instance == null) {
            synchronized (AdjustMgr.class) {
                if (instance == null) {
                    instance = new AdjustMgr();
                }
            }
        }
        return instance;
    }

    /**
     * A second call registers another callbacks object, after which every resume and pause reaches
     * Adjust twice.
     */
    public void init(final Application application) {
        String token = getKey(application);
        AdjustConfig config = new AdjustConfig(application, token, ENVIRONMENT);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setSendInBackground(true);
        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Returns null if the package lookup fails or the manifest has no meta-data bundle. Because
     * String.valueOf is given an Object, a bundle without "Adjust_Token" yields the text "null",
     * which init then uses as the token.
     */
    private static String getKey(Context context) {
        String key = null;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (ai != null && ai.metaData != null) {
            key = String.valueOf(ai.metaData.get("Adjust_Token"));
        }
        return key;
    }

    /**
     * Only resume and pause are forwarded, letting the SDK see activities enter and leave the
     * foreground; the other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }


    public void loginEvent() {
        AdjustEvent event = new AdjustEvent(ADJUST_LOGIN);
        Adjust.trackEvent(event);
    }

    public void registerEvent() {
        AdjustEvent event = new AdjustEvent(ADJUST_REGISTER);
        Adjust.trackEvent(event);
    }

    public void fbRegisterEvent() {
        AdjustEvent event = new AdjustEvent(ADJUST_FACEBOOK_REGISTER);
        Adjust.trackEvent(event);
    }

    public void createRole() {
        AdjustEvent event = new AdjustEvent(ADJUST_CREATEROLE);
        Adjust.trackEvent(event);
    }

    public void tutorialComplete() {
        AdjustEvent event = new AdjustEvent(ADJUST_TUTORIALCOMPLETE);
        Adjust.trackEvent(event);
    }

    /**
     * The amount is divided by 23240 in float arithmetic and then widened to double. Example:
     * 232400 gives 10.0, which lands in the 9.99 to 29.99 branch and sends the 0_99, 4_99 and 9_99
     * tokens before the revenue event.
     */
    public void recharge(float fRechargeVNDAmount) {
        double usdAmout = fRechargeVNDAmount / 23240.0f;
        // Below 0.99, including zero and negative amounts, no tier event is sent, though the
        // revenue event at the end still is.
        if (usdAmout < 0.99) {//0-0.99

        } else if (usdAmout >= 0.99 && usdAmout < 4.99) {
            AdjustEvent event = new AdjustEvent(ADJUST_RECHARAGE_0_99);
            Adjust.trackEvent(event);

        } else if (usdAmout >= 4.99 && usdAmout < 9.99) {
            // Each higher branch repeats every token of the branch before and adds its own, so a
            // value of 99.99 or more, with no upper limit, sends all six.
            AdjustEvent event1 = new AdjustEvent(ADJUST_RECHARAGE_0_99);
            Adjust.trackEvent(event1);
            AdjustEvent event2 = new AdjustEvent(ADJUST_RECHARAGE_4_99);
            Adjust.trackEvent(event2);

        } else if (usdAmout >= 9.99 && usdAmout < 29.99) {
            AdjustEvent event1 = new AdjustEvent(ADJUST_RECHARAGE_0_99);
            Adjust.trackEvent(event1);
            AdjustEvent event2 = new AdjustEvent(ADJUST_RECHARAGE_4_99);
            Adjust.trackEvent(event2);
            AdjustEvent event3 = new AdjustEvent(ADJUST_RECHARAGE_9_99);
            Adjust.trackEvent(event3);

        } else if (usdAmout >= 29.99 && usdAmout < 49.99) {
            AdjustEvent event1 = new AdjustEvent(ADJUST_RECHARAGE_0_99);
            Adjust.trackEvent(event1);
            AdjustEvent event2 = new AdjustEvent(ADJUST_RECHARAGE_4_99);
            Adjust.trackEvent(event2);
            AdjustEvent event3 = new AdjustEvent(ADJUST_RECHARAGE_9_99);
            Adjust.trackEvent(event3);
            AdjustEvent event4 = new AdjustEvent(ADJUST_RECHARAGE_29_99);
            Adjust.trackEvent(event4);

        } else if (usdAmout >= 49.99 && usdAmout < 99.99) {
            AdjustEvent event1 = new AdjustEvent(ADJUST_RECHARAGE_0_99);
            Adjust.trackEvent(event1);
            AdjustEvent event2 = new AdjustEvent(ADJUST_RECHARAGE_4_99);
            Adjust.trackEvent(event2);
            AdjustEvent event3 = new AdjustEvent(ADJUST_RECHARAGE_9_99);
            Adjust.trackEvent(event3);
            AdjustEvent event4 = new AdjustEvent(ADJUST_RECHARAGE_29_99);
            Adjust.trackEvent(event4);
            AdjustEvent event5 = new AdjustEvent(ADJUST_RECHARAGE_49_99);
            Adjust.trackEvent(event5);

        } else if (usdAmout >= 99.99) {
            AdjustEvent event1 = new AdjustEvent(ADJUST_RECHARAGE_0_99);
            Adjust.trackEvent(event1);
            AdjustEvent event2 = new AdjustEvent(ADJUST_RECHARAGE_4_99);
            Adjust.trackEvent(event2);
            AdjustEvent event3 = new AdjustEvent(ADJUST_RECHARAGE_9_99);
            Adjust.trackEvent(event3);
            AdjustEvent event4 = new AdjustEvent(ADJUST_RECHARAGE_29_99);
            Adjust.trackEvent(event4);
            AdjustEvent event5 = new AdjustEvent(ADJUST_RECHARAGE_49_99);
            Adjust.trackEvent(event5);
            AdjustEvent event6 = new AdjustEvent(ADJUST_RECHARAGE_99_99);
            Adjust.trackEvent(event6);
        }
        // Sent on every call whatever branch ran, with revenue given as the original amount and
        // currency code VND, not the divided value.
        AdjustEvent event = new AdjustEvent(ADJUST_RECHARAGE);
        event.setRevenue(fRechargeVNDAmount, "VND");
        Adjust.trackEvent(event);
    }
}
