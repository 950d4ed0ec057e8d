package com.nornenix.ebook.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bookserver.BookServer;

/** The book server stand-in: search by a word of the title, HTTP errors for unknown ids. */
@RunWith(RobolectricTestRunner.class)
public class BookServerTest {

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + BookServer.PORT + "/api/" + path).openConnection();
    }

    @Test
    public void searchAndUnknownIds() throws Exception {
        BookServer.start();
        String found = new String(BookServer.readAll(open("search?keyword=DRAGON").getInputStream()), StandardCharsets.UTF_8);
        assertTrue(found, found.contains("The Dragon of Ash Hill") && !found.contains("Alibi"));
        assertEquals(400, open("search?keyword=%20").getResponseCode());
        assertEquals(404, open("book/9999").getResponseCode());
        assertEquals(404, open("book/1001/chapter/1001-99").getResponseCode());
    }
}
