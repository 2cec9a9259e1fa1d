/*
 * Builds widgets and common utilities directly with the application context, with no activity, and
 * checks that each shows or returns what it was given. Widgets are measured, laid out or drawn by
 * hand where their output depends on size. The image tests use the app's Glide pool, and the table
 * test runs the generated SQL against an in-memory SQLite database. The four tests share no state.
 */
package cn.mm.hkstp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.common.db.DBUtils;
import android.common.image.GImageLoader;
import android.common.integration.AssestModelLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.UpdateLocationBadge;
import cn.mm.hkstp.widget.circleDrawable.CircleTextDrawable;
import cn.mm.hkstp.widget.linearlayout.DoubleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L3 and L4: parts that no screen uses, each through its own code. */
@RunWith(RobolectricTestRunner.class)
public class OfferedPartsTest {

    @Test
    public void widgetsShowWhatTheyAreGivenAndReact() {
        Context context = RuntimeEnvironment.getApplication();
        // The attribute set gives left text, right text and a colour; the colour is checked on the
        // right child.
        DoubleTextView pair = new DoubleTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.doubleTextLeft, "Floor").addAttribute(R.attr.doubleTextRight, "2/F")
                .addAttribute(R.attr.doubleTextColor, "#FF0000").build());
        assertEquals("Floor", ((TextView) pair.getChildAt(0)).getText().toString());
        assertEquals("2/F", ((TextView) pair.getChildAt(1)).getText().toString());
        assertEquals(Color.RED, ((TextView) pair.getChildAt(1)).getCurrentTextColor());
        // Without attributes the text falls back to black with a non-zero size.
        TextView plain = (TextView) new DoubleTextView(context).getChildAt(0);
        assertEquals(Color.BLACK, plain.getCurrentTextColor());
        assertTrue(plain.getTextSize() > 0);

        ImageView badge = new ImageView(context);
        // The drawable is made at size 40, so an unspecified measure gives the view a height of
        // 40.
        badge.setImageDrawable(new CircleTextDrawable(40, "3"));
        badge.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(40, badge.getMeasuredHeight());

        FrameLayout frame = new FrameLayout(context);
        LocationBadgeRelativeLayout category = new LocationBadgeRelativeLayout(context);
        // The badge is laid out at 100 by 40 before drawing so it has a size to draw in.
        frame.addView(category, 100, 40);
        frame.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        frame.layout(0, 0, 100, 40);
        category.update(null, new UpdateLocationBadge());
        final int[] dots = {0};
        // drawCircle is overridden on the canvas to count calls instead of painting, so the
        // assertion counts the dots the badge draws after update.
        frame.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots[0]++;
            }
        });
        assertEquals(1, dots[0]);

        PoiSearchView search = new PoiSearchView(context, Robolectric.buildAttributeSet().build());
        search.setSearchTitle("Food");
        search.setSearchContent("coffee");
        assertEquals("Food:", ((TextView) search.findViewById(R.id.tv_search_title)).getText().toString());
        assertEquals("coffee", search.getSearchContentText());
        // The field must have focus for the key event to reach it; the S key adds "s" to "coffee".
        search.requestFocuses();
        search.findViewById(R.id.et_search_content).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        assertEquals("coffees", search.getSearchContentText());

        FavoriteView favorite = new FavoriteView(context);
        favorite.setStateListDrawable(Color.BLUE, Color.GREEN);
        assertEquals(Color.BLUE, favorite.getCurrentTextColor());
        // Before toggle the text uses the first colour given, blue; once checked it is white, not
        // the second colour given.
        favorite.toggle();
        assertTrue(favorite.isChecked());
        assertEquals(Color.WHITE, favorite.getCurrentTextColor());
    }

    @Test
    public void assetLoadersFetchTheirOwnModels() {
        Context context = RuntimeEnvironment.getApplication();
        AssestModelLoader lobby = new AssestModelLoader(context, "lobby");
        AssestModelLoader studio = new AssestModelLoader(context, "studio");
        // Each loader's fetcher carries the id it was asked for, so the two loaders do not mix
        // their models.
        assertEquals("lobby", lobby.getResourceFetcher("lobby", 0, 0).getId());
        assertEquals("studio", studio.getResourceFetcher("studio", 0, 0).getId());
    }

    @Test
    public void clearingTheImageCacheEmptiesItsMemory() {
        Context context = RuntimeEnvironment.getApplication();
        BitmapPool pool = Glide.get(context).getBitmapPool();
        // An 8 by 8 bitmap goes into the pool first, so a null from get afterwards shows that
        // clearCache emptied the memory.
        pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        GImageLoader.getInstance().clearCache(context);
        assertNull(pool.get(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void tableTextBuildsATableSqliteTakes() {
        String sql = DBUtils.createTableHeader("visitor", true) + DBUtils.appendPrimaryIDAutoIncrement("id")
                + DBUtils.appendTextColumn("name") + DBUtils.appendBooleanColumnAndClose("confirmed");
        // create(null) opens an in-memory database, so the generated CREATE TABLE text is checked
        // by SQLite itself.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(sql);
        db.execSQL("INSERT INTO visitor (name, confirmed) VALUES (NULL, 1)");
        Cursor row = db.rawQuery("SELECT name, confirmed FROM visitor", null);
        row.moveToFirst();
        // The name is stored as NULL, and optString reads it as an empty string; optBoolean reads
        // the stored 1 as true.
        assertEquals("", DBUtils.optString(row, 0));
        assertTrue(DBUtils.optBoolean(row, 1));
        row.close();
    }
}
