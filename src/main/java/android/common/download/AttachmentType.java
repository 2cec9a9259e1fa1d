/*
 * Names the attachment kinds and maps each one to an integer code in steps of 16, from IMAGE at 0
 * to LOCATION_INNER at 112, and back again.
 */
package android.common.download;

import android.common.exception.ApplicationException;

public enum AttachmentType {
	IMAGE, LOCATION, GIF, RECORD, AUDIO, VIDEO, FILE, LOCATION_INNER;

	public static int toInt(AttachmentType type) {
		switch (type) {
		case IMAGE:
			return 0;
		case LOCATION:
			return 16;
		case GIF:
			return 32;
		case RECORD:
			return 48;
		case AUDIO:
			return 64;
		case VIDEO:
			return 80;
		case FILE:
			return 96;
		case LOCATION_INNER:
			return 112;
		default:
			throw new ApplicationException("AttachmentType.toInt", "Illegal attachment type " + type.toString());
		}
	}

	/**
	 * A code off the 16-step grid, such as 20, throws ApplicationException rather than falling
	 * back, unlike DownloadStatus.valueOf.
	 */
	public static AttachmentType valueOf(int n) {
		switch (n) {
		case 0:
			return IMAGE;
		case 16:
			return LOCATION;
		case 32:
			return GIF;
		case 48:
			return RECORD;
		case 64:
			return AUDIO;
		case 80:
			return VIDEO;
		case 96:
			return FILE;
		case 112:
			return LOCATION_INNER;
		default:
			throw new ApplicationException("AttachmentType.valueOf", "Illegal value in attachment type " + String.valueOf(n));
		}
	}
}
