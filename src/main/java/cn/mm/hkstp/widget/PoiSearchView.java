/*
 * A search bar that inflates its layout into itself and binds the title, edit field and clear icon
 * through ButterKnife. It then forwards text, color, focus and click wiring to those child views,
 * so callers register a TextWatcher and listeners here rather than on the children.
 */
package cn.mm.hkstp.widget;

import android.common.xutlis.ObjectUtils;
import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.mm.hkstp.R;

/**
 * poi搜索栏
 */
public class PoiSearchView extends FrameLayout{

    /**
     * Package-private so the generated injector in the same package can assign it.
     */
    @InjectView(R.id.tv_search_title)
    TextView searchTitleTv; // 搜索类别
    @InjectView(R.id.et_search_content)
    EditText searchContentEt;

    @InjectView(R.id.iv_clear)
    ImageView clear;

    /**
     * This is the only constructor and it takes attributes, so the view is created from layout XML
     * or with an AttributeSet.
     */
    public PoiSearchView(Context context, AttributeSet attrs) {
        super(context,  attrs);
        initView();
    }

    private void initView(){
        View.inflate(getContext(), R.layout.view_poi_search, this);
        // Must follow inflation, because binding looks up the three ids among the newly inflated
        // children.
        ButterKnife.inject(this);
    }

    public void setSearchTitle(String title){
        // Appends a colon, e.g. title "Food" shows "Food:".
        searchTitleTv.setText(title + ":");
    }

    public void setSearchContent(String filter){
        searchContentEt.setText(filter);
    }

    public String getSearchContentText(){
        return searchContentEt.getText().toString();
    }

    public void setSearchContentTextColor(String color){
        // Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
        // for ones it cannot parse.
        searchContentEt.setTextColor(Color.parseColor(color));
    }


    public void clearSearchContentEtFocus(){
        searchContentEt.clearFocus();
    }

    public void addTextChangedListener(TextWatcher watcher){
        searchContentEt.addTextChangedListener(watcher);
    }

    public boolean isEdit(){
        return  searchContentEt.isFocused();
    }

    public void setClearClickListener(OnClickListener listener){
        clear.setOnClickListener(listener);
    }

    public void setSearchContentEditClickListener(OnClickListener listener){
        searchContentEt.setOnClickListener(listener);
    }

    public void setEditTextOnFocusChangeListener(OnFocusChangeListener listener){
        searchContentEt.setOnFocusChangeListener(listener);
    }

    /**
     * Puts the cursor after the last character.
     */
    public void requestFocuses(){
        searchContentEt.requestFocus();
        String content = searchContentEt.getText().toString();
        if(ObjectUtils.isNotEmpty(content)){
            searchContentEt.setSelection(content.length());
        }else{
            searchContentEt.setSelection(0);
        }
    }
}
