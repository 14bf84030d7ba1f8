// Stand-in for the account server: answers form POSTs "method=...&..." with {"msg": ..., "data": ...},
// keeping users in memory while it runs; the first login of a phone or a third-party id creates its user.
package server;

import static server.StandInServers.map;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.util.*;

public class AccountServer {
    private final Map<String, Map<String, Object>> users = new HashMap<>(); // by "mobile:..." or "logintype:openid"
    private final Map<String, String> passwords = new HashMap<>();
    private int nextId = 1;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new AccountServer()::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String pair : (body.hasNext() ? body.next() : "").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        StandInServers.send(ex, 200, answer(p));
    }

    synchronized Map<String, Object> answer(Map<String, String> p) {
        switch (String.valueOf(p.get("method"))) {
            case "login":
                if (!blank(p.get("openid"))) return map("msg", "OK", "data", user(p.get("logintype") + ":" + p.get("openid"), null));
                if (blank(p.get("mobile")) || blank(p.get("password"))) return map("msg", "手机号或密码为空");
                String key = "mobile:" + p.get("mobile");
                passwords.putIfAbsent(key, p.get("password"));
                if (!passwords.get(key).equals(p.get("password"))) return map("msg", "密码错误");
                return map("msg", "OK", "data", user(key, p.get("mobile")));
            case "passport.unregister":
                for (String k : users.keySet()) {
                    if (!String.valueOf(users.get(k).get("id")).equals(p.get("id"))) continue;
                    users.remove(k);
                    passwords.remove(k);
                    return map("msg", "OK");
                }
                return map("msg", "用户不存在");
            case "feedback":
                return map("msg", blank(p.get("content")) ? "内容为空" : "OK");
            default:
                return map("msg", "未知方法");
        }
    }

    /** VIP is never sold here. */
    private Map<String, Object> user(String key, String username) {
        return users.computeIfAbsent(key, k -> map("id", nextId++, "username", username, "vip", false));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
