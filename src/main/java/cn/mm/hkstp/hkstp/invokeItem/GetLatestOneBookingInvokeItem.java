/*
 * Posts a device token to "getLatestOneBooking" and parses the reply into a single Booking when
 * the common result code is "BOOKING000"; otherwise the result is null.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.http.data.CommonResult;
import android.common.json.JsonWriter;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.Booking;

import com.alibaba.fastjson.JSON;

public class GetLatestOneBookingInvokeItem extends BaseInvokeItem<Booking> {

    @Override
    protected Booking parseResult(String context) {
        Booking result = null;

        CommonResult commonResult = getCommonResult();
        // A missing common result and a different code both fall through to null, so callers must
        // handle a null Booking.
        if (commonResult != null && "BOOKING000".equals(commonResult.getReCode())) {
            result = JSON.parseObject(context, Booking.class);
        }

        return result;
    }

    public Booking getOutput(){
        return getResultObject();
    }

    public GetLatestOneBookingInvokeItem(String deviceToken) {
        setRelativeUrl("getLatestOneBooking");
        setMethod(Method.POST);

        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("deviceToken").value(deviceToken);
        jw.endObject();
        setRequestBody(jw.close());

    }


}
