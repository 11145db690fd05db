// Stand-in for the builder service; images.json is its registry.
package io.mitenix.builderservice.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.*;
import io.mitenix.builderservice.schemas.*;
import org.apache.commons.compress.archivers.tar.*;
import org.apache.commons.fileupload.MultipartStream;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BuilderServiceStandIn {
    private static final Gson gson = new Gson();
    private final Map<String, BuilderInfo> images = new HashMap<>();
    private final Map<String, BuilderInfo> builders = new LinkedHashMap<>();
    private final Map<String, OperationResult> results = new HashMap<>();
    private final Map<OperationResult, byte[]> tars = new HashMap<>();
    public final HttpServer server;

    public static void main(String[] args) throws IOException {
        new BuilderServiceStandIn(Integer.parseInt(args[0]));
    }

    public BuilderServiceStandIn(int port) throws IOException {
        for (BuilderInfo image : gson.fromJson(new FileReader("stubs/images.json"), BuilderInfo[].class)) images.put(image.imageURL(), image);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.split("/");
        String last = segments[segments.length - 1];
        OperationResult result = results.get(segments[segments.length - (last.equals("Src") ? 3 : 2)]);
        String parameter = Objects.toString(exchange.getRequestURI().getQuery(), "").replaceAll("^.*?=", "");
        Map<String, ByteArrayOutputStream> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null) {
            var multipart = new MultipartStream(exchange.getRequestBody(), type.replaceAll(".*boundary=", "").getBytes(), 4096, null);
            for (boolean next = multipart.skipPreamble(); next; next = multipart.readBoundary()) {
                var content = new ByteArrayOutputStream();
                parts.put(multipart.readHeaders().replaceAll("(?s).*?name=\"(.*?)\".*", "$1"), content);
                multipart.readBodyData(content);
            }
        }
        int status = 200;
        Object body = new byte[0];
        switch (result == null && last.matches("output|Src|messages") ? "" : exchange.getRequestMethod() + " " + last) {
            case "GET builders" -> body = builders.values();
            case "POST builders" -> {
                String image = gson.fromJson(parts.get("info").toString(UTF_8), RegisterBuilder.class).imageURL();
                if ((body = images.get(image)) != null) builders.put(image, images.get(image));
            }
            case "GET info" -> body = images.get(parameter);
            case "POST run" -> {
                var context = gson.fromJson(parts.get("runOperationContext").toString(UTF_8), RunOperationContext.class);
                result = new OperationResult().success(builders.getOrDefault(context.imageURL(), new BuilderInfo()).operations().contains(context.operation()));
                byte[] files = parts.get("filesInTar").toByteArray();
                var tar = new TarArchiveInputStream(new ByteArrayInputStream(files));
                while (tar.getNextEntry() != null) result.messages().add("Received " + tar.getCurrentEntry().getName());
                result.messages().add(context.operation() + (result.success() ? " succeeded" : " failed"));
                body = UUID.randomUUID().toString();
                results.put((String) body, result);
                tars.put(result, files);
            }
            case "GET output" -> body = result;
            case "GET Src" -> {
                var in = new TarArchiveInputStream(new ByteArrayInputStream(tars.get(result)));
                var out = new ByteArrayOutputStream();
                var tar = new TarArchiveOutputStream(out);
                for (TarArchiveEntry entry; (entry = in.getNextEntry()) != null; ) {
                    if (entry.getName().matches(parameter)) continue;
                    tar.putArchiveEntry(entry);
                    in.transferTo(tar);
                    tar.closeArchiveEntry();
                }
                tar.finish();
                body = out.toByteArray();
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=Src.tar");
            }
            case "POST messages" -> body = ("http://" + exchange.getRequestHeaders().getFirst("Host") + path).getBytes(UTF_8);
            case "GET messages" -> body = String.join("\n", result.messages()).getBytes(UTF_8);
            default -> status = 404;
        }
        if (body == null) status = 409;
        byte[] bytes = body instanceof byte[] raw ? raw : gson.toJson(body).getBytes(UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
