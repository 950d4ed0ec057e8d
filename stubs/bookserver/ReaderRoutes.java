// Stand-in for the font files of the app's book server: font/{fid}.ttf answers a real TrueType
// font, a copy of one this machine has (under /usr/share/fonts), so a downloaded font can be used.
package bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ReaderRoutes {
    private ReaderRoutes() {
    }

    public static void register() {
        BookServer.addRoute("/api/font/", ReaderRoutes::font);
    }

    static BookServer.Response font(String path, Map<String, String> query, byte[] body) throws IOException {
        int index = 0;
        for (JsonElement f : JsonParser.parseString(BookServer.readData("books.json")).getAsJsonObject().getAsJsonArray("fonts")) {
            if (path.equals(f.getAsJsonObject().get("fid").getAsString() + ".ttf")) {
                Path dir = Paths.get("/usr/share/fonts");
                if (!Files.isDirectory(dir)) {
                    return null;
                }
                try (Stream<Path> walk = Files.walk(dir)) {
                    List<Path> files = walk.filter(p -> p.toString().toLowerCase().endsWith(".ttf")).sorted().collect(Collectors.toList());
                    return files.isEmpty() ? null : new BookServer.Response(200, "font/ttf", Files.readAllBytes(files.get(index % files.size())));
                }
            }
            index++;
        }
        return null;
    }
}
