/*
 * Outcomes an Attachment records in its attachmentStatus field after a download.
 */
package android.common.download;

public enum AttachmentStatus {
	HTTPSUCCESS,
	HTTPERROR,
	EXCEPTION
}
