package android.common.db;

import android.common.Heart;
import android.common.db.annotation.Column;
import android.common.db.annotation.Table;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import milatro.core.BaseApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DbManagerImplTest {

    @Table(name = "visitor")
    public static class Visitor {
        @Column(name = "id", isId = true, autoGen = true)
        private int id;
        @Column(name = "firstName")
        private String firstName;
        @Column(name = "vip")
        private Boolean vip;
        @Column(name = "totalNum")
        private Integer totalNum;
    }

    /** As the booking forms do: a new DaoConfig per use, findFirst, change, saveOrUpdate. */
    @Test
    public void foundEntitySavedAgainUpdatesItsRow() throws Exception {
        DbManager db = DbManagerImpl.getInstance(new DbManager.DaoConfig().setAllowTransaction(true));
        assertNull(db.findFirst(Visitor.class));

        Visitor first = new Visitor();
        first.firstName = "Ann";
        first.vip = true;
        db.saveOrUpdate(first);
        assertTrue(first.id > 0);

        DbManager again = DbManagerImpl.getInstance(new DbManager.DaoConfig().setAllowTransaction(true));
        Visitor found = again.findFirst(Visitor.class);
        assertEquals(first.id, found.id);
        assertEquals("Ann", found.firstName);
        assertEquals(Boolean.TRUE, found.vip);
        assertNull(found.totalNum);

        found.firstName = "O'Brien";
        found.vip = false;
        found.totalNum = 3;
        again.saveOrUpdate(found);

        SQLiteDatabase file = SQLiteDatabase.openDatabase(
                Heart.getAppContext().getDatabasePath("local.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(1, DatabaseUtils.queryNumEntries(file, "visitor"));
        } finally {
            file.close();
        }
        Visitor updated = again.findFirst(Visitor.class);
        assertEquals(first.id, updated.id);
        assertEquals("O'Brien", updated.firstName);
        assertEquals(Boolean.FALSE, updated.vip);
        assertEquals(Integer.valueOf(3), updated.totalNum);
    }
}
