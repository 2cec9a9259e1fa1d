/*
 * Lets the user pick a start and an end point and then ask for navigation between them. readBundle
 * fills startPoiItem and endPoiItem from the intent, and initData relies on that when it prefills
 * the two inputs. Typing in an input that no longer matches its chosen point drops that point and
 * asks the presenter to search; an empty input asks for history instead. The presenter answers
 * through showHistoryData or showMapsData, which swap the list's adapter. Tapping a row assigns it
 * to the focused input and moves focus on. The navigation button is enabled only while both points
 * are set, and clicking it posts both points and texts before closing.
 */
package cn.mm.hkstp.map;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.utils.AppUtils;
import android.common.utils.NotificationCenter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.adapter.NavigationSearchHistoryAdapter;
import cn.mm.hkstp.map.adapter.NavigationSearchResultAdapter;
import cn.mm.hkstp.map.mvp.NavSearchMvpView;
import cn.mm.hkstp.map.mvp.NavSearchPresenter;
import cn.mm.hkstp.widget.ClearableEditText;

import com.esri.core.geometry.Point;
import com.milatro.maps.entity.PoiItem;

import java.util.ArrayList;

import milatro.core.BaseActivity;
import milatro.core.utils.Toolbar;

/**
 * 导航搜索界面
 */

public class NavigationSearchActivity extends BaseActivity<NavSearchMvpView, NavSearchPresenter>
        implements NavSearchMvpView, AdapterView.OnItemClickListener {

    @InjectView(R.id.start_poi_search_view)
    ClearableEditText startInputView;

    @InjectView(R.id.end_poi_search_view)
    ClearableEditText endInputView;

    @InjectView(R.id.lv)
    ListView mListView;

    @InjectView(R.id.tv_navigation)
    TextView navigationTv;

    @InjectView(R.id.fake_edit_view)
    EditText fakeView;

    /**
     * Label shown when the start is the current position; text equal to it keeps startPoiItem
     * instead of starting a search.
     */
    private String myPositionStr;

    /**
     * A null value means that end has not been chosen yet, and any edit that breaks the match with
     * the name resets it to null.
     */
    private PoiItem startPoiItem;
    private PoiItem endPoiItem;

    /**
     * Context handed to both adapters.
     */
    private Activity mActivity;

    private NavigationSearchHistoryAdapter historyAdapter;
    private NavigationSearchResultAdapter searchResultAdapter;

    /**
     * The points are swapped before the texts, so any text watcher that setInputText triggers
     * compares each new text with its new point.
     */
    @OnClick(R.id.exchanged_btn)
    void onExchangedClick(View view) {
        PoiItem temp = startPoiItem;
        startPoiItem = endPoiItem;
        endPoiItem = temp;
        String startStr = startInputView.getText().toString();
        String endStr = endInputView.getText().toString();
        setInputText(startInputView, endStr);
        setInputText(endInputView, startStr);
        setRouteButtonEnable();
    }

    /**
     * Null or empty text is written as "". The caret is then put at the end, so "Gate A" leaves it
     * at offset 6.
     */
    private void setInputText(ClearableEditText editText, String text) {
        if (TextUtils.isEmpty(text)) {
            editText.setTextString("");
        } else {
            editText.setTextString(text);
        }
        editText.setSelection(editText.length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_navigation_layout);
    }

    /**
     * Called after every change to either point, so the button always reflects whether both are
     * set.
     */
    private void setRouteButtonEnable() {
        boolean enable = startPoiItem != null && endPoiItem != null;
        navigationTv.setEnabled(enable);
    }

    private void initView() {
        mListView.setOnItemClickListener(this);
        // Text equal to the position label or the chosen name keeps the point and shows history.
        // Otherwise it is an edit: for a chosen "Lab" edited to "Labs", startPoiItem becomes null
        // and handleResult("Labs") runs a search.
        startInputView.addTextChangedListener(new SimpleTextTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                String resultStr = s.toString();
                if (resultStr.equals(myPositionStr) || (startPoiItem != null && resultStr.equals(startPoiItem.getNameByLanguage()))) {
                    displayHistoryResult();
                } else {
                    startPoiItem = null;
                    handleResult(resultStr);
                }
                setRouteButtonEnable();
            }
        });

        // Lets the keyboard's next action move from the start input to the end input.
        startInputView.setNextFocusForwardId(endInputView.getId());

        // Refreshes the list for whichever input gains focus; handleResult does nothing while both
        // points are set.
        startInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    handleResult(startInputView.getText().toString());
                }
            }
        });

        endInputView.addTextChangedListener(new SimpleTextTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                String resultStr = s.toString();
                if (resultStr.equals(myPositionStr) || (endPoiItem != null && resultStr.equals(endPoiItem.getNameByLanguage()))) {
                    displayHistoryResult();
                } else {
                    endPoiItem = null;
                    handleResult(resultStr);
                }
                setRouteButtonEnable();
            }
        });

        endInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    handleResult(endInputView.getText().toString());
                }
            }
        });

        // Posts both points and both texts, in that order, then closes the screen.
        navigationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.navigateNotificationFromNavigationSearch,
                        startPoiItem, endPoiItem, startInputView.getText().toString(), endInputView.getText().toString());
                finish();
            }
        });
    }

    /**
     * A start passed as the startPoiItem extra shows its name. A start built only from curPoint
     * has no name, so the position label is shown instead.
     */
    private void initData() {
        myPositionStr = getString(R.string.navigation_search_my_position);
        if (startInputView != null && endInputView != null) {
            if (startPoiItem != null && getIntent().hasExtra("startPoiItem")) {
                setInputText(startInputView, startPoiItem.getNameByLanguage());
            } else if (startPoiItem != null) {
                setInputText(startInputView, myPositionStr);
            }

            if (endPoiItem != null) {
                setInputText(endInputView, endPoiItem.getNameByLanguage());
            }
        }

        // Focus goes to the first missing point, then history is loaded; if both are set,
        // dealWithFocus clears the list instead.
        dealWithFocus();
        displayHistoryResult();
        setRouteButtonEnable();
    }

    /**
     * curPoint becomes a start item holding only x, y and the floor (0 when curFloor is absent). A
     * startPoiItem extra, when present, replaces it, and mapPoiItem becomes the end.
     */
    @Override
    protected void readBundle(Bundle savedInstanceState) {
        Intent data = getIntent();
        if (data.hasExtra("curPoint")) {
            Point curPoint = (Point)data.getSerializableExtra("curPoint");
            int curFloor = data.getIntExtra("curFloor", 0);
            if (curPoint != null) {
                startPoiItem = new PoiItem();
                startPoiItem.setLabel_x(curPoint.getX());
                startPoiItem.setLabel_y(curPoint.getY());
                startPoiItem.setFloor_index(curFloor);
            }
        }
        if (data.hasExtra("startPoiItem")) {
            startPoiItem = data.getParcelableExtra("startPoiItem");
        }
        if (data.hasExtra("mapPoiItem")) {
            endPoiItem = data.getParcelableExtra("mapPoiItem");
        }
    }

    @Override
    protected void initAppBar(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.parseColor("#312F30"));

        toolbar.setTitleIsViable(true);
        toolbar.setTitle(R.string.navigation_search_action_bar_title);
        // The padding values are in dp and are converted to pixels.
        toolbar.getTitleView().setPadding(DensityUtils.dp2px(10.0F), DensityUtils.dp2px(2.0F), DensityUtils.dp2px(10.0F), DensityUtils.dp2px(2.0F));
        toolbar.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        toolbar.setLeftImageViewIsViable(true);
        toolbar.setLeftImageView(R.drawable.back_selector);
        toolbar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onAfterViewCreated() {
        historyAdapter = new NavigationSearchHistoryAdapter(mActivity);
        searchResultAdapter = new NavigationSearchResultAdapter(mActivity);
        initView();
        initData();
    }

    @Override
    @NonNull
    public NavSearchPresenter createPresenter() {
        return new NavSearchPresenter();
    }

    /**
     * No object is handed over through this method across configuration changes.
     */
    @Override
    public Object getLastCustomNonConfigurationInstance() {
        return null;
    }

    /**
     * Presenter callback. The adapter is set again on each call, so the list switches from search
     * results back to history.
     */
    @Override
    public void showHistoryData(ArrayList<PoiItem> arrayList) {
        mListView.setAdapter(historyAdapter);
        historyAdapter.setData(arrayList);
    }

    /**
     * Presenter callback; the keyword goes to the adapter along with the results.
     */
    @Override
    public void showMapsData(ArrayList<PoiItem> arrayList, String keyword) {
        mListView.setAdapter(searchResultAdapter);
        searchResultAdapter.setData(arrayList, keyword);
    }

    private void displayHistoryResult() {
        getPresenter().getDataFromHistoryDb();
    }

    /**
     * Searches only while at least one point is missing. Empty text shows history, and any other
     * text is sent as a keyword query.
     */
    private void handleResult(String resultStr) {
        if (startPoiItem == null || endPoiItem == null) {
            if (TextUtils.isEmpty(resultStr)) {
                displayHistoryResult();
            } else {
                displayMapsResult(resultStr);
            }
        }
    }

    private void displayMapsResult(String s) {
        getPresenter().getDataFromMapsDb(s);
    }

    private void setEditTextBlue(EditText v) {
        v.setTextColor(getResources().getColor(R.color.blue_bg));
    }

    private void setEditTextBlack(EditText v) {
        v.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * The item comes from whichever adapter the list holds now, history or results.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        PoiItem item = (PoiItem) adapter.getItem(position);

        if (item != null) {
            // The point is assigned before its text, so a watcher running on setInputText sees the
            // name match and keeps the point. If neither input has focus, no point is set, but the
            // item is still saved to history.
            if (startInputView.isFocused()) {
                startPoiItem = item;
                String text = item.getNameByLanguage();
                setInputText(startInputView, text);
            } else if (endInputView.isFocused()) {
                endPoiItem = item;
                String text = item.getNameByLanguage();
                setInputText(endInputView, text);
            }
            getPresenter().updateHistoryDB(item);
            dealWithFocus();
            setRouteButtonEnable();
        }
    }

    /**
     * Focuses the first missing point, start before end. With both set, focus moves to fakeView,
     * both lists are emptied and the keyboard is hidden.
     */
    private void dealWithFocus() {
        if (startPoiItem == null) {
            startInputView.requestFocus();
        } else if (endPoiItem == null) {
            endInputView.requestFocus();
        } else {
            fakeView.requestFocus();
            historyAdapter.clearData();
            searchResultAdapter.clear();
            AppUtils.hideSoftKeyboard(fakeView);
        }
    }

    /**
     * No-op base class, so the anonymous watchers only need to override afterTextChanged.
     */
    private class SimpleTextTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
