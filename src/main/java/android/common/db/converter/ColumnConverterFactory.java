/*
 * Keeps a fixed map from Java field types to converters. Each converter reads a cursor column into
 * a field value, turns a field value into the value bound in SQL, and names the column's storage
 * class. The boxed and primitive forms of a type share one converter instance, so int and Integer
 * fields behave alike. Types other than Boolean, String, Integer and Long, in boxed or primitive
 * form, have no entry and return null.
 */
package android.common.db.converter;

import android.common.db.sqlite.ColumnDbType;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * The converter for each field type the ORM stores; null for a type it cannot store.
 * SQL NULL reads as null.
 */
public final class ColumnConverterFactory {
    /**
     * Filled once in the static initializer and only read after that.
     */
    private static final Map<Class<?>, ColumnConverter<?>> CONVERTERS = new HashMap<Class<?>, ColumnConverter<?>>();

    static {
        ColumnConverter<Boolean> booleanConverter = new BooleanColumnConverter();
        CONVERTERS.put(Boolean.class, booleanConverter);
        CONVERTERS.put(boolean.class, booleanConverter);

        ColumnConverter<String> stringConverter = new ColumnConverter<String>() {
            public String getFieldValue(Cursor cursor, int index) {
                return cursor.isNull(index) ? null : cursor.getString(index);
            }

            public Object fieldValue2DbValue(String fieldValue) {
                return fieldValue;
            }

            public ColumnDbType getColumnDbType() {
                return ColumnDbType.TEXT;
            }
        };
        CONVERTERS.put(String.class, stringConverter);

        ColumnConverter<Integer> integerConverter = new ColumnConverter<Integer>() {
            public Integer getFieldValue(Cursor cursor, int index) {
                // Checking isNull first keeps SQL NULL distinct from 0.
                return cursor.isNull(index) ? null : cursor.getInt(index);
            }

            public Object fieldValue2DbValue(Integer fieldValue) {
                // The boxed value is returned as it is; binding turns it into an SQL integer, or
                // into NULL when it is null.
                return fieldValue;
            }

            public ColumnDbType getColumnDbType() {
                return ColumnDbType.INTEGER;
            }
        };
        CONVERTERS.put(Integer.class, integerConverter);
        CONVERTERS.put(int.class, integerConverter);

        ColumnConverter<Long> longConverter = new ColumnConverter<Long>() {
            public Long getFieldValue(Cursor cursor, int index) {
                return cursor.isNull(index) ? null : cursor.getLong(index);
            }

            public Object fieldValue2DbValue(Long fieldValue) {
                return fieldValue;
            }

            public ColumnDbType getColumnDbType() {
                // Long shares INTEGER with Integer, since SQLite integers hold up to 64 bits.
                return ColumnDbType.INTEGER;
            }
        };
        CONVERTERS.put(Long.class, longConverter);
        CONVERTERS.put(long.class, longConverter);
    }

    private ColumnConverterFactory() {
    }

    public static ColumnConverter<?> getColumnConverter(Class<?> type) {
        // The class must match exactly, so a type such as short or a subclass returns null.
        return CONVERTERS.get(type);
    }
}
