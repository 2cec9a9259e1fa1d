/*
 * Shows a route's step hints as a list grouped under floor headers, and sends the tapped hint back
 * through NotificationCenter before closing. The route arrives through the static
 * AppSettings.transferData slot. InitThread builds the list off the main thread, then hands it to
 * the adapter together with the starting index taken from the intent.
 */
package cn.mm.hkstp.map;

import android.common.utils.NotificationCenter;
import android.common.xutlis.ObjectUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.adapter.NavGuideListViewAdapter;
import cn.mm.hkstp.map.common.AppSettings;
import cn.mm.hkstp.map.entity.NPFloorHint;
import cn.milatro.mapsdk.data.NPMapInfo;
import cn.milatro.mapsdk.route.NPDirectionalHint;
import cn.milatro.mapsdk.route.NPRoutePart;
import cn.milatro.mapsdk.route.NPRouteResult;

import java.util.ArrayList;
import java.util.List;

import mvp.LazyPresenter;
import mvp.MvpPresenter;

import milatro.core.BaseActivity;
import milatro.core.utils.Toolbar;

public class NavGuideListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.lv)
    ListView mListView;

    private NavGuideListViewAdapter mAdapter;

    private ArrayList<NPDirectionalHint> mData = new ArrayList<>();
    private NPRouteResult mNPRouteResult;
    private int current = 0;
    /**
     * Row the adapter marks as current, read from the viewpage_index extra and defaulting to 0.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_drection_layout);
    }

    @Override
    protected void readBundle(Bundle savedInstanceState) {
        index = getIntent().getIntExtra("viewpage_index", 0);
    }

    @Override
    protected void initAppBar(Toolbar toolbar) {

    }

    @Override
    protected void onAfterViewCreated() {
        mAdapter = new NavGuideListViewAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mNPRouteResult = (NPRouteResult) AppSettings.transferData;
        // Cleared right after reading so the shared slot does not keep the route alive. A second
        // read would get null, which getData treats as an empty route.
        AppSettings.transferData = null;

        new InitThread().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows tagged with a RouteViewHolder react; rows with any other tag, or with none,
        // are ignored and the screen stays open.
        if (view.getTag() instanceof NavGuideListViewAdapter.RouteViewHolder) {
            NavGuideListViewAdapter.RouteViewHolder holder = (NavGuideListViewAdapter.RouteViewHolder) view.getTag();
            NPDirectionalHint hint = holder.getNPDirectionalHint();

            NotificationCenter.getInstance().postNotificationName(NotificationCenter.transferHint, hint);
            finish();
        }
    }

    private void getData(NPRouteResult result) {
        mData.clear();

        if (result == null) return;

        List<NPRoutePart> parts = result.getAllRoutePartArray();

        // On a null or empty part list, mData stays empty and the adapter receives no rows.
        if (!ObjectUtils.isNotEmpty(parts)) return;

        NPMapInfo firstMapInfo = parts.get(0).getMapInfo();
        adFloorHint(firstMapInfo);

        // Seeding current with the first floor stops the loop from adding a second header for the
        // first part. For parts on floors 1, 1 and 2, the rows are: header 1, part-one hints,
        // part-two hints, header 2, part-three hints.
        current = firstMapInfo.getFloorNumber();

        for (NPRoutePart part : parts) {
            NPMapInfo mapInfo = part.getMapInfo();
            int floor = mapInfo.getFloorNumber();
            boolean isFloor = current != floor;

            if (isFloor) adFloorHint(mapInfo);

            mData.addAll(result.getRouteDirectionalHint(part));

            current = floor;
        }
    }

    private void adFloorHint(NPMapInfo mapInfo) {
        mData.add(new NPFloorHint(mapInfo.getFloorNumber(), mapInfo.getFloorName()));
    }

    @Override
    @NonNull
    public MvpPresenter createPresenter() {
        return new LazyPresenter();
    }

    class InitThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            getData(mNPRouteResult);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread once getData has finished, so the adapter sees the complete
            // list.
            mAdapter.setData(mData);
            mAdapter.setCurrentIndex(index);
        }
    }
}
