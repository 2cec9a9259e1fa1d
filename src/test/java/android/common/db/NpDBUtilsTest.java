/*
 * Checks with Robolectric that NpDBUtils hands out one shared database manager. The database
 * starts without Place rows, keeps a saved row, and stores its file as npLocale.db in the external
 * NpDb folder.
 */
package android.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.common.Storage;
import android.common.db.annotation.Column;
import android.common.db.annotation.Table;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NpDBUtilsTest {

    /**
     * A minimal table mapped by annotations: id is the id column and name is a plain column.
     */
    @Table(name = "np_place")
    public static class Place {
        @Column(name = "id", isId = true)
        public long id;
        @Column(name = "name")
        public String name;
    }

    @Test
    public void opensItsDatabaseInTheExternalNpDbFolder() throws Exception {
        DbManager db = NpDBUtils.getNpDb();
        assertNull(db.findFirst(Place.class));
        Place place = new Place();
        place.name = "Lobby";
        db.saveOrUpdate(place);

        // The second call must return the same instance, and the saved row is read back through
        // it.
        assertSame(db, NpDBUtils.getNpDb());
        assertEquals("Lobby", NpDBUtils.getNpDb().findFirst(Place.class).name);
        assertTrue(new File(Storage.getAppStorage().buildExternalPath("NpDb"), "npLocale.db").isFile());
    }
}
