package com.nornenix.ebook.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bookserver.BookServer;

/**
 * The book server stand-in: answers computed from the request, errors for unknown ids. Run in
 * Robolectric's sandbox like the other tests, so all share the one server of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BookServerTest {
    private static final String API = "http://127.0.0.1:" + BookServer.PORT + "/api/";

    @BeforeClass
    public static void startServer() throws Exception {
        BookServer.start();
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL(API + path).openConnection();
    }

    private static JsonObject get(String path) throws Exception {
        HttpURLConnection conn = open(path);
        assertEquals(path, 200, conn.getResponseCode());
        return JsonParser.parseString(new String(BookServer.readAll(conn.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonArray names(JsonObject answer) {
        JsonArray names = new JsonArray();
        for (com.google.gson.JsonElement book : answer.getAsJsonArray("books")) {
            names.add(book.getAsJsonObject().get("name"));
        }
        return names;
    }

    @Test
    public void searchMatchesAWordOfTitleOrAuthorInAnyCase() throws Exception {
        assertEquals("[\"The Dragon of Ash Hill\"]", names(get("search?keyword=DRAGON")).toString());
        assertEquals("[\"The Dragon of Ash Hill\",\"The Clockmaker's Alibi\"]", names(get("search?keyword=lin%20mo")).toString());
        assertEquals(0, get("search?keyword=zebra").getAsJsonArray("books").size());
        assertEquals(400, open("search?keyword=%20").getResponseCode());
    }

    @Test
    public void unknownIdsAnswerAnHttpError() throws Exception {
        for (String path : new String[]{"book/9999", "book/9999/chapters", "book/1001/chapter/1001-99",
                "book/1001/chapter/1001-1?source=zz", "rank/none", "booklist/none", "cover/9999.png", "book/9999.txt"}) {
            assertEquals(path, 404, open(path).getResponseCode());
        }
        assertEquals(400, open("category/man/best").getResponseCode());
        assertEquals(400, open("ranks?gender=other").getResponseCode());
    }

    @Test
    public void bookAnswersComeFromItsData() throws Exception {
        JsonObject book = get("book/1004");
        assertEquals("1004-1", book.get("firstChapterId").getAsString());
        assertEquals("Chapter 3 A different tea", book.get("lastChapter").getAsString());
        assertEquals("The Embroidered Letter", book.getAsJsonArray("sameCategoryBooksName").get(0).getAsJsonObject().get("name").getAsString());
        JsonObject chapter = get("book/1004/chapter/1004-2");
        assertEquals("1004-1", chapter.get("prevId").getAsString());
        assertEquals("1004-3", chapter.get("nextId").getAsString());
        assertTrue(chapter.get("content").getAsString().startsWith("He came in with the rain"));
    }

    @Test
    public void categoriesFilterByGenderAndSort() throws Exception {
        assertEquals("[\"Tea House in Spring Rain\",\"The Embroidered Letter\",\"Lantern Street Mysteries\"]",
                names(get("category/lady/vote")).toString());
        // "over": finished books only, hottest first
        assertEquals("[\"Tea House in Spring Rain\",\"Lantern Street Mysteries\"]", names(get("category/lady/over")).toString());
        assertEquals("The Clockmaker's Alibi", names(get("category/man/new")).get(0).getAsString());
    }

    @Test
    public void progressIsKeptPerUser() throws Exception {
        HttpURLConnection conn = open("progress?user=reader1");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write("{\"progress\":[{\"novelid\":\"1001\",\"chapterId\":\"1001-2\"}]}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(1, JsonParser.parseString(new String(BookServer.readAll(conn.getInputStream()), StandardCharsets.UTF_8))
                .getAsJsonObject().get("saved").getAsInt());
        assertEquals("1001-2", get("progress?user=reader1").getAsJsonArray("progress").get(0).getAsJsonObject().get("chapterId").getAsString());
        assertEquals(0, get("progress?user=reader2").getAsJsonArray("progress").size());
    }
}
