package cn.mm.hkstp.map.mvp;

import com.milatro.maps.entity.PoiItem;

import java.util.ArrayList;

import mvp.MvpView;

/**
 * The route endpoint picker: it shows either the navigation history or the places found for the
 * typed text.
 */
public interface NavSearchMvpView extends MvpView {

    void showHistoryData(ArrayList<PoiItem> list);

    void showMapsData(ArrayList<PoiItem> list, String keyword);
}
