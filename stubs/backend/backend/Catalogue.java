// A working replacement of the app's backend, for tests and for the start command; not the real server.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.*;
import java.util.*;
import org.json.*;

/** The catalogue read from catalogue.json, and the JSON shapes the app reads for it. */
final class Catalogue {
    final JSONObject raw;
    final Map<String, JSONObject> cats = new LinkedHashMap<>(), services = new LinkedHashMap<>(),
            offers = new LinkedHashMap<>(), cities = new LinkedHashMap<>(), packs = new LinkedHashMap<>(),
            promos = new LinkedHashMap<>(), providers = new LinkedHashMap<>(), govs = new LinkedHashMap<>();
    final Map<String, String> cityGov = new HashMap<>();
    final String domain;

    Catalogue(String text, String domain) throws JSONException {
        this.domain = domain;
        raw = new JSONObject(text);
        index("categories", "id", cats);
        index("services", "id", services);
        index("offers", "id", offers);
        index("packs", "amc_pack_id", packs);
        index("providers", "id", providers);
        index("governorates", "id", govs);
        for (JSONObject p : list("promo_codes")) promos.put(p.optString("code").toUpperCase(), p);
        for (JSONObject g : govs.values())
            for (JSONObject c : list(g.optJSONArray("cities"))) {
                cities.put(c.optString("id"), c);
                cityGov.put(c.optString("id"), g.optString("id"));
            }
    }

    private void index(String key, String id, Map<String, JSONObject> into) {
        for (JSONObject o : list(key)) into.put(o.optString(id), o);
    }

    List<JSONObject> list(String key) {
        return list(raw.optJSONArray(key));
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    String url(String rel) {
        return rel == null || rel.isEmpty() || rel.startsWith("http") ? (rel == null ? "" : rel) : domain + rel;
    }

    // ---- small helpers shared with State ----

    static BigDecimal num(String s) {
        String t = s == null ? "" : s.replaceAll("[^0-9.\\-]", "");
        if (t.isEmpty() || t.equals("-") || t.equals(".")) return BigDecimal.ZERO;
        try {
            return new BigDecimal(t);
        } catch (NumberFormatException e) {
            throw State.fail("Invalid amount: " + s);
        }
    }

    /** An amount as the app shows it: text with 3 decimals. */
    static String m(BigDecimal v) {
        return v.setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    /** The Arabic-digit form of a text (the replies' "_arb" fields). */
    static String arb(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) b.append(ch >= '0' && ch <= '9' ? (char) ('\u0660' + ch - '0') : ch);
        return b.toString();
    }

    /** Dates use the JVM's zone, which the app under test shares. */
    static LocalDate today() {
        return LocalDate.now();
    }

    /** The first date a booking may take: a day of slack, for a device whose zone differs from the server's. */
    static LocalDate earliest() {
        return today().minusDays(1);
    }

    /** Puts key (English) and key_ar (Arabic) from src's name and name_ar. */
    static void both(JSONObject o, String key, JSONObject src, String srcKey) throws JSONException {
        String en = src == null ? "" : src.optString(srcKey);
        o.put(key, en);
        o.put(key + "_ar", src == null ? "" : src.optString(srcKey + "_ar", en));
    }

    static String pick(JSONObject src, String key, boolean ar) {
        return ar ? src.optString(key + "_ar", src.optString(key)) : src.optString(key);
    }

    // ---- category tree ----

    String top(String catId) {
        JSONObject c = cats.get(catId);
        while (c != null && !c.optString("parent").isEmpty() && cats.containsKey(c.optString("parent")))
            c = cats.get(c.optString("parent"));
        return c == null ? catId : c.optString("id");
    }

    /** True when catId is ancestor or equal to the category of the service. */
    boolean under(JSONObject svc, String catId) {
        for (String c = svc.optString("cat"); c != null && !c.isEmpty(); c = cats.containsKey(c) ? cats.get(c).optString("parent") : null)
            if (c.equals(catId)) return true;
        return false;
    }

    JSONObject category(JSONObject c) throws JSONException {
        String id = c.optString("id");
        JSONObject o = new JSONObject();
        o.put("category_id", id);
        both(o, "category_name", c, "name");
        both(o, "service_name", c, "name");
        o.put("category_icon", url(c.optString("icon")));
        o.put("service_icon", url(c.optString("icon")));
        o.put("display_status", "enabled");
        JSONArray sub = new JSONArray();
        for (JSONObject k : cats.values()) if (k.optString("parent").equals(id)) sub.put(category(k));
        JSONObject own = new JSONObject(), offs = new JSONObject();
        StringBuilder ids = new StringBuilder();
        BigDecimal min = null;
        for (JSONObject s : services.values())
            if (s.optString("cat").equals(id)) {
                own.put(s.optString("id"), s.optString("name"));
                ids.append(ids.length() > 0 ? "," : "").append(s.optString("id"));
                min = min == null || basePrice(s).compareTo(min) < 0 ? basePrice(s) : min;
            }
        for (JSONObject f : offers.values())
            if (services.containsKey(f.optString("service")) && under(services.get(f.optString("service")), id))
                offs.put(f.optString("id"), f.optString("name"));
        o.put("sub_category", sub);
        o.put("service_list", own);
        o.put("offer_list", offs);
        o.put("has_sub_service", sub.length() > 0 ? "true" : "false");
        o.put("sub_services", ids.toString());
        o.put("min_visit_charge", min == null ? "" : m(min));
        o.put("offers", "");
        o.put("offers_position", "");
        both(o, "offers_label", labels(), "offers");
        return o;
    }

    JSONObject labels() {
        JSONObject l = raw.optJSONObject("labels");
        return l == null ? new JSONObject() : l;
    }

    JSONArray tree() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : cats.values()) if (c.optString("parent").isEmpty()) a.put(category(c));
        return a;
    }

    // ---- services, prices and offers ----

    static boolean byVisit(String type) {
        return type.equals("1") || type.equals("2");
    }

    static String minOf(JSONObject s) {
        return s.optString("min", s.optString("hour", "0.000"));
    }

    static String hourOf(JSONObject s) {
        return s.optString("hour", s.optString("min", "0.000"));
    }

    /** The unit price the app uses: min_visit_charge for types 1/2, per_hour_charge otherwise. */
    static BigDecimal basePrice(JSONObject s) {
        return num(byVisit(s.optString("type", "1")) ? minOf(s) : hourOf(s));
    }

    static BigDecimal amcPrice(JSONObject s) {
        return num(byVisit(s.optString("type", "1")) ? s.optString("amc_min", minOf(s)) : s.optString("amc_hour", hourOf(s)));
    }

    JSONObject packCovering(JSONObject s) {
        for (JSONObject p : packs.values()) if (covers(p, s)) return p;
        return null;
    }

    boolean covers(JSONObject pack, JSONObject s) {
        JSONArray c = pack == null ? null : pack.optJSONArray("covers");
        for (int i = 0; c != null && i < c.length(); i++) if (c.optString(i).equals(top(s.optString("cat")))) return true;
        return false;
    }

    JSONObject service(JSONObject s, boolean ar) throws JSONException {
        String type = s.optString("type", "1"), cat = s.optString("cat");
        JSONObject o = new JSONObject();
        o.put("service_id", s.optString("id"));
        both(o, "service_name", s, "name");
        both(o, "category_name", cats.get(cat), "name");
        both(o, "parent_name", cats.get(cat), "name");
        o.put("service_icon", url(s.optString("icon")));
        o.put("service_image", url(s.optString("icon")));
        o.put("display_status", "enabled");
        o.put("service_price_type", type);
        o.put("min_visit_charge", minOf(s));
        o.put("per_hour_charge", hourOf(s));
        o.put("amc_min_visit_charge", s.optString("amc_min", minOf(s)));
        o.put("amc_per_hour_charge", s.optString("amc_hour", hourOf(s)));
        o.put("amc_display_staus", packCovering(s) != null ? "1" : "0");
        o.put("parent_id", top(cat));
        o.put("service_price", m(basePrice(s)));
        o.put("service_title_added", m(basePrice(s)) + (ar ? " د.ك / " : " KWD / ") + (type.equals("1") ? (ar ? "زيارة" : "visit")
                : type.equals("2") ? (ar ? "وحدة" : "unit") : (ar ? "ساعة" : "hour")));
        both(o, "service_desc", s, "desc");
        o.put("visit_charges_type", s.optString("visit", "Fixed"));
        o.put("estiamtion_time", s.optString("est", "60") + (ar ? " دقيقة" : " mins"));
        o.put("quantity_available", s.optString("qty", "yes"));
        both(o, "customer_alert", s, "alert");
        int over = Integer.parseInt(s.optString("overload", "0"));
        o.put("booking_type", s.optString("booking", "1"));
        o.put("overload_days", String.valueOf(over));
        o.put("overload_date", over > 0 ? today().plusDays(over).toString() : "");
        for (String k : new String[] {"offer_id", "adofferid", "offer_price", "sub_services", "sub_category", "offers", "offers_position", "paroffers"})
            o.put(k, "");
        o.put("alertcategory_id", cat);
        o.put("category_id", cat);
        o.put("has_sub_service", "false");
        o.put("level", "2");
        o.put("category_levelvalue", "searchservice");
        both(o, "offers_label", labels(), "offers");
        return o;
    }

    /** An offer entry: shaped as a service (it is opened as one) at the offer price. */
    JSONObject offer(JSONObject f, boolean ar) throws JSONException {
        JSONObject o = service(services.get(f.optString("service")), ar);
        String price = f.optString("price");
        o.put("offer_id", f.optString("id"));
        o.put("adofferid", f.optString("adofferid"));
        o.put("offer_price", price);
        o.put("offer_name", pick(f, "name", ar));
        both(o, "service_name", f, "name");
        both(o, "adoffer_name", f, "name");
        both(o, "offer_description", f, "desc");
        o.put("offer_icon", url(f.optString("image")));
        o.put("offer_image", url(f.optString("image")));
        o.put("adoffer_icon_path", url(f.optString("image")));
        for (String k : new String[] {"min_visit_charge", "per_hour_charge", "amc_min_visit_charge", "amc_per_hour_charge", "service_price"})
            o.put(k, price);
        o.put("amc_display_staus", "0");
        o.put("service_title_added", price + (ar ? " د.ك / سعر العرض" : " KWD / offer price"));
        return o;
    }

    JSONArray governorates() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject g : govs.values()) {
            JSONObject o = new JSONObject().put("id", g.optString("id"));
            both(o, "address_name", g, "name");
            JSONArray cs = new JSONArray();
            for (JSONObject c : list(g.optJSONArray("cities"))) {
                JSONObject co = new JSONObject().put("id", c.optString("id"));
                both(co, "address_name", c, "name");
                cs.put(co);
            }
            a.put(o.put("city_list", cs));
        }
        return a;
    }

    /** A pack as the app reads it (PACK), with loadable icon URLs. */
    JSONObject pack(JSONObject p) throws JSONException {
        JSONObject o = new JSONObject(p.toString());
        JSONArray f = o.optJSONArray("amc_feature");
        for (int i = 0; f != null && i < f.length(); i++) {
            JSONObject x = f.optJSONObject(i);
            if (x != null) x.put("icon", url(x.optString("icon")));
        }
        return o;
    }
}
