package com.misarel.gsp.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the GSP backend (payment, order check, client config, DC log, push registration,
 * log center and tracking), which cannot be had here. One HTTP server on loopback, reached as the
 * JVM's HTTP proxy, so the client keeps its own host names. Orders live in memory: an order is
 * paid only when markPaid is called (as the payment company's notice would do) or when the pay
 * request carries the MyCard trade number. Every request is recorded in {@link #requests}.
 */
public class GspBackendStandIn {
    public static final int STATE_INIT = 0;
    public static final int STATE_PAID = 3;
    public static final int STATE_CANCELLED = 16;

    /** One request as the server saw it; form holds the decoded body fields. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String gzHeader;

        Request(String method, String path, Map<String, String> query, Map<String, String> form, String gzHeader) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.gzHeader = gzHeader;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    public final Map<String, Integer> orderStates = new ConcurrentHashMap<String, Integer>();
    public final Map<String, Map<String, String>> orderParams = new ConcurrentHashMap<String, Map<String, String>>();
    /** Config bodies by path; a path without one answers 404 (nothing newer). */
    public final Map<String, String> configs = new ConcurrentHashMap<String, String>();

    private final AtomicInteger nextOrder = new AtomicInteger(1000);
    private final HttpServer server;

    public GspBackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void markPaid(String orderId) {
        orderStates.put(orderId, STATE_PAID);
    }

    /** The recorded requests whose path ends with the given text. */
    public List<Request> requestsTo(String pathEnd) {
        List<Request> list = new ArrayList<Request>();
        for (Request r : requests) {
            if (r.path.endsWith(pathEnd)) {
                list.add(r);
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        byte[] body = readAll(ex.getRequestBody());
        String gz = ex.getRequestHeaders().getFirst("gz");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if ("on".equals(gz)) {
            text = inflate(URLDecoder.decode(text, "ISO-8859-1"));
        } else {
            text = new String(body, StandardCharsets.UTF_8);
        }
        Map<String, String> query = parse(uri.getRawQuery(), true);
        Map<String, String> form = parse(text, !"on".equals(gz));
        requests.add(new Request(ex.getRequestMethod(), path, query, form, gz));

        String[] parts = path.split("/");
        int code = 200;
        String answer;
        if (path.contains("/userpayment/v2/") && parts.length >= 9) {
            answer = payment(parts[parts.length - 3], Integer.parseInt(parts[parts.length - 5]), query, form);
        } else if (path.endsWith("/service/order/check")) {
            answer = check(query.get("orderIds"));
        } else if (configs.containsKey(path)) {
            answer = configs.get(path);
        } else if (path.endsWith("/service/config/client") || path.endsWith("/config")) {
            code = 404;
            answer = "";
        } else if (path.endsWith("/register")) {
            answer = "{\"result\":\"success\"}";
        } else {
            answer = "ok";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private String payment(String step, int channel, Map<String, String> query, Map<String, String> form) {
        if ("init".equals(step)) {
            String id = channel + "-" + nextOrder.incrementAndGet();
            orderStates.put(id, STATE_INIT);
            orderParams.put(id, form);
            return "{\"result\":\"success\",\"order_id\":\"" + id + "\",\"token\":\"TK" + id + "\",\"coid\":\"" + id
                    + "\",\"authCode\":\"AC" + id + "\"}";
        }
        if ("cancel".equals(step)) {
            String id = query.get("order_id");
            if (id != null && orderStates.containsKey(id)) {
                orderStates.put(id, STATE_CANCELLED);
            }
            return "{\"result\":\"success\"}";
        }
        // pay: the MyCard trade number proves the payment; without it the stored state is told
        String ids = form.get("orderIds");
        if (ids == null || ids.isEmpty()) {
            return "{\"extractResult\":10,\"resultMessage\":\"no orderIds\",\"results\":[]}";
        }
        StringBuilder results = new StringBuilder();
        for (String id : ids.split(",")) {
            Integer state = orderStates.get(id);
            if (state != null && form.get("facTradeSeq") != null) {
                state = STATE_PAID;
                orderStates.put(id, state);
            }
            String result;
            if (state == null) {
                result = "{\"resultType\":15,\"state\":\"NO_ORDER\",\"message\":\"order not found\",\"orderId\":\"" + id + "\"}";
            } else {
                String name = state == STATE_PAID ? "SUCCESS" : state == STATE_CANCELLED ? "CANCELLED" : "INIT";
                result = "{\"resultType\":0,\"state\":\"" + name + "\",\"orderId\":\"" + id + "\",\"oppositeId\":\""
                        + (form.get("facTradeSeq") == null ? "" : form.get("facTradeSeq")) + "\"}";
            }
            results.append(results.length() == 0 ? "" : ",").append(result);
        }
        return "{\"extractResult\":0,\"resultMessage\":\"ok\",\"results\":[" + results + "]}";
    }

    private String check(String ids) {
        StringBuilder orders = new StringBuilder();
        if (ids != null) {
            for (String id : ids.split(",")) {
                Integer state = orderStates.get(id);
                if (state != null) {
                    orders.append(orders.length() == 0 ? "" : ",")
                            .append("{\"order_id\":\"").append(id).append("\",\"state\":\"").append(state).append("\"}");
                }
            }
        }
        return "{\"result\":\"success\",\"orders\":[" + orders + "]}";
    }

    private static Map<String, String> parse(String text, boolean urlEncoded) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(urlEncoded ? URLDecoder.decode(key, "UTF-8") : key, urlEncoded ? URLDecoder.decode(value, "UTF-8") : value);
        }
        return map;
    }

    /** The DC client's large posts: base64 of zlib-deflated "key=value&..." text. */
    private static String inflate(String base64) throws IOException {
        InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
