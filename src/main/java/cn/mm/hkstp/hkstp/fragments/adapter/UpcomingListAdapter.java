/*
 * Binds upcoming bookings to list rows the same way as the past-bookings list and adds a cancel
 * control to each row. Rows are recycled through a ViewHolder in the row's tag, and the row
 * position is also stored in the cancel control's tag so a click can find its booking. A click
 * opens a confirm dialog. Confirming shows a loading view and sends an asynchronous cancel request
 * keyed by the booking's access code. On the success code the booking is removed from the
 * adapter's list and the rows are redrawn. The language read in the constructor picks the date
 * layout, the name order and the request language.
 */
package cn.mm.hkstp.hkstp.fragments.adapter;

import android.app.AlertDialog;
import android.common.DateTimeUtility;
import android.common.DeviceUtility;
import android.common.LoadViewUtils;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.xutlis.toastor.Toaster;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.entity.LanguageEnum;
import cn.mm.hkstp.hkstp.invokeItem.CancelBookingInvokeItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import milatro.core.BaseApplication;

public class UpcomingListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The adapter's own copy of the bookings. setData refills it, and a successful cancel removes
     * entries from it directly.
     */
    private List <Booking> mBookings = new ArrayList<>();
    private int lan;
    private RelativeLayout cancelRl;

    public UpcomingListAdapter(Context context){
        mContext = context;
        // Read once, so a later language change shows only in new adapters. Only 0 and 1 are
        // handled by the switches below and by the request language.
        lan = ((BaseApplication) mContext.getApplicationContext()).getLanguageSettingPref();
    }


    /**
     * Clears, then copies and redraws. A null argument throws from addAll.
     */
    public void setData(List<Booking> bookings){
        mBookings.clear();
        mBookings.addAll(bookings);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBookings.size();
    }

    @Override
    public Object getItem(int position) {
        return mBookings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row and not the booking when entries are
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Views are looked up only when a row is inflated. A recycled row keeps its holder, so
        // each field below is set on every bind to overwrite the previous booking's values.
        if(convertView==null){
            convertView = View.inflate(mContext, R.layout.layout_upcoming_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.dayTv = (TextView) convertView.findViewById(R.id.tv_upcoming_day);
            holder.monthTv = (TextView) convertView.findViewById(R.id.tv_upcoming_month);
            holder.startTime = (TextView) convertView.findViewById(R.id.tv_upcoming_start_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.tv_upcoming_end_time);
            holder.reservedByTv = (TextView) convertView.findViewById(R.id.tv_upcoming_reserved_by);
            holder.organizationTv = (TextView) convertView.findViewById(R.id.tv_upcoming_organization);
            holder.accessCodeTv = (TextView) convertView.findViewById(R.id.tv_upcoming_access_code);
            holder.numVisitorsTv = (TextView) convertView.findViewById(R.id.tv_upcoming_num_visitors);
            holder.cancelRl = (RelativeLayout) convertView.findViewById(R.id.rl_upcoming_cancel);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Booking booking = mBookings.get(position);
        if (booking.getBookingDate() != null) {
            // 0: English (day, then month name); 1: Traditional Chinese (month name, then day)
            switch (lan){
                case 0:
                    String day = DateTimeUtility.getDateTimeString(booking.getBookingDate(),"d");
                    holder.dayTv.setText(day);
                    Date date = booking.getBookingDate();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    String[] months = mContext.getResources().getStringArray(R.array.months);
                    // Calendar.MONTH runs from 0 to 11, so a March date picks index 2 of the
                    // months array.
                    holder.monthTv.setText(months[calendar.get(Calendar.MONTH)]);
                    break;
                case 1:
                    Date date2 = booking.getBookingDate();
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(date2);
                    String[] months2 = mContext.getResources().getStringArray(R.array.months);
                    // Here the day view shows the month name, so it gets a 25sp text size.
                    holder.dayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                    holder.dayTv.setText(months2[calendar2.get(Calendar.MONTH)]);
                    String day2 = DateTimeUtility.getDateTimeString(booking.getBookingDate(),"d");
                    holder.monthTv.setText(day2 + "日");

                    break;
            }
        }else{
            holder.dayTv.setText("");
            holder.monthTv.setText("");
        }

        String timeSlot = booking.getTimeSlot();
        if(!TextUtils.isEmpty(timeSlot)){
            // "09:00-10:00" gives start "09:00" and end "10:00". Any split that does not yield
            // exactly two parts, such as "09:00" or "9-10-11", blanks both.
            String[] times = timeSlot.split("-");
            if(times.length == 2){
                holder.startTime.setText(times[0]);
                holder.endTime.setText(times[1]);
            }else{
                holder.startTime.setText("");
                holder.endTime.setText("");
            }
        }else{
            holder.startTime.setText("");
            holder.endTime.setText("");
        }

        String firstName = booking.getCreatorFirstName();
        String lastName = booking.getCreatorLastName();

        if(TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)){
            holder.reservedByTv.setText("");
        }else{
            // Blank names become "", and trim drops the spare space. First "Tai Man" and last
            // "Chan" show "Tai Man Chan" for 0 and "Chan Tai Man" for 1.
            firstName = TextUtils.isEmpty(firstName)?"":firstName;
            lastName = TextUtils.isEmpty(lastName)?"":lastName;
            switch (lan) {
                case 0:
                    holder.reservedByTv.setText((firstName + " " + lastName).trim());
                    break;
                case 1:
                    holder.reservedByTv.setText((lastName+ " " + firstName).trim());
                    break;
            }
        }

        String orgName = booking.getOrgName();
        holder.organizationTv.setText(TextUtils.isEmpty(orgName)?"":orgName);

        String accessCode = booking.getAccessCode();
        holder.accessCodeTv.setText(TextUtils.isEmpty(accessCode)?"":accessCode);

        // Checked for null before unboxing. A missing total shows "0".
        if(booking.getTotalNum() != null){
            int numVisitors = booking.getTotalNum();
            holder.numVisitorsTv.setText(String.valueOf(numVisitors));
        }else{
            holder.numVisitorsTv.setText("0");
        }
        // Only the device that created the booking may cancel it
        if(!TextUtils.isEmpty(DeviceUtility.getDeviceId(mContext))){
            // equals is called on the non-empty device id, so a null creator token compares
            // unequal and hides the control.
            if(DeviceUtility.getDeviceId(mContext).equals(booking.getCreatorDeviceToken())){
                holder.cancelRl.setVisibility(View.VISIBLE);
            }else{
                holder.cancelRl.setVisibility(View.GONE);
            }
        }else{
            holder.cancelRl.setVisibility(View.GONE);
        }
        // Set on every bind because a recycled control may still carry an earlier row's position.
        // The click handler reads this tag back instead of using the getView argument.
        holder.cancelRl.setTag(position);

        // A new listener replaces the previous one on each bind. It holds only the clicked view,
        // whose tag supplies the position.
        holder.cancelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.dialog_upcoming_cancel_booking_title);
                builder.setMessage(R.string.dialog_upcoming_cancel_booking_message);
                builder.setPositiveButton(R.string.dialog_upcoming_cancel_booking_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadViewUtils.show(mContext, R.string.loading_view_normal_msg);
                        // The position is read when the user confirms. The booking fetched here is
                        // captured so the success callback removes that object, not whatever sits
                        // at the position by then.
                        final int position = (int) v.getTag();
                        final Booking booking = mBookings.get(position);

                        LanguageEnum languageEnum = null;
                        // For any other language value the enum stays null when the request is
                        // built.
                        if(lan == 0){
                            languageEnum = LanguageEnum.English;
                        }else if(lan == 1){
                            languageEnum = LanguageEnum.TraditionChinese;
                        }

                        CancelBookingInvokeItem invokeItem = new CancelBookingInvokeItem(booking.getAccessCode(),languageEnum);
                        // AlertDialog closes itself after the positive button. The loading view
                        // shown above stays until one of the two callbacks dismisses it.
                        HttpFactory
                                .getInstance()
                                .getBookingHttpEngine()
                                .invokeAsync(invokeItem, 3, new HttpEngineCallback() {
                                    @Override
                                    public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
                                        LoadViewUtils.dismiss();
                                        CancelBookingInvokeItem resultInvokeItem = (CancelBookingInvokeItem) httpInvokeItem;
                                        // "BOOKING000" is the success code. Any other code keeps
                                        // the row and shows the failure toast. Putting the literal
                                        // first means a null code simply fails the comparison.
                                        if("BOOKING000".equals(resultInvokeItem.getCommonResult().getReCode())){
                                            // Removing from the list and notifying redraws the
                                            // rows without a new setData. The remaining rows shift
                                            // up, and their cancel tags are reset on the next
                                            // bind.
                                            mBookings.remove(booking);
                                            notifyDataSetChanged();
                                            Toaster.toast(R.string.toast_upcoming_cancel_booking_success);
                                        }else{
                                            Toaster.toast(R.string.toast_upcoming_cancel_booking_failed);
                                        }
                                    }

                                    @Override
                                    public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
                                        // A transport failure only closes the loading view and
                                        // shows the network message. The list is left unchanged.
                                        LoadViewUtils.dismiss();
                                        Toaster.toast(R.string.network_disable);
                                    }
                                });

                    }
                });
                builder.setNegativeButton(R.string.dialog_upcoming_cancel_booking_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without sending a request.
                        dialog.dismiss();
                    }
                });
               builder.create().show();
            }
        });

        return convertView;
    }

    /**
     * Row view cache stored in each row's tag, including the cancel control whose visibility and
     * listener are reset per bind.
     */
    public class ViewHolder{
        private TextView dayTv;
        private TextView monthTv;
        private TextView startTime;
        private TextView endTime;
        private TextView reservedByTv;
        private TextView organizationTv;
        private TextView accessCodeTv;
        private TextView numVisitorsTv;
        private RelativeLayout cancelRl;
    }
}
