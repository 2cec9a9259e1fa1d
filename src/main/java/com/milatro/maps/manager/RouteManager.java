/*
 * Wraps the SDK route manager for one building. The constructor reads the building and the floor
 * list from the map folder. Only when both exist does it create the SDK manager and forward each
 * of its four callbacks through post, which hands them to the main thread and drops them if no
 * listener is set by then. requestRoute starts a solve or, without the SDK manager, posts a
 * failure; the hint methods read the solved result for one floor.
 */
package com.milatro.maps.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.mapsdk.data.NPBuilding;
import cn.milatro.mapsdk.data.NPMapInfo;
import cn.milatro.mapsdk.route.NPDirectionalHint;
import cn.milatro.mapsdk.route.NPRouteManager;
import cn.milatro.mapsdk.route.NPRouteResult;
import cn.milatro.mapsdk.route.NPRoutePart;

import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.manager.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Route planning for a building through the SDK's route manager. Every answer reaches the
 * listener on the main thread.
 */
public class RouteManager {

    /**
     * Bound to the main looper whatever thread constructs this, so posts always run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NPRouteManager mNPRouteManager;
    /**
     * volatile, so a listener set or removed on any thread is seen by posts running on the main
     * thread.
     */
    private volatile OnRouteManagerListener mListener;

    public RouteManager(Context context, PlaceInfoItem placeInfoItem) {
        NPBuilding building = MapUtils.generateBuilding(context, placeInfoItem);
        List<NPMapInfo> mapInfos = MapUtils.generateMapInfoList(context, placeInfoItem);
        // If the map folder lacks Building.csv, Floors.csv or a matching building row,
        // mNPRouteManager stays null.
        if (building != null && mapInfos != null) {
            mNPRouteManager = new NPRouteManager(building, mapInfos);
            mNPRouteManager.setRouteManagerListener(new NPRouteManager.NPRouteManagerListener() {
                @Override
                public void didRetrieveDefaultRouteTaskParameters(final NPRouteManager manager) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onRetrieveDefaultRouteTaskParameters(manager);
                        }
                    });
                }

                @Override
                public void didFailRetrieveDefaultRouteTaskParametersWithError(final NPRouteManager manager, final Exception error) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onFailRetrieveDefaultRouteTaskParametersWithError(manager, error);
                        }
                    });
                }

                @Override
                public void didSolveRouteWithResult(final NPRouteManager manager, final NPRouteResult result) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSolveRouteWithResult(manager, result);
                        }
                    });
                }

                @Override
                public void didFailSolveRouteWithError(final NPRouteManager manager, final Exception error) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onFailSolveRouteWithError(manager, error);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs the call on the main thread if a listener is still set then.
     */
    private void post(final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the call runs, not when it is posted, so a listener removed in
                // between gets nothing.
                if (mListener != null) {
                    call.run();
                }
            }
        });
    }

    public void setOnRouteManagerListener(OnRouteManagerListener listener) {
        mListener = listener;
    }

    public void removeRouteManagerListener() {
        // Answers that are already posted but not yet run are dropped by the check in post.
        mListener = null;
    }

    /**
     * Solves a route between the two points; without the building's map files it fails.
     */
    public void requestRoute(NPLocalPoint start, NPLocalPoint end) {
        if (mNPRouteManager == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // No SDK manager exists here, so the manager argument is null; the failure
                    // arrives later on the main thread, like a real one.
                    mListener.onFailSolveRouteWithError(null, new IllegalStateException("No map files for the route"));
                }
            });
            return;
        }
        mNPRouteManager.requestRoute(start, end);
    }

    /**
     * The hint of the route on the point's floor nearest to it, or null.
     */
    public NPDirectionalHint getRouteDirectionalHintForLocation(NPRouteResult result, NPLocalPoint point) {
        // Narrows the candidates to the hints on the point's own floor before the result picks the
        // nearest.
        return result.getDirectionalHintForLocationFromHints(point, getRouteDirectionalHints(result, point.getFloor()));
    }

    /**
     * All hints of the route's parts on that floor, in walking order.
     */
    public List<NPDirectionalHint> getRouteDirectionalHints(NPRouteResult result, int floor) {
        List<NPDirectionalHint> hints = new ArrayList<>();
        // If the result gives null, the list stays empty rather than failing.
        List<NPRoutePart> parts = result.getRoutePartsOnFloor(floor);
        if (parts != null) {
            for (NPRoutePart part : parts) {
                // Parts are taken in the result's order and each part's hints are appended, so the
                // hints follow that order.
                hints.addAll(result.getRouteDirectionalHint(part));
            }
        }
        return hints;
    }
}
