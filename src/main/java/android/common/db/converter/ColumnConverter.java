/*
 * Contract for mapping a field type to a column: read it from a cursor, convert it for storage,
 * and declare the column type.
 */
package android.common.db.converter;

import android.common.db.sqlite.ColumnDbType;
import android.database.Cursor;

@SuppressWarnings("UnusedDeclaration")
public interface ColumnConverter<T> {

	T getFieldValue(Cursor cursor, int index);

	Object fieldValue2DbValue(T fieldValue);

	ColumnDbType getColumnDbType();
}
