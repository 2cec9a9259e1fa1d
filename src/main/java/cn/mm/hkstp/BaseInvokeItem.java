/*
 * Turns a response body into a typed result. A JSON body is parsed as a CommonResult envelope,
 * kept for getCommonResult, and its context string is passed to parseResult. Any other body passes
 * an empty string instead.
 */
package cn.mm.hkstp;

import android.common.http.HttpInvokeItem;
import android.common.http.data.CommonResult;
import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;

public abstract class BaseInvokeItem<T> extends HttpInvokeItem<T> {
    /**
     * Receives "" for a non-JSON body, so implementations must handle an empty string.
     */
    protected abstract T parseResult(String input);

    /**
     * Null until a JSON body is deserialized; a non-JSON body leaves any earlier value in place.
     */
    private CommonResult mCommonResult;

    public CommonResult getCommonResult() {
        return mCommonResult;
    }


    @Override
    protected T deserializeResult(String responseBody) {
        T result = null;
        if (!JsonUtility.isJson(responseBody)) {
            result = parseResult("");
        } else {
            mCommonResult = JSON.parseObject(responseBody, CommonResult.class);
            String context = mCommonResult.getContext();
            result = parseResult(context);
        }
        return result;
    }

}
