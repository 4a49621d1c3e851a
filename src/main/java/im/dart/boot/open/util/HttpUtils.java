package im.dart.boot.open.util;

import im.dart.boot.common.util.Checker;
import im.dart.boot.common.util.Convert;
import im.dart.boot.common.util.JsonUtils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

public class HttpUtils {

    /**
     * 构建URL
     *
     * @param url       URL
     * @param urlParams URL参数
     * @return 构建的URL
     */
    public static String buildUrl(String url, Map<String, Object> urlParams) {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(url);
        if (Checker.isNotEmpty(urlParams)) {
            MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
            for (Map.Entry<String, Object> entry : urlParams.entrySet()) {
                // Values are turned into strings and appended after any query already in url, in
                // the map's iteration order.
                map.add(entry.getKey(), Convert.toStr(entry.getValue()));
            }
            uriBuilder.queryParams(map);
        }
        return uriBuilder.toUriString();
    }

    /**
     * 发送HTTP请求
     *
     * @param baseUrl     基础URL地址
     * @param uri         请求的URI地址
     * @param method      HTTP请求方法
     * @param cookies     Cookies
     * @param headers     标头
     * @param urlParams   URL参数
     * @param jsonBody    JSON正文
     * @param returnClass 返回类型Class对象
     * @param <T>         返回类型
     * @return 返回的对象
     */
    public static <T> T request(
            String baseUrl, String uri, HttpMethod method, Map<String, Object> cookies,
            Map<String, Object> headers, Map<String, Object> urlParams, String jsonBody, Class<T> returnClass
    ) {
        WebClient.Builder builder = WebClient.builder();
        // The uri comes from buildUrl() already encoded, so it is resolved against baseUrl as it is.
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory(baseUrl);
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);
        builder.uriBuilderFactory(uriFactory);
        // A new builder is made on every call, so cookies and headers given here apply only to
        // this request.
        if (Checker.isNotEmpty(cookies)) {
            builder.defaultCookies(cookie -> {
                for (Map.Entry<String, Object> entry : cookies.entrySet()) {
                    cookie.add(entry.getKey(), Convert.toStr(entry.getValue()));
                }
            });
        }
        if (Checker.isNotEmpty(headers)) {
            builder.defaultHeaders(header -> {
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    header.add(entry.getKey(), Convert.toStr(entry.getValue()));
                }
            });
        }
        // Query parameters go onto the relative uri, which WebClient then resolves against
        // baseUrl.
        String url = buildUrl(uri, urlParams);
        WebClient.RequestBodySpec client = builder.build().method(method).uri(url).acceptCharset(StandardCharsets.UTF_8).accept(MediaType.ALL);
        if (Checker.isNotEmpty(jsonBody)) {
            client.contentType(MediaType.APPLICATION_JSON);
            client.bodyValue(jsonBody);
        }
        Mono<T> result = client.retrieve().bodyToMono(returnClass);
        // Blocks the calling thread until the response arrives, so this must not run on a reactive
        // event-loop thread. Error statuses surface as an exception from retrieve(), and an empty
        // response body yields null.
        return result.block();
    }

    /**
     * Get请求
     *
     * @param url         url
     * @param urlParams   url参数
     * @param returnClass 返回类型Class
     * @param <T>         返回类型
     * @return 返回的对象
     */
    public static <T> T get(String url, Map<String, Object> urlParams, Class<T> returnClass) {
        String urlAll = buildUrl(url, urlParams);
        // No headers or cookies are set here, unlike request().
        Mono<T> mono = WebClient.create().get().uri(URI.create(urlAll)).retrieve().bodyToMono(returnClass);
        return mono.block();
    }

    /**
     * 发送HTTP-POST请求
     *
     * @param url         请求的URL地址
     * @param data        请求的数据
     * @param returnClass 返回类型Class对象
     * @param <T>         返回类型
     * @return 返回的对象
     */
    public static <T> T post(String url, Object data, Class<T> returnClass) {
        // Empty data sends a POST with neither a body nor a content type.
        String json = Checker.isEmpty(data) ? null : JsonUtils.safeToJson(data);
        WebClient.RequestBodySpec client = WebClient.create().post().uri(url);
        if (Checker.isNotEmpty(json)) {
            client.contentType(MediaType.APPLICATION_JSON);
            client.bodyValue(json);
        }
        Mono<T> mono = client.retrieve().bodyToMono(returnClass);
        return mono.block();
    }

}
