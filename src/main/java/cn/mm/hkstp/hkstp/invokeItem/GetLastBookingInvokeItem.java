/*
 * Posts a device token to "getLastBooking" and returns a Booking only when the body is not the
 * literal "{}" and the common result code is "BOOKING300"; otherwise the result is null.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.http.data.CommonResult;
import android.common.json.JsonWriter;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.Booking;

import com.alibaba.fastjson.JSON;

public class GetLastBookingInvokeItem extends BaseInvokeItem<Booking> {

    @Override
    protected Booking parseResult(String context) {
        Booking result = null;

        CommonResult commonResult = getCommonResult();
        // The "{}" test is an exact string match, so a body such as "{ }" with code "BOOKING300"
        // is still handed to fastjson.
        if (!"{}".equals(context) && commonResult != null && "BOOKING300".equals(commonResult.getReCode())) {
            result = JSON.parseObject(context, Booking.class);
        }

        return result;
    }

    public GetLastBookingInvokeItem(String deviceToken) {
        setRelativeUrl("getLastBooking");
        setMethod(Method.POST);

        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("deviceToken").value(deviceToken);
        jw.endObject();
        setRequestBody(jw.close());

    }


}
