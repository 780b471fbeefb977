package com.mivalio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mivalio.standin.Endpoints.base;
import static com.mivalio.standin.Endpoints.error;
import static com.mivalio.standin.Endpoints.expired;
import static com.mivalio.standin.Endpoints.integer;
import static com.mivalio.standin.Endpoints.json;
import static com.mivalio.standin.Endpoints.noData;
import static com.mivalio.standin.Endpoints.number;
import static com.mivalio.standin.Endpoints.objects;
import static com.mivalio.standin.Endpoints.ok;
import static com.mivalio.standin.Endpoints.string;
import static com.mivalio.standin.Endpoints.text;
import static com.mivalio.standin.Endpoints.user;
import static com.mivalio.standin.State.map;

/**
 * Part of the stand-in server, standing in for the app backend's task paths: creating tasks (single, recurring and
 * ride bookings), order history and details, rating, cancelling, the PDF export, masked calls, tracking, messages
 * to the admin, saved places and service providers.
 */
final class OrderEndpoints {

    private OrderEndpoints() {
    }

    static void register(StandInServer server, State state) {
        server.route("create_task_via_vendor", r -> {
            State.User user = user(state, r);
            return user == null ? expired() : create(state, user, r);
        });

        server.route("create_booking", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            JsonObject pickup = new JsonObject();
            pickup.addProperty("address", Endpoints.text(r, "job_pickup_address"));
            pickup.addProperty("latitude", number(r, "job_pickup_latitude", 0));
            pickup.addProperty("longitude", number(r, "job_pickup_longitude", 0));
            pickup.addProperty("time", text(r, "job_pickup_datetime"));
            pickup.addProperty("name", text(r, "customer_username"));
            pickup.addProperty("phone", text(r, "customer_phone"));
            pickup.addProperty("email", text(r, "customer_email"));
            JsonElement meta = json(text(r, "pickup_meta_data"));
            if (meta != null && meta.isJsonArray()) pickup.add("template_data", meta);
            JsonArray pickups = new JsonArray();
            pickups.add(pickup);
            r.params.put("pickups", pickups.toString());
            return create(state, user, r);
        });

        server.route("create_vendor_recurring_task", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            JsonElement body = json(text(r, "task_body"));
            if (body == null || !body.isJsonObject()) return error("The task details are missing");
            StandInServer.Request task = new StandInServer.Request();
            task.headers.putAll(r.headers);
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                task.params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            State.Rule rule = new State.Rule();
            rule.user = user;
            rule.cycle = text(r, "cycle") == null ? "daily" : text(r, "cycle");
            rule.startDate = text(r, "start_date");
            rule.endDate = text(r, "end_date");
            rule.occurrences = integer(r, "occurences") == null ? 0 : integer(r, "occurences");
            JsonElement days = json(text(r, "cycle_def"));
            if (days != null && days.isJsonObject()) {
                for (Map.Entry<String, JsonElement> day : days.getAsJsonObject().entrySet()) rule.days.add(day.getValue().getAsInt());
            }
            rule.taskBody = task.params;
            List<String> dates = schedule(rule);
            if (dates.isEmpty()) return error("The repeat schedule has no dates");
            for (String key : new String[]{"pickups", "deliveries", "appointments"}) {
                List<JsonObject> stops = objects(text(task, key));
                JsonArray moved = new JsonArray();
                for (JsonObject stop : stops) {
                    for (String time : new String[]{"time", "start_time", "end_time"}) {
                        if (string(stop, time).length() >= 10) stop.addProperty(time, dates.get(0) + string(stop, time).substring(10));
                    }
                    moved.add(stop);
                }
                if (!stops.isEmpty()) task.params.put(key, moved.toString());
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> created = (Map<String, Object>) create(state, user, task);
            if (!created.get("status").equals(State.OK)) return created;
            rule.ruleId = state.nextId();
            rule.orderId = String.valueOf(((Map<?, ?>) created.get("data")).get("order_id"));
            state.rules.put(rule.ruleId, rule);
            return ok("Repeats " + rule.cycle + ": " + dates.size() + " times from " + dates.get(0), ruleJson(rule));
        });

        server.route("view_vendor_recurring_tasks", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            List<Object> list = new ArrayList<>();
            for (State.Rule rule : state.rules.values()) if (rule.user == user) list.add(ruleJson(rule));
            return list.isEmpty() ? noData() : ok("Repeat schedules", list);
        });

        server.route("add_vendor_recurring_exceptions", r -> {
            State.Rule rule = rule(state, r);
            if (rule == null) return error("This repeat schedule was not found");
            if (!schedule(rule).contains(text(r, "date"))) return error("The schedule has no occurrence on that date");
            rule.exceptions.add(text(r, "date"));
            return ok("The occurrence is skipped", ruleJson(rule));
        });

        server.route("remove_vendor_recurring_exceptions", r -> {
            State.Rule rule = rule(state, r);
            if (rule == null) return error("This repeat schedule was not found");
            if (!rule.exceptions.remove(text(r, "date"))) return error("That date is not skipped");
            return ok("The occurrence is back on the schedule", ruleJson(rule));
        });

        server.route("delete_vendor_recurring_rule", r -> {
            State.Rule rule = rule(state, r);
            if (rule == null) return error("This repeat schedule was not found");
            state.rules.remove(rule.ruleId);
            return ok("The repeat schedule has been deleted", null);
        });

        server.route("get_order_history", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            Integer jobId = integer(r, "job_id");
            if (jobId != null) {
                State.Task task = state.tasks.get(jobId);
                if (task == null || task.user != user) return error("This task was not found");
                List<Object> list = new ArrayList<>();
                list.add(taskJson(task, base(r)));
                for (State.Task other : order(state, task.orderId)) if (other != task) list.add(taskJson(other, base(r)));
                return ok("Task details", list);
            }
            Map<String, List<Object>> orders = new LinkedHashMap<>();
            List<State.Task> all = new ArrayList<>(state.tasks.values());
            Collections.reverse(all);
            for (State.Task task : all) {
                if (task.user == user) orders.computeIfAbsent(task.orderId, k -> new ArrayList<>()).add(0, taskJson(task, base(r)));
            }
            List<List<Object>> page = new ArrayList<>(orders.values());
            int from = Math.min(page.size(), Math.max(0, integer(r, "limit") == null ? 0 : integer(r, "limit")));
            return ok("Order history", page.subList(from, Math.min(page.size(), from + 10)));
        });

        server.route("rate_task", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            State.Task task = byHash(state, text(r, "job_id"));
            if (task == null && integer(r, "job_id_2") != null) task = state.tasks.get(integer(r, "job_id_2"));
            if (task == null || task.user != user) return error("This task was not found");
            if (task.rating > 0) return error("You have already rated this " + callTasksAs(state, task));
            Integer rating = integer(r, "rating");
            if (rating == null || rating < 1 || rating > 5) return error("Please choose from 1 to 5 stars");
            double tip = number(r, "tip_amount", 0), amount = 0;
            for (State.Task other : order(state, task.orderId)) amount += other.amount;
            if ("1".equals(text(r, "tip_type"))) tip = State.round(amount * tip / 100);
            for (State.Task other : order(state, task.orderId)) {
                other.rating = rating;
                other.comment = text(r, "customer_comment");
            }
            task.tip = State.round(task.tip + tip);
            return ok("Thank you for your rating", null);
        });

        server.route("cancel_booking", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            State.Task task = integer(r, "job_id") == null ? null : state.tasks.get(integer(r, "job_id"));
            if (task == null || task.user != user) return error("This task was not found");
            if (task.status == State.SUCCESSFUL || task.status == State.FAILED || task.status == State.CANCELED || task.status == State.DELETED)
                return error("This " + callTasksAs(state, task) + " can no longer be cancelled");
            double charge = task.fleet != null ? state.defaults().get("cancellation_charge").getAsDouble() : 0;
            user.pendingAmount = State.round(user.pendingAmount + charge);
            for (State.Task other : order(state, task.orderId)) {
                other.status = State.CANCELED;
                other.history.add(history("state_changed", "Cancelled by the customer"));
                if (other.paymentMethod == State.WALLET && other.paid && other.amount > 0) {
                    state.addTransaction(user, other.amount, 2, "Refund for order #" + other.orderId);
                    other.paid = false;
                }
            }
            return ok("Your " + callTasksAs(state, task) + " has been cancelled", map("cancellation_charge", charge));
        });

        server.route("taxi_eta", r -> {
            double[] from = {number(r, "latitude", 0), number(r, "longitude", 0)};
            Map<String, Object> nearest = new LinkedHashMap<>();
            for (Map<String, Object> provider : providers(state, from)) {
                String vehicle = (String) provider.get("vehicle");
                if (!nearest.containsKey(vehicle))
                    nearest.put(vehicle, map("category_name", vehicle, "eta", provider.get("eta_in_min"), "fleet_id", provider.get("fleet_id")));
            }
            return nearest.isEmpty() ? noData() : ok("Nearest drivers", new ArrayList<>(nearest.values()));
        });

        server.route("get_service_providers", r -> {
            if (user(state, r) == null) return expired();
            List<Map<String, Object>> list = providers(state, new double[]{number(r, "latitude", 0), number(r, "longitude", 0)});
            return list.isEmpty() ? noData() : ok("Service providers", list);
        });

        server.route("customer/export_task_pdf", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            State.Task task = integer(r, "job_id") == null ? null : state.tasks.get(integer(r, "job_id"));
            if (task == null || task.user != user) return error("This task was not found");
            String name = "task_" + task.jobId + ".pdf";
            state.uploads.put(name, pdf(state, task));
            return ok("The PDF is ready", map("pdf_task", base(r) + "uploads/" + name));
        });

        server.route("customer_call_masking", r -> {
            if (user(state, r) == null) return expired();
            State.Task task = integer(r, "job_id") == null ? null : state.tasks.get(integer(r, "job_id"));
            if (task == null) return error("This task was not found");
            if (task.fleet == null) return error("No driver has been assigned yet");
            return ok("Connecting you to " + string(task.fleet, "fleet_name") + ". Both of you see a masked number.", null);
        });

        server.route("track_agent", r -> {
            if (user(state, r) == null) return expired();
            State.Task task = integer(r, "job_id") == null ? byHash(state, text(r, "job_id")) : state.tasks.get(integer(r, "job_id"));
            if (task == null) return error("This task was not found");
            return ok("Tracking", map("tracking_link", base(r) + "tracking/" + task.jobHash, "job_status", task.status,
                    "fleet_latitude", task.fleet == null ? null : task.fleet.get("latitude"),
                    "fleet_longitude", task.fleet == null ? null : task.fleet.get("longitude")));
        });

        server.route("tracking/*", r -> {
            State.Task task = byHash(state, Endpoints.lastSegment(r));
            if (task == null) return "<html><body><p>No such task.</p></body></html>";
            return "<html><body><h3>Task #" + task.jobId + "</h3><p>" + Endpoints.escapeHtml(task.address) + "</p><p>"
                    + (task.fleet == null ? "Waiting for a driver" : "Driver: " + Endpoints.escapeHtml(string(task.fleet, "fleet_name")))
                    + "</p><p>" + statusName(task.status) + "</p></body></html>";
        });

        server.route("send_email_to_admin", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            String message = text(r, "message") != null ? text(r, "message") : text(r, "description");
            if (message == null) return error("Please write a message");
            state.adminMessages.add(map("from", user.email, "job_id", text(r, "job_id"), "message", message, "time", State.utc(System.currentTimeMillis())));
            return ok("Your message has been sent to the admin", null);
        });

        server.route("get_fav_location", r -> {
            State.User user = user(state, r);
            return user == null ? expired() : ok("Saved places", places(user));
        });

        server.route("add_fav_location", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            if (text(r, "address") == null || text(r, "latitude") == null || text(r, "longitude") == null)
                return error("Please choose the place's address");
            State.Place place = new State.Place();
            place.favId = state.nextId();
            user.places.add(place);
            update(place, r);
            return ok("The place has been saved", places(user));
        });

        server.route("edit_fav_location", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            State.Place place = place(user, integer(r, "fav_id"));
            if (place == null) return error("This saved place was not found");
            update(place, r);
            return ok("The place has been updated", places(user));
        });

        server.route("delete_fav_location", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            State.Place place = place(user, integer(r, "fav_id"));
            if (place == null) return error("This saved place was not found");
            user.places.remove(place);
            return ok("The place has been deleted", places(user));
        });
    }

    /** Creates one task per pickup, delivery or appointment of the request, after taking the payment if one is chosen. */
    static Object create(State state, State.User user, StandInServer.Request r) {
        JsonObject form = state.workflow(integer(r, "form_id") == null ? 0 : integer(r, "form_id"));
        if (form == null) return error("This workflow is not available");
        int layout = integer(r, "layout_type") == null ? 0 : integer(r, "layout_type");
        List<JsonObject> stops = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (JsonObject stop : objects(text(r, "pickups"))) add(stops, types, stop, 0);
        for (JsonObject stop : objects(text(r, "deliveries"))) add(stops, types, stop, 1);
        for (JsonObject stop : objects(text(r, "appointments"))) add(stops, types, stop, layout == 2 ? 3 : 2);
        if (stops.isEmpty()) return error("Please add at least one pickup or delivery");
        List<double[]> points = new ArrayList<>();
        for (JsonObject stop : stops) {
            if (!stop.has("latitude") || !stop.has("longitude") || string(stop, "address").isEmpty())
                return error("Please choose an address for every stop");
            points.add(Endpoints.point(stop, "latitude", "longitude"));
        }
        String orderId = String.valueOf(state.nextId());
        long method = Endpoints.paymentMethod(r);
        double payable = 0, tip = 0;
        if (method != 0) {
            double amount = number(r, "amount", -1);
            if (amount < 0) amount = state.fare(points);
            JsonObject promo = PaymentEndpoints.chosenPromo(state, user, r);
            Map<String, Object> bill = state.bill(user, amount, promo == null ? null : promo.get("benefit_type").getAsInt(),
                    promo == null ? null : promo.get("promo_value").getAsDouble(), number(r, "tip_amount", 0),
                    form.get("tip_type").getAsInt(), number(r, "toll_charge", 0));
            payable = (double) bill.get("payable_amount");
            tip = (double) bill.get("tip");
            Object refusal = PaymentEndpoints.pay(state, user, method, payable, r, "Payment for order #" + orderId);
            if (refusal != null) return refusal;
            user.credits = State.round(user.credits - (double) bill.get("credit_used"));
            if (promo != null) user.coupons.remove(promo.get("promo_id").getAsInt());
        }
        JsonObject fleet = null;
        double nearest = Double.MAX_VALUE;
        boolean autoAssign = "1".equals(text(r, "auto_assignment")) && integer(r, "fleet_id") == null;
        for (JsonElement element : state.seed.getAsJsonArray("service_providers")) {
            JsonObject provider = element.getAsJsonObject();
            double km = State.distanceKm(points.get(0), Endpoints.point(provider, "latitude", "longitude"));
            if (autoAssign ? km < nearest : provider.get("fleet_id").getAsString().equals(text(r, "fleet_id"))) {
                fleet = provider;
                nearest = km;
            }
        }
        List<Integer> ids = new ArrayList<>();
        String now = State.local(System.currentTimeMillis());
        for (int i = 0; i < stops.size(); i++) {
            JsonObject stop = stops.get(i);
            State.Task task = new State.Task();
            task.jobId = state.nextId();
            task.jobHash = state.newToken().substring(0, 12);
            task.orderId = orderId;
            task.user = user;
            task.formId = form.get("form_id").getAsInt();
            task.jobType = types.get(i);
            task.address = string(stop, "address");
            task.latitude = points.get(i)[0];
            task.longitude = points.get(i)[1];
            task.name = string(stop, "name").equals("null") ? "" : string(stop, "name");
            task.phone = string(stop, "phone").equals("null") ? "" : string(stop, "phone");
            task.email = string(stop, "email").equals("null") ? "" : string(stop, "email");
            String time = stop.has("start_time") ? string(stop, "start_time") : string(stop, "time");
            task.pickupTime = time.isEmpty() || time.equals("null") ? now : time;
            task.deliveryTime = stop.has("end_time") ? string(stop, "end_time") : task.pickupTime;
            task.templateName = string(stop, "template_name");
            if (stop.has("template_data") && stop.get("template_data").isJsonArray()) task.fields = stop.getAsJsonArray("template_data");
            if (stop.has("ref_images") && stop.get("ref_images").isJsonArray()) task.refImages = stop.getAsJsonArray("ref_images");
            task.description = text(r, "job_description") == null ? "" : text(r, "job_description");
            task.otp = task.jobType == 1 ? 1000 + state.random.nextInt(9000) : 0;
            task.created = System.currentTimeMillis();
            task.paymentMethod = method;
            if (integer(r, "no_of_agents") != null) task.agents = integer(r, "no_of_agents");
            task.paid = method != 0 && method != State.CASH && method != State.CASH_TO_DELIVERY;
            if (i == 0) {
                task.amount = payable;
                task.tip = tip;
            }
            task.history.add(history("state_changed", "Created By " + (user.firstName + " " + user.lastName).trim()));
            task.fleet = fleet;
            task.status = fleet == null ? State.UNASSIGNED : State.ASSIGNED;
            if (fleet != null) task.history.add(history("task_assignment", "Assigned to " + string(fleet, "fleet_name")));
            state.tasks.put(task.jobId, task);
            ids.add(task.jobId);
        }
        String name = form.get("call_tasks_as").getAsString();
        return ok(name + " created successfully",
                map("job_id", ids.get(0), "order_id", orderId, "job_ids", ids, "payable_amount", payable));
    }

    private static void add(List<JsonObject> stops, List<Integer> types, JsonObject stop, int type) {
        stops.add(stop);
        types.add(type);
    }

    static Map<String, Object> taskJson(State.Task task, String base) {
        JsonObject fleet = task.fleet;
        List<Object> movement = new ArrayList<>();
        if (fleet != null) movement.add(map("latitude", fleet.get("latitude"), "longitude", fleet.get("longitude")));
        return map("job_id", task.jobId, "job_hash", task.jobHash, "order_id", task.orderId, "form_id", task.formId,
                "job_status", task.status, "job_type", task.jobType, "job_vertical", 0, "job_address", task.address,
                "job_latitude", task.latitude, "job_longitude", task.longitude,
                "job_pickup_datetime", task.pickupTime, "job_delivery_datetime", task.deliveryTime,
                "job_description", task.description, "customer_username", task.name, "customer_email", task.email,
                "customer_phone", task.phone, "customer_task_otp", task.otp,
                "fleet_id", fleet == null ? "" : string(fleet, "fleet_id"), "fleet_name", fleet == null ? null : string(fleet, "fleet_name"),
                "fleet_phone", fleet == null ? "" : string(fleet, "fleet_phone"), "fleet_image", fleet == null ? "" : string(fleet, "fleet_image"),
                "fleet_notes", "", "tracking_link", base + "tracking/" + task.jobHash,
                "fields", map("custom_field", task.fields, "ref_images", task.refImages),
                "task_history", task.history, "fleet_movement", movement, "total_amount", task.amount, "tip", task.tip,
                "payment_method", task.paymentMethod, "is_paid", task.paid ? 1 : 0, "rating", task.rating,
                "customer_comment", task.comment, "creation_datetime", State.utc(task.created), "no_of_agents", task.agents);
    }

    static List<State.Task> order(State state, String orderId) {
        List<State.Task> list = new ArrayList<>();
        for (State.Task task : state.tasks.values()) if (task.orderId.equals(orderId)) list.add(task);
        return list;
    }

    static State.Task byHash(State state, String hash) {
        for (State.Task task : state.tasks.values()) if (task.jobHash.equals(hash)) return task;
        return null;
    }

    private static String callTasksAs(State state, State.Task task) {
        return state.workflow(task.formId).get("call_tasks_as").getAsString().toLowerCase(Locale.ENGLISH);
    }

    static String statusName(int status) {
        String[] names = {"Assigned", "Started", "Successful", "Failed", "Arrived", "", "Unassigned", "Accepted", "Declined", "Cancelled", "Deleted"};
        return status >= 0 && status < names.length ? names[status] : String.valueOf(status);
    }

    private static Map<String, Object> history(String type, String description) {
        return map("type", type, "description", description, "creation_datetime", State.utc(System.currentTimeMillis()));
    }

    /** Providers nearest first, with their straight-line distance and the time to reach the point. */
    static List<Map<String, Object>> providers(State state, double[] from) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement element : state.seed.getAsJsonArray("service_providers")) {
            JsonObject provider = element.getAsJsonObject();
            double km = State.distanceKm(from, Endpoints.point(provider, "latitude", "longitude"));
            Map<String, Object> item = map("distance_in_km", State.round(km), "eta_in_min", Math.max(1, Math.round(state.seconds(km) / 60)));
            for (Map.Entry<String, JsonElement> field : provider.entrySet()) item.put(field.getKey(), field.getValue());
            list.add(item);
        }
        list.sort((a, b) -> Double.compare((double) a.get("distance_in_km"), (double) b.get("distance_in_km")));
        for (Map<String, Object> item : list) item.put("vehicle", ((JsonElement) item.get("vehicle")).getAsString());
        return list;
    }

    private static State.Rule rule(State state, StandInServer.Request r) {
        State.User user = user(state, r);
        State.Rule rule = integer(r, "rule_id") == null ? null : state.rules.get(integer(r, "rule_id"));
        return rule != null && rule.user == user ? rule : null;
    }

    private static Map<String, Object> ruleJson(State.Rule rule) {
        return map("rule_id", rule.ruleId, "cycle", rule.cycle, "days", rule.days, "start_date", rule.startDate,
                "end_date", rule.endDate, "occurences", rule.occurrences, "exceptions", rule.exceptions,
                "dates", schedule(rule), "order_id", rule.orderId);
    }

    /** The dates (yyyy-MM-dd) the rule repeats on: daily, weekly on its days, or monthly on the start's day. */
    static List<String> schedule(State.Rule rule) {
        List<String> dates = new ArrayList<>();
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar date = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            date.setTime(full.parse(rule.startDate));
            end.setTime(rule.endDate == null ? full.parse(rule.startDate) : full.parse(rule.endDate));
        } catch (ParseException | NullPointerException e) {
            return dates;
        }
        if (rule.endDate == null) end.add(Calendar.YEAR, 1);
        int startDay = date.get(Calendar.DAY_OF_MONTH), count = 0;
        for (int i = 0; i < 400 && !date.after(end) && (rule.occurrences <= 0 || count < rule.occurrences); i++) {
            boolean repeats = rule.cycle.equals("weekly") ? (rule.days.isEmpty() ? i % 7 == 0 : rule.days.contains(date.get(Calendar.DAY_OF_WEEK)))
                    : !rule.cycle.equals("monthly") || date.get(Calendar.DAY_OF_MONTH) == startDay;
            if (repeats) {
                count++;
                if (!rule.exceptions.contains(day.format(date.getTime()))) dates.add(day.format(date.getTime()));
            }
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    private static List<Object> places(State.User user) {
        List<Object> list = new ArrayList<>();
        for (State.Place place : user.places)
            list.add(map("fav_id", place.favId, "name", place.name, "address", place.address, "latitude", place.latitude,
                    "longitude", place.longitude, "label", place.label, "location_type", place.locationType, "phone", place.phone,
                    "flat_no", place.flatNo, "landmark", place.landmark));
        return list;
    }

    private static State.Place place(State.User user, Integer favId) {
        for (State.Place place : user.places) if (favId != null && place.favId == favId) return place;
        return null;
    }

    private static void update(State.Place place, StandInServer.Request r) {
        if (text(r, "address") != null) place.address = text(r, "address");
        place.latitude = number(r, "latitude", place.latitude);
        place.longitude = number(r, "longitude", place.longitude);
        place.name = text(r, "name") != null ? text(r, "name") : place.name == null ? place.address : place.name;
        if (integer(r, "location_type") != null) place.locationType = integer(r, "location_type");
        if (r.get("label") != null) place.label = r.get("label");
        if (text(r, "phone") != null) place.phone = text(r, "phone");
        if (r.get("flat_no") != null) place.flatNo = r.get("flat_no");
        if (r.get("landmark") != null) place.landmark = r.get("landmark");
    }

    /** A one-page PDF summing up the task. */
    static byte[] pdf(State state, State.Task task) {
        JsonObject form = state.workflow(task.formId);
        List<String> lines = new ArrayList<>();
        lines.add(form.get("call_tasks_as").getAsString() + " #" + task.jobId + " (order " + task.orderId + ")");
        lines.add("Address: " + task.address);
        lines.add("Time: " + (task.jobType == 1 ? task.deliveryTime : task.pickupTime));
        lines.add("Customer: " + task.name + " " + task.phone);
        lines.add("Status: " + statusName(task.status));
        lines.add("Driver: " + (task.fleet == null ? "not assigned" : string(task.fleet, "fleet_name")));
        for (JsonElement element : task.fields) {
            JsonObject field = element.getAsJsonObject();
            String data = string(field, "data");
            if (!data.isEmpty() && !"2".equals(string(field, "app_side"))) lines.add(string(field, "display_name") + ": " + data);
        }
        lines.add(String.format(Locale.ENGLISH, "Amount: %s %.2f (tip %.2f)", form.get("currency_id").getAsString(), task.amount, task.tip));
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL");
        for (String line : lines)
            content.append(" (").append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        content.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", offset));
        pdf.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
