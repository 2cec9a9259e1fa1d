package com.milatro.maps.callback;

import cn.mm.hkstp.IBaseRquestCallback;

/**
 * The raw-text form of the app's request callback.
 */
public interface BaseRquestCallback extends IBaseRquestCallback<String> {
}
