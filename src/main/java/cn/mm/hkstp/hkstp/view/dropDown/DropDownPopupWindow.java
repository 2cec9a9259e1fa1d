/*
 * Uses the same popup pattern as the booking list, but with a white background and the org-type
 * row layout, and fills it from the values of an integer-keyed map. The map keys never reach the
 * adapter, so a clicked position identifies only the string and not its key.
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

import java.util.HashMap;

public class DropDownPopupWindow extends PopupWindow {

    private Context mContext;
    private ListView mListView;
    private ArrayAdapter<String> arrayAdapter;

    public DropDownPopupWindow(Context context) {
        super(context);
        this.mContext = context;

        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_drop_down_popup_window, null);
        setContentView(contentView);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        setBackgroundDrawable(dw);

        mListView = (ListView) contentView.findViewById(R.id.lv);
        arrayAdapter = new ArrayAdapter<>(mContext, R.layout.layout_org_type_list_item,
                R.id.tv_org_type);
    }

    public void setData(HashMap<Integer, String> hashMap) {
        arrayAdapter.clear();

        // HashMap makes no promise about iteration order, so the row order need not match the key
        // order. Any lookup from a position back to a key has to go through the string.
        for (String value : hashMap.values()) {
            arrayAdapter.add(value);
        }

        // Re-attaching the adapter on each call is harmless, because it is the same instance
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
