// Replaces the maker's REST library.
package io.mitenix.alexandria.restaccessor;

import io.mitenix.alexandria.Resource;
import io.mitenix.alexandria.exceptions.*;
import io.mitenix.alexandria.restaccessor.adapters.RequestAdapter;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;

import java.io.*;
import java.net.*;
import java.net.http.*;
import java.time.Duration;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RequestBuilder {
    public enum Method {
        GET, POST
    }

    private static final HttpClient client = HttpClient.newHttpClient();
    private final Request request = new Request();
    private String query = "";

    public RequestBuilder(URL url) {
        request.url = url;
    }

    public RequestBuilder timeOut(int millis) {
        request.timeOut = millis;
        return this;
    }

    public RequestBuilder headerParameter(String name, String value) {
        request.headers.put(name, value);
        return this;
    }

    public RequestBuilder queryParameter(String name, String value) {
        if (value != null) query += (query.isEmpty() ? "?" : "&") + name + "=" + URLEncoder.encode(value, UTF_8);
        return this;
    }

    public RequestBuilder entityPart(String name, Object value) {
        request.parts.put(name, value);
        return this;
    }

    public RequestBuilder entityPart(Resource resource) {
        return entityPart(resource.name(), resource);
    }

    public Request build(Method method, String path) {
        request.method = method.name();
        request.path = path + query;
        return request;
    }

    // Serializable for the outbox, once execute has made the parts its body.
    public static class Request implements Serializable {
        private String method;
        private URL url;
        private String path;
        private int timeOut;
        private final HashMap<String, String> headers = new HashMap<>();
        private transient LinkedHashMap<String, Object> parts = new LinkedHashMap<>();
        private byte[] body = new byte[0];

        public Response execute() throws AlexandriaException {
            try {
                if (parts != null && !parts.isEmpty()) {
                    var builder = MultipartEntityBuilder.create();
                    for (var part : parts.entrySet()) {
                        if (part.getValue() instanceof Resource resource) builder.addBinaryBody(part.getKey(),
                                resource.inputStream(), ContentType.parse(resource.contentType()), resource.name());
                        else if (part.getValue() instanceof String text) builder.addTextBody(part.getKey(), text,
                                ContentType.TEXT_PLAIN.withCharset(UTF_8));
                        else builder.addTextBody(part.getKey(), RequestAdapter.adapt(part.getValue()), ContentType.APPLICATION_JSON);
                    }
                    var entity = builder.build();
                    var out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    body = out.toByteArray();
                    headers.put("Content-Type", entity.getContentType());
                    parts = null;
                }
                var request = HttpRequest.newBuilder(new URL(url, path).toURI()).timeout(Duration.ofMillis(timeOut)).method(method, HttpRequest.BodyPublishers.ofByteArray(body));
                headers.forEach(request::header);
                var response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
                String message = new String(response.body(), UTF_8);
                if (response.statusCode() == 404) throw new NotFound(message);
                if (response.statusCode() == 409) throw new Conflict(message);
                if (response.statusCode() / 100 != 2) throw new InternalServerError(message);
                return new Response(response);
            } catch (IOException | InterruptedException | URISyntaxException e) {
                throw new InternalServerError(e.toString());
            }
        }
    }
}
