/*
 * Stand-in for the driver app's backend (every endpoint of the Retrofit interfaces in
 * com.fenrolix.cab9.driversapp.api) and for the two Google Maps web API calls the app makes
 * (place autocomplete and geocode by place_id). Neither can be reached here, so this small JDK
 * HTTP server answers them from in-memory state seeded from seed.json; a change made by one call
 * shows in the next. Times are UTC, written as yyyy-MM-dd'T'HH:mm:ss'Z'.
 *
 * Start: java -cp <gson-2.8.5.jar>:<classes> server.BackendStandIn [port] [seed file]
 * Tests: BackendStandIn s = BackendStandIn.start(8089); ... s.stop();
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final Pattern BEARER = Pattern.compile("(?i)bearer\\s+(\\S+)\\s*");
    private static final Pattern ODATA_EQ = Pattern.compile("(?i)\\s*(\\w+)\\s+eq\\s+(?:guid)?'?([^']*)'?\\s*");
    /** Status path word → status it needs → status it gives. */
    private static final String[][] FLOW = {{"onroute", "Allocated", "OnRoute"}, {"arrived", "OnRoute", "Arrived"},
            {"inprogress", "Arrived", "InProgress"}, {"nextstop", "InProgress", "InProgress"}, {"cleared", "InProgress", "Completed"}};
    private static final int START_WINDOW_MINUTES = 60;

    private final HttpServer http;
    private boolean verbose;
    private final Map<String, JsonObject> tenants = new LinkedHashMap<>(), vehicleTypes = new LinkedHashMap<>(),
            clients = new LinkedHashMap<>(), places = new LinkedHashMap<>(), expenseTypes = new LinkedHashMap<>(),
            drivers = new LinkedHashMap<>(), vehicles = new LinkedHashMap<>(), bookings = new LinkedHashMap<>(),
            offers = new LinkedHashMap<>(), shifts = new LinkedHashMap<>(), locations = new LinkedHashMap<>();
    private final List<JsonObject> payments = new ArrayList<>(), cards = new ArrayList<>(), expenses = new ArrayList<>(),
            messages = new ArrayList<>(), bids = new ArrayList<>(), devices = new ArrayList<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private int nextLocalId = 5000;

    public static BackendStandIn start(int port) throws IOException { return start(port, DEFAULT_SEED); }

    /** Seeds from the file at seedPath, or from server/seed.json on the class path when there is no such file. */
    public static BackendStandIn start(int port, String seedPath) throws IOException {
        File f = new File(seedPath);
        InputStream in = f.isFile() ? Files.newInputStream(f.toPath()) : BackendStandIn.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("No seed file at " + f.getAbsolutePath() + " nor server/seed.json on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new BackendStandIn(port, new JsonParser().parse(r).getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : DEFAULT_SEED);
        s.verbose = true;
        System.out.println("Backend stand-in listening on http://localhost:" + s.port() + "/");
        for (JsonObject d : s.drivers.values())
            System.out.println("  driver " + str(d, "Username") + " / " + str(d, "Password") + "  tenant " + str(d, "TenantId"));
    }

    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); }

    private BackendStandIn(int port, JsonObject seed) throws IOException {
        load(seed);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::exchange); // no executor: requests run one at a time, so the state needs no locks
        http.start();
    }

    // ------------------------------------------------------------------ seed

    private void load(JsonObject seed) {
        index(seed, "Tenants", tenants); index(seed, "VehicleTypes", vehicleTypes); index(seed, "Clients", clients); index(seed, "Places", places);
        index(seed, "ExpenseTypes", expenseTypes); index(seed, "Drivers", drivers); index(seed, "Vehicles", vehicles);
        for (JsonObject d : drivers.values()) d.addProperty("DriverStatus", "Offline");
        for (JsonObject s : list(seed, "Bookings")) {
            JsonObject b = s.deepCopy();
            for (String k : new String[]{"Day", "Time", "MinutesFromNow", "Stops", "ClientId", "VehicleTypeId"}) b.remove(k);
            if (!b.has("TenantId")) b.addProperty("TenantId", tenants.keySet().iterator().next());
            b.addProperty("BookedDateTime", fmt(when(s)));
            if (!b.has("BookingStatus")) b.addProperty("BookingStatus", b.has("DriverId") ? "Allocated" : "Unallocated");
            JsonArray stops = new JsonArray();
            for (JsonElement p : s.getAsJsonArray("Stops")) stops.add(stopFromPlace(places.get(p.getAsString())));
            setStops(b, stops);
            b.add("Client", clients.get(str(s, "ClientId")));
            setVehicleType(b, vehicleTypes.get(str(s, "VehicleTypeId")));
            JsonObject lp = b.getAsJsonObject("LeadPassenger");
            if (lp != null) {
                b.addProperty("LeadPassengerId", str(lp, "Id"));
                b.addProperty("LeadPassengerName", str(lp, "Firstname"));
                b.addProperty("PassengerNotificationPhone", str(lp, "Mobile"));
            }
            if (b.has("FlightNumber")) b.add("FlightInfo", obj("Id", "f-" + str(b, "Id"), "FlightNumber", str(b, "FlightNumber")));
            for (String k : new String[]{"DriverAck", "FlagDown", "AsDirected", "IsAuctionBooking"}) if (!b.has(k)) b.addProperty(k, false); // the app unboxes most
            price(b);
            if ("Completed".equals(str(b, "BookingStatus"))) {
                b.addProperty("NextStop", stops.size());
                b.addProperty("JobClearDateTime", fmt(when(s).plusMinutes((long) num(b, "EstimatedDuration"))));
            }
            bookings.put(str(b, "Id"), b);
        }
        for (JsonObject s : list(seed, "Offers")) {
            JsonObject b = bookings.get(str(s, "BookingId"));
            JsonObject o = obj("Id", str(s, "Id"), "TenantId", str(b, "TenantId"), "BookingId", str(b, "Id"), "DriverId", str(s, "DriverId"),
                    "OfferTime", fmt(now()), "Expires", fmt(now().plusMinutes((long) num(s, "ExpiresInMinutes"))),
                    "ReadTime", null, "ResponseTime", null, "Accepted", false, "RejectReason", null, "Status", "Offered");
            offers.put(str(o, "Id"), o);
        }
        for (JsonObject s : list(seed, "Payments"))
            payments.add(obj("Id", str(s, "Id"), "DriverId", str(s, "DriverId"), "Reference", str(s, "Reference"),
                    "From", day(s, "FromDay").toString(), "To", day(s, "ToDay").toString(), "PaymentDate", day(s, "PaidDay").toString()));
        for (JsonObject s : list(seed, "Cards")) addCard(s.deepCopy(), str(s, "DriverId"));
        for (JsonObject e : list(seed, "Expenses")) expenses.add(withName(e));
        for (JsonObject m : list(seed, "Messages")) { // seed objects are taken over as they are, with their time made relative to now
            m.addProperty("CreationTime", fmt(now().minusMinutes((long) num(m, "MinutesAgo"))));
            m.remove("MinutesAgo");
            messages.add(m);
        }
    }

    /** A seeded time: MinutesFromNow, or Day (offset from today) at Time "HH:mm". */
    private static LocalDateTime when(JsonObject s) {
        if (s.has("MinutesFromNow")) return now().plusMinutes((long) num(s, "MinutesFromNow")).withSecond(0);
        String[] hm = str(s, "Time").split(":");
        return today().plusDays((long) num(s, "Day")).atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
    }

    private static LocalDate day(JsonObject s, String key) { return today().plusDays((long) num(s, key)); }

    // ------------------------------------------------------------------ HTTP plumbing

    private static final class Req {
        String method, path, body;
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        HttpExchange ex;
        JsonObject driver;
        String q(String k) { return q.get(k); }
        JsonObject json() { return body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject(); }
    }

    private static final class Reply {
        final int code;
        final String body;
        Reply(int code, String body) { this.code = code; this.body = body; }
    }

    private static Reply ok(Object o) { return new Reply(200, o instanceof JsonElement ? GSON.toJson((JsonElement) o) : GSON.toJson(o)); }
    private static Reply empty() { return new Reply(200, null); }
    private static Reply err(int code, String message) { return new Reply(code, GSON.toJson(obj("Message", message))); }

    private void exchange(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath().toLowerCase().replaceAll("/+$", "");
        r.q.putAll(decodePairs(ex.getRequestURI().getRawQuery()));
        Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        r.body = body.hasNext() ? body.next() : "";
        Reply reply;
        try {
            reply = route(r);
        } catch (RuntimeException e) { // a body or parameter the server cannot read
            reply = err(400, "The request is invalid: " + e);
        }
        if (verbose) System.out.println(r.method + " " + ex.getRequestURI() + " -> " + reply.code);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] out = reply.body == null ? null : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply.code, out == null ? -1 : out.length);
        if (out != null) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    private static Map<String, String> decodePairs(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        try {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (IOException e) { throw new IllegalStateException(e); }
        return m;
    }

    private Reply route(Req r) {
        String key = r.method + " " + r.path;
        switch (key) {
            case "POST /token": return token(r);
            case "GET /maps/api/place/autocomplete/json": return autocomplete(r);
            case "GET /maps/api/geocode/json": return geocode(r);
        }
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = BEARER.matcher(auth == null ? "" : auth);
        r.driver = m.matches() ? drivers.get(tokens.get(m.group(1))) : null;
        if (r.driver == null) return err(401, "Authorization has been denied for this request.");
        switch (key) {
            case "GET /api/mobilestate": return ok(mobileState(r.driver));
            case "POST /api/driver/online": return online(r.driver);
            case "POST /api/driver/onbreak": return onBreak(r.driver);
            case "POST /api/driver/offline": return offline(r.driver);
            case "GET /api/driver/vehicles": return ok(driverVehicles(r.driver));
            case "GET /api/drivers": return ok(driverJson(r.driver));
            case "PATCH /api/drivers": return patchDriver(r);
            case "POST /api/account/setpassword": return setPassword(r);
            case "POST /api/devices": return registerDevice(r);
            case "DELETE /api/devices": devices.removeIf(d -> id(r.driver).equals(str(d, "DriverId"))); return empty();
            case "POST /api/location": return location(r);
            case "GET /api/bookings": return ok(toArray(odata(tenantBookings(r.driver), r.q("$filter"))));
            case "GET /api/booking/details": return bookingDetails(r);
            case "POST /api/bookings/driverack": return driverAck(r);
            case "GET /api/bookings/checkdriverstart": return canStart(r);
            case "PUT /api/booking/status/ratepassenger": return ratePassenger(r);
            case "GET /api/bookings/futurebookings": return futureBookings(r.driver);
            case "GET /api/booking/history": return history(r);
            case "GET /api/driverpayments/breakdown": return fareBreakdown(r);
            case "GET /api/bookingoffers": return getOffers(r);
            case "PATCH /api/bookingoffers": return patchOffer(r);
            case "POST /api/flagdown/new-booking": return newFlagDown(r);
            case "PUT /api/flagdown/complete-booking": return completeFlagDown(r);
            case "PUT /api/flagdown/update-booking": return updateFlagDown(r);
            case "POST /driver-api/payment-cards/add-card": return addCardCall(r);
            case "GET /driver-api/payment-cards/get-cards": return ok(toArray(driverCards(r.driver)));
            case "DELETE /driver-api/payment-cards/delete-card": return deleteCard(r);
            case "PATCH /driver-api/payment-cards/make-default-card": return makeDefaultCard(r);
            case "GET /api/expense/types": return ok(toArray(new ArrayList<>(expenseTypes.values())));
            case "POST /api/expense/addexpense": return addExpense(r);
            case "GET /api/expense/bookingexpense": return bookingExpenses(r);
            case "GET /api/driver/stats": return stats(r);
            case "GET /api/driverpayments": return driverPayments(r);
            case "GET /api/chat/fordriver": return ok(conversation(r.driver));
            case "GET /api/chat/messages": return chatMessages(r);
            case "POST /api/chat/addmessage": return addMessage(r);
            case "POST /api/chat/readmessage": return readMessage(r);
            case "GET /api/bid/fordriver/tobebid": return toBeBid(r);
            case "GET /api/bid/fordriver/alreadybid": return alreadyBid(r);
            case "POST /api/driver/getcommission": return commission(r);
            case "GET /api/bid/isbookingavailable": return ok(obj("BookingId", r.q("bookingId"), "OpenToBid", openToBid(bookings.get(r.q("bookingId"))) ? 1 : 0));
            case "POST /api/bid/fordriver/bid": return bid(r);
        }
        if (r.method.equals("PUT") && r.path.startsWith("/api/booking/status/")) return changeStatus(r, r.path.substring(20));
        return err(404, "No HTTP resource was found that matches the request URI '" + r.ex.getRequestURI() + "'.");
    }

    // ------------------------------------------------------------------ login and driver

    private Reply token(Req r) {
        Map<String, String> f = decodePairs(r.body);
        String tenant = r.ex.getRequestHeaders().getFirst("Tenant");
        if (!"password".equals(f.get("grant_type"))) return oauthError("unsupported_grant_type", "The grant type is not supported.");
        if (tenant == null || !tenants.containsKey(tenant)) return oauthError("invalid_client", "Unknown company '" + tenant + "'.");
        for (JsonObject d : drivers.values())
            if (tenant.equals(str(d, "TenantId")) && str(d, "Username").equalsIgnoreCase(String.valueOf(f.get("username")))
                    && str(d, "Password").equals(f.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, id(d));
                return ok(obj("access_token", token, "token_type", "bearer", "expires_in", 86399, "userName", str(d, "Username")));
            }
        return oauthError("invalid_grant", "The user name or password is incorrect.");
    }

    private static Reply oauthError(String error, String message) {
        return new Reply(400, GSON.toJson(obj("error", error, "error_description", message, "Message", message)));
    }

    private JsonObject driverJson(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("Username"); o.remove("Password");
        o.add("CurrentVehicle", vehicleJson(vehicles.get(str(d, "CurrentVehicleId"))));
        return o;
    }

    private JsonElement vehicleJson(JsonObject v) {
        if (v == null) return JsonNull.INSTANCE;
        JsonObject o = v.deepCopy();
        o.add("VehicleType", vehicleTypes.get(str(v, "VehicleTypeId")));
        return o;
    }

    private JsonArray driverVehicles(JsonObject d) {
        JsonArray a = new JsonArray();
        for (JsonObject v : vehicles.values()) if (id(d).equals(str(v, "DriverId"))) a.add(vehicleJson(v));
        return a;
    }

    private JsonObject mobileState(JsonObject d) {
        return obj("Driver", driverJson(d), "CurrentShift", shifts.get(id(d)), "CurrentBooking", bookings.get(str(d, "CurrentBookingId")),
                "TenantFlagDownConfig", tenants.get(str(d, "TenantId")).get("FlagDown").getAsBoolean());
    }

    private Reply online(JsonObject d) {
        if (!vehicles.containsKey(str(d, "CurrentVehicleId"))) return err(400, "Choose a vehicle before going online.");
        JsonObject shift = shifts.get(id(d));
        if (shift == null) {
            shift = obj("Id", UUID.randomUUID().toString(), "DriverId", id(d), "VehicleId", str(d, "CurrentVehicleId"), "ShiftStart", fmt(now()), "ShiftEnd", null);
            shifts.put(id(d), shift);
        }
        d.addProperty("DriverStatus", str(d, "CurrentBookingId") != null ? "OnJob" : "Available");
        return ok(shift);
    }

    private Reply onBreak(JsonObject d) {
        if (!shifts.containsKey(id(d))) return err(400, "You are not on shift.");
        if ("OnJob".equals(str(d, "DriverStatus"))) return err(400, "Finish the current booking before taking a break.");
        d.addProperty("DriverStatus", "OnBreak");
        return ok("OnBreak");
    }

    private Reply offline(JsonObject d) {
        JsonObject shift = shifts.remove(id(d));
        if (shift != null) shift.addProperty("ShiftEnd", fmt(now()));
        d.addProperty("DriverStatus", "Offline");
        return ok("Offline");
    }

    private Reply patchDriver(Req r) {
        if (!id(r.driver).equals(r.q("Id"))) return err(403, "A driver can change only their own details.");
        JsonObject body = r.json();
        if (body.has("Email")) {
            String email = str(body, "Email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(400, "'" + email + "' is not a valid e-mail address.");
            r.driver.addProperty("Email", email);
        }
        if (body.has("CurrentVehicleId")) {
            JsonObject v = vehicles.get(str(body, "CurrentVehicleId"));
            if (v == null || !id(r.driver).equals(str(v, "DriverId"))) return err(400, "That vehicle is not one of yours.");
            if (shifts.containsKey(id(r.driver))) return err(400, "Go offline before changing vehicle.");
            r.driver.addProperty("CurrentVehicleId", id(v));
        }
        return ok(driverJson(r.driver));
    }

    private Reply setPassword(Req r) {
        JsonObject body = r.json();
        String pw = str(body, "NewPassword");
        if (pw == null || pw.length() < 6) return err(400, "The new password must be at least 6 characters long.");
        if (!pw.equals(str(body, "ConfirmPassword"))) return err(400, "The new password and confirmation password do not match.");
        r.driver.addProperty("Password", pw);
        return empty();
    }

    private Reply registerDevice(Req r) {
        JsonObject dev = r.json();
        devices.removeIf(d -> str(d, "Token") != null && str(d, "Token").equals(str(dev, "Token")));
        dev.addProperty("Id", UUID.randomUUID().toString());
        dev.addProperty("DriverId", id(r.driver));
        devices.add(dev);
        return ok(dev);
    }

    private Reply location(Req r) {
        JsonObject loc = r.json();
        loc.addProperty("DriverId", id(r.driver));
        loc.addProperty("ReceivedTime", fmt(now()));
        locations.put(id(r.driver), loc);
        return empty();
    }

    // ------------------------------------------------------------------ bookings

    private List<JsonObject> tenantBookings(JsonObject d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : bookings.values()) if (str(d, "TenantId").equals(str(b, "TenantId"))) l.add(b);
        return l;
    }

    /** The "Field eq 'value'" clauses, joined by "and", of an OData $filter. */
    private static List<JsonObject> odata(List<JsonObject> items, String filter) {
        if (filter == null || filter.trim().isEmpty()) return items;
        List<JsonObject> out = new ArrayList<>(items);
        for (String clause : filter.split("(?i)\\s+and\\s+")) {
            Matcher m = ODATA_EQ.matcher(clause);
            if (!m.matches()) throw new IllegalArgumentException("unsupported $filter clause '" + clause + "'");
            out.removeIf(o -> !m.group(2).equalsIgnoreCase(String.valueOf(str(o, m.group(1)))));
        }
        return out;
    }

    /** The booking of the bookingId parameter when it belongs to the calling driver, else null. */
    private JsonObject ownBooking(Req r, String bookingId) {
        JsonObject b = bookings.get(bookingId);
        return b != null && id(r.driver).equals(str(b, "DriverId")) ? b : null;
    }

    private Reply bookingDetails(Req r) {
        JsonObject b = bookings.get(r.q("bookingId"));
        return b == null || !str(b, "TenantId").equals(str(r.driver, "TenantId")) ? err(404, "Booking not found.") : ok(b);
    }

    private Reply driverAck(Req r) {
        JsonObject b = ownBooking(r, r.q("bookingId"));
        if (b == null) return err(404, "Booking not found among your bookings.");
        b.addProperty("DriverAck", true);
        return empty();
    }

    private Reply canStart(Req r) {
        JsonObject b = ownBooking(r, r.q("BookingId"));
        if (b == null) return err(404, "Booking not found among your bookings.");
        LocalDateTime from = startFrom(b);
        boolean can = "Allocated".equals(str(b, "BookingStatus")) && !now().isBefore(from);
        return ok(obj("CanStart", can, "Message", can ? "" : "This booking can be started from " + fmt(from) + "."));
    }

    private static LocalDateTime startFrom(JsonObject b) { return parse(str(b, "BookedDateTime")).minusMinutes(START_WINDOW_MINUTES); }

    private Reply changeStatus(Req r, String word) {
        JsonObject b = ownBooking(r, r.q("bookingId"));
        if (b == null) return err(404, "Booking not found among your bookings.");
        if ("Offline".equals(str(r.driver, "DriverStatus"))) return err(400, "You are not on shift.");
        String[] step = null;
        for (String[] s : FLOW) if (s[0].equals(word)) step = s;
        if (step == null) return err(400, "Unknown booking status '" + word + "'.");
        String current = str(r.driver, "CurrentBookingId");
        if (current != null && !current.equals(id(b))) return err(400, "Finish booking " + str(bookings.get(current), "LocalId") + " first.");
        if (!step[1].equals(str(b, "BookingStatus")))
            return err(400, "Booking " + str(b, "LocalId") + " is " + str(b, "BookingStatus") + " and cannot be marked " + step[2] + ".");
        if (word.equals("onroute") && now().isBefore(startFrom(b))) return err(400, "This booking can be started from " + fmt(startFrom(b)) + ".");
        int stops = b.getAsJsonArray("BookingStops").size();
        if (word.equals("inprogress")) b.addProperty("NextStop", Math.min(2, stops));
        if (word.equals("nextstop")) {
            String n = r.q("nextstop");
            int next = n == null ? -1 : Integer.parseInt(n);
            if (next < 2 || next > stops) return err(400, "Booking " + str(b, "LocalId") + " has no stop " + n + ".");
            b.addProperty("NextStop", next);
        }
        b.addProperty("BookingStatus", step[2]);
        if (word.equals("cleared")) complete(b, r.driver);
        else {
            r.driver.addProperty("DriverStatus", "OnJob");
            r.driver.addProperty("CurrentBookingId", id(b));
        }
        return ok(b);
    }

    private void complete(JsonObject b, JsonObject d) {
        b.addProperty("BookingStatus", "Completed");
        b.addProperty("NextStop", b.getAsJsonArray("BookingStops").size());
        b.addProperty("JobClearDateTime", fmt(now()));
        d.addProperty("DriverStatus", shifts.containsKey(id(d)) ? "Available" : "Offline");
        d.add("CurrentBookingId", JsonNull.INSTANCE);
    }

    private Reply ratePassenger(Req r) {
        JsonObject b = ownBooking(r, r.q("bookingId"));
        if (b == null) return err(404, "Booking not found among your bookings.");
        int rating = Integer.parseInt(r.q("rating"));
        if (rating < 1 || rating > 5) return err(400, "A rating is from 1 to 5.");
        if (!"Completed".equals(str(b, "BookingStatus"))) return err(400, "Only a completed booking can be rated.");
        b.addProperty("PassengerRating", rating);
        return ok(b);
    }

    private Reply futureBookings(JsonObject d) {
        Map<String, JsonArray> byDate = new TreeMap<>();
        for (JsonObject b : sorted(bookings.values()))
            if (id(d).equals(str(b, "DriverId")) && !"Completed".equals(str(b, "BookingStatus"))
                    && !parse(str(b, "BookedDateTime")).toLocalDate().isBefore(today()))
                byDate.computeIfAbsent(str(b, "BookedDateTime").substring(0, 10), k -> new JsonArray()).add(b);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byDate.entrySet()) out.add(obj("Date", e.getKey() + "T00:00:00Z", "Bookings", e.getValue()));
        return ok(out);
    }

    private Reply history(Req r) {
        LocalDate from = date(r.q("from"), today().withDayOfMonth(1)), to = date(r.q("to"), today());
        return ok(toArray(completedIn(r.driver, from, to)));
    }

    private List<JsonObject> completedIn(JsonObject d, LocalDate from, LocalDate to) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : sorted(bookings.values())) {
            if (!id(d).equals(str(b, "DriverId")) || !"Completed".equals(str(b, "BookingStatus"))) continue;
            LocalDate day = parse(str(b, "JobClearDateTime")).toLocalDate();
            if (!day.isBefore(from) && !day.isAfter(to)) l.add(b);
        }
        return l;
    }

    private Reply fareBreakdown(Req r) {
        JsonObject b = ownBooking(r, r.q("bookingId"));
        if (b == null) return err(404, "Booking not found among your bookings.");
        JsonArray items = new JsonArray();
        items.add(obj("Text", String.format("Journey (%.1f miles)", num(b, "EstimatedDistance")), "Cost", num(b, "JourneyCommission")));
        items.add(obj("Text", String.format("Waiting (%.0f min)", num(b, "WaitingTime")), "Cost", num(b, "WaitingCommission")));
        double exp = approvedExpenses(id(b));
        items.add(obj("Text", "Approved expenses", "Cost", exp));
        return ok(obj("BookingId", id(b), "MileageBreakdown", items, "Total", round2(commission(b) + exp)));
    }

    // ------------------------------------------------------------------ offers

    private JsonObject offerJson(JsonObject o) {
        JsonObject out = o.deepCopy();
        out.add("Booking", bookings.get(str(o, "BookingId")));
        return out;
    }

    private Reply getOffers(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : offers.values()) if (id(r.driver).equals(str(o, "DriverId"))) mine.add(offerJson(o));
        if (r.q("Id") != null) { // the single-offer form
            for (JsonObject o : mine) if (id(o).equals(r.q("Id"))) return ok(o);
            return err(404, "Offer not found.");
        }
        return ok(toArray(odata(mine, r.q("$filter"))));
    }

    private Reply patchOffer(Req r) {
        JsonObject o = offers.get(r.q("Id"));
        if (o == null || !id(r.driver).equals(str(o, "DriverId"))) return err(404, "Offer not found.");
        JsonObject body = r.json();
        if (!body.has("Accepted")) {
            if (body.has("ReadTime")) {
                o.addProperty("ReadTime", str(body, "ReadTime"));
                if ("Offered".equals(str(o, "Status"))) o.addProperty("Status", "Read");
            }
            return ok(offerJson(o));
        }
        if (!o.get("ResponseTime").isJsonNull()) return err(400, "This offer has already been answered.");
        o.addProperty("ResponseTime", str(body, "ResponseTime") == null ? fmt(now()) : str(body, "ResponseTime"));
        JsonObject b = bookings.get(str(o, "BookingId"));
        if (body.get("Accepted").getAsBoolean()) {
            if (now().isAfter(parse(str(o, "Expires")))) { o.addProperty("Status", "Expired"); return err(400, "This offer has expired."); }
            if (b.has("DriverId") && !b.get("DriverId").isJsonNull()) { o.addProperty("Status", "Withdrawn"); return err(400, "This booking has gone to another driver."); }
            o.addProperty("Accepted", true);
            o.addProperty("Status", "Accepted");
            b.addProperty("DriverId", id(r.driver));
            b.addProperty("BookingStatus", "Allocated");
        } else {
            o.addProperty("Accepted", false);
            o.addProperty("Status", "Rejected");
            o.addProperty("RejectReason", str(body, "RejectReason") == null ? "Rejected by driver" : str(body, "RejectReason"));
        }
        return ok(offerJson(o));
    }

    // ------------------------------------------------------------------ flag-down

    private Reply newFlagDown(Req r) {
        JsonObject d = r.driver, f = r.json();
        if (!tenants.get(str(d, "TenantId")).get("FlagDown").getAsBoolean()) return err(400, "Flag-down bookings are not enabled for your company.");
        if (!shifts.containsKey(id(d))) return err(400, "You are not on shift.");
        if ("OnJob".equals(str(d, "DriverStatus"))) return err(400, "Finish the current booking first.");
        if (!f.has("PickupLatitude") || f.get("PickupLatitude").isJsonNull()) return err(400, "The pickup position is missing.");
        String bid = UUID.randomUUID().toString();
        JsonArray stops = new JsonArray();
        stops.add(stop(str(f, "PickupSummary"), num(f, "PickupLatitude"), num(f, "PickupLongitude")));
        boolean asDirected = f.has("AsDirected") && f.get("AsDirected").getAsBoolean();
        if (!asDirected) stops.add(stop(str(f, "DropSummary"), num(f, "DropLatitude"), num(f, "DropLongitude")));
        JsonObject v = vehicles.get(str(d, "CurrentVehicleId"));
        JsonObject b = obj("Id", bid, "LocalId", String.valueOf(nextLocalId++), "TenantId", str(d, "TenantId"), "DriverId", id(d),
                "BookingStatus", "InProgress", "BookedDateTime", fmt(now()), "FlagDown", true, "AsDirected", asDirected,
                "PaymentMethod", "Cash", "Pax", 1, "DriverAck", true, "NextStop", Math.min(2, stops.size()),
                "LeadPassenger", obj("Id", "lp-" + bid, "Firstname", "Flag-down", "Surname", "Passenger", "Mobile", null),
                "LeadPassengerId", "lp-" + bid, "LeadPassengerName", "Flag-down", "Client", clients.get("c-street"));
        setVehicleType(b, vehicleTypes.get(str(v, "VehicleTypeId")));
        setStops(b, stops);
        price(b);
        bookings.put(bid, b);
        d.addProperty("DriverStatus", "OnJob");
        d.addProperty("CurrentBookingId", bid);
        return ok(bid);
    }

    private Reply completeFlagDown(Req r) {
        JsonObject body = r.json(), b = ownBooking(r, str(body, "Id"));
        if (b == null || !b.get("FlagDown").getAsBoolean()) return err(404, "Flag-down booking not found among your bookings.");
        if ("Completed".equals(str(b, "BookingStatus"))) return err(400, "This booking is already completed.");
        JsonArray sent = body.getAsJsonArray("BookingStops");
        if (sent != null && sent.size() > 1) { // an as-directed drop-off comes back as the place the driver ended at
            JsonArray stops = new JsonArray();
            for (JsonElement e : sent) {
                JsonObject s = e.getAsJsonObject();
                stops.add(stop(str(s, "StopSummary"), num(s, "Latitude"), num(s, "Longitude")));
            }
            setStops(b, stops);
        }
        b.remove("ActualCost");
        b.remove("JourneyCommission");
        price(b);
        complete(b, r.driver);
        return ok(b);
    }

    private Reply updateFlagDown(Req r) {
        JsonObject b = ownBooking(r, r.q("bookingId"));
        if (b == null || !b.get("FlagDown").getAsBoolean()) return err(404, "Flag-down booking not found among your bookings.");
        double amount = r.q("amount") == null ? 0 : Double.parseDouble(r.q("amount"));
        if (amount <= 0) return err(400, "Enter the cash amount collected.");
        b.addProperty("ActualCost", round2(amount));
        b.addProperty("InvoiceCost", round2(amount));
        return empty();
    }

    // ------------------------------------------------------------------ payment cards

    private List<JsonObject> driverCards(JsonObject d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : cards) if (id(d).equals(str(c, "DriverId"))) l.add(c);
        return l;
    }

    private Reply addCardCall(Req r) {
        String problem = addCard(r.json(), id(r.driver));
        return problem == null ? ok(obj("Message", "Card added successfully")) : err(400, problem);
    }

    /** Checks and keeps a card (number masked, CVV dropped); returns what is wrong with it, or null. */
    private String addCard(JsonObject c, String driverId) {
        String number = String.valueOf(str(c, "CardNumber")).replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) return "The card number is not valid.";
        int month = Integer.parseInt(str(c, "ExpirationMonth")), year = Integer.parseInt(str(c, "ExpirationYear"));
        if (year < 100) year += 2000;
        if (month < 1 || month > 12 || LocalDate.of(year, month, 1).plusMonths(1).isBefore(today().plusDays(1))) return "The card has expired.";
        String cvv = str(c, "Cvv");
        if (cvv != null && !cvv.matches("\\d{3,4}")) return "The security code is not valid.";
        String masked = "**** **** **** " + number.substring(number.length() - 4);
        for (JsonObject o : cards)
            if (driverId.equals(str(o, "DriverId")) && masked.equals(str(o, "CardNumber")) && str(c, "ExpirationMonth").equals(str(o, "ExpirationMonth")))
                return "This card has already been added.";
        boolean first = driverCards(drivers.get(driverId)).isEmpty();
        if (!first && c.has("DefaultCard") && c.get("DefaultCard").getAsBoolean()) for (JsonObject o : cards) if (driverId.equals(str(o, "DriverId"))) o.addProperty("DefaultCard", false);
        c.remove("Cvv");
        c.addProperty("Id", UUID.randomUUID().toString());
        c.addProperty("DriverId", driverId);
        c.addProperty("CardNumber", masked);
        c.addProperty("DefaultCard", first || (c.has("DefaultCard") && c.get("DefaultCard").getAsBoolean()));
        cards.add(c);
        return null;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int n = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) n = n * 2 > 9 ? n * 2 - 9 : n * 2;
            sum += n;
        }
        return sum % 10 == 0;
    }

    private Reply deleteCard(Req r) {
        List<JsonObject> mine = driverCards(r.driver);
        for (JsonObject c : mine)
            if (id(c).equals(r.q("cardId"))) {
                cards.remove(c);
                mine.remove(c);
                if (c.get("DefaultCard").getAsBoolean() && !mine.isEmpty()) mine.get(0).addProperty("DefaultCard", true);
                return empty();
            }
        return err(404, "Card not found.");
    }

    private Reply makeDefaultCard(Req r) {
        List<JsonObject> mine = driverCards(r.driver);
        boolean found = false;
        for (JsonObject c : mine) found |= id(c).equals(r.q("cardId"));
        if (!found) return err(404, "Card not found.");
        for (JsonObject c : mine) c.addProperty("DefaultCard", id(c).equals(r.q("cardId")));
        return empty();
    }

    // ------------------------------------------------------------------ expenses, stats, earnings

    private Reply addExpense(Req r) {
        JsonObject b = ownBooking(r, r.q("bookingId"));
        if (b == null) return err(404, "Booking not found among your bookings.");
        JsonObject e = withName(r.json());
        if (str(e, "ExpenseName") == null) return err(400, "Choose an expense type.");
        if (num(e, "DriverAmount") <= 0) return err(400, "Enter an amount greater than zero.");
        e.addProperty("Id", UUID.randomUUID().toString());
        e.addProperty("BookingId", id(b));
        e.addProperty("DriverAmount", round2(num(e, "DriverAmount")));
        e.add("Approved", JsonNull.INSTANCE); // pending until the office approves it
        e.addProperty("CreationTime", fmt(now()));
        expenses.add(e);
        return ok(e);
    }

    private JsonObject withName(JsonObject expense) {
        expense.addProperty("ExpenseName", str(expenseTypes.get(str(expense, "ExpenseTypeId")), "Name"));
        return expense;
    }

    private Reply bookingExpenses(Req r) {
        if (ownBooking(r, r.q("bookingId")) == null) return err(404, "Booking not found among your bookings.");
        JsonArray a = new JsonArray();
        for (JsonObject e : expenses) if (r.q("bookingId").equals(str(e, "BookingId"))) a.add(e);
        return ok(a);
    }

    private double approvedExpenses(String bookingId) {
        double sum = 0;
        for (JsonObject e : expenses)
            if (bookingId.equals(str(e, "BookingId")) && e.has("Approved") && !e.get("Approved").isJsonNull() && e.get("Approved").getAsBoolean())
                sum += num(e, "DriverAmount");
        return sum;
    }

    private Reply stats(Req r) {
        LocalDate monday = today().minusDays(today().getDayOfWeek().getValue() - 1);
        LocalDate from = date(r.q("from"), monday), to = date(r.q("to"), monday.plusDays(6));
        JsonArray days = new JsonArray();
        int total = 0;
        double commission = 0;
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            List<JsonObject> done = completedIn(r.driver, day, day);
            double c = 0;
            for (JsonObject b : done) c += commission(b);
            days.add(obj("Date", day + "T00:00:00Z", "Count", done.size(), "Commission", round2(c)));
            total += done.size();
            commission += c;
        }
        return ok(obj("From", from.toString(), "To", to.toString(), "TotalBookings", total, "TotalCommission", round2(commission), "Breakdown", days));
    }

    /** Payments made to the driver in the range, then the earnings not yet paid when the range takes in today. */
    private Reply driverPayments(Req r) {
        LocalDate from = date(r.q("from"), today().withDayOfMonth(1)), to = date(r.q("to"), today()), paidUpTo = null;
        JsonArray out = new JsonArray();
        for (JsonObject p : payments) {
            if (!id(r.driver).equals(str(p, "DriverId"))) continue;
            LocalDate pt = LocalDate.parse(str(p, "To")), paid = LocalDate.parse(str(p, "PaymentDate"));
            if (paidUpTo == null || pt.isAfter(paidUpTo)) paidUpTo = pt;
            if (!paid.isBefore(from) && !paid.isAfter(to))
                out.add(payment(r.driver, id(p), str(p, "Reference"), LocalDate.parse(str(p, "From")), pt, paid + "T00:00:00Z", "Paid"));
        }
        if (!today().isBefore(from) && !today().isAfter(to)) {
            JsonObject pending = payment(r.driver, "pending-" + id(r.driver), null, paidUpTo == null ? LocalDate.of(2000, 1, 1) : paidUpTo.plusDays(1), today(), null, "Pending");
            if (pending.get("JobCount").getAsInt() > 0) out.add(pending);
        }
        return ok(out);
    }

    private JsonObject payment(JsonObject d, String id, String ref, LocalDate from, LocalDate to, String paymentDate, String status) {
        double commission = 0, exp = 0;
        JsonArray jobs = new JsonArray();
        for (JsonObject b : completedIn(d, from, to)) {
            commission += commission(b);
            exp += approvedExpenses(id(b));
            jobs.add(obj("BookingId", id(b), "LocalId", str(b, "LocalId"), "BookedDateTime", str(b, "BookedDateTime"), "Commission", commission(b)));
        }
        return obj("Id", id, "Reference", ref, "From", from.toString(), "To", to.toString(), "PaymentDate", paymentDate, "Status", status,
                "JobCount", jobs.size(), "Commission", round2(commission), "Expenses", round2(exp), "Amount", round2(commission + exp), "Bookings", jobs);
    }

    /** What the driver earns on a booking: the manual commission when the office set one, else journey plus waiting. */
    private static double commission(JsonObject b) {
        return b.has("ManualCommission") && !b.get("ManualCommission").isJsonNull() ? num(b, "ManualCommission")
                : round2(num(b, "JourneyCommission") + num(b, "WaitingCommission"));
    }

    // ------------------------------------------------------------------ chat

    private JsonObject conversation(JsonObject d) {
        int unread = 0;
        for (JsonObject m : messages) if (("conv-" + id(d)).equals(str(m, "ConversationId")) && !bool(m, "FromDriver") && !bool(m, "Read")) unread++;
        return obj("Id", "conv-" + id(d), "DriverId", id(d), "Name", "Control", "ConnectionId", UUID.randomUUID().toString(), "Unread", unread);
    }

    private Reply chatMessages(Req r) {
        String conv = r.q("conversationId") == null ? "conv-" + id(r.driver) : r.q("conversationId");
        if (!conv.equals("conv-" + id(r.driver))) return err(403, "Not your conversation.");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : messages)
            if (conv.equals(str(m, "ConversationId")) && (r.q("before") == null || parse(str(m, "CreationTime")).isBefore(parse(r.q("before"))))) l.add(m);
        l.sort((a, b) -> str(a, "CreationTime").compareTo(str(b, "CreationTime")));
        int take = r.q("take") == null ? l.size() : Math.min(l.size(), Integer.parseInt(r.q("take")));
        return ok(toArray(l.subList(l.size() - take, l.size())));
    }

    private Reply addMessage(Req r) {
        JsonObject in = r.json();
        String text = str(in, "Text");
        if (text == null || text.trim().isEmpty()) return err(400, "The message is empty.");
        JsonObject m = obj("Id", UUID.randomUUID().toString(), "ConversationId", "conv-" + id(r.driver), "Text", text.trim(),
                "SenderId", id(r.driver), "SenderName", str(r.driver, "Firstname") + " " + str(r.driver, "Surname"),
                "FromDriver", true, "Read", false, "ConnectionId", r.q("ConnectionId"), "CreationTime", fmt(now()));
        messages.add(m);
        return ok(m);
    }

    private Reply readMessage(Req r) {
        for (JsonObject m : messages)
            if (id(m).equals(r.q("messageId")) && str(m, "ConversationId").equals("conv-" + id(r.driver))) { m.addProperty("Read", true); return empty(); }
        return err(404, "Message not found.");
    }

    // ------------------------------------------------------------------ bidding

    private boolean openToBid(JsonObject b) {
        return b != null && bool(b, "OpenToBid") && (!b.has("DriverId") || b.get("DriverId").isJsonNull())
                && parse(str(b, "BookedDateTime")).isAfter(now());
    }

    private JsonObject bidOf(JsonObject d, String bookingId) {
        for (JsonObject x : bids) if (id(d).equals(str(x, "DriverId")) && bookingId.equals(str(x, "BookingId"))) return x;
        return null;
    }

    /** Open bookings on the day asked (date=yyyy-MM-dd), by journey length (mindistance, maxdistance) and pickup radius (miles round latitude, longitude). */
    private Reply toBeBid(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject b : sorted(tenantBookings(r.driver))) {
            if (!openToBid(b) || bidOf(r.driver, id(b)) != null) continue;
            if (r.q("date") != null && !str(b, "BookedDateTime").startsWith(r.q("date").substring(0, 10))) continue;
            double miles = num(b, "EstimatedDistance");
            if (r.q("mindistance") != null && miles < Double.parseDouble(r.q("mindistance"))) continue;
            if (r.q("maxdistance") != null && miles > Double.parseDouble(r.q("maxdistance"))) continue;
            if (r.q("radius") != null && Double.parseDouble(r.q("radius")) > 0 && r.q("latitude") != null) {
                JsonObject pickup = b.getAsJsonArray("BookingStops").get(0).getAsJsonObject();
                if (miles(Double.parseDouble(r.q("latitude")), Double.parseDouble(r.q("longitude")), num(pickup, "Latitude"), num(pickup, "Longitude"))
                        > Double.parseDouble(r.q("radius"))) continue;
            }
            out.add(b);
        }
        return ok(out);
    }

    private Reply alreadyBid(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject x : bids) {
            JsonObject b = bookings.get(str(x, "BookingId"));
            if (!id(r.driver).equals(str(x, "DriverId")) || (r.q("date") != null && !str(b, "BookedDateTime").startsWith(r.q("date").substring(0, 10)))) continue;
            JsonObject copy = b.deepCopy();
            copy.add("Amount", x.get("Amount")); // what this driver bid
            out.add(copy);
        }
        return ok(out);
    }

    private Reply commission(Req r) {
        JsonObject b = bookings.get(r.q("bookingId"));
        if (b == null) return err(404, "Booking not found.");
        double amount = b.has("Amount") && !b.get("Amount").isJsonNull() ? num(b, "Amount") : commission(b);
        return ok(obj("BookingId", id(b), "Amount", amount));
    }

    private Reply bid(Req r) {
        JsonObject b = bookings.get(r.q("bookingId"));
        if (!openToBid(b)) return err(400, "This booking is no longer open to bid.");
        if (bidOf(r.driver, id(b)) != null) return err(400, "You have already bid for this booking.");
        Double max = b.has("Amount") && !b.get("Amount").isJsonNull() ? num(b, "Amount") : null;
        Double amount = r.q("amount") == null || r.q("amount").isEmpty() ? max : Double.valueOf(r.q("amount"));
        if (bool(b, "IsAuctionBooking") && max != null && (amount == null || amount <= 0 || amount > max))
            return err(400, String.format("Bid an amount above 0 and up to %.2f.", max));
        bids.add(obj("Id", UUID.randomUUID().toString(), "BookingId", id(b), "DriverId", id(r.driver), "Amount", amount, "CreationTime", fmt(now())));
        return empty();
    }

    // ------------------------------------------------------------------ Google Maps web API

    private static String description(JsonObject p) {
        return str(p, "Name") + ", " + str(p, "Address1") + ", " + str(p, "TownCity") + " " + str(p, "Postcode") + ", UK";
    }

    private Reply autocomplete(Req r) {
        // No key parameter is read, so a call is never refused the way the web service refuses a
        // keyless one; a missing or empty input gives ZERO_RESULTS here, while the service answers
        // a missing input with INVALID_REQUEST.
        String input = r.q("input") == null ? "" : r.q("input").trim().toLowerCase();
        JsonArray predictions = new JsonArray();
        for (JsonObject p : places.values())
            if (!input.isEmpty() && description(p).toLowerCase().contains(input))
                predictions.add(obj("description", description(p), "place_id", id(p),
                        "structured_formatting", obj("main_text", str(p, "Name"), "secondary_text", str(p, "Address1") + ", " + str(p, "TownCity"))));
        return ok(obj("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS", "predictions", predictions));
    }

    private Reply geocode(Req r) {
        JsonObject p = places.get(r.q("place_id"));
        JsonArray results = new JsonArray();
        // Results carry only formatted_address, place_id and geometry.location; the Geocoding
        // service also returns address_components, types and a viewport, and refuses a request
        // without a key.
        if (p != null) results.add(obj("formatted_address", description(p), "place_id", id(p),
                "geometry", obj("location", obj("lat", num(p, "Latitude"), "lng", num(p, "Longitude")))));
        return ok(obj("status", p != null ? "OK" : "ZERO_RESULTS", "results", results));
    }

    // ------------------------------------------------------------------ stops, route and price

    private static JsonObject stopFromPlace(JsonObject p) {
        JsonObject s = stop(str(p, "Name") + ", " + str(p, "Address1") + ", " + str(p, "Postcode"), num(p, "Latitude"), num(p, "Longitude"));
        for (String k : new String[]{"Address1", "Area", "TownCity", "Postcode", "LocationType"}) s.add(k, p.get(k));
        return s;
    }

    private static JsonObject stop(String summary, double lat, double lng) {
        return obj("StopSummary", summary, "Latitude", lat, "Longitude", lng, "Country", "UK", "WaitTime", 0);
    }

    /** Numbers and types the stops in order, and derives the distance, duration and encoded route through them. */
    private void setStops(JsonObject b, JsonArray stops) {
        double miles = 0;
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            JsonObject s = stops.get(i).getAsJsonObject();
            s.addProperty("Id", id(b) + "-stop" + (i + 1));
            s.addProperty("BookingId", id(b));
            s.addProperty("TenantId", str(b, "TenantId"));
            s.addProperty("StopOrder", i + 1);
            s.addProperty("Type", i == 0 ? "Pickup" : i == stops.size() - 1 ? "DropOff" : "Via");
            points.add(new double[]{num(s, "Latitude"), num(s, "Longitude")});
            if (i > 0) miles += miles(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        b.add("BookingStops", stops);
        b.addProperty("EstimatedDistance", Math.round(miles * 10) / 10.0);
        b.addProperty("EstimatedDuration", (double) Math.max(5, Math.round(miles / num(tenants.get(str(b, "TenantId")), "AverageMph") * 60)));
        b.addProperty("EncodedRoute", points.size() > 1 ? polyline(points) : null);
    }

    /** Fare from the tenant's tariff and the driver's share of it, unless the booking already carries them. */
    private void price(JsonObject b) {
        JsonObject t = tenants.get(str(b, "TenantId"));
        if (!b.has("ActualCost")) b.addProperty("ActualCost", round2(num(t, "BaseFare") + num(t, "PerMile") * num(b, "EstimatedDistance")));
        if (!b.has("JourneyCommission")) b.addProperty("JourneyCommission", round2(num(b, "ActualCost") * num(t, "DriverShare")));
        if (!b.has("WaitingTime")) b.addProperty("WaitingTime", 0.0);
        if (!b.has("WaitingCommission")) b.addProperty("WaitingCommission", 0.0);
    }

    private static void setVehicleType(JsonObject b, JsonObject vt) {
        b.add("VehicleType", vt);
        b.addProperty("VehicleTypeName", str(vt, "Name"));
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Google's encoded polyline format, which the app decodes with PolyUtil. */
    private static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - prevLat, lng - prevLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ small helpers

    private static LocalDateTime now() { return LocalDateTime.now(ZoneOffset.UTC).withNano(0); }
    private static LocalDate today() { return now().toLocalDate(); }
    private static String fmt(LocalDateTime t) { return t.format(ISO); }
    private static LocalDateTime parse(String iso) { return LocalDateTime.parse(iso.substring(0, 19)); }
    private static LocalDate date(String s, LocalDate dflt) { return s == null || s.isEmpty() ? dflt : LocalDate.parse(s.substring(0, 10)); }

    private static List<JsonObject> sorted(Iterable<JsonObject> items) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : items) l.add(o);
        l.sort((a, b) -> str(a, "BookedDateTime").compareTo(str(b, "BookedDateTime")));
        return l;
    }

    private static double round2(double v) { return Math.round(v * 100) / 100.0; }
    private static String id(JsonObject o) { return str(o, "Id"); }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean(); }
    private static void index(JsonObject seed, String key, Map<String, JsonObject> into) { for (JsonObject o : list(seed, key)) into.put(id(o), o); }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }
}
