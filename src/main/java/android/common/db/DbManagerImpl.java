/*
 * Runs the object store on SQLite files, keeping one manager per absolute path in a static map so
 * that repeated getInstance calls reuse one open database. The constructor opens or creates the
 * file and brings its stored version in line with the configured one. Each entity class gets one
 * TableEntity, whose checkedDatabase flag caches that the table exists, so the sqlite_master query
 * runs only until it first succeeds. Reads copy cursor columns onto fields by name, and writes
 * build INSERT or REPLACE statements in column-map order.
 */
package android.common.db;

import android.common.Heart;
import android.common.db.table.TableEntity;
import android.common.db.utils.DbException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DbManager over one SQLite file. getInstance hands out one open manager per database file, so
 * configs built afresh on every use share it. Calls are serialised, so the main thread and
 * background tasks may both use it.
 */
public final class DbManagerImpl implements DbManager {
    /**
     * Keyed by the absolute database path and guarded by the class lock of getInstance.
     */
    private static final HashMap<String, DbManagerImpl> INSTANCES = new HashMap<String, DbManagerImpl>();

    private final DaoConfig daoConfig;
    private final SQLiteDatabase database;
    /**
     * Filled on first use of each class and touched only inside the synchronized instance methods.
     */
    private final HashMap<Class<?>, TableEntity<?>> tableMap = new HashMap<Class<?>, TableEntity<?>>();

    private DbManagerImpl(DaoConfig daoConfig, File dbFile) {
        this.daoConfig = daoConfig;
        // Creates the folder so that opening a database in a new dbDir does not fail.
        dbFile.getParentFile().mkdirs();
        this.database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        int oldVersion = database.getVersion();
        int newVersion = daoConfig.getDbVersion();
        if (oldVersion != newVersion) {
            // A stored version of 0 means the file is new, so no upgrade is reported; stored 1
            // with configured 2 calls onUpgrade(this, 1, 2).
            if (oldVersion != 0 && daoConfig.getDbUpgradeListener() != null) {
                daoConfig.getDbUpgradeListener().onUpgrade(this, oldVersion, newVersion);
            }
            // The version is written even when there is no listener, so the same change is not
            // reported again on the next open.
            database.setVersion(newVersion);
        }
    }

    /**
     * The database is dbDir/dbName, or dbName among the app's databases when no dir is set.
     */
    public static synchronized DbManager getInstance(DaoConfig daoConfig) {
        // Only the first config for a path is used; later configs for the same file with another
        // version or other listeners are ignored.
        File dbFile = daoConfig.getDbDir() == null
                ? Heart.getAppContext().getDatabasePath(daoConfig.getDbName())
                : new File(daoConfig.getDbDir(), daoConfig.getDbName());
        String key = dbFile.getAbsolutePath();
        DbManagerImpl db = INSTANCES.get(key);
        if (db == null) {
            db = new DbManagerImpl(daoConfig, dbFile);
            INSTANCES.put(key, db);
        }
        return db;
    }

    @Override
    public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
        TableEntity<T> table = getTable(entityType);
        // A missing table reads as no row rather than as a SQL error.
        if (!tableIsExist(table)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // With no ORDER BY, "first" is whichever row SQLite returns first.
            cursor = database.rawQuery("SELECT * FROM \"" + table.getName() + "\" LIMIT 1", null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            T entity = table.createEntity();
            for (TableEntity.ColumnEntity column : table.getColumnMap().values()) {
                // getColumnIndex returns -1 for a field that has no column in the table, and that
                // field keeps the value set by its constructor.
                int index = cursor.getColumnIndex(column.getName());
                if (index >= 0) {
                    column.setValueFromCursor(entity, cursor, index);
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        boolean transaction = daoConfig.isAllowTransaction();
        if (transaction) {
            database.beginTransaction();
        }
        try {
            // Table creation and the write share one transaction, so a failed write also rolls
            // back a table created in it.
            createTableIfNotExist(table);
            TableEntity.ColumnEntity id = table.getId();
            Object idValue = id.getFieldValue(entity);
            // A row is new when its id is auto and null or not positive: id 0 is inserted and gets
            // a new id, while id 5 replaces row 5. A non-auto id always takes the REPLACE path.
            boolean newRow = id.isAutoId() && (idValue == null || ((Number) idValue).longValue() <= 0);

            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            List<Object> args = new ArrayList<Object>();
            for (TableEntity.ColumnEntity column : table.getColumnMap().values()) {
                // The id column is left out of an INSERT so that SQLite assigns it.
                if (newRow && column.isId()) {
                    continue;
                }
                if (args.size() > 0) {
                    names.append(',');
                    marks.append(',');
                }
                names.append('"').append(column.getName()).append('"');
                marks.append('?');
                args.add(column.getColumnValue(entity));
            }
            // A row with an id replaces the stored row of that id (or is inserted with it).
            String sql = (newRow ? "INSERT INTO \"" : "REPLACE INTO \"") + table.getName() + "\" ("
                    + names + ") VALUES (" + marks + ")";
            SQLiteStatement statement = database.compileStatement(sql);
            long rowId;
            try {
                for (int i = 0; i < args.size(); i++) {
                    // Parameters are 1-based, and bindObjectToProgram binds each value by its Java
                    // type, with null becoming SQL NULL.
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
                }
                // executeInsert returns the row id of the written row, or -1 on failure.
                rowId = statement.executeInsert();
            } finally {
                statement.close();
            }
            if (rowId == -1) {
                throw new DbException("saveOrUpdate failed: " + sql);
            }
            if (newRow) {
                // Only inserted rows get their id written back; a replaced row already has its id.
                id.setAutoIdValue(entity, rowId);
            }
            if (transaction) {
                // Without this mark, endTransaction rolls the work back.
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // A rolled-back CREATE TABLE must be checked again next time.
            table.setCheckedDatabase(false);
            throw e instanceof DbException ? (DbException) e : new DbException(e);
        } finally {
            if (transaction) {
                database.endTransaction();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        TableEntity<T> table = (TableEntity<T>) tableMap.get(entityType);
        if (table == null) {
            table = new TableEntity<T>(entityType);
            tableMap.put(entityType, table);
        }
        return table;
    }

    private boolean tableIsExist(TableEntity<?> table) throws DbException {
        // Only a positive result is cached. A false result queries sqlite_master again next time,
        // so a table created in between is seen.
        if (table.isCheckedDatabase()) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.getName()});
            // COUNT(*) always yields one row, and the table exists when that count is above zero.
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            table.setCheckedDatabase(exists);
            return exists;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void createTableIfNotExist(TableEntity<?> table) throws DbException {
        if (tableIsExist(table)) {
            return;
        }
        // This builds, for example, CREATE TABLE IF NOT EXISTS "Item" ("id" INTEGER PRIMARY KEY
        // AUTOINCREMENT, "name" TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.getName()).append("\" (");
        boolean first = true;
        for (TableEntity.ColumnEntity column : table.getColumnMap().values()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(column.getDefinition());
            first = false;
        }
        sql.append(')');
        database.execSQL(sql.toString());
        // onCreated is extra SQL from @Table that runs once, right after creation; an empty value
        // runs nothing.
        if (!TextUtils.isEmpty(table.getOnCreated())) {
            database.execSQL(table.getOnCreated());
        }
        // The table is marked before the listener runs, so a listener that uses this manager on
        // the same table does not try to create it again.
        table.setCheckedDatabase(true);
        if (daoConfig.getTableCreateListener() != null) {
            daoConfig.getTableCreateListener().onTableCreate(this, table);
        }
    }
}
