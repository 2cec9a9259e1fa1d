/*
 * Models a message attachment, converts it to and from JSON and locates its local file. serialize
 * writes identity fields plus a Properties object that holds only the non-empty optional values.
 * deserializeAttachment reads the same keys back and derives type from the MIME string, because
 * type itself is never written. File paths depend on the static folder that initialize sets, so
 * initialize must run before getAttachmentFile. Besides its data, an instance carries view
 * references, a listener and a download status used while it is shown and downloaded.
 */
package android.common.download;

import android.common.MimeUtils;
import android.common.StorageUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attachment {
	/**
	 * These are nonstandard MIME strings. deserializeAttachment matches them by prefix, and the
	 * extension helpers map the amr and gif ones to real file extensions.
	 */
	public static final String MimeTypeCollaborationAmr = "audio/collaboration.amr";
	public static final String MimeTypeCollaborationGif = "image/collaboration.gif";
	public static final String MimeTypeCollaborationLocation = "application/collaboration.location";
	public static final String MimeTypeCollaborationInnerLocation = "application/collaboration.innerlocation";

	public String id;
	public String mimeType;
	public String name;
	public long size;
	/**
	 * Held as a float, so the double values read from JSON are narrowed when stored here.
	 */
	public float duration;
	public int height;
	public int width;
	public String address = "";
	public double latitude;
	public double longitude;
	public String CityId;
	public String BuildingId;
	public String BuildingName;
	public String FloorId;
	public String FloorName;
	public String FloorNumber;
	public String PoiName;
	public double X;
	public double Y;
	public DownloadStatus status;
	public AttachmentType type;
	/**
	 * The four view fields are runtime-only; serialize and deserialize never touch them.
	 */
	public TextView fileStatus;
	public ProgressBar progressBar;
	public TextView progressText;
	public View multimediaDownGroup;
	public AttachmentTaskLog taskLog;
	public Date CreatedDate;
	public String CreatorUserId;
	public AttachmentStatus attachmentStatus;// 存储附件的下载状态
	public AttachmentStatusListener listener;// 下载附件监听
	public int position;// long attachment position in listview
	public String messageId;

	/**
	 * Shared by all instances; it stays null until initialize is called.
	 */
	private static String _attachmentFolderPath;

	public static void initialize(String attachmentFolderPath) {
		_attachmentFolderPath = attachmentFolderPath;
	}

	/**
	 * Zero numbers and empty strings are left out rather than written, so deserializeAttachment
	 * leaves those fields at their defaults. Duration is written both at the top level and inside
	 * Properties.
	 */
	public static void serialize(JsonWriter writer, Attachment attachment) {
		writer.beginObject();
		writer.name("Id").value(attachment.id);
		writer.name("Mime").value(attachment.mimeType);
		writer.name("Name").value(attachment.name);
		writer.name("Size").value(attachment.size);
		if (attachment.duration != 0) {
			writer.name("Duration").value(attachment.duration);
		}
		// One Properties object: a repeated key would replace the earlier one on read.
		writer.name("Properties").beginObject();
		if (attachment.duration != 0) {
			writer.name("Duration").value(attachment.duration);
		}
		if (!TextUtils.isEmpty(attachment.address)) {
			writer.name("Address").value(attachment.address);
		}
		if (attachment.latitude != 0) {
			writer.name("Latitude").value(attachment.latitude);
		}
		if (attachment.longitude != 0) {
			writer.name("Longitude").value(attachment.longitude);
		}
		if (!TextUtils.isEmpty(attachment.CityId)) {
			writer.name("CityId").value(attachment.CityId);
		}
		if (!TextUtils.isEmpty(attachment.BuildingId)) {
			writer.name("BuildingId").value(attachment.BuildingId);
		}
		if (!TextUtils.isEmpty(attachment.BuildingName)) {
			writer.name("BuildingName").value(attachment.BuildingName);
		}
		if (!TextUtils.isEmpty(attachment.FloorId)) {
			writer.name("FloorId").value(attachment.FloorId);
		}
		if (!TextUtils.isEmpty(attachment.FloorName)) {
			writer.name("FloorName").value(attachment.FloorName);
		}
		if (!TextUtils.isEmpty(attachment.FloorNumber)) {
			writer.name("FloorNumber").value(attachment.FloorNumber);
		}
		if (!TextUtils.isEmpty(attachment.PoiName)) {
			writer.name("PoiName").value(attachment.PoiName);
		}
		if (attachment.X != 0) {
			writer.name("X").value(attachment.X);
		}
		if (attachment.Y != 0) {
			writer.name("Y").value(attachment.Y);
		}
		// Width and Height are written as a pair, and only when both are nonzero; the reader
		// likewise takes them only when both keys exist.
		if (attachment.width != 0 && attachment.height != 0) {
			writer.name("Width").value(attachment.width);
			writer.name("Height").value(attachment.height);
		}
		writer.endObject();
		// Status is written as its integer code, for example DOWNLOADED as 0, and is read back
		// through DownloadStatus.valueOf.
		if(attachment.status!=null){
			writer.name("DownloadStatus").value(attachment.status.toInt());
		}
		if (!TextUtils.isEmpty(attachment.messageId)) {
			writer.name("messageId").value(attachment.messageId);
		}
		writer.endObject();
	}

	/**
	 * Wraps the list as an object with one Attachments array, which is the shape
	 * deserialize(JSONObject) expects.
	 */
	public static void serialize(JsonWriter writer, ArrayList<Attachment> attachments) {
		writer.beginObject();
		writer.name("Attachments");
		writer.beginArray();
		for (Attachment attachment : attachments) {
			Attachment.serialize(writer, attachment);
		}
		writer.endArray();
		writer.endObject();
	}

	/**
	 * Missing strings become "" through optString.
	 */
	private static Attachment deserializeAttachment(JSONObject json) {
		Attachment attachment = new Attachment();
		attachment.id = json.optString("Id");
		attachment.mimeType = json.optString("Mime");
		attachment.name = json.optString("Name");
		attachment.size = json.optLong("Size");
		// A Duration inside Properties is read later, so it overrides this top-level value when
		// both exist.
		if (json.has("Duration")) {
			attachment.duration = (float) json.optDouble("Duration");
		}
		if (json.has("Properties")) {
			JSONObject properties = json.optJSONObject("Properties");
			if (properties.has("Width") && properties.has("Height")) {
				attachment.width = properties.optInt("Width");
				attachment.height = properties.optInt("Height");
			}
			if(properties.has("Address")){
				attachment.address = properties.optString("Address");
			}
			if(properties.has("Latitude")){
				attachment.latitude = properties.optDouble("Latitude");
			}
			if(properties.has("Longitude")){
				attachment.longitude = properties.optDouble("Longitude");
			}
			if(properties.has("Duration")){
				attachment.duration = (float) properties.optDouble("Duration");
			}
			if (properties.has("CityId")) {
				attachment.CityId = properties.optString("CityId");
			}
			if (properties.has("BuildingId")) {
				attachment.BuildingId = properties.optString("BuildingId");
			}
			if (properties.has("BuildingName")) {
				attachment.BuildingName = properties.optString("BuildingName");
			}
			if (properties.has("FloorId")) {
				attachment.FloorId = properties.optString("FloorId");
			}
			if (properties.has("FloorName")) {
				attachment.FloorName = properties.optString("FloorName");
			}
			if (properties.has("FloorNumber")) {
				attachment.FloorNumber = properties.optString("FloorNumber");
			}
			if (properties.has("PoiName")) {
				attachment.PoiName = properties.optString("PoiName");
			}
			if (properties.has("X")) {
				attachment.X = properties.optDouble("X");
			}
			if (properties.has("Y")) {
				attachment.Y = properties.optDouble("Y");
			}
		}
		// Type comes from the MIME prefix: image/collaboration.gif or image/gif gives GIF and any
		// other image/ gives IMAGE, while audio/collaboration.amr gives RECORD and any other
		// audio/ gives AUDIO. An empty or unmatched MIME, such as the empty string left by a
		// missing Mime key, falls through to FILE.
		if (attachment.mimeType.startsWith("image/")) {
			if (attachment.mimeType.startsWith(MimeTypeCollaborationGif) || attachment.mimeType.startsWith("image/gif")) {
				attachment.type = AttachmentType.GIF;
			} else {
				attachment.type = AttachmentType.IMAGE;
			}
		} else if (attachment.mimeType.startsWith("audio/")) {
			if (attachment.mimeType.startsWith(MimeTypeCollaborationAmr)) {
				attachment.type = AttachmentType.RECORD;
			} else {
				attachment.type = AttachmentType.AUDIO;
			}
		} else if (attachment.mimeType.startsWith(MimeTypeCollaborationLocation)) {
			attachment.type = AttachmentType.LOCATION;
		} else if (attachment.mimeType.startsWith(MimeTypeCollaborationInnerLocation)) {
			attachment.type = AttachmentType.LOCATION_INNER;
		} else if (attachment.mimeType.startsWith("video/")) {
			attachment.type = AttachmentType.VIDEO;
		} else {
			attachment.type = AttachmentType.FILE;
		}
		// TaskLog holds JSON as a string, so it is parsed a second time; if that parse fails, the
		// error is logged and taskLog stays null.
		if (json.has("TaskLog")) {
			String taskLogText = json.optString("TaskLog");
			if (!TextUtils.isEmpty(taskLogText)) {
				try {
					JSONObject taskLogJson = JsonUtility.parseJsonObject(taskLogText);
					attachment.taskLog = AttachmentTaskLog.deserialize(taskLogJson);
				} catch (Exception e) {
					Logger.error("Moment", "Failed to parse externalContent : " + taskLogText, e);
				}
			}
		}
		if (json.has("DownloadStatus")) {
			// An unrecognised code becomes DOWNLOADING, through the fallback in
			// DownloadStatus.valueOf.
			attachment.status = DownloadStatus.valueOf(json.optInt("DownloadStatus"));
		}
		if (json.has("messageId")) {
			attachment.messageId = json.optString("messageId");
		}
		return attachment;
	}

	/**
	 * Returns null, not an empty list, when the Attachments key is absent, so callers must tell a
	 * missing key from an empty array.
	 */
	public static ArrayList<Attachment> deserialize(JSONObject data) {
		ArrayList<Attachment> attachments = null;
		if (data.has("Attachments")) {
			attachments = new ArrayList<Attachment>();
			JSONArray json = data.optJSONArray("Attachments");
			for (int i = 0; i < json.length(); i++) {
				attachments.add(Attachment.deserializeAttachment(json.optJSONObject(i)));
			}
		}
		return attachments;
	}

	/**
	 * Unlike the JSONObject overload, this always returns a list, which is empty for an empty
	 * array.
	 */
	public static List<Attachment> deserialize(JSONArray json) {
		List<Attachment> list = new ArrayList<Attachment>();
		for (int i = 0; i < json.length(); i++) {
			list.add(Attachment.deserializeAttachment(json.optJSONObject(i)));
		}
		return list;
	}

	/**
	 * With inJustDecodeBounds set, decodeFile reads only the image header into opts and allocates
	 * no pixels; the result is {width, height}.
	 */
	public static int[] getBitmapWidthAndHeight(String filePath) {
		int[] data = { 0, 0 };
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;
		data[0] = opts.outWidth;
		data[1] = opts.outHeight;
		return data;
	}

	/**
	 * Builds folder/id.extension from the folder that initialize set. RECORD attachments always
	 * get amr in place of MimeUtils' guess, so id a1 gives a1.amr.
	 */
	public static File getAttachmentFile(Attachment attachment) {
		String extension = MimeUtils.guessExtensionFromMimeType(attachment.mimeType);
		if (attachment.type == AttachmentType.RECORD) {
			extension = "amr";
		}

		return new File(StorageUtility.combinePath(_attachmentFolderPath, attachment.id + "." + extension));
	}

	/**
	 * Compares against the two custom MIME types exactly, unlike the prefix tests in
	 * deserializeAttachment; image/collaboration.gif yields gif, and any other type keeps
	 * MimeUtils' guess.
	 */
	public static String getFileExtensionFromMimeType(String mimeType) {
		String extension = MimeUtils.guessExtensionFromMimeType(mimeType);
		if (MimeTypeCollaborationAmr.equals(mimeType)) {
			extension = "amr";
		} else if (MimeTypeCollaborationGif.equals(mimeType)) {
			extension = "gif";
		}

		return extension;
	}

	public static String getMimeTypeFromExtension(String extension) {
		return MimeUtils.guessMimeTypeFromExtension(extension);
	}
}
