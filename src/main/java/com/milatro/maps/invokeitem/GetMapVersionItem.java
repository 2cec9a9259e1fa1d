/*
 * Sends the same POST request to GetCurrentMapVersion as GetCurrentMapVersionItem, with the
 * building id under "buildingId". Because it extends BaseInvokeItem, the common envelope is parsed
 * first. Only its context string is then mapped to MapVersionData.
 */
package com.milatro.maps.invokeitem;

import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.milatro.maps.datamodel.MapVersionData;

/**
 * 获取地图版本Item（接口返回MapVersionData类型）
 *
 */
public class GetMapVersionItem extends BaseInvokeItem<MapVersionData> {

    public GetMapVersionItem(String buidingId) {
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
    protected MapVersionData parseResult(String resultData) {
        return JSON.parseObject(resultData, MapVersionData.class);
    }
}
