/*
 * Builds passport requests for email binding, code sending, password change and account lookup.
 * Each method fills a Params with an endpoint path and short keys, then posts it through
 * HttpClient. The chosen HttpClient call sets the response shape: JSON object, string map or raw
 * string. Methods for the logged-in account add setTokenID. findAccount instead adds the device
 * number and converts the JSON reply into a ForgetEntry.
 */
package com.weldeno.moduel.email;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailRequestApi {

    /**
     * Token-authenticated request that sends a code to address "e"; BindEmailDialog calls it
     * before boundEmail.
     */
    public static void sendEmail(String email, IRequestListener<JSONObject> requestListener) {
        Params params = new Params();
        params.setPassportUrl("user/bindEmail");
        params.setTokenID();
        params.setKV("e", email);
        HttpClient.postGetJson(params, requestListener);
    }

    /**
     * Sends the code as "ac" together with the same address "e" used in sendEmail.
     */
    public static void boundEmail(String email, String verify, IRequestListener<JSONObject> requestListener) {
        Params params = new Params();
        params.setPassportUrl("user/verifyEmail");
        params.setTokenID();
        params.setKV("ac", verify);
        params.setKV("e", email);
        HttpClient.postGetJson(params, requestListener);
    }

    /**
     * Same endpoint as sendCodeByError; this variant has HttpClient parse the reply into a string
     * map.
     */
    public static void sendCode(String email, IRequestListener<Map<String, String>> requestListener) {
        Params params = new Params();
        params.setPassportUrl("account/sendCode");
        params.setKV("e", email);
        HttpClient.postGetMap(params, requestListener);
    }

    /**
     * Gets the raw response string, so ForgetDialog can read the status code and the data payload
     * itself, including a support address on failure.
     */
    public static void sendCodeByError(String email, IRequestListener<String> requestListener) {
        Params params = new Params();
        params.setPassportUrl("account/sendCode");
        params.setKV("e", email);
        HttpClient.postGetString(params, requestListener);
    }

    /**
     * Carries no token: the address "e" and code "ac" identify the account, and "np" is the new
     * password.
     */
    public static void modifyPwd(String email, String verify, String newPwd, IRequestListener<JSONObject> requestListener) {
        Params params = new Params();
        params.setPassportUrl("account/modifyPasswd");
        params.setKV("e", email);
        params.setKV("ac", verify);
        params.setKV("np", newPwd);
        HttpClient.postGetJson(params, requestListener);
    }

    /**
     * On success, a ForgetEntry is always delivered, even for a null body, in which case its
     * fields keep their defaults. A null listener is tolerated in both callbacks.
     */
    public static void findAccount(final IRequestListener<ForgetEntry> requestListener) {
        Params params = new Params();
        params.setPassportUrl("account/findAccount");
        params.setDeviceNo();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject t) {
                ForgetEntry entry = new ForgetEntry();
                if (t != null) {
                    entry.service = t.optString("email");
                    entry.accounts = parseJsonArr(t.optJSONArray("account"));
                }
                if (requestListener != null) {
                    requestListener.success(entry);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (requestListener != null) {
                    requestListener.failed(code, msg);
                }
            }
        });
    }


    /**
     * Maps username to email, login_state to gameName and last_login to lastTime. Any element
     * missing one of these keys is skipped. A null or empty array returns null, and so does an
     * array whose elements all fail, rather than an empty list.
     */
    private static List<LoginHistory> parseJsonArr(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<LoginHistory> histories = null;
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    LoginHistory history = new LoginHistory();
                    JSONObject account = array.getJSONObject(i);
                    history.email = account.getString("username");
                    history.gameName = account.getString("login_state");
                    history.lastTime = account.getString("last_login");
                    if (histories == null) {
                        histories = new ArrayList<LoginHistory>();
                    }

                    histories.add(history);
                } catch (JSONException e) {
                }
            }
        }
        return histories;
    }

}
