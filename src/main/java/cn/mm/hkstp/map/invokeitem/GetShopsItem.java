/*
 * Requests the shop at a POI. The constructor sets up a POST to shop/getShops with the JSON body
 * {"poiId": ...}, and parseResult turns the response into the first Shop listed, or null.
 */
package cn.mm.hkstp.map.invokeitem;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.text.TextUtils;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.map.entity.Shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class GetShopsItem extends BaseInvokeItem<Shop> {

    public GetShopsItem(String poiId) {
        setRelativeUrl("shop/getShops");
        setMethod(HttpInvokeItem.Method.POST);
        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("poiId").value(poiId);
        jw.endObject();
        setRequestBody(jw.close());
    }


    /**
     * Returns null when the result is empty or not JSON. The shop array is first read from an
     * object's "data" field. A bare top-level array makes parseObject throw JSONException, which
     * triggers the fallback to parsing it as an array.
     */
    @Override
    protected Shop parseResult(String result) {
        JSONArray arr = null;
        Shop shop = null;
        if (!TextUtils.isEmpty(result) && JsonUtility.isJson(result)) {
            // the response is either an object wrapping "data" or a bare array
            try {
                arr = JSONObject.parseObject(result).getJSONArray("data");
            } catch (JSONException e) {
                try {
                    arr = JSONArray.parseArray(result);
                } catch (JSONException jsonException) {
                }
            }
            // Reached with a null arr when both parses failed or the object had no "data" array.
            // Only element 0 is mapped, so a response such as [{...},{...}] yields a Shop from the
            // first object and ignores the rest.
            if (arr == null || arr.size() == 0) {
                return shop;
            }
            shop = JSON.parseObject(arr.get(0).toString(), Shop.class);
        }
        return shop;
    }
}
