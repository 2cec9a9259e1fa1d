/*
 * Stores Boolean fields in an INTEGER column as 1 or 0 and keeps null as null; on read only 1
 * gives true, and any other integer gives false.
 */
package android.common.db.converter;

import android.common.db.sqlite.ColumnDbType;
import android.database.Cursor;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {
	@Override
	public Boolean getFieldValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
	}

	@Override
	public Object fieldValue2DbValue(Boolean fieldValue) {
		return fieldValue == null ? null : (fieldValue ? 1 : 0);
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.INTEGER;
	}
}
