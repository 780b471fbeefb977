package com.mivalio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mivalio.standin.Endpoints.base;
import static com.mivalio.standin.Endpoints.error;
import static com.mivalio.standin.Endpoints.escapeHtml;
import static com.mivalio.standin.Endpoints.expired;
import static com.mivalio.standin.Endpoints.integer;
import static com.mivalio.standin.Endpoints.json;
import static com.mivalio.standin.Endpoints.noData;
import static com.mivalio.standin.Endpoints.number;
import static com.mivalio.standin.Endpoints.objects;
import static com.mivalio.standin.Endpoints.ok;
import static com.mivalio.standin.Endpoints.paymentMethod;
import static com.mivalio.standin.Endpoints.text;
import static com.mivalio.standin.Endpoints.user;
import static com.mivalio.standin.State.map;

/**
 * Part of the stand-in server, standing in for the pricing server and the app backend's payment paths: fares, bill
 * breakdowns, promos, saved cards and the add-card page, the wallet, pending dues, and the card gateway (a billing
 * service: its charges (initiated here, made through the card SDK's charge/mobile_charge) and its card-authentication
 * page answer unpaid unless test code sets State.cardGatewayPaid).
 */
final class PaymentEndpoints {

    private PaymentEndpoints() {
    }

    static void register(StandInServer server, State state) {
        server.route("customer/calculate_totalfare_gsend", r -> {
            if (user(state, r) == null) return expired();
            List<double[]> points = new ArrayList<>();
            double subTotal = 0;
            boolean pooling = false;
            for (String key : new String[]{"pickups", "deliveries", "appointments"}) {
                for (JsonObject stop : objects(text(r, key))) {
                    if (stop.has("latitude") && stop.has("longitude")) points.add(Endpoints.point(stop, "latitude", "longitude"));
                    JsonArray fields = stop.has("template_data") && stop.get("template_data").isJsonArray() ? stop.getAsJsonArray("template_data") : new JsonArray();
                    String type = Endpoints.field(fields, "Delivery_type");
                    pooling |= type != null && type.toLowerCase(Locale.ENGLISH).contains("pool");
                    try {
                        subTotal = Math.max(subTotal, Double.parseDouble(Endpoints.field(fields, "subTotal")));
                    } catch (Exception ignored) {
                        // no product subtotal on this stop
                    }
                }
            }
            if (points.isEmpty()) return error("Please add at least one pickup or delivery");
            double original = State.round(state.fare(points) + subTotal);
            double total = pooling ? State.round(original * (1 - state.defaults().get("pooling_discount_percent").getAsDouble() / 100)) : original;
            double km = State.routeKm(points);
            return ok("Fare calculated", map("total_fare", total, "original_amount", original, "ride_type", pooling ? 1 : 0,
                    "distance_in_km", State.round(km), "time_in_min", Math.round(state.seconds(km) / 60)));
        });

        server.route("fare_estimate", r -> {
            List<double[]> points = new ArrayList<>();
            points.add(new double[]{number(r, "job_pickup_latitude", number(r, "latitude", 0)), number(r, "job_pickup_longitude", number(r, "longitude", 0))});
            JsonArray meta = json(text(r, "pickup_meta_data")) instanceof JsonArray ? (JsonArray) json(text(r, "pickup_meta_data")) : new JsonArray();
            double[] drop = Endpoints.point(Endpoints.field(meta, "destinationLatitude") + "," + Endpoints.field(meta, "destinationLongitude"));
            if (drop != null) points.add(drop);
            double km = State.routeKm(points);
            double base = metaNumber(meta, "baseFare", state.setting("parcel_base_price"));
            double perKm = metaNumber(meta, "distanceFare", state.setting("parcel_per_km_price"));
            double perMinute = metaNumber(meta, "timeFare", state.setting("parcel_per_min_price"));
            double fare = Math.max(state.setting("minimum_price"), base + perKm * km + perMinute * state.seconds(km) / 60);
            Integer benefitType = integer(r, "benefit_type");
            double promoValue = number(r, "promo_value", 0);
            double discount = benefitType == null ? 0 : Math.min(fare, benefitType == 1 ? fare * promoValue / 100 : promoValue);
            JsonObject form = form(state, r);
            return ok("Fare estimate", map("fare_lower_limit", Math.max(0, Math.floor(fare * 0.9 - discount)),
                    "fare_upper_limit", Math.max(0, Math.ceil(fare * 1.1 - discount)), "discount", String.valueOf(State.round(discount)),
                    "toll_taxes", new ArrayList<>(), "currency", map("symbol", form.get("currency_symbol").getAsString(), "code", form.get("currency_id").getAsString())));
        });

        server.route("get_bill_breakdown", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            double amount = number(r, "amount", -1);
            if (amount < 0) return error("The amount is missing");
            Integer benefitType = integer(r, "benefit_type");
            Double promoValue = text(r, "promo_value") == null ? null : number(r, "promo_value", 0);
            int tipType = integer(r, "tip_type") == null ? 0 : integer(r, "tip_type");
            return ok("Bill breakdown", state.bill(user, amount, benefitType, promoValue, number(r, "tip_amount", 0), tipType, number(r, "toll_charge", 0)));
        });

        server.route("get_customer_promos", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            Map<String, Object> promos = state.promos(user);
            return ((List<?>) promos.get("promos")).isEmpty() && ((List<?>) promos.get("coupons")).isEmpty() ? noData() : ok("Promos", promos);
        });

        server.route("assign_coupon", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            JsonObject found = null;
            for (JsonElement element : state.seed.getAsJsonArray("promos")) {
                if (element.getAsJsonObject().get("promo_code").getAsString().equalsIgnoreCase(String.valueOf(text(r, "promo_code"))))
                    found = element.getAsJsonObject();
            }
            if (found == null) return error("This promo code is not valid");
            if ("coupon".equals(found.get("kind").getAsString()) && !user.coupons.containsKey(found.get("promo_id").getAsInt()))
                user.coupons.put(found.get("promo_id").getAsInt(), state.nextId());
            return ok("Promo code applied", state.promos(user));
        });

        server.route("fetch_merchant_cards", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            List<Object> cards = new ArrayList<>();
            for (State.Card card : user.cards)
                cards.add(map("payment_method", State.SAVED_CARD, "card_id", card.cardId, "last4_digits", card.last4,
                        "brand", card.brand, "expiry_month", card.expiryMonth, "expiry_year", card.expiryYear));
            return ok("Saved cards", cards);
        });

        server.route("delete_merchant_card", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            State.Card card = card(user, text(r, "card_id"));
            if (card == null) return error("This card was not found");
            user.cards.remove(card);
            return ok("The card has been removed", null);
        });

        server.route("add_cards_view", r -> {
            State.User user = user(state, r);
            if (user == null) return page("Add a card", "<p>Your session has expired. Please log in again.</p>");
            return page("Add a card", "<form method=\"post\" action=\"add_cards_view/save\">"
                    + "<input type=\"hidden\" name=\"access_token\" value=\"" + escapeHtml(user.accessToken) + "\">"
                    + "<p>Card number<br><input name=\"card_number\" inputmode=\"numeric\"></p>"
                    + "<p>Expiry (MM / YY)<br><input name=\"expiry_month\" size=\"2\"> / <input name=\"expiry_year\" size=\"4\"></p>"
                    + "<p>CVV<br><input name=\"cvv\" size=\"4\"></p><p><button type=\"submit\">Save card</button></p></form>");
        });

        server.route("add_cards_view/*", r -> {
            String step = Endpoints.lastSegment(r);
            if (step.equals("success")) return page("Card saved", "<p>Your card has been saved.</p>");
            if (!step.equals("save")) return page("Card not saved", "<p>" + escapeHtml(String.valueOf(text(r, "reason"))) + "</p>");
            State.User user = user(state, r);
            String number = String.valueOf(text(r, "card_number")).replaceAll("[\\s-]", "");
            Integer month = integer(r, "expiry_month"), year = integer(r, "expiry_year");
            String reason = user == null ? "Your session has expired" : !luhn(number) ? "The card number is not valid"
                    : month == null || year == null || month < 1 || month > 12 || cardExpired(month, year < 100 ? 2000 + year : year) ? "The card has expired"
                    : !String.valueOf(text(r, "cvv")).matches("\\d{3,4}") ? "The CVV is not valid" : null;
            if (reason != null) return redirect("error?reason=" + reason.replace(' ', '+'));
            State.Card card = new State.Card();
            card.cardId = "card_" + state.nextId();
            card.last4 = number.substring(number.length() - 4);
            card.brand = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "Mastercard" : number.startsWith("3") ? "American Express" : "Verve";
            card.expiryMonth = month;
            card.expiryYear = year < 100 ? 2000 + year : year;
            user.cards.add(card);
            return redirect("success?card_id=" + card.cardId);
        });

        // The result here comes only from State.cardGatewayPaid, and the page asks the cardholder
        // for nothing, so no card issuer ever checks the holder. A real card-authentication step
        // has the issuer verify or challenge the holder before a payment counts as authorised.
        server.route("card_authentication", r -> {
            State.Reference reference = state.references.get(String.valueOf(text(r, "reference_id")));
            if (reference == null) return page("Card authentication", "<p>This payment is unknown.</p>");
            if (cardGatewayPaid()) {
                reference.paid = true;
                return redirect("card_authentication/done?three_d_response=authorised&reference=" + reference.id);
            }
            return page("Card authentication", "<p>The card issuer did not authorise this payment of "
                    + String.format(Locale.ENGLISH, "%.2f", reference.amountMinor / 100.0) + ". Nothing was charged.</p>"
                    + "<p><a href=\"card_authentication/close?status=declined&reference=" + reference.id + "\">Close</a></p>");
        });

        server.route("card_authentication/*", r -> page("Card authentication", "<p>You can go back to the app.</p>"));

        server.route("activateWalletViaCustomer", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            if (user.walletActive) return ok("Your wallet is already active", null);
            user.walletActive = true;
            return ok("Your wallet has been activated", null);
        });

        server.route("getCustomerWallet", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            if (!user.walletActive) return State.reply(400, "Your wallet is not active", null);
            return ok("Wallet", map("wallet_balance", user.walletBalance, "credit_limit", user.creditLimit));
        });

        server.route("fetchTransactions", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            if (!user.walletActive) return State.reply(400, "Your wallet is not active", null);
            long from = localTime(text(r, "start_date"), Long.MIN_VALUE), to = localTime(text(r, "end_date"), Long.MAX_VALUE);
            int limit = integer(r, "limit") == null ? 20 : integer(r, "limit");
            int page = integer(r, "off_set") == null ? 0 : integer(r, "off_set");
            List<Object> items = new ArrayList<>();
            for (State.Transaction transaction : user.transactions) {
                if (transaction.time < from || transaction.time / 1000 * 1000 > to) continue;
                items.add(map("id", transaction.id, "amount", String.valueOf(transaction.amount), "closing_balance", String.valueOf(transaction.closingBalance),
                        "payment_type", transaction.paymentType, "payment_datetime", State.utc(transaction.time), "description", transaction.description));
            }
            int start = Math.min(items.size(), page * limit);
            return ok("Transactions", new ArrayList<>(items.subList(start, Math.min(items.size(), start + limit))));
        });

        server.route("addMoneyToWallet", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            if (!user.walletActive) return error("Please activate your wallet first");
            double amount = number(r, "amount", 0), minimum = minimumTopUp(state);
            if (amount <= minimum) return error("The amount must be more than " + minimum);
            long method = paymentMethod(r);
            if (method == 0 || method == State.CASH || method == State.CASH_TO_DELIVERY || method == State.WALLET)
                return error("Please choose a card to add money with");
            Object refusal = pay(state, user, method, amount, r, null);
            if (refusal != null) return refusal;
            state.addTransaction(user, amount, 2, "Added by card");
            return ok("Money added to your wallet", map("wallet_balance", user.walletBalance));
        });

        server.route("fetch_payment_keys", r -> ok("Payment keys", map("public_key", state.defaults().get("public_key").getAsString())));

        server.route("initiate_paystack_payment", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            double amount = number(r, "amount", 0);
            if (amount <= 0) return error("Please enter a valid amount");
            State.Reference reference = reference(state, user, amount);
            return ok("Payment started", map("public_key", state.defaults().get("public_key").getAsString(),
                    "reference_id", reference.id, "amount", reference.amountMinor));
        });

        server.route("charge/mobile_charge", r -> {
            State.Reference reference = state.references.get(String.valueOf(text(r, "reference")));
            if (reference == null) return map("status", "0", "message", "This payment reference is unknown");
            if (!cardGatewayPaid()) return map("status", "0", "message", "The card was declined. Nothing was charged.");
            reference.paid = true;
            return map("status", "1", "message", "Approved", "reference", reference.id, "trans", reference.id);
        });

        server.route("verify_paystack_payment", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            State.Reference reference = state.references.get(String.valueOf(text(r, "reference_id")));
            if (reference == null || reference.user != user) return error("This payment reference is unknown");
            if (!cardGatewayPaid()) return error("The payment was not completed. Nothing was charged.");
            reference.paid = true;
            return ok("Payment verified", map("reference_id", reference.id, "amount", reference.amountMinor));
        });

        server.route("make_pending_payment", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            if (user.pendingAmount <= 0) return error("You have no pending dues");
            long method = paymentMethod(r);
            if (method == State.CASH || method == State.CASH_TO_DELIVERY) return error("Pending dues can't be paid in cash");
            Object refusal = pay(state, user, method, user.pendingAmount, r, "Pending dues");
            if (refusal != null) return refusal;
            double paid = user.pendingAmount;
            user.pendingAmount = 0;
            return ok("Your pending dues have been paid", map("paid_amount", paid));
        });

        server.route("send_payment_for_task", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            State.Task task = integer(r, "job_id") == null ? null : state.tasks.get(integer(r, "job_id"));
            if (task == null || task.user != user) return error("This task was not found");
            if (task.paid || task.amount <= 0) return error("Nothing is due on this order");
            long method = paymentMethod(r);
            if (method == 0 || method == State.CASH || method == State.CASH_TO_DELIVERY) return error("Please choose how to pay online");
            Object refusal = pay(state, user, method, task.amount, r, "Payment for order #" + task.orderId);
            if (refusal != null) return refusal;
            task.paid = true;
            task.paymentMethod = method;
            return ok("Payment received", map("job_id", task.jobId, "amount", task.amount));
        });
    }

    /**
     * Takes a payment: cash is collected later, the wallet is debited, a card payment needs a gateway reference that
     * the gateway has marked paid, and a saved card needs the card-authentication page first (status 402). Returns
     * null when paid, else the refusal to answer with.
     */
    static Object pay(State state, State.User user, long method, double amount, StandInServer.Request r, String description) {
        if (amount <= 0 || method == State.CASH || method == State.CASH_TO_DELIVERY) return null;
        if (method == State.WALLET) {
            if (!user.walletActive) return error("Please activate your wallet first");
            if (user.walletBalance + user.creditLimit < amount) return error("Your wallet balance is too low for this payment");
            state.addTransaction(user, amount, 1, description);
            return null;
        }
        if (method == State.CARD) {
            for (State.Reference reference : state.references.values()) {
                if (reference.user == user && reference.paid && !reference.consumed && reference.amountMinor >= Math.floor(amount) * 100) {
                    reference.consumed = true;
                    return null;
                }
            }
            return error("The card payment was not completed");
        }
        if (card(user, text(r, "card_id")) == null) return error("This card was not found");
        JsonElement response = json(text(r, "gateway_response"));
        if (response != null && response.isJsonObject() && response.getAsJsonObject().has("reference")) {
            State.Reference reference = state.references.get(response.getAsJsonObject().get("reference").getAsString());
            if (reference != null && reference.user == user && reference.paid && !reference.consumed && reference.amountMinor >= Math.round(amount * 100)) {
                reference.consumed = true;
                return null;
            }
        }
        State.Reference reference = reference(state, user, amount);
        return State.reply(State.CARD_AUTHENTICATION, "Your bank asks you to authenticate this payment",
                map("url", base(r) + "card_authentication?reference_id=" + reference.id, "reference_id", reference.id));
    }

    /** The promo or held coupon named by promo_id (or a coupon's access_id), or null. */
    static JsonObject chosenPromo(State state, State.User user, StandInServer.Request r) {
        Integer promoId = integer(r, "promo_id"), accessId = integer(r, "access_id");
        for (Map.Entry<Integer, Integer> coupon : user.coupons.entrySet()) {
            if (accessId != null && accessId.equals(coupon.getValue())) promoId = coupon.getKey();
        }
        JsonObject promo = promoId == null ? null : state.promo(promoId);
        if (promo != null && "coupon".equals(promo.get("kind").getAsString()) && !user.coupons.containsKey(promoId)) return null;
        return promo;
    }

    /** Whether the card gateway stand-in reports charges as paid (false unless test code set it). */
    private static boolean cardGatewayPaid() {
        return State.cardGatewayPaid;
    }

    private static State.Reference reference(State state, State.User user, double amount) {
        State.Reference reference = new State.Reference();
        reference.id = "ref_" + state.newToken().substring(0, 16);
        reference.user = user;
        reference.amountMinor = Math.round(amount * 100);
        state.references.put(reference.id, reference);
        return reference;
    }

    private static State.Card card(State.User user, String cardId) {
        for (State.Card card : user.cards) if (card.cardId.equals(cardId)) return card;
        return null;
    }

    private static JsonObject form(State state, StandInServer.Request r) {
        JsonObject form = integer(r, "form_id") == null ? null : state.workflow(integer(r, "form_id"));
        return form != null ? form : state.seed.getAsJsonArray("workflows").get(0).getAsJsonObject();
    }

    private static double minimumTopUp(State state) {
        JsonArray items = state.seed.getAsJsonArray("workflows").get(0).getAsJsonObject().getAsJsonObject("user_options").getAsJsonArray("items");
        String minimum = Endpoints.field(items, "minimum_amount");
        return minimum == null ? 0 : Double.parseDouble(minimum);
    }

    private static double metaNumber(JsonArray meta, String label, double fallback) {
        try {
            return Double.parseDouble(Endpoints.field(meta, label));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long localTime(String text, long fallback) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return fallback;
        }
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static boolean cardExpired(int month, int year) {
        Calendar now = Calendar.getInstance();
        return year < now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** A page that moves on to the given (relative) address. */
    private static String redirect(String target) {
        return page("One moment", "<p><a href=\"" + escapeHtml(target) + "\">Continue</a></p><script>location.replace(\""
                + target.replace("\"", "") + "\");</script>");
    }
}
