package cn.mm.hkstp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.common.db.DBUtils;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.widget.linearlayout.DoubleTextView;

import milatro.core.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** L3 and L4: parts that no screen uses, each through its own code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OfferedPartsTest {

    @Test
    public void widgetsShowWhatTheyAreGivenAndReact() {
        Context context = RuntimeEnvironment.getApplication();
        DoubleTextView pair = new DoubleTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.doubleTextLeft, "Floor").addAttribute(R.attr.doubleTextRight, "2/F")
                .addAttribute(R.attr.doubleTextColor, "#FF0000").build());
        assertEquals("Floor", ((TextView) pair.getChildAt(0)).getText().toString());
        assertEquals("2/F", ((TextView) pair.getChildAt(1)).getText().toString());
        assertEquals(Color.RED, ((TextView) pair.getChildAt(1)).getCurrentTextColor());

        PoiSearchView search = new PoiSearchView(context, Robolectric.buildAttributeSet().build());
        search.setSearchTitle("Food");
        search.setSearchContent("coffee");
        assertEquals("Food:", ((TextView) search.findViewById(R.id.tv_search_title)).getText().toString());
        assertEquals("coffee", search.getSearchContentText());

        FavoriteView favorite = new FavoriteView(context);
        favorite.setStateListDrawable(Color.BLUE, Color.GREEN);
        assertEquals(Color.BLUE, favorite.getCurrentTextColor());
        favorite.toggle();
        assertTrue(favorite.isChecked());
        assertEquals(Color.WHITE, favorite.getCurrentTextColor());
    }

    @Test
    public void tableTextBuildsATableSqliteTakes() {
        String sql = DBUtils.createTableHeader("visitor", true) + DBUtils.appendPrimaryIDAutoIncrement("id")
                + DBUtils.appendTextColumn("name") + DBUtils.appendBooleanColumnAndClose("confirmed");
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(sql);
        db.execSQL("INSERT INTO visitor (name, confirmed) VALUES (NULL, 1)");
        Cursor row = db.rawQuery("SELECT name, confirmed FROM visitor", null);
        row.moveToFirst();
        assertEquals("", DBUtils.optString(row, 0));
        assertTrue(DBUtils.optBoolean(row, 1));
        row.close();
    }
}
