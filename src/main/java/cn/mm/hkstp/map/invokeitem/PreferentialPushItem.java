/*
 * Fetches the preferential push entries for one building. It sends a POST to selectShopPrePush
 * with the body {"buildingId": ...}, and the "data" field of the response is mapped by fastjson to
 * a list of PushEntity.
 */
package cn.mm.hkstp.map.invokeitem;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.map.entity.PushEntity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class PreferentialPushItem extends BaseInvokeItem<List<PushEntity>> {

    public PreferentialPushItem(String buildingId) {
        String url = "selectShopPrePush";
        setMethod(HttpInvokeItem.Method.POST);
        setRelativeUrl(url);
        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("buildingId").value(buildingId);
        jw.endObject();
        String param = jw.close();
        setRequestBody(param);
    }

    @Override
    protected List<PushEntity> parseResult(String result) {
        List<PushEntity> items;
        String data;
        // getCommonResult, inherited from BaseInvokeItem, decides the outcome. On success the list
        // is whatever fastjson builds from the "data" text. On failure a new empty list is
        // returned instead of null, so callers can iterate without a null check.
        if (getCommonResult().getSuccess()) {
            data = JsonUtility.parseJsonObject(result).optString("data");
            items = JSON.parseArray(data, PushEntity.class);
        } else {
            items = new ArrayList<>();
        }
        return items;
    }
}
