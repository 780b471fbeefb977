package com.mivalio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Part of the stand-in server: the in-memory state of the servers it stands in for (users and their tokens, OTPs,
 * wallets, saved cards and places, tasks, card-gateway references, uploads), seeded from stubs/server/seed.json.
 */
public class State {

    /** The card gateway stand-in answers unpaid. Only test code sets this to true (paid). */
    public static volatile boolean cardGatewayPaid;

    static final int OK = 200, SESSION_EXPIRED = 101, SHOW_ERROR = 201, NO_DATA = 400, CARD_AUTHENTICATION = 402;
    static final long CASH = 8L, CASH_TO_DELIVERY = 9L, WALLET = 2147483648L, CARD = 4294967296L, SAVED_CARD = 2L;
    static final int UNASSIGNED = 6, ASSIGNED = 0, SUCCESSFUL = 2, FAILED = 3, CANCELED = 9, DELETED = 10;

    static class User {
        int vendorId, userId, registrationStatus = 1;
        String firstName = "", lastName = "", email, phone = "", password, accessToken, image = "", referralCode;
        String facebookId, googleId, otp, resetToken;
        boolean guest, phoneVerified, walletActive, referred;
        double credits, pendingAmount, walletBalance, creditLimit;
        JsonArray signupTemplate;
        final List<Card> cards = new ArrayList<>();
        final List<Place> places = new ArrayList<>();
        final List<Transaction> transactions = new ArrayList<>();
        final Map<Integer, Integer> coupons = new LinkedHashMap<>();
    }

    static class Card {
        String cardId, last4, brand;
        int expiryMonth, expiryYear;
    }

    static class Place {
        int favId, locationType;
        String name, address, label = "", phone = "", flatNo = "", landmark = "";
        double latitude, longitude;
    }

    static class Transaction {
        int id, paymentType;
        double amount, closingBalance;
        long time;
        String description;
    }

    static class Task {
        int jobId, formId, jobType, status, otp, rating, agents = 1;
        String jobHash, orderId, address = "", name = "", phone = "", email = "", pickupTime, deliveryTime, description = "";
        String comment, templateName;
        double latitude, longitude, amount, tip;
        long paymentMethod, created;
        boolean paid;
        JsonArray fields = new JsonArray(), refImages = new JsonArray();
        JsonObject fleet;
        User user;
        final List<Map<String, Object>> history = new ArrayList<>();
    }

    /** A card-gateway charge: made by initiate_paystack_payment or a card authentication, paid only when the gateway says so. */
    static class Reference {
        String id;
        User user;
        long amountMinor;
        boolean paid, consumed;
    }

    static class Rule {
        int ruleId;
        User user;
        String cycle, startDate, endDate;
        int occurrences;
        List<Integer> days = new ArrayList<>();
        List<String> exceptions = new ArrayList<>();
        Map<String, String> taskBody;
        String orderId;
    }

    final JsonObject seed;
    final List<User> users = new ArrayList<>();
    final Map<Integer, Task> tasks = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final Map<String, Reference> references = new LinkedHashMap<>();
    final Map<Integer, Rule> rules = new LinkedHashMap<>();
    final List<Map<String, Object>> adminMessages = new ArrayList<>();
    final Random random = new Random();
    private int lastId = 1000;

    State(JsonObject seed) {
        this.seed = seed;
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject seedUser = element.getAsJsonObject();
            User user = newUser(seedUser.get("email").getAsString());
            user.password = seedUser.get("password").getAsString();
            user.firstName = seedUser.get("first_name").getAsString();
            user.lastName = seedUser.get("last_name").getAsString();
            user.phone = seedUser.get("phone_no").getAsString();
            user.phoneVerified = seedUser.get("is_phone_verified").getAsInt() == 1;
            user.registrationStatus = seedUser.get("registration_status").getAsInt();
            user.credits = seedUser.get("credits").getAsDouble();
            user.pendingAmount = seedUser.get("pending_amount").getAsDouble();
            user.walletActive = seedUser.get("wallet_exist").getAsInt() == 1;
            if (user.walletActive) addTransaction(user, seedUser.get("wallet_balance").getAsDouble(), 2, "Opening balance");
        }
    }

    /** The state seeded from stubs/server/seed.json (relative to the working directory, the project root). */
    public static State seeded() {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
            return new State(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stubs/server/seed.json", e);
        }
    }

    /** The common body of every answer. */
    static Object reply(int status, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("message", message);
        body.put("data", data);
        return body;
    }

    /** The OTP last sent to the user with this e-mail or phone number, null when none is pending. */
    public String otpOf(String emailOrPhone) {
        for (User user : users) {
            if (emailOrPhone.equalsIgnoreCase(user.email) || emailOrPhone.equals(user.phone)) return user.otp;
        }
        return null;
    }

    /** For test code: the driver has finished the task (the driver app's part, not rebuilt here). */
    public void markDone(int jobId) {
        tasks.get(jobId).status = SUCCESSFUL;
    }

    int nextId() {
        return ++lastId;
    }

    User newUser(String email) {
        User user = new User();
        user.vendorId = nextId();
        user.userId = user.vendorId;
        user.email = email;
        user.accessToken = newToken();
        user.referralCode = "REF" + user.vendorId;
        user.creditLimit = defaults().get("wallet_credit_limit").getAsDouble();
        users.add(user);
        return user;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String newOtp(User user) {
        user.otp = String.format(Locale.ENGLISH, "%04d", random.nextInt(10000));
        return user.otp;
    }

    User byEmail(String email) {
        for (User user : users) {
            if (email != null && email.trim().equalsIgnoreCase(user.email)) return user;
        }
        return null;
    }

    User byToken(String token) {
        for (User user : users) {
            if (token != null && token.equals(user.accessToken)) return user;
        }
        return null;
    }

    JsonObject defaults() {
        return seed.getAsJsonObject("defaults");
    }

    double setting(String key) {
        return Double.parseDouble(seed.getAsJsonObject("settings").get(key).getAsString());
    }

    JsonObject workflow(int formId) {
        for (JsonElement element : seed.getAsJsonArray("workflows")) {
            if (element.getAsJsonObject().get("form_id").getAsInt() == formId) return element.getAsJsonObject();
        }
        return null;
    }

    JsonObject promo(int promoId) {
        for (JsonElement element : seed.getAsJsonArray("promos")) {
            if (element.getAsJsonObject().get("promo_id").getAsInt() == promoId) return element.getAsJsonObject();
        }
        return null;
    }

    Transaction addTransaction(User user, double amount, int paymentType, String description) {
        Transaction transaction = new Transaction();
        transaction.id = nextId();
        transaction.amount = round(amount);
        user.walletBalance = round(user.walletBalance + (paymentType == 1 ? -amount : amount));
        transaction.closingBalance = user.walletBalance;
        transaction.paymentType = paymentType;
        transaction.time = System.currentTimeMillis();
        transaction.description = description;
        user.transactions.add(0, transaction);
        return transaction;
    }

    /** The login answer (userdata Data): the user, the workflows (the first is the active one) and their options. */
    Map<String, Object> userData(User user) {
        JsonArray forms = seed.getAsJsonArray("workflows").deepCopy();
        JsonObject active = forms.get(0).getAsJsonObject();
        Map<String, Object> vendor = map("vendor_id", user.vendorId, "user_id", user.userId,
                "first_name", user.firstName, "last_name", user.lastName, "email", user.email, "phone_no", user.phone,
                "vendor_image", user.image, "app_access_token", user.accessToken, "credits", user.credits,
                "pending_amount", user.pendingAmount, "is_phone_verified", user.phoneVerified ? 1 : 0,
                "registration_status", user.registrationStatus, "referral_code", user.referralCode, "is_guest", user.guest ? 1 : 0);
        return map("vendor_details", vendor, "form_settings", forms, "app_access_token", user.accessToken,
                "signup_template_data", signupTemplate(user), "user_options", active.get("user_options"),
                "delivery_options", active.get("delivery_options"), "additional_options", active.get("additional_options"),
                "delivery_type_templates", active.get("delivery_type_templates"), "categories", active.get("categories"),
                "vendor_promos", promos(user), "wallet_exist", user.walletActive ? 1 : 0, "welcome_pop_up", "",
                "is_capacity_management_enabled", 0);
    }

    JsonArray signupTemplate(User user) {
        if (seed.getAsJsonObject("app_config").get("is_customer_signup_template").getAsInt() != 1 || user.guest)
            return new JsonArray();
        return user.signupTemplate != null ? user.signupTemplate : seed.getAsJsonArray("signup_template").deepCopy();
    }

    /** The promos everyone may use and the coupons the user holds (VendorPromos). */
    Map<String, Object> promos(User user) {
        List<Object> promos = new ArrayList<>();
        List<Object> coupons = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("promos")) {
            JsonObject promo = element.getAsJsonObject();
            int id = promo.get("promo_id").getAsInt();
            boolean coupon = "coupon".equals(promo.get("kind").getAsString());
            if (coupon && !user.coupons.containsKey(id)) continue;
            (coupon ? coupons : promos).add(map("promo_id", id, "access_id", coupon ? user.coupons.get(id) : null,
                    "promo_code", promo.get("promo_code").getAsString(), "benefit_type", promo.get("benefit_type").getAsInt(),
                    "promo_value", promo.get("promo_value").getAsDouble(), "description", promo.get("description").getAsString()));
        }
        return map("promos", promos, "coupons", coupons);
    }

    /**
     * Bill of an amount: a promo (benefit type 1 percent, 2 flat), a tip (tip type 0 amount, 1 percent), service tax
     * and VAT on the discounted amount, then the user's credits when the configuration allows them.
     */
    Map<String, Object> bill(User user, double amount, Integer benefitType, Double promoValue, double tipValue, int tipType, double toll) {
        double actual = round(amount + toll);
        double discount = 0;
        if (benefitType != null && promoValue != null)
            discount = benefitType == 1 ? actual * promoValue / 100 : promoValue;
        discount = Math.min(round(discount), actual);
        double tip = round(tipType == 1 ? actual * tipValue / 100 : tipValue);
        double serviceTaxPercent = defaults().get("service_tax_percent").getAsDouble();
        double vatPercent = defaults().get("vat_percent").getAsDouble();
        double serviceTax = round((actual - discount) * serviceTaxPercent / 100);
        double vat = round((actual - discount) * vatPercent / 100);
        double total = round(actual - discount + tip + serviceTax + vat);
        boolean creditsAllowed = seed.getAsJsonObject("app_config").get("is_credit_enabled").getAsInt() == 1;
        double creditUsed = creditsAllowed ? round(Math.min(user.credits, total)) : 0;
        return map("actual_amount", actual, "payable_amount", round(total - creditUsed), "discount", discount, "tip", tip,
                "service_tax", serviceTax, "vat", vat, "credit_used", creditUsed,
                "default_service_tax", trim(serviceTaxPercent), "default_vat_percentage", trim(vatPercent));
    }

    /** Fare of a route through the given points (lat, lng pairs): base + per km + per minute, at least the minimum. */
    double fare(List<double[]> points) {
        double km = routeKm(points);
        double minutes = km / defaults().get("average_speed_kmh").getAsDouble() * 60;
        double fare = setting("parcel_base_price") + setting("parcel_per_km_price") * km + setting("parcel_per_min_price") * minutes;
        return round(Math.max(setting("minimum_price"), fare));
    }

    double seconds(double km) {
        return Math.round(km / defaults().get("average_speed_kmh").getAsDouble() * 3600);
    }

    static double routeKm(List<double[]> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) km += distanceKm(points.get(i - 1), points.get(i));
        return km;
    }

    /** Straight-line (great-circle) distance in km. */
    static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** The encoded polyline format of the given points. */
    static String polyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String trim(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** A date in the UTC form the app's DateUtils reads, e.g. 2024-05-01T10:00:00.000Z. */
    static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** A local date in the form the app sends, yyyy-MM-dd HH:mm:ss. */
    static String local(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(time));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
