/*
 * Supplies the app's local database handle from one shared configuration. That configuration names
 * npLocale.db at version 1, in an NpDb folder under the app's external storage, and its
 * table-create and upgrade listeners do nothing.
 */
package android.common.db;

import android.common.Storage;
import android.common.db.table.TableEntity;

import java.io.File;

public class NpDBUtils {

	private static volatile DbManager.DaoConfig sDaoConfig;

	private static DbManager.DaoConfig CreateDbConfig() {
		if (null == sDaoConfig) {
			final String dbDirectory = Storage.getAppStorage().buildExternalPath("NpDb");
			sDaoConfig = new DbManager.DaoConfig().setDbName("npLocale.db").setDbDir(new File(dbDirectory)).setDbVersion(1)
					.setTableCreateListener(new DbManager.TableCreateListener() {
						@Override
						public void onTableCreate(DbManager db, TableEntity<?> table) {
						}
					})
					.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
						@Override
						public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
						}
					});
		}

		return sDaoConfig;
	}

	/**
	 * Each call passes the same cached config to DbManagerImpl.getInstance.
	 */
	public static DbManager getNpDb() {
		final DbManager.DaoConfig daoConfig = CreateDbConfig();
		DbManager db = DbManagerImpl.getInstance(daoConfig);
		return db;
	}
}
