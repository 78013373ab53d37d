// Stand-in for the OpenWeatherMap 2.5 web API (/data/2.5/weather, /forecast, /forecast/daily),
// used by the tests and the app start in place of the real service. It answers from cities.txt
// beside this class. Clients reach it as an HTTP proxy, so request URIs may be absolute.
package weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WeatherApiServer {

    private static final DateTimeFormatter DT_TXT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Set<String> PATHS = Set.of("/data/2.5/weather", "/data/2.5/forecast", "/data/2.5/forecast/daily");
    /** OpenWeatherMap condition id and main group by the first two digits of the icon code. */
    private static final Map<String, String> CONDITIONS = Map.of("01", "800,Clear", "02", "801,Clouds",
            "03", "802,Clouds", "04", "803,Clouds", "09", "521,Rain", "10", "500,Rain",
            "11", "211,Thunderstorm", "13", "600,Snow", "50", "701,Mist");

    /** One city of cities.txt; rows are kept as the file's comma-separated fields. */
    private static final class City {
        String[] head;                      // id,name,country,lat,lon
        String[] current;
        final List<String[]> steps = new ArrayList<>();
        final List<String[]> days = new ArrayList<>();
    }

    private final List<City> cities = loadCities();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    private WeatherApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static WeatherApiServer start(int port) throws IOException {
        return new WeatherApiServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        WeatherApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Weather API stand-in on port " + api.getPort());
        // The server's own threads keep the JVM running until it is killed.
    }

    private static List<City> loadCities() throws IOException {
        InputStream in = WeatherApiServer.class.getResourceAsStream("cities.txt");
        if (in == null) throw new IOException("cities.txt not found beside WeatherApiServer");
        List<City> cities = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            City city = null;
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int eq = line.indexOf('=');
                String key = eq < 0 ? line : line.substring(0, eq).trim();
                String[] row = eq < 0 ? new String[0] : line.substring(eq + 1).split(",");
                for (int i = 0; i < row.length; i++) row[i] = row[i].trim();
                if (key.equals("city")) cities.add(city = new City());
                else if (city == null) throw new IOException("cities.txt: '" + key + "' before any city");
                switch (key) {
                    case "city": city.head = row; break;
                    case "current": city.current = row; break;
                    case "step": city.steps.add(row); break;
                    case "day": city.days.add(row); break;
                    default: throw new IOException("cities.txt: unknown key '" + key + "'");
                }
            }
        }
        return cities;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            City city;
            // No appid is checked, so requests that the real service would refuse with 401 get an
            // answer here.
            if (!"GET".equals(exchange.getRequestMethod())) {
                body = error(status = 405, "Method not allowed");
            } else if (!PATHS.contains(path)) {
                body = error(status = 404, "Internal error");
            } else if ((city = findCity(query)) == null) {
                body = error(status = 404, "city not found");
            } else {
                // units and lang are ignored and values come back as written in cities.txt,
                // whereas the real service converts temperatures according to units.
                int cnt = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt").trim()) : Integer.MAX_VALUE;
                long now = System.currentTimeMillis() / 1000;
                if (path.endsWith("/weather")) body = weather(city, now);
                else if (path.endsWith("/daily")) body = daily(city, now, cnt);
                else body = forecast(city, now, cnt);
            }
        } catch (IllegalArgumentException e) {      // bad %-escape or number in the query
            body = error(status = 400, "bad request: " + e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(name, value);
        }
        return query;
    }

    private City findCity(Map<String, String> query) {
        if (query.containsKey("q")) {
            // Only the name before the first comma counts and the country is ignored, unlike the
            // real service, which uses it to choose among same-named cities; here the first match
            // in file order wins.
            String name = query.get("q").split(",")[0].trim();
            for (City c : cities) if (c.head[1].equalsIgnoreCase(name)) return c;
            return null;
        }
        if (!query.containsKey("lat") || !query.containsKey("lon")) return null;
        double lat = Double.parseDouble(query.get("lat").trim()), lon = Double.parseDouble(query.get("lon").trim());
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City c : cities) {
            double dLat = Double.parseDouble(c.head[3]) - lat, dLon = Double.parseDouble(c.head[4]) - lon;
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) { bestDistance = distance; best = c; }
        }
        return best;
    }

    private static String weather(City c, long now) {
        String[] r = c.current;
        long midnight = Math.floorDiv(now, 86400) * 86400;
        // feels_like is derived here as temp minus half the wind speed, so 10 and 3 give 8.5,
        // instead of being reported by the service.
        double feelsLike = Math.round((Double.parseDouble(r[0]) - 0.5 * Double.parseDouble(r[5])) * 100) / 100.0;
        // timezone is fixed at 0 instead of the city's UTC offset, and sunrise and sunset are
        // added to today's UTC midnight, so the file's times act as UTC.
        return "{\"coord\":{\"lon\":" + num(c.head[4]) + ",\"lat\":" + num(c.head[3]) + "},"
                + "\"weather\":[" + condition(r[11], r[12]) + "],\"base\":\"stations\","
                + "\"main\":{\"temp\":" + num(r[0]) + ",\"feels_like\":" + num(String.valueOf(feelsLike))
                + ",\"temp_min\":" + num(r[1]) + ",\"temp_max\":" + num(r[2])
                + ",\"pressure\":" + num(r[3]) + ",\"humidity\":" + num(r[4]) + "},"
                + "\"visibility\":" + num(r[8]) + ",\"wind\":{\"speed\":" + num(r[5]) + ",\"deg\":" + num(r[6]) + "},"
                + "\"clouds\":{\"all\":" + num(r[7]) + "},\"dt\":" + now + ","
                + "\"sys\":{\"country\":" + str(c.head[2]) + ",\"sunrise\":" + (midnight + timeOfDay(r[9]))
                + ",\"sunset\":" + (midnight + timeOfDay(r[10])) + "},"
                + "\"timezone\":0,\"id\":" + num(c.head[0]) + ",\"name\":" + str(c.head[1]) + ",\"cod\":200}";
    }

    private static String forecast(City c, long now, int cnt) {
        long base = Math.floorDiv(now, 10800) * 10800;
        long midnight = Math.floorDiv(now, 86400) * 86400;
        int n = Math.max(0, Math.min(cnt, c.steps.size()));
        StringBuilder sb = new StringBuilder("{\"cod\":\"200\",\"message\":0,\"cnt\":").append(n).append(",\"list\":[");
        for (int i = 0; i < n; i++) {
            String[] r = c.steps.get(i);
            long dt = base + (i + 1) * 10800L;
            if (i > 0) sb.append(',');
            // visibility is always 10000 and temp_min and temp_max repeat temp, where the real
            // service reports each step's own values.
            sb.append("{\"dt\":").append(dt)
              .append(",\"main\":{\"temp\":").append(num(r[0])).append(",\"temp_min\":").append(num(r[0]))
              .append(",\"temp_max\":").append(num(r[0])).append(",\"pressure\":").append(num(r[1]))
              .append(",\"humidity\":").append(num(r[2])).append("},\"weather\":[").append(condition(r[6], r[7]))
              .append("],\"clouds\":{\"all\":").append(num(r[5])).append("},\"wind\":{\"speed\":").append(num(r[3]))
              .append(",\"deg\":").append(num(r[4])).append("},\"visibility\":10000,\"dt_txt\":")
              .append(str(DT_TXT.format(Instant.ofEpochSecond(dt)))).append('}');
        }
        return sb.append("],\"city\":{\"id\":").append(num(c.head[0])).append(",\"name\":").append(str(c.head[1]))
                 .append(",\"coord\":{\"lat\":").append(num(c.head[3])).append(",\"lon\":").append(num(c.head[4]))
                 .append("},\"country\":").append(str(c.head[2]))
                 .append(",\"sunrise\":").append(midnight + timeOfDay(c.current[9]))
                 .append(",\"sunset\":").append(midnight + timeOfDay(c.current[10])).append("}}").toString();
    }

    private static String daily(City c, long now, int cnt) {
        long midnight = Math.floorDiv(now, 86400) * 86400;
        int n = Math.max(0, Math.min(cnt, c.days.size()));
        StringBuilder sb = new StringBuilder("{\"city\":{\"id\":").append(num(c.head[0]))
                .append(",\"name\":").append(str(c.head[1])).append(",\"coord\":{\"lon\":").append(num(c.head[4]))
                .append(",\"lat\":").append(num(c.head[3])).append("},\"country\":").append(str(c.head[2]))
                .append("},\"cod\":\"200\",\"message\":0,\"cnt\":").append(n).append(",\"list\":[");
        for (int i = 0; i < n; i++) {
            String[] r = c.days.get(i);
            long day = midnight + i * 86400L;
            if (i > 0) sb.append(',');
            // dt is always noon UTC, and every day repeats the same sunrise and sunset times,
            // where the real service gives each day its own.
            sb.append("{\"dt\":").append(day + 43200)
              .append(",\"sunrise\":").append(day + timeOfDay(c.current[9]))
              .append(",\"sunset\":").append(day + timeOfDay(c.current[10]))
              .append(",\"temp\":{\"day\":").append(num(r[0])).append(",\"min\":").append(num(r[1]))
              .append(",\"max\":").append(num(r[2])).append(",\"night\":").append(num(r[3]))
              .append(",\"eve\":").append(num(r[4])).append(",\"morn\":").append(num(r[5]))
              .append("},\"pressure\":").append(num(r[6])).append(",\"humidity\":").append(num(r[7]))
              .append(",\"weather\":[").append(condition(r[11], r[12])).append("],\"speed\":").append(num(r[8]))
              .append(",\"deg\":").append(num(r[9])).append(",\"clouds\":").append(num(r[10])).append('}');
        }
        return sb.append("]}").toString();
    }

    /** {"id":..,"main":..,"description":..,"icon":..}, id and main taken from the icon's first two digits. */
    private static String condition(String icon, String description) {
        // Each icon prefix maps to one fixed condition id, so 10d always gives 500 Rain and an
        // unknown prefix gives 701 Mist; the real service uses several ids for one icon.
        String[] idMain = CONDITIONS.getOrDefault(icon.substring(0, 2), "701,Mist").split(",");
        return "{\"id\":" + idMain[0] + ",\"main\":" + str(idMain[1]) + ",\"description\":" + str(description)
                + ",\"icon\":" + str(icon) + "}";
    }

    private static String error(int status, String message) {
        return "{\"cod\":\"" + status + "\",\"message\":" + str(message) + "}";
    }

    private static long timeOfDay(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay();
    }

    /** A number of the data file as a plain JSON number: whole values without ".0". */
    private static String num(String text) {
        double d = Double.parseDouble(text);
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
