package cn.mm.hkstp.map.mvp;

import android.common.parameter.TimeUtility;

import cn.mm.hkstp.map.db.SearchCacheDbHelper;

import com.milatro.maps.MapFileController;
import com.milatro.maps.entity.PoiItem;
import com.milatro.maps.manager.db.SQLiteUtility;

import java.util.Date;

import milatro.core.BaseApplication;

import mvp.MvpPresenter;

/**
 * Route endpoint picker: the building's navigation history (places picked as start or end, newest
 * first) and the place search by name. Answers go to the attached view on the calling thread.
 */
public class NavSearchPresenter implements MvpPresenter<NavSearchMvpView> {

    private static final int HISTORY_LIMIT = 10;

    private NavSearchMvpView view;
    private SearchCacheDbHelper historyDb;

    public NavSearchPresenter() {
        historyDb = new SearchCacheDbHelper(BaseApplication.getAppContext(), SearchCacheDbHelper.TABLE_NAVIGATION);
    }

    @Override
    public void attachView(NavSearchMvpView view) {
        this.view = view;
    }

    @Override
    public void detachView(boolean retainInstance) {
        view = null;
    }

    public void getDataFromHistoryDb() {
        if (view != null) {
            view.showHistoryData(historyDb.filterAllCacheResultByBuildingId(
                    MapFileController.getInstance().getBuildingId(), HISTORY_LIMIT));
        }
    }

    public void getDataFromMapsDb(String keyword) {
        if (view != null) {
            view.showMapsData(new SQLiteUtility().getPoiDataByPoiItem(keyword), keyword);
        }
    }

    public void updateHistoryDB(PoiItem item) {
        historyDb.updateOrInsert(item, TimeUtility.normalDateTimeString2(new Date()));
    }
}
