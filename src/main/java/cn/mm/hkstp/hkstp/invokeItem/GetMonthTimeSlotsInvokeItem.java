/*
 * Posts a date to "getMonthTimeSlots" and builds a MonthTimeSlot from the reply by hand with
 * org.json: the "maxMonth" value, the "now" timestamp and one BookingDate per entry of
 * "bookedTimeSlots". The result is null unless the common result code is "BOOKING000".
 */
package cn.mm.hkstp.hkstp.invokeItem;

import android.common.DateTimeUtility;
import android.common.http.data.CommonResult;
import android.common.json.JsonWriter;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.BookingDate;
import cn.mm.hkstp.hkstp.entity.MonthTimeSlot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMonthTimeSlotsInvokeItem extends BaseInvokeItem<MonthTimeSlot> {

    @Override
    protected MonthTimeSlot parseResult(String context) {
        MonthTimeSlot result = null;

        CommonResult commonResult = getCommonResult();

        if (commonResult != null && "BOOKING000".equals(commonResult.getReCode())) {

            // The object is created before parsing, so a JSONException part-way leaves it partly
            // filled; it is still returned after the stack trace is printed.
            result = new MonthTimeSlot();


            JSONObject object = null;
            try {
                object = new JSONObject(context);
                result.setMaxMonth(object.getInt("maxMonth"));
                // "now" is read as epoch milliseconds; a missing or non-numeric value throws
                // JSONException.
                result.setNow(new Date(object.getLong("now")));

                JSONArray jsonArray = object.getJSONArray("bookedTimeSlots");
                List<BookingDate> dates = new ArrayList<BookingDate>();

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject bookedTimeSlot = jsonArray.getJSONObject(i);
                        BookingDate date = new BookingDate();
                        // optLong yields 0 for a missing or unparsable bookingDate, so such an
                        // entry becomes a Date at epoch zero instead of being skipped; two
                        // entries, one lacking the key, still give two BookingDates.
                        date.setBookingDate(new Date(bookedTimeSlot.optLong("bookingDate")));
                        dates.add(date);
                    }
                }
                result.setBookedTimeSlots(dates);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    public MonthTimeSlot getOutput(){
        return getResultObject();
    }

    public GetMonthTimeSlotsInvokeItem(Date date){
        setRelativeUrl("getMonthTimeSlots");
        setMethod(Method.POST);

        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        // A null date is sent as an empty "dateTime" string rather than omitted.
        if (date == null) {
            jw.name("dateTime").value("");
        } else {
            jw.name("dateTime").value(DateTimeUtility.getDateTimeString(date));
        }
        jw.endObject();
        setRequestBody(jw.close());

    }
}
