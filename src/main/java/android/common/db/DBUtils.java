/*
 * Reads cursor columns with a fixed fallback for SQL NULL, and builds CREATE TABLE text piece by
 * piece. A caller concatenates createTableHeader, then column pieces that each end in ", ", and
 * finishes with one piece whose endWithBracket is true, which ends in ");" instead. Only that
 * closing piece ends the statement, so the order of the pieces matters.
 */
package android.common.db;

import android.database.Cursor;

import java.text.MessageFormat;

public class DBUtils {

	/**
	 * NULL reads as false, and so does any stored integer other than 1, so the result is never
	 * null.
	 */
	public static Boolean optBoolean(Cursor cursor, int index) {
		boolean result = false;
		if (!cursor.isNull(index)) {
			result = cursor.getInt(index) == 1;
		}
		return result;
	}

	/**
	 * NULL becomes the empty string, so a stored "" and NULL look the same to the caller.
	 */
	public static String optString(Cursor cursor, int index) {
		String result = "";
		if (!cursor.isNull(index)) {
			result = cursor.getString(index);
		}
		return result;
	}

	/**
	 * NULL becomes -1, and a stored -1 cannot be told apart from it; optDouble and optLong use the
	 * same -1 fallback.
	 */
	public static int optInteger(Cursor cursor, int index) {
		int result = -1;
		if (!cursor.isNull(index)) {
			result = cursor.getInt(index);
		}
		return result;
	}

	public static double optDouble(Cursor cursor, int index) {
		double result = -1;
		if (!cursor.isNull(index)) {
			result = cursor.getDouble(index);
		}
		return result;
	}

	public static Long optLong(Cursor cursor, int index) {
		Long result = -1L;
		if (!cursor.isNull(index)) {
			result = cursor.getLong(index);
		}
		return result;
	}

	/**
	 * With tableName user and ifNotExists true the result is CREATE TABLE IF NOT EXISTS "user" (
	 * and with false the IF NOT EXISTS part is the empty string.
	 */
	public static String createTableHeader(String tableName, boolean ifNotExists) {
		String tableNameFormat = "CREATE TABLE {0}\"{1}\" (";
		return MessageFormat.format(tableNameFormat, ifNotExists ? "IF NOT EXISTS " : "", tableName);
	}

	/**
	 * Primary-key pieces always end in ", ", so they cannot close the statement and at least one
	 * column piece must follow them.
	 */
	public static String appendPrimaryID(String columnName) {
		String format = "\"{0}\" INTEGER PRIMARY KEY, ";
		return MessageFormat.format(format, columnName);
	}

	public static String appendPrimaryIDAutoIncrement(String columnName) {
		String format = "\"{0}\" INTEGER PRIMARY KEY AUTOINCREMENT, ";
		return MessageFormat.format(format, columnName);
	}

	public static String appendPrimaryText(String columnName) {
		String format = "\"{0}\" TEXT PRIMARY KEY, ";
		return MessageFormat.format(format, columnName);
	}

	public static String appendTextColumn(String columnName) {
		return appendTextColumn(columnName, false);
	}

	public static String appendTextColumnAndClose(String columnName) {
		return appendTextColumn(columnName, true);
	}

	public static String appendTextColumn(String columnName, boolean endWithBracket) {
		return appendTextColumn(columnName, true, endWithBracket);
	}

	/**
	 * When canNull is false, NOT NULL is inserted with a space on each side; for example ("title",
	 * false, true) gives "title" TEXT NOT NULL ); and SQL accepts the extra space.
	 */
	public static String appendTextColumn(String columnName, boolean canNull, boolean endWithBracket) {
		String notNull = canNull ? "" : " NOT NULL ";
		String format = "\"{0}\" TEXT{1}";
		return MessageFormat.format(format, columnName, notNull) + (endWithBracket ? ");" : ", ");
	}

	public static String appendIntegerColumn(String columnName) {
		return appendIntegerColumn(columnName, true, false);
	}

	public static String appendIntegerColumnAndClose(String columnName) {
		return appendIntegerColumn(columnName, true, true);
	}

	public static String appendIntegerColumn(String columnName, boolean canNull, boolean endWithBracket) {
		String notNull = canNull ? "" : " NOT NULL ";
		String format = "\"{0}\" INTEGER{1}";
		return MessageFormat.format(format, columnName, notNull) + (endWithBracket ? ");" : ", ");
	}

	/**
	 * Double columns have no close variant; to end a table on one, call the three-argument form
	 * with endWithBracket true.
	 */
	public static String appendDoubleColumn(String columnName) {
		return appendDoubleColumn(columnName, true, false);
	}

	public static String appendDoubleColumn(String columnName, boolean canNull, boolean endWithBracket) {
		String notNull = canNull ? "" : " NOT NULL ";
		String format = "\"{0}\" DOUBLE{1}";
		return MessageFormat.format(format, columnName, notNull) + (endWithBracket ? ");" : ", ");
	}

	public static String appendBooleanColumn(String columnName) {
		return appendBooleanColumn(columnName, true, false);
	}

	public static String appendBooleanColumnAndClose(String columnName) {
		return appendBooleanColumn(columnName, true, true);
	}

	/**
	 * The BOOLEAN type name is written as given; values read back through optBoolean count as true
	 * only when they equal 1.
	 */
	public static String appendBooleanColumn(String columnName, boolean canNull, boolean endWithBracket) {
		String notNull = canNull ? "" : " NOT NULL ";
		String format = "\"{0}\" BOOLEAN{1}";
		return MessageFormat.format(format, columnName, notNull) + (endWithBracket ? ");" : ", ");
	}
}
