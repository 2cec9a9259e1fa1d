/*
 * Runs a search screen that starts in a read-only text mode, with a grid of categories as the list
 * header, and switches to an editable field when that text is tapped. Typed text, or the
 * keyboard's search action, sends the trimmed query to SearchPoiPImpl, and results come back
 * through getPoiDataResult into SearchIndoorAdapter. An empty query shows up to 10 cached history
 * entries instead. Choosing a category or a place closes the screen and posts the choice through
 * NotificationCenter. One ListView, header and footer are shared by every mode, so each path
 * removes them before adding them again.
 */
package cn.mm.hkstp.map;

import android.app.Activity;
import android.common.parameter.TimeUtility;
import android.common.utils.NotificationCenter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.adapter.SearchCategoryAdapter;
import cn.mm.hkstp.map.adapter.SearchHistoryAdapter;
import cn.mm.hkstp.map.adapter.SearchIndoorAdapter;
import cn.mm.hkstp.map.db.SearchCacheDbHelper;
import cn.mm.hkstp.map.entity.SearchCategoryEntity;
import cn.mm.hkstp.map.search.ISearchPoiV;
import cn.mm.hkstp.map.search.ISearchV;
import cn.mm.hkstp.map.search.SearchPImpl;
import cn.mm.hkstp.map.search.SearchPoiPImpl;
import cn.mm.hkstp.widget.DisableNoScrollGridView;
import cn.mm.hkstp.widget.cleanableEditTetxt.CleanableEditText;

import com.milatro.maps.MapFileController;
import com.milatro.maps.MapVersionDBHelper;
import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.entity.PoiItem;
import com.milatro.maps.manager.db.SQLiteUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import milatro.core.ZBaseActivity;

/**
 * 搜索activity
 */
public class SearchActivity extends ZBaseActivity implements View.OnClickListener,ISearchV,ISearchPoiV {

    private ImageView _imageLeftBtn;
    private View headerView; //头部的view 分类菜单
    private View footerView; //脚部 view
    private SearchHistoryAdapter historyAdapter;
    private SearchIndoorAdapter iSarchAdapter;
    private ListView listview;
    private TextView footerTextView;
    private CleanableEditText searchView;
    private PlaceInfoItem mPlaceInfoItem;
    private MapVersionDBHelper mapVersionDBHelper;
    private SearchPImpl presenter;
    private SearchPoiPImpl searchPoiPImpl;
    private SearchCacheDbHelper mSearchCacheDbHelper;
    private SQLiteUtility sql;
    /**
     * Replaced wholesale by each getPoiDataResult call; only the values are read, never the
     * integer keys.
     */
    private HashMap<Integer, ArrayList<PoiItem>> mPoiData = new HashMap<Integer, ArrayList<PoiItem>>();
    /**
     * Stamped onto every merged search result in getPoiDataResult before the list shows it.
     */
    private static String localDataType ="1";
    private static String httpDataType = "2";
    private Activity activity;
    private TextView search_text_view;//shadow
    private DisableNoScrollGridView actionMenuGrid; //菜单格子
    private LayoutInflater mInflater;

    private SearchCategoryAdapter searchCategoryAdapter;

    private ArrayList<SearchCategoryEntity> searchCategoryList;
    /**
     * Set only from the launching intent in getData; it stays null when the screen opens without a
     * passed item.
     */
    private PoiItem searchRequstPoiItem ;
    /**
     * Filled by ButterKnife.inject in onCreate; initView puts a touch listener on it, so injection
     * has to come first.
     */
    @InjectView(R.id.search_root_layout)
    LinearLayout search_root_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Must come before initView, which reads search_root_layout and would fail on a null
        // field.
        ButterKnife.inject(this);
        mapVersionDBHelper = new MapVersionDBHelper(this);
        mSearchCacheDbHelper = new SearchCacheDbHelper(this);

        sql = new SQLiteUtility();
        // Carries the current building and city ids from MapFileController into every keyword
        // search.
        mPlaceInfoItem = new PlaceInfoItem();
        mPlaceInfoItem.setBuildingId(MapFileController.getInstance().getBuildingId());
        mPlaceInfoItem.setCityId(MapFileController.getInstance().getCityId());
         activity = this;
        // Creates the views and adapters that the presenter callbacks and getData rely on, so it
        // runs before both.
        initView();
        presenter = new SearchPImpl(this,this);
        // Results arrive at initSearchCategoryListResult, which fills the category grid.
        presenter.initCategoryData();
        searchPoiPImpl = new SearchPoiPImpl(this);
        // Runs last, so a passed item can switch the screen from the initial text mode into edit
        // mode with results already shown.
        getData();
    }

    /**
     * 获取页面传递过来的参数
     */
    private void getData() {
        Intent intent =getIntent();
        // Expects a bundle under "data" holding a parcelable "searchResultPoiItem"; if either is
        // missing, the screen stays in text mode.
        Bundle bundle =intent.getBundleExtra("data");
        if(bundle!=null){
            searchRequstPoiItem = bundle.getParcelable("searchResultPoiItem");
            if(searchRequstPoiItem!=null){
                String keyWord = searchRequstPoiItem.getNameByLanguage();
                // setText also fires the TextWatcher, so a keyword search for the same name is
                // started as well.
                searchView.setText(keyWord);
                search_text_view.setVisibility(View.GONE);
                // Puts the cursor after the inserted name, e.g. at 6 for a six-character name.
                searchView.setSelection(keyWord.length());
                searchView.setVisibility(View.VISIBLE);
                if (listview.getHeaderViewsCount() > 0) {
                    listview.removeHeaderView(headerView);
                }
                // The list is filled from the local database match for the passed item rather than
                // from a keyword search.
                ArrayList<PoiItem> items = sql.getPoiDataByPoiItem(searchRequstPoiItem);
                listview.setAdapter(iSarchAdapter);
                iSarchAdapter.setData(items, keyWord);
                if (listview.getFooterViewsCount() > 0) {
                    listview.removeFooterView(footerView);
                }
            }
        }
    }

    /**
     * 分类的查询
     * @param data
     */
    @Override
    public void initSearchCategoryListResult(ArrayList<SearchCategoryEntity> data) {
        // Kept so that showCategoryHeader can check that categories have loaded before it shows
        // the grid again.
        this.searchCategoryList =data;
        searchCategoryAdapter.setData(searchCategoryList);
        // If the edit field is already visible, the history list is reloaded so it stays on
        // screen.
        if(searchView.isShown()){//编辑模式显示 历史
            getHistoryFromDb();
        }
    }

    /**
     * poi 数据集合
     * @param data
     */
    @Override
    public void getPoiDataResult(HashMap<Integer, ArrayList<PoiItem>> data) {
        mPoiData = data;
        // An empty result clears both adapters and reuses the shared footer as a disabled message
        // with no click handler; it is removed first so that it is never added twice.
        if(mPoiData.size() == 0){
            historyAdapter.clear();
            iSarchAdapter.clear();

            listview.removeFooterView(footerView);
            footerTextView.setText(R.string.empty_search_result);
            footerView.setEnabled(false);
            footerView.setOnClickListener(null);
            listview.addFooterView(footerView);
        }else{
            //合并数据
            ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();

            // Flattens the map's lists into one list in the HashMap's iteration order, e.g.
            // {1:[a,b], 2:[c]} gives [a,b,c], with every item typed "1".
            Iterator<Map.Entry<Integer, ArrayList<PoiItem>>> entries = mPoiData.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Integer, ArrayList<PoiItem>>  entry = entries.next();
                ArrayList<PoiItem> items = entry.getValue();
                for(PoiItem poiItem :items){
                    poiItem.setType(localDataType);
                    poiItems.add(poiItem);
                }
            }
            listview.setAdapter(iSarchAdapter);
            // The trimmed query is passed along with the results, e.g. "  cafe " becomes "cafe".
            iSarchAdapter.setData(poiItems, searchView.getText().toString().trim());
            if (listview.getFooterViewsCount() > 0) {
                listview.removeFooterView(footerView);
            }
        }
    }

    private void initView()
    {
        mInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        listview = (ListView) findViewById(R.id.history_listview);


        // Inflated without a parent so that switchEditAndText and the text watcher can attach and
        // detach it as the list header.
        headerView = mInflater.inflate(R.layout.layout_search_listview_header, null);
        search_text_view = (TextView)findViewById(R.id.search_text_view);
        search_text_view.setOnClickListener(this);
        actionMenuGrid = (DisableNoScrollGridView) headerView.findViewById(R.id.action_menu);
        // Starts empty so the size check in showCategoryHeader is false until categories arrive.
        searchCategoryList = new ArrayList<SearchCategoryEntity>();
        // activity is assigned in onCreate before initView runs, so the adapter gets the activity
        // itself.
        searchCategoryAdapter = new SearchCategoryAdapter(activity);
        actionMenuGrid.setAdapter(searchCategoryAdapter);
        actionMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchCategoryEntity entity =(SearchCategoryEntity) parent.getAdapter().getItem(position);
                // A category choice is not handled here: the screen closes and the entity goes out
                // through NotificationCenter.
                finish();
                NotificationCenter.getInstance().postNotificationName(
                        NotificationCenter.searchCategoryResultFormSearch,entity);
            }
        });

        historyAdapter = new SearchHistoryAdapter(this);
        // History is the list's first adapter, until a search or a passed item replaces it.
        listview.setAdapter(historyAdapter);

        searchView = (CleanableEditText) findViewById(R.id.search_view);
        iSarchAdapter = new SearchIndoorAdapter(this);

        footerView = mInflater.inflate(R.layout.layout_search_listview_footer,
                null);

        footerTextView = (TextView) footerView.findViewById(R.id.tv_footer);

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event)
            {
                boolean handled = false;
                // Only the search action is consumed; any other action returns false, so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchPoiPImpl.searchPoiByKey(searchView.getText().toString().trim(), mPlaceInfoItem,
                                                MapFileController.getInstance().getFileId());
                    handled = true;
                }
                return handled;
            }
        });
        searchView.addTextChangedListener(
        new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // When the trimmed text is empty, the list shows the empty search adapter without
                // a footer, and history is reloaded only in edit mode.
                if (TextUtils.isEmpty(searchView.getText().toString().trim())) {
                    iSarchAdapter.clear();
                    listview.setAdapter(iSarchAdapter);

                    if (listview.getFooterViewsCount() > 0) {
                        listview.removeFooterView(footerView);
                    }

                    if(searchView.isShown()){//编辑模式显示 历史
                        getHistoryFromDb();
                    }

                }else {
                    // Removed unconditionally, since removeHeaderView just returns false when the
                    // header is not attached.
                    listview.removeHeaderView(headerView);
                    // Every change that leaves non-empty text starts a new search with the
                    // building and city ids and the current map file id.
                    searchPoiPImpl.searchPoiByKey(searchView.getText().toString().trim(),
                            mPlaceInfoItem, MapFileController.getInstance().getFileId());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        }
        );

        listview.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id)
                    {
                        // The clicked row is either a history entry or a search result, and both
                        // adapters hold PoiItem objects.
                        PoiItem item = (PoiItem) parent.getAdapter().getItem(position);

                        // The pick is stored with a timestamp so that it appears in history the
                        // next time the screen opens.
                        mSearchCacheDbHelper.updateOrInsert(item, TimeUtility.normalDateTimeString2(new Date()));

                        // The keyboard is hidden before finish, while a focused view and its
                        // window token still exist.
                        hideSoftKeyboard();
                        finish();
                        NotificationCenter.getInstance().postNotificationName(
                                NotificationCenter.searchPoiResultFormSearch,item);
                    }

                }
        );

        _imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
        _imageLeftBtn.setOnClickListener(this);
        // Starts in text mode; an empty string leaves the label's text unchanged and only attaches
        // the category header.
        switchEditAndText(false, "");

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard, so dragging the list drops it.
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Only a press hides the keyboard, and only in edit mode; returning true consumes every
        // touch on the root layout.
        search_root_layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getCurrentFocus() != null
                            && getCurrentFocus().getWindowToken() != null) {
                        if(searchView.isShown()){
                            hideSoftKeyboard();
                        }
                    }
                }
                return true;
            }
        });


    }

    /**
     * Goes back to text mode showing the current query as the label, but only when editing and at
     * least one category has loaded.
     */
    private void showCategoryHeader() {
        if(searchView.isShown() && searchCategoryList.size()>0){
            historyAdapter.clear();
            iSarchAdapter.clear();
            if (listview.getFooterViewsCount() > 0) {
                listview.removeFooterView(footerView);
            }
            switchEditAndText(false, searchView.getText().toString());
        }
    }

    /**
     * Sets the search-result adapter back on the list; clearHistoryData uses it after the history
     * is emptied.
     */
    private void handleAdapter()
    {
        listview.setAdapter(iSarchAdapter);
    }

    private void getHistoryFromDb()
    {
        // Loads at most 10 cached entries for the current building, read again from
        // MapFileController on each call.
        ArrayList<PoiItem> datas = mSearchCacheDbHelper.filterAllCacheResultByBuildingId(
                MapFileController.getInstance().getBuildingId(), 10);
        listview.setAdapter(historyAdapter);
        historyAdapter.setData(datas);
        // The clear-history footer is attached only when there is at least one entry; removing it
        // first keeps it from being added twice.
        if (datas != null && datas.size() > 0) {
            footerTextView.setText(R.string.text_clear_history);
            if (listview.getFooterViewsCount() > 0) {
                listview.removeFooterView(footerView);
            }
            listview.addFooterView(footerView);
            // An empty search disables the shared footer; as "clear history" it is enabled again.
            footerView.setEnabled(true);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clearHistoryData reloads history after deleting it, so the footer is removed
                    // here once more after the reload.
                    clearHistoryData();
                    listview.removeFooterView(footerView );
                }

            });
        }

    }

    /**
     * Deletes the cache and reloads history; if nothing is left, no footer is added, and
     * handleAdapter then swaps in the search-result adapter.
     */
    public void clearHistoryData() {
        mSearchCacheDbHelper.cleanData();
        getHistoryFromDb();
        handleAdapter();
    }

    /**
     * true switches to edit mode: field shown, header removed, keyboard toggled and history
     * loaded; false switches to text mode and attaches the category header.
     */
    private void switchEditAndText(boolean isVisible , String hintStr) {
        if(isVisible){
            search_text_view.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            if (listview.getHeaderViewsCount() > 0) {
                listview.removeHeaderView(headerView);
            }
            // Toggles the keyboard rather than forcing it open, so it shows only when it was
            // hidden.
            showSoftKeyboard();
            getHistoryFromDb();
        }else{
            searchView.setVisibility(View.GONE);
            search_text_view.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(hintStr)){
                search_text_view.setText(hintStr);
            }
            // Added without checking the header count, unlike the removals elsewhere.
            listview.addHeaderView(headerView);
        }

    }


    @Override
    public void onClick(View view) {
        // The back image closes the screen; tapping the label enters edit mode with the field's
        // current text.
        switch(view.getId()){
            case R.id.imageLeftBtn:
                finish();
                break;

            case R.id.search_text_view:
                switchEditAndText(true,searchView.getText().toString());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the keyboard is hidden and a custom exit animation
        // replaces the default one.
        super.onBackPressed();
        hideSoftKeyboard();
        finish();
        overridePendingTransition(0, R.anim.pop_dismiss_anim );
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs the focused view's
     * window token.
     */
    private void hideSoftKeyboard()
    {
        View focused = getCurrentFocus();
        if (focused == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)
        getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focused.getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        // Flips the keyboard's current state, so calling it while the keyboard is showing would
        // hide it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
