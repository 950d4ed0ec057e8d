// Stand-in for the app's book API: the book routes of BookServer, answered from books.json.
// Paths below /api/: book/{id}[/chapters|/chapter/{cid}|/sources|/latest|/comments], book/{id}.txt,
// cover/{id}.png, city, ranks, rank/{id}, category/{gender}/{sort}, search, hotwords, booklists,
// pay/items, fonts, progress. Unknown id -> 404, bad argument -> 400.
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BookRoutes {
    private static final String BASE = "http://127.0.0.1:" + BookServer.PORT + "/api/";
    private static JsonObject data;
    private static final Map<String, JsonArray> PROGRESS = new ConcurrentHashMap<>();
    private static final JsonArray USER_LISTS = new JsonArray();

    private BookRoutes() {
    }

    public static synchronized void register() throws java.io.IOException {
        if (data == null) {
            data = JsonParser.parseString(BookServer.readData("books.json")).getAsJsonObject();
        }
        ReaderRoutes.register();
        BookServer.addRoute("/api/", BookRoutes::handle);
    }

    static BookServer.Response handle(String path, Map<String, String> query, byte[] body) throws Exception {
        String[] p = path.split("/");
        switch (p[0]) {
            case "book":
                return p.length > 1 ? book(p, query) : null;
            case "cover":
                if (p.length == 2 && p[1].endsWith(".png") && findBook(p[1].substring(0, p[1].length() - 4)) != null) {
                    return new BookServer.Response(200, "image/png", BookServer.readAll(BookRoutes.class.getResourceAsStream("cover.png")));
                }
                return BookServer.Response.error(404);
            case "city":
                return books(sorted(allBooks(), "hot"));
            case "ranks": {
                JsonArray ranks = data.getAsJsonObject("ranks").getAsJsonArray(query.get("gender"));
                if (ranks == null) {
                    return BookServer.Response.error(400);
                }
                JsonArray out = new JsonArray();
                for (JsonElement r : ranks) {
                    out.add(pick(r.getAsJsonObject(), "id", "name"));
                }
                return wrap("ranks", out);
            }
            case "rank":
                for (Map.Entry<String, JsonElement> g : data.getAsJsonObject("ranks").entrySet()) {
                    for (JsonElement r : g.getValue().getAsJsonArray()) {
                        if (p.length == 2 && p[1].equals(str(r, "id"))) {
                            JsonObject out = pick(r.getAsJsonObject(), "id", "name");
                            out.add("books", summaries(byIds(r.getAsJsonObject().getAsJsonArray("books"))));
                            return BookServer.Response.json(out.toString());
                        }
                    }
                }
                return BookServer.Response.error(404);
            case "category":
                return p.length == 3 ? category(p[1], p[2]) : BookServer.Response.error(404);
            case "search": {
                String word = query.get("keyword");
                if (word == null || word.trim().isEmpty()) {
                    return BookServer.Response.error(400);
                }
                word = word.trim().toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject b : allBooks()) {
                    if (str(b, "name").toLowerCase(Locale.ROOT).contains(word) || str(b, "author").toLowerCase(Locale.ROOT).contains(word)) {
                        found.add(b);
                    }
                }
                return books(found);
            }
            case "hotwords":
                return wrap("words", data.get("hotwords"));
            case "booklists":
                return bookLists(query, body);
            case "pay":
                return p.length == 2 && "items".equals(p[1]) ? wrap("items", data.get("pay")) : BookServer.Response.error(404);
            case "fonts": {
                JsonArray out = new JsonArray();
                for (JsonElement f : data.getAsJsonArray("fonts")) {
                    JsonObject font = f.getAsJsonObject().deepCopy();
                    font.addProperty("img", BASE + "cover/1001.png");
                    font.addProperty("url", BASE + "font/" + str(f, "fid") + ".ttf");
                    out.add(font);
                }
                return wrap("fonts", out);
            }
            case "progress": {
                String user = query.get("user");
                if (user == null || user.isEmpty()) {
                    return BookServer.Response.error(400);
                }
                if (body.length > 0) {
                    JsonArray progress = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("progress");
                    PROGRESS.put(user, progress);
                    JsonObject out = new JsonObject();
                    out.addProperty("saved", progress.size());
                    return BookServer.Response.json(out.toString());
                }
                return wrap("progress", PROGRESS.containsKey(user) ? PROGRESS.get(user) : new JsonArray());
            }
            default:
                return null;
        }
    }

    private static BookServer.Response book(String[] p, Map<String, String> query) {
        if (p.length == 2 && p[1].endsWith(".txt")) {
            JsonObject b = findBook(p[1].substring(0, p[1].length() - 4));
            if (b == null) {
                return BookServer.Response.error(404);
            }
            StringBuilder sb = new StringBuilder();
            for (JsonElement c : b.getAsJsonArray("chapters")) {
                sb.append(str(c, "name")).append("\n\n").append(str(c, "content")).append("\n\n");
            }
            return new BookServer.Response(200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject b = findBook(p[1]);
        if (b == null) {
            return BookServer.Response.error(404);
        }
        JsonArray chapters = b.getAsJsonArray("chapters");
        if (p.length == 2) {
            JsonObject out = summary(b);
            JsonArray same = new JsonArray();
            for (JsonObject o : allBooks()) {
                if (o != b && str(o, "cName").equals(str(b, "cName"))) {
                    same.add(pick(summary(o), "id", "name", "img"));
                }
            }
            out.add("sameCategoryBooksName", same);
            return BookServer.Response.json(out.toString());
        }
        switch (p[2]) {
            case "chapters": {
                JsonArray out = new JsonArray();
                for (int i = 0; i < chapters.size(); i++) {
                    out.add(chapter(b, i, false));
                }
                return wrap("chapters", out);
            }
            case "chapter":
                String source = query.get("source");
                if (source != null && !hasSource(source)) {
                    return BookServer.Response.error(404);
                }
                for (int i = 0; p.length == 4 && i < chapters.size(); i++) {
                    if (p[3].equals(str(chapters.get(i), "id"))) {
                        return BookServer.Response.json(chapter(b, i, true).toString());
                    }
                }
                return BookServer.Response.error(404);
            case "sources":
                return wrap("sources", data.get("sources"));
            case "latest":
                JsonObject latest = pick(summary(b), "lastChapterId", "lastChapter", "chapterCount", "updateTime");
                latest.addProperty("novelid", str(b, "id"));
                return BookServer.Response.json(latest.toString());
            case "comments": {
                JsonElement comments = data.getAsJsonObject("comments").get(str(b, "id"));
                return wrap("comments", comments == null ? new JsonArray() : comments);
            }
            default:
                return BookServer.Response.error(404);
        }
    }

    private static BookServer.Response category(String gender, String sort) {
        if (!data.getAsJsonObject("ranks").has(gender)) {
            return BookServer.Response.error(400);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : allBooks()) {
            if (gender.equals(str(b, "gender")) && (!"over".equals(sort) || b.get("finish").getAsBoolean())) {
                found.add(b);
            }
        }
        List<JsonObject> out = sorted(found, sort);
        return out == null ? BookServer.Response.error(400) : books(out);
    }

    /** Most first by the sort's field; null for an unknown sort. */
    private static List<JsonObject> sorted(List<JsonObject> books, String sort) {
        final String field;
        switch (sort) {
            case "hot":
            case "over":
                field = "hot";
                break;
            case "collect":
            case "commend":
                field = sort;
                break;
            case "new":
                field = "updateTime";
                break;
            case "vote":
                field = "score";
                break;
            default:
                return null;
        }
        List<JsonObject> out = new ArrayList<>(books);
        Comparator<JsonObject> order = "updateTime".equals(field) ? Comparator.comparing((JsonObject b) -> str(b, field))
                : Comparator.comparingDouble((JsonObject b) -> b.get(field).getAsDouble());
        out.sort(order.reversed());
        return out;
    }

    private static BookServer.Response bookLists(Map<String, String> query, byte[] body) {
        String user = query.get("user");
        JsonArray out = new JsonArray();
        if (body.length > 0) {
            if (user == null) {
                return BookServer.Response.error(400);
            }
            JsonObject list = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!list.has("books")) {
                list.add("books", new JsonArray());
            }
            synchronized (USER_LISTS) {
                list.addProperty("id", "u" + (USER_LISTS.size() + 1));
                list.addProperty("user", user);
                USER_LISTS.add(list);
            }
            return BookServer.Response.json(listJson(list).toString());
        }
        for (JsonObject list : lists()) {
            if (user != null ? user.equals(str(list, "user")) : str(list, "type").equals(query.get("type"))) {
                out.add(listJson(list));
            }
        }
        return wrap("booklists", out);
    }

    private static JsonObject listJson(JsonObject list) {
        JsonObject out = pick(list, "id", "title", "description");
        JsonArray ids = list.getAsJsonArray("books");
        String cover = ids.size() > 0 ? BASE + "cover/" + ids.get(0).getAsString() + ".png" : "";
        out.addProperty("commendImage", cover);
        out.addProperty("cover", cover);
        out.addProperty("bookCount", ids.size());
        return out;
    }

    private static List<JsonObject> lists() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("booklists")) {
            out.add(e.getAsJsonObject());
        }
        synchronized (USER_LISTS) {
            for (JsonElement e : USER_LISTS) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static boolean hasSource(String sid) {
        for (JsonElement s : data.getAsJsonArray("sources")) {
            if (sid.equals(str(s, "sid"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject chapter(JsonObject b, int i, boolean withText) {
        JsonArray chapters = b.getAsJsonArray("chapters");
        JsonObject c = chapters.get(i).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("chapterId", str(c, "id"));
        out.addProperty("chapterName", str(c, "name"));
        out.addProperty("novelid", str(b, "id"));
        out.addProperty("index", i);
        if (withText) {
            out.addProperty("content", str(c, "content"));
            out.addProperty("prevId", i > 0 ? str(chapters.get(i - 1), "id") : "");
            out.addProperty("nextId", i + 1 < chapters.size() ? str(chapters.get(i + 1), "id") : "");
        }
        return out;
    }

    private static JsonObject summary(JsonObject b) {
        JsonObject out = pick(b, "id", "name", "author", "cName", "gender", "desc", "score", "words", "finish", "updateTime");
        JsonArray chapters = b.getAsJsonArray("chapters");
        JsonElement last = chapters.get(chapters.size() - 1);
        out.addProperty("img", BASE + "cover/" + str(b, "id") + ".png");
        out.addProperty("firstChapterId", str(chapters.get(0), "id"));
        out.addProperty("lastChapterId", str(last, "id"));
        out.addProperty("lastChapter", str(last, "name"));
        out.addProperty("chapterCount", chapters.size());
        return out;
    }

    private static JsonArray summaries(List<JsonObject> books) {
        JsonArray out = new JsonArray();
        for (JsonObject b : books) {
            out.add(summary(b));
        }
        return out;
    }

    private static BookServer.Response books(List<JsonObject> books) {
        return wrap("books", summaries(books));
    }

    private static List<JsonObject> byIds(JsonArray ids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject b = findBook(id.getAsString());
            if (b != null) {
                out.add(b);
            }
        }
        return out;
    }

    private static List<JsonObject> allBooks() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("books")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject findBook(String id) {
        for (JsonObject b : allBooks()) {
            if (str(b, "id").equals(id)) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                out.add(key, from.get(key));
            }
        }
        return out;
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static BookServer.Response wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return BookServer.Response.json(out.toString());
    }
}
