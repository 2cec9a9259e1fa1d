package android.common.db;

import android.common.db.table.TableEntity;
import android.common.db.utils.DbException;

import java.io.File;

/**
 * An object store over SQLite: classes marked with @Table, fields with @Column.
 */
public interface DbManager {

    /**
     * The first row of the entity's table, or null when the table is empty or does not exist yet.
     */
    <T> T findFirst(Class<T> entityType) throws DbException;

    /**
     * Creates the table when missing. An entity whose auto id is unset is inserted and gets its
     * new id; an entity with an id (e.g. one returned by findFirst) replaces the row of that id.
     */
    void saveOrUpdate(Object entity) throws DbException;

    interface TableCreateListener {
        void onTableCreate(DbManager db, TableEntity<?> table);
    }

    interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    /**
     * Where the database lives and how it is opened. Unset: "local.db" among the app's databases,
     * version 1, with transactions.
     */
    class DaoConfig {
        private File dbDir;
        private String dbName = "local.db";
        private int dbVersion = 1;
        private boolean allowTransaction = true;
        private TableCreateListener tableCreateListener;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig() {
        }

        public File getDbDir() {
            return dbDir;
        }

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public boolean isAllowTransaction() {
            return allowTransaction;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public TableCreateListener getTableCreateListener() {
            return tableCreateListener;
        }

        public DaoConfig setTableCreateListener(TableCreateListener tableCreateListener) {
            this.tableCreateListener = tableCreateListener;
            return this;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }
    }
}
