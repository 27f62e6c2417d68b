package com.melredor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's own server, for the tests and the example: plain com.sun.net.httpserver
 * on 127.0.0.1 at the port of ML_MAIN_URL. Keeps users, orders and notices in memory, answers
 * {"result":200,"data":{...}} computed from them, and prints each request.
 */
public class MLServer implements HttpHandler {
    public static final List<Map<String, String>> notices = new CopyOnWriteArrayList<Map<String, String>>();
    private static final Map<String, String> users = new HashMap<String, String>();
    private static final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private static HttpServer server;
    private final String mainURL;

    private MLServer(String mainURL) {
        this.mainURL = mainURL;
    }

    /** Starts the server once, on the port of mainURL. */
    public static synchronized void start(String mainURL) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(mainURL).getPort()), 0);
            server.createContext("/", new MLServer(mainURL));
            server.start();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        params.putAll(parse(body.hasNext() ? body.next() : null));
        System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " " + params);
        JSONObject data = new JSONObject();
        boolean found = true;
        try {
            if (path.equals("/user/login")) {
                String userId = users.get(params.get("userToken"));
                data.put("regFlag", userId == null ? 1 : 0);
                if (userId == null) {
                    userId = "" + (users.size() + 1);
                    users.put(params.get("userToken"), userId);
                }
                data.put("userId", userId);
                data.put("accessToken", UUID.randomUUID().toString());
            } else if (path.equals("/payment/pay/getorder")) {
                orders.put(params.get("orderId"), params);
                data.put("url", mainURL + "/payment/pay/page?orderId=" + params.get("orderId"));
            } else if (path.equals("/payment/pay/checkorder")) {
                Map<String, String> order = orders.get(params.get("orderId"));
                found = order != null;
                data.put("data", found ? new JSONObject(order).toString() : null);
            } else if (path.equals("/Adm/IData/API/tfuserdata")) {
                int charge = 0;
                for (Map<String, String> order : orders.values()) {
                    charge += Integer.parseInt(order.get("amount"));
                }
                data.put("Charge", charge);
            } else if (path.equals("/Adm/IData/GameDeduct/GameDeductAPI")) {
                data.put("IsDeduct", false);
            } else if (path.equals("/test/notice")) {
                notices.add(params);
            } else {
                found = false;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] answer = ("{\"result\":" + (found ? 200 : 404) + ",\"data\":" + data + "}").getBytes("UTF-8");
        exchange.sendResponseHeaders(found ? 200 : 404, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && form.length() > 0) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return params;
    }
}
