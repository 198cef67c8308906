// Stand-in for the shop's server: the WordPress shop plug-in's JSON API under /wp-json/v1/appino/
// (it cannot be had). An HTTP server on com.sun.net.httpserver, state in memory (Store) from seed.json,
// plus plain solid-colour PNGs under /images/ and a stand-in payment page under /pay/.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ShopServer {

    public static final String BASE = "/wp-json/v1/appino/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern ONE_ID = Pattern.compile("([^/]+)");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    private ShopServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
    }

    /** Binds 127.0.0.1:port with fresh state read from seed.json (or the file named by -Dshopserver.seed). */
    public static ShopServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        Path seed = Paths.get(System.getProperty("shopserver.seed", "stubs/shop-server/seed.json"));
        Store store = new Store(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ShopServer server = new ShopServer(http, store);
        http.createContext("/", server::handle);
        http.setExecutor(server.executor);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live app options: a test may flip smsOpt, advanceLogin, showUpdateDialog, ... */
    public JsonObject options() {
        return store.options;
    }

    /** The live external pages: a test may blank one. */
    public JsonObject pages() {
        return store.pages;
    }

    /** The update info the app gets: the newest version code and whether the update is forced. */
    public void setUpdateVersion(int code, boolean force) {
        synchronized (store) {
            JsonObject app = store.update.getAsJsonObject("application");
            app.addProperty("last_version_code", code);
            app.addProperty("force_update", force);
        }
    }

    /** The live routes ("GET ads", "GET offers", ...) that answer a server error: a test may fail one. */
    public Set<String> failing() {
        return failing;
    }

    /** How many offers a page of GET offers holds (10 unless set). */
    public void setOffersPerPage(int perPage) {
        synchronized (store) {
            store.offersPerPage = perPage;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("shop-server: listening on http://127.0.0.1:" + port + BASE);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(BASE)) {
                String route = path.substring(BASE.length());
                if (route.endsWith("/")) route = route.substring(0, route.length() - 1);
                JsonElement body;
                try {
                    body = api(ex, ex.getRequestMethod(), route, query(ex.getRequestURI().getRawQuery()));
                } catch (Store.ApiError err) {
                    JsonObject o = Store.status(false, err.getMessage());
                    o.addProperty("msg", err.getMessage());
                    send(ex, err.code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", image(path.substring("/images/".length(), path.length() - 4)));
            } else if (path.startsWith("/pay/")) {
                boolean known = store.pay(path.substring("/pay/".length()));
                send(ex, known ? 200 : 404, "text/html; charset=utf-8", html(known ? "پرداخت انجام شد" : "سفارش پیدا نشد"));
            } else if (path.startsWith("/page/") || path.startsWith("/product/")) {
                send(ex, 200, "text/html; charset=utf-8", html(path.substring(path.indexOf('/', 1) + 1)));
            } else {
                send(ex, 404, "text/html; charset=utf-8", html("not found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject o = Store.status(false, "server error");
            o.addProperty("msg", "server error");
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement api(HttpExchange ex, String method, String route, Map<String, String> q) throws IOException {
        String token = token(ex);
        String id = null;
        int slash = route.indexOf('/');
        String head = slash < 0 ? route : route.substring(0, slash);
        if (slash >= 0) {
            Matcher m = ONE_ID.matcher(route.substring(slash + 1));
            if (!m.matches()) throw new Store.ApiError(404, "no such route");
            id = URLDecoder.decode(m.group(1), "UTF-8");
        }
        String key = method + " " + head + (id == null ? "" : "/{id}");
        if (failing.contains(key)) throw new Store.ApiError(500, "server error");
        switch (key) {
            case "GET options": return store.options;
            case "GET update": return store.update;
            case "GET pages": return store.pages;
            case "GET provinces": return store.provinces;
            case "GET banners/{id}":
                if (id.equals("home")) return store.bannersHome;
                if (id.equals("slider")) return store.bannersSlider;
                break;
            case "GET ads": return store.ads;
            case "GET categories": return store.categories();
            case "GET categories/{id}": return store.category(id);
            case "GET selected-categories": return store.selectedCategories;
            case "GET brands": return store.brands(q.get("cat_id"));
            case "GET filters": return store.filters(q.get("cat_id"));
            case "GET products": return store.queryProducts(q);
            case "GET products/{id}": return store.product(id, true);
            case "GET offers": return store.offers(q.containsKey("page") ? Store.parseInt(q.get("page"), "page") : 1);
            case "GET home-products": return store.homeProducts();
            case "GET comments/{id}": return store.comments(id, q.containsKey("page") ? Store.parseInt(q.get("page"), "page") : 1);
            case "POST comments/{id}": return store.addComment(token, id, json(ex));
            case "POST register": return store.register(json(ex));
            case "POST verify-phone": return store.verifyPhone(json(ex));
            case "POST login": return store.login(json(ex));
            case "POST advance-login": return store.advanceLogin(json(ex));
            case "POST password/{id}":
                if (id.equals("forgot")) return store.forgotPassword(json(ex));
                if (id.equals("change")) return store.changePassword(token, json(ex));
                break;
            case "GET user": return store.userDetails(token);
            case "POST user": return store.updateUser(token, json(ex));
            case "GET wishlist": return store.wishlist(token);
            case "GET wishlist/{id}":
                if (id.equals("check")) return store.wishlistCheck(token, q.get("product_id"));
                break;
            case "POST wishlist": return store.wishlistAdd(token, json(ex));
            case "DELETE wishlist/{id}": return store.wishlistRemove(token, id);
            case "GET cart": return store.cart(token);
            case "POST cart": return store.addToCart(token, json(ex));
            case "PUT cart/{id}": return store.updateCart(token, id, q.get("quantity"));
            case "DELETE cart/{id}": return store.removeFromCart(token, id);
            case "POST checkout": {
                String host = ex.getRequestHeaders().getFirst("Host");
                String url = store.checkout(token, json(ex), "http://" + (host == null ? "127.0.0.1:8089" : host) + "/pay/");
                JsonObject o = new JsonObject();
                o.addProperty("url", url);
                return o;
            }
            case "GET orders": return store.orders(token);
            default:
                break;
        }
        throw new Store.ApiError(404, "no such route");
    }

    /** The session token: header "token", or "Authorization: Bearer <token>". */
    private static String token(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("token");
        if (t == null) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) t = auth.substring("Bearer ".length());
        }
        return t == null || t.trim().isEmpty() ? null : t.trim();
    }

    private static JsonObject json(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        throw new Store.ApiError(400, "body must be a JSON object");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            q.put(k, v);
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] html(String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>" + text
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A small solid-colour PNG; the colour follows from the name, so each image looks different. */
    private byte[] image(String name) throws IOException {
        synchronized (images) {
            byte[] cached = images.get(name);
            if (cached != null) return cached;
            float hue = (name.hashCode() & 0xffff) / 65536f;
            int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, out.toByteArray());
            return out.toByteArray();
        }
    }
}
