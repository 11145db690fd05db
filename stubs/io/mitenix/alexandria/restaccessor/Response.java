// Replaces the maker's REST library with a small working stand-in.
package io.mitenix.alexandria.restaccessor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class Response {
    private final byte[] content;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Response(HttpResponse<byte[]> response) {
        this.content = response.body();
        response.headers().map().forEach((name, values) -> this.headers.put(name, values.get(0)));
    }

    public String content() {
        return new String(this.content, StandardCharsets.UTF_8);
    }

    public InputStream contentAsStream() {
        return new ByteArrayInputStream(this.content);
    }

    public String contentType() {
        return this.headers.get("Content-Type");
    }

    public Map<String, String> headers() {
        return this.headers;
    }
}
