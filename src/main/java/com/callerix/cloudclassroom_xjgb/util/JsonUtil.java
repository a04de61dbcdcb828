/*
 * Tells whether a string holds a JSON object or array, trying Gson first and falling back to
 * org.json only when Gson throws.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static boolean isValidJson(String json) {
        // A null or empty input is rejected before any parsing.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(json);
            // A parsed primitive such as "42" returns false here immediately and never reaches the
            // org.json checks.
            return element.isJsonObject() || element.isJsonArray();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after both the Gson parse and the JSONObject attempt have failed.
        try {
            new JSONArray(json);
            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
