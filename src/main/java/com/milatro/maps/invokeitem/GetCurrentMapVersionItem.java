/*
 * Builds a POST request to GetCurrentMapVersion whose JSON body carries the building id under
 * "buildingId". It returns the response text untouched; GetMapVersionItem sends the same request
 * but unwraps and maps the reply.
 */
package com.milatro.maps.invokeitem;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

/**
 * 获取当前地图版本Item（接口返回原始字符串）
 *
 */
public class GetCurrentMapVersionItem extends HttpInvokeItem<String> {

    public GetCurrentMapVersionItem(String buidingId) {
        this.setMethod(Method.POST);
        String url = "GetCurrentMapVersion";
        this.setRelativeUrl(url);
        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginObject();
        jsonWriter.name("buildingId").value(buidingId);
        jsonWriter.endObject();

        this.setRequestBody(jsonWriter.close());
    }

    @Override
    protected String deserializeResult(String s) {
        // No envelope parsing happens here. The caller receives the raw body.
        return s;
    }

}
