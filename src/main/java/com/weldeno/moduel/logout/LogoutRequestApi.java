/*
 * Sends the server logout request for the signed-in user and reports only success or failure to
 * the caller. A separate exit step clears in-memory SDK state: the pay manager, the heartbeat
 * registration and the session.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameHeart;
import com.weldeno.moduel.pay.GPPayMgr;
import com.weldeno.utils.VerifyFormatUtil;

import org.json.JSONObject;

/**
 * 注销
 */

public class LogoutRequestApi {


    private static final String TAG = LogoutRequestApi.class.getSimpleName();
    /**
     * One day in milliseconds: 1*1000*60*60*24 = 86,400,000.
     */
    private static final long UPDATE_INTERVAL = 1 * 1000 * 60 * 60 * 24;
    public static void logout(final Activity activity, final IRequestListener<String> callback){
        // With no current user id, nothing is sent and the callback gets success at once.
        if(TextUtils.isEmpty(SdkSession.getInstance().getCurrentUserId())){
            if (callback != null){
                callback.success(null);
            }
            return;
        }

        Params params = new Params();
        params.setPassportUrl("login/userLogout");
        params.setTokenID();

        String userName = SdkSession.getInstance().getUserName();
        // ut is 2 when the user name passes the phone-number format check, otherwise 1.
        int un = VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1;
        params.setKV("ut", un);
        params.setKV("un", userName);//un的值

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
                    @Override
                    public void success(JSONObject data) {
                        if (callback != null){
                            callback.success(null);
                        }
                    }
                    @Override
                    public void failed(int code, String message) {
                        if (callback != null){
                            callback.failed(code, message);
                        }
                    }
                }

        );
    }

    /**
     * 清理内存数据
     */
    public static void exit(){
        //清空gp支付
        GPPayMgr.destory();
        // Runs before SdkSession.clear because it reads the app context from the session.
        GameHeart.unregister(SdkSession.getInstance().getAppContext());

        SdkSession.clear();
    }
}
