/*
 * Lists the device's bookings that are still to come. When the view is created it asks the booking
 * engine for every booking under the device id, filters the answer with sideOfToday and hands the
 * result to the adapter. mListView also tells whether the view is still alive: onDestroyView
 * clears it, and both callbacks check it, so an answer that arrives after the view is gone changes
 * nothing. sideOfToday is package-visible so the past-bookings list can reuse it by passing false
 * for its upcoming flag.
 */
package cn.mm.hkstp.hkstp.fragments;

import android.common.DateTimeUtility;
import android.common.DeviceUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.xutlis.toastor.Toaster;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.fragments.adapter.UpcomingListAdapter;
import cn.mm.hkstp.hkstp.invokeItem.GetBookingHistoryByUserCodeInvokeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The device's bookings whose visit has not ended, earliest first. The creator can cancel one from its row.
 */
public class UpcomingFragment extends Fragment {

    private ListView mListView;
    private UpcomingListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_list, container, false);
        mListView = (ListView) rootView.findViewById(R.id.lv_booking);
        // The empty-text view shows whenever the adapter holds no rows, including before the first
        // answer arrives.
        mListView.setEmptyView(rootView.findViewById(R.id.tv_booking_empty));
        // The adapter builds its cancel dialog with this context, so it must be the activity.
        mAdapter = new UpcomingListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        loadBookings();
        return rootView;
    }

    private void loadBookings() {
        // The device id serves as the user code, so only bookings made on this device come back.
        GetBookingHistoryByUserCodeInvokeItem invokeItem = new GetBookingHistoryByUserCodeInvokeItem(DeviceUtility.getDeviceId(getActivity()));
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(invokeItem, 4, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                if (mListView == null) {
                    return;
                }
                mAdapter.setData(sideOfToday(((GetBookingHistoryByUserCodeInvokeItem) item).getOutput(), true));
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                // A failed cache read stays silent; only a failed network call shows the toast.
                if (mListView != null && !isCache) {
                    Toaster.toast(R.string.network_disable);
                }
            }
        });
    }

    /**
     * The bookings whose visit has not ended, earliest first; with upcoming false (PreviousFragment)
     * those whose visit has ended (its day at the end of its "HH:mm-HH:mm" slot), newest first.
     */
    static List<Booking> sideOfToday(List<Booking> bookings, final boolean upcoming) {
        Date now = new Date();
        List<Booking> side = new ArrayList<>();
        for (Booking booking : bookings) {
            // A visit ends at its booking day plus the end of its slot, so slot "09:00-10:30"
            // gives "yyyy-MM-dd 10:30:00" on that day. Bookings with no date are left out.
            if (booking.getBookingDate() != null && DateTimeUtility.covertStringToDate(DateTimeUtility.getDateTimeString(booking.getBookingDate(),
                    "yyyy-MM-dd ") + booking.getTimeSlot().split("-")[1] + ":00").before(now) != upcoming) {
                // With upcoming true this keeps bookings whose end is not before now; with
                // upcoming false it keeps those that have already ended.
                side.add(booking);
            }
        }
        Collections.sort(side, new Comparator<Booking>() {
            @Override
            public int compare(Booking b1, Booking b2) {
                // Compares the stored booking dates rather than the slot ends, ascending for
                // upcoming and descending otherwise.
                return upcoming ? b1.getBookingDate().compareTo(b2.getBookingDate())
                        : b2.getBookingDate().compareTo(b1.getBookingDate());
            }
        });
        return side;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the view as gone for any callbacks still in flight; the adapter itself is kept.
        mListView = null;
    }
}
