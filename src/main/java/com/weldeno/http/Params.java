/*
 * Builds one HTTP request for the SDK: a target address, a timeout in milliseconds (15000 unless
 * changed) and a map of string form fields. The constructor fills common fields from the
 * SdkSession singleton. Callers then add groups of fields with the set... methods, and getData
 * hands out the live map. Every value passes through setKV, so a later call for the same key
 * replaces the earlier value.
 */
package com.weldeno.http;

import android.text.TextUtils;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.init.InitRequestApi;
import com.weldeno.moduel.init.SourceInfo;
import com.weldeno.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class Params {

    private String url;
    private int timeOut = 15000;
    private Map<String, String> dataMap = new HashMap<String, String>();
    /**
     * Captured once at construction; if SdkSession.clear runs later, this Params keeps reading the
     * old session object.
     */
    private SdkSession session = SdkSession.getInstance();

    public Params() {
        setDefault();
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 设置Passport url
     */
    public void setPassportUrl(String path) {
        // Replaces any address set earlier; path is appended as given, so a leading slash in path
        // produces a double slash.
        this.url = "https://passport.sdk.example/" + path;
    }

    /**
     * 设置pay url
     */
    public void setPayUrl(String path) {
        this.url = "https://pay.sdk.example/" + path;
    }

    public String getUrl() {
        return this.url;
    }

    public int getTimeOut() {
        return this.timeOut;
    }

    /**
     * Returns the map itself, not a copy, so changes made by the caller show up in this Params.
     */
    public Map<String, String> getData() {
        return this.dataMap;
    }

    public void setKV(String k, String v) {
        // Null and empty values both become "", e.g. setKV("lng", null) stores lng="", so no value
        // in the map is null.
        this.dataMap.put(k, TextUtils.isEmpty(v) ? "" : v);
    }

    public void setKV(String k, int v) {
        this.setKV(k, String.valueOf(v));
    }

    public void setKV(String k, long v) {
        this.setKV(k, String.valueOf(v));
    }

    /**
     * Runs from the constructor, so the session context must already be set: the language lookup
     * calls getAppContext() without a null check. The cu field falls back to 0 when no source info
     * is stored.
     */
    private void setDefault() {
        this.setKV("pf", 1);
        this.setKV("g", session.getAppId());
        this.setKV("v", session.getSdkVersion()); // sdk 版本
        this.setKV("ts", DeviceUtil.getUnixTimestamp());
        SourceInfo entity = session.getSourceInfoEntry();
        if (entity != null) {
            this.setKV("cu", entity.userId);
        } else {
            this.setKV("cu", 0);
        }
        String locale = session.getAppContext().getResources().getConfiguration().locale.getLanguage();
        this.setKV("ln", locale); // 系统语言
    }

    /**
     * 设置账户相关的字段
     */
    public void setTokenID() {
        this.setKV("t", session.getToken());
        this.setKV("ui", session.getCurrentUserId());
    }

    /**
     * 设置设备Id [设备唯一标识]
     */
    public void setDeviceNo() {
        this.setKV("dn", session.getDeviceNo());
    }

    /**
     * 设置平台Id
     */
    public void setPlatformId() {
        // Overwrites the pf value of 1 written by setDefault with the session's platform id.
        this.setKV("pf", session.getPlatformId());
    }

    /**
     * 设置经纬度[可空] 经度｜纬度
     */
    public void setLongLatitude() {
        String[] local = InitRequestApi.getLocation(session.getAppContext());
        String lng = null;
        String lat = null;
        // Both coordinates are kept only if the lookup returns at least two entries; otherwise
        // both are sent as empty strings.
        if (local != null && local.length > 1) {
            lng = local[0];
            lat = local[1];
        }
        this.setKV("lng", lng);
        this.setKV("lat", lat);

        this.setKV("la", InitRequestApi.getCity(session.getAppContext()));
    }

    /**
     * 设置登录设备Id
     */
    public void setLocalId() {
        String i = null;
        String ssn = null;
        String ai = null;
        try {
            i = SdkSession.getInstance().getAdid();
            ssn = "";
            ai = "";

        } catch (Exception e) {
        }
        // Either path ends with ssn and ai sent as empty strings, since setKV turns null into "".
        this.setKV("i", i);
        this.setKV("ssn", ssn);
        this.setKV("ai", ai);
    }

    /**
     * 设置服务器号[可空]
     */
    public void setServerId() {
        String si = null;
        GameInfo gameInfo = SdkSession.getInstance().getGameInfo();
        if (gameInfo != null) si = gameInfo.serverId;
        // Unlike the other optional fields here, a missing server id is sent as "0" rather than an
        // empty string.
        if (si == null) si = "0";
        this.setKV("si", si);
    }

    /**
     * 设置Game相关的参数 [可空]
     */
    public void setGameInfo() {
        String ps = null;
        String pn = null;
        String cr = null;
        String rn = null;
        String rl = null;
        String si = null;
        String ri = null;
        String ssid = null;
        GameInfo gameInfo = SdkSession.getInstance().getGameInfo();
        if (gameInfo != null) {
            ps = gameInfo.serverNo;
            pn = gameInfo.serverName;
            cr = gameInfo.roleId;
            rn = gameInfo.roleName;
            rl = gameInfo.roleLevel;
            si = gameInfo.serverId;
            ri = gameInfo.sdkRoleId;
            ssid = gameInfo.sdkSessionId;
        }
        this.setKV("ps", ps);
        this.setKV("pn", pn);
        this.setKV("cr", cr);
        this.setKV("rn", rn);
        this.setKV("rl", rl);
        this.setKV("ri", ri);
        // Defaults si to "0" as setServerId does; both read the same session field, so calling
        // both rewrites si from the same source.
        if (si == null) si = "0";
        this.setKV("si", si);
        this.setKV("ssid", ssid);
    }

    /**
     * 设置来源信息参数 [可空]
     */
    public void setSourceInfo(boolean setSid, boolean setGv) {
        int sid = 0;
        String gv = null;
        SourceInfo entry = session.getSourceInfoEntry();
        if (entry != null) {
            // The entry supplies both values, so without one sid is sent as 0 and gv as "0"; each
            // flag decides only whether its field is written.
            gv = String.valueOf(entry.version);
            sid = entry.sourceId;
        }

        if (setSid) {
            this.setKV("sid", sid);
        }

        if (setGv) {
            if (gv == null) gv = "0";
            this.setKV("gv", gv);
        }
    }


    /**
     * 移除流水号参数
     */
    public void clearSn() {
        this.dataMap.remove("sn");
    }

}
