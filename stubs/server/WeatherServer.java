// Stand-in for the weather server: answers GET /v2/<token>/<lon>,<lat>/<realtime|daily|hourly>.json with
// the fields the app reads, computed from the place and the date or hour (cities differ; same day, same answer).
package server;

import static server.StandInServers.map;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.*;

public class WeatherServer {
    /**
     * Any text is accepted as the token segment and it is never checked, whereas the real weather
     * service rejects requests whose token it does not know.
     */
    static final Pattern PATH = Pattern.compile("/v2/[^/]+/(-?[\\d.]+),(-?[\\d.]+)/(realtime|daily|hourly)\\.json");
    static final String[] SKY = {"CLEAR_DAY", "PARTLY_CLOUDY_DAY", "CLOUDY", "LIGHT_HAZE", "MODERATE_HAZE",
        "HEAVY_HAZE", "LIGHT_RAIN", "MODERATE_RAIN", "HEAVY_RAIN", "STORM_RAIN", "FOG", "LIGHT_SNOW",
        "MODERATE_SNOW", "HEAVY_SNOW", "STORM_SNOW", "DUST", "SAND", "WIND"};
    // Life indices and their levels' names, low to high.
    static final String[] LIFE = {"ultraviolet", "comfort", "carWashing", "coldRisk", "dressing"};
    static final String[][] ZH = {{"弱", "中等", "强"}, {"冷", "舒适", "热"}, {"适宜", "较适宜", "不宜"},
        {"少发", "较易发", "易发"}, {"厚衣", "夹衣", "短袖"}};
    static final String[][] EN = {{"Weak", "Moderate", "Strong"}, {"Cold", "Comfortable", "Hot"},
        {"Suitable", "Fairly suitable", "Unsuitable"}, {"Low", "Moderate", "High"}, {"Warm coat", "Jacket", "T-shirt"}};

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) {
            StandInServers.send(ex, 404, null);
            return;
        }
        double lon = Double.parseDouble(m.group(1)), lat = Double.parseDouble(m.group(2));
        String[][] names = String.valueOf(ex.getRequestURI().getQuery()).contains("lang=en_US") ? EN : ZH;
        LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        Map<String, Object> result = map();
        if (m.group(3).equals("realtime")) {
            long k = hour.toEpochSecond(ZoneOffset.UTC);
            result = map("temperature", temp(lat, lon, hour), "skycon", sky(lat, lon, hour), "aqi", r1(20 + 280 * rnd(lat, lon, k, 1)),
                    "wind", map("speed", r1(60 * rnd(lat, lon, k, 2)), "direction", r1(360 * rnd(lat, lon, k, 3))));
        } else if (m.group(3).equals("hourly")) {
            Map<String, Object> hourly = map();
            for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
                String time = hour.toLocalDate() + " " + String.format("%02d:00", hour.getHour());
                add(hourly, "skycon", map("datetime", time, "value", sky(lat, lon, hour)));
                add(hourly, "temperature", map("datetime", time, "value", temp(lat, lon, hour)));
            }
            result.put("hourly", hourly);
        } else {
            Map<String, Object> daily = map();
            for (LocalDate d = hour.toLocalDate(); d.isBefore(hour.toLocalDate().plusDays(5)); d = d.plusDays(1)) {
                long k = d.toEpochDay();
                double t = temp(lat, lon, d.atTime(12, 0)), aqi = 30 + 190 * rnd(lat, lon, k, 4);
                String date = d.toString(), sky = SKY[(int) (SKY.length * rnd(lat, lon, k, 0))];
                add(daily, "skycon", map("date", date, "value", sky));
                add(daily, "temperature", map("date", date, "max", r1(t + 4), "min", r1(t - 4)));
                add(daily, "aqi", map("date", date, "avg", r1(aqi)));
                add(daily, "wind", map("date", date, "avg", map("speed", r1(40 * rnd(lat, lon, k, 5)), "direction", r1(360 * rnd(lat, lon, k, 6)))));
                add(daily, "pres", map("date", date, "avg", r1(100325 + 2000 * rnd(lat, lon, k, 7))));
                boolean wet = sky.matches(".*(RAIN|SNOW)");
                int warmth = t < 10 ? 0 : t < 24 ? 1 : 2;
                int[] level = {sky.startsWith("CLEAR") ? 2 : wet ? 0 : 1, warmth, wet ? 2 : 0, 2 - warmth, warmth};
                for (int j = 0; j < LIFE.length; j++) add(daily, LIFE[j], map("date", date, "desc", names[j][level[j]]));
            }
            result.put("daily", daily);
        }
        StandInServers.send(ex, 200, map("status", "ok", "result", result));
    }

    /** Warm south, cold north, colder in winter, warmest at 15:00, and a little noise a day. */
    static double temp(double lat, double lon, LocalDateTime t) {
        double season = Math.cos(2 * Math.PI * (t.getDayOfYear() - 15) / 365.25);
        return r1(30 - 0.5 * Math.abs(lat) - 0.3 * lat * season + 4 * Math.cos(2 * Math.PI * (t.getHour() - 15) / 24)
                + 6 * (rnd(lat, lon, t.toLocalDate().toEpochDay(), 8) - 0.5));
    }

    /** A sky code for the hour; *_DAY becomes *_NIGHT from 18:00 to 06:00. */
    static String sky(double lat, double lon, LocalDateTime t) {
        String code = SKY[(int) (SKY.length * rnd(lat, lon, t.toEpochSecond(ZoneOffset.UTC), 0))];
        return t.getHour() >= 18 || t.getHour() < 6 ? code.replace("_DAY", "_NIGHT") : code;
    }

    /** A stable number in [0,1) from the rounded place, a time key and a salt. */
    static double rnd(double lat, double lon, long key, int salt) {
        long x = ((Math.round(lat * 100) * 100003 + Math.round(lon * 100)) * 1000003 + key) * 101 + salt;
        x *= 0x9E3779B97F4A7C15L;
        x ^= x >>> 31;
        x *= 0xBF58476D1CE4E5B9L;
        return ((x ^ x >>> 29) >>> 11) / (double) (1L << 53);
    }

    static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    @SuppressWarnings("unchecked")
    static void add(Map<String, Object> m, String key, Object item) {
        ((List<Object>) m.computeIfAbsent(key, k -> new ArrayList<>())).add(item);
    }
}
