/*
 * Posts an access code and a language to "cancelBooking" as a two-field JSON object and keeps the
 * response body unchanged as its string result.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.json.JsonWriter;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.LanguageEnum;

public class CancelBookingInvokeItem extends BaseInvokeItem<String> {

    @Override
    protected String parseResult(String context) {
        return context;
    }

    public CancelBookingInvokeItem(String accessCode, LanguageEnum language){
        setRelativeUrl("cancelBooking");
        setMethod(Method.POST);

        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("accessCode").value(accessCode);
        // language must be non-null because toString() is called on it.
        jw.name("language").value(language.toString());
        jw.endObject();
        setRequestBody(jw.close());
    }


}
