/*
 * Callbacks for upload progress in percent and for the final result.
 */
package android.common.upload;

/**
 * 文件上传回调
 */
public interface OnUploadStatusListener {
    void uploadProgress(int progress);
    void uploadCompleted(boolean success, String serverFileId);
}
