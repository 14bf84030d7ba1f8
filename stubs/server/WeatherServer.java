// Stand-in for the weather server: answers GET /v2/<token>/<lon>,<lat>/<realtime|daily|hourly>.json with
// values computed from the coordinates and date/hour (same city and day -> same answer; cities differ).
package server;

import static server.StandInServers.map;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.*;

public class WeatherServer {
    static final Pattern PATH = Pattern.compile("/v2/[^/]+/(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)/(realtime|daily|hourly)\\.json");
    static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00");
    // Day sky codes; at night *_DAY becomes *_NIGHT.
    static final String[] SKY = {"CLEAR_DAY", "PARTLY_CLOUDY_DAY", "CLOUDY", "LIGHT_HAZE", "MODERATE_HAZE",
        "HEAVY_HAZE", "LIGHT_RAIN", "MODERATE_RAIN", "HEAVY_RAIN", "STORM_RAIN", "FOG", "LIGHT_SNOW",
        "MODERATE_SNOW", "HEAVY_SNOW", "STORM_SNOW", "DUST", "SAND", "WIND"};
    // Life indices: "index" is the 1-based level, "desc" its name.
    static final String[] LIFE = {"ultraviolet", "comfort", "carWashing", "coldRisk", "dressing"};
    static final String[][] ZH = {{"最弱", "弱", "中等", "强", "很强"}, {"寒冷", "冷", "舒适", "热"},
        {"适宜", "较适宜", "不宜"}, {"少发", "较易发", "易发"}, {"寒冷", "冷", "凉", "舒适", "热"}};
    static final String[][] EN = {{"Weakest", "Weak", "Moderate", "Strong", "Very strong"},
        {"Cold", "Chilly", "Comfortable", "Hot"}, {"Suitable", "Fairly suitable", "Unsuitable"},
        {"Low", "Moderate", "High"}, {"Cold", "Cool", "Mild", "Comfortable", "Hot"}};

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        if (!ex.getRequestMethod().equals("GET") || !m.matches()) {
            StandInServers.send(ex, 404, null);
            return;
        }
        String query = ex.getRequestURI().getQuery(), lang = "zh_CN";
        if (query != null) for (String p : query.split("&")) if (p.startsWith("lang=")) lang = p.substring(5);
        Place at = new Place(Double.parseDouble(m.group(2)), Double.parseDouble(m.group(1)));
        String kind = m.group(3);
        boolean zh = lang.equals("zh_CN");
        Object result = kind.equals("realtime") ? at.realtime() : map(kind, kind.equals("daily") ? at.daily(zh) : at.hourly(zh));
        StandInServers.send(ex, 200, map("status", "ok", "lang", lang, "location", Arrays.asList(at.lat, at.lon), "result", result));
    }

    /** Weather at one location. */
    static class Place {
        final double lat, lon;

        Place(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        /** Stable pseudo-random number in [0,1) from the rounded coordinates, a time key and a salt. */
        double rnd(long key, int salt) {
            long x = (Math.round(lat * 100) * 100003 + Math.round(lon * 100)) * 1000003 + key * 101 + salt;
            x *= 0x9E3779B97F4A7C15L;
            x ^= x >>> 31;
            x *= 0xBF58476D1CE4E5B9L;
            return ((x ^ x >>> 29) >>> 11) / (double) (1L << 53);
        }

        /** Day average: warm south, cold north, colder in winter, plus some noise. */
        double temp(LocalDate d) {
            double season = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 15) / 365.25);
            return 30 - 0.5 * Math.abs(lat) + 0.3 * lat * season + 6 * (rnd(d.toEpochDay(), 1) - 0.5);
        }

        /** The day average +-4 degrees, warmest at 15:00. */
        double temp(LocalDateTime t) {
            return temp(t.toLocalDate()) + 4 * Math.cos(2 * Math.PI * (t.getHour() - 15) / 24);
        }

        String sky(long key, boolean night) {
            String code = SKY[(int) (rnd(key, 0) * SKY.length)];
            return night ? code.replace("_DAY", "_NIGHT") : code;
        }

        String sky(LocalDateTime t) {
            return sky(hourKey(t), t.getHour() >= 18 || t.getHour() < 6);
        }

        Map<String, Object> realtime() {
            LocalDateTime now = LocalDateTime.now();
            long k = hourKey(now);
            double aqi = 20 + 280 * rnd(k, 11);
            return map("status", "ok", "temperature", r1(temp(now)), "skycon", sky(now),
                    "humidity", Math.round(20 + 75 * rnd(k, 12)) / 100.0, "aqi", r1(aqi), "pm25", r1(aqi * 0.6),
                    "wind", wind(60 * rnd(k, 13), k, 14), "pres", r1(101325 + 2000 * (rnd(k, 15) - 0.5)));
        }

        /** 24 hours from the current one. */
        Map<String, Object> hourly(boolean zh) {
            Map<String, Object> out = map("status", "ok", "description", "");
            LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
            double low = 99, high = -99;
            int wet = 0;
            for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
                String time = hour.format(HOUR), sky = sky(hour);
                double temp = r1(temp(hour));
                add(out, "skycon", map("datetime", time, "value", sky));
                add(out, "temperature", map("datetime", time, "value", temp));
                low = Math.min(low, temp);
                high = Math.max(high, temp);
                if (sky.matches(".*(RAIN|SNOW)")) wet++;
            }
            long lo = Math.round(low), hi = Math.round(high);
            out.put("description", zh
                    ? (wet > 0 ? "未来24小时有" + wet + "小时降水" : "未来24小时无降水") + "，气温" + lo + "~" + hi + "℃。"
                    : (wet > 0 ? "Rain or snow in " + wet + " of the next 24 hours" : "No rain or snow in the next 24 hours")
                            + ", " + lo + " to " + hi + " °C.");
            return out;
        }

        /** 5 days from today. */
        Map<String, Object> daily(boolean zh) {
            Map<String, Object> out = map("status", "ok");
            for (int i = 0; i < 5; i++) day(out, LocalDate.now().plusDays(i), zh ? ZH : EN);
            return out;
        }

        void day(Map<String, Object> out, LocalDate d, String[][] names) {
            String date = d.toString(), sky = sky(d.toEpochDay(), false);
            long k = d.toEpochDay();
            double t = temp(d), aqi = 30 + 190 * rnd(k, 2), w = 40 * rnd(k, 3), pres = 101325 + 2000 * (rnd(k, 4) - 0.5);
            add(out, "skycon", map("date", date, "value", sky));
            add(out, "temperature", map("date", date, "max", r1(t + 4), "min", r1(t - 4), "avg", r1(t)));
            add(out, "aqi", map("date", date, "max", r1(aqi * 1.35), "min", r1(aqi * 0.7), "avg", r1(aqi)));
            add(out, "wind", map("date", date, "max", wind(w * 1.5, k, 5), "min", wind(w / 2, k, 6), "avg", wind(w, k, 7)));
            add(out, "pres", map("date", date, "max", r1(pres + 150), "min", r1(pres - 150), "avg", r1(pres)));
            boolean wet = sky.matches(".*(RAIN|SNOW)"), fair = sky.matches("(CLEAR|PARTLY).*");
            int uv = sky.startsWith("CLEAR") ? (t > 21 ? 4 : 3) : fair ? 2 : wet || sky.equals("FOG") ? 0 : 1;
            int[] level = {uv, level(t, 0, 10, 26), wet ? 2 : fair ? 0 : 1, 2 - level(t, 5, 15), level(t, 0, 10, 18, 26)};
            for (int j = 0; j < LIFE.length; j++) {
                add(out, LIFE[j], map("date", date, "index", "" + (level[j] + 1), "desc", names[j][level[j]]));
            }
        }

        Map<String, Object> wind(double speed, long key, int salt) {
            return map("speed", r1(speed), "direction", r1(360 * rnd(key, salt)));
        }
    }

    static long hourKey(LocalDateTime t) {
        return t.toLocalDate().toEpochDay() * 24 + t.getHour();
    }

    /** How many of the ascending limits v reaches. */
    static int level(double v, double... limits) {
        int n = 0;
        for (double limit : limits) if (v >= limit) n++;
        return n;
    }

    static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    @SuppressWarnings("unchecked")
    static void add(Map<String, Object> m, String key, Object item) {
        ((List<Object>) m.computeIfAbsent(key, k -> new ArrayList<>())).add(item);
    }
}
