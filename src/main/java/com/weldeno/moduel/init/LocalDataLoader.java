/*
 * Base async task for the start-up and account-switch loaders. Subclasses call its protected steps
 * from doInBackground. Each step reads a local source, such as the user database, manifest
 * metadata, the SourceInfo.xml asset or device identifiers, and stores the result in the
 * SdkSession singleton. The activity passed in is the context for all reads and is kept for the
 * subclasses' UI callbacks. The base onPostExecute has no effect, and subclasses override it.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldeno.base.AbstractAsyncTask;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.FileUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.XmlUtil;
import com.rallero.api.RalleRoException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 *
 * 本地数据加载类
 *
 */
public abstract class LocalDataLoader extends AbstractAsyncTask<Object> {

    private static final String TAG = "LocalDataLoader";

    private static final String CH_APP_ID = "MG_AppID";
    private static final String CH_APP_KEY = "MG_AppKey";
    private static final String SOURCE_INFO_FILE_NAME = "RALLERO/SourceInfo.xml";

    private Activity activity;

    public LocalDataLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Object userList) {
        if (activity.isFinishing()) {
            return;
        }
    }

    protected Context getContext(){
        return this.activity;
    }

    protected Activity getActivity() {
        return this.activity;
    }

    /** 获取已登录用户列表 */
    protected void getUserList() {
        List<LoginUserInfo> list = UserDBHelper.getUserList(getContext());
        SdkSession.getInstance().saveUserList(list);
    }

    protected void getLongitudeAndLatiude() {
    }

    /**
     * Any failure reading metadata or SourceInfo.xml, including RalleRoException, is only logged
     * here, so loading continues with whatever session values exist.
     */
    protected void loadDataFromResource() {
        String packageName = getContext().getPackageName();
        try {
            // Metadata is read first; since both calls share one try block, an exception from
            // readMeteData also skips readXml.
            readMeteData(getContext(), packageName);
            readXml(getContext());
        } catch (Exception e) {
            LogUtil.errorLog(TAG, "loadDataFromResource:" + e.getMessage()+","+e.toString());
        }
    }

    protected void getDeviceNo() {
        // The ad id is persisted to a device file so that later runs reuse it; a missing or empty
        // file marks a first install.
        String adid = FileUtil.readDeviceFile(getContext());
        boolean fisrt_install = false;
        if (adid == null || TextUtils.isEmpty(adid)) {
            fisrt_install = true;
            adid = DeviceUtil.getAdid(getContext());
            // When no ad id can be obtained, nothing is saved and an empty string is used instead.
            // The next run then again counts as a first install and sends activation again.
            if (adid != null) {
                FileUtil.saveDeviceFilePath(getContext(), adid);
            } else {
                adid = "";
            }
        }
        SdkSession.getInstance().setAdid(adid);

        // The device number is the MD5 of the ad id and is stored in the session next to it.
        String deviceNo = CryptionUtil.encodeMd5(adid);
        SdkSession.getInstance().setDeviceNo(deviceNo);

        // active 激活
        if (fisrt_install) {
            InitRequestApi.active(deviceNo);
        }
        LogUtil.debugLog(TAG, "deviceNo:" + deviceNo);
    }

    private void readMeteData(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        // appId
        int appId = Integer.valueOf(String.valueOf(appInfo.metaData
                .get(CH_APP_ID)));
        Object appKeyValue = appInfo.metaData.get(CH_APP_KEY);
        String appKey = appKeyValue == null ? null : String.valueOf(appKeyValue);
        // An appId of 0 or a missing key aborts before anything is stored in the session.
        // RalleRoException is thrown without appearing in the throws clause, so it is unchecked.
        if (appId == 0 || TextUtils.isEmpty(appKey)) {
            throw new RalleRoException(
                    "Should configure AndroidManifest meteData <MG_AppID> and <MG_AppKey>");
        }
        SdkSession.getInstance().setAppKey(appKey);
        SdkSession.getInstance().setAppId(appId);
        LogUtil.debugLog(TAG, "read MeteData,MG_AppID:" + appId);
    }

    private void readXml(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(SOURCE_INFO_FILE_NAME);// 放在assets后，直接读取
            SourceInfo entry = XmlUtil.sourceInfodataParser(in);// 获取资源xml文件
            // The parsed entry is stored even when it is null, replacing any earlier one.
            SdkSession.getInstance().setSourceInfoEntry(entry);
            if (entry != null) {
                LogUtil.debugLog(TAG, "read SourceInfo.xml,UserId:"
                        + entry.userId + ", SourceId:" + entry.sourceId
                        + ", Version:" + entry.version);
            }
        } catch (IOException e) {
            throw new RalleRoException(
                    "Should put resource file(RALLERO/SourceInfo.xml) in asset directory, and check the content!!!");
        } finally {
            // The stream is closed on every path, and errors from close are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected void saveMac() {
        String mac = getMac();
        if (!TextUtils.isEmpty(mac)) {
            SdkSession.getInstance().setMac(mac);
        }
    }

    /**
     * Tries four MAC sources in order and returns the first non-empty result, or null if all are
     * empty; saveMac then leaves the session value unchanged.
     */
    private String getMac() {
        String mac = DeviceUtil.getMac1(activity);
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        mac = DeviceUtil.getMac2();
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        mac = DeviceUtil.getMac3();
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        mac = DeviceUtil.getMac4();
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        return null;
    }

}
