/*
 * Lists the bookings whose slot has ended. Each time the view is created, it asks the booking HTTP
 * engine for every booking tied to this device's ID. UpcomingFragment.sideOfToday then filters and
 * sorts the result, and the adapter receives it. The request is asynchronous, so both callbacks
 * first check mListView, which onDestroyView clears, before touching the UI.
 */
package cn.mm.hkstp.hkstp.fragments;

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
import cn.mm.hkstp.hkstp.fragments.adapter.PreviousListAdapter;
import cn.mm.hkstp.hkstp.invokeItem.GetBookingHistoryByUserCodeInvokeItem;

/**
 * The device's bookings whose visit has ended, newest first.
 */
public class PreviousFragment extends Fragment {

    private ListView mListView;
    private PreviousListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_list, container, false);
        mListView = (ListView) rootView.findViewById(R.id.lv_booking);
        mListView.setEmptyView(rootView.findViewById(R.id.tv_booking_empty));
        mAdapter = new PreviousListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // The request runs on every onCreateView, so a view rebuilt from the back stack fetches
        // the list again.
        loadBookings();
        return rootView;
    }

    private void loadBookings() {
        GetBookingHistoryByUserCodeInvokeItem invokeItem = new GetBookingHistoryByUserCodeInvokeItem(DeviceUtility.getDeviceId(getActivity()));
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(invokeItem, 4, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                // The view may have been destroyed while the request ran; mAdapter is still set
                // then, but it no longer has a list to fill.
                if (mListView == null) {
                    return;
                }
                // With false, sideOfToday keeps the bookings whose slot end is before now and
                // sorts them latest booking date first.
                mAdapter.setData(UpcomingFragment.sideOfToday(((GetBookingHistoryByUserCodeInvokeItem) item).getOutput(), false));
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                // A failure reported with isCache true stays silent; only a non-cache failure that
                // arrives while the view exists shows the toast.
                if (mListView != null && !isCache) {
                    Toaster.toast(R.string.network_disable);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes pending HTTP callbacks return without touching the views.
        mListView = null;
    }
}
