// Stand-in for the app's server and Google's Directions server, written for this project (see
// the class comment below).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Stands in for the app's server and for Google's Directions server: one HTTPS server for every
 * host the app names. Its state lives in memory, loaded from the data file given at start;
 * uploaded images go to files under target/uploads and are served from there.
 * Usage: Server <data.json> <server.p12> <port>
 */
public class Server {

    // The data file's shape; field names are the ones the app reads.
    static class Data {
        List<Driver> drivers;
        List<Country> countries;
        List<Rider> riders;
        List<Booking> bookings;
        Fare fare;
        double averageSpeedKmh;
    }

    static class Driver {
        int id, verify;
        String mobile, email, password, firstName, lastName, userImage, country_id, rating, live;
        String dlImage = "", taxiLicence = "";
        Taxi taxi;
    }

    static class Taxi {
        String subcategoryId, name, number;
    }

    static class Country {
        String id, name, country_code, flag_image, status, created_at, updated_at;
    }

    static class Rider {
        int id;
        String name, userImage;
    }

    // status: 0 waiting, 1 accepted, 2 cancelled, 3 reached, 4 started, 5 finished.
    static class Booking {
        int id, riderId, status;
        Integer driverId;
        String rating, sLat, sLng, dLat, dLng, source, destination, dateOfBooking, timeOfBooking;
        String startTime, endTime, distance, fare;
    }

    // fare = base + perKm * km
    static class Fare {
        double base, perKm;
    }

    // A refused call: answered with error true and this message.
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    static final Gson gson = new GsonBuilder().serializeNulls().create();
    static Data data;
    static Path www, uploads;
    // auth_token -> driver id
    static final Map<String, Integer> sessions = new HashMap<>();
    // What was sent to the endpoints that only record (SOS, reviews, feedback), by endpoint.
    static final Map<String, List<Map<String, String>>> records = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Path dataFile = Paths.get(args[0]).toAbsolutePath();
        data = gson.fromJson(Files.readString(dataFile), Data.class);
        www = dataFile.resolveSibling("www");
        uploads = dataFile.resolveSibling("target/uploads");
        Files.createDirectories(uploads);

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[2])), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Server::handle);
        server.start();
        System.out.println("Listening on 127.0.0.1:" + args[2]);
    }

    // Requests run one at a time on the server's thread, so the state needs no locking.
    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + path);
        try {
            if (path.startsWith("/api/")) {
                Object answer = api(path.substring(5), params(ex));
                if (answer == null) send(ex, 404, "text/plain", "Not found".getBytes());
                else send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/maps/api/directions/json")) {
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(directions(params(ex))).getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = path.startsWith("/uploads/") ? uploads.resolve(path.substring(9)) : www.resolve(path.substring(1));
                if (Files.isRegularFile(file))
                    send(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), Files.readAllBytes(file));
                else send(ex, 404, "text/plain", "Not found".getBytes());
            }
        } catch (Refused r) {
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer(true, r.getMessage(), null)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", gson.toJson(answer(true, e.toString(), null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    // Query and form-encoded body parameters together.
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> answer(boolean error, String message, Object result) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("error", error);
        a.put("message", message);
        a.put("result", result);
        return a;
    }

    // Answers one app endpoint, or null when there is no such endpoint.
    private static Object api(String name, Map<String, String> p) throws IOException {
        switch (name) {
            case "api_login_driver": {
                String username = p.get("username");
                for (Driver d : data.drivers) {
                    if ((d.mobile.equals(username) || d.email.equalsIgnoreCase(username)) && d.password.equals(p.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        sessions.put(token, d.id);
                        return answer(false, "Signed in", profile(d, token));
                    }
                }
                throw new Refused("Invalid username or password");
            }
            case "api_update_driver_profile": {
                Driver d = caller(p);
                d.firstName = p.get("first_name");
                d.lastName = p.get("last_name");
                d.email = p.get("email");
                d.mobile = p.get("mobile");
                d.country_id = p.get("country_id");
                return answer(false, "Profile updated", profile(d, p.get("access_token")));
            }
            case "api_update_profile_image": {
                Driver d = caller(p);
                d.userImage = save("profile_" + d.id, p.get("profile_image"));
                return answer(false, "Profile image updated", null);
            }
            case "api_upload_dl": {
                Driver d = caller(p);
                d.dlImage = save("dl_" + d.id, p.get("dl_image"));
                return answer(false, "Driving licence uploaded", null);
            }
            case "api_upload_tl": {
                Driver d = caller(p);
                d.taxiLicence = save("tl_" + d.id, p.get("tl_image"));
                return answer(false, "Taxi licence uploaded", null);
            }
            case "api_driver_docs": {
                Driver d = caller(p);
                return answer(false, "Documents", Map.of("dlImage", d.dlImage, "taxiLicence", d.taxiLicence));
            }
            case "api_country":
                return answer(false, "Countries", data.countries);
            case "api_offline_online": {
                Driver d = caller(p);
                d.live = d.live.equals("1") ? "0" : "1";
                return answer(false, d.live.equals("1") ? "You are online" : "You are offline", Integer.parseInt(d.live));
            }
            case "api_sos":
                caller(p);
                record(name, p);
                return answer(false, "SOS alert sent", null);
            case "api_booking_details":
                caller(p);
                return answer(false, "Booking details", details(booking(p)));
            case "api_accept_booking": {
                Driver d = caller(p);
                Booking b = booking(p);
                if (b.status == 2) throw new Refused("This booking was cancelled");
                if (b.status != 0) throw new Refused("This booking was already taken");
                b.driverId = d.id;
                b.status = 1;
                return answer(false, "Booking accepted", details(b));
            }
            case "api_reach_location":
                return answer(false, "Reached the pickup location", details(step(p, 1, 3)));
            case "api_start_trip": {
                Booking b = step(p, 3, 4);
                b.startTime = p.get("start_time");
                return answer(false, "Trip started", details(b));
            }
            case "api_end_trip": {
                double km = Double.parseDouble(p.get("distance"));
                Booking b = step(p, 4, 5);
                b.distance = p.get("distance");
                b.endTime = p.get("end_time");
                b.fare = String.format(Locale.ROOT, "%.2f", data.fare.base + data.fare.perKm * km);
                return answer(false, "Trip ended, fare " + b.fare, details(b));
            }
            case "api_send_review":
                booking(p);
                record(name, p);
                return answer(false, "Thank you for your review", null);
            case "api_trip_history": {
                Driver d = caller(p);
                List<JsonObject> trips = new ArrayList<>();
                for (Booking b : data.bookings) {
                    if (b.driverId != null && b.driverId == d.id) {
                        JsonObject trip = details(b);
                        trip.addProperty("taxi_name", d.taxi.name);
                        trip.addProperty("taxi_number", d.taxi.number);
                        trips.add(trip);
                    }
                }
                return answer(false, "Trip history", trips);
            }
            case "api_reset_password": {
                Driver d = caller(p);
                if (!d.password.equals(p.get("old_password"))) throw new Refused("The old password is wrong");
                if (!p.get("new_password").equals(p.get("confirm_password"))) throw new Refused("The new passwords do not match");
                d.password = p.get("new_password");
                return answer(false, "Password changed", null);
            }
            case "api_forgot_password":
                for (Driver d : data.drivers) {
                    if (d.email.equalsIgnoreCase(p.get("email")))
                        return answer(false, "A password reset link was sent to " + d.email, null);
                }
                throw new Refused("No driver is registered with this email");
            case "api_feedback":
            case "api_bug_feedback":
                caller(p);
                record(name, p);
                return answer(false, "Thank you, your message was sent", null);
            case "api_logout":
                caller(p);
                sessions.remove(p.get("access_token"));
                return answer(false, "Signed out", null);
            default:
                return null;
        }
    }

    // The driver the call names (driver_id, id or user_id); a call that sends access_token must
    // send that driver's.
    private static Driver caller(Map<String, String> p) {
        String id = p.getOrDefault("driver_id", p.getOrDefault("id", p.get("user_id")));
        for (Driver d : data.drivers) {
            if (String.valueOf(d.id).equals(id)) {
                if (p.containsKey("access_token") && !Integer.valueOf(d.id).equals(sessions.get(p.get("access_token"))))
                    throw new Refused("Your session has expired, please sign in again");
                return d;
            }
        }
        throw new Refused("Unknown driver");
    }

    private static Booking booking(Map<String, String> p) {
        for (Booking b : data.bookings) {
            if (String.valueOf(b.id).equals(p.get("booking_id"))) return b;
        }
        throw new Refused("Unknown booking");
    }

    // Moves the caller's booking from one trip step to the next.
    private static Booking step(Map<String, String> p, int from, int to) {
        Driver d = caller(p);
        Booking b = booking(p);
        if (b.status != from || b.driverId == null || b.driverId != d.id)
            throw new Refused("This step is not allowed now");
        b.status = to;
        return b;
    }

    private static void record(String name, Map<String, String> p) {
        records.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
        System.out.println(name + " " + p);
    }

    // Stores an uploaded base64 JPEG and gives its path under the site root.
    private static String save(String name, String base64) throws IOException {
        // A new name for each upload, so image caches never show an older one.
        String file = name + "_" + System.currentTimeMillis() + ".jpg";
        Files.write(uploads.resolve(file), Base64.getMimeDecoder().decode(base64));
        return "uploads/" + file;
    }

    // The profile as LoginResponse reads it.
    private static Map<String, Object> profile(Driver d, String token) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", d.id);
        r.put("firstName", d.firstName);
        r.put("lastName", d.lastName);
        r.put("email", d.email);
        r.put("userImage", d.userImage);
        r.put("mobile", d.mobile);
        r.put("live", d.live);
        r.put("auth_token", token);
        r.put("taxi", d.taxi);
        r.put("country_id", d.country_id);
        r.put("rating", d.rating);
        r.put("verify", d.verify);
        return r;
    }

    // A booking as the app reads it (booking details, the push's booking, trip history rows).
    private static JsonObject details(Booking b) {
        JsonObject m = gson.toJsonTree(b).getAsJsonObject();
        m.addProperty("title", "");
        for (Rider r : data.riders) {
            if (r.id == b.riderId) {
                JsonObject users = gson.toJsonTree(r).getAsJsonObject();
                users.addProperty("firstName", r.name.split(" ")[0]);
                m.add("users", users);
            }
        }
        m.add("payments", gson.toJsonTree(b.fare == null ? List.of() : List.of(Map.of("amount", b.fare))));
        return m;
    }

    // Google's Directions answer: a straight driving route between origin and destination.
    private static Map<String, Object> directions(Map<String, String> p) {
        // Unlike Google's Directions API, which routes over roads and requires an API key, this
        // ignores any key or mode sent. The answer is always one leg with one straight step. A
        // missing or malformed origin or destination throws here, and handle turns that into a 500
        // rather than Google's INVALID_REQUEST status.
        String[] o = p.get("origin").split(","), t = p.get("destination").split(",");
        double lat1 = Double.parseDouble(o[0]), lng1 = Double.parseDouble(o[1]);
        double lat2 = Double.parseDouble(t[0]), lng2 = Double.parseDouble(t[1]);
        // Great-circle (haversine) distance, and the time it takes at the data's average speed.
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        long meters = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        // Distance is the great-circle length rather than Google's road length. Duration is that
        // distance at data.averageSpeedKmh (divided by 3.6 for metres per second), not an estimate
        // from roads or traffic.
        long seconds = Math.round(meters / (data.averageSpeedKmh / 3.6));
        long mins = Math.max(1, Math.round(seconds / 60.0));
        Map<String, Object> distance = Map.of("value", meters, "text", String.format(Locale.ROOT, "%.1f km", meters / 1000.0));
        Map<String, Object> duration = Map.of("value", seconds, "text", mins + (mins == 1 ? " min" : " mins"));

        // The polyline runs through five points on the straight line (Google's polyline encoding).
        StringBuilder points = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i <= 4; i++) {
            long lat = Math.round((lat1 + (lat2 - lat1) * i / 4) * 1e5), lng = Math.round((lng1 + (lng2 - lng1) * i / 4) * 1e5);
            encode(points, lat - lastLat);
            encode(points, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        Map<String, Object> polyline = Map.of("points", points.toString());
        Map<String, Object> start = Map.of("lat", lat1, "lng", lng1), end = Map.of("lat", lat2, "lng", lng2);
        Map<String, Object> step = Map.of("html_instructions", "Drive to the destination", "distance", distance, "duration", duration,
                "start_location", start, "end_location", end, "polyline", polyline, "travel_mode", "DRIVING");
        // start_address and end_address echo the raw coordinate strings sent, where Google returns
        // geocoded street addresses. geocoded_waypoints is empty and summary is blank.
        Map<String, Object> leg = Map.of("distance", distance, "duration", duration, "start_location", start, "end_location", end,
                "start_address", p.get("origin"), "end_address", p.get("destination"), "steps", List.of(step));
        Map<String, Object> bounds = Map.of("northeast", Map.of("lat", Math.max(lat1, lat2), "lng", Math.max(lng1, lng2)),
                "southwest", Map.of("lat", Math.min(lat1, lat2), "lng", Math.min(lng1, lng2)));
        Map<String, Object> route = Map.of("summary", "", "legs", List.of(leg), "overview_polyline", polyline, "bounds", bounds,
                "warnings", List.of(), "waypoint_order", List.of());
        // status is always OK here, whereas Google answers ZERO_RESULTS or NOT_FOUND when it finds
        // no route or place.
        return Map.of("status", "OK", "routes", List.of(route), "geocoded_waypoints", List.of());
    }

    // One signed value in Google's polyline encoding.
    private static void encode(StringBuilder out, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
