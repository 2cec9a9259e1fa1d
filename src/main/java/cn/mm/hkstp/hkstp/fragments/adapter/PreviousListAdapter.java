/*
 * Binds a list of past bookings to list rows, one row per booking, reusing inflated rows through a
 * ViewHolder kept in each row's tag. setData replaces the whole list and triggers a redraw. The
 * list widget then calls getCount and getView, and getView fills a row from the Booking at that
 * position. The display language, read once from the application settings, decides the date layout
 * and the order of the creator's names.
 */
package cn.mm.hkstp.hkstp.fragments.adapter;

import android.common.DateTimeUtility;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.entity.Booking;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import milatro.core.BaseApplication;

public class PreviousListAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the bookings. setData refills it in place, so later changes to the
     * caller's list do not reach it.
     */
    private List<Booking> mBookings = new ArrayList<>();
    private Context mContext;
    private int lan;

    public PreviousListAdapter(Context context){
        mContext = context;
        // Read only here, so a language change shows only in adapters created after it. Only 0 and
        // 1 are handled; any other value makes both switches in getView set nothing.
        lan = ((BaseApplication) mContext.getApplicationContext()).getLanguageSettingPref();
    }

    /**
     * Clears and then copies, so the rows always match the last call. An empty list empties the
     * view, and a null argument throws from addAll.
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
        // The id is only the position, so after setData the same id can name a different booking.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a fresh row is inflated and has its views looked up. A recycled row reuses the
        // holder in its tag, so every field below is set on each call to overwrite the previous
        // booking's values.
        if(convertView==null){
            convertView = View.inflate(mContext, R.layout.layout_previous_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.dayTv = (TextView) convertView.findViewById(R.id.tv_previous_day);
            holder.monthTv = (TextView) convertView.findViewById(R.id.tv_previous_month);
            holder.startTime = (TextView) convertView.findViewById(R.id.tv_previous_start_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.tv_previous_end_time);
            holder.reservedByTv = (TextView) convertView.findViewById(R.id.tv_previous_reserved_by);
            holder.organizationTv = (TextView) convertView.findViewById(R.id.tv_previous_organization);
            holder.accessCodeTv = (TextView) convertView.findViewById(R.id.tv_previous_access_code);
            holder.numVisitorsTv = (TextView) convertView.findViewById(R.id.tv_previous_num_visitors);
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
                    // Calendar.MONTH is zero-based, so a March date gives index 2, the third entry
                    // of the months array.
                    holder.monthTv.setText(months[calendar.get(Calendar.MONTH)]);
                    break;
                case 1:
                    Date date2 = booking.getBookingDate();
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(date2);
                    String[] months2 = mContext.getResources().getStringArray(R.array.months);
                    // In this layout the day view holds the month name, so its text size is set to
                    // 25sp.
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
            // "09:00-10:00" splits into start "09:00" and end "10:00". "09:00" alone, "09:00-"
            // (split drops the trailing empty part) or a slot with two dashes gives another length
            // and blanks both times.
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
            // Blank parts become "", and trim removes the lone space. Last name "Chan" with no
            // first name shows "Chan". With first name "Tai Man" it shows "Tai Man Chan" in
            // English and "Chan Tai Man" in Chinese.
            firstName = TextUtils.isEmpty(firstName)?"":firstName;
            lastName = TextUtils.isEmpty(lastName)?"":lastName;
            switch (lan) {
                case 0:
                    holder.reservedByTv.setText((firstName + " " + lastName).trim());
                    break;
                case 1:
                    holder.reservedByTv.setText((lastName + " " + firstName).trim());
                    break;
            }
        }
        String orgName = booking.getOrgName();
        holder.organizationTv.setText(TextUtils.isEmpty(orgName)?"":orgName);

        String accessCode = booking.getAccessCode();
        holder.accessCodeTv.setText(TextUtils.isEmpty(accessCode)?"":accessCode);
        // A null total shows 0. The check comes before unboxing, which would throw on null.
        if(booking.getTotalNum() == null){
            holder.numVisitorsTv.setText("0");
        }else{
            int numVisitors = booking.getTotalNum();
            holder.numVisitorsTv.setText(String.valueOf(numVisitors));
        }
        return convertView;
    }

    public class ViewHolder{
        private TextView dayTv;
        private TextView monthTv;
        private TextView startTime;
        private TextView endTime;
        private TextView reservedByTv;
        private TextView organizationTv;
        private TextView accessCodeTv;
        private TextView numVisitorsTv;
    }
}
