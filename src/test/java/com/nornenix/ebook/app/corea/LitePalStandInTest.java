package com.nornenix.ebook.app.corea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.TxtCollect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The DataSupport stand-in: the where/order/limit/count/update/delete rules the lists rely on. */
@RunWith(RobolectricTestRunner.class)
public class LitePalStandInTest {

    private static final String COLLECT = "SP_WEBVIEW_WEBSITE_COLLECT_KEY";

    @Before
    public void setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newestCollectsComeFirstLimitedAndCountedByType() {
        for (int i = 1; i <= 5; i++) {
            assertTrue(new TxtCollect("site" + i, "http://s" + i, COLLECT).save());
        }
        new TxtCollect("history", "http://h", "SP_WEBVIEW_WEBSITE_HISTORY_KEY").save();

        List<TxtCollect> top = DataSupport.order("id desc").where("type = ?", COLLECT).limit(3).find(TxtCollect.class);
        assertEquals(3, top.size());
        assertEquals("site5", top.get(0).getTitle());
        assertEquals("site3", top.get(2).getTitle());
        assertEquals(5, DataSupport.where("type = ?", COLLECT).count(TxtCollect.class));
        assertEquals(6, DataSupport.findAll(TxtCollect.class).size());
    }

    @Test
    public void valuesAreBoundAsParametersNotSql() {
        String tricky = "x' OR '1'='1";
        new TxtCollect("a", tricky, COLLECT).save();
        new TxtCollect("b", "http://other", COLLECT).save();

        assertEquals(1, DataSupport.where("url = ?", tricky).count(TxtCollect.class));
        assertEquals(1, DataSupport.deleteAll(TxtCollect.class, "url = ?", tricky));
        List<TxtCollect> left = DataSupport.findAll(TxtCollect.class);
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).getTitle());
    }

    @Test
    public void updateAllChangesOnlyMatchingRowsAndKeepsTypes() {
        CollectBook pinned = book("1");
        book("2");
        ContentValues values = new ContentValues();
        values.put("stickTime", "123");
        values.put("isNew", true);

        assertEquals(1, DataSupport.updateAll(CollectBook.class, values, "collectId = ?", "1"));
        CollectBook one = DataSupport.where("collectId = ?", "1").find(CollectBook.class).get(0);
        CollectBook two = DataSupport.where("collectId = ?", "2").find(CollectBook.class).get(0);
        assertEquals("123", one.getStickTime());
        assertTrue(one.isNew());
        assertEquals(1, one.getFileType());
        assertEquals(0, one.getItemViewType());
        assertFalse(two.isNew());

        // A loaded row saves back in place, and delete removes only it.
        one.setName("renamed");
        assertTrue(one.save());
        assertEquals(2, DataSupport.findAll(CollectBook.class).size());
        assertEquals("renamed", DataSupport.where("collectId = ?", "1").find(CollectBook.class).get(0).getName());
        assertEquals(1, pinned.delete());
        assertEquals(0, DataSupport.where("collectId = ?", "1").count(CollectBook.class));
        assertEquals(1, DataSupport.deleteAll(CollectBook.class));
    }

    private static CollectBook book(String id) {
        CollectBook book = new CollectBook();
        book.setCollectId(id);
        book.setName("book " + id);
        book.setFileType(1);
        book.setItemViewType(3);
        book.save();
        return book;
    }
}
