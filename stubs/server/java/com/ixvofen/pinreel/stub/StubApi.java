/*
 * Stand-in, not the real service: the endpoints and the in-memory data of the stub API server
 * (see StubServer). Content comes from the seed in stubs/server/resources/stub/seed.json; what
 * the app posts is stored and answered from. It verifies no purchase and grants no premium or
 * credits, and it can't check Google or Facebook sign-ins.
 */
package com.ixvofen.pinreel.stub;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.stub.StubServer.Fail;
import com.ixvofen.pinreel.stub.StubServer.Part;
import com.ixvofen.pinreel.stub.StubServer.Reply;
import com.ixvofen.pinreel.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

final class StubApi {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final int PAGE = 200;

    private final String media;
    private final JSONObject seed;
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, JSONObject> designs = new LinkedHashMap<>();
    private final Map<Long, JSONObject> templates = new LinkedHashMap<>();
    private final Map<Long, JSONObject> elements = new LinkedHashMap<>();
    private final Map<Long, JSONObject> userPalettes = new LinkedHashMap<>();
    private final Map<Long, JSONObject> schedules = new LinkedHashMap<>();
    private final Map<Long, JSONObject> purchases = new HashMap<>();
    private final Map<Long, JSONObject> feedback = new HashMap<>();
    private final Map<String, JSONObject> assetsByUuid = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private final JSONArray stats = new JSONArray();
    private long nextId = 1000;

    StubApi(String baseUrl) throws IOException {
        media = baseUrl + "/media/";
        try (InputStream in = StubApi.class.getResourceAsStream("/stub/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{media}/", media));
            load();
        } catch (JSONException e) {
            throw new IOException("Bad seed data", e);
        }
    }

    private void load() throws JSONException {
        JSONObject lotties = seed.getJSONObject("lotties");
        for (JSONObject e : list(seed, "elements")) {
            e.put("element", lotties.getJSONObject(e.getString("element")));
            elements.put(e.getLong("id"), e);
        }
        for (JSONObject u : list(seed, "users")) users.put(u.getLong("id"), u.put("created_at", now(0)));
        for (JSONObject d : list(seed, "designs")) designs.put(d.getLong("id"), d.put("_owner", 0));
        for (JSONObject t : list(seed, "templates")) templates.put(t.getLong("id"), t);
        for (JSONObject d : designs.values()) rememberAssets(d.optJSONArray("assets"));
    }

    long addUser(String email, String password) {
        try {
            long id = nextId++;
            users.put(id, new JSONObject().put("id", id).put("email", email).put("password", password)
                    .put("accept_terms", true).put("credits", 0).put("created_at", now(0)));
            return id;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Reply route(Req r) throws Exception {
        if (r.seg[0].equals("media") && r.seg.length == 2) return mediaFile(r.seg[1]);
        if (r.seg[0].equals("stock-photo")) return stockPhotos(r);
        if (r.seg[0].equals("stock-video")) return stockVideos(r);
        if (r.is("POST", "/feedback-api/app/*/feedback") || r.is("POST", "/feedback-api/app/*/feedback/*")) return feedback(r);
        if (!r.seg[0].equals("api")) throw new Fail(404, "Not found");
        return Reply.envelope(api(r));
    }

    // ---------------------------------------------------------------------------------------
    // The app's API: returns the envelope's data (JSONObject, JSONArray or null)

    private Object api(Req r) throws Exception {
        // accounts
        if (r.is("POST", "/api/register")) return register(r);
        if (r.is("POST", "/api/login")) return login(r);
        if (r.is("POST", "/api/password/forgot")) return null;
        if (r.is("GET", "/api/user")) return userData(user(r));
        if (r.is("POST", "/api/user")) return editUser(r, user(r));
        if (r.is("POST", "/api/user/terms")) {
            return userData(user(r).put("accept_terms", flag(r, "terms")).put("newsletter", flag(r, "newsletter")));
        }
        if (r.is("POST", "/api/user/password")) return changePassword(r, user(r));
        if (r.is("POST", "/api/user/delete")) return deleteUser(r, user(r));
        if (r.is("POST", "/api/user/fcm/token")) return putNull(user(r).put("fcm_token", r.param("token")).put("has_fcm", true));
        if (r.is("POST", "/api/updatetoken")) return token(user(r).getLong("id"));
        if (r.is("POST", "/api/credit")) return credit(r, user(r));
        if (r.is("GET", "/api/purchase")) {
            JSONObject purchase = purchases.get(user(r).getLong("id"));
            return new JSONObject().put("purchase", purchase == null ? new JSONObject() : purchase);
        }
        if (r.is("POST", "/api/purchase")) return purchase(r, user(r));
        // content
        if (r.is("GET", "/api/mainscreen")) {
            return new JSONObject().put("tags", seed.getJSONArray("tags")).put("categories", dashboard(r));
        }
        if (r.is("GET", "/api/tags")) return seed.getJSONArray("tags");
        if (r.is("GET", "/api/templates")) return dashboard(r);
        if (r.is("GET", "/api/templates/search")) return searchTemplates(r);
        if (r.is("POST", "/api/templates")) {
            author(r, "can_edit_templates");
            return insertTemplate(r);
        }
        if (r.is("GET", "/api/categories")) return categories();
        if (r.is("GET", "/api/categories/*/templates")) return templatesOf(r, categoryTemplates(r.id(0)));
        if (r.is("GET", "/api/categories/*/collections")) return collections(r, r.id(0));
        if (r.is("GET", "/api/collections/*")) return collection(r, find(list(seed, "collections"), r.id(0)));
        if (r.is("GET", "/api/promotions/active")) return promotion();
        if (r.is("GET", "/api/events/upcoming")) return upcomingEvents(r);
        if (r.is("GET", "/api/events/*")) return event(r, find(list(seed, "events"), r.id(0)));
        if (r.is("GET", "/api/elements")) return searchElements(r);
        if (r.is("GET", "/api/elements/tags")) return filter(list(seed, "element_tags"), "category", r.param("category"));
        if (r.is("GET", "/api/elements/*")) return found(elements.get(r.id(0)));
        if (r.is("POST", "/api/elements")) return insertElement(r, author(r, "can_edit_elements"));
        if (r.is("GET", "/api/animations")) return searchAnimations(r);
        if (r.is("GET", "/api/animations/*")) return find(list(seed, "animations"), r.id(0));
        if (r.is("GET", "/api/music/categories")) return musicCategories();
        if (r.is("GET", "/api/palettes")) return seed.getJSONArray("palettes");
        // the user's own data
        if (r.is("GET", "/api/user/palettes")) return own(userPalettes, user(r));
        if (r.is("POST", "/api/user/palettes")) return savePalette(r, user(r), 0);
        if (r.is("POST", "/api/user/palettes/*")) return savePalette(r, user(r), r.id(0));
        if (r.is("POST", "/api/user/palettes/*/delete")) return delete(userPalettes, r.id(0), user(r));
        if (r.is("GET", "/api/count/designs")) return new JSONObject().put("count", myDesigns(user(r)).length());
        if (r.is("GET", "/api/designs")) return myDesigns(user(r));
        if (r.is("POST", "/api/designs")) return new JSONObject().put("add", saveDesign(r, user(r), false));
        if (r.is("GET", "/api/designs/templateslug/*")) return designOfTemplate(r);
        if (r.is("GET", "/api/designs/*")) return designOut(readableDesign(r.id(0), r), true);
        if (r.is("POST", "/api/designs/*/delete")) return delete(designs, r.id(0), user(r));
        if (r.is("POST", "/api/designs/*/assets")) return saveAssets(r, ownedDesign(r.id(0), user(r)));
        if (r.is("POST", "/api/temp/updatepng/designs/*")) {
            return putNull(ownedDesign(r.id(0), user(r)).put("preview_png_url", store(r.files.get("preview_png_file"))));
        }
        if (r.is("POST", "/api/admin/overwrite/design/*")) {
            author(r, "can_edit_templates");
            if (!designs.containsKey(r.id(0))) throw new Fail(404, "Design not found");
            return new JSONObject().put("add", saveDesign(r, null, false));
        }
        if (r.is("POST", "/api/share/designs")) {
            JSONObject shared = designs.get(saveDesign(r, user(r), true));
            return new JSONObject().put("id", shared.getLong("id")).put("share_url", shared.getString("share_url"));
        }
        if (r.is("POST", "/api/share/designs/*")) return shareCopy(ownedDesign(r.id(0), user(r)));
        if (r.is("GET", "/api/share/designs/*")) return designOut(sharedDesign(r.arg(0)), true);
        if (r.is("GET", "/api/schedules")) return own(schedules, user(r));
        if (r.is("POST", "/api/schedules")) return insertSchedule(r, user(r));
        if (r.is("GET", "/api/schedules/*")) return pub(owned(schedules, r.id(0), user(r)));
        if (r.is("POST", "/api/schedules/*/delete")) return delete(schedules, r.id(0), user(r));
        // tools
        if (r.is("POST", "/api/ai/caption")) return new JSONObject().put("caption", caption(r));
        if (r.is("POST", "/api/removeback")) return new JSONObject().put("url", removeBackground(r.files.get("input")));
        if (r.is("POST", "/api/stats/event")) {
            stats.put(new JSONObject().put("type", r.param("type")).put("value", r.param("value")).put("id", r.param("id")));
            return null;
        }
        throw new Fail(404, "Not found");
    }

    // --- accounts ----------------------------------------------------------------------------

    private JSONObject user(Req r) {
        String token = r.auth == null ? "" : r.auth.replaceFirst("^Bearer\\s*", "").trim();
        if (token.isEmpty()) throw new Fail(403, "Please log in first");
        Long id = tokens.get(token);
        if (id == null || !users.containsKey(id)) throw new Fail(401, "Session expired");
        return users.get(id);
    }

    private JSONObject author(Req r, String right) {
        JSONObject user = user(r);
        if (!user.optBoolean(right)) throw new Fail(403, "This account can't publish content");
        return user;
    }

    private JSONObject userData(JSONObject user) throws JSONException {
        JSONObject out = pub(user);
        out.remove("password");
        out.remove("fcm_token");
        return new JSONObject().put("user", out.put("has_set_password", user.has("password"))
                .put("referral_code", "REF" + user.getLong("id")).put("updated_at", now(0)));
    }

    private JSONObject token(long userId) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return new JSONObject().put("token", token).put("expires_at", now(30 * DAY_MS));
    }

    private JSONObject register(Req r) throws JSONException {
        String email = required(r, "email").trim().toLowerCase(Locale.ROOT);
        String password = required(r, "password");
        if (userByEmail(email) != null) throw new Fail(400, "An account with this e-mail already exists");
        long id = addUser(email, password);
        users.get(id).put("newsletter", flag(r, "newsletter")).put("accept_terms", false).put("referred_by", r.param("coupon"));
        return token(id);
    }

    private JSONObject login(Req r) throws JSONException {
        if (r.param("google_token") != null || r.param("fb_token") != null) {
            throw new Fail(403, "This sign-in service can't be reached");
        }
        JSONObject user = userByEmail(required(r, "email").trim().toLowerCase(Locale.ROOT));
        if (user == null || !user.optString("password").equals(r.param("password"))) {
            throw new Fail(400, "Wrong e-mail or password");
        }
        return token(user.getLong("id"));
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : users.values()) if (u.optString("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private JSONObject editUser(Req r, JSONObject user) throws JSONException {
        if (r.param("name") != null) user.put("name", r.param("name"));
        if (r.param("age") != null) user.put("age", Integer.parseInt(r.param("age")));
        if (r.param("newsletter") != null) user.put("newsletter", flag(r, "newsletter"));
        if (r.files.containsKey("avatar")) user.put("photo_url", store(r.files.get("avatar")));
        return userData(user);
    }

    private JSONObject changePassword(Req r, JSONObject user) throws JSONException {
        if (user.has("password") && !user.getString("password").equals(r.param("currentpassword"))) {
            throw new Fail(400, "The current password is wrong");
        }
        user.put("password", required(r, "newpassword"));
        return userData(user);
    }

    private Object deleteUser(Req r, JSONObject user) {
        if (!user.optString("password").equals(r.param("password"))) throw new Fail(400, "Wrong password");
        long id = user.optLong("id");
        users.remove(id);
        tokens.values().removeIf(v -> v == id);
        for (Map<Long, JSONObject> table : List.of(designs, userPalettes, schedules)) {
            table.values().removeIf(v -> v.optLong("_owner") == id);
        }
        return null;
    }

    /** Spends a credit the account has; adds none, since no purchase can be verified here. */
    private JSONObject credit(Req r, JSONObject user) throws JSONException {
        int change = r.intParam("credits", 0);
        if (change > 0) throw new Fail(403, "The purchase can't be verified");
        if (user.optInt("credits") + change < 0) throw new Fail(400, "No credits left");
        return userData(user.put("credits", user.optInt("credits") + change));
    }

    /** Records the purchase as posted; grants nothing. */
    private JSONObject purchase(Req r, JSONObject user) throws JSONException {
        JSONObject purchase = new JSONObject().put("order_id", r.param("order_id")).put("product_id", r.param("product_id"))
                .put("purchase_token", r.param("purchase_token")).put("start_time", r.param("purchased_at"))
                .put("auto_renewing", flag(r, "auto_renewing"));
        purchases.put(user.getLong("id"), purchase);
        return userData(user).put("purchase", purchase);
    }

    // --- templates, categories, collections, events ------------------------------------------

    private JSONArray dashboard(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(seed, "categories")) {
            JSONObject category = pub(c);
            if (c.getInt("type") == 2) category.put("collections", collections(r, c.getLong("id")));
            else category.put("templates", templatesOf(r, categoryTemplates(c.getLong("id"))));
            out.put(category);
        }
        return out;
    }

    private JSONArray categories() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(seed, "categories")) out.put(pub(c));
        return out;
    }

    private List<JSONObject> categoryTemplates(long categoryId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : templates.values()) if (t.optLong("category_id") == categoryId) out.add(t);
        return out;
    }

    private JSONArray searchTemplates(Req r) throws JSONException {
        String search = r.param("search") == null ? "" : r.param("search");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : templates.values()) if (matches(t, search, "name", "keywords")) hits.add(t);
        JSONArray all = templatesOf(r, hits);
        int start = r.intParam("start", 0);
        int end = Math.min(all.length(), start + r.intParam("limit", all.length()));
        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) page.put(all.get(i));
        return page;
    }

    /** The templates that have a design of the asked size, with that design (all of them without a size). */
    private JSONArray templatesOf(Req r, List<JSONObject> list) throws JSONException {
        int size = r.intParam("size", 0);
        JSONArray out = new JSONArray();
        for (JSONObject t : list) {
            if (size == 0 || t.getJSONObject("sizes").has("" + size)) out.put(templateOut(t, size, !"0".equals(r.param("include_videos"))));
        }
        return out;
    }

    /** A template with its designs under Config.DESIGN_SIZES_KEY, as Template.fromJSON reads them. */
    private JSONObject templateOut(JSONObject t, int onlySize, boolean videos) throws JSONException {
        JSONObject out = pub(t);
        out.remove("sizes");
        JSONObject sizes = t.getJSONObject("sizes");
        for (Iterator<String> it = sizes.keys(); it.hasNext(); ) {
            String size = it.next();
            JSONObject design = designs.get(sizes.getLong(size));
            if (design != null && (onlySize == 0 || size.equals("" + onlySize))) {
                out.put(Config.DESIGN_SIZES_KEY[Integer.parseInt(size) - 1], designOut(design, videos));
            }
        }
        return out;
    }

    private JSONObject insertTemplate(Req r) throws JSONException {
        JSONObject add = new JSONObject(required(r, "add"));
        JSONObject sizes = new JSONObject();
        for (int i = 0; i < Config.DESIGN_SIZES_KEY.length; i++) {
            long designId = add.optLong(Config.DESIGN_SIZES_KEY[i]);
            if (designId != 0) {
                readableDesign(designId, r);
                sizes.put("" + (i + 1), designId);
            }
            add.remove(Config.DESIGN_SIZES_KEY[i]);
        }
        long id = templates.containsKey(add.optLong("id")) ? add.optLong("id") : nextId++;
        templates.put(id, add.put("id", id).put("sizes", sizes));
        return new JSONObject().put("add", id);
    }

    private JSONArray collections(Req r, long categoryId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(seed, "collections")) {
            if (c.getLong("category_id") == categoryId) out.put(collection(r, c));
        }
        return out;
    }

    private JSONObject collection(Req r, JSONObject c) throws JSONException {
        return pub(c).put("templates", templatesOf(r, byIds(c.getJSONArray("templates"))));
    }

    private List<JSONObject> byIds(JSONArray ids) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) if (templates.containsKey(ids.getLong(i))) out.add(templates.get(ids.getLong(i)));
        return out;
    }

    private JSONObject promotion() throws JSONException {
        JSONObject p = pub(seed.getJSONObject("promotion"));
        return p.put("end_date", now(p.getInt("ends_in_days") * DAY_MS));
    }

    private JSONObject upcomingEvents(Req r) throws JSONException {
        JSONArray repeated = new JSONArray();
        JSONArray upcoming = new JSONArray();
        for (JSONObject e : list(seed, "events")) {
            if (e.getBoolean("static")) repeated.put(event(r, e));
            else upcoming.put(event(r, e));
        }
        return new JSONObject().put("repeated", repeated).put("events", upcoming);
    }

    private JSONObject event(Req r, JSONObject e) throws JSONException {
        JSONObject out = pub(e).put("templates", templatesOf(r, byIds(e.getJSONArray("templates"))));
        if (e.has("in_days")) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            out.put("date", day.format(new Date(System.currentTimeMillis() + e.getInt("in_days") * DAY_MS)));
        }
        return out;
    }

    // --- elements, animations, music -----------------------------------------------------------

    private JSONArray searchElements(Req r) throws JSONException {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject e : elements.values()) {
            boolean inTag = r.param("tag") == null || r.param("tag").equals(e.optString("tag"));
            boolean inCategory = r.param("category") == null || r.param("category").equals(e.optString("category"));
            if (inCategory && inTag && matches(e, r.param("search"), "name", "keywords")) {
                hits.add(e);
            }
        }
        JSONArray out = new JSONArray();
        int start = r.intParam("start", 0);
        for (int i = start; i < Math.min(hits.size(), start + PAGE); i++) out.put(hits.get(i));
        return out;
    }

    private JSONObject insertElement(Req r, JSONObject author) throws JSONException {
        JSONObject add = new JSONObject(required(r, "add"));
        long id = elements.containsKey(add.optLong("id")) ? add.optLong("id") : nextId++;
        add.put("id", id).put("preview_img_url", store(r.files.get("preview_img_file")));
        add.put("preview_video_url", store(r.files.get("preview_video_file")));
        elements.put(id, add);
        return new JSONObject().put("add", id);
    }

    private JSONArray searchAnimations(Req r) throws JSONException {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject a : list(seed, "animations")) if (matches(a, r.param("search"), "name")) hits.add(a);
        return filter(hits, "type", r.param("type"));
    }

    private JSONArray musicCategories() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(seed, "music_categories")) {
            for (JSONObject m : list(c, "music")) m.put("category_id", c.getLong("id"));
            out.put(c);
        }
        return out;
    }

    private JSONObject music(long id) throws JSONException {
        for (JSONObject c : list(seed, "music_categories")) {
            for (JSONObject m : list(c, "music")) if (m.getLong("id") == id) return m.put("category_id", c.getLong("id"));
        }
        return null;
    }

    // --- designs -----------------------------------------------------------------------------

    private JSONArray myDesigns(JSONObject user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : designs.values()) {
            if (d.optLong("_owner") == user.getLong("id") && !d.has("share_url")) out.put(designOut(d, true));
        }
        return out;
    }

    /** A template's design (no owner) is anyone's to read, signed in or not; a user's design only its owner's. */
    private JSONObject readableDesign(long id, Req r) throws JSONException {
        JSONObject d = designs.get(id);
        if (d == null || (d.optLong("_owner") != 0 && d.optLong("_owner") != user(r).getLong("id"))) {
            throw new Fail(404, "Design not found");
        }
        return d;
    }

    private JSONObject ownedDesign(long id, JSONObject user) throws JSONException {
        return owned(designs, id, user);
    }

    private JSONObject sharedDesign(String shareUrl) {
        for (JSONObject d : designs.values()) if (shareUrl.equals(d.optString("share_url"))) return d;
        throw new Fail(404, "This link no longer exists");
    }

    private JSONObject designOfTemplate(Req r) throws JSONException {
        for (JSONObject t : templates.values()) {
            if (r.arg(0).equals(t.optString("slug"))) {
                for (int size = 1; size <= Config.DESIGN_SIZES_KEY.length; size++) {
                    long id = t.getJSONObject("sizes").optLong("" + size);
                    if (designs.containsKey(id)) return designOut(designs.get(id), true);
                }
            }
        }
        throw new Fail(404, "Template not found");
    }

    /**
     * Upsert of the posted design ("add"): a new id unless the id is the user's own design (or,
     * for an overwrite by an author, any design) and not a shared copy, whose link keeps the design
     * as it was shared. Preview files are stored and linked.
     */
    private long saveDesign(Req r, JSONObject user, boolean shared) throws JSONException {
        JSONObject add = new JSONObject(required(r, "add"));
        JSONObject old = designs.get(add.optLong("id"));
        long owner = user == null ? (old == null ? 0 : old.optLong("_owner")) : user.getLong("id");
        boolean update = !shared && old != null && !old.has("share_url") && (user == null || old.optLong("_owner") == owner);
        long id = update ? add.getLong("id") : nextId++;
        add.put("id", id).put("_owner", owner).put("updated_at", now(0));
        if (update && old.has("assets") && !add.has("assets")) add.put("assets", old.get("assets"));
        if (shared) add.put("share_url", UUID.randomUUID().toString().substring(0, 8));
        String[][] previews = {{"preview_png_file", "preview_png_url"}, {"preview_img_file", "preview_img_url"},
                {"preview_video_file", "preview_video_url"}, {"preview_video_file_hd", "preview_video_hd_url"}};
        for (String[] preview : previews) {
            add.remove(preview[0]);
            if (r.files.containsKey(preview[0])) add.put(preview[1], store(r.files.get(preview[0])));
            else if (update && old.has(preview[1])) add.put(preview[1], old.get(preview[1]));
        }
        designs.put(id, add);
        return id;
    }

    /** Links the uploaded files (part name = asset uuid) to the design; assets sent before keep their URL. */
    private Object saveAssets(Req r, JSONObject design) throws JSONException {
        JSONArray listed = new JSONArray(required(r, "assets"));
        JSONArray assets = new JSONArray();
        for (int i = 0; i < listed.length(); i++) {
            JSONObject asset = listed.getJSONObject(i);
            String uuid = asset.getString("uuid");
            if (r.files.containsKey(uuid)) {
                asset.put("id", nextId++).put("url", store(r.files.get(uuid)));
            } else if (assetsByUuid.containsKey(uuid)) {
                asset = assetsByUuid.get(uuid);
            } else {
                continue;
            }
            assets.put(asset);
        }
        rememberAssets(assets);
        design.put("assets", assets);
        return null;
    }

    private void rememberAssets(JSONArray assets) throws JSONException {
        for (int i = 0; assets != null && i < assets.length(); i++) {
            assetsByUuid.put(assets.getJSONObject(i).getString("uuid"), assets.getJSONObject(i));
        }
    }

    private JSONObject shareCopy(JSONObject design) throws JSONException {
        JSONObject copy = new JSONObject(design.toString());
        String shareUrl = UUID.randomUUID().toString().substring(0, 8);
        long id = nextId++;
        designs.put(id, copy.put("id", id).put("share_url", shareUrl));
        return new JSONObject().put("shareurl", shareUrl).put("share_url", shareUrl)
                .put("preview_img_url", copy.opt("preview_img_url")).put("preview_png_url", copy.opt("preview_png_url"));
    }

    /**
     * A stored design as Design.fromJSON reads it: catalogue ids are joined (element_id to the
     * catalogue's element; anim_*_id to animation_* and music_id to music where no object is stored).
     */
    private JSONObject designOut(JSONObject stored, boolean videos) throws JSONException {
        JSONObject d = pub(stored);
        JSONArray list = d.has("design_elements") ? d.getJSONArray("design_elements") : d.optJSONArray("elements");
        for (int i = 0; list != null && i < list.length(); i++) expand(list.getJSONObject(i));
        if (d.has("background")) expand(d.getJSONObject("background"));
        if (d.has("music_id") && !d.has("music")) d.put("music", music(d.getLong("music_id")));
        if (!videos) {
            d.remove("preview_video_url");
            d.remove("preview_video_hd_url");
        }
        return d;
    }

    private void expand(JSONObject e) throws JSONException {
        if (elements.containsKey(e.optLong("element_id"))) e.put("element", elements.get(e.getLong("element_id")));
        for (String kind : new String[]{"in", "out", "middle"}) {
            if (e.has("anim_" + kind + "_id") && !e.has("animation_" + kind)) {
                e.put("animation_" + kind, find(list(seed, "animations"), e.getLong("anim_" + kind + "_id")));
            }
        }
    }

    // --- palettes, schedules -------------------------------------------------------------------

    private JSONObject savePalette(Req r, JSONObject user, long id) throws JSONException {
        JSONObject add = new JSONObject(required(r, "add"));
        if (id != 0) owned(userPalettes, id, user);
        else id = nextId++;
        userPalettes.put(id, add.put("id", id).put("_owner", user.getLong("id")));
        return new JSONObject().put("add", id);
    }

    private JSONObject insertSchedule(Req r, JSONObject user) throws JSONException {
        JSONObject add = new JSONObject(required(r, "add"));
        long id = nextId++;
        if (r.files.containsKey("post_file")) {
            String url = store(r.files.get("post_file"));
            add.put("post_url", url).put("post_preview_url", url);
        }
        schedules.put(id, add.put("id", id).put("_owner", user.getLong("id")));
        return new JSONObject().put("add", id);
    }

    // --- tools ---------------------------------------------------------------------------------

    /** A caption made of the keywords sent: a sentence and their hashtags. */
    private String caption(Req r) throws JSONException {
        JSONArray keywords = new JSONArray(required(r, "parameters"));
        List<String> words = new ArrayList<>();
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < keywords.length(); i++) {
            String word = keywords.getString(i).trim();
            if (word.isEmpty()) continue;
            words.add(word);
            tags.append(" #").append(word.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase(Locale.ROOT));
        }
        if (words.isEmpty()) throw new Fail(400, "Add a few keywords first");
        String list = words.size() == 1 ? words.get(0)
                : String.join(", ", words.subList(0, words.size() - 1)) + " and " + words.get(words.size() - 1);
        return Character.toUpperCase(list.charAt(0)) + list.substring(1) + ": all in one post. Tell us what you think!" + tags;
    }

    /** A PNG copy of the image where the colour of its corner (the background) is transparent. */
    private String removeBackground(Part input) throws IOException {
        BufferedImage image = input == null ? null : ImageIO.read(new ByteArrayInputStream(input.bytes));
        if (image == null) throw new Fail(400, "Send a PNG or JPEG image");
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int background = image.getRGB(0, 0);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int distance = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    distance += Math.abs(((rgb >> shift) & 0xFF) - ((background >> shift) & 0xFF));
                }
                out.setRGB(x, y, distance <= 48 ? 0 : rgb | 0xFF000000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return store(new Part("nobg.png", png.toByteArray()));
    }

    // --- stock photos, stock videos, rating feedback, media ----------------------------------

    private Reply stockPhotos(Req r) throws JSONException {
        // Any key after the Client-ID prefix is let through, where Unsplash answers 401 for a key
        // it doesn't know.
        if (r.auth == null || !r.auth.startsWith("Client-ID ")) throw new Fail(401, "Missing access key");
        if (r.is("GET", "/stock-photo/photos/*/download")) {
            JSONObject photo = find(list(seed, "stock_photos"), r.arg(0));
            downloads.merge(r.arg(0), 1, Integer::sum);
            return Reply.json(200, new JSONObject().put("url", media + photo.getString("file")));
        }
        boolean search = r.is("GET", "/stock-photo/search/photos");
        if (!search && !r.is("GET", "/stock-photo/photos")) throw new Fail(404, "Not found");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : list(seed, "stock_photos")) {
            if (!search || matches(p, r.param("query"), "description")) {
                // raw URLs carry a query, to which clients append sizing parameters ("&w=")
                String raw = media + p.get("file") + "?ixid=" + p.get("id");
                // Each photo carries only raw and thumb under urls and only html under links;
                // Unsplash photos also have full, regular and small URLs and self, download and
                // download_location links.
                hits.add(new JSONObject().put("id", p.get("id")).put("description", p.get("description"))
                        .put("urls", new JSONObject().put("raw", raw).put("thumb", media + p.get("file")))
                        .put("links", new JSONObject().put("html", media + p.get("file")))
                        .put("user", new JSONObject().put("name", p.get("user"))));
            }
        }
        // per_page is not capped, while Unsplash allows at most 30 per page.
        JSONArray page = page(hits, r.intParam("page", 1) - 1, r.intParam("per_page", 10));
        // The search answer has no total_pages, which Unsplash sends next to total and results.
        return Reply.json(200, search ? new JSONObject().put("total", hits.size()).put("results", page) : page);
    }

    private Reply stockVideos(Req r) throws JSONException {
        if (r.auth == null || !r.auth.startsWith("Bearer ")) throw new Fail(401, "Missing API key");
        if (r.is("PATCH", "/stock-video/videos/*/stats/downloads")) {
            find(list(seed, "stock_videos"), r.arg(0));
            downloads.merge(r.arg(0), 1, Integer::sum);
            return Reply.json(200, new JSONObject());
        }
        if (!r.is("GET", "/stock-video/videos")) throw new Fail(404, "Not found");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject v : list(seed, "stock_videos")) {
            if (matches(v, r.param("query"), "title")) {
                JSONObject video = new JSONObject().put("id", v.get("id")).put("title", v.get("title"))
                        .put("thumbnail", media + v.get("thumbnail")).put("duration", v.get("duration"));
                String url = media + v.get("file");
                if ("true".equals(r.param("urls"))) video.put("urls", new JSONObject().put("mp4", url).put("mp4_preview", url));
                hits.add(video);
            }
        }
        return Reply.json(200, new JSONObject().put("total", hits.size())
                .put("hits", page(hits, r.intParam("page", 0), r.intParam("page_size", 20))));
    }

    List<JSONObject> feedbackRecords() {
        return new ArrayList<>(feedback.values());
    }

    /** One rating/feedback record per id; later posts to /feedback/{id} add to it. */
    private Reply feedback(Req r) throws JSONException {
        long id = r.args.size() > 1 ? r.id(1) : nextId++;
        JSONObject record = r.args.size() > 1 ? feedback.get(id) : new JSONObject().put("app", r.arg(0));
        if (record == null || !record.getString("app").equals(r.arg(0))) throw new Fail(404, "Not found");
        for (Map.Entry<String, String> field : r.form.entrySet()) record.put(field.getKey(), field.getValue());
        feedback.put(id, record);
        return Reply.json(200, new JSONObject().put("id", id));
    }

    private Reply mediaFile(String name) throws IOException {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            try (InputStream in = StubApi.class.getResourceAsStream("/stub/media/" + name)) {
                if (in == null || name.contains("..")) throw new Fail(404, "Not found");
                bytes = in.readAllBytes();
            }
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        Map<String, String> types = Map.of("png", "image/png", "jpg", "image/jpeg", "gif", "image/gif",
                "webp", "image/webp", "mp4", "video/mp4", "wav", "audio/wav");
        return new Reply(200, types.getOrDefault(ext, "application/octet-stream"), bytes);
    }

    /** Keeps an uploaded file and returns its URL (null for no file). */
    private String store(Part part) {
        if (part == null) return null;
        String name = (nextId++) + "-" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(name, part.bytes);
        return media + name;
    }

    // --- helpers -------------------------------------------------------------------------------

    private static String now(long plusMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + plusMs));
    }

    private static String required(Req r, String key) {
        String value = r.param(key);
        if (value == null || value.isEmpty()) throw new Fail(400, "The field " + key + " is required");
        return value;
    }

    private static boolean flag(Req r, String key) {
        return "1".equals(r.param(key)) || "true".equals(r.param(key));
    }

    private static Object putNull(Object ignored) {
        return null;
    }

    /** A copy without the server's own keys (those starting with "_"). */
    private static JSONObject pub(JSONObject o) throws JSONException {
        JSONObject copy = new JSONObject(o.toString());
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith("_")) copy.remove(key);
        }
        return copy;
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray array = o.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static JSONObject find(List<JSONObject> list, Object id) {
        for (JSONObject o : list) if (String.valueOf(id).equals(o.optString("id"))) return o;
        throw new Fail(404, "Not found");
    }

    private static JSONObject found(JSONObject o) {
        if (o == null) throw new Fail(404, "Not found");
        return o;
    }

    private static JSONArray filter(List<JSONObject> list, String key, String value) {
        JSONArray out = new JSONArray();
        for (JSONObject o : list) if (value == null || value.isEmpty() || value.equals(o.optString(key))) out.put(o);
        return out;
    }

    /** Every word of the query appears in one of the fields (case-insensitive). */
    private static boolean matches(JSONObject o, String query, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) text.append(' ').append(o.optString(field).toLowerCase(Locale.ROOT));
        for (String word : (query == null ? "" : query).toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && text.indexOf(word) < 0) return false;
        }
        return true;
    }

    private static JSONArray page(List<JSONObject> list, int page, int perPage) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, page * perPage); i < Math.min(list.size(), (page + 1) * perPage); i++) out.put(list.get(i));
        return out;
    }

    private JSONArray own(Map<Long, JSONObject> table, JSONObject user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : table.values()) if (o.optLong("_owner") == user.getLong("id")) out.put(pub(o));
        return out;
    }

    private static JSONObject owned(Map<Long, JSONObject> table, long id, JSONObject user) throws JSONException {
        JSONObject o = table.get(id);
        if (o == null || o.optLong("_owner") != user.getLong("id")) throw new Fail(404, "Not found");
        return o;
    }

    private static Object delete(Map<Long, JSONObject> table, long id, JSONObject user) throws JSONException {
        owned(table, id, user);
        table.remove(id);
        return null;
    }
}
