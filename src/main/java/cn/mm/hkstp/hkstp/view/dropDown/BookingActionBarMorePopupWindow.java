/*
 * Shows a focusable popup with a transparent background holding one list of strings, inflated from
 * the booking drop-down layout. Callers fill it with setData, attach a row listener with
 * setOnClickedItemListener, and can read the backing adapter through getAdapter to turn a clicked
 * position back into its text.
 */
package cn.mm.hkstp.hkstp.view.dropDown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.mm.hkstp.R;

import java.util.List;

public class BookingActionBarMorePopupWindow extends PopupWindow {

    private Context mContext;
    private ListView mListView;
    private ArrayAdapter<String> arrayAdapter;

    public BookingActionBarMorePopupWindow(Context context) {
        super(context);
        this.mContext = context;

        init();
    }

    /**
     * Builds the view tree once, and sets mListView and arrayAdapter here; every later method
     * depends on them being non-null.
     */
    private void init() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_booking_drop_down_popup_window, null);
        setContentView(contentView);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        mListView = (ListView) contentView.findViewById(R.id.lv);
        arrayAdapter = new ArrayAdapter<>(mContext, R.layout.layout_select_booking_list_item,
                R.id.tv_booking);
    }

    public void setData(List<String> list) {
        // Clearing first makes repeated calls replace the rows rather than append to them. A null
        // list throws at size(), and an empty one leaves the popup with no rows.
        arrayAdapter.clear();

        for (int i = 0; i < list.size(); i++) {
            arrayAdapter.add(list.get(i));
        }

        // Attaching the adapter again on each call does no harm, because it is the same instance
        // created in init.
        mListView.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
    }

    public void setOnClickedItemListener(AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(onItemClickListener);
    }

    public ArrayAdapter<String> getAdapter() {
        return arrayAdapter;
    }
}
