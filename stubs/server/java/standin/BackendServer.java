/*
 * Stand-in for the app's REST backend (not the real one), for tests and tries on this machine.
 * A plain JDK HttpServer on 127.0.0.1 that answers the endpoints the app's api classes call. It is
 * seeded from stubs/server/data.json (or the file named by the system property standin.data) and
 * keeps all state in memory: users and their sessions (bearer tokens), customers, catalog,
 * deals, carts, favorites, ratings, orders, invoices, addresses and countries. Mails are not
 * sent: they are printed to stdout and kept for lastMail(email).
 * Run: java -cp <classes>:gson.jar standin.BackendServer 8080
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Loads the seed file once in the constructor, then serves every request on the HttpServer through
 * handle, which turns the path into a route key and a handler. Handlers read and change the shared
 * JSON arrays and maps. Both route (inside handle) and lastMail run under synchronized(this), so
 * no two of them run at the same time. Replies are built with ok, done and obj, and refusals
 * travel as Fail exceptions that handle turns into an error body.
 */
public class BackendServer {

    /** A refusal: HTTP status and the message sent as {error:true, message}. */
    private static class Fail extends RuntimeException {
        /**
         * HTTP status sent with the error body: refuse uses 200 so the app reads error:true from a
         * normal reply, while me, route and readBody use 401, 404 and 400.
         */
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One cart line; its amounts are computed from the catalog on every read. */
    private static class Line {
        /**
         * id comes from the shared nextId counter and is the id the update and delete routes name.
         * dealId 0 marks a plain product line, and quantity grows when the same product, unit and
         * deal is added again.
         */
        int id, unitId, dealId;
        String code;
        double quantity;
    }

    /**
     * One generator shared by every newToken call, for both session and reset tokens.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final JsonObject company, setting;
    /**
     * The seeded rows stay live: register, saveRating and saveAddress append to these arrays and
     * fillParentKeys adds keys to them. Replies therefore mostly hand out deepCopy copies, and
     * productJson works on a copy so the keys it adds never reach the stored row.
     */
    private final JsonArray customers, users, categories, products, deals, ratings, orders, invoices, addresses,
            countries;
    /**
     * Product codes per user id. The LinkedHashSet keeps the order they were added in and holds a
     * code once, however often it is added.
     */
    private final Map<Integer, LinkedHashSet<String>> favorites = new HashMap<>();
    /**
     * Cart lines per user id; that same user id is sent as cart_id in the cart reply.
     */
    private final Map<Integer, List<Line>> carts = new HashMap<>();
    /**
     * Maps a token to a user id. Login adds a token without removing older ones, so one user can
     * hold several sessions. Logout removes only the current token, and resetPassword removes all
     * of the user's tokens.
     */
    private final Map<String, Integer> sessions = new HashMap<>();
    /**
     * One reset token per lower-cased email. Each new request replaces the previous token, and a
     * successful reset removes it.
     */
    private final Map<String, String> resetTokens = new HashMap<>();
    /**
     * Last mail body per trimmed, lower-cased address; an earlier mail to the same address is
     * overwritten.
     */
    private final Map<String, String> mails = new HashMap<>();
    /**
     * Base64 PNG per image name, so each placeholder image is drawn at most once per run.
     */
    private final Map<String, String> base64Images = new HashMap<>();
    /**
     * Shared by ratings, cart lines and addresses, so new ids never repeat across these kinds
     * within a run. It is pre-incremented, so the first id handed out is 1001.
     */
    private int nextId = 1000;
    /**
     * Token of the request being routed. handle sets it under the lock just before calling route,
     * and me and logout read it, so it only holds a meaningful value while that lock is held.
     */
    private String bearer;

    private BackendServer(int port) throws IOException {
        // The system property standin.data overrides the seed path; a relative path resolves
        // against the working directory.
        String file = System.getProperty("standin.data", "stubs/server/data.json");
        String text = Files.readString(Path.of(file), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        company = data.getAsJsonObject("company");
        setting = data.getAsJsonObject("setting");
        customers = data.getAsJsonArray("customers");
        users = data.getAsJsonArray("users");
        categories = data.getAsJsonArray("categories");
        products = data.getAsJsonArray("products");
        deals = data.getAsJsonArray("deals");
        ratings = data.getAsJsonArray("ratings");
        orders = data.getAsJsonArray("orders");
        invoices = data.getAsJsonArray("invoices");
        addresses = data.getAsJsonArray("addresses");
        countries = data.getAsJsonArray("countries");
        // Loads each favorite row into the user's set before any request is served. user_id may be
        // a number or a numeric string, since i parses either.
        for (JsonElement f : data.getAsJsonArray("favorites"))
            favoritesOf(i(f.getAsJsonObject(), "user_id")).add(s(f.getAsJsonObject(), "product_code"));
        // Runs after all arrays are assigned, because it looks products up by code while filling
        // deal and order details.
        fillParentKeys();

        // Bound to loopback only. With port 0 the system picks a free port, and port() then
        // reports the real one from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    /** Copies the keys the nested rows take from their parents, so data.json need not repeat them. */
    private void fillParentKeys() {
        // Each child row gets its parent's id. The loops run over the live rows, so the added keys
        // stay for the whole run.
        for (JsonObject c : objects(categories))
            for (JsonObject sub : objects(c.getAsJsonArray("subcategories")))
                sub.addProperty("category_id", i(c, "category_id"));
        for (JsonObject p : objects(products))
            for (JsonObject u : objects(p.getAsJsonArray("units")))
                u.addProperty("product_code", s(p, "product_code"));
        for (JsonObject d : objects(deals))
            for (JsonObject detail : objects(d.getAsJsonArray("details"))) {
                detail.addProperty("deal_id", i(d, "deal_id"));
                // A code that matches no product gives an empty product_name, since s returns ""
                // for a null object.
                detail.addProperty("product_name", s(product(s(detail, "product_code")), "product_name"));
            }
        for (JsonObject o : objects(orders)) {
            double total = 0;
            for (JsonObject detail : objects(o.getAsJsonArray("details"))) {
                detail.addProperty("order_id", i(o, "order_id"));
                detail.addProperty("product_name", s(product(s(detail, "product_code")), "product_name"));
                total += d(detail, "amount");
            }
            // order_amount is always recomputed as the sum of the detail amounts and replaces any
            // seeded value: details of 10.5 and 4.5 give 15.0.
            o.addProperty("order_amount", total);
        }
        for (JsonObject c : objects(countries))
            for (JsonObject st : objects(c.getAsJsonArray("states"))) {
                st.addProperty("country_id", i(c, "country_id"));
                for (JsonObject city : objects(st.getAsJsonArray("cities"))) {
                    city.addProperty("state_id", i(st, "state_id"));
                    for (JsonObject sector : objects(city.getAsJsonArray("sectors")))
                        sector.addProperty("city_id", i(city, "city_id"));
                }
            }
    }

    // ---- public API (tests and main) ----

    public static BackendServer start(int port) {
        // Builds and starts the server. An unreadable seed file surfaces as IllegalStateException,
        // while malformed JSON throws the parser's own runtime exception out of the constructor.
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo iniciar el servidor: " + e.getMessage(), e);
        }
    }

    public int port() {
        // Reads the bound address, so it gives the real port even when start was given 0.
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** The body of the last mail written to that address, or null. */
    public synchronized String lastMail(String email) {
        // Normalises the address the same way mail does, so letter case and surrounding spaces in
        // the argument do not matter.
        return mails.get(email.trim().toLowerCase());
    }

    public static void main(String[] args) {
        // The first argument is the port; with none the server listens on 8080.
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor sustituto escuchando en " + backend.url());
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        // Image GETs are answered without reading the body, checking a token or taking the lock;
        // every other request is parsed first, then routed under the lock. A Fail becomes its own
        // status with {error:true, message}. Any other exception prints its stack trace and
        // becomes 500, so a reply is sent either way.
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/") && exchange.getRequestMethod().equals("GET")) {
                out = png(path.substring("/images/".length()));
                type = "image/png";
            } else {
                JsonObject body = readBody(exchange.getRequestBody());
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                synchronized (this) {
                    // Recomputed on every request, so a token from an earlier request never
                    // carries over; 7 is the length of the prefix "Bearer ".
                    bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
                    // The reply is turned into text inside the lock, so it is read before any
                    // other request can change the rows it holds.
                    out = route(exchange.getRequestMethod(), path, body).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error("Error interno: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        // An empty body, or JSON that is not an object (such as an array or a number), yields an
        // empty object, and handlers then read every field as "" or 0. Text that fails to parse
        // becomes 400 before the lock is taken.
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty())
            return new JsonObject();
        try {
            JsonElement parsed = JsonParser.parseString(text);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "Cuerpo JSON inválido");
        }
    }

    /** Numeric path segments become {n} in the route key and are handed on in order. */
    private JsonObject route(String method, String path, JsonObject b) {
        // These two lookups run before the path is split into segments, because their value is
        // free text that may hold letters or more than nine digits. Neither asks for a session.
        if (method.equals("GET") && path.startsWith("/api/customer/rnc/"))
            return customer("customer_rnc", path.substring("/api/customer/rnc/".length()));
        if (method.equals("GET") && path.startsWith("/api/customer/loyalty/"))
            return customer("loyalty_card", path.substring("/api/customer/loyalty/".length()));
        // Builds the key the switch matches. For POST /api/order/get/0/10 the key is "POST
        // /api/order/get/{n}/{n}" and n holds [0, 10].
        List<Integer> n = new ArrayList<>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (String segment : path.split("/")) {
            if (segment.isEmpty())
                continue;
            // Only runs of one to nine digits count as numbers, and these always fit in an int. A
            // longer run stays literal, matches no case and gives 404.
            if (segment.matches("\\d{1,9}")) {
                n.add(Integer.parseInt(segment));
                key.append("/{n}");
            } else {
                key.append('/').append(segment);
            }
        }
        return switch (key.toString()) {
            // Register, login, forgot-password, token-password, reset-password, the confirmation
            // mail and the customer lookups need no session. Every other handler calls me, which
            // answers 401 without a valid token.
            case "POST /api/user/register" -> register(b);
            case "POST /api/user/login" -> login(b);
            case "POST /api/user/logout" -> logout();
            case "GET /api/user" -> ok("id", i(me(), "user_id"));
            case "POST /api/password/forgot-password" -> sendLink(b);
            case "POST /api/password/token-password" -> resetToken(b);
            case "POST /api/password/reset-password" -> resetPassword(b);
            case "POST /api/password/change-password" -> changePassword(b);
            case "POST /api/mail/confirmation" -> confirmationMail(b);
            case "GET /api/dash" -> dashboard();
            case "GET /api/category/count/used" -> ok("count", usedCategories().size());
            case "GET /api/category/used/{n}/{n}" -> ok("data", page(usedCategories(), n.get(0), n.get(1)));
            case "POST /api/product/search/count" -> ok("count", search(b).size());
            case "POST /api/product/search" -> searchPage(b);
            case "POST /api/product/search/bycode" -> productByCode(b);
            case "POST /api/product/rating/count" -> ok("count", ratingsOf(b).size());
            case "POST /api/product/rating/get" -> ok("data", page(ratingsOf(b), i(b, "offset"), i(b, "limit")));
            case "POST /api/product/rating/byuser" -> ratingByUser(b);
            case "POST /api/product/rating/create" -> saveRating(b);
            case "POST /api/favorites/create" -> favorite(b, true);
            case "POST /api/favorites/delete" -> favorite(b, false);
            case "DELETE /api/favorites/empty" -> emptyFavorites();
            // me is called only to require a session; the count covers every deal.
            case "POST /api/deal/count" -> {
                me();
                yield ok("count", deals.size());
            }
            // With two numbers the path gives offset and limit; with one it gives a deal id. The
            // number of {n} in the key picks between the two.
            case "POST /api/deal/get/{n}/{n}" -> dealPage(n.get(0), n.get(1));
            case "POST /api/deal/get/{n}" -> dealById(n.get(0));
            case "GET /api/cart" -> ok("cart", cart(i(me(), "user_id")));
            case "POST /api/cart/item/create" -> addProductToCart(b);
            case "POST /api/cart/item/create/deal" -> addDealToCart(b);
            case "PUT /api/cart/item/update" -> updateCartItem(b);
            case "DELETE /api/cart/item/delete/{n}" -> deleteCartItem(n.get(0));
            case "POST /api/order/count" -> ok("count", ordersOf(me()).size());
            case "POST /api/order/get/{n}/{n}" -> ok("data", page(ordersOf(me()), n.get(0), n.get(1)));
            // order refuses the id of another user's order as if that order did not exist.
            case "POST /api/order/get/{n}" -> ok("data", order(n.get(0)).deepCopy());
            case "GET /api/order/confirmation/{n}" -> orderConfirmation(n.get(0));
            case "POST /api/invoice/count" -> ok("count", invoicesOf(me()).size());
            case "POST /api/invoice/get/{n}/{n}" -> ok("data", page(invoicesOf(me()), n.get(0), n.get(1)));
            case "POST /api/profile" -> profile();
            case "GET /api/address/count" -> ok("count", addressesOf(me()).size());
            case "GET /api/address/get/{n}/{n}" -> ok("data", page(addressesOf(me()), n.get(0), n.get(1)));
            case "GET /api/address/get/{n}" -> addressById(n.get(0));
            case "POST /api/address/create" -> saveAddress(b);
            case "GET /api/country/count" -> {
                me();
                yield ok("count", countries.size());
            }
            case "GET /api/country/all" -> {
                me();
                yield ok("data", countries.deepCopy());
            }
            case "GET /api/country/{n}/{n}" -> {
                me();
                yield ok("data", page(objects(countries), n.get(0), n.get(1)));
            }
            case "GET /api/country/{n}" -> countryById(n.get(0));
            default -> throw new Fail(404, "Ruta no encontrada: " + method + " " + path);
        };
    }

    // ---- replies and JSON helpers ----

    /** A JsonObject from keys and values (null values are left out). */
    private static JsonObject obj(Object... keysAndValues) {
        // Arguments alternate key and value. JsonElements are added as they are, numbers and
        // booleans as JSON primitives, and anything else as its toString text.
        JsonObject o = new JsonObject();
        // An odd number of arguments makes keysAndValues[k + 1] out of range, which handle answers
        // with 500.
        for (int k = 0; k < keysAndValues.length; k += 2) {
            String key = (String) keysAndValues[k];
            Object value = keysAndValues[k + 1];
            if (value instanceof JsonElement e)
                o.add(key, e);
            else if (value instanceof Number number)
                o.addProperty(key, number);
            else if (value instanceof Boolean flag)
                o.addProperty(key, flag);
            else if (value != null)
                o.addProperty(key, value.toString());
        }
        return o;
    }

    /** {error:false} plus the given keys and values. */
    private static JsonObject ok(Object... keysAndValues) {
        // error comes first and the given keys follow, copied from obj, so a null value leaves its
        // key out. ratingByUser with no rating therefore replies with just {error:false}.
        JsonObject o = obj("error", false);
        obj(keysAndValues).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private static JsonObject done(String message, Object... keysAndValues) {
        // message is added after the other keys.
        JsonObject o = ok(keysAndValues);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject error(String message) {
        return obj("error", true, "message", message);
    }

    /** A refusal the app shows through its validate path (HTTP 200, error true). */
    private static Fail refuse(String message) {
        return new Fail(200, message);
    }

    private static String s(JsonObject o, String key) {
        // A missing key, a JSON null or a null object all read as "". Primitives give their text
        // (the number 2 gives "2"), and objects or arrays give their JSON text.
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Numbers may arrive as JSON numbers or as strings ("2.0"). */
    private static double d(JsonObject o, String key) {
        // Empty text reads as 0, so a missing numeric field counts as zero. Text that does not
        // parse is refused with HTTP 200 rather than failing with 500.
        String text = s(o, key).trim();
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw refuse("Valor inválido en " + key + ": " + text);
        }
    }

    private static int i(JsonObject o, String key) {
        // The cast truncates toward zero: "2.9" gives 2 and "-1.5" gives -1. Values beyond the int
        // range are clamped to its limits.
        return (int) d(o, key);
    }

    private static boolean bool(JsonObject o, String key) {
        String text = s(o, key).trim();
        // Only "true" in any letter case or "1" count as true; "1.0", "yes" or a missing key give
        // false.
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    private static double round(double value) {
        // Rounds to cents with Math.round, where halves go up: 12.3456 becomes 1234.56, then 1235,
        // then 12.35.
        return Math.round(value * 100) / 100.0;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        // A missing array gives an empty list. An element that is not an object throws, which ends
        // the request as 500.
        if (array != null)
            for (JsonElement e : array)
                list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject first(JsonArray array, Predicate<JsonObject> test) {
        // Scans in array order and returns the first match, so when rows share a value the earlier
        // row wins.
        for (JsonObject o : objects(array))
            if (test.test(o))
                return o;
        return null;
    }

    private static List<JsonObject> all(JsonArray array, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objects(array))
            if (test.test(o))
                list.add(o);
        return list;
    }

    /** The rows from offset, at most limit of them (limit 0 or less: all the rest); copies. */
    private static JsonArray page(List<JsonObject> rows, int offset, int limit) {
        JsonArray out = new JsonArray();
        // A negative offset is clamped to 0, and an offset past the end gives an empty array. With
        // 5 rows, offset 3 and limit 10, end is 5 and rows 3 and 4 are copied.
        int end = limit > 0 ? Math.min(rows.size(), offset + limit) : rows.size();
        for (int k = Math.max(0, offset); k < end; k++)
            out.add(rows.get(k).deepCopy());
        return out;
    }

    private static String newToken() {
        // 20 random bytes, written as two hex digits each, give a 40-character token.
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        StringBuilder out = new StringBuilder();
        for (byte b : bytes)
            out.append(String.format("%02x", b));
        return out.toString();
    }

    private void mail(String to, String subject, String body) {
        // Nothing is actually sent: the mail is printed to stdout, and only the last body per
        // normalised address is kept.
        mails.put(to.trim().toLowerCase(), body);
        System.out.println("=== Correo para " + to + " | " + subject + "\n" + body + "\n===");
    }

    // ---- users and sessions ----

    /** The user of the bearer token, or 401. */
    private JsonObject me() {
        // A missing header, an unknown token, or a token whose user no longer exists all end as
        // 401.
        Integer id = bearer == null ? null : sessions.get(bearer);
        JsonObject user = id == null ? null : userById(id);
        if (user == null)
            throw new Fail(401, "Sesión no válida o vencida. Inicie sesión de nuevo.");
        return user;
    }

    private JsonObject userById(int id) {
        return first(users, u -> i(u, "user_id") == id);
    }

    private JsonObject userByEmail(String email) {
        // The given email is trimmed and compared ignoring case. Stored emails are compared as
        // they are, and the first match wins.
        return first(users, u -> s(u, "email").equalsIgnoreCase(email.trim()));
    }

    private JsonObject customerOf(JsonObject user) {
        // Matches customer_code exactly, letter case included.
        return first(customers, c -> s(c, "customer_code").equals(s(user, "customer_code")));
    }

    /** The user as the app stores it: no password, the session token and the customer. */
    private JsonObject userJson(JsonObject user, String token) {
        // The stored password is not copied. A user with no matching customer gets no customer
        // key, since obj drops null values.
        JsonObject customer = customerOf(user);
        return obj("user_id", i(user, "user_id"), "name", s(user, "name"), "email", s(user, "email"),
                "customer_code", s(user, "customer_code"), "api_token", token,
                "customer", customer == null ? null : customer.deepCopy());
    }

    private JsonObject register(JsonObject b) {
        // Checks run in this order: the customer exists, the email has an @, the password is
        // present and confirmed, and the email is free. The first check that fails is the one
        // refused.
        String email = s(b, "email").trim();
        JsonObject customer = first(customers, c -> s(c, "customer_code").equals(s(b, "customer_code")));
        if (customer == null)
            throw refuse("El cliente indicado no existe.");
        if (!email.contains("@"))
            throw refuse("El correo no es válido.");
        if (s(b, "password").isEmpty())
            throw refuse("La contraseña es obligatoria.");
        if (!s(b, "password").equals(s(b, "password_confirmation")))
            throw refuse("Las contraseñas no coinciden.");
        if (userByEmail(email) != null)
            throw refuse("El correo ya está registrado.");
        // The new id is one more than the highest existing user_id (ids 3 and 7 give 8), or 1 when
        // there are no users; it does not use nextId.
        int id = 1;
        for (JsonObject u : objects(users))
            id = Math.max(id, i(u, "user_id") + 1);
        // An empty name falls back to the customer's name. The password is stored as given and no
        // session is opened, so the user must log in next.
        String name = s(b, "name").isEmpty() ? s(customer, "customer_name") : s(b, "name");
        users.add(obj("user_id", id, "name", name, "email", email, "password", s(b, "password"),
                "customer_code", s(customer, "customer_code")));
        return done("Usuario registrado correctamente.");
    }

    private JsonObject login(JsonObject b) {
        JsonObject user = userByEmail(s(b, "email"));
        if (user == null || !s(user, "password").equals(s(b, "password")))
            throw refuse("Credenciales incorrectas");
        // Each login gets a fresh token and leaves earlier tokens valid.
        String token = newToken();
        sessions.put(token, i(user, "user_id"));
        return ok("user", userJson(user, token));
    }

    private JsonObject logout() {
        // me runs first, so an unknown token gets 401 instead of a silent success.
        me();
        sessions.remove(bearer);
        return done("Sesión cerrada.");
    }

    private JsonObject customer(String key, String value) {
        // The lookup trims the value, ignores letter case and needs no session; the whole customer
        // row is returned as a copy.
        JsonObject customer = first(customers, c -> s(c, key).equalsIgnoreCase(value.trim()));
        if (customer == null)
            throw refuse(key.equals("loyalty_card") ? "No existe un cliente con esa tarjeta preferencial."
                    : "No existe un cliente con ese RNC/Cédula.");
        return ok("data", customer.deepCopy());
    }

    // ---- passwords and mails ----

    private JsonObject knownUser(JsonObject b) {
        JsonObject user = userByEmail(s(b, "email"));
        if (user == null)
            throw refuse("No existe un usuario con ese correo.");
        return user;
    }

    private JsonObject sendLink(JsonObject b) {
        JsonObject user = knownUser(b);
        String token = newToken();
        // This route and token-password both store the new token under the lower-cased email, so
        // whichever ran last holds the only valid token.
        resetTokens.put(s(user, "email").toLowerCase(), token);
        mail(s(user, "email"), "Restablecer contraseña", "Para restablecer su contraseña abra este enlace: " + url()
                + "/password/reset?email=" + s(user, "email") + "&token=" + token + "\nToken: " + token);
        return done("Le enviamos un enlace a su correo.");
    }

    private JsonObject resetToken(JsonObject b) {
        JsonObject user = knownUser(b);
        String token = newToken();
        resetTokens.put(s(user, "email").toLowerCase(), token);
        mail(s(user, "email"), "Restablecer contraseña", "Su código para restablecer la contraseña es: " + token);
        // Unlike the forgot-password route, this one also returns the token in the reply.
        return ok("token", token);
    }

    private JsonObject resetPassword(JsonObject b) {
        JsonObject user = knownUser(b);
        String email = s(user, "email").toLowerCase();
        // Only the latest token for the email is accepted, and an empty token never is.
        if (s(b, "token").isEmpty() || !s(b, "token").equals(resetTokens.get(email)))
            throw refuse("El token no es válido o ya fue usado.");
        // The password is set before the token is dropped, so a refused password leaves the token
        // usable for a retry.
        setPassword(user, s(b, "password"), s(b, "password_confirmation"));
        resetTokens.remove(email);
        // All of the user's tokens are removed, so every open session has to log in again.
        sessions.values().removeIf(id -> id == i(user, "user_id"));
        return done("Contraseña restablecida.");
    }

    private JsonObject changePassword(JsonObject b) {
        JsonObject user = me();
        // Needs a session and the current password; open sessions stay valid after the change.
        if (!s(user, "password").equals(s(b, "current_password")))
            throw refuse("La contraseña actual no es correcta.");
        setPassword(user, s(b, "new_password"), s(b, "new_password_confirmation"));
        return done("Contraseña cambiada.");
    }

    private static void setPassword(JsonObject user, String password, String confirmation) {
        // Both checks run before the user row is touched, so a refusal leaves the old password in
        // place.
        if (password.isEmpty())
            throw refuse("La contraseña es obligatoria.");
        if (!password.equals(confirmation))
            throw refuse("Las contraseñas no coinciden.");
        user.addProperty("password", password);
    }

    private JsonObject confirmationMail(JsonObject b) {
        // Needs no session. The code is whatever the client sends; only that it is present and
        // that the email has an @ are checked.
        if (!s(b, "email").contains("@") || s(b, "code").isEmpty())
            throw refuse("Faltan el correo o el código.");
        mail(s(b, "email"), "Código de confirmación", "Su código de confirmación es: " + s(b, "code"));
        return done("Correo enviado.");
    }

    // ---- catalog ----

    private JsonObject product(String code) {
        // The code is trimmed and compared ignoring case; callers store the catalog's own spelling
        // of the code, taken from the returned row.
        return first(products, p -> s(p, "product_code").equalsIgnoreCase(code.trim()));
    }

    private JsonObject productByCodeOrReference(String code) {
        JsonObject p = product(code);
        // A match on the code wins over a match on the reference.
        return p != null ? p : first(products, x -> s(x, "product_reference").equalsIgnoreCase(code.trim()));
    }

    private static JsonObject unit(JsonObject product, int unitId) {
        return product == null ? null : first(product.getAsJsonArray("units"), u -> i(u, "unit_id") == unitId);
    }

    private JsonObject category(int id) {
        return first(categories, c -> i(c, "category_id") == id);
    }

    private LinkedHashSet<String> favoritesOf(int userId) {
        // Creates the empty set on first use, so even a read leaves an entry for that user.
        return favorites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private List<JsonObject> usedCategories() {
        me();
        // Lists only categories with at least one product, in category order; a session is
        // required.
        return all(categories, c -> first(products, p -> i(p, "category_id") == i(c, "category_id")) != null);
    }

    /** A product as the app reads it: names, prices of its first unit, image, favorite flag, deals. */
    private JsonObject productJson(JsonObject p, JsonObject user) {
        JsonObject out = p.deepCopy();
        JsonObject category = category(i(p, "category_id"));
        JsonObject sub = category == null ? null : first(category.getAsJsonArray("subcategories"),
                x -> i(x, "subcategory_id") == i(p, "subcategory_id"));
        out.addProperty("category_name", s(category, "category_name"));
        out.addProperty("subcategory_name", s(sub, "subcategory_name"));
        // Every product needs at least one unit, and price1 to price3 always come from the first
        // unit, whatever unit the app later picks.
        JsonObject firstUnit = objects(p.getAsJsonArray("units")).get(0);
        for (String price : new String[]{"price1", "price2", "price3"})
            out.addProperty(price, d(firstUnit, price));
        out.addProperty("image", image(p));
        // The favorite flag is worked out for the calling user, so the same product can read
        // differently for two users.
        out.addProperty("favorite", favoritesOf(i(user, "user_id")).contains(s(p, "product_code")));
        JsonArray productDeals = new JsonArray();
        for (JsonObject deal : all(deals, x -> s(x, "product_code").equals(s(p, "product_code"))))
            productDeals.add(dealJson(deal, user, false));
        out.add("deals", productDeals);
        return out;
    }

    private JsonArray productsJson(List<JsonObject> list, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject p : list)
            out.add(productJson(p, user));
        return out;
    }

    /** The products matching a ProductFilter body, in catalog order. */
    private List<JsonObject> search(JsonObject filter) {
        JsonObject user = me();
        // skipCriteria turns off the text match. Otherwise the criteria are lower-cased and
        // matched as a substring of the name, reference or code.
        String criteria = bool(filter, "skipCriteria") ? "" : s(filter, "criteria").trim().toLowerCase();
        // Category and subcategory filter only when sent as objects; any other form, or an id of
        // 0, means no filter.
        int category = filter.has("category") && filter.get("category").isJsonObject()
                ? i(filter.getAsJsonObject("category"), "category_id") : 0;
        int subcategory = filter.has("subcategory") && filter.get("subcategory").isJsonObject()
                ? i(filter.getAsJsonObject("subcategory"), "subcategory_id") : 0;
        // favorites must parse to exactly 1 ("1" or "1.0" also do) to keep only the caller's
        // favorite codes.
        boolean onlyFavorites = i(filter, "favorites") == 1;
        LinkedHashSet<String> favoriteCodes = favoritesOf(i(user, "user_id"));
        return all(products, p -> (criteria.isEmpty()
                || s(p, "product_name").toLowerCase().contains(criteria)
                || s(p, "product_reference").toLowerCase().contains(criteria)
                || s(p, "product_code").toLowerCase().contains(criteria))
                && (category == 0 || i(p, "category_id") == category)
                && (subcategory == 0 || i(p, "subcategory_id") == subcategory)
                && (!onlyFavorites || favoriteCodes.contains(s(p, "product_code"))));
    }

    private JsonObject searchPage(JsonObject filter) {
        List<JsonObject> found = search(filter);
        // offset and limit come from the body. For 12 matches, offset 10 and limit 5 give end 12
        // and two products, and an offset of 12 or more gives none.
        int offset = Math.max(0, i(filter, "offset")), limit = i(filter, "limit");
        int end = limit > 0 ? Math.min(found.size(), offset + limit) : found.size();
        return ok("data", productsJson(offset < end ? found.subList(offset, end) : List.of(), me()));
    }

    private JsonObject productByCode(JsonObject b) {
        JsonObject user = me();
        // product_code may also hold a reference, since productByCodeOrReference tries the code
        // first and the reference second.
        JsonObject p = productByCodeOrReference(s(b, "product_code"));
        if (p == null)
            throw refuse("No se encontró el producto " + s(b, "product_code") + ".");
        return ok("product", productJson(p, user));
    }

    // ---- deals ----

    private JsonObject dealJson(JsonObject deal, JsonObject user, boolean withProduct) {
        JsonObject out = deal.deepCopy();
        JsonObject p = product(s(deal, "product_code"));
        // A deal whose product is missing is still returned, with an empty product_reference and
        // no unit_detail or product.
        out.addProperty("product_reference", s(p, "product_reference"));
        JsonObject u = unit(p, i(deal, "unit_id"));
        if (u != null)
            out.add("unit_detail", u.deepCopy());
        if (withProduct && p != null)
            out.add("product", productJson(p, user));
        return out;
    }

    private JsonObject dealPage(int offset, int limit) {
        JsonObject user = me();
        JsonArray out = new JsonArray();
        for (JsonElement deal : page(objects(deals), offset, limit))
            out.add(dealJson(deal.getAsJsonObject(), user, true));
        return ok("data", out);
    }

    private JsonObject deal(int id) {
        return first(deals, x -> i(x, "deal_id") == id);
    }

    private JsonObject dealById(int id) {
        JsonObject user = me();
        JsonObject deal = deal(id);
        if (deal == null)
            throw refuse("La oferta no existe.");
        return ok("deal", dealJson(deal, user, true));
    }

    // ---- dashboard, favorites, ratings ----

    private JsonObject dashboard() {
        JsonObject user = me();
        JsonArray dealList = new JsonArray();
        for (JsonObject deal : objects(deals))
            dealList.add(dealJson(deal, user, true));
        LinkedHashSet<String> favoriteCodes = favoritesOf(i(user, "user_id"));
        LinkedHashSet<String> bought = new LinkedHashSet<>();
        // Collects codes from all of the user's order details. The products then come out in
        // catalog order, each once, not in the order they were bought.
        for (JsonObject o : ordersOf(user))
            for (JsonObject detail : objects(o.getAsJsonArray("details")))
                bought.add(s(detail, "product_code"));
        // The user is rebuilt with the caller's current token, and customer is the stored row
        // itself rather than a copy. suggestions holds every product whose discount is above 0.
        return ok("user", userJson(user, bearer), "company", company.deepCopy(), "setting", setting.deepCopy(),
                "customer", customerOf(user), "deals", dealList,
                "favorites", productsJson(all(products, p -> favoriteCodes.contains(s(p, "product_code"))), user),
                "recent_purchases", productsJson(all(products, p -> bought.contains(s(p, "product_code"))), user),
                "suggestions", productsJson(all(products, p -> d(p, "discount") > 0), user));
    }

    private JsonObject favorite(JsonObject b, boolean add) {
        JsonObject user = me();
        JsonObject p = product(s(b, "product_code"));
        if (p == null)
            throw refuse("El producto no existe.");
        // The catalog's spelling of the code is stored, so variants in letter case map to one
        // entry. Removing a code that is not a favorite still replies with success.
        LinkedHashSet<String> codes = favoritesOf(i(user, "user_id"));
        if (add)
            codes.add(s(p, "product_code"));
        else
            codes.remove(s(p, "product_code"));
        return done(add ? "Agregado a favoritos." : "Eliminado de favoritos.");
    }

    private JsonObject emptyFavorites() {
        favoritesOf(i(me(), "user_id")).clear();
        return done("Favoritos vaciados.");
    }

    private List<JsonObject> ratingsOf(JsonObject b) {
        me();
        // The product need not exist: an unknown code just gives no ratings, and the count route
        // uses this same list.
        return all(ratings, r -> s(r, "product_code").equalsIgnoreCase(s(b, "product_code")));
    }

    private JsonObject ratingByUser(JsonObject b) {
        JsonObject user = me();
        JsonObject rating = first(ratings, r -> s(r, "product_code").equalsIgnoreCase(s(b, "product_code"))
                && i(r, "user_id") == i(user, "user_id"));
        return ok("rating", rating == null ? null : rating.deepCopy());
    }

    /** Updates the user's rating named by product_rating_id, or adds a new one. */
    private JsonObject saveRating(JsonObject b) {
        JsonObject user = me();
        JsonObject p = product(s(b, "product_code"));
        if (p == null)
            throw refuse("El producto no existe.");
        int value = i(b, "rating");
        // i truncates first, so 4.7 counts as 4 and 0.9 as 0, which is refused.
        if (value < 1 || value > 5)
            throw refuse("La valoración debe estar entre 1 y 5.");
        int id = i(b, "product_rating_id");
        // A positive id must name a rating of this user or it is refused; 0 or a missing id always
        // creates a new rating.
        JsonObject rating = id > 0 ? first(ratings, r -> i(r, "product_rating_id") == id) : null;
        if (id > 0 && (rating == null || i(rating, "user_id") != i(user, "user_id")))
            throw refuse("La opinión no existe.");
        if (rating == null) {
            rating = obj("product_rating_id", ++nextId, "product_code", s(p, "product_code"),
                    "user_id", i(user, "user_id"), "user_name", s(user, "name"),
                    "created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            // The id, the user fields and created_at are set only on creation. Rating, title and
            // description are rewritten on every save, and missing ones become "".
            ratings.add(rating);
        }
        rating.addProperty("rating", value);
        rating.addProperty("title", s(b, "title"));
        rating.addProperty("description", s(b, "description"));
        return done("Gracias por su opinión.", "rating", rating.deepCopy());
    }

    // ---- cart ----

    private List<Line> cartLines(int userId) {
        // Creates an empty cart on first use.
        return carts.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** Adds quantity to the line of the same product, unit and deal, or opens a new line. */
    private JsonObject addLine(String code, int unitId, int dealId, double quantity) {
        // The quantity is checked before the session is, but both callers have already called me.
        if (quantity <= 0)
            throw refuse("La cantidad debe ser mayor que cero.");
        List<Line> lines = cartLines(i(me(), "user_id"));
        Line line = null;
        // Lines match on code, unit and deal together: adding 2 and then 3 of the same unit
        // without a deal leaves one line with quantity 5.
        for (Line l : lines)
            if (l.code.equals(code) && l.unitId == unitId && l.dealId == dealId)
                line = l;
        if (line == null) {
            line = new Line();
            line.id = ++nextId;
            line.code = code;
            line.unitId = unitId;
            line.dealId = dealId;
            lines.add(line);
        }
        line.quantity += quantity;
        return done("Agregado al carrito.", "cart_item_id", line.id);
    }

    private JsonObject addProductToCart(JsonObject b) {
        me();
        JsonObject p = productByCodeOrReference(s(b, "product_reference"));
        if (p == null)
            throw refuse("El producto no existe.");
        if (unit(p, i(b, "unit_id")) == null)
            throw refuse("La unidad no existe para este producto.");
        // The product_reference field accepts a code or a reference, but the line stores the
        // catalog code. The unit must belong to that product, and dealId is 0.
        return addLine(s(p, "product_code"), i(b, "unit_id"), 0, d(b, "item_quantity"));
    }

    private JsonObject addDealToCart(JsonObject b) {
        me();
        JsonObject deal = deal(i(b, "deal_id"));
        if (deal == null)
            throw refuse("La oferta no existe.");
        // Product and unit come from the deal row. item_quantity counts deals, each worth
        // deal_quantity units in the cart price.
        return addLine(s(deal, "product_code"), i(deal, "unit_id"), i(deal, "deal_id"), d(b, "item_quantity"));
    }

    private Line line(int id) {
        // Only the caller's cart is searched, so an id from another user's cart is refused as
        // absent.
        for (Line l : cartLines(i(me(), "user_id")))
            if (l.id == id)
                return l;
        throw refuse("El artículo no está en su carrito.");
    }

    private JsonObject updateCartItem(JsonObject b) {
        Line line = line(i(b, "cart_item_id"));
        double quantity = d(b, "item_quantity");
        if (quantity <= 0)
            throw refuse("La cantidad debe ser mayor que cero.");
        // The new quantity replaces the old one rather than adding to it. Zero is refused, so a
        // line can only be removed through the delete route.
        line.quantity = quantity;
        return done("Carrito actualizado.");
    }

    private JsonObject deleteCartItem(int id) {
        Line line = line(id);
        cartLines(i(me(), "user_id")).remove(line);
        return done("Artículo eliminado del carrito.");
    }

    /** The cart with amounts from the catalog: unit price N (times deal quantity), less the discount. */
    private JsonObject cart(int userId) {
        // price_to_use_in_orders of 2 or 3 picks price2 or price3; any other value, including a
        // missing one, uses price1.
        int priceColumn = i(setting, "price_to_use_in_orders");
        String priceKey = "price" + (priceColumn == 2 || priceColumn == 3 ? priceColumn : 1);
        JsonArray items = new JsonArray();
        double total = 0;
        for (Line l : cartLines(userId)) {
            JsonObject p = product(l.code), u = unit(p, l.unitId), deal = l.dealId > 0 ? deal(l.dealId) : null;
            // Worked case: unit price 100, deal_quantity 3, deal_discount 10 and item quantity 2
            // give price 300, 600 before the discount and an amount of 540. A line without a deal
            // uses deal quantity 1 and the product's own discount.
            double dealQuantity = deal == null ? 1 : d(deal, "deal_quantity");
            double discount = deal == null ? d(p, "discount") : d(deal, "deal_discount");
            // Each step is rounded to cents before the next one, and the total is rounded once
            // more at the end.
            double price = round(d(u, priceKey) * dealQuantity);
            double withoutDiscount = round(price * l.quantity);
            double amount = round(withoutDiscount * (1 - discount / 100));
            total += amount;
            items.add(obj("cart_item_id", l.id, "cart_id", userId, "unit_id", l.unitId, "deal_id", l.dealId,
                    "product_code", l.code, "product_reference", s(p, "product_reference"),
                    "product_name", s(p, "product_name"),
                    "image", image(p),
                    "unit_name", s(u, "unit_name"), "deal_quantity", dealQuantity, "item_quantity", l.quantity,
                    "item_price", price, "item_amount", amount,
                    "item_amount_without_discount", withoutDiscount));
        }
        return obj("cart_id", userId, "item_count", items.size(), "cart_amount", round(total), "items", items);
    }

    // ---- orders, invoices, profile ----

    private List<JsonObject> ordersOf(JsonObject user) {
        return all(orders, o -> i(o, "user_id") == i(user, "user_id"));
    }

    private JsonObject order(int id) {
        JsonObject user = me();
        // Another user's order is refused as if it did not exist.
        JsonObject order = first(orders, o -> i(o, "order_id") == id && i(o, "user_id") == i(user, "user_id"));
        if (order == null)
            throw refuse("El pedido no existe.");
        return order;
    }

    private JsonObject orderConfirmation(int id) {
        JsonObject order = order(id);
        StringBuilder body = new StringBuilder("Confirmación del pedido " + s(order, "order_number") + " del "
                + s(order, "order_date") + "\n");
        for (JsonObject detail : objects(order.getAsJsonArray("details")))
            body.append("- ").append(s(detail, "product_name")).append(" x ").append(s(detail, "quantity"))
                    .append(": ").append(s(detail, "amount")).append('\n');
        body.append("Total: ").append(s(order, "order_amount"));
        // The mail goes to the caller's address and is built from the stored order details and
        // order_amount.
        mail(s(me(), "email"), "Pedido " + s(order, "order_number"), body.toString());
        return done("Le enviamos la confirmación del pedido a su correo.");
    }

    private List<JsonObject> invoicesOf(JsonObject user) {
        // Invoices are matched by customer, so every user with the same customer_code sees the
        // same invoices.
        return all(invoices, x -> s(x, "customer_code").equals(s(user, "customer_code")));
    }

    private JsonObject profile() {
        JsonObject user = me();
        List<JsonObject> userOrders = ordersOf(user), userInvoices = invoicesOf(user);
        double balance = 0;
        for (JsonObject invoice : userInvoices)
            balance += d(invoice, "balance");
        JsonObject customer = customerOf(user);
        JsonObject data = obj("name", s(user, "name"), "email", s(user, "email"),
                "customer_name", s(customer, "customer_name"), "orders_count", userOrders.size(),
                "pending_invoices_count", userInvoices.size(), "balance", round(balance));
        // page with limit 0 copies all the rows.
        return ok("profile_data", data, "orders", page(userOrders, 0, 0), "pending_invoices", page(userInvoices, 0, 0));
    }

    // ---- addresses and countries ----

    private List<JsonObject> addressesOf(JsonObject user) {
        return all(addresses, a -> i(a, "user_id") == i(user, "user_id"));
    }

    private JsonObject addressById(int id) {
        int userId = i(me(), "user_id");
        // Only the caller's own addresses are found; another user's id is refused as absent.
        JsonObject address = first(addresses, a -> i(a, "user_address_id") == id && i(a, "user_id") == userId);
        if (address == null)
            throw refuse("La dirección no existe.");
        return ok("data", address.deepCopy());
    }

    /** Values arrive as strings; an existing user_address_id of the user is updated, else one is added. */
    private JsonObject saveAddress(JsonObject b) {
        JsonObject user = me();
        if (s(b, "name").isBlank() || s(b, "address").isBlank())
            throw refuse("El nombre y la dirección son obligatorios.");
        // An address is updated only when user_address_id names one of the caller's. Otherwise,
        // including when the id is missing, a new address is created with the next nextId.
        JsonObject address = first(addresses, a -> i(a, "user_address_id") == i(b, "user_address_id")
                && i(a, "user_id") == i(user, "user_id"));
        if (address == null) {
            address = obj("user_address_id", ++nextId, "user_id", i(user, "user_id"));
            addresses.add(address);
        }
        // Every listed key is rewritten on each save: numbers through i, flags through bool and
        // text through s, so a key left out of the body becomes 0, false or "".
        for (String key : new String[]{"country_id", "state_id", "city_id", "sector_id"})
            address.addProperty(key, i(b, key));
        for (String key : new String[]{"geolocated", "billing_address", "default_shipping_address"})
            address.addProperty(key, bool(b, key));
        for (String key : new String[]{"name", "phone", "address", "zip_code", "latitude", "longitude",
                "location_address", "delivery_instructions"})
            address.addProperty(key, s(b, key));
        return done("Dirección guardada.", "data", address.deepCopy());
    }

    private JsonObject countryById(int id) {
        me();
        JsonObject country = first(countries, c -> i(c, "country_id") == id);
        if (country == null)
            throw refuse("El país no existe.");
        return ok("data", country.deepCopy());
    }

    // ---- images ----

    /** A 48x48 PNG of one colour derived from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int hash = name.hashCode();
        // 0xBF clears bit 0x40 in each channel and the OR sets it again, so every channel is at
        // least 0x40 and the colour is never black. String.hashCode is fixed, so a name always
        // gives the same colour; a hash of 0 gives 0x404040.
        int rgb = 0x404040 | (hash & 0xBFBFBF);
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The Base64 PNG of the product's first image, or "" when it has none. */
    private String image(JsonObject product) {
        JsonArray images = product.getAsJsonArray("images");
        // Only the first image name is drawn, and an empty images array gives "".
        return images.isEmpty() ? "" : base64Png(images.get(0).getAsString());
    }

    private String base64Png(String name) {
        // The cache is filled on first use. A failed encoding stores "" for that name, so it is
        // not tried again.
        return base64Images.computeIfAbsent(name, k -> {
            try {
                return Base64.getEncoder().encodeToString(png(k));
            } catch (IOException e) {
                return "";
            }
        });
    }
}
