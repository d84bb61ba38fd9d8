package com.ixvozo.lock.util;

import org.json.JSONObject;

/**
 * Reads the parts of a {"status":..,"data":{"list":[..]}} answer; a body that is not JSON has
 * status -1 and no data.
 */
public class JSONHelper {

    public static int getStatus(String json) {
        JSONObject object = parse(json);
        return object == null ? -1 : object.optInt("status", -1);
    }

    public static boolean hasData(String json) {
        JSONObject object = parse(json);
        return object != null && object.optJSONObject("data") != null;
    }

    public static boolean haslist(String json) {
        JSONObject object = parse(json);
        return object != null && object.optJSONObject("data") != null
                && object.optJSONObject("data").optJSONArray("list") != null;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
