/*
 * Posts a device token to "getBindUser", wrapped in a one-field JSON object, and keeps the
 * response body unchanged as its string result.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.json.JsonWriter;

import cn.mm.hkstp.BaseInvokeItem;

public class GetBindUserInvokeItem extends BaseInvokeItem<String> {
    @Override
    protected String parseResult(String context) {
        return context;
    }

    public GetBindUserInvokeItem(String deviceToken){
        setRelativeUrl("getBindUser");

        setMethod(Method.POST);
        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("deviceToken").value(deviceToken);
        jw.endObject();
        setRequestBody(jw.close());
    }
}
