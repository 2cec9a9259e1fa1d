/*
 * Posts a booking serialised by fastjson to "confirmBooking" and keeps the raw response body as
 * its string result.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.Booking;

import com.alibaba.fastjson.JSON;

public class ConfirmBookingInvokeItem extends BaseInvokeItem<String> {

    @Override
    protected String parseResult(String context) {
        return context;
    }

    public String getOutput(){
        return getResultObject();
    }

    public ConfirmBookingInvokeItem(Booking booking){
        setRelativeUrl("confirmBooking");
        setMethod(Method.POST);

        // Without serializer features, enums use fastjson's default form rather than toString().
        String requestStr = JSON.toJSONString(booking);
        setRequestBody(requestStr);
    }
}
