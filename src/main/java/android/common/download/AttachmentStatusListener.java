/*
 * Callback an Attachment holds to report download progress and final success.
 */
package android.common.download;

public interface AttachmentStatusListener {
	void onPublishProgress(int progress,Attachment attachment);
	void completed(Attachment attachment,boolean success);
}
