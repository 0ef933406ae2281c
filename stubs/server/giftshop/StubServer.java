/*
 * Serves the app's login, SMS code, card list and WeChat token calls over HTTPS from in-memory
 * maps and a card file rather than the real services. Members, codes and bindings therefore last
 * only as long as the JVM.
 */
package giftshop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the shop's API
 * (v.api.giftshop.example for login, vip.api.giftshop.example for the card list), the SMS gateway
 * behind it (a sent code is printed, and lastCode reads it) and WeChat's OAuth token call
 * (api.weixin.qq.com). One HTTPS server on 127.0.0.1:443, reached through the hosts file in stubs/
 * and the key in the trust store that surefire's argLine names. Members, codes and WeChat bindings
 * live in memory; the cards come from the data file named by the setting stub.cards, each naming
 * its owner's phone.
 */
public final class StubServer {

    private static HttpsServer server;
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, JsonObject> membersByPhone = new HashMap<>();
    private static final Map<String, String> phoneByOpenid = new HashMap<>();
    private static JsonArray cards;
    private static final SecureRandom random = new SecureRandom();

    private StubServer() {
    }

    /**
     * Starts the server once per JVM.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        cards = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("stub.cards", "stubs/cards.json"))), StandardCharsets.UTF_8)).getAsJsonArray();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        // Robolectric puts Conscrypt first; the client then speaks its TLS, so the server must too
        Provider conscrypt = Security.getProvider("Conscrypt");
        KeyManagerFactory keys = conscrypt != null
                ? KeyManagerFactory.getInstance("PKIX", conscrypt) : KeyManagerFactory.getInstance("PKIX");
        keys.init(keyStore, password);
        SSLContext tls = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/code/verify/send", handler(StubServer::sendCode));
        server.createContext("/member/registerAndLogin", handler(StubServer::registerAndLogin));
        server.createContext("/member/wxLogin", handler(StubServer::wxLogin));
        server.createContext("/member/giftCard/list", handler(StubServer::cardList));
        server.createContext("/sns/oauth2/access_token", handler(StubServer::accessToken));
        server.start();
    }

    /**
     * The last SMS code sent to the phone and not used yet, or null.
     */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private static JsonObject sendCode(HttpExchange exchange, Map<String, String> query, JsonObject body) {
        String phone = query.getOrDefault("phone", "");
        if (!phone.matches("\\d{11}")) {
            return answer(false, "100001", "手机号有误", null);
        }
        if (query.getOrDefault("afsToken", "").isEmpty()) {
            return answer(false, "100002", "请验证滑块", null);
        }
        // Unlike a real SMS gateway, nothing is sent: the six-digit code is printed and kept per
        // phone for lastCode to read, and a newer code replaces the older one.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub sms] to " + phone + ": 您的验证码是 " + code);
        return answer(true, "", "", null);
    }

    private static JsonObject registerAndLogin(HttpExchange exchange, Map<String, String> query, JsonObject body) {
        String phone = text(body, "phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(text(body, "smsCode"))) {
            return answer(false, "100003", "验证码错误", null);
        }
        codes.remove(phone);
        JsonObject member = membersByPhone.get(phone);
        if (member == null) {
            member = new JsonObject();
            // Member ids are handed out in order from M10001 in memory, so the first member
            // registered in a run gets M10001 whatever the phone.
            member.addProperty("memberId", "M" + (10001 + membersByPhone.size()));
            String nickName = text(body, "nikeName");
            member.addProperty("memberNickname", nickName.isEmpty() ? "用户" + phone.substring(7) : nickName);
            member.addProperty("memberHeadurl", text(body, "headUrl"));
            member.addProperty("memberPhone", phone);
            membersByPhone.put(phone, member);
        }
        if (!text(body, "wxOpenid").isEmpty()) {
            phoneByOpenid.put(text(body, "wxOpenid"), phone);
        }
        return answer(true, "", "", member);
    }

    private static JsonObject wxLogin(HttpExchange exchange, Map<String, String> query, JsonObject body) {
        String phone = phoneByOpenid.get(text(body, "wxOpenid"));
        if (phone == null) {
            return answer(false, "100113", "请绑定手机号", null);
        }
        return answer(true, "", "", membersByPhone.get(phone));
    }

    private static JsonObject cardList(HttpExchange exchange, Map<String, String> query, JsonObject body) {
        String memberId = exchange.getRequestHeaders().getFirst("memberId");
        JsonObject member = null;
        for (JsonObject candidate : membersByPhone.values()) {
            if (candidate.get("memberId").getAsString().equals(memberId)) {
                member = candidate;
            }
        }
        if (member == null) {
            return answer(false, "100004", "会员不存在", null);
        }
        int pageNum = Integer.parseInt(query.getOrDefault("pageNum", "1"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "10"));
        JsonArray owned = new JsonArray();
        for (JsonElement card : cards) {
            JsonObject object = card.getAsJsonObject();
            if (text(object, "ownerPhone").equals(member.get("memberPhone").getAsString())
                    && text(object, "status").equals(query.getOrDefault("status", ""))) {
                owned.add(object);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(owned.size(), pageNum * pageSize); i++) {
            page.add(owned.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageNum", pageNum);
        data.addProperty("pageSize", pageSize);
        data.addProperty("size", page.size());
        data.add("list", page);
        return answer(true, "", "", data);
    }

    /**
     * WeChat's OAuth token call: the openid and unionid are derived from the auth code.
     */
    private static JsonObject accessToken(HttpExchange exchange, Map<String, String> query, JsonObject body) {
        JsonObject token = new JsonObject();
        String code = query.getOrDefault("code", "");
        if (code.isEmpty()) {
            token.addProperty("errcode", 40029);
            token.addProperty("errmsg", "invalid code");
            return token;
        }
        // Unlike WeChat, where the openid belongs to the user rather than the code, every id here
        // is built from the code text, so code wx-a always gives openid-wx-a and unionid-wx-a.
        token.addProperty("access_token", "token-" + code);
        token.addProperty("openid", "openid-" + code);
        token.addProperty("unionid", "unionid-" + code);
        return token;
    }

    private static JsonObject answer(boolean success, String errCode, String errMsg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("errCode", errCode);
        answer.addProperty("errMsg", errMsg);
        answer.add("data", data);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private interface Call {
        JsonObject answer(HttpExchange exchange, Map<String, String> query, JsonObject body);
    }

    private static HttpHandler handler(Call call) {
        return exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                            parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            byte[] answer;
            synchronized (StubServer.class) {
                answer = new Gson().toJson(call.answer(exchange, query, body)).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
    }
}
