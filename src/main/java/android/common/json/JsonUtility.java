package android.common.json;

import android.common.Guid;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtility {

    /**
     * True when the whole text is one JSON object or array.
     */
    public static boolean isJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            return (value instanceof JSONObject || value instanceof JSONArray) && !tokener.more();
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * An empty object when the text is not a JSON object.
     */
    public static JSONObject parseJsonObject(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                // falls through to the empty object
            }
        }
        return new JSONObject();
    }

    /**
     * Null when the key is missing or its text is not a guid.
     */
    public static Guid optGuid(JSONObject json, String key) {
        String text = json.optString(key);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return Guid.parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
