/*
 * Base for HTTP request items whose responses arrive wrapped in a common JSON envelope.
 * deserializeResult unpacks the envelope and hands its context string to the subclass's
 * parseResult. The parsed envelope is kept so callers can inspect it afterwards.
 */
package com.milatro.maps.invokeitem;

import android.common.http.HttpInvokeItem;
import android.common.http.data.CommonResult;
import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;

/**
 * 用于继承HttpInvokeItem的基础类，用于解析接口返回数据
 *
 */
public abstract class BaseInvokeItem<T> extends HttpInvokeItem<T> {

    /**
     * Set only when a response parses as JSON, and never reset. After a non-JSON response it still
     * holds the previous envelope, or null.
     */
    private CommonResult mCommonResult;

    /**
     * 获得接口返回对象
     *
     * @return 接口返回对象
     */
    public CommonResult getCommonResult() {
        return mCommonResult;
    }

    /**
     * 解析接口返回数据
     *
     * @param result 接口返回数据
     * @return 类型
     */
    @Override
    protected T deserializeResult(String result) {
        // A non-JSON response still reaches parseResult, with an empty string, so subclasses must
        // cope with empty input.
        if (JsonUtility.isJson(result)) {
            mCommonResult = JSON.parseObject(result, CommonResult.class);
            return parseResult(mCommonResult.getContext());
        } else {
            return parseResult("");
        }
    }

    /**
     * 解析接口Context数据
     *
     * @param resultData Context数据
     * @return 类型
     */
    protected abstract T parseResult(String resultData);
}
