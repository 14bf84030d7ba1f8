// Starts the stand-in weather and account servers on localhost (ports from args, default 8090 and 8091).
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class StandInServers {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static void main(String[] args) throws IOException {
        HttpServer weather = WeatherServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        HttpServer account = AccountServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        System.out.println("weather: http://localhost:" + weather.getAddress().getPort()
                + "  account: http://localhost:" + account.getAddress().getPort());
    }

    /** A JSON object from key, value, key, value... in that order. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Sends body as JSON, or an empty answer when body is null. */
    static void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        if (body != null) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
