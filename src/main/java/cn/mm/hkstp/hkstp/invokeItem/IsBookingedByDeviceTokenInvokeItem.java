/*
 * Posts a device token to "isBookingedByDeviceToken" and reads the "isBookinged" flag from the
 * JSON reply, without consulting the common result code.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.json.JsonWriter;
import android.text.TextUtils;

import cn.mm.hkstp.BaseInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class IsBookingedByDeviceTokenInvokeItem extends BaseInvokeItem<Boolean> {

    @Override
    protected Boolean parseResult(String context) {
        // Defaults to false, which is also returned for a null or empty body or a body that is not
        // a JSON object.
        boolean result = false;
        if (!TextUtils.isEmpty(context)) {

            try {
                JSONObject object = new JSONObject(context);
                // optBoolean gives false when the key is missing.
                result = object.optBoolean("isBookinged");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public IsBookingedByDeviceTokenInvokeItem(String deviceToken) {
        setRelativeUrl("isBookingedByDeviceToken");
        setMethod(Method.POST);
        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("deviceToken").value(deviceToken);
        jw.endObject();
        setRequestBody(jw.close());

    }


}
