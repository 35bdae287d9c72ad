// A stand-in for the app's backend (its own server, whose analyses come from an AI model that no
// served package has), for running the app here: a plain HTTP server on 127.0.0.1 that answers every
// endpoint HttpUtils and ApiService call, in the formats their parsers read, plus the food-facts
// lookup and the photo upload store. Its answers are worked out from each request with the fixed
// tables and rules in Foods (no canned replies), and it keeps the server's checks: daily free
// analyses per phoneId without a subscription token (then 301), gems for recipes (303 when short),
// gem packs credited once per order, gem transfer by code, lifetime orders.
// start() binds the port that the system property aicalorie.baseUrl names (the test run reserves a
// free one), or else a free port, and points HttpUtils at it through aicalorie.baseUrl,
// aicalorie.foodFactsUrl and aicalorie.uploadUrl.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** getSetting's dayFreeCount: analyses a day for a phoneId without a subscription token. */
    static final int DAY_FREE_COUNT = 3;
    /** Gems a meal plan costs, and a single new meal asked for by the user. */
    static final int PLAN_GEMS = 100, MEAL_GEMS = 20;
    static final String LIFETIME_PRODUCT = "aicalorie_goods_lifetime_fee";
    private static final String[] MEAL_TYPES = {"Breakfast", "Lunch", "Dinner", "Snacks"};
    private static final double[] MEAL_SHARES = {0.25, 0.35, 0.30, 0.10};
    /** Pause after each stream event, so each one reaches the app as one read. */
    private static final long PAUSE_MS = 200;
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();

    private static ServerSocket sServer;

    /** What the server knows of one phoneId. */
    private static final class Account {
        int gems;
        String code;
        boolean lifetime;
        LocalDate day;
        int used;
        Set<String> lastDishes = new HashSet<>();
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Set<String> ORDERS = new HashSet<>();
    private static final Map<String, byte[]> UPLOADS = new HashMap<>();
    /** outlineId of a meal plan -> its four dishes and their calories. */
    private static final Map<String, Foods.Dish[]> PLANS = new HashMap<>();
    private static final Map<String, int[]> PLAN_KCAL = new HashMap<>();
    // Kept in the JVM's properties: Robolectric may load this class in more than one class loader,
    // and the one that holds the port serves them all.
    @SuppressWarnings("unchecked")
    private static final List<Map<String, String>> LOGS = (List<Map<String, String>>)
            System.getProperties().computeIfAbsent("aicalorie.backend.logs", key -> new ArrayList<>());

    /** Starts the server once, sets the three host properties, returns the port. */
    public static synchronized int start() throws IOException {
        String given = System.getProperty("aicalorie.baseUrl", "");
        int wanted = given.startsWith("http://127.0.0.1:") ? Integer.parseInt(given.substring(17)) : 0;
        if (sServer == null) {
            ServerSocket server;
            try {
                server = new ServerSocket(wanted, 50, InetAddress.getByName("127.0.0.1"));
            } catch (BindException e) {
                // Another class loader of this JVM serves the port already.
                return wanted;
            }
            ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            });
            workers.execute(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        workers.execute(() -> serve(socket));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            sServer = server;
        }
        int port = sServer.getLocalPort();
        String base = "http://127.0.0.1:" + port;
        System.setProperty("aicalorie.baseUrl", base);
        System.setProperty("aicalorie.foodFactsUrl", base + "/");
        System.setProperty("aicalorie.uploadUrl", base + "/s3.chat/");
        return port;
    }

    /**
     * Stops serving; what it knows stays for a later start(). A test class that started it calls
     * this when done, so the tests after it find no server, as they would without it.
     */
    public static synchronized void stop() throws IOException {
        if (sServer != null) {
            sServer.close();
            sServer = null;
        }
    }

    /** The forms insLog has received, oldest first. */
    public static List<Map<String, String>> getLogs() {
        synchronized (LOGS) {
            return new ArrayList<>(LOGS);
        }
    }

    /**
     * One request per connection, answered with "Connection: close". Streams carry no length and
     * no chunked framing (the body ends when the connection closes), so each flushed event is one
     * read for the app.
     */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream chunks = new ByteArrayOutputStream();
                for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                     size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    chunks.write(in.readNBytes(size));
                    line(in);
                }
                body = chunks.toByteArray();
            } else {
                body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            }
            handle(request[0], request[1].split("\\?")[0], body, s.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void handle(String method, String path, byte[] body, OutputStream out) throws Exception {
        if (path.startsWith("/s3.chat/")) {
            upload(out, method, path, body);
            return;
        }
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
        String phone = form.get("phoneId") == null || form.get("phoneId").isEmpty() ? "null" : form.get("phoneId");
        boolean subscribed = subscribed(phone, form);
        Matcher barcode = Pattern.compile("/api/v2/product/(\\d+)").matcher(path);
        if (barcode.lookingAt()) {
            foodFacts(out, barcode.group(1), form.get("fields"));
            return;
        }
        String q = text(form.get("q"));
        switch (path) {
            case "/v2/food/getSetting":
                reply(out, map("statusCode", 200, "data", map("guidSubscribe", true, "guidSubscribe2", 1,
                        "scanGuid", true, "scanGuid2", true, "scanGuid3", true, "dayFreeCount", DAY_FREE_COUNT,
                        "foodApiStream", true, "orderFreeDay", 3, "food_enter", 1)));
                break;
            case "/v2/food/getLifeTime":
                reply(out, map("statusCode", 200, "data", map("isLifeTime", account(phone).lifetime)));
                break;
            case "/v1/user/insGoogleOrderV2":
                reply(out, map("statusCode", lifetimeOrder(phone, form)));
                break;
            case "/v2/user/insConsumeOrder":
                reply(out, map("statusCode", gemOrder(phone, form)));
                break;
            case "/v3/food/getGemNum":
                reply(out, map("statusCode", 200, "data", gems(phone)));
                break;
            case "/v3/food/inheritGemNum":
                reply(out, map("statusCode", inherit(phone, form.get("code"))));
                break;
            case "/v1/log/insLog":
                synchronized (LOGS) {
                    LOGS.add(form);
                }
                reply(out, map("statusCode", 200, "message", "ok"));
                break;
            case "/v1/user/getCode2":
                reply(out, map("statusCode", 200, "data", map("access", hex(), "secret", hex(),
                        "session", hex(), "pcode", hex())));
                break;
            case "/v1/food/chatTemplate":
            case "/v1/food/chatTemplate2":
            case "/v2/food/chatTemplate":
            case "/v2/food/chatTemplate2":
                reply(out, plainAnalysis(path.startsWith("/v1"), phone, subscribed, q));
                break;
            case "/v3/food/chatTemplate_stream":
            case "/v3/food/chatTemplate2_stream":
            case "/v3/food/chatTemplateCode_stream":
                stream(out, foodEvents(path.contains("Code"), phone, subscribed, q));
                break;
            case "/v3/food/chatTemplateMotion_stream":
                stream(out, motionEvents(phone, subscribed, q));
                break;
            case "/v3/food/chatTemplateRecipe_stream":
                stream(out, planEvents(phone, q, form.get("outlineId")));
                break;
            case "/v3/food/chatTemplateRecipeSingle_stream":
                stream(out, List.of(singleRecipe(phone, q, form.get("outlineId"), form.get("mealsType"))));
                break;
            case "/v3/food/chatTemplateXQ1_stream":
            case "/v3/food/chatTemplateXQ2_stream":
                stream(out, insightEvents(path.contains("XQ1"), subscribed, form.get("q")));
                break;
            default:
                status(out, "404 Not Found", new byte[0]);
        }
    }

    // ----- accounts, quota, gems -----

    private static synchronized Account account(String phone) {
        Account account = ACCOUNTS.get(phone);
        if (account == null) {
            account = new Account();
            do {
                account.code = String.format(Locale.ROOT, "%08X", RANDOM.nextInt() & 0x7fffffff);
            } while (byCode(account.code) != null);
            ACCOUNTS.put(phone, account);
        }
        return account;
    }

    private static Account byCode(String code) {
        for (Account account : ACCOUNTS.values()) {
            if (account.code.equalsIgnoreCase(code)) {
                return account;
            }
        }
        return null;
    }

    private static boolean subscribed(String phone, Map<String, String> form) {
        String token = form.get("original_transaction_id");
        return (token != null && !token.isEmpty()) || account(phone).lifetime;
    }

    /** True when an unpaid phoneId has used today's free analyses. */
    private static synchronized boolean overQuota(String phone, boolean subscribed) {
        Account account = account(phone);
        if (!LocalDate.now().equals(account.day)) {
            account.day = LocalDate.now();
            account.used = 0;
        }
        return !subscribed && account.used >= DAY_FREE_COUNT;
    }

    private static synchronized void countAnalysis(String phone) {
        account(phone).used++;
    }

    /**
     * A food result's reqStatus: 1 when it took an unpaid phoneId's last free analysis of the day
     * (the app logs it, then offers the subscription), else 0.
     */
    private static synchronized int reqStatus(String phone, boolean subscribed) {
        return !subscribed && account(phone).used == DAY_FREE_COUNT ? 1 : 0;
    }

    private static synchronized Map<String, Object> gems(String phone) {
        return map("gemNum", account(phone).gems, "code", account(phone).code);
    }

    /** Takes the gems when the phoneId has enough. */
    private static synchronized boolean spendGems(String phone, int gems) {
        Account account = account(phone);
        if (account.gems < gems) {
            return false;
        }
        account.gems -= gems;
        return true;
    }

    private static synchronized int lifetimeOrder(String phone, Map<String, String> form) {
        if (!LIFETIME_PRODUCT.equals(form.get("productId")) || text(form.get("token")).isEmpty()) {
            return 400;
        }
        account(phone).lifetime = true;
        return 200;
    }

    /** Credits a gem pack (aicalorie_goods_gemN) once per order id. */
    private static synchronized int gemOrder(String phone, Map<String, String> form) {
        Matcher pack = Pattern.compile("aicalorie_goods_gem(\\d+)").matcher(text(form.get("productId")));
        String order = text(form.get("orderId"));
        if (!pack.matches() || order.isEmpty()) {
            return 400;
        }
        if (ORDERS.add(order)) {
            account(phone).gems += Integer.parseInt(pack.group(1));
        }
        return 200;
    }

    /** Moves all gems of the account holding the code to the caller's. */
    private static synchronized int inherit(String phone, String code) {
        Account to = account(phone);
        Account from = code == null ? null : byCode(code.trim());
        if (from == null || from == to) {
            return 400;
        }
        to.gems += from.gems;
        from.gems = 0;
        return 200;
    }

    // ----- food analyses -----

    /** A food analysis: title, items, and for a barcode the serving text and product figures. */
    private static final class Analysis {
        String title;
        List<Foods.Item> items = new ArrayList<>();
        String serving;
        Map<String, String> product;
    }

    private static Analysis analyse(boolean barcode, String q) {
        Analysis analysis = new Analysis();
        if (barcode) {
            Map<String, String> product = Foods.productText(q);
            String name = Foods.capitalise(product.getOrDefault("product_name_en", product.getOrDefault("product_name", "")));
            if (name.isEmpty()) {
                return analysis;
            }
            String unit = product.getOrDefault("product_quantity_unit", "g");
            double grams = Foods.number(product.get("serving_quantity"));
            if (grams <= 0) {
                grams = unit.equals("g") || unit.equals("ml") ? Foods.number(product.get("product_quantity")) : 0;
            }
            grams = grams > 0 ? grams : 100;
            Foods.Food food = new Foods.Food(name, Foods.number(product.get("energy-kcal_100g")),
                    Foods.number(product.get("carbohydrates_100g")), Foods.number(product.get("proteins_100g")),
                    Foods.number(product.get("fat_100g")), Foods.number(product.get("fiber_value")), (int) grams,
                    unit.equals("ml"), null, null);
            analysis.items.add(new Foods.Item(name, food, (int) Math.round(grams)));
            analysis.title = name;
            analysis.serving = product.containsKey("serving_size") ? Foods.capitalise(product.get("serving_size"))
                    : Math.round(grams) + unit;
            analysis.product = product;
        } else {
            analysis.items = Foods.parseFoods(q);
            List<String> names = new ArrayList<>();
            for (Foods.Item item : analysis.items) {
                names.add(item.name);
            }
            String meal = Foods.mealOf(q);
            analysis.title = (meal == null ? "" : meal + ": ") + String.join(" & ", names);
        }
        return analysis;
    }

    private static int kcal(List<Foods.Item> items) {
        int sum = 0;
        for (Foods.Item item : items) {
            sum += item.kcal();
        }
        return sum;
    }

    private static double[] macros(List<Foods.Item> items) {
        double[] m = new double[4];
        for (Foods.Item item : items) {
            m[0] += item.carbs();
            m[1] += item.protein();
            m[2] += item.fat();
            m[3] += item.fibre();
        }
        return m;
    }

    private static int grams(List<Foods.Item> items) {
        int sum = 0;
        for (Foods.Item item : items) {
            sum += item.grams;
        }
        return sum;
    }

    private static Map<String, Object> nutrients(double[] m) {
        return map("carbohydrates", Foods.grams(m[0]), "protein", Foods.grams(m[1]), "fat", Foods.grams(m[2]),
                "dietary_fiber", Foods.grams(m[3]));
    }

    /** The energy shares of carbohydrate, protein and fat, in one sentence. */
    private static String brief(Analysis analysis) {
        double[] m = macros(analysis.items);
        double energy = 4 * m[0] + 4 * m[1] + 9 * m[2];
        StringBuilder text = new StringBuilder("About " + kcal(analysis.items) + " Cal in " + grams(analysis.items) + " g");
        if (energy > 0) {
            text.append(String.format(Locale.ROOT, ": %d%% of the energy from carbohydrates, %d%% from protein and %d%% from fat.",
                    Math.round(400 * m[0] / energy), Math.round(400 * m[1] / energy), Math.round(900 * m[2] / energy)));
        } else {
            text.append(", with no energy from carbohydrates, protein or fat.");
        }
        if (analysis.product != null) {
            double sugars = Foods.number(analysis.product.get("sugars_100g"));
            double salt = Foods.number(analysis.product.get("salt_100g"));
            double saturated = Foods.number(analysis.product.get("saturated-fat_100g"));
            text.append(sugars > 22.5 ? " High in sugar (" + sugars + " g per 100 g)." : "")
                    .append(salt > 1.5 ? " High in salt (" + salt + " g per 100 g)." : "")
                    .append(saturated > 5 ? " High in saturated fat (" + saturated + " g per 100 g)." : "");
        }
        return text.toString();
    }

    /** What each food is rich in, or the product's minerals per 100 g. */
    private static String micronutrients(Analysis analysis) {
        List<String> parts = new ArrayList<>();
        if (analysis.product != null) {
            for (String key : new String[]{"salt_100g", "sodium_100g", "calcium_100g", "vitamin-a_100g", "vitamin-c_100g", "fiber_value"}) {
                if (analysis.product.containsKey(key)) {
                    parts.add(key.replace("_100g", "").replace("_value", "").replace('-', ' ') + " "
                            + Foods.number(analysis.product.get(key)) + " g");
                }
            }
            return parts.isEmpty() ? "No micronutrient figures on the label." : "Per 100 g: " + String.join("; ", parts) + ".";
        }
        for (Foods.Item item : analysis.items) {
            if (item.food.richIn != null) {
                parts.add(item.name + ": " + item.food.richIn);
            }
        }
        return parts.isEmpty() ? "No notable micronutrients." : String.join(". ", parts) + ".";
    }

    private static List<Map<String, Object>> itemRows(List<Foods.Item> items) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Foods.Item item : items) {
            rows.add(map("name", item.name, "weight", item.weight(), "calories", item.kcal() + " Cal"));
        }
        return rows;
    }

    /** The V1 (text table) and V2 (JSON) replies of the non-stream analyses. */
    private static Map<String, Object> plainAnalysis(boolean v1, String phone, boolean subscribed, String q) {
        if (overQuota(phone, subscribed)) {
            return map("statusCode", 301, "message", "Daily free analyses used");
        }
        Analysis analysis = analyse(false, q);
        if (analysis.items.isEmpty()) {
            return map("statusCode", 200, "data", v1 ? "No food detected" : map("haveFood", false));
        }
        countAnalysis(phone);
        double[] m = macros(analysis.items);
        Map<String, Object> total = map("total_weight", grams(analysis.items) + "g", "total_calories", kcal(analysis.items) + " Cal");
        if (!v1) {
            return map("statusCode", 200, "data", map("haveFood", true, "meal_name", analysis.title,
                    "food_items", itemRows(analysis.items), "total", total, "total_nutrients", nutrients(m)));
        }
        StringBuilder text = new StringBuilder(analysis.title).append("AAAA");
        for (Foods.Item item : analysis.items) {
            text.append(item.name).append(',').append(item.weight()).append(',').append(item.kcal()).append(" Cal\n");
        }
        text.append("Total,").append(total.get("total_weight")).append(',').append(total.get("total_calories"))
                .append("\n\nNutrient,Amount\nTotal Carbs,").append(Foods.grams(m[0])).append("\nTotal Protein,")
                .append(Foods.grams(m[1])).append("\nTotal Fat,").append(Foods.grams(m[2]))
                .append("\nTotal Dietary Fiber,").append(Foods.grams(m[3])).append("AAAA").append(brief(analysis));
        return map("statusCode", 200, "data", text.toString());
    }

    /** The photo/text/barcode stream: status, meal name, one event per item, totals, texts, all, DONE. */
    private static List<String> foodEvents(boolean barcode, String phone, boolean subscribed, String q) {
        if (overQuota(phone, subscribed)) {
            return List.of(event("CONTENT", map("statusCode", 301, "message", "Daily free analyses used")));
        }
        Analysis analysis = analyse(barcode, q);
        if (analysis.items.isEmpty()) {
            return List.of(event("CONTENT", map("type", "haveFood", "haveData", false)));
        }
        countAnalysis(phone);
        List<String> events = new ArrayList<>();
        events.add(event("CONTENT", map("type", "haveFood", "haveData", true, "overlay", false,
                "reqStatus", reqStatus(phone, subscribed))));
        events.add(event("CONTENT", map("type", "meal_name", "meal_name", analysis.title)));
        for (Map<String, Object> row : itemRows(analysis.items)) {
            row.put("type", "food_items");
            events.add(event("CONTENT", row));
        }
        Map<String, Object> total = map("type", "total", "total_weight", grams(analysis.items) + "g",
                "total_calories", kcal(analysis.items) + " Cal");
        Map<String, Object> nutrients = nutrients(macros(analysis.items));
        nutrients.put("type", "total_nutrients");
        String brief = brief(analysis);
        String micro = micronutrients(analysis);
        events.add(event("CONTENT", total));
        events.add(event("CONTENT", nutrients));
        events.add(event("CONTENT", map("type", "nutrition_analysis", "brief", brief)));
        events.add(event("CONTENT", map("type", "micronutrients_info", "micronutrients_info", micro)));
        total.remove("type");
        nutrients.remove("type");
        Map<String, Object> all = map("type", "allJson", "haveFood", true, "overlay", false, "meal_name", analysis.title,
                "food_items", itemRows(analysis.items), "total", total, "total_nutrients", nutrients,
                "nutrition_analysis", brief, "micronutrients_info", micro);
        if (barcode) {
            all.put("serving", analysis.serving);
        }
        events.add(event("CONTENTALL", all));
        events.add(done());
        return events;
    }

    /** The exercise stream: burned calories = MET x body weight (from q, else 70 kg) x hours. */
    private static List<String> motionEvents(String phone, boolean subscribed, String q) {
        if (overQuota(phone, subscribed)) {
            return List.of(event("STATUS", map("statusCode", 301, "type", "msg", "haveContent", false)));
        }
        Matcher weight = Pattern.compile("Weight:\\[(\\d+(?:\\.\\d+)?)(lbs|kg)]").matcher(q);
        boolean logged = weight.find();
        double kg = logged ? Double.parseDouble(weight.group(1)) * (weight.group(2).equals("lbs") ? 0.4536 : 1) : 70;
        Matcher movement = Pattern.compile("Movement description:\\[(.*)]", Pattern.DOTALL).matcher(q);
        List<Foods.Activity> activities = Foods.parseActivities(movement.find() ? movement.group(1) : q, kg);
        if (activities.isEmpty()) {
            return List.of(event("STATUS", map("statusCode", 200, "type", "msg", "haveContent", false)));
        }
        countAnalysis(phone);
        List<String> events = new ArrayList<>();
        events.add(event("STATUS", map("statusCode", 200, "type", "msg", "haveContent", true, "overlay", false)));
        events.add(event("CONTENT", map("type", "msg", "msg", "Burned calories estimated from each activity's MET value for a body weight of "
                + Math.round(kg) + " kg" + (logged ? "." : " (no weight logged today)."))));
        // the movements follow: the app shows their table
        events.add(event("STATUS", map("statusCode", 200, "type", "movement_items", "haveData", true)));
        int total = 0;
        for (Foods.Activity activity : activities) {
            events.add(event("CONTENT", map("type", "movement_items", "Movement_Type", activity.name,
                    "Metrics", activity.metrics, "Burned", activity.kcal + " Cal")));
            total += activity.kcal;
        }
        events.add(event("CONTENT", map("type", "total", "total_calories", total + " Cal")));
        events.add(done());
        return events;
    }

    // ----- recipes -----

    /** The text after a label in the recipe prompts, up to its ';'. */
    private static String section(String q, String label) {
        Matcher m = Pattern.compile(Pattern.quote(label) + "([^;]*)").matcher(q);
        return m.find() ? m.group(1).toLowerCase(Locale.ROOT) : "";
    }

    /** The meal plan stream: costs PLAN_GEMS; four meals sized from the day's calorie target. */
    private static List<String> planEvents(String phone, String q, String outlineId) {
        if (!spendGems(phone, PLAN_GEMS)) {
            return List.of(event("CONTENT", map("statusCode", 303, "message", "Not enough gems")));
        }
        String likes = section(q, "favorite foods or types:") + " " + section(q, "User Notes:");
        String dislikes = section(q, "disliked foods or types:");
        double day = Foods.number(section(q, "total calorie intake:"));
        day = day > 0 ? day : 2000;
        Foods.Dish[] dishes = new Foods.Dish[4];
        int[] kcal = new int[4];
        List<String> events = new ArrayList<>();
        events.add(event("CONTENT", map("type", "haveData", "haveData", true, "overlay", false)));
        synchronized (BackendServer.class) {
            Account account = account(phone);
            for (int meal = 0; meal < 4; meal++) {
                dishes[meal] = Foods.pickDish(meal, likes, dislikes, account.lastDishes);
                kcal[meal] = (int) Math.round(day * MEAL_SHARES[meal] / 10) * 10;
                events.add(event("CONTENT", map("type", MEAL_TYPES[meal], "meal_name", dishes[meal].name,
                        "Calories", kcal[meal] + " Cal")));
            }
            account.lastDishes.clear();
            for (Foods.Dish dish : dishes) {
                account.lastDishes.add(dish.name);
            }
            if (outlineId != null) {
                PLANS.put(outlineId, dishes);
                PLAN_KCAL.put(outlineId, kcal);
            }
        }
        events.add(done());
        return events;
    }

    /**
     * One recipe, as one body split on "message: --MESSAGE": status, recipe, DONE. A prompt that
     * names the meal gets that meal of the plan (free); one that doesn't asks for a new meal
     * (MEAL_GEMS).
     */
    private static String singleRecipe(String phone, String q, String outlineId, String mealsType) {
        int meal = Math.max(0, Math.min(3, (int) Foods.number(mealsType) - 1));
        Matcher named = Pattern.compile("meal name: (.*?)(;language:|$)").matcher(q);
        Foods.Dish dish;
        int kcal;
        synchronized (BackendServer.class) {
            Foods.Dish[] plan = outlineId == null ? null : PLANS.get(outlineId);
            int[] planKcal = outlineId == null ? null : PLAN_KCAL.get(outlineId);
            Matcher calories = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*Cal").matcher(q);
            kcal = planKcal != null ? planKcal[meal]
                    : calories.find() ? (int) Double.parseDouble(calories.group(1)) : (int) (2000 * MEAL_SHARES[meal]);
            if (named.find()) {
                dish = Foods.dishNamed(named.group(1));
                if (dish == null || dish.meal != meal) {
                    dish = plan != null ? plan[meal] : Foods.pickDish(meal, "", "", Set.of());
                }
            } else {
                if (!spendGems(phone, MEAL_GEMS)) {
                    return recipeBody(map("statusCode", 303, "haveData", false), map());
                }
                Set<String> avoid = plan != null ? Set.of(plan[meal].name) : Set.of();
                dish = Foods.pickDish(meal, section(q, "favorite foods or types:"), section(q, "disliked foods or types:"), avoid);
                if (plan != null) {
                    plan[meal] = dish;
                }
            }
        }
        List<Foods.Item> items = dish.scaled(kcal);
        List<Map<String, Object>> ingredients = new ArrayList<>();
        for (Foods.Item item : items) {
            ingredients.add(map("Name", item.name, "Weight", item.weight()));
        }
        List<Map<String, Object>> steps = new ArrayList<>();
        for (String step : dish.steps) {
            String[] parts = step.split("\\|");
            steps.add(map("action", parts[0], "description", parts[1]));
        }
        double[] m = macros(items);
        String total = kcal(items) + " Cal";
        return recipeBody(map("statusCode", 200, "haveData", true), map("type", MEAL_TYPES[meal], "meal_name", dish.name,
                "Calories", total, "ingredients", ingredients, "Recipe_Steps", steps,
                "food_name", map("Name", dish.name, "Weight", grams(items) + "g", "Calories", total),
                "total", map("Total_weight", grams(items) + "g", "Total_calories", total),
                "Total_Nutrients", map("Carbohydrates", Foods.grams(m[0]), "Fat", Foods.grams(m[2]),
                        "Dietary_Fiber", Foods.grams(m[3]), "Protein", Foods.grams(m[1]))));
    }

    private static String recipeBody(Map<String, Object> status, Map<String, Object> recipe) {
        String marker = "\nmessage: --MESSAGE\n";
        return "event: MESSAGE" + marker + "data: " + GSON.toJson(status) + marker + "data: " + GSON.toJson(recipe)
                + marker + "data: DONE\n";
    }

    // ----- extended insights (XQ1, XQ2) -----

    /** Insights worked out from the result JSON the app sends back (and its disliked-food list). */
    private static List<String> insightEvents(boolean first, boolean subscribed, String q) {
        q = q == null ? "" : q;
        int open = q.indexOf('{');
        int close = q.lastIndexOf('}');
        JsonObject all = new JsonObject();
        if (open >= 0 && close > open) {
            try {
                all = GSON.fromJson(q.substring(open, close + 1), JsonObject.class);
            } catch (RuntimeException ignored) {
                // not a result: no figures
            }
        }
        String dislikes = text(q.substring(Math.max(0, close + 1))).toLowerCase(Locale.ROOT);
        List<Foods.Item> items = new ArrayList<>();
        JsonArray rows = all.has("food_items") ? all.getAsJsonArray("food_items") : new JsonArray();
        for (JsonElement row : rows) {
            String name = string(row, "name");
            Foods.Food food = Foods.match(name.toLowerCase(Locale.ROOT));
            items.add(new Foods.Item(name, food, (int) Foods.number(string(row, "weight"))));
        }
        JsonElement nutrients = all.get("total_nutrients");
        double carbs = Foods.number(string(nutrients, "carbohydrates"));
        double protein = Foods.number(string(nutrients, "protein"));
        double fat = Foods.number(string(nutrients, "fat"));
        double fibre = Foods.number(string(nutrients, "dietary_fiber"));
        double kcal = Foods.number(string(all.get("total"), "total_calories"));
        double energy = Math.max(1, 4 * carbs + 4 * protein + 9 * fat);
        List<Map<String, Object>> positives = new ArrayList<>();
        List<String> benefits = new ArrayList<>();
        List<Map<String, Object>> negatives = new ArrayList<>();
        List<String> risks = new ArrayList<>();
        if (protein > 0 && 4 * protein / energy >= 0.15) {
            positives.add(map("name", "Protein", "weight", Foods.grams(protein)));
            benefits.add("Protein (" + Foods.grams(protein) + ") helps keep you full and supports muscle repair.");
        }
        if (fibre >= 3) {
            positives.add(map("name", "Dietary fiber", "weight", Foods.grams(fibre)));
            benefits.add("Fiber (" + Foods.grams(fibre) + ") supports digestion and steadier blood sugar.");
        }
        if (kcal > 0 && 9 * fat / energy <= 0.3) {
            positives.add(map("name", "Low in fat", "weight", Foods.grams(fat)));
        }
        for (Foods.Item item : items) {
            if (item.food != null && item.food.richIn != null && benefits.size() < 6) {
                benefits.add(item.name + " provides " + item.food.richIn + ".");
            }
        }
        if (9 * fat / energy > 0.35) {
            negatives.add(map("name", "Fat", "weight", Foods.grams(fat)));
            risks.add("Fat gives " + Math.round(900 * fat / energy) + "% of the energy; above 35% a meal is easy to over-eat.");
        }
        if (4 * carbs / energy > 0.6) {
            negatives.add(map("name", "Carbohydrates", "weight", Foods.grams(carbs)));
            risks.add("Carbohydrates give " + Math.round(400 * carbs / energy) + "% of the energy, which can raise blood sugar quickly.");
        }
        if (kcal > 800) {
            negatives.add(map("name", "Calories", "weight", Math.round(kcal) + " Cal"));
            risks.add("At " + Math.round(kcal) + " Cal this is a large share of a day's calories.");
        }
        List<String> events = new ArrayList<>();
        if (first) {
            events.add(event("STATUS", map("overlay_fx", subscribed)));
            List<String> warnings = new ArrayList<>();
            for (String disliked : dislikes.split("[,:;]")) {
                disliked = disliked.trim();
                for (Foods.Item item : items) {
                    if (disliked.length() > 2 && item.name.toLowerCase(Locale.ROOT).contains(disliked)) {
                        warnings.add(item.name + " is on your disliked foods list.");
                    }
                }
            }
            events.add(event("CONTENT", map("type", "positives", "positives", positives)));
            events.add(event("CONTENT", map("type", "potential_benefits", "potential_benefits", benefits)));
            events.add(event("CONTENT", map("type", "negatives", "negatives", negatives)));
            events.add(event("CONTENT", map("type", "risk_factors", "risk_factors", risks)));
            events.add(event("CONTENT", map("type", "additives", "additives", map("number", "0", "content", List.of()))));
            events.add(event("CONTENT", map("type", "warning", "warning", warnings)));
        } else {
            List<String> pairing = new ArrayList<>();
            if (fibre < 5) {
                pairing.add("Add a side salad or steamed broccoli for more fiber.");
            }
            if (4 * protein / energy < 0.15) {
                pairing.add("Pair it with a lean protein such as Greek yogurt or chicken breast.");
            }
            if (pairing.isEmpty()) {
                pairing.add("It is well balanced; water or unsweetened tea goes well with it.");
            }
            String mood = negatives.isEmpty() ? "positive" : negatives.size() == 1 ? "neutral" : "negative";
            int digest = (int) Math.min(6, 1 + (9 * fat / energy > 0.35 ? 2 : 9 * fat / energy > 0.25 ? 1 : 0)
                    + (fibre > 8 ? 1 : 0) + (kcal > 800 ? 2 : kcal > 500 ? 1 : 0));
            List<Map<String, Object>> swaps = new ArrayList<>();
            for (Foods.Item item : items) {
                Foods.Food swap = item.food == null || item.food.swap == null ? null : Foods.match(item.food.swap);
                if (swap != null) {
                    double saved = (item.food.kcal - swap.kcal) * item.grams / 100;
                    swaps.add(map("original", item.name, "substitute", Foods.capitalise(item.food.swap),
                            "reason", saved > 0 ? "About " + Math.round(saved) + " Cal less for the same amount."
                                    : "More fiber and nutrients for about the same calories."));
                }
            }
            events.add(event("CONTENT", map("type", "meal_pairing_suggestions", "meal_pairing_suggestions",
                    map("suggestions", String.join(" ", pairing)))));
            events.add(event("CONTENT", map("type", "emotional_impact", "emotional_impact", map("emotional", mood,
                    "impact", mood.equals("positive") ? "A balanced meal like this tends to give steady energy and mood."
                            : mood.equals("neutral") ? "Mostly balanced; one heavier part may leave you a little sluggish."
                            : "Heavy, rich meals often bring a dip in energy a while after eating."))));
            events.add(event("CONTENT", map("type", "food_digestibility", "food_digestibility", map("digestibility_value", digest,
                    "digestibility_comment", digest <= 2 ? "Easy" : digest <= 4 ? "Moderate" : "Heavy",
                    "comment", "Fat " + Foods.grams(fat) + " and fiber " + Foods.grams(fibre) + " in about "
                            + Math.round(kcal) + " Cal."))));
            events.add(event("CONTENT", map("type", "food_exchange", "food_exchange", swaps)));
        }
        events.add(done());
        return events;
    }

    private static String string(JsonElement element, String key) {
        if (element == null || !element.isJsonObject() || !element.getAsJsonObject().has(key)
                || element.getAsJsonObject().get(key).isJsonNull()) {
            return "";
        }
        return element.getAsJsonObject().get(key).getAsString();
    }

    // ----- food facts and uploads -----

    private static void foodFacts(OutputStream out, String code, String fields) throws IOException {
        Map<String, Object> product = Foods.product(code);
        if (product == null) {
            reply(out, map("code", code, "status", 0, "status_verbose", "product not found"));
            return;
        }
        if (fields != null) {
            product.keySet().retainAll(Arrays.asList(fields.split(",")));
        }
        reply(out, map("code", code, "status", 1, "status_verbose", "product found", "product", product));
    }

    private static void upload(OutputStream out, String method, String path, byte[] body) throws IOException {
        byte[] stored;
        synchronized (UPLOADS) {
            if (method.equals("PUT")) {
                UPLOADS.put(path, body);
            }
            stored = UPLOADS.get(path);
        }
        if (method.equals("PUT")) {
            status(out, "200 OK", new byte[0]);
        } else if (stored == null) {
            status(out, "404 Not Found", new byte[0]);
        } else {
            status(out, "200 OK", stored);
        }
    }

    // ----- HTTP plumbing -----

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The user's text without the ";language:..." the streams append. */
    private static String text(String q) {
        if (q == null) {
            return "";
        }
        int language = q.lastIndexOf(";language:");
        return language >= 0 ? q.substring(0, language) : q;
    }

    private static void reply(OutputStream out, Map<String, Object> json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static void status(OutputStream out, String status, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** Sends each event as its own flushed write, pausing after each; the caller then closes. */
    private static void stream(OutputStream out, List<String> events) throws IOException, InterruptedException {
        out.write("HTTP/1.1 200 OK\r\nContent-Type: text/event-stream; charset=utf-8\r\nConnection: close\r\n\r\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        for (String event : events) {
            out.write(event.getBytes(StandardCharsets.UTF_8));
            out.flush();
            Thread.sleep(PAUSE_MS);
        }
    }

    /** One stream event; non-ASCII text is \\u-escaped, as the app decodes each read with the default charset. */
    private static String event(String name, Map<String, Object> data) {
        StringBuilder json = new StringBuilder();
        for (char c : GSON.toJson(data).toCharArray()) {
            json.append(c < 0x80 ? String.valueOf(c) : String.format(Locale.ROOT, "\\u%04x", (int) c));
        }
        return "event: " + name + "\ndata: " + json + "\n\n";
    }

    private static String done() {
        return "event: DONE\ndata: DONE\n\n";
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String hex() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private BackendServer() {
    }
}
