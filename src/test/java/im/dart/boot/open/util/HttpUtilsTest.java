/*
 * Tests HttpUtils against an in-process HTTP server on a loopback port that echoes each request
 * back as JSON. Each test decodes that echo into a map and checks what was actually sent. start
 * must run before any test because it sets server and base, and stop shuts the server down after
 * all tests. params and QUERY fix the order and percent-encoding expected for query values.
 */
package im.dart.boot.open.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HttpUtilsTest {

    /**
     * Expected encoding of params(): the space becomes %20, the ampersand becomes %26 and the city
     * value becomes its UTF-8 bytes, in insertion order with q first and city second.
     */
    private static final String QUERY = "q=a%20b%26c&city=%E5%8C%97%E4%BA%AC";

    private static HttpServer server;

    private static String base;

    /**
     * 启动回显服务器：以JSON返回收到的方法、原始路径与查询、Content-Type、Cookie、X-Test标头和正文，/missing返回404
     */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back after start to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Headers headers = exchange.getRequestHeaders();
            Map<String, Object> seen = new HashMap<>();
            seen.put("method", exchange.getRequestMethod());
            // The raw request URI is recorded, so a value encoded twice would show up as %2520
            // instead of %20.
            seen.put("uri", exchange.getRequestURI().toString());
            seen.put("contentType", headers.getFirst("Content-Type"));
            seen.put("cookie", headers.getFirst("Cookie"));
            seen.put("header", headers.getFirst("X-Test"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = new ObjectMapper().writeValueAsBytes(seen);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Only the path /missing gets 404. It still carries the echo body, and the error test
            // expects an exception for it.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    private static Map<String, Object> params() {
        // LinkedHashMap keeps q before city to match QUERY, which a HashMap would not guarantee.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("city", "北京");
        return params;
    }

    @Test
    void buildUrlAppendsEncodedParamsInOrder() {
        assertEquals("http://h/p?x=1&" + QUERY, HttpUtils.buildUrl("http://h/p?x=1", params()));
        // Null and empty maps both leave the URL unchanged, with no trailing separator.
        assertEquals("http://h/p?x=1", HttpUtils.buildUrl("http://h/p?x=1", null));
        assertEquals("http://h/p?x=1", HttpUtils.buildUrl("http://h/p?x=1", Map.of()));
    }

    @Test
    void getSendsQueryEncodedOnce() {
        Map<?, ?> seen = HttpUtils.get(base + "/g", params(), Map.class);
        assertEquals("GET", seen.get("method"));
        // The echoed URI must match QUERY exactly, which shows the parameters were encoded only
        // once.
        assertEquals("/g?" + QUERY, seen.get("uri"));
    }

    @Test
    void postSendsJsonOrNothingWhenEmpty() {
        Map<?, ?> seen = HttpUtils.post(base + "/p", Map.of("a", 1), Map.class);
        assertEquals("application/json", seen.get("contentType"));
        assertEquals("{\"a\":1}", seen.get("body"));
        // An empty map is sent with no body and no Content-Type, so the server reads an empty
        // string.
        seen = HttpUtils.post(base + "/p", Map.of(), Map.class);
        assertNull(seen.get("contentType"));
        assertEquals("", seen.get("body"));
    }

    @Test
    void requestSendsAllUnderBaseUrl() {
        // Base URL and path are joined, the cookie map arrives as a Cookie header of name=value,
        // and the string body is sent unchanged with a JSON content type.
        Map<?, ?> seen = HttpUtils.request(base + "/api", "/r", HttpMethod.PUT, Map.of("sid", "s1"),
                Map.of("X-Test", "t1"), params(), "{\"b\":2}", Map.class);
        assertEquals("PUT", seen.get("method"));
        assertEquals("/api/r?" + QUERY, seen.get("uri"));
        assertEquals("sid=s1", seen.get("cookie"));
        assertEquals("t1", seen.get("header"));
        assertEquals("application/json", seen.get("contentType"));
        assertEquals("{\"b\":2}", seen.get("body"));
    }

    @Test
    void requestWithoutBodyOrWithErrorStatus() {
        // With null cookies, headers and body, the request carries only the query and no
        // Content-Type.
        Map<?, ?> seen = HttpUtils.request(base, "/r", HttpMethod.GET, null, null, Map.of("k", "v"), null, Map.class);
        assertEquals("/r?k=v", seen.get("uri"));
        assertNull(seen.get("contentType"));
        // A 404 response surfaces as a WebClientResponseException rather than a returned value.
        assertThrows(WebClientResponseException.class,
                () -> HttpUtils.request(base, "/missing", HttpMethod.GET, null, null, null, null, String.class));
    }

}
