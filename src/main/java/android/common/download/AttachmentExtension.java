/*
 * Maps file paths and MIME types to each other, with a fallback value when no mapping is known.
 */
package android.common.download;

import android.common.MimeUtils;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public enum AttachmentExtension {
	JPG, PNG, GIF, DOC, XLS, PPT, TXT, PDF;

	public static int getTypeIconResourceId(String type, boolean downloaded) {
		int resourceId = 0;
		return resourceId;
	}

	public static String getMimeType(String filePath) {
		String extension = "";
		String mimeType = "";
		// The extension is the text after the last dot. Because index must be above 0, a name like
		// .hidden gets no extension, and an unknown or empty extension yields
		// application/octet-stream.
		int index = filePath.lastIndexOf('.');
		if (index > 0) {
			extension = filePath.substring(index + 1);
		}

		mimeType = MimeUtils.guessMimeTypeFromExtension(extension);
		if (TextUtils.isEmpty(mimeType)) {
			mimeType = "application/octet-stream";
		}

		return mimeType;
	}
	
	public static String getFileExtensionFromMimeType(String mimeType){
		// Uses the platform MimeTypeMap rather than MimeUtils, and returns unknow when no
		// extension is found.
		MimeTypeMap mime = MimeTypeMap.getSingleton(); 	
		String extension = mime.getExtensionFromMimeType(mimeType);
		if(TextUtils.isEmpty(extension)){
			extension = "unknow";
		}
		return extension;
	}
}
