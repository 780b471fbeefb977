package com.mivalio.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mivalio.standin.Endpoints.error;
import static com.mivalio.standin.Endpoints.number;
import static com.mivalio.standin.Endpoints.objects;
import static com.mivalio.standin.Endpoints.ok;
import static com.mivalio.standin.Endpoints.point;
import static com.mivalio.standin.Endpoints.string;
import static com.mivalio.standin.Endpoints.text;
import static com.mivalio.standin.State.map;

/**
 * Part of the stand-in server, standing in for the map server (reverse geocode, place look-up, text search,
 * directions and distance matrices), the place-search server and the directions web API. Addresses come from the
 * seed's places; distances are straight lines between the coordinates given.
 */
final class MapEndpoints {

    private MapEndpoints() {
    }

    static void register(StandInServer server, State state) {
        server.route("search_reverse", r -> ok("Address", address(state, new double[]{number(r, "lat", 0), number(r, "lng", 0)})));

        server.route("geocode", r -> {
            String id = String.valueOf(text(r, "place_id"));
            JsonObject place = place(state, id);
            if (place != null) return ok("Place", prediction(place, string(place, "address")));
            double[] at = id.startsWith("ll:") ? point(id.substring(3)) : null;
            return at == null ? error("This place was not found") : ok("Place", address(state, at));
        });

        server.route("search", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject place : matches(state, text(r, "q"), near(r))) list.add(prediction(place, string(place, "address")));
            return ok("Places", list);
        });

        server.route("api/v1/location/search", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject place : matches(state, text(r, "q"), near(r)))
                list.add(map("location_id", string(place, "id"), "name", string(place, "name"), "address", string(place, "address")));
            return ok("Places", list);
        });

        server.route("api/v1/location/search/*", r -> {
            JsonObject place = place(state, URLDecoder.decode(Endpoints.lastSegment(r), "UTF-8"));
            return place == null ? error("This place was not found") : ok("Place", map("lat", string(place, "latitude"),
                    "lng", string(place, "longitude"), "name", string(place, "name"), "address", string(place, "address")));
        });

        server.route("directions", r -> {
            List<double[]> points = new ArrayList<>();
            for (JsonObject point : objects(text(r, "points"))) points.add(point(point, "lat", "lng"));
            if (points.size() < 2) return error("A route needs two points");
            double km = State.routeKm(points);
            return ok("Route", map("overview_polyline", map("points", State.polyline(points)),
                    "distance_in_meter", Math.round(km * 1000), "time_in_second", state.seconds(km)));
        });

        server.route("distancematrix", r -> {
            double km = State.distanceKm(new double[]{number(r, "originlatitude", 0), number(r, "originlongitude", 0)},
                    new double[]{number(r, "destinationlatitude", 0), number(r, "destinationlongitude", 0)});
            return ok("Distance", map("distance_in_meter", Math.round(km * 1000), "time_in_second", state.seconds(km)));
        });

        server.route("matrix", r -> {
            List<double[]> points = new ArrayList<>();
            for (String key : new String[]{"start", "end"}) {
                for (String text : String.valueOf(text(r, key)).split(";")) if (point(text) != null) points.add(point(text));
            }
            if (points.size() < 2) return error("A route needs two points");
            List<Object> elements = new ArrayList<>();
            for (int i = 1; i < points.size(); i++) {
                double km = State.distanceKm(points.get(i - 1), points.get(i));
                elements.add(map("distance", Math.round(km * 1000), "duration", state.seconds(km)));
            }
            double km = State.routeKm(points);
            Map<String, Object> body = map("status", State.OK, "message", "Distance",
                    "data", map("distance_in_meter", Math.round(km * 1000), "time_in_second", state.seconds(km)));
            body.put("routes", java.util.Collections.singletonList(map("elements", elements)));
            return body;
        });

        server.route("maps/api/directions/json", r -> {
            List<double[]> points = new ArrayList<>();
            points.add(point(String.valueOf(text(r, "origin"))));
            for (String stop : String.valueOf(text(r, "waypoints")).split("\\|")) if (point(stop) != null) points.add(point(stop));
            points.add(point(String.valueOf(text(r, "destination"))));
            if (points.get(0) == null || points.get(points.size() - 1) == null)
                return map("status", "INVALID_REQUEST", "routes", new ArrayList<>());
            List<Object> legs = new ArrayList<>();
            for (int i = 1; i < points.size(); i++) {
                double km = State.distanceKm(points.get(i - 1), points.get(i));
                double seconds = state.seconds(km);
                legs.add(map("distance", map("value", Math.round(km * 1000), "text", String.format(Locale.ENGLISH, "%.1f km", km)),
                        "duration", map("value", (long) seconds, "text", Math.round(seconds / 60) + " mins"),
                        "duration_in_traffic", map("value", (long) seconds, "text", Math.round(seconds / 60) + " mins")));
            }
            return map("status", "OK", "routes", java.util.Collections.singletonList(
                    map("legs", legs, "overview_polyline", map("points", State.polyline(points)))));
        });

        server.route("google_maps/get_data", r -> ok("Map keys", state.seed.getAsJsonObject("app_config").get("map_config").deepCopy()));
    }

    /** The nearest seed place: its own address within 300 m, else "Near <place>, <city>". */
    static Map<String, Object> address(State state, double[] at) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : state.seed.getAsJsonArray("places")) {
            double km = State.distanceKm(at, point(element.getAsJsonObject(), "latitude", "longitude"));
            if (km < best) {
                best = km;
                nearest = element.getAsJsonObject();
            }
        }
        if (nearest == null) return null;
        if (best < 0.3) return prediction(nearest, string(nearest, "address"));
        Map<String, Object> prediction = prediction(nearest, "Near " + string(nearest, "name") + ", " + string(nearest, "city"));
        prediction.put("lat", at[0]);
        prediction.put("lng", at[1]);
        prediction.put("place_id", String.format(Locale.ENGLISH, "ll:%.6f,%.6f", at[0], at[1]));
        return prediction;
    }

    private static Map<String, Object> prediction(JsonObject place, String address) {
        List<Object> components = new ArrayList<>();
        components.add(map("long_name", string(place, "name"), "short_name", string(place, "name"), "types", java.util.Collections.singletonList("point_of_interest")));
        components.add(map("long_name", string(place, "city"), "short_name", string(place, "city"), "types", java.util.Collections.singletonList("locality")));
        return map("formatted_address", address, "address", address, "lat", place.get("latitude").getAsDouble(),
                "lng", place.get("longitude").getAsDouble(), "place_id", string(place, "id"), "address_components", components);
    }

    private static JsonObject place(State state, String id) {
        for (JsonElement element : state.seed.getAsJsonArray("places")) {
            if (string(element.getAsJsonObject(), "id").equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    /** Seed places whose name or address holds every word of the query, nearest first when a point is given. */
    private static List<JsonObject> matches(State state, String query, double[] near) {
        List<JsonObject> list = new ArrayList<>();
        String[] words = String.valueOf(query).toLowerCase(Locale.ENGLISH).trim().split("\\s+");
        for (JsonElement element : state.seed.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            String haystack = (string(place, "name") + " " + string(place, "address")).toLowerCase(Locale.ENGLISH);
            boolean all = query != null;
            for (String word : words) all &= haystack.contains(word);
            if (all) list.add(place);
        }
        if (near != null)
            list.sort((a, b) -> Double.compare(State.distanceKm(near, point(a, "latitude", "longitude")), State.distanceKm(near, point(b, "latitude", "longitude"))));
        return list;
    }

    private static double[] near(StandInServer.Request r) {
        return text(r, "lat") == null || text(r, "lng") == null ? null : new double[]{number(r, "lat", 0), number(r, "lng", 0)};
    }
}
