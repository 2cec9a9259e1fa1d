/*
 * Maps download states to the integer codes that Attachment writes to JSON: NOTDOWNLOAD -1,
 * DOWNLOADED 0, DOWNLOADING 16, DOWNWAIT 32 and DOWNLOADFAILED 48.
 */
package android.common.download;

public enum DownloadStatus {
	NOTDOWNLOAD, DOWNLOADING, DOWNLOADED, DOWNWAIT, DOWNLOADFAILED;

	public int toInt() {
		if (this.equals(NOTDOWNLOAD)) {
			return -1;
		} else if (this.equals(DOWNLOADED)) {
			return 0;
		} else if (this.equals(DOWNLOADING)) {
			return 16;
		} else if (this.equals(DOWNWAIT)) {
			return 32;
		} else if (this.equals(DOWNLOADFAILED)) {
			return 48;
		}
		return 32;
	}

	public static DownloadStatus valueOf(int n) {
		switch (n) {
		case -1:
			return NOTDOWNLOAD;
		case 0:
			return DOWNLOADED;
		case 16:
			return DOWNLOADING;
		case 32:
			return DOWNWAIT;
		case 48:
			return DOWNLOADFAILED;
		}
		// Any other code, such as 7, reads as DOWNLOADING instead of throwing.
		return DOWNLOADING;
	}
}
