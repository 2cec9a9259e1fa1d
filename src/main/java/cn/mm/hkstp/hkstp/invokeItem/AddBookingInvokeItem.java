/*
 * Posts a booking, serialised to JSON by fastjson, to "addBooking" and keeps the raw response body
 * unchanged as its string result.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.Booking;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class AddBookingInvokeItem extends BaseInvokeItem<String> {

    @Override
    protected String parseResult(String context) {
        return context;
    }

    public String getOutput(){
        return getResultObject();
    }

    public AddBookingInvokeItem(Booking booking){
        setRelativeUrl("addBooking");
        setMethod(Method.POST);

        // WriteEnumUsingToString makes enum fields appear as their toString() text rather than
        // their constant name.
        String requestStr = JSON.toJSONString(booking, SerializerFeature.WriteEnumUsingToString);
        setRequestBody(requestStr);
    }
}
