/*
 * Registers the account, configuration, catalogue, settings, country look-up and upload routes on
 * a StandInServer, all reading and changing one shared State. Each handler reads the request's
 * fields with the Endpoints helpers. It then looks up or edits users, tokens, OTPs, referral
 * credits or uploaded files in that State, and answers through ok, error, expired, noData or a
 * plain map or byte array. Handlers for signed-in calls find the caller with Endpoints.user and
 * answer expired() when there is none. Configuration, settings, workflows and templates are
 * returned as deep copies of the seed JSON, so a caller cannot change the seed through them.
 */
package com.mivalio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.mivalio.standin.Endpoints.error;
import static com.mivalio.standin.Endpoints.expired;
import static com.mivalio.standin.Endpoints.integer;
import static com.mivalio.standin.Endpoints.noData;
import static com.mivalio.standin.Endpoints.objects;
import static com.mivalio.standin.Endpoints.ok;
import static com.mivalio.standin.Endpoints.text;
import static com.mivalio.standin.Endpoints.user;
import static com.mivalio.standin.State.map;

/**
 * Part of the stand-in server, standing in for the app backend's account paths (sign-up, logins, OTP, profile,
 * referral, sign-up template), the configuration and catalogue paths, the settings server, the geo-IP look-up and
 * file uploads.
 */
final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(StandInServer server, State state) {
        server.route("check_email_exists", r -> state.byEmail(text(r, "email")) != null
                ? ok("This e-mail is registered", null) : State.reply(400, "No account uses this e-mail", null));

        server.route("vendor_signup", r -> {
            if ("1".equals(text(r, "guest_login"))) {
                State.User guest = state.newUser(null);
                guest.email = "guest" + guest.vendorId + "@example.com";
                guest.guest = true;
                guest.phoneVerified = true;
                guest.firstName = "Guest";
                return ok("Welcome, guest", state.userData(guest));
            }
            String email = text(r, "email");
            String password = text(r, "password");
            String phone = text(r, "phone_no");
            if (email == null || !email.contains("@")) return error("Please enter a valid e-mail address");
            if (state.byEmail(email) != null) return error("This e-mail is already registered. Please sign in.");
            if (password == null) return error("Please enter a password");
            if (phone != null && byPhone(state, phone) != null) return error("This phone number is already registered");
            State.User user = state.newUser(email);
            user.password = password;
            user.firstName = value(text(r, "first_name"));
            user.lastName = value(text(r, "last_name"));
            user.phone = value(phone);
            user.facebookId = text(r, "social_token");
            user.googleId = text(r, "google_login_token");
            user.phoneVerified = !otpRequired(state);
            if (!user.phoneVerified) state.newOtp(user);
            user.registrationStatus = state.signupTemplate(user).size() > 0 ? 2 : 1;
            Map<String, Object> data = state.userData(user);
            data.put("welcome_pop_up", "Thanks for joining, " + user.firstName + ". Share your referral code "
                    + user.referralCode + " with your friends.");
            return ok("Signed up successfully", data);
        });

        server.route("vendor_login", r -> {
            String login = text(r, "email");
            State.User user = login != null && !login.contains("@") ? byPhone(state, login) : state.byEmail(login);
            if (user == null || user.password == null || !user.password.equals(r.get("password")))
                return error("Incorrect e-mail or password");
            if (user.accessToken == null) user.accessToken = state.newToken();
            return ok("Logged in successfully", state.userData(user));
        });

        server.route("vendor_login_via_access_token", r -> {
            State.User user = user(state, r);
            return user == null ? expired() : ok("Logged in successfully", state.userData(user));
        });

        server.route("social_login", r -> {
            String facebook = text(r, "social_token"), google = text(r, "google_login_token");
            if (facebook == null && google == null) return error("The social login token is missing");
            State.User found = null;
            for (State.User user : state.users) {
                if (facebook != null && facebook.equals(user.facebookId) || google != null && google.equals(user.googleId))
                    found = user;
            }
            if (found == null && (found = state.byEmail(text(r, "email"))) != null && !found.guest) {
                if (facebook != null) found.facebookId = facebook;
                if (google != null) found.googleId = google;
            }
            if (found == null || found.guest) return error("No account is linked to this login yet. Please sign up.");
            if (found.accessToken == null) found.accessToken = state.newToken();
            return ok("Logged in successfully", state.userData(found));
        });

        StandInServer.Handler verify = r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            if (user.otp == null || !user.otp.equals(text(r, "otp"))) return error("The OTP is incorrect");
            user.otp = null;
            user.phoneVerified = true;
            return ok("Phone number verified", state.userData(user));
        };
        server.route("verify_otp", verify);
        server.route("verify_phone_number_via_otp", verify);

        server.route("resend_otp", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            if (user.phone.isEmpty()) return error("Please add a phone number first");
            state.newOtp(user);
            return ok("An OTP has been sent to " + user.phone, null);
        });

        server.route("change_phone_number", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            String phone = text(r, "phone_no");
            if (phone == null) return error("Please enter a phone number");
            State.User owner = byPhone(state, phone);
            if (owner != null && owner != user) return error("This phone number is already registered");
            user.phone = phone;
            user.phoneVerified = false;
            state.newOtp(user);
            return ok("An OTP has been sent to " + phone, state.userData(user));
        });

        server.route("vendor_forgot_password", r -> {
            State.User user = state.byEmail(text(r, "email"));
            if (user == null || user.guest) return error("No account uses this e-mail");
            user.resetToken = state.newToken();
            return ok("We have sent a link to reset your password to " + user.email, null);
        });

        server.route("edit_vendor_profile", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            String email = text(r, "email"), phone = text(r, "phone_no");
            State.User owner = state.byEmail(email);
            if (owner != null && owner != user) return error("This e-mail is already registered");
            owner = phone == null ? null : byPhone(state, phone);
            if (owner != null && owner != user) return error("This phone number is already registered");
            if (text(r, "first_name") != null) user.firstName = text(r, "first_name");
            if (text(r, "last_name") != null) user.lastName = text(r, "last_name");
            if (email != null) user.email = email;
            if (phone != null && !phone.equals(user.phone)) {
                user.phone = phone;
                user.phoneVerified = !otpRequired(state);
                if (!user.phoneVerified) state.newOtp(user);
            }
            if (!r.files.isEmpty()) user.image = store(state, r, r.files.keySet().iterator().next());
            return ok("Profile updated", state.userData(user));
        });

        server.route("change_vendor_password", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            String current = text(r, "old_password") != null ? text(r, "old_password") : text(r, "current_password");
            String next = text(r, "new_password");
            if (user.password != null && !user.password.equals(current)) return error("The current password is incorrect");
            if (next == null || next.length() < 6) return error("The new password needs at least 6 characters");
            user.password = next;
            return ok("Your password has been changed", null);
        });

        server.route("vendor_logout", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            user.accessToken = null;
            return ok("Logged out", null);
        });

        server.route("apply_referral", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            State.User referrer = null;
            for (State.User other : state.users) {
                if (other != user && other.referralCode.equalsIgnoreCase(value(text(r, "referral_code")))) referrer = other;
            }
            if (referrer == null) return error("This referral code is not valid");
            if (user.referred) return error("A referral code has already been applied to this account");
            user.referred = true;
            user.credits += state.defaults().get("new_user_credits").getAsDouble();
            referrer.credits += state.defaults().get("referrer_credits").getAsDouble();
            return ok("Referral applied", map("new_credits", user.credits));
        });

        server.route("submit_vendor_signup_template", r -> {
            State.User user = user(state, r);
            if (user == null) return expired();
            JsonArray template = state.signupTemplate(user).deepCopy();
            List<JsonObject> sent = objects(text(r, "fields"));
            for (JsonElement element : template) {
                JsonObject item = element.getAsJsonObject();
                for (JsonObject field : sent) {
                    if (!Endpoints.string(field, "label").equals(item.get("label").getAsString())) continue;
                    if (field.has("data")) item.add("data", field.get("data"));
                    if (field.has("child_items")) item.add("child_items", field.get("child_items"));
                }
                String data = Endpoints.string(item, "data");
                if (item.get("required").getAsInt() == 1 && (data.isEmpty() || data.equals("[]")))
                    return error(item.get("display_name").getAsString() + " is required");
            }
            user.signupTemplate = template;
            user.registrationStatus = 1;
            return ok("Your details have been saved", state.userData(user));
        });

        server.route("fetch_app_configuration", r -> ok("App configuration", state.seed.getAsJsonObject("app_config").deepCopy()));

        server.route("api/v1/settings", r -> state.seed.getAsJsonObject("settings").deepCopy());

        server.route("requestCountryCodeGeoIP2", r -> {
            String countryCode = state.defaults().get("country_code").getAsString();
            // A geo-IP look-up places the caller by network address, but this route takes the
            // country from the region of the first Accept-Language entry and otherwise keeps the
            // seeded default. For example, "fr-CA,fr;q=0.9" gives "CA", while "fr" keeps the
            // default. The continent then comes from the seeded country list, or stays at the
            // default continent when the code is not listed.
            String language = r.headers.get("accept-language");
            if (language != null && language.split("[,;]")[0].contains("-"))
                countryCode = language.split("[,;]")[0].split("-")[1].trim().toUpperCase();
            String continentCode = state.defaults().get("continent_code").getAsString();
            for (JsonElement country : state.seed.getAsJsonArray("countries")) {
                if (country.getAsJsonObject().get("country_code").getAsString().equals(countryCode))
                    continentCode = country.getAsJsonObject().get("continent_code").getAsString();
            }
            Map<String, Object> body = map("status", State.OK, "message", "Country found",
                    "data", map("country_code", countryCode, "continent_code", continentCode));
            body.put("geo", map("country_code", countryCode, "source", language == null ? "default" : "accept-language"));
            body.put("original", map("accept_language", language));
            return body;
        });

        server.route("get_super_categories", r -> user(state, r) == null ? expired()
                : ok("Workflows", state.seed.getAsJsonArray("workflows").deepCopy()));

        server.route("get_app_catalogue", r -> {
            if (user(state, r) == null) return expired();
            List<List<JsonObject>> levels = new ArrayList<>();
            List<Integer> parents = null;
            while (true) {
                List<JsonObject> level = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();
                for (JsonElement element : state.seed.getAsJsonArray("catalogue")) {
                    JsonObject category = element.getAsJsonObject();
                    boolean root = category.get("parent_id").isJsonNull();
                    if (category.get("form_id").getAsInt() == value(integer(r, "form_id"))
                            && (parents == null ? root : !root && parents.contains(category.get("parent_id").getAsInt()))) {
                        level.add(category);
                        ids.add(category.get("id").getAsInt());
                    }
                }
                if (level.isEmpty()) break;
                levels.add(level);
                parents = ids;
            }
            return levels.isEmpty() ? noData() : ok("Catalogue", levels);
        });

        server.route("get_products_for_category", r -> {
            if (user(state, r) == null) return expired();
            Integer category = integer(r, "parent_category_id") != null ? integer(r, "parent_category_id") : integer(r, "category_id");
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement element : state.seed.getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject();
                if (product.get("form_id").getAsInt() == value(integer(r, "form_id"))
                        && (category == null || product.get("parent_category_id").getAsInt() == category))
                    products.add(product);
            }
            return products.isEmpty() ? noData() : ok("Products", products);
        });

        server.route("get_custom_fields_for_template", r -> {
            JsonObject templates = state.seed.getAsJsonObject("templates");
            String name = value(text(r, "template_name"));
            return templates.has(name) ? ok("Template", map("items", templates.get(name).deepCopy()))
                    : error("There is no template named " + name);
        });

        StandInServer.Handler upload = r -> {
            if (user(state, r) == null) return expired();
            if (r.files.isEmpty()) return error("No file was uploaded");
            String part = r.files.keySet().iterator().next();
            return ok("Uploaded", map(part, store(state, r, part)));
        };
        server.route("upload_reference_images", upload);
        server.route("upload_docs", upload);
        server.route("uploads/*", r -> {
            byte[] file = state.uploads.get(Endpoints.lastSegment(r));
            return file != null ? file : State.reply(404, "No such file", null);
        });
    }

    /** Keeps an uploaded part and returns the URL this server serves it at. */
    static String store(State state, StandInServer.Request request, String part) {
        String name = state.nextId() + "-" + value(request.get(part)).replaceAll("[^A-Za-z0-9._-]", "_");
        state.uploads.put(name, request.files.get(part));
        return Endpoints.base(request) + "uploads/" + name;
    }

    static State.User byPhone(State state, String phone) {
        for (State.User user : state.users) {
            if (phone.equals(user.phone)) return user;
        }
        return null;
    }

    private static boolean otpRequired(State state) {
        return state.seed.getAsJsonObject("app_config").get("is_otp_required").getAsInt() == 1;
    }

    private static String value(String text) {
        return text == null ? "" : text;
    }

    private static int value(Integer number) {
        return number == null ? 0 : number;
    }
}
