package cn.mm.hkstp.hkstp.entity;

import java.util.Date;
import java.util.List;

/**
 * The booking calendar's frame: how many days ahead can be booked, the server time and the days
 * that are fully booked.
 */
public class MonthTimeSlot {
    private int maxMonth;
    private Date now;
    private List<BookingDate> bookedTimeSlots;

    public int getMaxMonth() {
        return maxMonth;
    }

    public void setMaxMonth(int maxMonth) {
        this.maxMonth = maxMonth;
    }

    public Date getNow() {
        return now;
    }

    public void setNow(Date now) {
        this.now = now;
    }

    public List<BookingDate> getBookedTimeSlots() {
        return bookedTimeSlots;
    }

    public void setBookedTimeSlots(List<BookingDate> bookedTimeSlots) {
        this.bookedTimeSlots = bookedTimeSlots;
    }
}
