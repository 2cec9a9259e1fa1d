/*
 * Posts a device token to "getBookingHistoryByDeviceToken" and parses the reply as a JSON array of
 * Booking objects.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.json.JsonWriter;
import android.text.TextUtils;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.Booking;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class GetBookingHistoryByUserCodeInvokeItem extends BaseInvokeItem<List<Booking>> {

    @Override
    protected List<Booking> parseResult(String context) {
        // Starts as an empty list, so an empty or null body, or any reCode other than
        // "BOOKING000", returns an empty list rather than null.
        List<Booking> bookingList = new ArrayList<Booking>();
        // Because && short-circuits, getCommonResult() is only dereferenced after the body is
        // found non-empty.
        if (!TextUtils.isEmpty(context) && "BOOKING000".equals(getCommonResult().getReCode())) {

            bookingList = JSON.parseArray(context, Booking.class);
        }

        return bookingList;
    }

    public List<Booking> getOutput(){
        return getResultObject();
    }

    public GetBookingHistoryByUserCodeInvokeItem(String deviceToken){

        setRelativeUrl("getBookingHistoryByDeviceToken");

        setMethod(Method.POST);
        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("deviceToken").value(deviceToken);
        jw.endObject();
        setRequestBody(jw.close());

    }

}
