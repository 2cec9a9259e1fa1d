/*
 * Posts an access code to "codeVerification" and turns the reply into a Booking only when the
 * common result code is "BOOKING000"; any other code yields null.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.json.JsonWriter;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.Booking;

import com.alibaba.fastjson.JSON;

public class CodeVerificationInvokeItem extends BaseInvokeItem<Booking> {

    @Override
    protected Booking parseResult(String context) {
        Booking result = null;

        // Putting the constant first means a null reCode simply gives a null result instead of
        // throwing.
        if ("BOOKING000".equals(getCommonResult().getReCode())) {
            result = JSON.parseObject(context, Booking.class);
        }

        return result;
    }

    public Booking getOutput(){
        return getResultObject();
    }

    public CodeVerificationInvokeItem(String accessCode){
        setRelativeUrl("codeVerification");
        setMethod(Method.POST);

        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("accessCode").value(accessCode);
        jw.endObject();
        setRequestBody(jw.close());


    }
}
