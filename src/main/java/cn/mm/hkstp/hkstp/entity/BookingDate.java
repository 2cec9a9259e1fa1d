package cn.mm.hkstp.hkstp.entity;

import java.util.Date;

/**
 * A day of the month that can no longer be booked (fully booked or closed).
 */
public class BookingDate {
    private Date bookingDate;

    public Date getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(Date bookingDate) {
        this.bookingDate = bookingDate;
    }
}
