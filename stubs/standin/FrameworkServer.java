/*
 * Routes each loopback form post by path prefix: order paths get a counter id and the balance;
 * login paths echo openid as uid when openid and openkey are non-empty; pay notices succeed only
 * when the sign matches and the notice is a payment or the balance covers its money. Forms land in
 * a TreeMap, so signing sees sorted keys, and each is recorded after its answer is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the plug-in framework's server (the game's servers are not rebuilt), on
 * 127.0.0.1: order ids with the player's balance, the login check and the pay notice with its
 * MD5 sign. Run on its own: java stubs/standin/FrameworkServer.java [port] [balance]
 */
public class FrameworkServer {
    /** The player's balance: orders report it, and a notice that is not a payment must be covered by it. */
    public volatile int balance;
    /** Each request's form, with its path under "path", added once it is answered. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();
    private final AtomicLong mOrderIds = new AtomicLong(System.currentTimeMillis());
    private final HttpServer mServer;

    public FrameworkServer(int port, int balance) throws IOException {
        this.balance = balance;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.startsWith("/v5/order/")) {
            answer = "{\"status\":\"ok\",\"data\":{\"order_id\":\"" + mOrderIds.incrementAndGet()
                    + "\",\"order_expand\":{\"ext\":\"0\",\"balance\":\"" + balance + "\"}}}";
        } else if (path.startsWith("/v5/login/")) {
            String openId = form.getOrDefault("openid", "");
            answer = openId.isEmpty() || form.getOrDefault("openkey", "").isEmpty()
                    ? "{\"status\":\"fail\",\"error_no\":\"10\",\"error\":\"openid or openkey missing\"}"
                    : "{\"status\":\"ok\",\"common\":{\"uid\":\"" + openId + "\"},\"ext\":\"\"}";
        } else if (path.startsWith("/v5/TXMSDKPayNotice/")) {
            answer = signed(form) && ("true".equals(form.get("txmsdk_is_payment"))
                    || balance >= Integer.parseInt(form.getOrDefault("txmsdk_money", "0"))) ? "SUCCESS" : "FAIL";
        } else {
            answer = "{\"status\":\"fail\",\"error_no\":\"404\",\"error\":\"no such path\"}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        form.put("path", path);
        received.add(form);
    }

    /** The MD5 of the sorted key=value pairs, less sign and server_url, must be the sign. */
    private static boolean signed(Map<String, String> form) {
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getKey().equals("server_url")) {
                pairs.append(pairs.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pairs.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest)).equals(form.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        Map<String, String> form = new TreeMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new FrameworkServer(port, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("framework server on http://127.0.0.1:" + port);
    }
}
