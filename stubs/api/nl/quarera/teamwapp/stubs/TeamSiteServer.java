/*
 * Stand-in for the team site's API, which can't be had here: a small HTTP server on loopback,
 * written from the app's service calls alone. It holds its data in memory, seeded from
 * stubs/api/seed.json, checks the username and password that every request carries (wrong: 401
 * with a JSON body {"type","reason","message"}), and really lists, stores, updates and deletes
 * what the app sends. User pictures and uploaded photos are served by the server itself.
 */
package nl.quarera.teamwapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamSiteServer {
    public static final String SEED_FILE = "stubs/api/seed.json";

    private static final String[] TABLES = {"users", "teams", "memberships", "messages", "events", "signups",
            "comments", "albums", "photos"};
    private static final Pattern PICTURE = Pattern.compile("/(userpics|userthumbs|photos|thumbs)/(\\d+)(\\.png)?");
    /** The site keeps times as the app sends them; event moments go out day first, as the app reads them. */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String MOMENT_FORMAT = "dd-MM-yyyy HH:mm:ss";

    private final HttpServer mServer;
    private final String mBaseUrl;
    private final Map<String, Map<Integer, JSONObject>> mTables = new HashMap<String, Map<Integer, JSONObject>>();
    private final Map<Integer, byte[]> mPhotoData = new HashMap<Integer, byte[]>();
    private int mNextId = 1000;

    /** Loads the seed file and starts serving on a free loopback port. */
    public TeamSiteServer(String seedFile) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        for (String table : TABLES) {
            Map<Integer, JSONObject> rows = new TreeMap<Integer, JSONObject>();
            JSONArray seedRows = seed.getJSONArray(table);
            for (int i = 0; i < seedRows.length(); i++) {
                rows.put(seedRows.getJSONObject(i).getInt("id"), seedRows.getJSONObject(i));
            }
            mTables.put(table, rows);
        }

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Scheme, host and port, the value for the app's "teamwapp.server" setting. */
    public String getUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json";
        byte[] body;
        try {
            Matcher picture = PICTURE.matcher(exchange.getRequestURI().getPath());
            if (picture.matches()) {
                body = picture(picture.group(1), Integer.parseInt(picture.group(2)));
                contentType = "image/png";
            } else {
                Map<String, Object> params = params(exchange);
                JSONObject user = authenticate(params);
                Object result = user == null
                        ? error(401, "authentication", "invalid_credentials", "Onjuiste gebruikersnaam of wachtwoord")
                        : route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, user);
                if (result instanceof ApiError) {
                    status = ((ApiError) result).mStatus;
                    result = ((ApiError) result).mBody;
                }
                body = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (NotFoundException e) {
            status = 404;
            body = errorBody("not_found", "unknown_id", "Niet gevonden: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = errorBody("server", "exception", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Routes by method and path, with each numeric segment as "#": "PUT event/#/comment/#".
     */
    private Object route(String method, String path, Map<String, Object> params, JSONObject me) throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (String segment : path.replaceFirst("^/api/", "").split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.matches("\\d+")) {
                ids.add(Integer.valueOf(segment));
                segment = "#";
            }
            key.append(key.charAt(key.length() - 1) == ' ' ? "" : "/").append(segment);
        }
        int myId = me.getInt("id");
        int teamId = intParam(params, "teamweb_id");

        switch (key.toString()) {
            case "GET user":
                return user(me, true);
            case "GET user/#":
                return user(find("users", ids.get(0)), true);
            case "GET teamie": {
                JSONArray teamies = new JSONArray();
                for (JSONObject membership : select("memberships", "team", teamId)) {
                    JSONObject teamie = user(find("users", membership.getInt("user")), false);
                    teamies.put(teamie.put("role", membership.get("role")).put("task", membership.get("task")));
                }
                return teamies;
            }

            case "GET messageboard":
                return list("messages", "team", teamId, params, true, null);
            case "POST messageboard":
                return render("messages", insert("messages", new JSONObject().put("team", teamId).put("user", myId)
                        .put("message", param(params, "message"))), null);
            case "PUT messageboard/#":
                return render("messages", find("messages", ids.get(0)).put("message", param(params, "message")), null);
            case "DELETE messageboard/#":
                return delete("messages", ids.get(0));

            case "GET event":
                return list("events", "team", teamId, params, false, me);
            case "POST event":
                return render("events", insert("events", event(new JSONObject().put("team", teamId).put("user", myId)
                        .put("needs_drivers", false).put("record_sjaak_afhaak", false).put("meeting_time", JSONObject.NULL)
                        .put("end", JSONObject.NULL), params)), me);
            case "PUT event/#":
                return render("events", event(find("events", ids.get(0)), params), me);
            case "DELETE event/#":
                return delete("events", ids.get(0));

            case "GET event/#/signup": {
                JSONObject event = find("events", ids.get(0));
                JSONArray signups = new JSONArray();
                for (JSONObject membership : select("memberships", "team", event.getInt("team"))) {
                    signups.put(signup(event.getInt("id"), membership.getInt("user")));
                }
                return signups;
            }
            case "PUT event/#/signup": {
                int eventId = find("events", ids.get(0)).getInt("id");
                JSONObject signup = null;
                for (JSONObject row : select("signups", "event", eventId)) {
                    signup = row.getInt("user") == myId ? row : signup;
                }
                if (signup == null) {
                    signup = insert("signups", new JSONObject().put("event", eventId).put("user", myId));
                }
                signup.put("signed_up", param(params, "signed_up")).put("last_changed_date", now());
                return signup(eventId, myId);
            }

            case "GET event/#/comment":
            case "GET album/#/item/#/comment":
                return list("comments", "parent", commented(ids), params, false, null);
            case "POST event/#/comment":
            case "POST album/#/item/#/comment":
                return render("comments", insert("comments", new JSONObject().put("parent", commented(ids)).put("user", myId)
                        .put("message", param(params, "message"))), null);
            case "PUT event/#/comment/#":
            case "PUT album/#/item/#/comment/#":
                return render("comments", find("comments", ids.get(ids.size() - 1)).put("message", param(params, "message")), null);
            case "DELETE event/#/comment/#":
            case "DELETE album/#/item/#/comment/#":
                return delete("comments", ids.get(ids.size() - 1));

            case "GET album":
                return list("albums", "team", teamId, params, true, null);
            case "POST album":
                return render("albums", insert("albums", new JSONObject().put("team", teamId).put("user", myId)
                        .put("title", param(params, "title")).put("description", param(params, "description"))), null);
            case "PUT album/#":
                return render("albums", find("albums", ids.get(0)).put("title", param(params, "title"))
                        .put("description", param(params, "description")), null);
            case "DELETE album/#":
                return delete("albums", ids.get(0));

            case "GET album/#/item":
                find("albums", ids.get(0));
                return list("photos", "album", ids.get(0), params, false, null);
            case "POST album/#/item": {
                JSONObject album = find("albums", ids.get(0));
                Object photo = params.get("photo");
                if (!"photo".equals(param(params, "type")) || !(photo instanceof FilePart)) {
                    return error(400, "validation", "no_photo", "Er is geen foto meegestuurd");
                }
                JSONObject item = insert("photos", new JSONObject().put("album", album.getInt("id"))
                        .put("team", album.getInt("team")).put("user", myId).put("type", "photo")
                        .put("title", ((FilePart) photo).mFileName));
                mPhotoData.put(item.getInt("id"), ((FilePart) photo).mData);
                return render("photos", item, null);
            }
            case "DELETE album/#/item/#":
                mPhotoData.remove(ids.get(1));
                return delete("photos", ids.get(1));

            default:
                return error(404, "not_found", "unknown_route", "Onbekend adres: " + key);
        }
    }

    private JSONObject user(JSONObject user, boolean withQuarera) throws JSONException {
        JSONObject result = new JSONObject(user.toString());
        result.remove("password");
        result.put("photo", mBaseUrl + "/userpics/" + user.getInt("id") + ".png");
        if (withQuarera) {
            JSONArray quarera = new JSONArray();
            for (JSONObject membership : select("memberships", "user", user.getInt("id"))) {
                quarera.put(new JSONObject().put("id", membership.getInt("team"))
                        .put("name", find("teams", membership.getInt("team")).getString("name"))
                        .put("is_admin", membership.getBoolean("is_admin")).put("role", membership.get("role")));
            }
            result.put("quarera", quarera);
        }
        return result;
    }

    private JSONObject event(JSONObject event, Map<String, Object> params) throws Exception {
        for (String field : new String[] {"category", "title", "description", "location", "start", "end"}) {
            if (params.containsKey(field)) {
                event.put(field, param(params, field));
            }
        }
        return event;
    }

    private JSONObject signup(int eventId, int userId) throws JSONException {
        JSONObject result = new JSONObject().put("signed_up", "unknown").put("drive", "unknown")
                .put("attended_event", "unknown").put("last_changed_date", "").put("user", userReference(userId));
        for (JSONObject row : select("signups", "event", eventId)) {
            if (row.getInt("user") == userId) {
                result.put("signed_up", row.getString("signed_up")).put("last_changed_date", row.getString("last_changed_date"));
            }
        }
        return result;
    }

    /** The event, or the photo, whose comments the path names: "event:7" or "item:12". */
    private String commented(List<Integer> ids) {
        return ids.size() == 1 ? "event:" + find("events", ids.get(0)).optInt("id") : "item:" + find("photos", ids.get(1)).optInt("id");
    }

    /**
     * The rows whose field matches, newest first or in id order, at most "limit" of them.
     */
    private JSONArray list(String table, String field, Object value, Map<String, Object> params, boolean newestFirst,
            JSONObject me) throws JSONException, ParseException {
        List<JSONObject> rows = select(table, field, value);
        if (newestFirst) {
            Collections.reverse(rows);
        }
        if (table.equals("events")) {
            rows.sort(Comparator.comparing(row -> row.optString("start")));
        }
        int limit = params.containsKey("limit") ? intParam(params, "limit") : rows.size();
        JSONArray result = new JSONArray();
        for (JSONObject row : rows.subList(0, Math.min(limit, rows.size()))) {
            result.put(render(table, row, me));
        }
        return result;
    }

    /**
     * A row as the API shows it: the owner and teamweb as references, event times as a moment, and
     * photo addresses on this server.
     */
    private JSONObject render(String table, JSONObject row, JSONObject me) throws JSONException {
        JSONObject result = new JSONObject(row.toString());
        for (String internal : new String[] {"team", "parent", "album", "start", "end", "meeting_time"}) {
            result.remove(internal);
        }
        if (row.has("team")) {
            result.put("teamweb", new JSONObject().put("id", row.getInt("team")));
        }
        result.put("user", userReference(row.getInt("user")));
        if (table.equals("events")) {
            result.put("moment", new JSONObject().put("start", moment(row.opt("start")))
                    .put("end", moment(row.opt("end"))).put("meeting_time", moment(row.opt("meeting_time"))));
            result.put("my_signup", signup(row.getInt("id"), me.getInt("id")).getString("signed_up"));
        } else if (table.equals("albums")) {
            List<JSONObject> photos = select("photos", "album", row.getInt("id"));
            result.put("thumbnail", photos.isEmpty() ? "" : mBaseUrl + "/thumbs/" + photos.get(0).getInt("id"));
        } else if (table.equals("photos")) {
            result.put("url", mBaseUrl + "/photos/" + row.getInt("id")).put("thumbnail", mBaseUrl + "/thumbs/" + row.getInt("id"));
        }
        return result;
    }

    private JSONObject userReference(int userId) throws JSONException {
        JSONObject user = mTables.get("users").get(userId);
        return new JSONObject().put("id", userId).put("firstname", user.getString("firstname")).put("surname", user.getString("surname"));
    }

    /** An app time "yyyy-MM-dd HH:mm:ss" as the site's moment "dd-MM-yyyy HH:mm:ss"; none is JSON null. */
    private Object moment(Object time) {
        if (!(time instanceof String) || ((String) time).isEmpty()) {
            return JSONObject.NULL;
        }
        try {
            return new SimpleDateFormat(MOMENT_FORMAT).format(new SimpleDateFormat(TIME_FORMAT).parse((String) time));
        } catch (ParseException e) {
            return time;
        }
    }

    private List<JSONObject> select(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : mTables.get(table).values()) {
            if (String.valueOf(row.opt(field)).equals(String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private JSONObject find(String table, int id) {
        JSONObject row = mTables.get(table).get(id);
        if (row == null) {
            throw new NotFoundException(table + " " + id);
        }
        return row;
    }

    private JSONObject insert(String table, JSONObject row) throws JSONException {
        row.put("id", mNextId++).put("post_time", now());
        mTables.get(table).put(row.getInt("id"), row);
        return row;
    }

    private JSONObject delete(String table, int id) {
        find(table, id);
        mTables.get(table).remove(id);
        return new JSONObject();
    }

    private JSONObject authenticate(Map<String, Object> params) {
        for (JSONObject user : mTables.get("users").values()) {
            if (user.optString("username").equals(param(params, "username"))
                    && user.optString("password").equals(param(params, "password"))) {
                return user;
            }
        }
        return null;
    }

    private byte[] picture(String kind, int id) throws IOException {
        if (kind.startsWith("user")) {
            find("users", id);
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    image.setRGB(x, y, Color.getHSBColor(id / 7f, 0.6f, 0.8f).getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        }
        if (!mPhotoData.containsKey(id)) {
            throw new NotFoundException("photo " + id);
        }
        return mPhotoData.get(id);
    }

    private static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    private static String param(Map<String, Object> params, String name) {
        Object value = params.get(name);
        return value == null ? null : value.toString();
    }

    private static int intParam(Map<String, Object> params, String name) {
        String value = param(params, name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static ApiError error(int status, String type, String reason, String message) {
        return new ApiError(status, "{\"type\":" + JSONObject.quote(type) + ",\"reason\":" + JSONObject.quote(reason)
                + ",\"message\":" + JSONObject.quote(message) + "}");
    }

    private static byte[] errorBody(String type, String reason, String message) {
        return error(0, type, reason, message).mBody.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The query's parameters, then the body's: a form, or multipart with text fields and files.
     */
    private static Map<String, Object> params(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<String, Object>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);

        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (contentType.startsWith("multipart/") && boundary.find()) {
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headerEnd < 0 || !name.find()) {
                    continue;
                }
                byte[] data = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
                params.put(name.group(1), fileName.find() ? new FilePart(fileName.group(1), data)
                        : new String(data, StandardCharsets.UTF_8));
            }
        } else {
            parseForm(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, Object> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            params.put(name, equals < 0 ? null : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
    }

    private static class FilePart {
        final String mFileName;
        final byte[] mData;

        FilePart(String fileName, byte[] data) {
            mFileName = fileName;
            mData = data;
        }
    }

    private static class ApiError {
        final int mStatus;
        final String mBody;

        ApiError(int status, String body) {
            mStatus = status;
            mBody = body;
        }
    }

    private static class NotFoundException extends RuntimeException {
        NotFoundException(String what) {
            super(what);
        }
    }
}
