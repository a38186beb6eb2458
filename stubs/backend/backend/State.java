// A working replacement of the app's backend, for tests and for the start command; not the real server.
package backend;

import static backend.Catalogue.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.*;

/**
 * Everything the backend remembers, and one handler per mod. All of it runs under this object's
 * lock; a reset replaces the whole object.
 */
final class State {
    static final class Fail extends RuntimeException {
        final String status;

        Fail(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Fail fail(String message) {
        return new Fail("400", message);
    }

    static final BigDecimal ZERO = BigDecimal.ZERO, CENT = new BigDecimal("0.005");

    static final class Customer {
        String id, mobile = "", name = "", email = "", type = "1", token = "", walletOn = "0", lastMode = "";
        String packId = "", packStart = "", packEnd = "", packPrice = "", packName = "";
        String username = "", password = "", branchId = "", branchName = "", validity = "";
        BigDecimal wallet = ZERO;
        final List<JSONObject> tx = new ArrayList<>(), notes = new ArrayList<>();
        final Set<String> usedPromos = new HashSet<>();
        String device; // push token of the last CUSTOMER_DEVICE ("" when sent without one); null after logout
    }

    static final class Line {
        String sid, offerId;
        int qty;
    }

    static final class Cart {
        List<Line> lines;
        String type, date, start, end, coupon = "";
    }

    static final class Ticket {
        String id, number, cid, status = "1", type, date, start, end, addressId, comment, mode, txn, coupon;
        String created, closed = "", provider = "", reason = "", reasonComment = "", denyReason = "", denyComment = "";
        String rating = "", feedback = "";
        List<Line> lines;
        JSONArray images;
        BigDecimal service, far, voucher, paid, cash;
        JSONObject est; // estimate_id, material, minutes, comment, coupon, accepted
    }

    static final class Charge {
        String id, cid, mode, desc, tokenId;
        BigDecimal amount;
        boolean paid, toppedUp, linked;
    }

    final Catalogue cat;
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, String[]> otps = new HashMap<>(), verified = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>(), devices = new HashMap<>(), push = new HashMap<>();
    final Map<String, JSONObject> addresses = new LinkedHashMap<>(), tokens = new HashMap<>(), cards = new LinkedHashMap<>(),
            gpay = new HashMap<>();
    final Map<String, Cart> carts = new HashMap<>();
    final Map<String, Ticket> tickets = new LinkedHashMap<>();
    final Map<String, Charge> charges = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, double[]> ratings = new HashMap<>();
    /** The Google Pay tokens a test's own call made acceptable (acceptGpay); any other is refused as unpaid. */
    final List<JSONObject> gpayAccepted = new ArrayList<>();
    final SecureRandom rnd = new SecureRandom();
    int seq = 1, ticketNo = 10001;
    String lastCharge = "", lastTicket = "";

    State(String catalogueText, String domain) throws JSONException {
        cat = new Catalogue(catalogueText, domain);
        for (JSONObject p : cat.providers.values()) ratings.put(p.optString("id"), new double[] {num(p.optString("rating", "5")).doubleValue(), 20});
        for (JSONObject o : cat.list("customers")) seed(o, "1");
        for (JSONObject o : cat.list("business_accounts")) seed(o, "2");
    }

    private void seed(JSONObject o, String type) throws JSONException {
        Customer c = new Customer();
        c.id = o.optString("id");
        c.mobile = o.optString("mobile");
        c.name = o.optString("name");
        c.email = o.optString("email");
        c.type = type;
        c.username = o.optString("username");
        c.password = o.optString("password");
        c.branchId = o.optString("branch_id");
        c.branchName = o.optString("branch_name");
        c.validity = o.optString("validity_message");
        customers.put(c.id, c);
        if (num(o.optString("wallet")).signum() > 0) wallet(c, num(o.optString("wallet")), "Opening balance", "Welcome credit", "Gift");
        for (JSONObject a : Catalogue.list(o.optJSONArray("addresses"))) {
            JSONObject x = new JSONObject(a.toString()).put("address_id", next("")).put("_cid", c.id);
            addresses.put(x.optString("address_id"), x);
        }
    }

    String next(String prefix) {
        return prefix + (seq++);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static String enc(String v) {
        return Base64.getEncoder().encodeToString(v.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static JSONObject reply(String status, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("status", status).put("status_message", message).put("data", data);
    }

    static JSONObject ok(Object success) throws JSONException {
        return reply("200", "Success", new JSONObject().put("success", success));
    }

    // ---- dispatch ----

    synchronized JSONObject call(String mod, JSONObject d, String appVersion) throws JSONException {
        try {
            return handle(mod, d, appVersion);
        } catch (Fail f) {
            return reply(f.status, f.getMessage(), new JSONObject());
        }
    }

    private JSONObject handle(String mod, JSONObject d, String appVersion) throws JSONException {
        boolean ar = d.optString("lang_type").toLowerCase().startsWith("ar");
        switch (mod) {
            case "BANNER": case "AMAZING_OFFER": case "POPULAR_SERVICE": return dashboard(mod, d, appVersion, ar);
            case "AMC_BANNER": {
                JSONArray a = new JSONArray();
                for (JSONObject p : cat.packs.values()) a.put(cat.pack(p));
                return ok(a);
            }
            case "GENERATE_OTP": return generateOtp(d);
            case "VERIFY_OTP": return verifyOtp(d);
            case "CUSTOMER_LOGIN": return customerLogin(d);
            case "CUSTOMER_REGISTER": return register(d);
            case "BUSINESS_LOGIN": return businessLogin(d);
            case "ENCRYPT": return ok(new JSONArray().put(enc(required(d, "value"))));
            case "DECRYPT": return decrypt(d);
            case "CUSTOMER_LOGOUT": return logout(d);
            case "BUSINESS_LOGOUT":
                if (!cust(d).branchId.equals(d.optString("branch_id"))) throw fail("Invalid branch id");
                return logout(d);
            case "CUSTOMER_DEVICE": {
                Customer c = cust(d);
                if (!d.optString("device_id").isEmpty()) push.put(d.optString("device_id"), c.id);
                c.device = d.optString("device_id");
                return ok("Device registered for push messages");
            }
            case "UPDATE_PROFILE": return updateProfile(d);
            case "WALLET_STATUS": return walletStatus(d);
            case "WALLET_HISTORY": {
                List<JSONObject> tx = cust(d).tx;
                JSONArray a = new JSONArray();
                for (int i = tx.size() - 1; i >= 0; i--) a.put(tx.get(i));
                return ok(a);
            }
            case "ALL_CUSTOMER_DATA": return ok(profile(cust(d)));
            case "WALLET_AMOUNT": {
                Customer c = cust(d);
                return ok(new JSONObject().put("wallet_amount", enc(m(c.wallet))).put("wallet_status", c.walletOn));
            }
            case "ALL_CATEGORY": return ok(new JSONObject().put("categoryInfo", cat.tree()));
            case "ALL_SERVICE": return allServices(ar);
            case "CATEGORY_SERVICE_LIST": return categoryServices(d, ar);
            case "CATEGORY_OFFER_LIST": return categoryOffers(d, ar);
            case "CUSTOMER_TICKET_CANCEL_REASON": return ok(cat.raw.optJSONArray("cancel_reasons"));
            case "ALL_GOVERNATE_CITY": return ok(cat.governorates());
            case "ADDRESS_LIST": return addressList(d, ar);
            case "ADD_ADDRESS": return addAddress(d);
            case "TIME_SLOT": return timeSlots(d);
            case "ADD_TO_CART": return addToCart(d);
            case "BOOKING_SUMMARY": return bookingSummary(d, ar);
            case "APPLY_PROMOCODE": return applyPromo(d, ar);
            case "REMOVE_PROMOCODE": return removePromo(d);
            case "DISCOUNT_COUPON_APPLY": return estimatePromo(d, ar);
            case "TEMP_IMAGE_UPLOAD": return upload(d);
            case "FRESH_BOOKING": return freshBooking(d);
            case "RUNNING_BOOKING_LIST": case "CUSTOMER_BOOKING_LIST": return bookingList(mod, d, ar);
            case "TICKET_DETAIL": return ok(new JSONArray().put(detail(own(cust(d), d), ar)));
            case "SERVICE_CANCELLED": return cancel(d);
            case "ESTIMATION_DENY": return deny(d);
            case "SERVICE_IN_PROCESS": return accept(d);
            case "ADD_REVIEW": return review(d);
            case "CUSTOMER": return notifications(d, ar);
            case "DELETE": return deleteNotification(d);
            case "RECHARGE_LINK": return rechargeLink(d);
            case "WALLET_TOPUP": return topUp(d);
            case "GPAY_GOTAP_TOKEN": return gpayToken(d);
            case "GOOGLE_RECHARGE_PAY": return gpayCharge(d);
            case "CARD_TOKEN_CREATE": return cardToken(d);
            case "CARD_TOKEN_SAVE": return saveCard(d);
            case "CARD_SAVED_LIST": return savedCards(d);
            case "SAVED_CARD_TOKEN": return savedCardToken(d);
            case "DELETE_CARD": return deleteCard(d);
            case "AMC_DETAIL": return amcDetail(d);
            case "ACTIVE_AMC": return activateAmc(d);
            default: throw new Fail("404", "Unknown request: " + (mod.isEmpty() ? "(no mod)" : mod));
        }
    }

    static String required(JSONObject d, String key) {
        String v = d.optString(key).trim();
        if (v.isEmpty()) throw fail("Missing " + key);
        return v;
    }

    /** The customer of customer_id with a live session; when customer_token is sent it must be the live one. */
    Customer cust(JSONObject d) {
        Customer c = customers.get(d.optString("customer_id"));
        if (c == null || c.token.isEmpty()) throw new Fail("401", "Invalid customer id, please log in again");
        if (d.has("customer_token") && !c.token.equals(d.optString("customer_token")))
            throw new Fail("401", "Session expired for this customer id, please log in again");
        return c;
    }

    Customer byMobile(String mobile) {
        for (Customer c : customers.values()) if (c.type.equals("1") && c.mobile.equals(mobile)) return c;
        return null;
    }

    boolean subscribed(Customer c) {
        if (!c.packId.isEmpty() && LocalDate.parse(c.packEnd).isBefore(today())) c.packId = c.packStart = c.packEnd = c.packPrice = c.packName = "";
        return !c.packId.isEmpty();
    }

    JSONObject profile(Customer c) throws JSONException {
        subscribed(c);
        return new JSONObject().put("customer_id", c.id).put("name", c.name).put("email", c.email).put("mobile", c.mobile)
                .put("profile_image", "").put("customer_type", c.type).put("wallet_status", c.walletOn)
                .put("amc_pack_id", c.packId).put("amc_pack_name", c.packName).put("amc_price", c.packPrice)
                .put("amc_active_date", c.packStart).put("amc_deactive_date", c.packEnd)
                .put("branch_id", c.branchId).put("branch_name", c.branchName).put("validity_message", c.validity);
    }

    void wallet(Customer c, BigDecimal delta, String type, String comment, String method) throws JSONException {
        c.wallet = c.wallet.add(delta);
        String amount = m(delta.abs()), bal = m(c.wallet), date = now();
        c.tx.add(new JSONObject().put("transaction_id", next("tx")).put("transaction_type_name", type).put("trans_type_name_arb", type)
                .put("date_added", date).put("date_added_arb", arb(date)).put("comment", comment).put("comment_arb", comment)
                .put("payment_method", method).put("wallet_action", delta.signum() < 0 ? "sub" : "add")
                .put("wallet_amount", amount).put("wallet_amount_arb", arb(amount)).put("closing_balance", bal).put("closing_balance_arb", arb(bal)));
    }

    void note(Customer c, String ticketId, String title, String titleAr, String text, String textAr) throws JSONException {
        c.notes.add(0, new JSONObject().put("notification_id", next("")).put("title", title).put("title_ar", titleAr).put("text", text)
                .put("text_ar", textAr).put("notification_time", now()).put("notification_ticket_id", ticketId)
                .put("notification_read", "0").put("notification_icon", cat.url("images/notification.png")));
    }

    // ---- login, session, profile ----

    String mobile(JSONObject d) {
        String s = d.optString("username").trim();
        if (!s.matches("\\d{7,15}")) throw fail("Please enter a valid mobile number");
        return s;
    }

    JSONObject generateOtp(JSONObject d) throws JSONException {
        String mob = mobile(d), code = String.format("%04d", rnd.nextInt(10000));
        otps.put(mob, new String[] {code, "0"});
        lastOtp.put(mob, code);
        System.out.println("OTP for " + mob + ": " + code);
        return ok("OTP sent to " + d.optString("country_code") + " " + mob);
    }

    JSONObject verifyOtp(JSONObject d) throws JSONException {
        String mob = mobile(d);
        String[] o = otps.get(mob);
        if (o == null) throw fail("Invalid OTP, please request a new code");
        if (!o[0].equals(d.optString("otp").trim())) {
            o[1] = String.valueOf(Integer.parseInt(o[1]) + 1);
            if (Integer.parseInt(o[1]) >= 5) otps.remove(mob);
            throw fail("Invalid OTP");
        }
        otps.remove(mob);
        lastOtp.remove(mob); // used up: a later sign-in waits for its own code
        String key = hex(16), token = hex(24);
        verified.put(mob, new String[] {key, token});
        return ok(new JSONObject().put("register_key", key).put("customer_token", token).put("mobile", mob)
                .put("registered", byMobile(mob) != null ? "1" : "0"));
    }

    String[] verifiedKey(JSONObject d) {
        String[] v = verified.get(d.optString("username").trim());
        if (v == null || !v[0].equals(d.optString("register_key"))) throw fail("This number is not verified, please request a new OTP");
        return v;
    }

    void login(Customer c, String token, String device) {
        c.token = token;
        if (!device.isEmpty()) devices.put(device, c.id);
    }

    JSONObject customerLogin(JSONObject d) throws JSONException {
        String[] v = verifiedKey(d);
        Customer c = byMobile(d.optString("username").trim());
        if (c == null) throw new Fail("410", "This mobile number is not registered");
        if (!v[1].equals(d.optString("customer_token"))) throw fail("Login token does not match, please verify your number again");
        verified.remove(c.mobile);
        login(c, v[1], d.optString("device_id"));
        return ok(profile(c));
    }

    /** CUSTOMER_REGISTER: Login sends it for a verified number that the backend answered with status 410. */
    JSONObject register(JSONObject d) throws JSONException {
        String[] v = verifiedKey(d);
        String mob = d.optString("username").trim(), name = d.optString("name").trim(), email = d.optString("email").trim();
        if (byMobile(mob) != null) throw fail("This mobile number is already registered");
        if (name.isEmpty()) throw fail("Please enter your name");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Please enter a valid email");
        Customer c = new Customer();
        c.id = next("");
        c.mobile = mob;
        c.name = name;
        c.email = email;
        customers.put(c.id, c);
        verified.remove(mob);
        login(c, v[1], d.optString("device_id"));
        return ok(profile(c).put("customer_token", c.token));
    }

    JSONObject businessLogin(JSONObject d) throws JSONException {
        String user = d.optString("username").trim(), pw = d.optString("password", d.optString("register_key"));
        for (Customer c : customers.values())
            if (c.type.equals("2") && c.username.equalsIgnoreCase(user) && enc(c.password).equals(pw)) {
                login(c, hex(24), "");
                return ok(profile(c));
            }
        throw fail("Invalid username or password");
    }

    JSONObject decrypt(JSONObject d) throws JSONException {
        try {
            return ok(new JSONArray().put(new String(Base64.getDecoder().decode(required(d, "value")), java.nio.charset.StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException e) {
            throw fail("Invalid value");
        }
    }

    JSONObject logout(JSONObject d) throws JSONException {
        Customer c = cust(d);
        c.token = "";
        devices.values().removeIf(c.id::equals);
        push.values().removeIf(c.id::equals);
        c.device = null;
        return ok("Logged out successfully");
    }

    JSONObject dashboard(String mod, JSONObject d, String appVersion, boolean ar) throws JSONException {
        if (mod.equals("BANNER") && older(appVersion, cat.raw.optString("min_app_version"))) throw new Fail("215", "Please update the app to continue");
        String cid = d.optString("customer_id"), token = null;
        Customer c = customers.get(cid), byDevice = customers.get(devices.get(d.optString("device_id")));
        if (c != null && !c.token.isEmpty()) token = c.token;
        else if (byDevice != null && !byDevice.token.isEmpty()) token = byDevice.token;
        else if (cid.isEmpty() || cid.equals("-1")) token = "";
        if (token == null) throw new Fail("220", "Session expired");
        JSONObject s = new JSONObject().put("customer_token", token);
        JSONArray a = new JSONArray();
        if (mod.equals("BANNER")) {
            for (JSONObject b : cat.list("banners")) {
                JSONObject o = new JSONObject().put("banner_image", cat.url(b.optString("image"))).put("banner_category", b.optString("category"))
                        .put("banner_subcategory", b.optString("subcategory")).put("banner_subsubcategory", b.optString("subsubcategory"))
                        .put("banner_service", b.optString("service"));
                both(o, "service_name", b, "name");
                a.put(o);
            }
            return ok(s.put("banners", a));
        }
        if (mod.equals("AMAZING_OFFER")) {
            for (JSONObject f : cat.offers.values()) a.put(cat.offer(f, ar));
            return ok(s.put("amazing_label", pick(cat.labels(), "amazing", ar)).put("amazing", a));
        }
        JSONArray pop = cat.raw.optJSONArray("popular");
        for (int i = 0; pop != null && i < pop.length(); i++)
            if (cat.services.containsKey(pop.optString(i))) a.put(cat.service(cat.services.get(pop.optString(i)), ar));
        return ok(s.put("popular_label", pick(cat.labels(), "popular", ar)).put("popular", a));
    }

    static boolean older(String version, String min) {
        if (version == null || version.isEmpty() || min.isEmpty()) return false;
        String[] a = version.split("\\."), b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]).intValue() : 0, y = i < b.length ? num(b[i]).intValue() : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    JSONObject updateProfile(JSONObject d) throws JSONException {
        Customer c = cust(d);
        String name = d.optString("name").trim(), email = d.optString("email").trim(), mob = d.optString("mobile").trim();
        if (name.isEmpty()) throw fail("Please enter your name");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Please enter a valid email");
        if (!mob.isEmpty() && !mob.equals(c.mobile)) {
            if (!mob.matches("\\d{7,15}")) throw fail("Please enter a valid mobile number");
            if (byMobile(mob) != null) throw fail("This mobile number belongs to another account");
            c.mobile = mob;
        }
        c.name = name;
        c.email = email;
        return ok("Profile updated successfully");
    }

    JSONObject walletStatus(JSONObject d) throws JSONException {
        Customer c = cust(d);
        String s = d.optString("wallet_status");
        if (!s.equals("0") && !s.equals("1")) throw fail("Invalid wallet status");
        c.walletOn = s;
        return ok(new JSONObject().put("customer_wallet_on", s));
    }

    // ---- catalogue ----

    JSONObject allServices(boolean ar) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject s : cat.services.values()) a.put(cat.service(s, ar));
        for (JSONObject f : cat.offers.values()) a.put(cat.offer(f, ar));
        return ok(new JSONObject().put("serviceInfo", a));
    }

    JSONObject categoryServices(JSONObject d, boolean ar) throws JSONException {
        String target = d.optString("cate_child_id");
        if (target.isEmpty()) target = d.optString("sub_cate_id");
        if (target.isEmpty()) target = d.optString("parent_id");
        JSONArray a = new JSONArray();
        for (JSONObject s : cat.services.values()) if (s.optString("cat").equals(target)) a.put(cat.service(s, ar));
        return ok(new JSONObject().put("serviceInfo", a));
    }

    JSONObject categoryOffers(JSONObject d, boolean ar) throws JSONException {
        String id = d.optString("category_id");
        JSONArray a = new JSONArray();
        for (JSONObject f : cat.offers.values())
            if (!id.isEmpty() && cat.under(cat.services.get(f.optString("service")), id)) a.put(cat.offer(f, ar));
        return ok(a);
    }

    // ---- addresses and time slots ----

    JSONObject ownAddress(Customer c, String id) {
        JSONObject a = addresses.get(id);
        return a != null && a.optString("_cid").equals(c.id) ? a : null;
    }

    JSONObject city(JSONObject addr) {
        return addr == null ? null : cat.cities.get(addr.optString("city_id"));
    }

    JSONObject addressJson(JSONObject a, boolean ar) throws JSONException {
        JSONObject city = city(a), gov = cat.govs.get(cat.cityGov.get(a.optString("city_id")));
        String cityName = pick(city, "name", ar);
        List<String> parts = new ArrayList<>(), small = new ArrayList<>();
        String[][] fields = {{"block", "Block "}, {"street", ""}, {"avenue", "Avenue "}, {"building_name", "Building "}, {"building_number", "No. "},
                {"floor", "Floor "}, {"appartement", "Apt "}};
        for (String[] f : fields)
            if (!a.optString(f[0]).trim().isEmpty()) {
                parts.add(f[1] + a.optString(f[0]).trim());
                if (small.size() < 2) small.add(f[1] + a.optString(f[0]).trim());
            }
        parts.add(cityName);
        if (gov != null) parts.add(pick(gov, "name", ar));
        JSONObject o = new JSONObject();
        for (String k : new String[] {"address_id", "address_name", "address_type", "latitude", "longitude", "city_id", "state_id", "landmark"})
            o.put(k, a.optString(k));
        return o.put("address_title", a.optString("address_title", a.optString("address_name"))).put("city_name", cityName)
                .put("full_address", String.join(", ", parts)).put("small_address", small.isEmpty() ? cityName : String.join(", ", small))
                .put("cash_payment", city.optString("cash", "Yes")).put("city_alert_status", city.has("alert") ? "1" : "0")
                .put("city_alert_desc", pick(city, "alert", ar)).put("city_alert_price", m(num(city.optString("far"))));
    }

    JSONObject addressList(JSONObject d, boolean ar) throws JSONException {
        Customer c = cust(d);
        JSONArray a = new JSONArray();
        for (JSONObject x : addresses.values()) if (x.optString("_cid").equals(c.id)) a.put(addressJson(x, ar));
        return ok(a);
    }

    JSONObject addAddress(JSONObject d) throws JSONException {
        Customer c = cust(d);
        String city = d.optString("city_id");
        if (!cat.cities.containsKey(city) || !cat.cityGov.get(city).equals(d.optString("state_id"))) throw fail("Please select a valid area");
        JSONObject a = new JSONObject(d.toString());
        a.remove("customer_id");
        if (!a.optString("address_type").matches("[123]")) a.put("address_type", "1");
        a.put("address_id", next("")).put("_cid", c.id);
        addresses.put(a.optString("address_id"), a);
        return ok(new JSONObject().put("address_id", a.optString("address_id")));
    }

    JSONArray slots() {
        return cat.raw.optJSONArray("slots");
    }

    int booked(String date, String start) {
        int n = 0;
        for (Ticket t : tickets.values()) if (!t.status.equals("9") && date.equals(t.date) && start.equals(t.start)) n++;
        return n;
    }

    boolean slotFree(String date, String start) {
        return booked(date, start) < cat.raw.optInt("slot_capacity", 3);
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (RuntimeException e) {
            throw fail("Please choose a valid date");
        }
    }

    JSONObject timeSlots(JSONObject d) throws JSONException {
        LocalDate day = date(d.optString("date_value"));
        JSONArray a = new JSONArray();
        for (int i = 0; !day.isBefore(earliest()) && i < slots().length(); i++) {
            JSONArray s = slots().optJSONArray(i);
            if (slotFree(day.toString(), s.optString(0)))
                a.put(new JSONObject().put("start_time", s.optString(0)).put("end_time", s.optString(1))
                        .put("start_time_arb", s.optString(2)).put("end_time_arb", s.optString(3)));
        }
        return ok(a);
    }

    JSONArray slotOf(String start, String end) {
        for (int i = 0; i < slots().length(); i++)
            if (slots().optJSONArray(i).optString(0).equals(start) && slots().optJSONArray(i).optString(1).equals(end)) return slots().optJSONArray(i);
        return null;
    }

    // ---- cart, prices, promo codes ----

    JSONObject addToCart(JSONObject d) throws JSONException {
        Customer c = cust(d);
        JSONArray sl = d.optJSONArray("service_list");
        if (sl == null || sl.length() == 0) throw fail("Please select a service");
        Cart k = new Cart();
        k.lines = new ArrayList<>();
        k.type = d.optString("booking_type", "0").equals("1") ? "1" : "0";
        int overload = 0;
        for (int i = 0; i < sl.length(); i++) {
            JSONObject x = sl.optJSONObject(i);
            JSONObject s = x == null ? null : cat.services.get(x.optString("service_id"));
            if (s == null) throw fail("This service is no longer available");
            Line l = new Line();
            l.sid = s.optString("id");
            l.offerId = x.optString("offer_id");
            l.qty = num(x.optString("qty", "1")).intValue();
            if (l.qty < 1) throw fail("Please choose a quantity");
            if (s.optString("qty").equals("no")) l.qty = 1;
            JSONObject f = cat.offers.get(l.offerId);
            if (!l.offerId.isEmpty() && (f == null || !f.optString("service").equals(l.sid))) throw fail("This offer is no longer available");
            String bt = s.optString("booking", "1");
            int over = Integer.parseInt(s.optString("overload", "0"));
            overload = Math.max(overload, over);
            if (k.type.equals("0") && !(bt.equals("1") || bt.equals("2"))) throw fail(s.optString("name") + " can only be booked for later");
            if (k.type.equals("0") && over > 0) throw fail(s.optString("name") + " is fully booked today, please book for later");
            if (k.type.equals("1") && bt.equals("2")) throw fail(s.optString("name") + " can only be booked for now");
            k.lines.add(l);
        }
        k.date = k.start = k.end = "";
        if (k.type.equals("1")) {
            LocalDate day = date(d.optString("booking_date"));
            if (day.isBefore(earliest().plusDays(overload))) throw fail("Please choose a date from " + today().plusDays(overload));
            if (slotOf(d.optString("slot_start"), d.optString("slot_end")) == null) throw fail("Please select a time slot");
            if (!slotFree(day.toString(), d.optString("slot_start"))) throw fail("This time slot is fully booked, please choose another");
            k.date = day.toString();
            k.start = d.optString("slot_start");
            k.end = d.optString("slot_end");
        }
        Cart old = carts.get(c.id);
        if (old != null) k.coupon = old.coupon;
        carts.put(c.id, k);
        return ok("Cart updated");
    }

    BigDecimal unit(Customer c, Line l) {
        JSONObject s = cat.services.get(l.sid), f = cat.offers.get(l.offerId);
        if (f != null) return num(f.optString("price"));
        if (subscribed(c) && cat.covers(cat.packs.get(c.packId), s)) return Catalogue.amcPrice(s);
        return Catalogue.basePrice(s);
    }

    BigDecimal serviceTotal(Customer c, List<Line> lines) {
        BigDecimal t = ZERO;
        for (Line l : lines) t = t.add(unit(c, l).multiply(BigDecimal.valueOf(l.qty)));
        return t;
    }

    int minutes(List<Line> lines) {
        int n = 0;
        for (Line l : lines) n += Integer.parseInt(cat.services.get(l.sid).optString("est", "60")) * l.qty;
        return n;
    }

    String amcId(Customer c, List<Line> lines) {
        if (subscribed(c))
            for (Line l : lines) if (l.offerId.isEmpty() && cat.covers(cat.packs.get(c.packId), cat.services.get(l.sid))) return c.packId;
        return "";
    }

    /** The promo code, checked for this customer and an order of the given amount. */
    JSONObject promo(Customer c, String code, BigDecimal base) {
        JSONObject p = cat.promos.get(code.trim().toUpperCase());
        if (code.trim().isEmpty() || p == null) throw fail("Invalid promo code");
        if (p.has("until") && today().isAfter(LocalDate.parse(p.optString("until")))) throw fail("This promo code has expired");
        if (p.has("customer_type") && !p.optString("customer_type").equals(c.type)) throw fail("This promo code is not valid for your account");
        if (base.compareTo(num(p.optString("min"))) < 0) throw fail("This promo code needs an order of at least " + p.optString("min") + " KWD");
        if (p.optBoolean("once") && c.usedPromos.contains(p.optString("code"))) throw fail("You have already used this promo code");
        return p;
    }

    static BigDecimal discount(JSONObject p, BigDecimal base) {
        if (p == null) return ZERO;
        BigDecimal v = p.has("percent") ? base.multiply(num(p.optString("percent"))).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP)
                : num(p.optString("flat"));
        if (p.has("max")) v = v.min(num(p.optString("max")));
        return v.min(base).max(ZERO);
    }

    JSONObject validPromo(Customer c, String code, BigDecimal base) {
        try {
            return code == null || code.isEmpty() ? null : promo(c, code, base);
        } catch (Fail f) {
            return null;
        }
    }

    JSONObject bookingSummary(JSONObject d, boolean ar) throws JSONException {
        Customer c = cust(d);
        Cart k = carts.get(c.id);
        if (k == null) throw fail("Your cart is empty");
        JSONObject addr = ownAddress(c, d.optString("address_id")), city = city(addr);
        BigDecimal service = serviceTotal(c, k.lines), far = city == null ? ZERO : num(city.optString("far"));
        JSONObject p = validPromo(c, k.coupon, service);
        k.coupon = p == null ? "" : p.optString("code");
        BigDecimal voucher = discount(p, service), total = service.add(far).subtract(voucher);
        JSONArray lines = new JSONArray();
        for (Line l : k.lines) {
            JSONObject o = lineJson(l, ar).put("service_quantity", String.valueOf(l.qty)).put("service_price", m(unit(c, l)));
            lines.put(o);
        }
        JSONArray slot = slotOf(k.start, k.end);
        String totalText = m(total);
        return ok(new JSONObject().put("payment_mode", c.lastMode).put("cash_payment", city == null ? "Yes" : city.optString("cash", "Yes"))
                .put("service_detail", lines).put("booking_type", k.type).put("booking_date", k.date).put("booking_date_arb", arb(k.date))
                .put("slot_start", k.start).put("slot_end", k.end).put("slot_start_arb", slot == null ? "" : slot.optString(2))
                .put("slot_end_arb", slot == null ? "" : slot.optString(3)).put("estimated_time", minutes(k.lines) + (ar ? " دقيقة" : " mins"))
                .put("cust_wallet_on", c.walletOn).put("wallet_amount", m(c.wallet))
                .put("total_price", totalText + " KD").put("total_price_arb", arb(totalText) + " د.ك")
                .put("due_amount", m(c.walletOn.equals("1") ? total.subtract(c.wallet) : total))
                .put("service_charges", m(service) + " KWD").put("material_charges", "0.000 KWD").put("voucher_deduction", m(voucher) + " KWD")
                .put("far_city_charge", m(far) + " KWD").put("coupon_code", k.coupon).put("coupon_msg", p == null ? "" : pick(p, "msg", ar))
                .put("cart_amc_id", amcId(c, k.lines)).put("address_detail", addr == null ? new JSONObject() : addressJson(addr, ar))
                .put("city_alert_status", city != null && city.has("alert") ? "1" : "0").put("city_alert_desc", city == null ? "" : pick(city, "alert", ar)));
    }

    JSONObject applyPromo(JSONObject d, boolean ar) throws JSONException {
        Customer c = cust(d);
        Cart k = carts.get(c.id);
        if (k == null) throw fail("Your cart is empty");
        JSONObject p = promo(c, d.optString("coupon_code"), serviceTotal(c, k.lines));
        k.coupon = p.optString("code");
        return ok(pick(p, "msg", ar));
    }

    JSONObject removePromo(JSONObject d) throws JSONException {
        Customer c = cust(d);
        if (!d.optString("ticket_id").isEmpty()) {
            Ticket t = own(c, d);
            if (t.est == null || t.est.optString("coupon").isEmpty()) throw fail("No promo code is applied to this estimate");
            t.est.put("coupon", "");
        } else {
            Cart k = carts.get(c.id);
            if (k == null || k.coupon.isEmpty()) throw fail("No promo code is applied");
            k.coupon = "";
        }
        return ok("Promo code removed");
    }

    JSONObject estimatePromo(JSONObject d, boolean ar) throws JSONException {
        Customer c = cust(d);
        Ticket t = openEstimate(c, d);
        JSONObject p = promo(c, d.optString("coupon_code"), estBase(t));
        t.est.put("coupon", p.optString("code"));
        return ok(pick(p, "msg", ar));
    }

    // ---- booking ----

    JSONObject upload(JSONObject d) throws JSONException {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(d.optString("file_data"));
        } catch (IllegalArgumentException e) {
            throw fail("The image could not be read");
        }
        if (bytes.length == 0) throw fail("Please choose an image");
        String id = next("img");
        uploads.put(id, bytes);
        return ok(new JSONObject().put("image_id", id).put("full_path", cat.domain + "uploads/" + id).put("file_name", d.optString("file_name")));
    }

    static final String[] MODES = {"Cash", "KNET", "Card", "Wallet", "GPAY"};

    static String mode(String m) {
        for (String x : MODES) if (x.equalsIgnoreCase(m)) return x;
        throw fail("Please select a payment type");
    }

    /** Checks a payment_info split against the amount due and takes the wallet, KNET and card parts from the wallet. */
    BigDecimal[] pay(Customer c, JSONObject pi, BigDecimal due, String what) throws JSONException {
        if (pi == null) pi = new JSONObject();
        BigDecimal online = num(pi.optString("wallet")).add(num(pi.optString("knet"))).add(num(pi.optString("card"))), cash = num(pi.optString("cash"));
        if (online.add(cash).subtract(due).abs().compareTo(CENT) > 0)
            throw fail("The payment does not match the amount due of " + m(due) + " KWD, please refresh and try again");
        online = online.setScale(3, RoundingMode.HALF_UP);
        if (online.compareTo(c.wallet) > 0) throw fail("Insufficient Wallet Balance");
        if (online.signum() > 0) wallet(c, online.negate(), "Payment", what, "Wallet");
        return new BigDecimal[] {online, cash};
    }

    JSONObject freshBooking(JSONObject d) throws JSONException {
        Customer c = cust(d);
        Cart k = carts.get(c.id);
        if (k == null) throw fail("Your cart is empty");
        JSONObject ai = d.optJSONObject("address_info"), addr = ownAddress(c, ai == null ? "" : ai.optString("address_id")), city = city(addr);
        if (addr == null) throw fail("Please add an address");
        String mode = mode(d.optString("payment_mode"));
        if (mode.equals("Cash") && city.optString("cash", "Yes").equals("No")) throw fail("Cash payment is not available in this area");
        if (k.type.equals("1") && (LocalDate.parse(k.date).isBefore(earliest()) || !slotFree(k.date, k.start)))
            throw fail("This time slot is no longer available, please choose another");
        JSONArray imgs = d.optJSONArray("service_image") == null ? new JSONArray() : d.optJSONArray("service_image");
        for (int i = 0; i < imgs.length(); i++) if (!uploads.containsKey(imgs.optString(i))) throw fail("An uploaded image was not found, please add it again");
        Charge ch = charges.get(d.optString("transactionid"));
        if (!d.optString("transactionid").isEmpty() && (ch == null || !ch.cid.equals(c.id) || !ch.toppedUp || ch.linked))
            throw fail("The payment for this booking was not found");
        BigDecimal service = serviceTotal(c, k.lines), far = num(city.optString("far"));
        JSONObject p = validPromo(c, k.coupon, service);
        BigDecimal voucher = discount(p, service);
        Ticket t = new Ticket();
        t.id = next("");
        t.number = "SRV" + (ticketNo++);
        BigDecimal[] paid = pay(c, d.optJSONObject("payment_info"), service.add(far).subtract(voucher), "Booking #" + t.number);
        if (ch != null) ch.linked = true;
        t.cid = c.id;
        t.lines = k.lines;
        t.type = k.type;
        t.date = k.type.equals("1") ? k.date : today().toString();
        t.start = k.start;
        t.end = k.end;
        t.addressId = addr.optString("address_id");
        t.comment = d.optString("service_comment");
        t.mode = mode;
        t.txn = d.optString("transactionid");
        t.coupon = p == null ? "" : p.optString("code");
        t.images = imgs;
        t.created = now();
        t.service = service;
        t.far = far;
        t.voucher = voucher;
        t.paid = paid[0];
        t.cash = paid[1];
        if (p != null) c.usedPromos.add(p.optString("code"));
        tickets.put(t.id, t);
        lastTicket = t.id;
        carts.remove(c.id);
        c.lastMode = mode;
        note(c, t.id, "Booking confirmed", "تم تأكيد الحجز", "Your booking #" + t.number + " is confirmed.", "تم تأكيد حجزك رقم " + t.number + ".");
        return ok(new JSONObject().put("ticket_id", t.id).put("ticket_number", t.number));
    }

    Ticket own(Customer c, JSONObject d) {
        Ticket t = tickets.get(d.optString("ticket_id"));
        if (t == null || !t.cid.equals(c.id)) throw fail("Booking not found");
        return t;
    }

    static final String[][] STATUS = {{"1", "Booked", "تم الحجز"}, {"2", "Provider assigned", "تم تعيين الفني"}, {"3", "In progress", "قيد التنفيذ"},
            {"6", "Estimate waiting for approval", "بانتظار الموافقة على التقدير"}, {"9", "Cancelled", "ملغي"}, {"10", "Completed", "مكتمل"}};

    static String statusName(String s, boolean ar) {
        for (String[] x : STATUS) if (x[0].equals(s)) return ar ? x[2] : x[1];
        return s;
    }

    static boolean open(Ticket t) {
        return !t.status.equals("9") && !t.status.equals("10");
    }

    JSONObject lineJson(Line l, boolean ar) throws JSONException {
        JSONObject s = cat.services.get(l.sid), f = cat.offers.get(l.offerId), c = cat.cats.get(s.optString("cat"));
        JSONObject o = new JSONObject().put("service_id", l.sid).put("service_icon", cat.url(s.optString("icon")))
                .put("service_price_type", s.optString("type", "1")).put("service_qty", String.valueOf(l.qty));
        both(o, "service_name", f != null ? f : s, "name");
        both(o, "category_name", c, "name");
        both(o, "parent_name", c, "name");
        return o;
    }

    BigDecimal material(Ticket t) {
        return t.est == null ? ZERO : num(t.est.optString("material"));
    }

    BigDecimal estBase(Ticket t) {
        return t.service.add(material(t));
    }

    /** Amounts of the ticket: {service, material, additional, total, discount, paid, due (before the wallet)}. */
    BigDecimal[] amounts(Ticket t) {
        BigDecimal total = t.service.add(material(t)).add(t.far), disc = t.voucher;
        if (t.est != null) disc = disc.add(discount(cat.promos.get(t.est.optString("coupon").toUpperCase()), estBase(t).subtract(t.voucher)));
        return new BigDecimal[] {t.service, material(t), t.far, total, disc, t.paid, total.subtract(disc).subtract(t.paid)};
    }

    JSONObject ticketJson(Ticket t, boolean ar) throws JSONException {
        BigDecimal[] a = amounts(t);
        JSONObject p = cat.providers.get(t.provider), addr = addresses.get(t.addressId);
        JSONArray lines = new JSONArray();
        List<String> names = new ArrayList<>();
        Customer c = customers.get(t.cid);
        for (Line l : t.lines) {
            JSONObject o = lineJson(l, ar);
            names.add(o.optString(ar ? "service_name_ar" : "service_name"));
            lines.put(o.put("estimate_time", String.valueOf(minutes(List.of(l)))).put("service_charge", m(unit(c, l).multiply(BigDecimal.valueOf(l.qty)))));
        }
        JSONObject first = cat.services.get(t.lines.get(0).sid);
        boolean later = t.type.equals("1");
        String slot = later ? t.start + " - " + t.end : "";
        JSONObject o = new JSONObject().put("ticket_id", t.id).put("ticket_number", t.number).put("status", t.status)
                .put("status_name", statusName(t.status, ar)).put("ticket_type", t.type).put("service_id", first.optString("id"))
                .put("service_name", String.join(", ", names)).put("service_icon", cat.url(first.optString("icon")))
                .put("booking_date", t.date).put("slot_start", t.start).put("slot_end", t.end).put("time_slot", slot)
                .put("time_duration", t.status.matches("[12]") ? (later ? t.date + " " + t.start : (ar ? "في أقرب وقت" : "As soon as possible")) : "")
                .put("date_added", t.created).put("payment_mode", t.mode).put("cancel_charge", "0.000")
                .put("service_charge", m(a[0])).put("material_charge", m(a[1])).put("additional_charge", m(a[2])).put("total_charge", m(a[3]))
                .put("discount_amount", m(a[4])).put("total_due_amount", m(a[3].subtract(a[4])))
                .put("estimate_time", String.valueOf(minutes(t.lines))).put("estimation_time", minutes(t.lines) + (ar ? " دقيقة" : " mins"))
                .put("title_address", addr == null ? "" : addressJson(addr, ar).optString("small_address")).put("hold_duration", "")
                .put("planned_status", later ? "1" : "0").put("planned_status_title", later ? t.date + " " + slot : t.created)
                .put("planned_title", later ? (ar ? "موعد مجدول" : "Scheduled") : (ar ? "الآن" : "Now"))
                .put("planned_status_desc", statusName(t.status, ar)).put("deny_reason", t.denyReason).put("deny_comment", t.denyComment)
                .put("job_close_time", t.closed).put("provider_id", t.provider).put("service_list_info", lines);
        for (String k : new String[] {"name", "email", "mobile", "rating", "image"})
            o.put("provider_" + k, p == null ? "" : k.equals("image") ? cat.url(p.optString(k)) : k.equals("rating") ? rating(t.provider) : p.optString(k));
        return o;
    }

    String rating(String provider) {
        double[] r = ratings.get(provider);
        return r == null ? "" : String.format(java.util.Locale.ROOT, "%.1f", r[0]);
    }

    JSONObject detail(Ticket t, boolean ar) throws JSONException {
        JSONObject o = ticketJson(t, ar);
        BigDecimal[] a = amounts(t);
        JSONObject info = new JSONObject();
        for (String k : new String[] {"ticket_id", "ticket_number", "status", "status_name", "service_icon", "booking_date", "slot_start", "slot_end", "date_added", "job_close_time", "service_list_info"})
            info.put(k, o.opt(k));
        JSONObject charges = new JSONObject().put("payment_mode", t.mode).put("cancel_charge", "0.000")
                .put("additional_charge", m(a[2])).put("additional_charge_arb", arb(m(a[2])));
        JSONObject est = new JSONObject().put("estimate_id", t.est == null ? "" : t.est.optString("estimate_id"));
        String[] keys = {"service_charge", "material_charge", null, "total_charge", "discount_amount", "paid_amount", "due_amount"};
        for (int i = 0; i < keys.length; i++)
            if (keys[i] != null) est.put(keys[i], m(a[i])).put(keys[i] + "_arb", arb(m(a[i])));
        est.put("estimate_time", String.valueOf(t.est == null ? minutes(t.lines) : t.est.optInt("minutes")))
                .put("provider_comment", t.est == null ? "" : t.est.optString("comment")).put("coupon_code", t.est == null ? "" : t.est.optString("coupon"))
                .put("cart_amc_id", amcId(customers.get(t.cid), t.lines));
        JSONObject prov = new JSONObject();
        for (String k : new String[] {"provider_id", "provider_name", "provider_email", "provider_mobile", "provider_rating", "provider_image"})
            prov.put(k, o.opt(k));
        JSONObject addr = addresses.get(t.addressId);
        return new JSONObject().put("ticket_info", info).put("charges_info", charges).put("estimation_info", est).put("provider_info", prov)
                .put("address_info", addr == null ? new JSONObject() : addressJson(addr, ar)).put("service_comment", t.comment)
                .put("service_images", images(t)).put("rating", t.rating).put("feedback", t.feedback);
    }

    JSONArray images(Ticket t) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < t.images.length(); i++) a.put(cat.domain + "uploads/" + t.images.optString(i));
        return a;
    }

    JSONObject bookingList(String mod, JSONObject d, boolean ar) throws JSONException {
        Customer c = cust(d);
        boolean closed = d.optString("tab_status").equals("close");
        int start = num(d.optString("start", "0")).intValue(), limit = num(d.optString("limit", "25")).intValue();
        List<Ticket> mine = new ArrayList<>();
        for (Ticket t : tickets.values()) if (t.cid.equals(c.id) && open(t) != closed) mine.add(0, t);
        JSONArray a = new JSONArray();
        for (int i = start; i < mine.size() && a.length() < (limit > 0 ? limit : 25); i++) {
            // a row also carries the detail's provider_info and ticket_info, which RateService reads
            JSONObject full = detail(mine.get(i), ar);
            a.put(ticketJson(mine.get(i), ar).put("provider_info", full.get("provider_info")).put("ticket_info", full.get("ticket_info")));
        }
        return ok(a);
    }

    JSONObject cancel(JSONObject d) throws JSONException {
        Customer c = cust(d);
        Ticket t = own(c, d);
        if (t.status.equals("9")) throw fail("This booking is already cancelled");
        if (!t.status.matches("[12]")) throw fail("The provider has already started this booking, it is too late to cancel");
        String reason = d.optString("customer_reason_id");
        boolean known = false;
        for (JSONObject r : cat.list("cancel_reasons")) known |= r.optString("id").equals(reason);
        if (!known && d.optString("customer_reason_comment").trim().isEmpty()) throw fail("Please choose a reason");
        t.reason = reason;
        t.reasonComment = d.optString("customer_reason_comment");
        close(c, t, "Cancelled by customer");
        note(c, t.id, "Booking cancelled", "تم إلغاء الحجز", "Your booking #" + t.number + " has been cancelled.", "تم إلغاء حجزك رقم " + t.number + ".");
        return ok("Your booking #" + t.number + " has been cancelled");
    }

    void close(Customer c, Ticket t, String why) throws JSONException {
        t.status = "9";
        t.closed = now();
        if (t.paid.signum() > 0) wallet(c, t.paid, "Refund", why + " #" + t.number, "Wallet");
        t.paid = ZERO;
    }

    Ticket openEstimate(Customer c, JSONObject d) {
        Ticket t = own(c, d);
        String eid = d.optString("estimate_id");
        if (!t.status.equals("6") || t.est == null || (!eid.isEmpty() && !eid.equals(t.est.optString("estimate_id"))))
            throw fail("There is no estimate waiting for your approval");
        return t;
    }

    JSONObject deny(JSONObject d) throws JSONException {
        Customer c = cust(d);
        Ticket t = openEstimate(c, d);
        t.denyReason = d.optString("reason_id").isEmpty() ? "Estimate declined by customer" : d.optString("reason_id");
        t.denyComment = d.optString("reason_comment");
        close(c, t, "Estimate declined");
        note(c, t.id, "Estimate declined", "تم رفض التقدير", "You declined the estimate for booking #" + t.number + ".", "لقد رفضت التقدير للحجز رقم " + t.number + ".");
        return ok("You have declined the estimate");
    }

    JSONObject accept(JSONObject d) throws JSONException {
        Customer c = cust(d);
        Ticket t = openEstimate(c, d);
        BigDecimal due = amounts(t)[6];
        if (due.signum() > 0) {
            BigDecimal[] paid = pay(c, d.optJSONObject("payment_info"), due, "Service charges #" + t.number);
            t.paid = t.paid.add(paid[0]);
            t.cash = paid[1];
        } else if (due.signum() < 0) {
            wallet(c, due.negate(), "Refund", "Estimate below amount paid #" + t.number, "Wallet");
            t.paid = t.paid.add(due);
        }
        if (!t.est.optString("coupon").isEmpty()) c.usedPromos.add(t.est.optString("coupon").toUpperCase());
        if (!d.optString("payment_mode").isEmpty()) t.mode = mode(d.optString("payment_mode"));
        t.est.put("accepted", "1");
        t.status = "3";
        note(c, t.id, "Work started", "بدأ العمل", "You accepted the estimate for booking #" + t.number + ".", "لقد وافقت على التقدير للحجز رقم " + t.number + ".");
        return ok("Thank you, the work on your booking will start now");
    }

    JSONObject review(JSONObject d) throws JSONException {
        Customer c = cust(d);
        Ticket t = own(c, d);
        if (!t.status.equals("10")) throw fail("You can rate a service once it is completed");
        if (!t.rating.isEmpty()) throw fail("You have already rated this service");
        double r = num(d.optString("rating")).doubleValue();
        if (r < 1 || r > 5) throw fail("Please select a rating");
        t.rating = d.optString("rating");
        t.feedback = d.optString("feedback");
        double[] pr = ratings.get(t.provider);
        if (pr != null) {
            pr[0] = (pr[0] * pr[1] + r) / (pr[1] + 1);
            pr[1]++;
        }
        return ok("Thank you for your feedback");
    }

    // ---- notifications ----

    JSONObject notifications(JSONObject d, boolean ar) throws JSONException {
        Customer c = cust(d);
        JSONArray a = new JSONArray();
        for (JSONObject n : c.notes) {
            JSONObject o = new JSONObject(n.toString()).put("notification_title", pick(n, "title", ar)).put("notification_text", pick(n, "text", ar));
            for (String k : new String[] {"title", "title_ar", "text", "text_ar"}) o.remove(k);
            a.put(o);
            n.put("notification_read", "1");
        }
        return ok(a);
    }

    JSONObject deleteNotification(JSONObject d) throws JSONException {
        Customer c = cust(d);
        if (!c.notes.removeIf(n -> n.optString("notification_id").equals(d.optString("notification_id")))) throw fail("Notification not found");
        return ok("Notification deleted");
    }

    // ---- payments ----

    BigDecimal amount(JSONObject d) {
        BigDecimal a = num(d.optString("amount")).setScale(3, RoundingMode.HALF_UP);
        if (a.signum() <= 0) throw fail("Invalid amount");
        return a;
    }

    Charge charge(Customer c, BigDecimal amount, String mode, String desc) {
        Charge ch = new Charge();
        ch.id = next("chg_");
        ch.cid = c.id;
        ch.amount = amount;
        ch.mode = mode;
        ch.desc = desc;
        charges.put(ch.id, ch);
        lastCharge = ch.id;
        return ch;
    }

    JSONObject rechargeLink(JSONObject d) throws JSONException {
        Customer c = cust(d);
        BigDecimal a = amount(d);
        JSONObject tok = tokens.get(d.optString("token_id"));
        if (!d.optString("token_id").isEmpty() && (tok == null || !tok.optString("_cid").equals(c.id))) throw fail("Invalid card token");
        Charge ch = charge(c, a, d.optString("payment_mode", "KNET"), d.optString("pay_desc"));
        ch.tokenId = d.optString("token_id");
        return ok(cat.domain + "pay/" + ch.id);
    }

    JSONObject topUp(JSONObject d) throws JSONException {
        Customer c = cust(d);
        Charge ch = charges.get(d.optString("transaction_id"));
        if (d.optString("transaction_id").isEmpty()) throw fail("The payment was not completed");
        if (ch == null || !ch.cid.equals(c.id)) throw fail("Payment not found");
        if (!ch.paid) throw fail("The payment was not completed, please try again");
        if (ch.toppedUp) throw fail("This payment has already been added to your wallet");
        ch.toppedUp = true;
        wallet(c, ch.amount, "Wallet top-up", ch.desc, ch.mode);
        return ok("Your wallet has been topped up with " + m(ch.amount) + " KWD");
    }

    JSONObject gpayToken(JSONObject d) throws JSONException {
        Customer c = cust(d);
        Object g = d.opt("gpay_token");
        if (g == null || g.toString().trim().isEmpty() || g.toString().equals("{}")) throw fail("The Google Pay token is missing");
        String id = next("tok_gp_");
        boolean accepted = false;
        for (JSONObject a : gpayAccepted) accepted |= a.toString().equals(g.toString());
        gpay.put(id, new JSONObject().put("_cid", c.id).put("amount", m(amount(d))).put("accepted", accepted));
        return ok(new JSONObject().put("token_id", id));
    }

    JSONObject gpayCharge(JSONObject d) throws JSONException {
        Customer c = cust(d);
        JSONObject g = gpay.get(d.optString("token_id"));
        if (g == null || !g.optString("_cid").equals(c.id) || g.has("used")) throw fail("Invalid Google Pay token");
        if (amount(d).compareTo(num(g.optString("amount"))) != 0) throw fail("The amount does not match the Google Pay authorisation");
        if (!g.optBoolean("accepted")) throw fail("Google Pay did not authorise this payment");
        g.put("used", true);
        Charge ch = charge(c, amount(d), "GPAY", d.optString("pay_desc"));
        ch.paid = true;
        JSONObject r = ok("Payment captured");
        r.optJSONObject("data").put("transaction_id", ch.id);
        return r;
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int x = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1 && (x *= 2) > 9) x -= 9;
            sum += x;
        }
        return sum % 10 == 0;
    }

    JSONObject newToken(Customer c, String first6, String last4, String brand, String month, String year, String fp) throws JSONException {
        String id = next("tok_");
        JSONObject t = new JSONObject().put("token_id", id).put("first_six", first6).put("last_four", last4).put("brand", brand)
                .put("name", c.name).put("exp_month", month).put("exp_year", year);
        tokens.put(id, new JSONObject(t.toString()).put("_cid", c.id).put("_fp", fp));
        return t;
    }

    JSONObject cardToken(JSONObject d) throws JSONException {
        Customer c = cust(d);
        String n = d.optString("card_number").replaceAll("[\\s-]", ""), mo = d.optString("exp_month").trim(), yr = d.optString("exp_year").trim();
        if (!n.matches("\\d{12,19}") || !luhn(n)) throw fail("Invalid card number");
        if (!mo.matches("\\d{1,2}") || !yr.matches("\\d{2}|\\d{4}") || Integer.parseInt(mo) < 1 || Integer.parseInt(mo) > 12) throw fail("Invalid expiry date");
        int y = Integer.parseInt(yr) + (yr.length() == 2 ? 2000 : 0);
        if (LocalDate.of(y, Integer.parseInt(mo), 1).plusMonths(1).isBefore(today().plusDays(1))) throw fail("This card has expired");
        if (!d.optString("card_cvc").trim().matches("\\d{3,4}")) throw fail("Invalid CVV");
        String brand = n.startsWith("4") ? "VISA" : n.matches("5[1-5].*|2[2-7].*") ? "MASTERCARD" : n.matches("3[47].*") ? "AMERICAN_EXPRESS" : "CARD";
        return ok(newToken(c, n.substring(0, 6), n.substring(n.length() - 4), brand, mo, yr, n.substring(0, 6) + n.substring(n.length() - 4) + mo + yr));
    }

    JSONObject saveCard(JSONObject d) throws JSONException {
        Customer c = cust(d);
        JSONObject t = tokens.get(d.optString("token_id"));
        if (t == null || !t.optString("_cid").equals(c.id)) throw fail("Invalid card token");
        JSONObject card = null;
        for (JSONObject k : cards.values()) if (k.optString("_cid").equals(c.id) && k.optString("_fp").equals(t.optString("_fp"))) card = k;
        if (card == null) {
            card = new JSONObject(t.toString()).put("card_id", next("card_"));
            card.remove("token_id");
            cards.put(card.optString("card_id"), card);
        }
        JSONObject out = new JSONObject(t.toString()).put("card_id", card.optString("card_id"));
        out.remove("_cid");
        out.remove("_fp");
        return ok(out);
    }

    JSONObject myCard(Customer c, JSONObject d) {
        JSONObject k = cards.get(d.optString("card_id"));
        if (k == null || !k.optString("_cid").equals(c.id)) throw fail("Card not found");
        return k;
    }

    JSONObject savedCards(JSONObject d) throws JSONException {
        Customer c = cust(d);
        JSONArray a = new JSONArray();
        for (JSONObject k : cards.values())
            if (k.optString("_cid").equals(c.id))
                a.put(new JSONObject().put("card_id", k.optString("card_id")).put("last_four", k.optString("last_four")).put("first_six", k.optString("first_six"))
                        .put("brand", k.optString("brand")).put("exp_month", k.optString("exp_month")).put("exp_year", k.optString("exp_year")));
        return ok(a);
    }

    JSONObject savedCardToken(JSONObject d) throws JSONException {
        Customer c = cust(d);
        JSONObject k = myCard(c, d);
        return ok(newToken(c, k.optString("first_six"), k.optString("last_four"), k.optString("brand"), k.optString("exp_month"), k.optString("exp_year"), k.optString("_fp")));
    }

    JSONObject deleteCard(JSONObject d) throws JSONException {
        cards.remove(myCard(cust(d), d).optString("card_id"));
        return ok("Card removed");
    }

    // ---- the yearly Plus pack ----

    JSONObject packOf(JSONObject d) {
        String id = d.optString("amc_pack_id");
        JSONObject p = id.isEmpty() && !cat.packs.isEmpty() ? cat.packs.values().iterator().next() : cat.packs.get(id);
        if (p == null) throw fail("Plan not found");
        return p;
    }

    JSONObject amcDetail(JSONObject d) throws JSONException {
        JSONObject p = packOf(d), o = cat.pack(p);
        Customer c = customers.get(d.optString("customer_id"));
        BigDecimal price = num(p.optString("pack_price"));
        if (c != null && !c.token.isEmpty()) {
            BigDecimal due = c.walletOn.equals("1") ? price.subtract(c.wallet).max(ZERO) : price;
            o.put("due_pack_amount", m(due)).put("subscribed", subscribed(c) ? "1" : "0").put("amc_deactive_date", c.packEnd);
        } else o.put("due_pack_amount", m(price));
        return ok(o);
    }

    JSONObject activateAmc(JSONObject d) throws JSONException {
        Customer c = cust(d);
        JSONObject p = packOf(d);
        if (subscribed(c)) throw fail("You already have an active plan until " + c.packEnd);
        BigDecimal price = num(p.optString("pack_price"));
        if (price.compareTo(c.wallet) > 0) throw fail("Insufficient Wallet Balance");
        wallet(c, price.negate(), "Plan purchase", p.optString("amc_pack_name") + " Plan Purchase", "Wallet");
        c.packId = p.optString("amc_pack_id");
        c.packName = p.optString("amc_pack_name");
        c.packPrice = m(price);
        c.packStart = today().toString();
        c.packEnd = today().plusYears(1).toString();
        note(c, "", "Plan activated", "تم تفعيل الباقة", c.packName + " is active until " + c.packEnd + ".", "الباقة فعالة حتى " + c.packEnd + ".");
        return ok("Your " + c.packName + " plan is active until " + c.packEnd);
    }

    // ---- the provider and gateway side, driven from Java ----

    synchronized String otpOf(String mobile) {
        return lastOtp.get(mobile.trim());
    }

    synchronized void markPaid(String chargeId) {
        Charge ch = charges.get(chargeId);
        if (ch == null) throw new IllegalArgumentException("No charge " + chargeId);
        ch.paid = true;
    }

    synchronized void acceptGpay(String googlePayToken) throws JSONException {
        gpayAccepted.add(new JSONObject(googlePayToken));
    }

    synchronized Boolean chargePaid(String chargeId) {
        Charge ch = charges.get(chargeId);
        return ch == null ? null : ch.paid;
    }

    synchronized byte[] upload(String id) {
        return uploads.get(id);
    }

    synchronized String lastCharge() {
        return lastCharge;
    }

    synchronized String lastTicket() {
        return lastTicket;
    }

    Ticket ticket(String id) {
        Ticket t = tickets.get(id);
        if (t == null) throw new IllegalArgumentException("No ticket " + id);
        return t;
    }

    void assign(Ticket t) throws JSONException {
        if (!t.provider.isEmpty()) return;
        List<String> ids = new ArrayList<>(cat.providers.keySet());
        t.provider = ids.get((num(t.id).intValue()) % ids.size());
        JSONObject p = cat.providers.get(t.provider);
        note(customers.get(t.cid), t.id, "Technician assigned", "تم تعيين الفني", p.optString("name") + " will handle booking #" + t.number + ".",
                p.optString("name") + " سيتولى الحجز رقم " + t.number + ".");
    }

    synchronized void sendEstimate(String ticketId, String materialCharge, String comment) throws JSONException {
        Ticket t = ticket(ticketId);
        if (!t.status.matches("[12]")) throw new IllegalStateException("Ticket " + ticketId + " has status " + t.status + ", an estimate needs 1 or 2");
        assign(t);
        BigDecimal mat = ZERO;
        for (Line l : t.lines) mat = mat.add(num(cat.services.get(l.sid).optString("material")).multiply(BigDecimal.valueOf(l.qty)));
        if (materialCharge != null) mat = num(materialCharge);
        t.est = new JSONObject().put("estimate_id", next("est")).put("material", m(mat)).put("minutes", minutes(t.lines))
                .put("comment", comment != null ? comment : "Estimate after inspection: labour as booked, materials " + m(mat) + " KWD").put("coupon", "");
        t.status = "6";
        note(customers.get(t.cid), t.id, "Estimate ready", "التقدير جاهز", "Please review the estimate for booking #" + t.number + ".",
                "يرجى مراجعة التقدير للحجز رقم " + t.number + ".");
    }

    synchronized void move(String ticketId, String step) throws JSONException {
        Ticket t = ticket(ticketId);
        Customer c = customers.get(t.cid);
        if (step.equals("assign") && t.status.equals("1")) {
            assign(t);
            t.status = "2";
        } else if (step.equals("track") && t.status.matches("[123]")) {
            assign(t);
            t.status = "3";
            note(c, t.id, "On the way", "في الطريق", "Your technician is on the way for booking #" + t.number + ".", "الفني في الطريق للحجز رقم " + t.number + ".");
        } else if (step.equals("done") && t.status.matches("[123]")) {
            assign(t);
            t.status = "10";
            t.closed = now();
            note(c, t.id, "Service completed", "اكتملت الخدمة", "Booking #" + t.number + " is completed. Please rate the service.", "اكتمل الحجز رقم " + t.number + ". يرجى تقييم الخدمة.");
        } else throw new IllegalStateException("Cannot apply step '" + step + "' to ticket " + ticketId + " with status " + t.status);
    }

    synchronized void credit(String mobile, String amount) throws JSONException {
        Customer c = byMobile(mobile);
        if (c == null) throw new IllegalArgumentException("No customer with mobile " + mobile);
        wallet(c, num(amount), "Gift", "Credit from SrvMe", "Gift");
    }
}
