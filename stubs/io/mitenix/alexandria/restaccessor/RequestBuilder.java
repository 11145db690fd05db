// Replaces the maker's REST library with a small working stand-in.
package io.mitenix.alexandria.restaccessor;

import io.mitenix.alexandria.Resource;
import io.mitenix.alexandria.exceptions.AlexandriaException;
import io.mitenix.alexandria.exceptions.Conflict;
import io.mitenix.alexandria.exceptions.InternalServerError;
import io.mitenix.alexandria.exceptions.NotFound;
import io.mitenix.alexandria.restaccessor.adapters.RequestAdapter;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class RequestBuilder {
    public enum Method {
        GET,
        POST
    }

    private static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final URL url;
    private int timeOut;
    private final HashMap<String, String> headers = new HashMap<>();
    private final StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
    private final Map<String, Object> parts = new LinkedHashMap<>();

    public RequestBuilder(URL url) {
        this.url = url;
    }

    public RequestBuilder timeOut(int millis) {
        this.timeOut = millis;
        return this;
    }

    public RequestBuilder headerParameter(String name, String value) {
        this.headers.put(name, value);
        return this;
    }

    public RequestBuilder queryParameter(String name, String value) {
        if (value != null) this.query.add(name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
        return this;
    }

    public RequestBuilder entityPart(String name, Object value) {
        this.parts.put(name, value);
        return this;
    }

    public RequestBuilder entityPart(Resource resource) {
        return entityPart(resource.name(), resource);
    }

    public Request build(Method method, String path) {
        try {
            return new Request(method.name(), new URL(this.url, path + this.query).toURI(), this.timeOut, this.headers,
                    this.parts.isEmpty() ? null : this.parts);
        } catch (MalformedURLException | URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Serializable for the outbox: the parts are written into the body on the first execute.
     */
    public static class Request implements Serializable {
        private final String method;
        private final URI uri;
        private final int timeOut;
        private final HashMap<String, String> headers;
        private transient Map<String, Object> parts;
        private byte[] body;
        private String contentType;

        private Request(String method, URI uri, int timeOut, Map<String, String> headers, Map<String, Object> parts) {
            this.method = method;
            this.uri = uri;
            this.timeOut = timeOut;
            this.headers = new HashMap<>(headers);
            this.parts = parts == null ? null : new LinkedHashMap<>(parts);
        }

        public Response execute() throws AlexandriaException {
            try {
                if (this.parts != null) writeBody();
                HttpRequest.Builder request = HttpRequest.newBuilder(this.uri).method(this.method, this.body == null ?
                        HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(this.body));
                if (this.timeOut > 0) request.timeout(Duration.ofMillis(this.timeOut));
                this.headers.forEach(request::header);
                if (this.contentType != null) request.header("Content-Type", this.contentType);
                HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
                String message = new String(response.body(), StandardCharsets.UTF_8);
                if (response.statusCode() == 404) throw new NotFound(message);
                if (response.statusCode() == 409) throw new Conflict(message);
                if (response.statusCode() / 100 != 2) throw new InternalServerError(message);
                return new Response(response);
            } catch (IOException | InterruptedException e) {
                throw new InternalServerError(e.toString());
            }
        }

        private void writeBody() throws IOException {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            for (Map.Entry<String, Object> part : this.parts.entrySet()) {
                if (part.getValue() instanceof Resource resource) builder.addBinaryBody(part.getKey(),
                        resource.inputStream(), ContentType.parse(resource.contentType()), resource.name());
                else if (part.getValue() instanceof String text) builder.addTextBody(part.getKey(), text,
                        ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));
                else builder.addTextBody(part.getKey(), RequestAdapter.adapt(part.getValue()), ContentType.APPLICATION_JSON);
            }
            HttpEntity entity = builder.build();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            this.body = out.toByteArray();
            this.contentType = entity.getContentType();
            this.parts = null;
        }
    }
}
