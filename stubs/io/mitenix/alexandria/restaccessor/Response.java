// Replaces the maker's REST library.
package io.mitenix.alexandria.restaccessor;

import java.io.*;
import java.net.http.HttpResponse;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Response {
    private final byte[] content;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Response(HttpResponse<byte[]> response) {
        content = response.body();
        response.headers().map().forEach((name, values) -> headers.put(name, values.get(0)));
    }

    public String content() {
        return new String(content, UTF_8);
    }

    public InputStream contentAsStream() {
        return new ByteArrayInputStream(content);
    }

    public String contentType() {
        return headers.get("Content-Type");
    }

    public Map<String, String> headers() {
        return headers;
    }
}
