/*
 * Holds the record parsed from an attachment's TaskLog JSON. Id and CreatorUserId are read as
 * Guids through JsonUtility, and CreatedDate is converted from its string form by DateTimeUtility.
 */
package android.common.download;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;

import java.util.Date;

import org.json.JSONObject;

public class AttachmentTaskLog {
	public Guid id;
	public Date createdDate;
	public Guid creatorUserId;

	public static AttachmentTaskLog deserialize(JSONObject json) {
		AttachmentTaskLog taskLog = new AttachmentTaskLog();
		taskLog.id = JsonUtility.optGuid(json, "Id");
		taskLog.createdDate = DateTimeUtility.covertStringToDate(json.optString("CreatedDate"));
		taskLog.creatorUserId = JsonUtility.optGuid(json, "CreatorUserId");
		return taskLog;
	}
}
