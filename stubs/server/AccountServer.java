// Stand-in for the account server: answers form POSTs "method=...&..." with {"msg": ..., "data": ...},
// keeping users in memory while it runs.
package server;

import static server.StandInServers.map;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.util.*;

public class AccountServer {
    static class User {
        final int id;
        final String username;
        final boolean vip = false; // VIP is never sold here
        final String vipExpireTime = null;
        final transient String password;

        User(int id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    private final Map<String, User> users = new HashMap<>(); // "mobile:..." or "openid:<logintype>:<openid>"
    private int nextId = 1;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new AccountServer()::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            StandInServers.send(ex, 405, null);
            return;
        }
        Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Map<String, String> p = new HashMap<>();
        for (String pair : (body.hasNext() ? body.next() : "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        StandInServers.send(ex, 200, answer(p));
    }

    synchronized Map<String, Object> answer(Map<String, String> p) {
        switch (p.getOrDefault("method", "")) {
            case "login":
                return login(p);
            case "passport.unregister":
                boolean removed = users.values().removeIf(u -> String.valueOf(u.id).equals(p.get("id")));
                return reply(removed ? "OK" : "用户不存在", null);
            case "feedback":
                return reply(blank(p.get("content")) ? "内容为空" : "OK", null);
            default:
                return reply("未知方法", null);
        }
    }

    /** Third-party login by openid + logintype, else mobile + password; the first login creates the user. */
    private Map<String, Object> login(Map<String, String> p) {
        String openid = p.get("openid"), type = p.get("logintype"), mobile = p.get("mobile"), password = p.get("password");
        if (!blank(openid) && !blank(type)) {
            return reply("OK", users.computeIfAbsent("openid:" + type + ":" + openid, k -> new User(nextId++, null, null)));
        }
        if (blank(mobile) || blank(password)) return reply("手机号或密码为空", null);
        User user = users.computeIfAbsent("mobile:" + mobile, k -> new User(nextId++, mobile, password));
        return password.equals(user.password) ? reply("OK", user) : reply("密码错误", null);
    }

    private static Map<String, Object> reply(String msg, Object data) {
        return map("msg", msg, "data", data);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
