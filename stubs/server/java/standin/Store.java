// Stand-in for the app's backend data and logic (see StandInServer): users, sessions, schedules
// (a favourite is a programme scheduled on some day) and visit plans kept in memory; programmes
// and the other content read from the seed.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Nothing is written out: accounts, sessions, schedules, plans, avatars and used pass codes vanish
 * when the server stops, and each start rebuilds the users from the seed.
 */
final class Store {

    static final String AUTH_FAILED = "Authentication Failed";
    private static final double AUGMENTED_RADIUS_M = 5000;

    private final JsonObject seed;
    private final String baseUrl;
    /** Served for every image link of the seed. */
    private final byte[] placeholder;
    /** The published Remote Config values. */
    private final JsonObject remoteConfig;
    private final int pageSize;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** The device_token each session signed in from. */
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    /** Pass codes handed out by get_access_pass, and those a vendor has validated. */
    private final Set<String> issuedCodes = new HashSet<>();
    private final Set<String> validatedCodes = new HashSet<>();

    Store(JsonObject seed, String baseUrl, byte[] placeholder, JsonObject remoteConfig) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        this.placeholder = placeholder;
        this.remoteConfig = remoteConfig;
        this.pageSize = seed.get("page_size").getAsInt();
        for (JsonObject user : list("users")) {
            users.add(withState(user.deepCopy()));
        }
    }

    /**
     * Answers one request: a JSON envelope, the Remote Config values, the bytes of an image, or
     * null for an unknown path. An unknown token fails on every path but the sign-in ones and
     * Remote Config; no token reads the content as a guest, and the user paths below need one.
     */
    Object handle(String method, String path, Map<String, String> q, Map<String, byte[]> files, String token) {
        String key = method + " " + path;
        switch (key) {
            case "GET app/update": return appUpdate(q);
            case "POST login": return login(q);
            case "POST register": return q.containsKey("s_type") ? socialRegister(q) : register(q);
            case "POST login/forgot_password": return forgotPassword(q);
            case "GET remote_config": return remoteConfig;
            default: break;
        }
        JsonObject user = sessions.get(token);
        if (user == null && !token.isEmpty() && !token.equals("null")) return fail(AUTH_FAILED);
        if (method.equals("GET") && path.startsWith("avatars/")) return avatars.get(path.substring(8));
        if (method.equals("GET") && path.startsWith("img/")) return placeholder;
        if (method.equals("GET") && path.startsWith("voices/")) return byId("voices", path.substring(7));
        switch (key) {
            case "GET v2/programme/explore_all_items/v2": return exploreAll(user);
            case "GET supporters": return ok(toArray(supporters()));
            case "GET v2/supporters": return supportersPage(q);
            case "GET programme/getting_here": return ok(seed.get("getting_here"));
            case "GET programme/highlights": return ok(page(programmes(p -> is(p, "highlight"), user), q));
            case "GET v2/programme/top_picks_items": return ok(page(programmes(p -> is(p, "top_pick"), user), q));
            case "GET programme/all_upcoming_programmes": return ok(page(upcoming(user), q));
            case "GET programme/all_programmes": return ok(page(programmes(p -> matches(p, q, user), user), q));
            case "GET programme/get_filtered_result_count": return ok(object("count", programmes(p -> matches(p, q, user), user).size()));
            case "GET programme/all_filters": return ok(seed.get("filters"));
            case "GET programme/programme_detail": return programmeDetail(q, user);
            case "GET programme/augmented": return augmented(q, user);
            case "GET programme/all_map_programmes": return ok(page(programmes(p -> matches(p, q, user), user), q));
            case "GET v2/news": return ok(page(list("news"), q));
            case "GET v2/news/news_detail": return inList("news", q.get("id"));
            case "GET press": return ok(page(list("press"), q));
            case "GET press/press_detail": return inList("press", q.get("id"));
            case "GET voices": return ok(page(list("voices"), q));
            // a guest has scheduled nothing
            case "GET programme/get_all_scheduled_programmes_for_date": return ok(page(programmes(
                    p -> isScheduled(user, p, q.getOrDefault("selected_date", "")) && matches(p, q, user), user), q));
            // a guest is no expired session: the menu stays as it is, without the re-login dialog
            case "GET v2/user/get_more_screen_details": return user == null ? fail("Sign in to see your details") : moreScreen(user);
            default: break;
        }
        Supplier<JsonObject> userPath = switch (key) {
            case "POST login/logout" -> () -> logout(user, token, q);
            case "GET v2/user" -> () -> profile(user);
            case "POST v2/user/edit" -> () -> editProfile(user, q, files);
            case "GET v2/user/get_access_pass" -> () -> accessPass(user);
            case "GET v2/promotion" -> () -> ok(page(list("promotions"), q));
            case "GET v2/promotion/promotion_detail" -> () -> byId("promotions", q.get("id"));
            case "POST programme/favourite" -> () -> favourite(user, q);
            case "POST programme/add_to_schedule" -> () -> addToSchedule(user, q);
            case "GET user/visit_plan" -> () -> visitPlan(user);
            case "POST user/update_visit_plan" -> () -> updateVisitPlan(user, q);
            case "POST vendor/validateQR" -> () -> validateQr(user, q);
            default -> null;
        };
        if (userPath == null) return null;
        return user == null ? fail(AUTH_FAILED) : userPath.get();
    }

    // region envelope and helpers

    static JsonObject ok(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("data", data);
        out.addProperty("errorCode", 0);
        out.add("errors", new JsonArray());
        return out;
    }

    static JsonObject fail(String error) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("errorCode", 1);
        JsonArray errors = new JsonArray();
        errors.add(error);
        out.add("errors", errors);
        return out;
    }

    /** An object from name/value pairs; values are strings, numbers, booleans or JSON. */
    private static JsonObject object(Object... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            out.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value)
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value)
                    : new JsonPrimitive(String.valueOf(value)));
        }
        return out;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean is(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static List<String> split(String joined) {
        List<String> out = new ArrayList<>();
        if (joined != null) {
            for (String s : joined.split(",")) {
                if (!s.trim().isEmpty()) out.add(s.trim());
            }
        }
        return out;
    }

    private static JsonArray toArray(List<String> strings) {
        JsonArray out = new JsonArray();
        strings.forEach(out::add);
        return out;
    }

    private static JsonArray toArray(Iterable<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        seed.getAsJsonArray(name).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonArray page(List<JsonObject> items, Map<String, String> q) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(q.getOrDefault("page_no", "1")));
        } catch (NumberFormatException ignored) {
            // a malformed page number reads as the first page
        }
        return toArray(items.subList(Math.min(items.size(), (page - 1) * pageSize), Math.min(items.size(), page * pageSize)));
    }

    private JsonObject find(String list, String id) {
        return list(list).stream().filter(o -> str(o, "id").equals(id)).findFirst().orElse(null);
    }

    private JsonObject byId(String list, String id) {
        JsonObject item = find(list, id);
        return item == null ? fail("No item with id " + id) : ok(item);
    }

    /** Detail in a list's shape: "data" is an array of the one item. */
    private JsonObject inList(String list, String id) {
        JsonObject item = find(list, id);
        return item == null ? fail("No item with id " + id) : ok(toArray(List.of(item)));
    }

    // endregion

    // region programmes

    /** Programmes passing the test, each with this user's schedule flags; a favourite is scheduled on some day. */
    private List<JsonObject> programmes(Predicate<JsonObject> test, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list("programmes")) {
            if (!test.test(p)) continue;
            JsonObject copy = p.deepCopy();
            copy.addProperty("is_favourite", isScheduled(user, p, ""));
            for (JsonElement d : copy.getAsJsonArray("multiple_dates")) {
                JsonObject date = d.getAsJsonObject();
                date.addProperty("is_scheduled", isScheduled(user, p, str(date, "date")));
            }
            out.add(copy);
        }
        return out;
    }

    /** Filters of the programme lists; comma-joined values match any of their parts. */
    private static boolean matches(JsonObject p, Map<String, String> q, JsonObject user) {
        String day = q.getOrDefault("selected_date", "");
        List<String> times = split(q.get("time_of_day"));
        boolean onDay = false;
        boolean atTime = times.isEmpty();
        for (JsonElement d : p.getAsJsonArray("multiple_dates")) {
            JsonObject date = d.getAsJsonObject();
            if (day.isEmpty() || str(date, "date").equals(day)) {
                onDay = true;
                atTime |= times.contains(str(date, "time_of_day"));
            }
        }
        List<String> formats = split(q.get("format"));
        List<String> locations = split(q.get("locations"));
        String words = q.getOrDefault("search_keywords", "").trim().toLowerCase();
        String text = String.join(" ", str(p, "title"), str(p, "category_type"), str(p, "location"),
                str(p, "designed_by"), str(p, "long_description")).toLowerCase();
        return onDay && atTime
                && (formats.isEmpty() || formats.contains(str(p, "category_type")))
                && (locations.isEmpty() || locations.contains(str(p, "location")))
                && (!"1".equals(q.get("is_favourite")) || isScheduled(user, p, ""))
                && (words.isEmpty() || text.contains(words));
    }

    /** Scheduled on that day, or on any day when the day is empty. */
    private static boolean isScheduled(JsonObject user, JsonObject p, String day) {
        if (user == null) return false;
        for (JsonElement e : user.getAsJsonArray("schedule")) {
            if (e.getAsString().equals(str(p, "id") + "|" + day) || day.isEmpty() && e.getAsString().startsWith(str(p, "id") + "|")) return true;
        }
        return false;
    }

    private static boolean onDay(JsonObject p, String day) {
        for (JsonElement d : p.getAsJsonArray("multiple_dates")) {
            if (str(d.getAsJsonObject(), "date").equals(day)) return true;
        }
        return false;
    }

    /** Not yet over on the festival's "today", soonest first. */
    private List<JsonObject> upcoming(JsonObject user) {
        String today = str(seed, "today");
        List<JsonObject> out = programmes(p -> str(p, "end_date").compareTo(today) >= 0, user);
        out.sort(Comparator.comparing(p -> str(p, "start_date")));
        return out;
    }

    private JsonObject exploreAll(JsonObject user) {
        Map<String, String> first = Map.of("page_no", "1");
        String tomorrow = LocalDate.parse(str(seed, "today")).plusDays(1).toString();
        JsonObject data = new JsonObject();
        data.add("top_picks", page(programmes(p -> is(p, "top_pick"), user), first));
        data.add("upcoming_programmes", page(upcoming(user), first));
        data.add("highlights", page(programmes(p -> is(p, "highlight"), user), first));
        data.add("latest", page(list("news"), first));
        data.add("dont_miss_tomorrow", toArray(programmes(p -> onDay(p, tomorrow), user)));
        // one sponsor per section, in section order
        JsonArray sponsors = new JsonArray();
        for (JsonObject section : sections()) {
            supporters().stream().filter(s -> str(s, "section_id").equals(str(section, "id"))).findFirst().ifPresent(sponsors::add);
        }
        data.add("sponsors", sponsors);
        return ok(data);
    }

    private JsonObject programmeDetail(Map<String, String> q, JsonObject user) {
        List<JsonObject> found = programmes(p -> str(p, "id").equals(q.get("id")), user);
        return found.isEmpty() ? fail("No programme with id " + q.get("id")) : ok(toArray(found));
    }

    /** Programmes with coordinates within AUGMENTED_RADIUS_M of the point, nearest first, each with its "distance" in metres. */
    private JsonObject augmented(Map<String, String> q, JsonObject user) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(q.get("latitude"));
            lon = Double.parseDouble(q.get("longitude"));
        } catch (RuntimeException e) {
            return fail("latitude and longitude are required");
        }
        List<JsonObject> near = programmes(p -> !str(p, "latitude").isEmpty() && !str(p, "longitude").isEmpty(), user);
        near.forEach(p -> p.addProperty("distance", Math.round(metres(lat, lon, Double.parseDouble(str(p, "latitude")), Double.parseDouble(str(p, "longitude"))))));
        near.removeIf(p -> p.get("distance").getAsLong() > AUGMENTED_RADIUS_M);
        near.sort(Comparator.comparingLong(p -> p.get("distance").getAsLong()));
        return ok(toArray(near));
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Schedules the programme on each of its days, or unschedules them all when it is a favourite. */
    private JsonObject favourite(JsonObject user, Map<String, String> q) {
        JsonObject p = find("programmes", q.get("programme_id"));
        if (p == null) return fail("No programme with id " + q.get("programme_id"));
        JsonArray schedule = user.getAsJsonArray("schedule");
        boolean now = !isScheduled(user, p, "");
        for (JsonElement d : p.getAsJsonArray("multiple_dates")) {
            JsonPrimitive entry = new JsonPrimitive(str(p, "id") + "|" + str(d.getAsJsonObject(), "date"));
            if (now) schedule.add(entry); else schedule.remove(entry);
        }
        return ok(object("favourited", now));
    }

    /** Toggles the programme on one of its days. */
    private JsonObject addToSchedule(JsonObject user, Map<String, String> q) {
        JsonObject p = find("programmes", q.get("programme_id"));
        if (p == null) return fail("No programme with id " + q.get("programme_id"));
        String day = q.getOrDefault("date", "");
        if (!onDay(p, day)) return fail(str(p, "title") + " is not on " + day);
        JsonArray schedule = user.getAsJsonArray("schedule");
        JsonPrimitive entry = new JsonPrimitive(str(p, "id") + "|" + day);
        boolean now = !schedule.contains(entry);
        if (now) schedule.add(entry); else schedule.remove(entry);
        return ok(object("is_scheduled", now));
    }

    // endregion

    // region supporters

    private List<JsonObject> sections() {
        List<JsonObject> out = list("supporter_sections");
        out.sort(Comparator.comparingInt(s -> s.get("sort_order").getAsInt()));
        return out;
    }

    /** All supporters, in section order. */
    private List<JsonObject> supporters() {
        List<String> order = new ArrayList<>();
        sections().forEach(s -> order.add(str(s, "id")));
        List<JsonObject> out = list("supporters");
        out.sort(Comparator.comparingInt(s -> order.indexOf(str(s, "section_id"))));
        return out;
    }

    private JsonObject supportersPage(Map<String, String> q) {
        return ok(object("sections", toArray(sections()), "items", page(supporters(), q)));
    }

    // endregion

    // region users

    private JsonObject withState(JsonObject user) {
        for (String name : new String[]{"schedule", "planned_slot_ids"}) {
            if (!user.has(name)) user.add(name, new JsonArray());
        }
        return user;
    }

    private JsonObject userByEmail(String email) {
        return users.stream().filter(u -> email != null && !email.isEmpty() && str(u, "email").equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private static JsonObject copy(JsonObject from, String... names) {
        JsonObject out = new JsonObject();
        for (String name : names) {
            if (from.has(name)) out.add(name, from.get(name));
        }
        return out;
    }

    /** Issues a token for the user; the reply is the login shape. */
    private JsonObject signIn(JsonObject user, String msg, Map<String, String> q) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        devices.put(token, q.getOrDefault("device_token", ""));
        return ok(object("msg", msg, "success", 1, "token", token, "user_info", copy(user, "user_id", "first_name",
                "last_name", "email", "phone", "avatar", "is_vendor", "is_press_centre_user", "is_social_login")));
    }

    private JsonObject newUser(String first, String last, String email) {
        int id = users.stream().mapToInt(u -> Integer.parseInt(str(u, "user_id"))).max().orElse(0) + 1;
        JsonObject user = object("user_id", String.valueOf(id), "first_name", first, "last_name", last, "email", email,
                "phone", "", "country", "", "avatar", "", "job_title", "", "company", "", "is_vendor", false,
                "is_press_centre_user", false, "is_social_login", false, "qr_code", "", "user_interests", new JsonArray());
        users.add(withState(user));
        return user;
    }

    private static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private JsonObject login(Map<String, String> q) {
        JsonObject user = userByEmail(q.get("email"));
        if (user == null) return fail("This email address is not registered");
        if (!user.has("password") || !str(user, "password").equals(q.get("password"))) return fail("Incorrect password");
        return signIn(user, "Login successful", q);
    }

    private JsonObject register(Map<String, String> q) {
        for (String name : new String[]{"first_name", "last_name", "email", "password"}) {
            if (q.getOrDefault(name, "").trim().isEmpty()) return fail(name.replace('_', ' ') + " is required");
        }
        String email = q.get("email").trim();
        if (!isEmail(email)) return fail("Please enter a valid email address");
        if (q.get("password").length() < 6) return fail("The password needs at least 6 characters");
        if (userByEmail(email) != null) return fail("This email address is already registered");
        JsonObject user = newUser(q.get("first_name").trim(), q.get("last_name").trim(), email);
        user.addProperty("password", q.get("password"));
        return signIn(user, "[Registration successful. Please confirm your email address]", q);
    }

    /** Signs in the social identity, linking it to a user with the same email or creating one. */
    private JsonObject socialRegister(Map<String, String> q) {
        String type = q.getOrDefault("s_type", "");
        String id = q.getOrDefault("s_user_id", "");
        if (type.isEmpty() || id.isEmpty()) return fail("s_type and s_user_id are required");
        JsonObject user = users.stream().filter(u -> str(u, "s_type").equals(type) && str(u, "s_user_id").equals(id))
                .findFirst().orElse(userByEmail(q.get("email")));
        if (user == null) {
            user = newUser(q.getOrDefault("first_name", ""), q.getOrDefault("last_name", ""), q.getOrDefault("email", ""));
            user.addProperty("avatar", q.getOrDefault("avatar", ""));
            user.addProperty("is_social_login", true);
        }
        user.addProperty("s_type", type);
        user.addProperty("s_user_id", id);
        return signIn(user, "Login successful", q);
    }

    private JsonObject forgotPassword(Map<String, String> q) {
        JsonObject user = userByEmail(q.get("email"));
        if (user == null) return fail("This email address is not registered");
        return ok(object("msg", "Password reset instructions were sent to " + str(user, "email"), "success", 1));
    }

    /**
     * Ends this session, or every session of the user when remove_all is set. Without remove_all,
     * a user also signed in on another device is asked to choose.
     */
    private JsonObject logout(JsonObject user, String token, Map<String, String> q) {
        String device = devices.getOrDefault(token, "");
        if (!q.containsKey("remove_all") && sessions.entrySet().stream().anyMatch(e -> e.getValue() == user
                && !devices.getOrDefault(e.getKey(), "").equals(device))) return fail("You are signed in on other devices");
        boolean all = Arrays.asList("1", "true", "yes").contains(q.getOrDefault("remove_all", "").toLowerCase());
        if (all) sessions.values().removeIf(u -> u == user); else sessions.remove(token);
        return ok(object("logout", all ? "Logged out on all devices" : "Logged out"));
    }

    private JsonObject profile(JsonObject user) {
        return ok(object("user", copy(user, "user_id", "first_name", "last_name", "email", "phone", "country", "avatar",
                "job_title", "company", "is_social_login", "qr_code", "user_interests"), "all_interests", seed.get("interests")));
    }

    /** Changes the fields sent; the avatar file is kept and served under avatars/. */
    private JsonObject editProfile(JsonObject user, Map<String, String> q, Map<String, byte[]> files) {
        if (q.containsKey("email")) {
            String email = q.get("email").trim();
            if (!isEmail(email)) return fail("Please enter a valid email address");
            JsonObject owner = userByEmail(email);
            if (owner != null && owner != user) return fail("This email address is already registered");
            user.addProperty("email", email);
        }
        for (String name : new String[]{"first_name", "last_name", "phone", "country"}) {
            if (q.containsKey(name)) user.addProperty(name, q.get(name).trim());
        }
        if (q.containsKey("user_interests")) user.add("user_interests", toArray(split(q.get("user_interests"))));
        if (files.containsKey("avatar")) {
            String name = str(user, "user_id") + "-" + (avatars.size() + 1) + ".jpg";
            avatars.put(name, files.get("avatar"));
            user.addProperty("avatar", baseUrl + "avatars/" + name);
        }
        return profile(user);
    }

    private JsonObject moreScreen(JsonObject user) {
        return ok(object("is_press_centre_user", is(user, "is_press_centre_user"), "is_vendor", is(user, "is_vendor"),
                "promotion_count", list("promotions").size(), "user_email", str(user, "email").isEmpty() ? JsonNull.INSTANCE : str(user, "email"), "country", str(user, "country")));
    }

    /** The pass needs the user's email and country; its code is the user's pass code. */
    private JsonObject accessPass(JsonObject user) {
        if (str(user, "email").isEmpty()) return fail("Update Email Address");
        if (str(user, "country").isEmpty()) return fail("Country Field is missing");
        JsonObject pass = seed.getAsJsonObject("access_pass").deepCopy();
        pass.addProperty("bar_code_text", passCode(user));
        issuedCodes.add(passCode(user));
        return ok(pass);
    }

    private static String passCode(JsonObject user) {
        return "PASS-" + str(user, "user_id");
    }

    /** A vendor scans a visitor's pass code; each issued code is valid once. */
    private JsonObject validateQr(JsonObject user, Map<String, String> q) {
        if (!is(user, "is_vendor")) return fail("Only vendors can validate codes");
        String code = q.getOrDefault("qr_output", "").trim();
        if (!issuedCodes.contains(code)) return fail("Invalid code");
        if (!validatedCodes.add(code)) return fail("This code was already validated");
        return users.stream().filter(u -> passCode(u).equals(code)).findFirst()
                .map(u -> ok(object("msg", "Valid code of " + str(u, "first_name") + " " + str(u, "last_name"))))
                .orElse(fail("Invalid code"));
    }

    /** One slot per festival day and daily slot title; ids are "day-n". */
    private List<JsonObject> slots(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray titles = seed.getAsJsonArray("daily_slot_titles");
        for (JsonElement day : seed.getAsJsonArray("festival_days")) {
            for (int i = 0; i < titles.size(); i++) {
                String id = day.getAsString() + "-" + (i + 1);
                boolean planned = user != null && user.getAsJsonArray("planned_slot_ids").contains(new JsonPrimitive(id));
                out.add(object("date", day.getAsString(), "id", id, "planned", planned, "title", titles.get(i).getAsString()));
            }
        }
        return out;
    }

    private JsonObject visitPlan(JsonObject user) {
        return ok(object("daily_slot_titles", seed.get("daily_slot_titles"), "slots", toArray(slots(user)), "success", 1));
    }

    /** Replaces the user's planned slots with the comma-joined ids. */
    private JsonObject updateVisitPlan(JsonObject user, Map<String, String> q) {
        List<String> known = new ArrayList<>();
        slots(null).forEach(s -> known.add(str(s, "id")));
        List<String> ids = split(q.get("planned_slot_ids"));
        for (String id : ids) {
            if (!known.contains(id)) return fail("Unknown slot " + id);
        }
        user.add("planned_slot_ids", toArray(ids));
        return ok(object("msg", "Your visit plan is saved", "success", 1));
    }

    // endregion

    /** has_new_update when current_version is below the latest; force_update when below the minimum. */
    private JsonObject appUpdate(Map<String, String> q) {
        String current = q.get("current_version");
        if (current == null || current.isEmpty()) return fail("current_version is required");
        JsonObject version = seed.getAsJsonObject("app_version");
        String latest = str(version, "latest_version");
        return ok(object("latest_version", latest, "message", str(version, "message"),
                "has_new_update", compareVersions(current, latest) < 0,
                "force_update", compareVersions(current, str(version, "min_version")) < 0));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
