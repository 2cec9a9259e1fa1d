/*
 * Posts a target time to "getDisplayTimeSlots" and parses the reply into a list of TimeSlot
 * objects when the common result code is "BOOKING000".
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.DateTimeUtility;
import android.common.http.data.CommonResult;
import android.common.json.JsonWriter;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.TimeSlot;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetDisplayTimeSlotsInvokeItem extends BaseInvokeItem<List<TimeSlot>> {

    @Override
    protected List<TimeSlot> parseResult(String context) {
        // The empty default means a missing common result or any reCode other than "BOOKING000"
        // gives an empty list.
        List<TimeSlot> slotList = new ArrayList<TimeSlot>();

        CommonResult commonResult = getCommonResult();
        // Checking commonResult for null first avoids a NullPointerException when no common result
        // is available.
        if (commonResult != null && "BOOKING000".equals(commonResult.getReCode())) {

            slotList = JSON.parseArray(context, TimeSlot.class);
        }

        return slotList;
    }

    public List<TimeSlot> getOutput(){
        return getResultObject();
    }

    public GetDisplayTimeSlotsInvokeItem(Date targetTime) {
        setRelativeUrl("getDisplayTimeSlots");
        setMethod(Method.POST);

        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        // The date goes out as the string DateTimeUtility produces, under the key "targetTime".
        jw.name("targetTime").value(DateTimeUtility.getDateTimeString(targetTime));
        jw.endObject();
        setRequestBody(jw.close());

    }


}
