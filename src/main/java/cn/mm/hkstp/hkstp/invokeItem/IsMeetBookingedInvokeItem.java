/*
 * Posts a device token to "isMeetBookinged" and reads the "isMeetBookinged" flag from the JSON
 * reply as a Boolean, ignoring the common result code.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.json.JsonWriter;
import android.text.TextUtils;

import cn.mm.hkstp.BaseInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class IsMeetBookingedInvokeItem extends BaseInvokeItem<Boolean> {

    @Override
    protected Boolean parseResult(String context) {
        // Starts false, so a null or empty body, a JSONException (stack trace printed) or an
        // absent key all yield false.
        boolean result = false;
        if (!TextUtils.isEmpty(context)) {
            JSONObject object = null;
            try {
                object = new JSONObject(context);
                result = object.optBoolean("isMeetBookinged");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public IsMeetBookingedInvokeItem(String deviceToken) {
        setRelativeUrl("isMeetBookinged");
        setMethod(Method.POST);

        // The body is a one-field JSON object keyed "deviceToken".
        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("deviceToken").value(deviceToken);
        jw.endObject();
        setRequestBody(jw.close());

    }


}
