/*
 * Stand-in for the app's backend (YunAdapter.HOST, the system property yun.host), which can't be
 * had here, and the billing stand-in for the pay client's two calls (pay.host): orders are never
 * paid. It serves the contract read off the client (see ../shared/PROJECT.md, "Backend contract")
 * from a data folder: backend.json and the files/ below it. Accounts, sessions, orders, events and
 * crash reports live in memory, seeded from backend.json; every reply is computed from them.
 *
 *   java ... com.dalrovo.backend.Backend [port] [data folder]   (default 8000, stubs/data)
 */
package com.dalrovo.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Each request goes through the synchronized serve, so the maps and the identity counter change on
 * one thread at a time; it reads the body for POST and PUT, finds the caller from the Cookie
 * header, serves /files/ paths from disk and otherwise picks a handler by method and path. Login
 * stores a random token in sessions and sets it as the session cookie; userOf turns that cookie
 * back into the account's identity, or takes the anonymouse cookie, and that id filters events,
 * orders and bought products. A RuntimeException or IOException from a handler becomes a 400 reply
 * with the exception text.
 */
public class Backend extends NanoHTTPD {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final File dataDir;
    private final JsonObject data;
    /** phone number -> account {phone_number, password, identity, login_count} */
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, String> payOrders = new HashMap<>();
    public final List<JsonObject> crashReports = Collections.synchronizedList(new ArrayList<JsonObject>());
    private int nextIdentity = 1001;

    public Backend(int port, File dataDir) throws IOException {
        super("127.0.0.1", port);
        this.dataDir = dataDir;
        data = new JsonParser().parse(new String(Files.readAllBytes(new File(dataDir, "backend.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            addAccount(user.getAsJsonObject().get("phone_number").getAsString(), user.getAsJsonObject().get("password").getAsString());
        }
        for (JsonElement order : data.getAsJsonArray("orders")) {
            orders.add(order.getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        Backend backend = new Backend(port, dir);
        backend.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Backend stand-in on " + backend.baseUrl() + " over " + dir.getAbsolutePath());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            backend.stop();
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            String path = session.getUri();
            Map<String, String> query = parseQuery(session.getQueryParameterString());
            Method method = session.getMethod();
            String body = method == Method.POST || method == Method.PUT ? readBody(session) : null;
            String user = userOf(session);
            if (path.startsWith("/files/")) return file(path.substring("/files/".length()));
            switch (method + " " + path) {
                case "POST /users/login/": return login(json(body));
                case "POST /users/signup/": return signup(json(body));
                case "PUT /users/password-change/": return changePassword(json(body));
                case "GET /users/was-registered/":
                    return ok(obj("wasregisted", accounts.containsKey(query.get("phone_number"))));
                case "GET /users/event/": return queryEvents(user, query.get("where"));
                case "POST /users/event/": return putEvent(json(body), false);
                case "POST /users/event/finish/": return putEvent(json(body), true);
                case "GET /course/trial/": return ok(results(products(true, null)));
                case "GET /course/plan/": return ok(results(products(false, user)));
                case "GET /course/price/": return price(query.get("identity"));
                case "GET /course/discount/": return discount(query.get("product"), query.get("code"));
                case "GET /course/bookpic/": return bookPictures(query.get("where"));
                case "GET /order/": return latestOrder(user);
                case "PUT /order/": return setOrderLevel(user, json(body));
                case "GET /appdata/res/": return appData(query.get("applicationId"));
                case "GET /appdata/apk/": return apkVersions(query.get("applicationId"), query.get("versioncode"));
                case "POST /log/": crashReports.add(json(body)); return status(Response.Status.CREATED, "{}");
                case "POST /api/request-pay": return requestPay(parseQuery(body));
                case "GET /api/order-status": return orderStatus(query.get("order_id"));
                default: return status(Response.Status.NOT_FOUND, "{\"detail\":\"not found\"}");
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            return status(Response.Status.BAD_REQUEST, gson.toJson(obj("detail", String.valueOf(e))));
        }
    }

    // ---- accounts --------------------------------------------------------------------------

    private JsonObject addAccount(String phone, String password) {
        JsonObject account = obj("phone_number", phone);
        account.addProperty("password", password);
        account.addProperty("identity", nextIdentity++);
        account.addProperty("login_count", 0);
        accounts.put(phone, account);
        return account;
    }

    private Response login(JsonObject request) {
        JsonObject account = accounts.get(str(request, "phone_number"));
        if (account == null || !account.get("password").getAsString().equals(str(request, "password"))) {
            return status(Response.Status.UNAUTHORIZED, "{\"detail\":\"wrong phone number or password\"}");
        }
        account.addProperty("login_count", account.get("login_count").getAsInt() + 1);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.get("phone_number").getAsString());
        JsonObject reply = account.deepCopy();
        reply.remove("password");
        Response response = ok(reply);
        response.addHeader("Set-Cookie", "session=" + token + "; Path=/");
        return response;
    }

    private Response signup(JsonObject request) {
        String phone = str(request, "phone_number");
        String password = str(request, "password");
        if (phone == null || password == null || accounts.containsKey(phone)) {
            return status(Response.Status.BAD_REQUEST, "{\"detail\":\"phone number taken or missing\"}");
        }
        addAccount(phone, password);
        return status(Response.Status.CREATED, "{}");
    }

    private Response changePassword(JsonObject request) {
        JsonObject account = accounts.get(str(request, "phone_number"));
        if (account == null || str(request, "password") == null) {
            return status(Response.Status.NOT_FOUND, "{\"detail\":\"no such user\"}");
        }
        account.addProperty("password", str(request, "password"));
        return ok(new JsonObject());
    }

    /** The caller's user id: the logged-in account's identity, or the guest's anonymous id. */
    private String userOf(IHTTPSession session) {
        String header = session.getHeaders().get("cookie");
        if (header == null) return null;
        String anonymous = null;
        for (String cookie : header.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length < 2) continue;
            String value = pair[1].replace("\"", "");
            if (pair[0].equals("session") && sessions.containsKey(value)) {
                return accounts.get(sessions.get(value)).get("identity").getAsString();
            }
            if (pair[0].equals("anonymouse")) anonymous = value;
        }
        return anonymous;
    }

    private JsonObject accountOf(String user) {
        for (JsonObject account : accounts.values()) {
            if (account.get("identity").getAsString().equals(user)) return account;
        }
        return null;
    }

    // ---- events ----------------------------------------------------------------------------

    /** Replaces the user's record for that event and day, or for that book's finish summary. */
    private Response putEvent(JsonObject request, boolean finish) {
        JsonObject event = new JsonObject();
        for (String field : new String[]{"userId", "event", "date", "key"}) {
            if (request.has(field)) event.add(field, request.get(field));
        }
        event.addProperty("detail", gson.toJson(request.get("detail")));
        event.addProperty("objectId", UUID.randomUUID().toString());
        for (int i = events.size() - 1; i >= 0; i--) {
            JsonObject old = events.get(i);
            if (str(old, "userId").equals(str(event, "userId")) && str(old, "event").equals(str(event, "event"))
                    && (finish ? str(event, "key").equals(str(old, "key")) : str(event, "date").equals(str(old, "date")))) {
                events.remove(i);
            }
        }
        events.add(event);
        return status(Response.Status.CREATED, gson.toJson(event));
    }

    /** where: one condition {field: value}, or {"$or": [conditions]}. */
    private Response queryEvents(String user, String where) {
        JsonObject filter = where == null ? new JsonObject() : new JsonParser().parse(where).getAsJsonObject();
        JsonArray conditions = new JsonArray();
        if (filter.has("$or")) conditions = filter.getAsJsonArray("$or");
        else conditions.add(filter);
        JsonArray results = new JsonArray();
        for (JsonObject event : events) {
            if (!str(event, "userId").equals(user)) continue;
            for (JsonElement condition : conditions) {
                boolean match = true;
                for (Map.Entry<String, JsonElement> field : condition.getAsJsonObject().entrySet()) {
                    match &= field.getValue().getAsString().equals(str(event, field.getKey()));
                }
                if (match) {
                    results.add(event);
                    break;
                }
            }
        }
        return ok(results(results));
    }

    // ---- courses and orders ----------------------------------------------------------------

    private JsonObject fileRef(String path) {
        JsonObject ref = obj("filename", path.substring(path.lastIndexOf('/') + 1));
        ref.addProperty("url", baseUrl() + "/files/" + path);
        return ref;
    }

    private JsonObject product(JsonObject product) {
        JsonObject result = obj("product", str(product, "product"));
        result.addProperty("description", str(product, "description"));
        JsonArray detail = new JsonArray();
        for (JsonElement id : product.getAsJsonArray("books")) {
            String bookId = id.getAsString();
            JsonObject book = data.getAsJsonObject("books").getAsJsonObject(bookId);
            JsonObject entry = obj("objectId", bookId);
            entry.addProperty("title", str(book, "title"));
            entry.addProperty("level", str(book, "level"));
            entry.addProperty("updatedAt", str(book, "updatedAt"));
            String dir = "books/" + bookId + "/";
            entry.add("scripts", fileRef(dir + "scripts.json"));
            entry.add("book_cover", fileRef(dir + "cover.png"));
            entry.add("book_pages", fileRef(dir + "pages.zip"));
            entry.add("book_audios", fileRef(dir + "audio.mp3"));
            entry.add("quiz", fileRef(dir + "quiz.json"));
            detail.add(entry);
        }
        result.add("detail", detail);
        return result;
    }

    /** The free trial course, or the products of the user's orders. */
    private JsonArray products(boolean trial, String user) {
        List<String> bought = new ArrayList<>();
        for (JsonObject order : ordersOf(user)) {
            bought.add(orderView(order).get("product_identity").getAsString());
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            boolean isTrial = product.has("trial") && product.get("trial").getAsBoolean();
            if (trial ? isTrial : !isTrial && bought.contains(str(product, "product"))) {
                result.add(product(product));
            }
        }
        return result;
    }

    private JsonObject priceOf(String identity) {
        for (JsonElement price : data.getAsJsonArray("prices")) {
            if (str(price.getAsJsonObject(), "identity").equals(identity)) return price.getAsJsonObject();
        }
        return null;
    }

    private Response price(String identity) {
        JsonObject price = priceOf(identity);
        if (price == null) return status(Response.Status.NOT_FOUND, "{\"detail\":\"no such product\"}");
        JsonObject reply = price.deepCopy();
        reply.remove("levels");
        return ok(reply);
    }

    private Response discount(String product, String code) {
        JsonObject price = priceOf(product);
        for (JsonElement element : data.getAsJsonArray("discounts")) {
            JsonObject discount = element.getAsJsonObject();
            if (price != null && str(discount, "product").equals(product) && str(discount, "code").equals(code)) {
                double full = price.get("price").getAsDouble();
                double deducted = discount.get("deducted").getAsDouble();
                JsonObject reply = obj("code", code);
                reply.addProperty("price", full);
                reply.addProperty("discountedPrice", full - deducted);
                reply.addProperty("deducted", deducted);
                return ok(reply);
            }
        }
        return status(Response.Status.NOT_FOUND, "{\"detail\":\"no such discount code\"}");
    }

    private List<JsonObject> ordersOf(String user) {
        JsonObject account = accountOf(user);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : orders) {
            if (account != null && str(order, "phone_number").equals(str(account, "phone_number"))) result.add(order);
        }
        return result;
    }

    /** An order as the client reads it: the chosen level, if any, stands for the product. */
    private JsonObject orderView(JsonObject order) {
        JsonObject view = obj("order_id", str(order, "order_id"));
        JsonObject price = priceOf(str(order, "product"));
        JsonArray levels = price == null ? new JsonArray() : price.getAsJsonArray("levels");
        String identity = order.has("level") ? str(order, "level") : str(order, "product");
        String description = str(order, "description");
        for (JsonElement level : levels) {
            if (str(level.getAsJsonObject(), "identity").equals(identity)) description = str(level.getAsJsonObject(), "description");
        }
        view.addProperty("product_identity", identity);
        view.addProperty("product_description", description);
        view.addProperty("product_data", gson.toJson(levels));
        for (String field : new String[]{"payment_time", "expire_time", "payment_id"}) {
            view.addProperty(field, str(order, field));
        }
        view.addProperty("user_identity", str(accounts.get(str(order, "phone_number")), "identity"));
        return view;
    }

    private Response latestOrder(String user) {
        JsonObject latest = null;
        for (JsonObject order : ordersOf(user)) {
            if (latest == null || str(order, "payment_time").compareTo(str(latest, "payment_time")) >= 0) latest = order;
        }
        return latest == null ? status(Response.Status.OK, "") : ok(orderView(latest));
    }

    private Response setOrderLevel(String user, JsonObject request) {
        for (JsonObject order : ordersOf(user)) {
            if (str(order, "order_id").equals(str(request, "order_id"))) {
                JsonObject price = priceOf(str(order, "product"));
                for (JsonElement level : price == null ? new JsonArray() : price.getAsJsonArray("levels")) {
                    if (str(level.getAsJsonObject(), "identity").equals(str(request, "identity"))) {
                        order.addProperty("level", str(request, "identity"));
                        return ok(orderView(order));
                    }
                }
                return status(Response.Status.BAD_REQUEST, "{\"detail\":\"no such level\"}");
            }
        }
        return status(Response.Status.NOT_FOUND, "{\"detail\":\"no such order\"}");
    }

    // ---- pictures, app data, APKs ----------------------------------------------------------

    private Response bookPictures(String where) {
        JsonArray words = new JsonParser().parse(where).getAsJsonObject().getAsJsonObject("word").getAsJsonArray("$in");
        JsonArray results = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("bookpics")) {
            JsonObject picture = element.getAsJsonObject();
            if (words.contains(picture.get("word"))) {
                JsonObject entry = obj("word", str(picture, "word"));
                entry.add("index", picture.get("index"));
                entry.add("picture", fileRef(str(picture, "file")));
                results.add(entry);
            }
        }
        return ok(results(results));
    }

    private Response appData(String applicationId) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("appdata")) {
            JsonObject record = element.getAsJsonObject();
            if (!str(record, "applicationId").equals(applicationId)) continue;
            JsonObject entry = obj("key", str(record, "key"));
            entry.add("versionCode", record.get("versionCode"));
            entry.addProperty("updatedAt", str(record, "updatedAt"));
            entry.add("file", fileRef(str(record, "file")));
            records.add(entry);
        }
        Collections.sort(records, (a, b) -> str(b, "updatedAt").compareTo(str(a, "updatedAt")));
        return ok(results(gson.toJsonTree(records)));
    }

    private Response apkVersions(String applicationId, String versionCode) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("apk")) {
            JsonObject record = element.getAsJsonObject();
            if (!str(record, "applicationId").equals(applicationId)
                    || record.get("versionCode").getAsInt() < Integer.parseInt(versionCode)) continue;
            JsonObject entry = obj("versionName", str(record, "versionName"));
            entry.add("versionCode", record.get("versionCode"));
            entry.addProperty("description", str(record, "description"));
            entry.addProperty("apk_url", baseUrl() + "/files/" + str(record, "file"));
            records.add(entry);
        }
        Collections.sort(records, (a, b) -> b.get("versionCode").getAsInt() - a.get("versionCode").getAsInt());
        return ok(results(gson.toJsonTree(records)));
    }

    // ---- the billing stand-in: orders are made, never paid -----------------------------------

    private Response requestPay(Map<String, String> form) {
        if (form.get("price") == null || form.get("name") == null) {
            return ok(payReply(false, "missing name or price"));
        }
        String orderId = "P" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        payOrders.put(orderId, "NOT_PAID");
        JsonObject page = obj("url", baseUrl() + "/files/pay/qrcode.png");
        page.addProperty("order_id", orderId);
        return ok(payReply(true, gson.toJson(page)));
    }

    private Response orderStatus(String orderId) {
        String state = payOrders.get(orderId);
        if (state == null) return ok(payReply(false, "no such order"));
        JsonObject status = obj("order_id", orderId);
        status.addProperty("status", state);
        return ok(payReply(true, gson.toJson(status)));
    }

    private static JsonObject payReply(boolean success, String text) {
        JsonObject reply = obj("success", success);
        reply.addProperty(success ? "data" : "msg", text);
        return reply;
    }

    // ---- plumbing --------------------------------------------------------------------------

    private Response file(String relative) throws IOException {
        File file = new File(new File(dataDir, "files"), relative).getCanonicalFile();
        if (!file.getPath().startsWith(new File(dataDir, "files").getCanonicalPath() + File.separator) || !file.isFile()) {
            return status(Response.Status.NOT_FOUND, "{\"detail\":\"no such file\"}");
        }
        String mime = relative.endsWith(".png") ? "image/png" : relative.endsWith(".json") ? "application/json" : "application/octet-stream";
        InputStream in = new FileInputStream(file);
        return newFixedLengthResponse(Response.Status.OK, mime, in, file.length());
    }

    private static String readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int remaining = length == null ? 0 : Integer.parseInt(length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (remaining > 0) {
            int n = session.getInputStream().read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) break;
            bytes.write(buffer, 0, n);
            remaining -= n;
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The client sends its query strings unencoded ({"$or": ...}), so they are split by hand. */
    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<>();
        if (query == null) return result;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            result.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1].replace("+", "%2B"), "UTF-8") : "");
        }
        return result;
    }

    private static JsonObject json(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static String str(JsonObject object, String field) {
        return object == null || !object.has(field) || object.get(field).isJsonNull() ? null : object.get(field).getAsString();
    }

    private static JsonObject obj(String field, Object value) {
        JsonObject object = new JsonObject();
        object.add(field, gson.toJsonTree(value));
        return object;
    }

    private static JsonObject results(JsonElement results) {
        JsonObject object = new JsonObject();
        object.add("results", results);
        return object;
    }

    private static Response ok(JsonObject body) {
        return status(Response.Status.OK, gson.toJson(body));
    }

    private static Response status(Response.Status status, String body) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", body);
    }
}
