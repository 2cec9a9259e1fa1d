package cn.mm.hkstp.widget.wheelmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mm.hkstp.R;

import java.util.ArrayList;

public class BottomPickerPopupWindow extends PopupWindow {

    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";
    private View btnSubmit, btnCancel;
    private Context context;
    private View rootView;
    private PickerDialogCallback callback;
    private int index = 0;
    private TextView _sure;
    private ArrayList<String> data = null;

    /**
     * items must be non-null; if empty, no content view or buttons are set up.
     */
    public BottomPickerPopupWindow(Context context ,int index,ArrayList<String> items) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());// 设置背景图片 必须设置，不然动画没作用
        setOutsideTouchable(true); //支持在外点击后消失
        setAnimationStyle(R.style.timepopwindow_anim_style);
        this.context = context;
        this.index = index;
        this.data = items;
        rootView = LayoutInflater.from(context).inflate(
                R.layout.activity_city_picker, null);
        if(!this.data.isEmpty()){

            final WheelView view = (WheelView) rootView.findViewById(R.id.companies);
            // The visible count equals the list size, so every item shows at once.
            view.setVisibleItems(data.size());
            view.setAdapter(new ArrayWheelAdapter<String>(data, data.size()));
            view.setCurrentItem(0);
            // An index of zero or below keeps the first item selected.
            if(index>0){
                view.setCurrentItem(index);
            }
            btnSubmit = rootView.findViewById(R.id.btnSubmit);
            btnSubmit.setTag(TAG_SUBMIT);
            btnCancel = rootView.findViewById(R.id.btnCancel);
            btnCancel.setTag(TAG_CANCEL);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // callback must be set before submit is pressed; submit reports the selection
                    // without dismissing.
                    callback.dialogdo(data.get(view.getCurrentItem()));
                }
            });
            this.setContentView(rootView);
        }
    }
      /**
       * Rebuilds the wheel with the new list, its first item selected.
       */
      public void setData(ArrayList<String> data){

          this.data = data;
          WheelView view = (WheelView) rootView.findViewById(R.id.companies);
          view.setVisibleItems(data.size());
          view.setAdapter(new ArrayWheelAdapter<String>(data, data.size()));
      }
      public void setDialogCallback(PickerDialogCallback callback) {
        this.callback = callback;
      }
      public interface PickerDialogCallback{
        void dialogdo(String date);
         }
      }
