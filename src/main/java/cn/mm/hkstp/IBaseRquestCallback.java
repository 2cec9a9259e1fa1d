/*
 * Callback with one failure message method and one typed success method.
 */
package cn.mm.hkstp;

public interface IBaseRquestCallback<T> {

    void onError(String message);

    void onSuccess(T responseT);

}
