/*
 * Builds the mapping of one entity class by reflection: the table name and extra creation SQL from
 * @Table, a no-arg constructor for new instances, and one ColumnEntity per non-static @Column
 * field, walked from the topmost superclass down. Each ColumnEntity pairs a field with its
 * converter and reads, writes and describes that column. DbManagerImpl walks the same column map
 * both to create the table and to bind values, so the two stay in one order. The checkedDatabase
 * flag is set by the manager once the table is known to exist.
 */
package android.common.db.table;

import android.common.db.annotation.Column;
import android.common.db.annotation.Table;
import android.common.db.converter.ColumnConverter;
import android.common.db.converter.ColumnConverterFactory;
import android.common.db.utils.DbException;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One mapped table: its name (from @Table, else the class's simple name), its id column and the
 * other @Column fields, superclass fields included.
 */
public final class TableEntity<T> {
    private final String name;
    private final String onCreated;
    private final Constructor<T> constructor;
    /**
     * Insertion order is field order with superclass fields first. A repeated column name keeps
     * its first position but holds the later field.
     */
    private final LinkedHashMap<String, ColumnEntity> columnMap = new LinkedHashMap<String, ColumnEntity>();
    /**
     * Set while the fields are read; when several fields are marked isId, the last one read
     * becomes the id.
     */
    private ColumnEntity id;
    /**
     * volatile, so a value written on one thread is seen by reads on another.
     */
    private volatile boolean checkedDatabase;

    public TableEntity(Class<T> entityType) throws DbException {
        Table table = entityType.getAnnotation(Table.class);
        // Without @Table the simple class name is used, so class Item maps to table "Item".
        this.name = table != null ? table.name() : entityType.getSimpleName();
        this.onCreated = table != null ? table.onCreated() : "";
        try {
            this.constructor = entityType.getDeclaredConstructor();
            // setAccessible lets createEntity call a private constructor.
            this.constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // A non-static inner class also ends up here, because its constructors take the outer
            // instance.
            throw new DbException(entityType.getName() + " has no no-arg constructor");
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Each superclass is inserted at the front, so the list runs from the top class down to
        // entityType, with Object left out.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                // Static fields are skipped even when they carry @Column.
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                ColumnEntity entity = new ColumnEntity(field, column);
                if (entity.isId()) {
                    id = entity;
                }
                columnMap.put(entity.getName(), entity);
            }
        }
        // A class without an id column is rejected, because writes key on it.
        if (id == null) {
            throw new DbException(entityType.getName() + " has no @Column(isId = true) field");
        }
    }

    public String getName() {
        return name;
    }

    public String getOnCreated() {
        return onCreated;
    }

    public ColumnEntity getId() {
        return id;
    }

    public LinkedHashMap<String, ColumnEntity> getColumnMap() {
        return columnMap;
    }

    public T createEntity() throws Exception {
        return constructor.newInstance();
    }

    public boolean isCheckedDatabase() {
        return checkedDatabase;
    }

    public void setCheckedDatabase(boolean checkedDatabase) {
        this.checkedDatabase = checkedDatabase;
    }

    /**
     * One mapped field.
     */
    public static final class ColumnEntity {
        private final Field field;
        private final String name;
        private final boolean isId;
        private final boolean autoGen;
        @SuppressWarnings("rawtypes")
        private final ColumnConverter converter;

        ColumnEntity(Field field, Column column) throws DbException {
            this.field = field;
            this.field.setAccessible(true);
            this.name = column.name();
            this.isId = column.isId();
            // The converter comes from the declared field type, so an unsupported type fails here,
            // when the class is first mapped.
            this.converter = ColumnConverterFactory.getColumnConverter(field.getType());
            if (converter == null) {
                throw new DbException("No column converter for " + field.getType().getName() + " " + field.getName());
            }
            Class<?> type = field.getType();
            boolean numeric = type == int.class || type == Integer.class || type == long.class || type == Long.class;
            // An auto id needs a numeric type: a String id left with autoGen true becomes a plain
            // primary key that the caller must fill in.
            this.autoGen = isId && column.autoGen() && numeric;
        }

        public String getName() {
            return name;
        }

        public boolean isId() {
            return isId;
        }

        public boolean isAutoId() {
            return autoGen;
        }

        /**
         * The column definition, e.g. "name" TEXT.
         */
        public String getDefinition() {
            StringBuilder sb = new StringBuilder("\"").append(name).append("\" ").append(converter.getColumnDbType());
            if (isId) {
                // A long id with autoGen gives "id" INTEGER PRIMARY KEY AUTOINCREMENT. SQLite
                // accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, and the numeric check
                // above guarantees that type.
                sb.append(autoGen ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            return sb.toString();
        }

        public Object getFieldValue(Object entity) throws IllegalAccessException {
            return field.get(entity);
        }

        @SuppressWarnings("unchecked")
        public Object getColumnValue(Object entity) throws IllegalAccessException {
            // The value goes through the converter before binding; the raw converter type lets the
            // field's own value type pass.
            return converter.fieldValue2DbValue(field.get(entity));
        }

        /**
         * A NULL column leaves a primitive field at its default.
         */
        public void setValueFromCursor(Object entity, Cursor cursor, int index) throws IllegalAccessException {
            Object value = converter.getFieldValue(cursor, index);
            // Field.set throws when given null for a primitive, so that case is skipped.
            if (value != null || !field.getType().isPrimitive()) {
                field.set(entity, value);
            }
        }

        public void setAutoIdValue(Object entity, long rowId) throws IllegalAccessException {
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                // The row id is a long, and Field.set will not narrow a Long into an int field, so
                // the cast is done here; ids above 2147483647 wrap.
                field.set(entity, (int) rowId);
            } else {
                field.set(entity, rowId);
            }
        }
    }
}
