package com.weldeno.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the server's reply {"code", "msg", "data"} and the update fields of sdk/init's data.
 */
public class JsonUtil {

    public static int getStatusCode(JSONObject response) {
        // optInt gives 0 when code is absent or not a number.
        return response.optInt("code");
    }

    public static String getServerMsg(JSONObject response) {
        return response.optString("msg");
    }

    public static JSONObject getJsonData(JSONObject response) {
        // Null when data is missing or is not an object.
        return response.optJSONObject("data");
    }

    /**
     * Flat map of the object's fields; a nested object or array keeps its JSON text. Null gives
     * null.
     */
    public static Map<String, String> getMapFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives numbers and booleans as text, e.g. 5 becomes "5".
            map.put(key, json.optString(key));
        }
        return map;
    }

    public static String getGameUpdateUrl(JSONObject data) {
        return data.optString("apk_url");
    }

    public static String getGameUpdateContent(JSONObject data) {
        return data.optString("version_state");
    }

    public static int getServerVersionCode(JSONObject data) {
        // 0 when version_code is absent.
        return data.optInt("version_code");
    }
}
