// Stand-in for the school's API server, which can't be had: it answers the app's SchoolService
// calls over HTTP from an in-memory copy of stubs/server/data/school.json.
package stubs.server;

import static stubs.server.SchoolStore.array;
import static stubs.server.SchoolStore.s;
import static stubs.server.SchoolStore.strings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;

/**
 * Answers the paths of the app's SchoolService (com.dorvono.network) as that interface calls
 * them: POST, every scalar as a query parameter (login's as form fields), objects as a JSON body,
 * the upload "material" as multipart. Every answer is HTTP 200 with the status inside the JSON: 200 ok, 442 login failed,
 * 413 show the "reason", 401 unknown auth_id. The data is held in memory (SchoolStore), seeded
 * from stubs/server/data/school.json, whose top comment lists the accounts; uploaded files are
 * served back under files/. Tests: SchoolServer.start(port), reset(), stop(); alone: main()
 * listens on http://127.0.0.1:8089/, the app's base URL.
 */
public final class SchoolServer {

    private final HttpServer http;
    private final SchoolStore store = new SchoolStore();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();

    public static SchoolServer start(int port) throws IOException {
        SchoolServer server = new SchoolServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("School stand-in server listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Puts the store back to the seed (sessions and uploads are dropped too). */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    public void stop() {
        http.stop(0);
    }

    private SchoolServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);

        routes.put("api/login", this::login);
        routes.put("api/login/user", this::accountUsers);
        routes.put("api/profile/device", this::deviceInfo);
        routes.put("api/profile/get", r -> ok(profileJson(r.me)));
        routes.put("api/profile/validate", r -> ok(profileJson(r.me)));
        routes.put("api/profile/update", this::updateProfile);
        routes.put("api/profile", this::profilePhotos);
        routes.put("api/pincode", this::pincode);
        routes.put("api/school/features", this::features);
        routes.put("material", this::upload);

        routes.put("api/course", this::courses);
        routes.put("api/course/get", this::course);
        routes.put("api/course/create", this::createCourse);
        routes.put("api/course/update", this::updateCourse);
        routes.put("api/course/delete", this::deleteCourse);
        routes.put("api/course/info", this::courseInfo);
        routes.put("api/course/admin/get", this::courseAdmins);
        routes.put("api/course/admin/add", r -> setAdmin(r, true));
        routes.put("api/course/admin/remove", r -> setAdmin(r, false));
        routes.put("api/users/get", this::courseUsers);
        routes.put("api/users/add", this::addUsers);
        routes.put("api/users/remove", this::removeUsers);
        routes.put("api/standard", this::standards);
        routes.put("api/division", this::divisions);
        routes.put("api/groups", this::groups);

        routes.put("api/post", this::posts);
        routes.put("api/post/event", this::events);
        routes.put("api/post/get", this::post);
        routes.put("api/post/create", this::createPost);
        routes.put("api/post/update", this::updatePost);
        routes.put("api/post/delete", this::deletePost);
        routes.put("api/like", this::like);
        routes.put("api/like/get", this::likes);
        routes.put("api/comment", this::comments);
        routes.put("api/comment/add", this::addComment);
        routes.put("api/comment/update", this::updateComment);
        routes.put("api/comment/remove", this::removeComment);

        routes.put("api/exam", this::exams);
        routes.put("api/exam/get", this::exam);
        routes.put("api/exam/add", this::addExam);
        routes.put("api/exam/update", this::updateExam);
        routes.put("api/exam/delete", this::deleteExam);
        routes.put("api/result/get/all", this::results);
        routes.put("api/result/add", this::addResults);
        routes.put("api/result/delete", this::deleteResult);
        routes.put("api/report", this::report);

        routes.put("api/attendance/update", this::updateAttendance);
        routes.put("api/attendance/get", this::courseAttendance);
        routes.put("api/attendance", this::studentAttendance);
        routes.put("api/holiday", this::holidays);

        routes.put("api/message/create", this::createConversation);
        routes.put("api/message/add", this::addMessage);
        routes.put("api/message/get", this::conversationMessages);
        routes.put("api/message/inbox", r -> mailbox(r, true));
        routes.put("api/message/outbox", r -> mailbox(r, false));
        routes.put("api/broadcast/get", this::broadcast);

        routes.put("api/bus", this::buses);
        routes.put("api/route", this::busRoutes);
        routes.put("api/location", this::location);
        routes.put("api/location/ping", this::locationPing);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request: its query parameters, its raw body, and (once authorised) its user. */
    private static final class Req {
        final Map<String, String> query;
        final byte[] raw;
        final String contentType;
        final String base;
        String account;
        String uid;
        JsonObject me;

        Req(Map<String, String> query, byte[] raw, String contentType, String base) {
            this.query = query;
            this.raw = raw;
            this.contentType = contentType == null ? "" : contentType;
            this.base = base;
        }

        String s(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        long l(String name) {
            return num(s(name));
        }

        JsonObject body() {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("files/") && "GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(query(ex.getRequestURI().getRawQuery()), ex.getRequestBody().readAllBytes(),
                    ex.getRequestHeaders().getFirst("Content-Type"), host == null ? baseUrl() : "http://" + host + "/");
            if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
                r.query.putAll(query(new String(r.raw, StandardCharsets.UTF_8)));
            }
            JsonObject answer;
            synchronized (store) {
                answer = answer(path, r);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Req r) {
        Function<Req, JsonObject> route = routes.get(path);
        if (route == null) return null;
        if (!path.equals("api/login") && !path.equals("api/pincode")) {
            r.account = store.sessions.get(r.s("auth_id"));
            if (r.account == null) return fail(401, "Your session has ended. Please log in again.");
            if (!path.equals("api/login/user")) {
                r.uid = r.s("user_id");
                r.me = store.find("users", "id", r.uid);
                if (r.me == null) return fail(413, "Unknown user.");
            }
        }
        return route.apply(r);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET files/{id}/{name}: an uploaded (or seeded) file. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        SchoolStore.StoredFile f;
        synchronized (store) {
            f = parts.length >= 2 ? store.files.get(parts[1]) : null;
        }
        if (f == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, f.type.isEmpty() ? "application/octet-stream" : f.type, f.bytes);
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(int status, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("reason", reason);
        return o;
    }

    /** A JSON object from key/value pairs (String, Number, JsonElement or List of String). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof List) {
                JsonArray a = new JsonArray();
                for (Object x : (List<?>) v) {
                    if (x instanceof Number) a.add((Number) x);
                    else a.add(String.valueOf(x));
                }
                o.add(k, a);
            } else o.addProperty(k, v == null ? null : String.valueOf(v));
        }
        return o;
    }

    private static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) a.add(row);
        return a;
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The rows of one page (offset/max; max 0 = all). */
    private static <T> List<T> page(List<T> all, Req r) {
        int offset = (int) Math.max(0, r.l("offset"));
        int max = (int) r.l("max");
        if (offset >= all.size()) return new ArrayList<>();
        return all.subList(offset, max > 0 ? Math.min(all.size(), offset + max) : all.size());
    }

    private static int hasMore(List<?> all, Req r) {
        long max = r.l("max");
        return max > 0 && Math.max(0, r.l("offset")) + max < all.size() ? 1 : 0;
    }

    /** Copies the named fields present in the body onto the row. */
    private static void copy(JsonObject body, JsonObject row, String... fields) {
        for (String f : fields) {
            JsonElement v = body.get(f);
            if (v != null && !v.isJsonNull()) row.add(f, v.deepCopy());
        }
    }

    private static String fmt(double v) {
        if (v == Math.rint(v)) return String.valueOf((long) v);
        return String.format(Locale.ROOT, "%.2f", v).replaceAll("0+$", "");
    }

    // ---------------------------------------------------------------- users, accounts, profile

    private static String fullName(JsonObject u) {
        return (s(u, "name") + " " + s(u, "last_name")).trim();
    }

    private JsonObject userJson(JsonObject u) {
        return obj("id", s(u, "id"), "name", fullName(u), "image_url", s(u, "image_url"),
                "image_thumb_url", s(u, "image_thumb_url"), "image_name", s(u, "image_name"),
                "role", s(u, "role"), "school_id", s(u, "school_id"));
    }

    private JsonObject profileJson(JsonObject u) {
        JsonObject p = u.deepCopy();
        p.addProperty("birth_date", num(s(u, "birth_date")));
        p.addProperty("school_name", s(store.school, "name"));
        p.addProperty("current_year", s(store.school, "current_year"));
        return p;
    }

    private JsonObject login(Req r) {
        JsonObject account = store.find("accounts", "username", r.s("username").trim());
        if (account == null || !s(account, "password").equals(r.s("password"))) {
            return fail(442, "Wrong username or password.");
        }
        String authId = UUID.randomUUID().toString();
        store.sessions.put(authId, s(account, "username"));
        return ok(obj("auth_id", authId));
    }

    private JsonObject accountUsers(Req r) {
        List<JsonObject> users = new ArrayList<>();
        for (String id : strings(store.find("accounts", "username", r.account), "users")) {
            JsonObject u = store.find("users", "id", id);
            if (u != null) users.add(userJson(u));
        }
        return ok(obj("user", arr(users)));
    }

    private JsonObject deviceInfo(Req r) {
        store.table("devices").removeIf(d -> s(d, "user_id").equals(r.uid));
        JsonObject device = r.body();
        device.addProperty("user_id", r.uid);
        store.table("devices").add(device);
        return ok();
    }

    private JsonObject updateProfile(Req r) {
        copy(r.body(), r.me, "name", "middle_name", "last_name", "address", "phone", "email", "birth_date",
                "gender", "blood_group", "aadhar_id", "image_url", "image_thumb_url", "image_name");
        return ok();
    }

    /** api/profile: the users whose ids the body lists (UsersIdList "users"). */
    private JsonObject profilePhotos(Req r) {
        List<JsonObject> users = new ArrayList<>();
        for (String id : strings(r.body(), "users")) {
            JsonObject u = store.find("users", "id", id);
            if (u != null) users.add(userJson(u));
        }
        return ok(obj("user", arr(users)));
    }

    /** The postal lookup answer (PinCodeAddressResponse): Message, Status, PostOffice. */
    private JsonObject pincode(Req r) {
        JsonElement offices = store.pincodes.get(r.s("pincode").trim());
        if (offices == null) return obj("Message", "No records found", "Status", "Error", "PostOffice", null);
        return obj("Message", "Number of pincode(s) found:" + offices.getAsJsonArray().size(), "Status", "Success",
                "PostOffice", offices.deepCopy());
    }

    private JsonObject features(Req r) {
        List<JsonObject> features = new ArrayList<>();
        for (JsonObject f : store.table("features")) {
            JsonObject o = f.deepCopy();
            String url = s(f, "url");
            if (!url.isEmpty() && !url.startsWith("http")) o.addProperty("url", r.base + url);
            features.add(o);
        }
        return ok(obj("features", arr(features)));
    }

    // ---------------------------------------------------------------- files

    private String fileUrl(Req r, String id) {
        SchoolStore.StoredFile f = store.files.get(id);
        return r.base + "files/" + id + "/" + URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Materials: {id, files: [{id, name, url}]} for the stored file ids. */
    private JsonObject materials(Req r, String id, List<String> fileIds) {
        List<JsonObject> files = new ArrayList<>();
        for (String fileId : fileIds) {
            SchoolStore.StoredFile f = store.files.get(fileId);
            if (f != null) files.add(obj("id", fileId, "name", f.name, "url", fileUrl(r, fileId)));
        }
        return obj("id", id, "files", arr(files));
    }

    /** material: stores each uploaded part; data = Materials with the (first) file's id. */
    private JsonObject upload(Req r) {
        List<String> ids = new ArrayList<>();
        String boundary = r.contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(r.raw, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(r.raw, delimiter, start);
            if (next < 0 || start > r.raw.length) break;
            int headerEnd = indexOf(r.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(r.raw, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                if (name.length() != headers.length()) {
                    String type = headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1");
                    if (type.length() == headers.length()) type = URLConnection.guessContentTypeFromName(name);
                    String id = store.newId();
                    store.files.put(id, new SchoolStore.StoredFile(name, type == null ? "" : type.trim(),
                            Arrays.copyOfRange(r.raw, headerEnd + 4, next - 2)));
                    ids.add(id);
                }
            }
            at = next;
        }
        if (ids.isEmpty()) return fail(413, "No file was received.");
        return ok(materials(r, ids.get(0), ids));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- courses and members

    /** The user's role in the course: 1 creator, 2 admin, 3 member, 0 none. */
    private static int role(JsonObject course, String uid) {
        JsonObject members = course == null ? null : course.getAsJsonObject("members");
        return members != null && members.has(uid) ? members.get(uid).getAsInt() : 0;
    }

    private List<JsonObject> coursesOf(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.table("courses")) {
            if (role(c, uid) > 0) out.add(c);
        }
        return out;
    }

    private Set<String> courseIdsOf(String uid) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject c : coursesOf(uid)) ids.add(s(c, "course_id"));
        return ids;
    }

    private JsonObject courseJson(JsonObject c, String uid) {
        JsonObject o = c.deepCopy();
        o.remove("members");
        o.addProperty("role", role(c, uid));
        if (!o.has("bus_id") || o.get("bus_id").isJsonNull()) o.addProperty("bus_id", "");
        return o;
    }

    /** Students (school role "S") of the course. */
    private List<JsonObject> studentsOf(JsonObject course) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : store.table("users")) {
            if (s(u, "role").equals("S") && role(course, s(u, "id")) > 0) out.add(u);
        }
        out.sort(Comparator.comparing(SchoolServer::fullName));
        return out;
    }

    private JsonObject course(Req r) {
        JsonObject c = store.find("courses", "course_id", r.s("course_id"));
        return c == null ? fail(413, "Course not found.") : ok(courseJson(c, r.uid));
    }

    private JsonObject courses(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : coursesOf(r.uid)) out.add(courseJson(c, r.uid));
        return ok(obj("courses", arr(out)));
    }

    private static final String[] COURSE_FIELDS = {"course_name", "weekly_time", "bus_id", "type", "description",
        "start_date", "end_date", "division", "standard", "location", "material_id", "image_name", "image_id",
        "image_url", "image_thumb_url", "parent_privacy", "course_picture"};

    private JsonObject createCourse(Req r) {
        JsonObject body = r.body();
        if (s(body, "course_name").trim().isEmpty()) return fail(413, "Please give the course a name.");
        JsonObject c = obj("course_id", store.newId(), "bus_id", "", "weekly_time", new JsonArray());
        copy(body, c, COURSE_FIELDS);
        c.add("members", obj(r.uid, 1));
        store.table("courses").add(c);
        return ok(obj("course_id", s(c, "course_id"), "id", s(c, "course_id")));
    }

    private JsonObject updateCourse(Req r) {
        JsonObject c = store.find("courses", "course_id", r.s("course_id"));
        if (c == null) return fail(413, "Course not found.");
        if (role(c, r.uid) != 1 && role(c, r.uid) != 2) return fail(413, "Only the course's creator or admins can edit it.");
        copy(r.body(), c, COURSE_FIELDS);
        return ok();
    }

    private JsonObject deleteCourse(Req r) {
        JsonObject c = store.find("courses", "course_id", r.s("course_id"));
        if (c == null) return fail(413, "Course not found.");
        if (role(c, r.uid) != 1) return fail(413, "Only the course's creator can remove it.");
        String id = s(c, "course_id");
        store.table("courses").remove(c);
        for (JsonObject p : new ArrayList<>(store.table("posts"))) {
            if (s(p, "course_id").equals(id)) removePost(p);
        }
        for (JsonObject e : new ArrayList<>(store.table("exams"))) {
            if (s(e, "course_id").equals(id)) removeExam(e);
        }
        store.table("attendance").removeIf(a -> s(a, "course_id").equals(id));
        return ok();
    }

    /** CourseAdmin rows: the creator (role "1") and the admins (role "2"). */
    private List<JsonObject> admins(JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (int wanted = 1; wanted <= 2; wanted++) {
            for (Map.Entry<String, JsonElement> m : c.getAsJsonObject("members").entrySet()) {
                JsonObject u = store.find("users", "id", m.getKey());
                if (u != null && m.getValue().getAsInt() == wanted) {
                    out.add(obj("id", s(u, "id"), "creator_name", fullName(u), "role", String.valueOf(wanted),
                            "email", s(u, "email"), "phone", s(u, "phone"), "image_thumb_url", s(u, "image_thumb_url")));
                }
            }
        }
        return out;
    }

    private JsonObject courseInfo(Req r) {
        JsonObject c = store.find("courses", "course_id", r.s("course_id"));
        if (c == null) return fail(413, "Course not found.");
        JsonObject o = courseJson(c, r.uid);
        o.add("admin", arr(admins(c)));
        return ok(o);
    }

    private JsonObject courseAdmins(Req r) {
        JsonObject c = store.find("courses", "course_id", r.s("course_id"));
        if (c == null) return fail(413, "Course not found.");
        List<JsonObject> all = admins(c);
        return ok(obj("has_more", hasMore(all, r), "admins", arr(page(all, r))));
    }

    private JsonObject setAdmin(Req r, boolean add) {
        JsonObject c = store.find("courses", "course_id", r.s("course_id"));
        if (c == null) return fail(413, "Course not found.");
        if (role(c, r.uid) != 1) return fail(413, "Only the course's creator can change its admins.");
        String adminId = r.s("admin_id");
        if (store.find("users", "id", adminId) == null) return fail(413, "Unknown user.");
        JsonObject members = c.getAsJsonObject("members");
        if (add && role(c, adminId) != 1) members.addProperty(adminId, 2);
        if (!add && role(c, adminId) == 2) members.addProperty(adminId, 3);
        return ok();
    }

    /** The school's users matching users/get's (and users/add's) filters, by name. */
    private List<JsonObject> selectUsers(Req r) {
        List<String> roles = r.s("role").isEmpty() ? null : Arrays.asList(r.s("role").split(","));
        JsonObject include = r.s("inlcude_group_id").isEmpty() ? null : store.find("courses", "course_id", r.s("inlcude_group_id"));
        JsonObject exclude = r.s("exclude_group_id").isEmpty() ? null : store.find("courses", "course_id", r.s("exclude_group_id"));
        String search = r.s("search").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : store.table("users")) {
            String id = s(u, "id");
            if (!s(u, "school_id").equals(s(r.me, "school_id"))) continue;
            if (roles != null ? !roles.contains(s(u, "role")) : s(u, "role").equals("A")) continue;
            if (!r.s("standard").isEmpty() && !r.s("standard").equals(s(u, "standard"))) continue;
            if (!r.s("division").isEmpty() && !r.s("division").equalsIgnoreCase(s(u, "division"))) continue;
            if (!r.s("gender").isEmpty() && !s(u, "gender").regionMatches(true, 0, r.s("gender"), 0, 1)) continue;
            if (!r.s("inlcude_group_id").isEmpty() && role(include, id) == 0) continue;
            if (exclude != null && role(exclude, id) > 0) continue;
            if (!search.isEmpty() && !fullName(u).toLowerCase(Locale.ROOT).contains(search)) continue;
            out.add(u);
        }
        out.sort(Comparator.comparing(SchoolServer::fullName));
        return out;
    }

    private JsonObject courseUsers(Req r) {
        JsonObject include = store.find("courses", "course_id", r.s("inlcude_group_id"));
        List<JsonObject> all = selectUsers(r);
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject u : page(all, r)) {
            JsonObject o = obj("id", s(u, "id"), "name", fullName(u), "image_thumb_url", s(u, "image_thumb_url"));
            if (include != null) o.addProperty("role", role(include, s(u, "id")));
            users.add(o);
        }
        return ok(obj("has_more", hasMore(all, r), "total_user", String.valueOf(all.size()), "users", arr(users)));
    }

    /** users/add: the body's included_ids, or else everyone the filters select minus excluded_ids. */
    private JsonObject addUsers(Req r) {
        JsonObject c = store.find("courses", "course_id", r.s("course_id"));
        if (c == null) return fail(413, "Course not found.");
        if (role(c, r.uid) != 1 && role(c, r.uid) != 2) return fail(413, "Only the course's creator or admins can add members.");
        JsonObject body = r.body();
        List<String> ids = strings(body, "included_ids");
        if (ids.isEmpty()) {
            List<String> excluded = strings(body, "excluded_ids");
            for (JsonObject u : selectUsers(r)) {
                if (!excluded.contains(s(u, "id"))) ids.add(s(u, "id"));
            }
        }
        int added = 0;
        JsonObject members = c.getAsJsonObject("members");
        for (String id : ids) {
            if (store.find("users", "id", id) != null && !members.has(id)) {
                members.addProperty(id, 3);
                added++;
            }
        }
        return ok(obj("added_user", String.valueOf(added), "total_user", String.valueOf(members.size())));
    }

    private JsonObject removeUsers(Req r) {
        JsonObject c = store.find("courses", "course_id", r.s("course_id"));
        if (c == null) return fail(413, "Course not found.");
        if (role(c, r.uid) != 1 && role(c, r.uid) != 2) return fail(413, "Only the course's creator or admins can remove members.");
        int removed = 0;
        JsonObject members = c.getAsJsonObject("members");
        for (String id : strings(r.body(), "ids")) {
            if (members.has(id) && role(c, id) != 1) {
                members.remove(id);
                removed++;
            }
        }
        return ok(obj("removed_user", String.valueOf(removed), "total_user", String.valueOf(members.size())));
    }

    private JsonObject standards(Req r) {
        Set<String> out = new TreeSet<>(Comparator.comparingLong(SchoolServer::num).thenComparing(x -> x));
        for (JsonObject u : store.table("users")) {
            if (s(u, "role").equals("S") && !s(u, "standard").isEmpty()) out.add(s(u, "standard"));
        }
        return ok(obj("standards", new ArrayList<>(out)));
    }

    private JsonObject divisions(Req r) {
        Set<String> out = new TreeSet<>();
        for (JsonObject u : store.table("users")) {
            if (s(u, "role").equals("S") && s(u, "standard").equals(r.s("standard")) && !s(u, "division").isEmpty()) {
                out.add(s(u, "division"));
            }
        }
        return ok(obj("divisions", new ArrayList<>(out)));
    }

    /** groups/: the user's courses and groups, for the include/exclude group filters. */
    private JsonObject groups(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : coursesOf(r.uid)) out.add(obj("group_id", s(c, "course_id"), "name", s(c, "course_name")));
        return ok(obj("groups", arr(out)));
    }

    // ---------------------------------------------------------------- posts, likes, comments

    private JsonObject postJson(JsonObject p, String uid, Req r) {
        String postId = s(p, "post_id");
        JsonObject o = p.deepCopy();
        o.remove("material_ids");
        JsonObject creator = store.find("users", "id", s(p, "creator_id"));
        o.addProperty("creator_name", creator == null ? "" : fullName(creator));
        o.addProperty("creator_image", s(creator, "image_thumb_url"));
        int likes = 0, comments = 0, views = 0;
        boolean liked = false, watched = false;
        for (JsonObject l : store.table("likes")) {
            if (s(l, "post_id").equals(postId)) {
                likes++;
                liked |= s(l, "user_id").equals(uid);
            }
        }
        for (JsonObject c : store.table("comments")) {
            if (s(c, "post_id").equals(postId)) comments++;
        }
        for (JsonObject v : store.table("views")) {
            if (s(v, "post_id").equals(postId)) {
                views++;
                watched |= s(v, "user_id").equals(uid);
            }
        }
        o.addProperty("like_count", String.valueOf(likes));
        o.addProperty("is_liked", liked ? "1" : "0");
        o.addProperty("comment_count", String.valueOf(comments));
        o.addProperty("view_count", String.valueOf(views));
        o.addProperty("is_watched", watched ? "1" : "0");
        o.addProperty("can_comment", s(p, "permissions").contains("comment") ? "1" : "0");
        o.add("materials", materials(r, postId, strings(p, "material_ids")));
        return o;
    }

    private JsonObject findPost(Req r) {
        return store.find("posts", "post_id", r.s("post_id"));
    }

    /** api/post: the feed of one course (course_id) or of all the user's courses, newest first. */
    private JsonObject posts(Req r) {
        Set<String> courseIds = r.s("course_id").isEmpty() ? courseIdsOf(r.uid) : Set.of(r.s("course_id"));
        String search = r.s("search").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : store.table("posts")) {
            if (!courseIds.contains(s(p, "course_id"))) continue;
            if (!search.isEmpty() && !(s(p, "title") + " " + s(p, "description")).toLowerCase(Locale.ROOT).contains(search)) continue;
            all.add(p);
        }
        all.sort(Comparator.comparingLong((JsonObject p) -> num(s(p, "time"))).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : page(all, r)) out.add(postJson(p, r.uid, r));
        return ok(obj("has_more", hasMore(all, r), "posts", arr(out)));
    }

    /** api/post/event: the events (posts with a start time) of the user's courses that overlap
     *  start_time..end_time (either may be missing), soonest first. */
    private JsonObject events(Req r) {
        Set<String> courseIds = courseIdsOf(r.uid);
        long from = r.l("start_time"), to = r.l("end_time");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : store.table("posts")) {
            long start = num(s(p, "start_time")), end = Math.max(start, num(s(p, "end_time")));
            if (start <= 0 || !courseIds.contains(s(p, "course_id"))) continue;
            if ((from > 0 && end < from) || (to > 0 && start > to)) continue;
            all.add(p);
        }
        all.sort(Comparator.comparingLong((JsonObject p) -> num(s(p, "start_time"))));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : page(all, r)) out.add(postJson(p, r.uid, r));
        return ok(obj("has_more", hasMore(all, r), "posts", arr(out)));
    }

    /** api/post/get: one post; reading it counts as a view. */
    private JsonObject post(Req r) {
        JsonObject p = findPost(r);
        if (p == null) return fail(413, "This post is no longer available.");
        boolean seen = store.table("views").stream()
                .anyMatch(v -> s(v, "post_id").equals(s(p, "post_id")) && s(v, "user_id").equals(r.uid));
        if (!seen) store.table("views").add(obj("post_id", s(p, "post_id"), "user_id", r.uid));
        return ok(postJson(p, r.uid, r));
    }

    private static final String[] POST_FIELDS = {"title", "description", "start_time", "end_time", "permissions",
        "status", "send_email", "send_sms", "send_notification", "moderation", "group_id"};

    private JsonObject createPost(Req r) {
        JsonObject c = store.find("courses", "course_id", r.s("course_id"));
        if (c == null) return fail(413, "Course not found.");
        JsonObject body = r.body();
        JsonObject p = obj("post_id", store.newId(), "course_id", s(c, "course_id"), "creator_id", r.uid,
                "time", String.valueOf(System.currentTimeMillis()), "start_time", "0", "end_time", "0",
                "status", "Publish", "permissions", "");
        copy(body, p, POST_FIELDS);
        p.add("material_ids", array(strings(body, "material_id")));
        store.table("posts").add(p);
        return ok(obj("id", s(p, "post_id")));
    }

    private boolean canManage(JsonObject post, String uid) {
        int role = role(store.find("courses", "course_id", s(post, "course_id")), uid);
        return s(post, "creator_id").equals(uid) || role == 1 || role == 2;
    }

    private JsonObject updatePost(Req r) {
        JsonObject p = findPost(r);
        if (p == null) return fail(413, "This post is no longer available.");
        if (!canManage(p, r.uid)) return fail(413, "Only the post's creator or the course's admins can edit it.");
        JsonObject body = r.body();
        copy(body, p, POST_FIELDS);
        List<String> files = strings(p, "material_ids");
        files.removeAll(strings(body, "removed_material_id"));
        for (String id : strings(body, "material_id")) {
            if (!files.contains(id)) files.add(id);
        }
        p.add("material_ids", array(files));
        return ok();
    }

    private JsonObject deletePost(Req r) {
        JsonObject p = findPost(r);
        if (p == null) return fail(413, "This post is no longer available.");
        if (!canManage(p, r.uid)) return fail(413, "Only the post's creator or the course's admins can remove it.");
        removePost(p);
        return ok();
    }

    private void removePost(JsonObject p) {
        String id = s(p, "post_id");
        store.table("posts").remove(p);
        for (String t : new String[] {"likes", "comments", "views"}) store.table(t).removeIf(x -> s(x, "post_id").equals(id));
    }

    /** api/like: is_liked "1" likes the post, "0" takes the like back. */
    private JsonObject like(Req r) {
        JsonObject p = findPost(r);
        if (p == null) return fail(413, "This post is no longer available.");
        String postId = s(p, "post_id");
        store.table("likes").removeIf(l -> s(l, "post_id").equals(postId) && s(l, "user_id").equals(r.uid));
        if (r.s("is_liked").equals("1")) {
            store.table("likes").add(obj("post_id", postId, "user_id", r.uid, "time", String.valueOf(System.currentTimeMillis())));
        }
        JsonObject o = postJson(p, r.uid, r);
        return ok(obj("post_id", postId, "is_liked", s(o, "is_liked"), "like_count", s(o, "like_count")));
    }

    private JsonObject likes(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject l : store.table("likes")) {
            if (s(l, "post_id").equals(r.s("post_id"))) all.add(l);
        }
        all.sort(Comparator.comparingLong((JsonObject l) -> num(s(l, "time"))).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : page(all, r)) {
            JsonObject u = store.find("users", "id", s(l, "user_id"));
            out.add(obj("user_id", s(l, "user_id"), "username", u == null ? "" : fullName(u),
                    "image_thumb_url", s(u, "image_thumb_url"), "time", s(l, "time")));
        }
        return ok(obj("has_more", hasMore(all, r), "likes", arr(out)));
    }

    private JsonObject comments(Req r) {
        JsonObject p = findPost(r);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : store.table("comments")) {
            if (s(c, "post_id").equals(r.s("post_id"))) all.add(c);
        }
        all.sort(Comparator.comparingLong((JsonObject c) -> num(s(c, "time"))).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : page(all, r)) {
            JsonObject u = store.find("users", "id", s(c, "user_id"));
            boolean mine = s(c, "user_id").equals(r.uid) || (p != null && canManage(p, r.uid));
            out.add(obj("comment_id", s(c, "comment_id"), "comment_text", s(c, "comment_text"), "time", s(c, "time"),
                    "user_id", s(c, "user_id"), "username", u == null ? "" : fullName(u),
                    "image_thumb_url", s(u, "image_thumb_url"), "can_delete", mine ? 1 : 0, "status", "Publish"));
        }
        return ok(obj("has_more", hasMore(all, r), "comments", arr(out)));
    }

    private JsonObject addComment(Req r) {
        JsonObject p = findPost(r);
        if (p == null) return fail(413, "This post is no longer available.");
        String text = s(r.body(), "comment_text");
        if (text.trim().isEmpty()) return fail(413, "Please write a comment.");
        String id = store.newId();
        store.table("comments").add(obj("comment_id", id, "post_id", s(p, "post_id"), "user_id", r.uid,
                "comment_text", text, "time", String.valueOf(System.currentTimeMillis())));
        return ok(obj("comment_id", id, "show_comment", 1));
    }

    private JsonObject updateComment(Req r) {
        JsonObject body = r.body();
        JsonObject c = store.find("comments", "comment_id", s(body, "comment_id"));
        if (c == null || !s(c, "post_id").equals(r.s("post_id"))) return fail(413, "This comment is no longer available.");
        if (!s(c, "user_id").equals(r.uid)) return fail(413, "You can only edit your own comments.");
        if (s(body, "comment_text").trim().isEmpty()) return fail(413, "Please write a comment.");
        c.addProperty("comment_text", s(body, "comment_text"));
        return ok(obj("comment_id", s(c, "comment_id"), "show_comment", 1));
    }

    private JsonObject removeComment(Req r) {
        JsonObject c = store.find("comments", "comment_id", r.s("comment_id"));
        if (c == null) return fail(413, "This comment is no longer available.");
        JsonObject p = store.find("posts", "post_id", s(c, "post_id"));
        if (!s(c, "user_id").equals(r.uid) && (p == null || !canManage(p, r.uid))) {
            return fail(413, "You can only remove your own comments.");
        }
        store.table("comments").remove(c);
        return ok();
    }

    // ---------------------------------------------------------------- exams, results, report

    private List<JsonObject> resultsOf(String examId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject res : store.table("results")) {
            if (s(res, "exam_id").equals(examId)) out.add(res);
        }
        return out;
    }

    private JsonObject examJson(JsonObject e, String uid) {
        JsonObject o = e.deepCopy();
        List<JsonObject> results = resultsOf(s(e, "exam_id"));
        String own = "";
        for (JsonObject res : results) {
            if (s(res, "user_id").equals(uid)) own = s(res, "marks");
        }
        o.addProperty("marks", own);
        o.addProperty("result_status", results.isEmpty() ? "Unpublish" : "Publish");
        return o;
    }

    private JsonObject findExam(Req r) {
        return store.find("exams", "exam_id", r.s("exam_id"));
    }

    /** api/exam: the exams of the user's courses starting in start_time..end_time (either may be
     *  missing), soonest first. */
    private JsonObject exams(Req r) {
        Set<String> courseIds = courseIdsOf(r.uid);
        long from = r.l("start_time"), to = r.l("end_time");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject e : store.table("exams")) {
            long start = num(s(e, "start_time"));
            if (!courseIds.contains(s(e, "course_id")) || (from > 0 && start < from) || (to > 0 && start > to)) continue;
            all.add(e);
        }
        all.sort(Comparator.comparingLong((JsonObject e) -> num(s(e, "start_time"))));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : page(all, r)) out.add(examJson(e, r.uid));
        return ok(obj("exams", arr(out)));
    }

    private JsonObject exam(Req r) {
        JsonObject e = findExam(r);
        return e == null ? fail(413, "This exam is no longer available.") : ok(examJson(e, r.uid));
    }

    private static final String[] EXAM_FIELDS = {"name", "duration", "detail", "total_marks", "min_marks",
        "start_time", "course_id"};

    private JsonObject addExam(Req r) {
        JsonObject body = r.body();
        if (store.find("courses", "course_id", s(body, "course_id")) == null) return fail(413, "Course not found.");
        JsonObject e = obj("exam_id", store.newId());
        copy(body, e, EXAM_FIELDS);
        store.table("exams").add(e);
        return ok(obj("id", s(e, "exam_id")));
    }

    private JsonObject updateExam(Req r) {
        JsonObject e = findExam(r);
        if (e == null) return fail(413, "This exam is no longer available.");
        JsonObject body = r.body();
        if (body.has("course_id") && store.find("courses", "course_id", s(body, "course_id")) == null) {
            return fail(413, "Course not found.");
        }
        copy(body, e, EXAM_FIELDS);
        return ok();
    }

    private JsonObject deleteExam(Req r) {
        JsonObject e = findExam(r);
        if (e == null) return fail(413, "This exam is no longer available.");
        removeExam(e);
        return ok();
    }

    private void removeExam(JsonObject e) {
        store.table("exams").remove(e);
        store.table("results").removeIf(res -> s(res, "exam_id").equals(s(e, "exam_id")));
    }

    /** result/get/all: every student of the exam's course with their marks ("" when none). */
    private JsonObject results(Req r) {
        JsonObject e = findExam(r);
        if (e == null) return fail(413, "This exam is no longer available.");
        JsonObject course = store.find("courses", "course_id", r.s("course_id").isEmpty() ? s(e, "course_id") : r.s("course_id"));
        String search = r.s("search").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject u : studentsOf(course)) {
            if (search.isEmpty() || fullName(u).toLowerCase(Locale.ROOT).contains(search)) all.add(u);
        }
        Map<String, String> marks = new HashMap<>();
        for (JsonObject res : resultsOf(s(e, "exam_id"))) marks.put(s(res, "user_id"), s(res, "marks"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : page(all, r)) {
            out.add(obj("user_id", s(u, "id"), "name", fullName(u), "image_thumb_url", s(u, "image_thumb_url"),
                    "marks", marks.getOrDefault(s(u, "id"), "")));
        }
        return ok(obj("has_more", String.valueOf(hasMore(all, r)), "total_user", all.size(), "results", arr(out)));
    }

    /** result/add: stores each {user_id, marks}; empty marks clear that student's result. */
    private JsonObject addResults(Req r) {
        JsonObject e = findExam(r);
        if (e == null) return fail(413, "This exam is no longer available.");
        JsonElement list = r.body().get("results");
        if (list == null || !list.isJsonArray()) return fail(413, "No results were sent.");
        long total = num(s(e, "total_marks"));
        for (JsonElement x : list.getAsJsonArray()) {
            String marks = s(x.getAsJsonObject(), "marks").trim();
            if (!marks.isEmpty() && (!marks.matches("\\d+") || (total > 0 && num(marks) > total))) {
                return fail(413, "Marks must be whole numbers from 0 to " + s(e, "total_marks") + ".");
            }
        }
        for (JsonElement x : list.getAsJsonArray()) {
            String userId = s(x.getAsJsonObject(), "user_id");
            String marks = s(x.getAsJsonObject(), "marks").trim();
            store.table("results").removeIf(res -> s(res, "exam_id").equals(s(e, "exam_id")) && s(res, "user_id").equals(userId));
            if (!marks.isEmpty()) store.table("results").add(obj("exam_id", s(e, "exam_id"), "user_id", userId, "marks", marks));
        }
        return ok();
    }

    private JsonObject deleteResult(Req r) {
        JsonObject e = findExam(r);
        if (e == null) return fail(413, "This exam is no longer available.");
        store.table("results").removeIf(res -> s(res, "exam_id").equals(s(e, "exam_id"))
                && s(res, "user_id").equals(r.s("delete_user_id")));
        return ok();
    }

    /**
     * api/report for user_id: with role "S" the student's own marks and absences; otherwise the
     * totals of the user's courses (marks = sum of all marks, absent_count = all absences).
     */
    private JsonObject report(Req r) {
        boolean student = r.s("role").equals("S");
        List<JsonObject> attendance = new ArrayList<>();
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject c : coursesOf(r.uid)) {
            String courseId = s(c, "course_id");
            int sessions = 0, absent = 0;
            for (JsonObject a : store.table("attendance")) {
                if (!s(a, "course_id").equals(courseId)) continue;
                sessions++;
                List<String> absentIds = strings(a, "absent_ids");
                absent += student ? (absentIds.contains(r.uid) ? 1 : 0) : absentIds.size();
            }
            if (sessions > 0) {
                attendance.add(obj("course_id", courseId, "total_count", String.valueOf(sessions),
                        "absent_count", String.valueOf(absent), "total_student", String.valueOf(studentsOf(c).size())));
            }
            for (JsonObject e : store.table("exams")) {
                List<JsonObject> marks = resultsOf(s(e, "exam_id"));
                if (!s(e, "course_id").equals(courseId) || marks.isEmpty()) continue;
                double high = Double.NEGATIVE_INFINITY, low = Double.POSITIVE_INFINITY, sum = 0;
                String own = "";
                for (JsonObject res : marks) {
                    double m = Double.parseDouble(s(res, "marks"));
                    high = Math.max(high, m);
                    low = Math.min(low, m);
                    sum += m;
                    if (s(res, "user_id").equals(r.uid)) own = s(res, "marks");
                }
                results.add(obj("exam_id", s(e, "exam_id"), "course_id", courseId, "total_marks", s(e, "total_marks"),
                        "min_marks", s(e, "min_marks"), "highest_mark", fmt(high), "lowest_mark", fmt(low),
                        "average_mark", fmt(sum / marks.size()), "marks", student ? own : fmt(sum),
                        "total_student", String.valueOf(marks.size())));
            }
        }
        // oldest exam first: the app draws the performance trend in the order given
        results.sort(Comparator.comparingLong(
                (JsonObject x) -> num(s(store.find("exams", "exam_id", s(x, "exam_id")), "start_time"))));
        return ok(obj("attendance", arr(attendance), "result", arr(results)));
    }

    // ---------------------------------------------------------------- attendance, holidays

    private static final String[] ATTENDANCE_LISTS = {"present_ids", "absent_ids", "late_ids", "halfday_ids", "escussed_ids"};

    private JsonObject attendanceRecord(String courseId, String date) {
        for (JsonObject a : store.table("attendance")) {
            if (s(a, "course_id").equals(courseId) && s(a, "date").equals(date)) return a;
        }
        return null;
    }

    /** attendance/update: the statuses of one course session (course_id, date). */
    private JsonObject updateAttendance(Req r) {
        if (store.find("courses", "course_id", r.s("course_id")) == null) return fail(413, "Course not found.");
        if (r.l("date") <= 0) return fail(413, "Please choose a date.");
        JsonObject record = attendanceRecord(r.s("course_id"), r.s("date"));
        if (record == null) {
            record = obj("course_id", r.s("course_id"), "date", r.s("date"));
            store.table("attendance").add(record);
        }
        record.addProperty("time", r.s("time"));
        record.addProperty("taken_by", r.uid);
        JsonObject body = r.body();
        for (String list : ATTENDANCE_LISTS) record.add(list, array(strings(body, list)));
        return ok();
    }

    private JsonObject courseAttendance(Req r) {
        JsonObject record = attendanceRecord(r.s("course_id"), r.s("date"));
        JsonObject data = new JsonObject();
        for (String list : ATTENDANCE_LISTS) data.add(list, array(strings(record, list)));
        return ok(data);
    }

    /** api/attendance: user_id's statuses per course between start_time and end_time, as days of
     *  the month; attendance_days = the days on which attendance was taken. */
    private JsonObject studentAttendance(Req r) {
        long from = r.l("start_time"), to = r.l("end_time");
        Set<Integer> takenDays = new TreeSet<>();
        List<JsonObject> courses = new ArrayList<>();
        String[][] kinds = {{"present_ids", "present_days"}, {"absent_ids", "absent_days"}, {"late_ids", "late_days"},
            {"halfday_ids", "half_days"}, {"escussed_ids", "escussed_days"}};
        for (JsonObject c : coursesOf(r.uid)) {
            Map<String, Set<Integer>> days = new HashMap<>();
            boolean any = false;
            for (JsonObject a : store.table("attendance")) {
                long date = num(s(a, "date"));
                if (!s(a, "course_id").equals(s(c, "course_id")) || (from > 0 && date < from) || (to > 0 && date > to)) continue;
                int day = Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()).getDayOfMonth();
                takenDays.add(day);
                any = true;
                for (String[] kind : kinds) {
                    if (strings(a, kind[0]).contains(r.uid)) days.computeIfAbsent(kind[1], k -> new TreeSet<>()).add(day);
                }
            }
            if (!any) continue;
            JsonObject o = obj("course_id", s(c, "course_id"));
            for (String[] kind : kinds) o.add(kind[1], gson.toJsonTree(days.getOrDefault(kind[1], new TreeSet<>())));
            courses.add(o);
        }
        return ok(obj("attendance_days", gson.toJsonTree(takenDays), "attendance", arr(courses)));
    }

    private JsonObject holidays(Req r) {
        List<JsonObject> all = new ArrayList<>(store.table("holidays"));
        all.sort(Comparator.comparingLong((JsonObject h) -> num(s(h, "start_date"))));
        return ok(obj("holidays", arr(all)));
    }

    // ---------------------------------------------------------------- messages, broadcasts

    private List<JsonObject> messagesOf(String conversationId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : store.table("messages")) {
            if (s(m, "conversation_id").equals(conversationId)) out.add(m);
        }
        out.sort(Comparator.comparingLong((JsonObject m) -> num(s(m, "time"))).reversed());
        return out;
    }

    private static boolean involves(JsonObject message, String uid) {
        return s(message, "from_user_id").equals(uid) || strings(message, "to_user_ids").contains(uid);
    }

    private JsonObject messageJson(JsonObject m, JsonObject conversation, Req r) {
        return obj("conversation_id", s(m, "conversation_id"), "message_id", s(m, "message_id"),
                "subject", s(conversation, "subject"), "from_user_id", s(m, "from_user_id"),
                "to_user_ids", array(strings(m, "to_user_ids")), "content", s(m, "content"), "time", s(m, "time"),
                "type", s(m, "type"), "materials", materials(r, s(m, "message_id"), strings(m, "material_ids")));
    }

    private JsonObject storeMessage(JsonObject conversation, JsonObject body, List<String> to, Req r) {
        JsonObject m = obj("message_id", store.newId(), "conversation_id", s(conversation, "conversation_id"),
                "from_user_id", r.uid, "to_user_ids", array(to), "content", s(body, "content"),
                "time", String.valueOf(System.currentTimeMillis()), "type", s(body, "type").isEmpty() ? "1" : s(body, "type"),
                "material_ids", array(strings(body, "material_id")));
        store.table("messages").add(m);
        return ok(obj("conversation_id", s(conversation, "conversation_id"), "message_id", s(m, "message_id")));
    }

    private JsonObject createConversation(Req r) {
        JsonObject body = r.body();
        List<String> to = strings(body, "to_user_ids");
        to.removeIf(id -> store.find("users", "id", id) == null);
        if (to.isEmpty()) return fail(413, "Please choose at least one recipient.");
        if (s(body, "content").trim().isEmpty()) return fail(413, "Please write a message.");
        JsonObject c = obj("conversation_id", store.newId(), "subject", s(body, "subject"), "creator_id", r.uid,
                "to_user_ids", array(to), "time", String.valueOf(System.currentTimeMillis()));
        store.table("conversations").add(c);
        return storeMessage(c, body, to, r);
    }

    /** message/add: a reply; sent to the body's to_user_ids, or else to the other participants. */
    private JsonObject addMessage(Req r) {
        JsonObject c = store.find("conversations", "conversation_id", r.s("conversation_id"));
        if (c == null) return fail(413, "This conversation is no longer available.");
        Set<String> participants = new LinkedHashSet<>();
        participants.add(s(c, "creator_id"));
        participants.addAll(strings(c, "to_user_ids"));
        for (JsonObject m : messagesOf(s(c, "conversation_id"))) {
            participants.add(s(m, "from_user_id"));
            participants.addAll(strings(m, "to_user_ids"));
        }
        if (!participants.contains(r.uid)) return fail(413, "You are not part of this conversation.");
        JsonObject body = r.body();
        if (s(body, "content").trim().isEmpty()) return fail(413, "Please write a message.");
        List<String> to = strings(body, "to_user_ids");
        to.remove(r.uid);
        if (to.isEmpty()) {
            to.addAll(participants);
            to.remove(r.uid);
        }
        return storeMessage(c, body, to, r);
    }

    /** message/get: the conversation's messages sent by or to the user (and, when given, by or
     *  to remote_user_id), newest first. */
    private JsonObject conversationMessages(Req r) {
        JsonObject c = store.find("conversations", "conversation_id", r.s("conversation_id"));
        if (c == null) return fail(413, "This conversation is no longer available.");
        String remote = r.s("remote_user_id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : messagesOf(s(c, "conversation_id"))) {
            if (involves(m, r.uid) && (remote.isEmpty() || remote.equals(r.uid) || involves(m, remote))) {
                out.add(messageJson(m, c, r));
            }
        }
        return ok(obj("has_more", "0", "subject", s(c, "subject"), "messages", arr(out)));
    }

    /** Inbox: conversations others started with the user; outbox: those the user started. Each
     *  row is the latest message of the user's thread, newest first. */
    private JsonObject mailbox(Req r, boolean inbox) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : store.table("conversations")) {
            boolean mine = s(c, "creator_id").equals(r.uid);
            if (inbox == mine) continue;
            JsonObject latest = null;
            for (JsonObject m : messagesOf(s(c, "conversation_id"))) {
                if (involves(m, r.uid)) {
                    latest = m;
                    break;
                }
            }
            if (latest == null) continue;
            JsonObject row = messageJson(latest, c, r);
            row.addProperty("from_user_id", s(c, "creator_id"));
            row.add("to_user_ids", inbox ? array(List.of(r.uid)) : array(strings(c, "to_user_ids")));
            rows.add(row);
        }
        rows.sort(Comparator.comparingLong((JsonObject m) -> num(s(m, "time"))).reversed());
        return ok(obj("has_more", "0", "messages", arr(rows)));
    }

    private JsonObject broadcast(Req r) {
        JsonObject b = store.find("broadcasts", "broadcast_id", r.s("broadcast_id"));
        return b == null ? fail(413, "This announcement is no longer available.") : ok(b.deepCopy());
    }

    // ---------------------------------------------------------------- bus tracking

    private JsonObject buses(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : store.table("buses")) {
            if (r.s("bus_id").isEmpty() || s(b, "bus_id").equals(r.s("bus_id"))) out.add(b);
        }
        return ok(obj("buses", arr(out)));
    }

    private JsonObject busRoutes(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject route : store.table("routes")) {
            if (r.s("bus_id").isEmpty() || s(route, "bus_id").equals(r.s("bus_id"))) out.add(route);
        }
        return ok(obj("routes", arr(out)));
    }

    private JsonObject latestLocation(String busId, String routeId) {
        JsonObject latest = null;
        for (JsonObject l : store.table("locations")) {
            if (!s(l, "bus_id").equals(busId) || (!routeId.isEmpty() && !s(l, "route_id").equals(routeId))) continue;
            if (latest == null || num(s(l, "time")) >= num(s(latest, "time"))) latest = l;
        }
        return latest;
    }

    /** api/location: the bus's last reported position (LocationData). */
    private JsonObject location(Req r) {
        JsonObject l = latestLocation(r.s("bus_id"), r.s("route_id"));
        return l == null ? fail(413, "This bus has not reported its position yet.") : ok(l.deepCopy());
    }

    /**
     * api/location/ping: asks the bus for its position. The stand-in's bus answers by reporting
     * the next way point of its route after the one it last reported.
     */
    private JsonObject locationPing(Req r) {
        JsonObject route = store.find("routes", "route_id", r.s("route_id"));
        if (route == null || !s(route, "bus_id").equals(r.s("bus_id"))) return fail(413, "Unknown bus route.");
        JsonArray points = route.getAsJsonArray("way_points");
        if (points == null || points.size() == 0) return fail(413, "This route has no way points.");
        JsonObject last = latestLocation(r.s("bus_id"), r.s("route_id"));
        int next = 0;
        for (int i = 0; last != null && i < points.size(); i++) {
            if (s(points.get(i).getAsJsonObject(), "name").equals(s(last, "way_point"))) next = (i + 1) % points.size();
        }
        JsonObject point = points.get(next).getAsJsonObject();
        store.table("locations").add(obj("bus_id", r.s("bus_id"), "route_id", r.s("route_id"),
                "latitude", s(point, "latitude"), "longitude", s(point, "longitude"),
                "time", String.valueOf(System.currentTimeMillis()), "way_point", s(point, "name")));
        return ok();
    }
}
