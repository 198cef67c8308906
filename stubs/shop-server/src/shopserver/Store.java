// Stand-in for the shop's server-side state (the WordPress shop plug-in's data behind its JSON API):
// catalogue, users, tokens, wishlists, carts, orders and comments, held in memory and seeded from seed.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

final class Store {

    /** An answer other than 200: the HTTP status and the text put under "message" and "msg". */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        final JsonObject data;
        final LinkedHashSet<Integer> wishlist = new LinkedHashSet<>();
        final LinkedHashMap<String, JsonObject> cart = new LinkedHashMap<>();
        final List<JsonObject> orders = new ArrayList<>();

        User(JsonObject data) {
            this.data = data;
        }
    }

    static final String BRAND_TAXONOMY = "pa_brand";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] SERVER_KEYS = {"category_ids", "brand_ids", "grouped_ids", "visits", "tags", "date_created"};

    final JsonObject options;
    JsonObject update;
    /** Offers per page of GET offers. */
    int offersPerPage = 10;
    final JsonObject pages;
    final JsonArray provinces;
    final JsonArray selectedCategories;
    final JsonArray bannersHome;
    final JsonArray bannersSlider;
    final JsonArray ads;
    final String smsCode;
    final String shippingTotal;

    private final LinkedHashMap<Integer, JsonObject> products = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, JsonObject> categories = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, JsonObject> brands = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> terms = new HashMap<>();
    private final Map<String, String> attributeNames = new HashMap<>();
    private final List<Integer> homeProducts = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, JsonObject> pendingRegistrations = new HashMap<>();
    private final Set<String> pendingLogins = new HashSet<>();
    private final Map<Integer, List<JsonObject>> comments = new HashMap<>();
    private int nextOrderNumber = 1000;

    Store(String seedText) {
        JsonObject seed = JsonParser.parseString(seedText).getAsJsonObject();
        options = seed.getAsJsonObject("options");
        update = seed.getAsJsonObject("update");
        pages = seed.getAsJsonObject("pages");
        provinces = seed.getAsJsonArray("provinces");
        selectedCategories = seed.getAsJsonArray("selectedCategories");
        bannersHome = seed.getAsJsonArray("bannersHome");
        bannersSlider = seed.getAsJsonArray("bannersSlider");
        ads = seed.getAsJsonArray("ads");
        smsCode = str(seed, "smsCode");
        shippingTotal = seed.has("shippingTotal") ? str(seed, "shippingTotal") : "0";

        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            categories.put(c.get("term_id").getAsInt(), c);
        }
        for (JsonElement e : seed.getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            b.addProperty("taxonomy", BRAND_TAXONOMY);
            brands.put(b.get("term_id").getAsInt(), b);
        }
        for (JsonElement e : seed.getAsJsonArray("attributes")) {
            JsonObject a = e.getAsJsonObject();
            String slug = str(a, "slug");
            attributeNames.put(slug, str(a, "name"));
            for (JsonElement t : a.getAsJsonArray("terms")) {
                JsonObject term = t.getAsJsonObject();
                term.addProperty("taxonomy", slug);
                terms.put(term.get("term_id").getAsInt(), term);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = normaliseProduct(e.getAsJsonObject());
            products.put(p.get("product_id").getAsInt(), p);
        }
        for (JsonElement e : seed.getAsJsonArray("homeProducts")) {
            homeProducts.add(e.getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            comments.computeIfAbsent(c.get("product_id").getAsInt(), k -> new ArrayList<>()).add(c);
        }
        for (JsonObject p : products.values()) {
            recomputeRating(p);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject data = e.getAsJsonObject();
            User u = new User(data);
            if (data.has("wishlist")) {
                for (JsonElement id : data.remove("wishlist").getAsJsonArray()) {
                    u.wishlist.add(id.getAsInt());
                }
            }
            if (data.has("token")) {
                tokens.put(data.remove("token").getAsString(), u);
            }
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            User u = findUser(str(o, "user"));
            List<JsonObject> lines = new ArrayList<>();
            for (JsonElement l : o.getAsJsonArray("lines")) {
                JsonObject line = l.getAsJsonObject();
                lines.add(cartLine(line.get("productId").getAsInt(), line.get("variation_id").getAsInt(),
                        line.get("quantity").getAsInt()));
            }
            JsonObject billing = u.data.getAsJsonObject("billing");
            JsonObject order = buildOrder(str(o, "number"), str(o, "status"), str(o, "date_created"), lines, billing, billing);
            u.orders.add(order);
            nextOrderNumber = Math.max(nextOrderNumber, Integer.parseInt(str(o, "number")) + 1);
        }
    }

    // ---------------------------------------------------------------- catalogue

    /** Turns a seed product into the app's Product shape, keeping the server-only keys beside it. */
    private JsonObject normaliseProduct(JsonObject p) {
        int id = p.get("product_id").getAsInt();
        String type = p.has("type") ? str(p, "type") : "simple";
        p.addProperty("type", type);
        defaultTo(p, "price", "");
        defaultTo(p, "regular_price", str(p, "price"));
        defaultTo(p, "date_on_sale_from", "");
        defaultTo(p, "date_on_sale_to", "");
        defaultTo(p, "description", "");
        defaultTo(p, "external_url", "");
        defaultTo(p, "button_text", "");
        defaultTo(p, "date_created", "2024-01-01T00:00:00");
        defaultTo(p, "permalink", "http://127.0.0.1:8089/product/" + id);
        if (!p.has("on_sale")) p.addProperty("on_sale", false);
        if (!p.has("in_stock")) p.addProperty("in_stock", true);
        if (!p.has("manage_stock")) p.addProperty("manage_stock", false);
        if (!p.has("stock_quantity")) p.addProperty("stock_quantity", 0);
        if (!p.has("total_sales")) p.addProperty("total_sales", 0);
        if (!p.has("visits")) p.addProperty("visits", 0);
        if (!p.has("related_ids")) p.add("related_ids", new JsonArray());
        if (!p.has("tags")) p.add("tags", new JsonArray());

        JsonArray cats = new JsonArray();
        for (JsonElement c : array(p, "category_ids")) {
            JsonObject cat = categories.get(c.getAsInt());
            JsonObject ref = new JsonObject();
            ref.addProperty("term_id", cat.get("term_id").getAsInt());
            ref.addProperty("name", str(cat, "name"));
            ref.addProperty("parent", cat.get("parent").getAsInt());
            cats.add(ref);
        }
        p.add("categories", cats);

        JsonArray productBrands = new JsonArray();
        for (JsonElement b : array(p, "brand_ids")) {
            productBrands.add(brands.get(b.getAsInt()).deepCopy());
        }
        p.add("brands", productBrands);

        JsonArray attributes = new JsonArray();
        for (JsonElement a : array(p, "attributes")) {
            JsonObject seedAttr = a.getAsJsonObject();
            String slug = str(seedAttr, "slug");
            JsonObject attr = new JsonObject();
            attr.addProperty("name", attributeNames.get(slug));
            attr.addProperty("slug", slug);
            attr.addProperty("variation", seedAttr.has("variation") && seedAttr.get("variation").getAsBoolean());
            JsonArray opts = new JsonArray();
            for (JsonElement t : seedAttr.getAsJsonArray("options")) {
                opts.add(terms.get(t.getAsInt()).deepCopy());
            }
            attr.add("options", opts);
            attributes.add(attr);
        }
        p.add("attributes", attributes);

        if (type.equals("variable")) {
            JsonArray variations = p.getAsJsonArray("variations");
            boolean anyOnSale = false;
            JsonObject cheapest = null;
            for (JsonElement ve : variations) {
                JsonObject v = ve.getAsJsonObject();
                defaultTo(v, "price", "");
                defaultTo(v, "regular_price", str(v, "price"));
                defaultTo(v, "date_on_sale_from", "");
                defaultTo(v, "date_on_sale_to", "");
                if (!v.has("on_sale")) v.addProperty("on_sale", false);
                if (!v.has("manage_stock")) v.addProperty("manage_stock", false);
                if (!v.has("stock_quantity")) v.addProperty("stock_quantity", 0);
                if (!v.has("image")) {
                    JsonArray img = new JsonArray();
                    img.add(p.getAsJsonArray("images").get(0).deepCopy());
                    v.add("image", img);
                }
                JsonArray vAttrs = new JsonArray();
                for (JsonElement va : v.getAsJsonArray("attributes")) {
                    JsonObject seedVa = va.getAsJsonObject();
                    JsonObject out = new JsonObject();
                    out.addProperty("slug", str(seedVa, "slug"));
                    out.add("option", terms.get(seedVa.get("option").getAsInt()).deepCopy());
                    vAttrs.add(out);
                }
                v.add("attributes", vAttrs);
                anyOnSale |= v.get("on_sale").getAsBoolean();
                if (!str(v, "price").isEmpty()
                        && (cheapest == null || parsePrice(str(v, "price")) < parsePrice(str(cheapest, "price")))) {
                    cheapest = v;
                }
            }
            p.addProperty("on_sale", anyOnSale);
            if (cheapest != null) {
                p.addProperty("price", str(cheapest, "price"));
                p.addProperty("regular_price", str(cheapest, "regular_price"));
            }
        } else {
            // The app takes a non-null variations list for a variable product.
            p.remove("variations");
        }
        return p;
    }

    /** The product as the app reads it: server-only keys dropped, grouped children filled in. */
    JsonObject productOut(JsonObject p) {
        JsonObject out = p.deepCopy();
        for (String k : SERVER_KEYS) {
            out.remove(k);
        }
        if (str(p, "type").equals("grouped")) {
            JsonArray children = new JsonArray();
            for (JsonElement id : array(p, "grouped_ids")) {
                children.add(productOut(products.get(id.getAsInt())));
            }
            out.add("grouped_products", children);
        }
        return out;
    }

    private JsonArray productsOut(List<JsonObject> list) {
        JsonArray arr = new JsonArray();
        for (JsonObject p : list) {
            arr.add(productOut(p));
        }
        return arr;
    }

    synchronized JsonObject product(String id, boolean visit) {
        JsonObject p = null;
        try {
            p = products.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (p == null) throw new ApiError(404, "product not found");
        if (visit) p.addProperty("visits", p.get("visits").getAsInt() + 1);
        return productOut(p);
    }

    synchronized JsonArray homeProducts() {
        List<JsonObject> list = new ArrayList<>();
        for (int id : homeProducts) {
            if (products.containsKey(id)) list.add(products.get(id));
        }
        return productsOut(list);
    }

    /** Effective price: simple/external the price, variable the cheapest variation, grouped the cheapest child. */
    long effectivePrice(JsonObject p) {
        String type = str(p, "type");
        long best = -1;
        if (type.equals("variable")) {
            for (JsonElement v : p.getAsJsonArray("variations")) {
                String price = str(v.getAsJsonObject(), "price");
                if (!price.isEmpty() && (best < 0 || parsePrice(price) < best)) best = parsePrice(price);
            }
        } else if (type.equals("grouped")) {
            for (JsonElement id : array(p, "grouped_ids")) {
                JsonObject child = products.get(id.getAsInt());
                String price = str(child, "price");
                if (!price.isEmpty() && (best < 0 || parsePrice(price) < best)) best = parsePrice(price);
            }
        } else {
            best = parsePrice(str(p, "price"));
        }
        return Math.max(best, 0);
    }

    private boolean onSale(JsonObject p) {
        if (str(p, "type").equals("variable")) {
            for (JsonElement v : p.getAsJsonArray("variations")) {
                if (v.getAsJsonObject().get("on_sale").getAsBoolean()) return true;
            }
            return false;
        }
        return p.get("on_sale").getAsBoolean();
    }

    // ---------------------------------------------------------------- categories, brands, filters

    private JsonObject categoryTree(JsonObject c) {
        JsonObject out = c.deepCopy();
        int id = c.get("term_id").getAsInt();
        defaultTo(out, "image", "");
        JsonArray sub = new JsonArray();
        for (JsonObject child : categories.values()) {
            if (child.get("parent").getAsInt() == id) sub.add(categoryTree(child));
        }
        // Always an array: the category screens hand each sub-category's "sub" straight to an adapter.
        out.add("sub", sub);
        if (!c.has("count")) out.addProperty("count", productsInCategories(descendants(List.of(id))).size());
        return out;
    }

    synchronized JsonArray categories() {
        JsonArray arr = new JsonArray();
        for (JsonObject c : categories.values()) {
            if (c.get("parent").getAsInt() == 0) arr.add(categoryTree(c));
        }
        return arr;
    }

    synchronized JsonObject category(String id) {
        JsonObject c = null;
        try {
            c = categories.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (c == null) throw new ApiError(404, "category not found");
        return categoryTree(c);
    }

    /** The given category ids and all their descendants. */
    private Set<Integer> descendants(List<Integer> ids) {
        Set<Integer> all = new HashSet<>(ids);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject c : categories.values()) {
                if (all.contains(c.get("parent").getAsInt()) && all.add(c.get("term_id").getAsInt())) grew = true;
            }
        }
        return all;
    }

    private static boolean inCategories(JsonObject p, Set<Integer> catIds) {
        for (JsonElement c : array(p, "category_ids")) {
            if (catIds.contains(c.getAsInt())) return true;
        }
        return false;
    }

    private List<JsonObject> productsInCategories(Set<Integer> catIds) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (inCategories(p, catIds)) list.add(p);
        }
        return list;
    }

    /** Products of category catId and its descendants; 0 means the whole catalogue. */
    private List<JsonObject> productsOfCategory(int catId) {
        if (catId == 0) return new ArrayList<>(products.values());
        return productsInCategories(descendants(List.of(catId)));
    }

    private JsonArray distinctBrands(List<JsonObject> list) {
        TreeMap<Integer, JsonObject> found = new TreeMap<>();
        for (JsonObject p : list) {
            for (JsonElement b : array(p, "brand_ids")) {
                found.put(b.getAsInt(), brands.get(b.getAsInt()));
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject b : found.values()) {
            arr.add(b.deepCopy());
        }
        return arr;
    }

    synchronized JsonArray brands(String catId) {
        if (catId == null) {
            JsonArray arr = new JsonArray();
            for (JsonObject b : brands.values()) {
                arr.add(b.deepCopy());
            }
            return arr;
        }
        return distinctBrands(productsOfCategory(parseInt(catId, "cat_id")));
    }

    /** Attribute filters of a category: every attribute taxonomy with the union of its options. */
    synchronized JsonArray filters(String catId) {
        LinkedHashMap<String, LinkedHashMap<Integer, JsonObject>> bySlug = new LinkedHashMap<>();
        for (JsonObject p : productsOfCategory(catId == null ? 0 : parseInt(catId, "cat_id"))) {
            for (JsonElement a : p.getAsJsonArray("attributes")) {
                JsonObject attr = a.getAsJsonObject();
                LinkedHashMap<Integer, JsonObject> values = bySlug.computeIfAbsent(str(attr, "slug"), k -> new LinkedHashMap<>());
                for (JsonElement o : attr.getAsJsonArray("options")) {
                    JsonObject opt = o.getAsJsonObject();
                    JsonObject value = new JsonObject();
                    value.addProperty("term_id", opt.get("term_id").getAsInt());
                    value.addProperty("name", str(opt, "name"));
                    value.addProperty("taxonomy", str(opt, "taxonomy"));
                    values.putIfAbsent(opt.get("term_id").getAsInt(), value);
                }
            }
        }
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, LinkedHashMap<Integer, JsonObject>> e : bySlug.entrySet()) {
            if (e.getKey().equals(BRAND_TAXONOMY)) continue;
            JsonObject f = new JsonObject();
            f.addProperty("name", attributeNames.get(e.getKey()));
            f.addProperty("slug", e.getKey());
            JsonArray values = new JsonArray();
            for (JsonObject v : e.getValue().values()) {
                values.add(v);
            }
            f.add("filterValues", values);
            arr.add(f);
        }
        return arr;
    }

    // ---------------------------------------------------------------- product queries

    /** GET products: filter, sort and page the catalogue (all query values optional). */
    synchronized JsonObject queryProducts(Map<String, String> q) {
        List<JsonObject> base = new ArrayList<>();
        List<Integer> catIds = intList(q.get("category"));
        Set<Integer> catSet = catIds.isEmpty() ? null : descendants(catIds);
        String search = normalise(q.getOrDefault("search", "")).trim();
        List<Integer> include = q.containsKey("include") ? intList(q.get("include")) : null;
        Set<String> tags = new HashSet<>();
        if (q.get("tags") != null && !q.get("tags").trim().isEmpty()) {
            for (String t : q.get("tags").split(",")) {
                tags.add(t.trim());
            }
        }
        for (JsonObject p : products.values()) {
            if (catSet != null && !inCategories(p, catSet)) continue;
            if (!search.isEmpty() && !normalise(str(p, "name")).contains(search)
                    && !normalise(str(p, "description")).contains(search)) continue;
            if (include != null && !include.contains(p.get("product_id").getAsInt())) continue;
            if (!tags.isEmpty()) {
                boolean any = false;
                for (JsonElement t : array(p, "tags")) {
                    any |= tags.contains(t.getAsString());
                }
                if (!any) continue;
            }
            base.add(p);
        }

        // Brands and the price ceiling come from the set before the narrowing filters, so the
        // brand list and the price slider keep their bounds while the user filters.
        JsonArray foundBrands = distinctBrands(base);
        long maxPrice = 0;
        for (JsonObject p : base) {
            maxPrice = Math.max(maxPrice, effectivePrice(p));
        }

        JsonArray filterParams = new JsonArray();
        String filters = q.get("filters");
        if (filters != null && !filters.trim().isEmpty()) {
            try {
                filterParams = JsonParser.parseString(filters).getAsJsonArray();
            } catch (RuntimeException ex) {
                throw new ApiError(400, "bad filters");
            }
        }
        List<Long> range = null;
        if (q.get("price_range") != null) {
            range = new ArrayList<>();
            for (String s : splitList(q.get("price_range"))) {
                range.add(parsePrice(s));
            }
            if (range.size() != 2) throw new ApiError(400, "bad price_range");
        }
        boolean inStockOnly = "1".equals(q.get("in_stock"));
        boolean onSaleOnly = "true".equalsIgnoreCase(q.get("on_sale"));

        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : base) {
            if (!matchesFilters(p, filterParams)) continue;
            long price = effectivePrice(p);
            if (range != null && (price < range.get(0) || price > range.get(1))) continue;
            if (inStockOnly && !p.get("in_stock").getAsBoolean()) continue;
            if (onSaleOnly && !onSale(p)) continue;
            list.add(p);
        }

        sortProducts(list, q.getOrDefault("sort", "NEWEST"), q.get("order"));

        int perPage = q.containsKey("per_page") ? Math.max(1, parseInt(q.get("per_page"), "per_page")) : 10;
        int page = q.containsKey("page") ? Math.max(1, parseInt(q.get("page"), "page")) : 1;
        JsonObject res = page(list, page, perPage);
        res.addProperty("maxPrice", String.valueOf(maxPrice));
        res.add("brands", foundBrands);
        return res;
    }

    private JsonObject page(List<JsonObject> list, int page, int perPage) {
        int total = list.size();
        int from = Math.min(total, (page - 1) * perPage);
        int to = Math.min(total, page * perPage);
        JsonObject res = new JsonObject();
        res.add("products", productsOut(list.subList(from, to)));
        res.addProperty("pages", (total + perPage - 1) / perPage);
        res.addProperty("totalCount", total);
        return res;
    }

    /** Every filter param must match (AND); within one param any of its ids matches (OR). */
    private boolean matchesFilters(JsonObject p, JsonArray filterParams) {
        for (JsonElement fe : filterParams) {
            JsonObject f = fe.getAsJsonObject();
            String slug = str(f, "slug");
            Set<Integer> ids = new HashSet<>();
            for (JsonElement id : array(f, "ids")) {
                ids.add(id.getAsInt());
            }
            if (ids.isEmpty()) continue;
            boolean match = false;
            if (slug.equals(BRAND_TAXONOMY)) {
                for (JsonElement b : array(p, "brand_ids")) {
                    match |= ids.contains(b.getAsInt());
                }
            } else {
                for (JsonElement a : p.getAsJsonArray("attributes")) {
                    JsonObject attr = a.getAsJsonObject();
                    if (!str(attr, "slug").equals(slug)) continue;
                    for (JsonElement o : attr.getAsJsonArray("options")) {
                        match |= ids.contains(o.getAsJsonObject().get("term_id").getAsInt());
                    }
                }
            }
            if (!match) return false;
        }
        return true;
    }

    private void sortProducts(List<JsonObject> list, String sort, String order) {
        Comparator<JsonObject> key;
        boolean descending;
        switch (sort) {
            case "ALPHABETICAL":
                key = Comparator.comparing(p -> alphabetKey(str(p, "name")));
                descending = false;
                break;
            case "BEST_SELLS":
                key = Comparator.comparingInt(p -> p.get("total_sales").getAsInt());
                descending = true;
                break;
            case "MOST_EXPENSIVE":
                key = Comparator.comparingLong(this::effectivePrice);
                descending = true;
                break;
            case "CHEAPEST":
                key = Comparator.comparingLong(this::effectivePrice);
                descending = false;
                break;
            case "MOST_POPULAR":
                key = Comparator.<JsonObject>comparingDouble(p -> Double.parseDouble(str(p, "average_rating")))
                        .thenComparingInt(p -> p.get("rating_count").getAsInt());
                descending = true;
                break;
            case "MOST_VISITED":
                key = Comparator.comparingInt(p -> p.get("visits").getAsInt());
                descending = true;
                break;
            case "NEWEST":
                key = Comparator.<JsonObject, String>comparing(p -> str(p, "date_created"))
                        .thenComparingInt(p -> p.get("product_id").getAsInt());
                descending = true;
                break;
            default:
                throw new ApiError(400, "unknown sort " + sort);
        }
        if ("ASC".equalsIgnoreCase(order)) descending = false;
        if ("DESC".equalsIgnoreCase(order)) descending = true;
        list.sort(descending ? key.reversed() : key);
    }

    /** GET offers: products on sale now and in stock, the soonest-ending sale first, offersPerPage (10) a page. */
    synchronized JsonObject offers(int page) {
        List<JsonObject> list = new ArrayList<>();
        Map<JsonObject, String> ends = new HashMap<>();
        for (JsonObject p : products.values()) {
            if (!p.get("in_stock").getAsBoolean()) continue;
            String end = null;
            if (str(p, "type").equals("variable")) {
                for (JsonElement ve : p.getAsJsonArray("variations")) {
                    JsonObject v = ve.getAsJsonObject();
                    if (v.get("on_sale").getAsBoolean() && saleStarted(str(v, "date_on_sale_from"))) {
                        String e = endKey(str(v, "date_on_sale_to"));
                        if (end == null || e.compareTo(end) < 0) end = e;
                    }
                }
            } else if (p.get("on_sale").getAsBoolean() && saleStarted(str(p, "date_on_sale_from"))) {
                end = endKey(str(p, "date_on_sale_to"));
            }
            if (end != null) {
                list.add(p);
                ends.put(p, end);
            }
        }
        list.sort(Comparator.comparing(ends::get));
        JsonObject res = page(list, Math.max(1, page), offersPerPage);
        res.addProperty("maxPrice", "0");
        res.add("brands", new JsonArray());
        return res;
    }

    private static String endKey(String date) {
        return date.isEmpty() ? "9999" : date;
    }

    private static boolean saleStarted(String from) {
        if (from.isEmpty()) return true;
        try {
            return !LocalDateTime.parse(from.replace(' ', 'T'), ISO).isAfter(LocalDateTime.now());
        } catch (DateTimeParseException ex) {
            return true;
        }
    }

    // ---------------------------------------------------------------- comments

    private void recomputeRating(JsonObject p) {
        int count = 0;
        int sum = 0;
        for (JsonObject c : comments.getOrDefault(p.get("product_id").getAsInt(), List.of())) {
            if (isApproved(c) && !str(c, "rate").isEmpty()) {
                count++;
                sum += Integer.parseInt(str(c, "rate"));
            }
        }
        p.addProperty("rating_count", count);
        p.addProperty("average_rating", count == 0 ? "0" : String.format(Locale.ROOT, "%.2f", (double) sum / count));
    }

    private static boolean isApproved(JsonObject c) {
        return !c.has("approved") || c.get("approved").getAsBoolean();
    }

    synchronized JsonObject comments(String productId, int page) {
        JsonObject p = products.get(parseInt(productId, "product id"));
        if (p == null) throw new ApiError(404, "product not found");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments.getOrDefault(p.get("product_id").getAsInt(), List.of())) {
            if (isApproved(c)) list.add(c);
        }
        list.sort(Comparator.comparing((JsonObject c) -> str(c, "comment_date")).reversed());
        int perPage = 10;
        int from = Math.min(list.size(), (Math.max(1, page) - 1) * perPage);
        int to = Math.min(list.size(), Math.max(1, page) * perPage);
        JsonArray arr = new JsonArray();
        for (JsonObject c : list.subList(from, to)) {
            JsonObject out = new JsonObject();
            out.addProperty("comment_author", str(c, "comment_author"));
            out.addProperty("comment_content", str(c, "comment_content"));
            out.addProperty("comment_date", str(c, "comment_date"));
            out.addProperty("rate", str(c, "rate"));
            arr.add(out);
        }
        JsonObject res = new JsonObject();
        res.add("comments", arr);
        res.addProperty("pages", (list.size() + perPage - 1) / perPage);
        return res;
    }

    synchronized JsonObject addComment(String token, String productId, JsonObject body) {
        User u = user(token);
        JsonObject p = products.get(parseInt(productId, "product id"));
        if (p == null) throw new ApiError(404, "product not found");
        String content = str(body, "content").trim();
        int rate = body.has("rate") ? body.get("rate").getAsInt() : 0;
        if (content.isEmpty()) throw new ApiError(400, "comment is empty");
        if (rate < 1 || rate > 5) throw new ApiError(400, "rate must be 1 to 5");
        JsonObject c = new JsonObject();
        c.addProperty("product_id", p.get("product_id").getAsInt());
        c.addProperty("comment_author", displayName(u));
        c.addProperty("comment_content", content);
        c.addProperty("comment_date", LocalDateTime.now().format(PLAIN));
        c.addProperty("rate", String.valueOf(rate));
        c.addProperty("approved", true);
        comments.computeIfAbsent(p.get("product_id").getAsInt(), k -> new ArrayList<>()).add(c);
        recomputeRating(p);
        return status(true, "comment saved");
    }

    // ---------------------------------------------------------------- users and tokens

    private User user(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new ApiError(403, "sign in again");
        return u;
    }

    /** Finds a user by email (any case), username or phone. */
    private User findUser(String key) {
        if (key == null || key.trim().isEmpty()) return null;
        String k = key.trim();
        for (User u : users) {
            if (k.equalsIgnoreCase(str(u.data, "email")) || k.equals(str(u.data, "username"))
                    || k.equals(str(u.data, "phone"))) return u;
        }
        return null;
    }

    private String issueToken(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return token;
    }

    private static String displayName(User u) {
        String name = (str(u.data, "firstName") + " " + str(u.data, "lastName")).trim();
        return name.isEmpty() ? str(u.data, "username") : name;
    }

    private User createUser(String email, String phone, String password) {
        JsonObject data = new JsonObject();
        String username = !email.isEmpty() ? email.substring(0, Math.max(1, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'))) : phone;
        data.addProperty("username", username);
        data.addProperty("email", email);
        data.addProperty("password", password);
        data.addProperty("phone", phone);
        data.addProperty("firstName", "");
        data.addProperty("lastName", "");
        JsonObject billing = new JsonObject();
        for (String k : new String[]{"firstName", "lastName", "city", "address", "postCode", "province"}) {
            billing.addProperty(k, "");
        }
        billing.addProperty("phone", phone);
        billing.addProperty("email", email);
        data.add("billing", billing);
        User u = new User(data);
        users.add(u);
        return u;
    }

    private static JsonObject tokenResponse(boolean status, String message, String token) {
        JsonObject o = status(status, message);
        o.addProperty("token", token);
        return o;
    }

    synchronized JsonObject register(JsonObject body) {
        String email = str(body, "email").trim();
        String phone = str(body, "phone").trim();
        String password = str(body, "password");
        if (email.isEmpty() || password.isEmpty()) throw new ApiError(400, "email and password are required");
        if (findUser(email) != null) throw new ApiError(400, "email exists");
        if (!phone.isEmpty() && findUser(phone) != null) throw new ApiError(400, "phone exists");
        if (options.get("smsOpt").getAsBoolean()) {
            if (phone.isEmpty()) throw new ApiError(400, "phone is required");
            pendingRegistrations.put(phone, body);
            // The code is not sent by SMS: it is only printed to standard output, and it is the
            // same seeded smsCode for every phone and every request. Any code check in this stub
            // therefore succeeds with that one fixed value.
            System.out.println("shop-server: SMS code for " + phone + ": " + smsCode);
            return tokenResponse(true, "code sent", "");
        }
        User u = createUser(email, phone, password);
        return tokenResponse(true, "registered", issueToken(u));
    }

    synchronized JsonObject verifyPhone(JsonObject body) {
        String phone = str(body, "phone").trim();
        JsonObject reg = pendingRegistrations.get(phone);
        if (reg == null) throw new ApiError(400, "no registration waits for this phone");
        if (!smsCode.equals(str(body, "code").trim())) throw new ApiError(400, "wrong code");
        pendingRegistrations.remove(phone);
        if (findUser(str(reg, "email")) != null) throw new ApiError(400, "email exists");
        User u = createUser(str(reg, "email").trim(), phone, str(reg, "password"));
        return tokenResponse(true, "registered", issueToken(u));
    }

    synchronized JsonObject login(JsonObject body) {
        User u = findUser(str(body, "user"));
        String password = str(body, "password");
        if (u == null || password.isEmpty() || !password.equals(str(u.data, "password"))) {
            throw new ApiError(401, "wrong credentials");
        }
        return tokenResponse(true, "welcome", issueToken(u));
    }

    synchronized JsonObject advanceLogin(JsonObject body) {
        String phone = str(body, "phone").trim();
        String code = str(body, "code").trim();
        if (phone.isEmpty()) throw new ApiError(400, "phone is required");
        if (code.isEmpty()) {
            pendingLogins.add(phone);
            // As in register, no SMS goes out: the fixed seeded code is printed to standard
            // output, and asking again for the same phone only leaves it in pendingLogins.
            System.out.println("shop-server: SMS code for " + phone + ": " + smsCode);
            return tokenResponse(true, "code sent", "");
        }
        if (!pendingLogins.contains(phone)) throw new ApiError(400, "ask for a code first");
        if (!smsCode.equals(code)) throw new ApiError(400, "wrong code");
        pendingLogins.remove(phone);
        User u = findUser(phone);
        if (u == null) u = createUser("", phone, "");
        return tokenResponse(true, "welcome", issueToken(u));
    }

    synchronized JsonObject forgotPassword(JsonObject body) {
        String email = str(body, "email").trim();
        User u = findUser(email);
        if (email.isEmpty() || u == null || !email.equalsIgnoreCase(str(u.data, "email"))) {
            throw new ApiError(404, "no such user");
        }
        // This stub only answers with the message. No mail is sent, no reset key is made and the
        // user's data stays unchanged, whereas WordPress's lost-password flow emails the user a
        // reset link.
        JsonObject o = new JsonObject();
        o.addProperty("msg", "reset link sent");
        return o;
    }

    synchronized JsonObject changePassword(String token, JsonObject body) {
        User u = user(token);
        String current = first(body, "current_password", "currentPass", "currentPassword", "old_password");
        String next = first(body, "new_password", "newPass", "newPassword");
        if (!current.equals(str(u.data, "password"))) throw new ApiError(400, "current password is wrong");
        if (next.isEmpty()) throw new ApiError(400, "new password is empty");
        u.data.addProperty("password", next);
        JsonObject o = new JsonObject();
        o.addProperty("msg", "password changed");
        return o;
    }

    private JsonElement provinceObject(String slug) {
        for (JsonElement e : provinces) {
            if (str(e.getAsJsonObject(), "slug").equals(slug)) return e.deepCopy();
        }
        return null;
    }

    /** An address for the app: province slug turned into {name, slug} (absent when unknown). */
    private JsonObject addressOut(JsonObject a) {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"firstName", "lastName", "phone", "email", "city", "address", "postCode"}) {
            out.addProperty(k, str(a, k));
        }
        JsonElement province = provinceObject(str(a, "province"));
        if (province != null) out.add("province", province);
        return out;
    }

    synchronized JsonObject userDetails(String token) {
        User u = user(token);
        JsonObject out = new JsonObject();
        for (String k : new String[]{"username", "firstName", "lastName", "email", "phone"}) {
            out.addProperty(k, str(u.data, k));
        }
        out.add("billing", addressOut(u.data.getAsJsonObject("billing")));
        return out;
    }

    synchronized JsonObject updateUser(String token, JsonObject body) {
        User u = user(token);
        JsonObject billing = u.data.getAsJsonObject("billing");
        if (body.has("email") && !body.get("email").isJsonNull()) {
            User other = findUser(str(body, "email"));
            if (other != null && other != u) throw new ApiError(400, "email exists");
        }
        for (String k : new String[]{"firstName", "lastName", "email"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) {
                u.data.addProperty(k, str(body, k));
                billing.addProperty(k, str(body, k));
            }
        }
        if (body.has("phone") && !body.get("phone").isJsonNull()) billing.addProperty("phone", str(body, "phone"));
        for (String k : new String[]{"address", "city", "province"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) billing.addProperty(k, str(body, k));
        }
        if (body.has("postcode") && !body.get("postcode").isJsonNull()) billing.addProperty("postCode", str(body, "postcode"));
        return status(true, "saved");
    }

    // ---------------------------------------------------------------- wishlist

    synchronized JsonObject wishlist(String token) {
        User u = user(token);
        JsonArray values = new JsonArray();
        for (int id : u.wishlist) {
            JsonObject v = new JsonObject();
            v.add("product", productOut(products.get(id)));
            v.addProperty("is_removing", false);
            values.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", values.size());
        o.add("values", values);
        return o;
    }

    private static JsonObject wishResponse(int status, String notice) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("notice", notice);
        return o;
    }

    synchronized JsonObject wishlistCheck(String token, String productId) {
        User u = user(token);
        return wishResponse(u.wishlist.contains(parseInt(productId, "product_id")) ? 1 : 0, "");
    }

    synchronized JsonObject wishlistAdd(String token, JsonObject body) {
        User u = user(token);
        String id = first(body, "product_id", "productId");
        JsonObject p = id.isEmpty() ? null : products.get(parseInt(id, "product_id"));
        if (p == null) throw new ApiError(404, "product not found");
        u.wishlist.add(p.get("product_id").getAsInt());
        return wishResponse(1, "added");
    }

    synchronized JsonObject wishlistRemove(String token, String productId) {
        User u = user(token);
        return u.wishlist.remove(parseInt(productId, "product id")) ? wishResponse(1, "removed") : wishResponse(0, "not in list");
    }

    // ---------------------------------------------------------------- cart

    /** A cart line in the app's Cart shape; the variation's options picked by its own attributes. */
    private JsonObject cartLine(int productId, int variationId, int quantity) {
        JsonObject p = products.get(productId);
        JsonObject variation = findVariation(p, variationId);
        TreeMap<String, String> selected = new TreeMap<>();
        JsonArray cartVariations = new JsonArray();
        if (variation != null) {
            for (JsonElement va : variation.getAsJsonArray("attributes")) {
                JsonObject a = va.getAsJsonObject();
                JsonObject option = a.getAsJsonObject("option");
                selected.put("attribute_" + str(a, "slug"), str(option, "slug"));
                JsonObject cv = new JsonObject();
                cv.addProperty("slug", str(a, "slug"));
                cv.addProperty("name", attributeNames.getOrDefault(str(a, "slug"), str(a, "slug")));
                cv.addProperty("value", str(option, "name"));
                cartVariations.add(cv);
            }
        }
        JsonObject line = new JsonObject();
        line.addProperty("key", md5(productId + "_" + variationId + "_" + selected));
        line.addProperty("productId", productId);
        line.addProperty("variation_id", variationId);
        line.addProperty("quantity", quantity);
        line.addProperty("selectedVariations", variation == null ? "" : cartVariations.toString());
        JsonObject image = new JsonObject();
        JsonArray images = variation != null ? variation.getAsJsonArray("image") : p.getAsJsonArray("images");
        // A product or variation without images gives an empty src.
        image.addProperty("src", images.size() == 0 ? "" : str(images.get(0).getAsJsonObject(), "src"));
        line.add("productImage", image);
        return line;
    }

    private static JsonObject findVariation(JsonObject p, int variationId) {
        if (variationId == 0 || !p.has("variations")) return null;
        for (JsonElement v : p.getAsJsonArray("variations")) {
            if (v.getAsJsonObject().get("variation_id").getAsInt() == variationId) return v.getAsJsonObject();
        }
        return null;
    }

    private static String linePrice(JsonObject p, JsonObject variation) {
        return str(variation != null ? variation : p, "price");
    }

    synchronized JsonObject cart(String token) {
        User u = user(token);
        JsonArray lines = new JsonArray();
        for (JsonObject line : u.cart.values()) {
            JsonObject out = line.deepCopy();
            out.add("product", productOut(products.get(line.get("productId").getAsInt())));
            lines.add(out);
        }
        JsonObject o = new JsonObject();
        o.add("cartItemList", lines);
        return o;
    }

    /** POST cart: adds every valid item (an existing line grows); a refused item sets status false. */
    synchronized JsonObject addToCart(String token, JsonObject body) {
        User u = user(token);
        String error = null;
        for (JsonElement e : array(body, "products")) {
            JsonObject item = e.getAsJsonObject();
            int productId = item.has("productId") ? item.get("productId").getAsInt() : 0;
            int variationId = item.has("variationId") ? item.get("variationId").getAsInt() : 0;
            int quantity = item.has("quantity") ? item.get("quantity").getAsInt() : 1;
            JsonObject p = products.get(productId);
            String refused = null;
            JsonObject variation = null;
            if (p == null) {
                refused = "product not found";
            } else if (!str(p, "type").equals("simple") && !str(p, "type").equals("variable")) {
                refused = "this product cannot be bought here";
            } else if (str(p, "type").equals("variable") && (variation = findVariation(p, variationId)) == null) {
                refused = "choose the product's options";
            } else if (str(p, "type").equals("simple") && variationId != 0) {
                refused = "this product has no options";
            } else if (!p.get("in_stock").getAsBoolean()) {
                refused = "out of stock";
            } else if (linePrice(p, variation).isEmpty()) {
                refused = "this product has no price";
            } else if (quantity < 1) {
                refused = "bad quantity";
            }
            if (refused == null) {
                JsonObject line = cartLine(productId, variationId, quantity);
                JsonObject existing = u.cart.get(str(line, "key"));
                int total = quantity + (existing == null ? 0 : existing.get("quantity").getAsInt());
                JsonObject stockHolder = variation != null && variation.get("manage_stock").getAsBoolean() ? variation : p;
                if (stockHolder.get("manage_stock").getAsBoolean() && total > stockHolder.get("stock_quantity").getAsInt()) {
                    refused = "not enough stock";
                } else if (existing != null) {
                    existing.addProperty("quantity", total);
                } else {
                    u.cart.put(str(line, "key"), line);
                }
            }
            if (refused != null && error == null) error = refused;
        }
        return error == null ? status(true, "added to cart") : status(false, error);
    }

    synchronized JsonObject updateCart(String token, String key, String quantity) {
        User u = user(token);
        JsonObject line = u.cart.get(key);
        if (line == null) return status(false, "not in cart");
        int q = parseInt(quantity, "quantity");
        if (q <= 0) {
            u.cart.remove(key);
            return status(true, "removed");
        }
        JsonObject p = products.get(line.get("productId").getAsInt());
        JsonObject variation = findVariation(p, line.get("variation_id").getAsInt());
        JsonObject stockHolder = variation != null && variation.get("manage_stock").getAsBoolean() ? variation : p;
        if (stockHolder.get("manage_stock").getAsBoolean() && q > stockHolder.get("stock_quantity").getAsInt()) {
            return status(false, "not enough stock");
        }
        line.addProperty("quantity", q);
        return status(true, "cart updated");
    }

    synchronized JsonObject removeFromCart(String token, String key) {
        User u = user(token);
        return u.cart.remove(key) != null ? status(true, "removed") : status(false, "not in cart");
    }

    // ---------------------------------------------------------------- checkout and orders

    private JsonObject buildOrder(String number, String status, String date, List<JsonObject> lines,
                                  JsonObject billing, JsonObject shipping) {
        JsonArray items = new JsonArray();
        JsonArray orderProducts = new JsonArray();
        Set<Integer> seen = new LinkedHashSet<>();
        long total = 0;
        for (JsonObject line : lines) {
            JsonObject p = products.get(line.get("productId").getAsInt());
            JsonObject variation = findVariation(p, line.get("variation_id").getAsInt());
            int quantity = line.get("quantity").getAsInt();
            long lineTotal = parsePrice(linePrice(p, variation)) * quantity;
            total += lineTotal;
            JsonObject item = new JsonObject();
            item.addProperty("product_id", p.get("product_id").getAsInt());
            item.addProperty("variation_id", line.get("variation_id").getAsInt());
            JsonArray meta = new JsonArray();
            StringBuilder name = new StringBuilder(str(p, "name"));
            if (variation != null) {
                List<String> values = new ArrayList<>();
                for (JsonElement va : variation.getAsJsonArray("attributes")) {
                    JsonObject a = va.getAsJsonObject();
                    JsonObject m = new JsonObject();
                    m.addProperty("label", attributeNames.getOrDefault(str(a, "slug"), str(a, "slug")));
                    m.addProperty("value", str(a.getAsJsonObject("option"), "name"));
                    meta.add(m);
                    values.add(str(a.getAsJsonObject("option"), "name"));
                }
                name.append(" - ").append(String.join("، ", values));
            }
            item.addProperty("name", name.toString());
            item.addProperty("quantity", quantity);
            item.addProperty("total", String.valueOf(lineTotal));
            item.add("metaList", meta);
            items.add(item);
            if (seen.add(p.get("product_id").getAsInt())) {
                JsonObject out = productOut(p);
                // The order screens look through every product's variations when a line is a
                // variation, so products without variations carry an empty list here.
                if (!out.has("variations")) out.add("variations", new JsonArray());
                orderProducts.add(out);
            }
        }
        JsonObject order = new JsonObject();
        order.addProperty("number", number);
        order.addProperty("status", status);
        order.addProperty("total", String.valueOf(total + parsePrice(shippingTotal)));
        order.addProperty("shipping_total", shippingTotal);
        order.addProperty("date_created", date);
        order.addProperty("payment_method_title", "پرداخت اینترنتی");
        order.add("billing", addressOut(billing));
        JsonObject ship = addressOut(shipping);
        if (ship.get("phone").getAsString().isEmpty()) ship.addProperty("phone", str(billing, "phone"));
        order.add("shipping", ship);
        order.add("line_items", items);
        order.add("products", orderProducts);
        return order;
    }

    /** POST checkout: the cart becomes a pending order; the answer is the order's pay link. */
    synchronized String checkout(String token, JsonObject body, String payBase) {
        User u = user(token);
        if (u.cart.isEmpty()) throw new ApiError(400, "cart is empty");
        JsonObject billing = body.has("billing") && body.get("billing").isJsonObject()
                ? body.getAsJsonObject("billing") : u.data.getAsJsonObject("billing");
        boolean shipTo = body.has("ship_to") && body.get("ship_to").getAsBoolean();
        JsonObject shipping = shipTo && body.has("shipping") && body.get("shipping").isJsonObject()
                ? body.getAsJsonObject("shipping") : billing;
        // Every address field is needed (the receiver has no phone field of its own).
        for (String k : new String[]{"firstName", "lastName", "phone", "email", "city", "address", "postCode", "province"}) {
            if (str(billing, k).isEmpty()) throw new ApiError(400, "billing " + k + " is missing");
            if (!k.equals("phone") && str(shipping, k).isEmpty()) throw new ApiError(400, "shipping " + k + " is missing");
        }
        String number = String.valueOf(nextOrderNumber++);
        JsonObject order = buildOrder(number, "pending", LocalDateTime.now().format(ISO),
                new ArrayList<>(u.cart.values()), billing, shipping);
        u.orders.add(order);
        u.cart.clear();
        return payBase + number;
    }

    synchronized JsonArray orders(String token) {
        User u = user(token);
        List<JsonObject> list = new ArrayList<>(u.orders);
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "date_created"))
                .thenComparingInt(o -> Integer.parseInt(str(o, "number"))).reversed());
        JsonArray arr = new JsonArray();
        for (JsonObject o : list) {
            arr.add(o.deepCopy());
        }
        return arr;
    }

    /** The stand-in payment: a pending order becomes "processing". Returns false for an unknown order. */
    synchronized boolean pay(String number) {
        for (User u : users) {
            for (JsonObject o : u.orders) {
                if (str(o, "number").equals(number)) {
                    if (str(o, "status").equals("pending")) o.addProperty("status", "processing");
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject status(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.get(k).isJsonNull()) return str(o, k);
        }
        return "";
    }

    private static void defaultTo(JsonObject o, String key, String value) {
        if (!o.has(key) || o.get(key).isJsonNull()) o.addProperty(key, value);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static long parsePrice(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return Math.round(Double.parseDouble(s.trim()));
        } catch (NumberFormatException ex) {
            throw new ApiError(400, "bad number " + s);
        }
    }

    static int parseInt(String s, String what) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException ex) {
            throw new ApiError(400, "bad " + what);
        }
    }

    /** "[5, 7]" (List.toString) or "[5,7]" (JSON) into its items; "[]" and null give none. */
    private static List<String> splitList(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        String body = s.trim();
        if (body.startsWith("[")) body = body.substring(1);
        if (body.endsWith("]")) body = body.substring(0, body.length() - 1);
        for (String part : body.split(",")) {
            String t = part.trim();
            if (t.startsWith("\"") && t.endsWith("\"") && t.length() >= 2) t = t.substring(1, t.length() - 1);
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    private static List<Integer> intList(String s) {
        List<Integer> out = new ArrayList<>();
        for (String t : splitList(s)) {
            out.add(parseInt(t, "id list"));
        }
        return out;
    }

    /** Lower case, with Arabic yeh/kaf written as the Persian letters, for searching. */
    private static String normalise(String s) {
        return s.replace('\u064A', '\u06CC').replace('\u0643', '\u06A9').toLowerCase(Locale.ROOT);
    }

    private static final String PERSIAN_ORDER = "\u0622\u0627\u0628\u067E\u062A\u062B\u062C\u0686\u062D\u062E\u062F"
            + "\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063A\u0641\u0642\u06A9\u06AF"
            + "\u0644\u0645\u0646\u0648\u0647\u06CC";

    /** A key that sorts names in Persian alphabet order (the JDK has no Persian collation). */
    private static String alphabetKey(String s) {
        StringBuilder key = new StringBuilder();
        for (char c : normalise(s).toCharArray()) {
            if (c == '\u200C') continue;
            int rank = PERSIAN_ORDER.indexOf(c);
            key.append(rank < 0 ? c : (char) (0xE000 + rank));
        }
        return key.toString();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
