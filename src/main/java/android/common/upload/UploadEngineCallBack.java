/*
 * Callbacks for a response body, for a failure and for bytes-written progress.
 */
package android.common.upload;

public interface UploadEngineCallBack {

    void onSuccess(String content);

    void onFailure();

    void onProgress(int bytesWritten);

}
