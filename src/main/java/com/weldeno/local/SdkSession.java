/*
 * Holds process-wide SDK state in one lazily created instance: the application context, app and
 * device identifiers, the logged-in user, saved accounts, and the current game and source info.
 * Other classes read it through getInstance, as Params does when building request fields. init
 * must run before anything that needs the context. clear drops the instance, so the next
 * getInstance starts again from field defaults. Only creation and clear are locked; the getters
 * and setters are plain field accesses.
 */
package com.weldeno.local;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.init.SourceInfo;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.utils.LogUtil;

import java.util.List;

public class SdkSession {
    private Context ctx;

    // -------- 初始化信息 --------
    private String sdkVersion = "1000400";
    private int appId;
    private String appKey;
    /**
     * Static rather than per instance, so the value set by init survives clear and is seen by any
     * later instance.
     */
    private static int orientation;
    /**
     * Fixed at 1 in this class, which has no setter for it.
     */
    private int platformId = 1;
    private String deviceNo;
    // -------- 初始化信息 --------

    private String userId;
    private String userName;
    private String token;

    private List<LoginUserInfo> listUsers;
    private GameInfo gameInfo;
    private SourceInfo sourceInfoEntry;
    private static volatile SdkSession sdkSession;
    private String isBoundPhone;
    private String adid;

    private String mac;

    private SdkSession() {
    }

    /**
     * Double-checked locking; sdkSession is volatile, so no thread sees a partly built instance.
     */
    public static SdkSession getInstance() {
        if (sdkSession == null) {
            synchronized (SdkSession.class) {
                if (sdkSession == null) {
                    sdkSession = new SdkSession();
                }
            }
        }
        return sdkSession;
    }

    /**
     * Both overloads store the context; only this one also sets orientation, so the other leaves
     * the previous value in place.
     */
    public static void init(Activity act, int orientation) {
        setContext(act);
        SdkSession.orientation = orientation;
    }

    public static void init(Activity act) {
        setContext(act);
    }

    /**
     * Empties the saved account list in place, which also empties it for any caller holding the
     * same list. It then drops the instance; references obtained earlier still point at the old
     * object, now with a null context.
     */
    public static void clear() {
        synchronized (SdkSession.class) {
            if (sdkSession != null) {
                if (sdkSession.listUsers != null) {
                    sdkSession.listUsers.clear();
                }
                sdkSession.ctx = null;
            }
            sdkSession = null;
        }
    }

    /**
     * Sets the context from act only when none is stored, for example after clear, and leaves an
     * existing one untouched.
     */
    public static void isContextNull(Activity act) {
        Context ctx = getInstance().getAppContext();
        if (ctx == null) {
            setContext(act);
        }
    }

    private static void setContext(Activity act) {
        SdkSession session = getInstance();
        Context ctx = act.getApplicationContext();
        // Falls back to the Activity itself when it has no application context, in which case the
        // session holds that Activity.
        if (ctx == null) {
            LogUtil.errorLog("init getApplicationContext null!!!");
            session.ctx = act;
        } else {
            session.ctx = ctx;
        }
    }

    public Context getAppContext() {
        return ctx;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public int getOrientation() {
        return SdkSession.orientation;
    }

    public int getPlatformId() {
        return this.platformId;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return this.deviceNo;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return this.appId;
    }

    public void setSourceInfoEntry(SourceInfo entry) {
        this.sourceInfoEntry = entry;
    }

    public SourceInfo getSourceInfoEntry() {
        return this.sourceInfoEntry;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void setUserName(String username) {
        this.userName = username;
    }

    public String getUserName() {
        return userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void saveUserList(List<LoginUserInfo> listUsers) {
        this.listUsers = listUsers;
    }

    public List<LoginUserInfo> getUserList() {
        return this.listUsers;
    }

    /**
     * Checks only the first saved account: true when it has a non-empty autoToken, false for a
     * null or empty list.
     */
    public boolean canAutoLogin() {
        if (listUsers == null || listUsers.size() == 0) return false;

        return !TextUtils.isEmpty(listUsers.get(0).autoToken);
    }

    public boolean hasAccount() {
        if (listUsers != null && listUsers.size() > 0) {
            return true;
        }
        return false;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public GameInfo getGameInfo() {
        return this.gameInfo;
    }

    public void setIsBoundPhone(String isBoundPhone) {
        this.isBoundPhone = isBoundPhone;
    }

    public boolean isBoundPhone() {
        // Only the exact string "1" counts as bound; null or any other value gives false.
        return "1".equals(isBoundPhone);
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return this.mac;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }
}
