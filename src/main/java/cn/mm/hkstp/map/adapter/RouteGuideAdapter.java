/*
 * Turns an NPRouteResult into pager pages. setData walks the route parts in order and turns each
 * hint into a PollyLine, holding the part's floor number and a text from describe. Each text is
 * chained to the previous hint only within the same part. The last hint of a part gets a
 * change-floor sentence when the next part is on another floor. instantiateItem inflates a new
 * page for each position, and a tap hands the whole route to the list screen through the static
 * AppSettings.transferData. getCurrentStep maps a hint back to its page, and hasLast and hasNext
 * bound pager navigation.
 */
package cn.mm.hkstp.map.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.NavGuideListActivity;
import cn.mm.hkstp.map.common.AppSettings;
import cn.milatro.mapsdk.route.NPDirectionalHint;
import cn.milatro.mapsdk.route.NPRoutePart;
import cn.milatro.mapsdk.route.NPRouteResult;

import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Step pager of a route: one page per directional hint of every route part in order, then an
 * arrival page with an empty message. A tap on a page opens the step list (NavGuideListActivity)
 * with the route and the page as "viewpage_index".
 */
public class RouteGuideAdapter extends PagerAdapter {

    private Context mContext;
    private NPRouteResult routeResult;
    private List<PollyLine> data = new ArrayList<PollyLine>();
    /**
     * Compared by reference in instantiateItem; while it is null, only an empty text brings up the
     * arrival message.
     */
    private PollyLine lastPollyLine;

    public RouteGuideAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(NPRouteResult result) {
        routeResult = result;
        data = new ArrayList<PollyLine>();
        // A null result or null part list leaves no pages; the adapter still notifies, so an
        // earlier route's pages go away.
        if (result != null && result.getAllRoutePartArray() != null) {
            List<NPRoutePart> parts = result.getAllRoutePartArray();
            // Declared outside the loop so the arrival line gets the floor number of the last
            // part.
            int floor = 0;
            for (NPRoutePart part : parts) {
                floor = part.getMapInfo().getFloorNumber();
                // Reset for each part, so the first hint of every part is described as a plain
                // walk with no turn.
                NPDirectionalHint previous = null;
                List<NPDirectionalHint> hints = result.getRouteDirectionalHint(part);
                for (int i = 0; i < hints.size(); i++) {
                    NPDirectionalHint hint = hints.get(i);
                    String msg = describe(mContext, previous, hint);
                    NPRoutePart next = part.getNextPart();
                    // Example: a part on floor 1 with hints A and B whose next part is on floor 2.
                    // B's text becomes the change-floor string, wrapping B's own text and floor
                    // 2's name, while A's text is left as it is. When the next part is on the same
                    // floor number, nothing is wrapped.
                    if (i == hints.size() - 1 && next != null && next.getMapInfo().getFloorNumber() != floor) {
                        msg = mContext.getString(R.string.route_guide_change_floor, msg,
                                localFloorName(mContext, next.getMapInfo().getFloorName()));
                    }
                    data.add(new PollyLine(floor, hint, msg));
                    previous = hint;
                }
            }
            // The arrival line is added whenever there is at least one part, even if no part
            // yielded a hint.
            if (!parts.isEmpty()) {
                data.add(new PollyLine(floor, null, ""));
            }
        }
        notifyDataSetChanged();
    }

    public List<PollyLine> getData() {
        return data;
    }

    public PollyLine getData(int position) {
        return data.get(position);
    }

    /**
     * Page of the given hint, or -1 when it is not a step of this route.
     */
    public int getCurrentStep(NPDirectionalHint hint) {
        for (int i = 0; i < data.size(); i++) {
            // Matches by object identity, so the hint must come from this same route result; an
            // equal but separate object gives -1.
            if (data.get(i).getDirectionalHint() == hint) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasLast(int position) {
        // False only on the first page.
        return position > 0;
    }

    public boolean hasNext(int position) {
        // False on the arrival page, which is the last index.
        return position < data.size() - 1;
    }

    /**
     * Remembers the arrival line, whose page shows the arrival text.
     */
    public void setLastPollyLine(PollyLine pollyLine) {
        lastPollyLine = pollyLine;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the page View itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.map_item_route_step, container, false);
        PollyLine line = data.get(position);
        ((TextView) page.findViewById(R.id.tv_route_step_index)).setText((position + 1) + "/" + data.size());
        String msg = line.getMsg();
        // The arrival line's text is empty, so its page shows the arrival message even when
        // setLastPollyLine was never called.
        if (line == lastPollyLine || TextUtils.isEmpty(msg)) {
            msg = mContext.getString(R.string.route_guide_arrived);
        }
        ((TextView) page.findViewById(R.id.tv_route_step_msg)).setText(msg);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route travels in a static field rather than in the Intent; only the page
                // number goes into the extra.
                AppSettings.transferData = routeResult;
                Intent intent = new Intent(mContext, NavGuideListActivity.class);
                intent.putExtra("viewpage_index", position);
                mContext.startActivity(intent);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Step text: the turn from the previous step on the same floor (none for the first) and the
     * length of the step, in map units (metres).
     */
    static String describe(Context context, NPDirectionalHint previous, NPDirectionalHint hint) {
        Point s = hint.getStartPoint();
        Point e = hint.getEndPoint();
        // The length is the straight-line distance from the hint's start point to its end point,
        // rounded; start (0,0) and end (3,4) give 5.
        int metres = (int) Math.round(Math.hypot(e.getX() - s.getX(), e.getY() - s.getY()));
        if (previous == null) {
            return context.getString(R.string.route_guide_walk, metres);
        }
        Point ps = previous.getStartPoint();
        Point pe = previous.getEndPoint();
        // The turn is the current heading minus the previous heading, in degrees. Example: a
        // previous heading of 0° and a current heading of 90° give +90, which selects the
        // left-turn text below.
        double turn = Math.toDegrees(Math.atan2(e.getY() - s.getY(), e.getX() - s.getX())
                - Math.atan2(pe.getY() - ps.getY(), pe.getX() - ps.getX()));
        // Brings the angle into (-180, 180]: 350 becomes -10 and counts as straight, and -180
        // becomes 180.
        while (turn > 180) {
            turn -= 360;
        }
        while (turn <= -180) {
            turn += 360;
        }
        int res;
        // Below 30° reads as straight and above 150° as turn back; in between, the sign chooses
        // left or right, so exactly 30 or 150 counts as a turn.
        if (Math.abs(turn) < 30) {
            res = R.string.route_guide_straight;
        } else if (Math.abs(turn) > 150) {
            res = R.string.route_guide_turn_back;
        } else if (turn > 0) {
            res = R.string.route_guide_turn_left;
        } else {
            res = R.string.route_guide_turn_right;
        }
        return context.getString(res, metres);
    }

    /**
     * The floor names "OUTDOOR" and "CAR PARK" in the app language; others as they are.
     */
    public static String localFloorName(Context context, String floorName) {
        // The match is exact and case-sensitive; any other name, including null, is returned
        // unchanged.
        if ("OUTDOOR".equals(floorName)) {
            return context.getString(R.string.indoor_map_floor_name_outdoor);
        } else if ("CAR PARK".equals(floorName)) {
            return context.getString(R.string.indoor_map_floor_name_carpark);
        }
        return floorName;
    }

    /**
     * One step line: its floor, its hint (null for the arrival line) and its text (empty for the
     * arrival line).
     */
    public static class PollyLine {

        /**
         * Holds the part's getFloorNumber value; the arrival line repeats the last part's value.
         */
        private int floorIndex;
        private NPDirectionalHint directionalHint;
        private String msg;

        public PollyLine(int floorIndex, NPDirectionalHint directionalHint, String msg) {
            this.floorIndex = floorIndex;
            this.directionalHint = directionalHint;
            this.msg = msg;
        }

        public int getFloorIndex() {
            return floorIndex;
        }

        public NPDirectionalHint getDirectionalHint() {
            return directionalHint;
        }

        public String getMsg() {
            return msg;
        }
    }
}
