// Stand-in for the app's own API server, which cannot be had: a small working server on
// localhost (the JDK's HttpServer) that decrypts each request and does the work of each Action
// the app sends, keeping its state in memory. It also stands in for the SMS gateway: codes and
// PINs it "sends" are printed. Its address data is the app's offline data (data/*.sql) plus the
// Ashanti region and the streets in streets.sql.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sqlite.SQLiteConfig;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AsaaseServer {
    public static final int PORT = 8642;
    static final String KEY = "QXNhYXNlQXBpS2V5MjAyNg==";
    static final long SMS_INTERVAL_MS = 60_000;
    static final String SIP_URL = System.getProperty("sip.url", "sip:localhost:5060");

    private static AsaaseServer running;
    private final HttpServer http;
    private final Connection db;
    private final SecureRandom random = new SecureRandom();
    final Map<String, String[]> smsCodes = new HashMap<>();          // number -> {code, sent at}
    public final Map<String, JSONObject> profiles = new HashMap<>();
    final Map<String, String> sipPasswords = new HashMap<>();
    final Map<String, String> mailboxPins = new HashMap<>();
    public final Map<String, List<JSONObject>> addresses = new HashMap<>();
    public final List<JSONObject> submissions = new ArrayList<>();

    /** Starts the server once for this process, or returns the one running. */
    public static synchronized AsaaseServer start() throws Exception {
        if (running == null) running = new AsaaseServer();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The last code "sent" by SMS to a number, as a person would read it on the phone. */
    public synchronized String smsCode(String number) {
        return smsCodes.containsKey(number) ? smsCodes.get(number)[0] : null;
    }

    public synchronized String mailboxPin(String number) {
        return mailboxPins.get(number);
    }

    private AsaaseServer() throws Exception {
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        db = config.createConnection("jdbc:sqlite::memory:");
        try (Statement statement = db.createStatement()) {
            statement.execute("SELECT load_extension('mod_spatialite')");
            for (String file : new String[]{"data/gdb.sql", "data/adb.sql", "data/lat.sql", "data/lon.sql", "data/poi.sql", "stubs/server/streets.sql"}) {
                runSqlFile(statement, file);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** Runs each statement of a data/*.sql file; BuildOfflineData builds the offline data the same way. */
    public static void runSqlFile(Statement statement, String sqlFile) throws Exception {
        for (String sql : new String(Files.readAllBytes(new File(sqlFile).toPath())).split(";\\s*\\n")) {
            if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) statement.executeUpdate(sql);
        }
    }

    private synchronized void handle(HttpExchange exchange) {
        int status = 200;
        byte[] body;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                File file = new File("stubs/server/data", exchange.getRequestURI().getPath().substring("/api/".length()));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                    body = "Not found".getBytes();
                }
            } else {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String data = "";
                for (String pair : form.split("&")) {
                    if (pair.startsWith("data=")) data = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(KEY), "AES"));
                JSONObject request = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
                Object answer = act(request.getString("Action"), request);
                if (answer == null) {
                    status = 403;
                    answer = "Refused";
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(status, body.length);
            out.write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object act(String action, JSONObject request) throws Exception {
        String msisdn = request.optString("MSISDN");
        switch (action) {
            case "SendSMS": {
                String number = request.getString("GPSName");
                String[] sent = smsCodes.get(number);
                long now = System.currentTimeMillis();
                if (sent != null && now - Long.parseLong(sent[1]) < SMS_INTERVAL_MS) {
                    long left = (SMS_INTERVAL_MS - (now - Long.parseLong(sent[1])) + 999) / 1000;
                    return table("Validation", new JSONObject().put("Results", left + " seconds"));
                }
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(number, new String[]{code, String.valueOf(now)});
                System.out.println("SMS to " + number + ": " + code);
                return status("Sent");
            }
            case "VerifyCode": {
                String[] sent = smsCodes.get(msisdn);
                if (sent == null || !sent[0].equals(request.getString("GPSName"))) return "Invalid code";
                JSONArray table = new JSONArray().put(new JSONObject().put("Status", "Verified"));
                if (profiles.containsKey(msisdn)) table.put(profiles.get(msisdn));
                return new JSONObject().put("Table", table);
            }
            case "RegisterUser": {
                JSONObject profile = new JSONObject();
                for (String field : new String[]{"FirstName", "LastName", "Gender", "DateOfBirth"}) {
                    profile.put(field, request.optString(field));
                }
                profiles.put(msisdn, profile);
                return status("Registered");
            }
            case "GetSIPDetails": {
                if (!profiles.containsKey(msisdn)) return null;
                sipPasswords.computeIfAbsent(msisdn, n -> Long.toHexString(random.nextLong()));
                return table("SIPDetails", new JSONObject().put("SIPPassword", sipPasswords.get(msisdn)).put("SIPURL", SIP_URL));
            }
            case "SaveAddress":
                addresses.computeIfAbsent(msisdn, n -> new ArrayList<>()).add(request);
                return status("Saved");
            case "GetUserAddress": {
                String[][] fields = {{"DigitalAddress", "address_code"}, {"LatLong", "LatLong"}, {"StreetName", "address"},
                        {"Region", "region"}, {"Verified", "verified"}, {"AddressTitle", "title"}, {"PostCode", "postcode"},
                        {"District", "district"}, {"SavedDate", "timestamp"}, {"Area", "area"}, {"WorldAddress", "worldaddress"},
                        {"Accuracy", "accuracy"}, {"Country", "country"}, {"LocationType", "locationtype"}};
                JSONArray table = new JSONArray();
                for (JSONObject saved : addresses.getOrDefault(msisdn, new ArrayList<>())) {
                    JSONObject row = new JSONObject();
                    for (String[] field : fields) row.put(field[0], URLEncoder.encode(saved.optString(field[1]), "UTF-8"));
                    table.put(row);
                }
                return new JSONObject().put("Table", table);
            }
            case "GetGPSName": {
                JSONObject address = addressAt(request.getDouble("Lati"), request.getDouble("Longi"));
                return new JSONObject().put("Table", address == null ? new JSONArray() : new JSONArray().put(address));
            }
            case "GetLocation":
                return findLocation(request.getString("GPSName"));
            case "RequestMailBoxVerification": {
                String pin = String.format("%06d", random.nextInt(1000000));
                mailboxPins.put(msisdn, pin);
                System.out.println("Mailbox PIN to " + msisdn + ": " + pin);
                return status("Sent");
            }
            case "VerifyMailBoxPin":
                return new JSONObject().put("Matched", request.getString("PIN").equals(mailboxPins.get(msisdn)));
            case "SendEmergency":
                System.out.println("Emergency: " + request);
                // fall through
            case "StageStreetEdit":
            case "FamekoNavigationRating":
                submissions.add(request);
                return status("Received");
            default:
                throw new IllegalArgumentException("Unknown Action " + action);
        }
    }

    private static JSONObject table(String name, JSONObject row) throws Exception {
        return new JSONObject().put(name, new JSONArray().put(row));
    }

    private static JSONObject status(String status) throws Exception {
        return table("Table", new JSONObject().put("Status", status));
    }

    /** The address of a point, found as SpatialiteDBUtil finds it; null outside the data. */
    JSONObject addressAt(double lat, double lon) throws Exception {
        String[] postCode = row("SELECT PostCodeAsaase, District, Region, PostCodeName FROM PostCodes"
                + " WHERE MBRIntersects(MakePOINT(?,?), GeomFromText(PostCodeGeo)) LIMIT 1", lat, lon);
        if (postCode == null) return null;
        String[] latBand = row("SELECT LatitudeAltName FROM LatitudeTable WHERE SouthLatitude <= ? AND NorthLatitude > ? LIMIT 1", lat, lat);
        String[] lonBand = row("SELECT LongitudeAltName FROM LongitudeTable WHERE WestLongitude <= ? AND EastLongitude > ? LIMIT 1", lon, lon);
        String code = postCode[0] + (lonBand == null ? "" : lonBand[0]) + (latBand == null ? "" : latBand[0]);
        String[] street = row("SELECT Name FROM Streets ORDER BY (Latitude - ?) * (Latitude - ?) + (Longitude - ?) * (Longitude - ?) LIMIT 1", lat, lat, lon, lon);
        return new JSONObject().put("GPSName", code).put("Street", street[0]).put("Area", postCode[3])
                .put("District", postCode[1]).put("Region", postCode[2]).put("PostCode", postCode[0])
                .put("Country", "Ghana").put("WorldAddress", "GH-" + code);
    }

    private JSONObject findLocation(String text) throws Exception {
        String code = text.toUpperCase().replace("-", "").replace(" ", "");
        if (code.matches("[A-Z]{2}\\d{7,12}")) {
            String[] cell = row("SELECT (s.SouthLatitude + s.NorthLatitude) / 2, (w.WestLongitude + w.EastLongitude) / 2"
                    + " FROM PostCodes p, LatitudeTable s, LongitudeTable w WHERE p.PostCodeAsaase = ?"
                    + " AND s.LatitudeAltName = ? AND w.LongitudeAltName = ?"
                    + " AND s.SouthLatitude >= ST_MinX(Envelope(GeomFromText(p.PostCodeGeo))) AND s.NorthLatitude < ST_MaxX(Envelope(GeomFromText(p.PostCodeGeo)))"
                    + " AND w.WestLongitude >= ST_MinY(Envelope(GeomFromText(p.PostCodeGeo))) AND w.EastLongitude < ST_MaxY(Envelope(GeomFromText(p.PostCodeGeo)))",
                    code.substring(0, code.length() - 4), code.substring(code.length() - 2), code.substring(code.length() - 4, code.length() - 2));
            if (cell != null) {
                double lat = Double.parseDouble(cell[0]), lon = Double.parseDouble(cell[1]);
                return new JSONObject().put("Table", new JSONArray().put(addressAt(lat, lon)
                        .put("CenterLatitude", lat).put("CenterLongitude", lon)));
            }
        }
        JSONArray results = new JSONArray();
        try (PreparedStatement query = db.prepareStatement("SELECT name, street, area, district, region, latitude, longitude"
                + " FROM Places WHERE name LIKE ? ORDER BY name")) {
            query.setString(1, "%" + text + "%");
            ResultSet rs = query.executeQuery();
            while (rs.next()) {
                results.put(new JSONObject().put("name", rs.getString(1))
                        .put("formatted_address", rs.getString(2) + ", " + rs.getString(3) + ", " + rs.getString(4) + ", " + rs.getString(5))
                        .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", rs.getDouble(6)).put("lng", rs.getDouble(7)))));
            }
        }
        return new JSONObject().put("results", results);
    }

    private String[] row(String sql, Object... values) throws Exception {
        try (PreparedStatement query = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) query.setObject(i + 1, values[i]);
            ResultSet rs = query.executeQuery();
            if (!rs.next()) return null;
            String[] row = new String[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = rs.getString(i + 1);
            return row;
        }
    }
}
