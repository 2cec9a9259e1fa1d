package com.milatro.maps.manager;

import cn.milatro.mapsdk.route.NPRouteManager;
import cn.milatro.mapsdk.route.NPRouteResult;

/**
 * Route task results: parameters retrieved or not, route solved or not.
 */
public interface OnRouteManagerListener {
    void onRetrieveDefaultRouteTaskParameters(NPRouteManager manager);

    void onFailRetrieveDefaultRouteTaskParametersWithError(NPRouteManager manager, Exception error);

    void onSolveRouteWithResult(NPRouteManager manager, NPRouteResult result);

    void onFailSolveRouteWithError(NPRouteManager manager, Exception error);
}
