// Part of the stand-in for the school's API server (see SchoolServer): its in-memory data.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory data of the stand-in school server (see SchoolServer): the tables of the seed
 * file stubs/server/data/school.json as lists of JSON objects, the uploaded files and the login
 * sessions. reset() reloads the seed. Not thread-safe: SchoolServer locks it per request.
 */
final class SchoolStore {

    /** A seed time: "@N" or "@N HH:mm" = N days from today's local midnight, at HH:mm. */
    private static final Pattern SEED_TIME = Pattern.compile("@(-?\\d+)(?: (\\d{1,2}):(\\d{2}))?");

    static final class StoredFile {
        final String name;
        final String type;
        final byte[] bytes;

        StoredFile(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /** auth_id -> account username. */
    final Map<String, String> sessions = new HashMap<>();
    JsonObject school;
    JsonObject pincodes;
    private long nextId;

    SchoolStore() {
        reset();
    }

    void reset() {
        JsonObject seed = JsonParser.parseString(new String(read("school.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        resolveTimes(seed, LocalDate.now(), ZoneId.systemDefault());
        tables.clear();
        files.clear();
        sessions.clear();
        nextId = 1000;
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getKey().startsWith("_") && e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
                tables.put(e.getKey(), rows);
            }
        }
        school = seed.getAsJsonObject("school");
        pincodes = seed.getAsJsonObject("pincodes");
        for (JsonObject f : table("files")) {
            files.put(s(f, "id"), new StoredFile(s(f, "name"), s(f, "type"), read(s(f, "path"))));
        }
    }

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of the table whose field equals value, or null. */
    JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (s(row, field).equals(value)) return row;
        }
        return null;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /** A field as text: "" when missing or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A list-of-text field: empty when missing or null. */
    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull()) out.add(x.getAsString());
            }
        }
        return out;
    }

    static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    /** The seed file (or a file beside it): from stubs/server/data under the working dir or one
     *  of its parents, from -Dschool.data.dir, or from the class path. */
    static byte[] read(String relative) {
        try {
            Path dir = dataDir();
            if (dir != null) return Files.readAllBytes(dir.resolve(relative));
            for (String name : new String[] {"/" + relative, "/stubs/server/data/" + relative}) {
                InputStream in = SchoolStore.class.getResourceAsStream(name);
                if (in != null) {
                    try (InputStream stream = in) {
                        return stream.readAllBytes();
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("seed data not found: stubs/server/data/" + relative);
    }

    private static Path dataDir() {
        String configured = System.getProperty("school.data.dir");
        if (configured != null) return Paths.get(configured);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path candidate = d.resolve("stubs/server/data");
            if (Files.isRegularFile(candidate.resolve("school.json"))) return candidate;
        }
        return null;
    }

    private static void resolveTimes(JsonElement e, LocalDate today, ZoneId zone) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                JsonElement v = field.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    field.setValue(seedTime(v.getAsString(), today, zone));
                } else {
                    resolveTimes(v, today, zone);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) resolveTimes(v, today, zone);
        }
    }

    private static JsonPrimitive seedTime(String value, LocalDate today, ZoneId zone) {
        Matcher m = SEED_TIME.matcher(value);
        if (!m.matches()) return new JsonPrimitive(value);
        int hour = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        int minute = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        long millis = today.plusDays(Long.parseLong(m.group(1))).atTime(hour, minute)
                .atZone(zone).toInstant().toEpochMilli();
        return new JsonPrimitive(String.valueOf(millis));
    }
}
