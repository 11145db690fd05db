/*
 * Talks to a remote builder service over HTTP. Every method except listenSubscribeOperation starts
 * a RequestBuilder from the base URL and timeout, copies in the common headers, executes the
 * request and turns the JSON body into schema types with ResponseAdapter. An AlexandriaException
 * from a call is rethrown as InternalServerError, except that getBuilderInfo passes Conflict
 * through and getOutputResource passes NotFound through. When an OutBox was configured, each other
 * failed request in those methods is pushed to it before the throw. The notifier field is shared
 * by all listen calls and is closed by stopListenSubscribeOperation.
 */
package io.mitenix.builderservice;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import io.mitenix.alexandria.Resource;
import io.mitenix.alexandria.exceptions.AlexandriaException;
import io.mitenix.alexandria.exceptions.Conflict;
import io.mitenix.alexandria.exceptions.InternalServerError;
import io.mitenix.alexandria.exceptions.NotFound;
import io.mitenix.alexandria.restaccessor.OutBox;
import io.mitenix.alexandria.restaccessor.RequestBuilder;
import io.mitenix.alexandria.restaccessor.Response;
import io.mitenix.alexandria.restaccessor.adapters.RequestAdapter;
import io.mitenix.alexandria.restaccessor.adapters.ResponseAdapter;
import io.mitenix.alexandria.restaccessor.core.RestAccessorNotifier;
import io.mitenix.builderservice.schemas.BuilderInfo;
import io.mitenix.builderservice.schemas.OperationResult;
import io.mitenix.builderservice.schemas.RegisterBuilder;
import io.mitenix.builderservice.schemas.RunOperationContext;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class QuassarBuilderServiceAccessor {
    /**
     * Selects which output set of an operation is fetched; the constant's name goes into the
     * request path exactly as declared, so Build gives ".../outputs/Build".
     */
    public enum OutputResourceOutput {
        Src,
        Gen,
        Res,
        Out,
        Build
    }

    private final URL url;
    private final RestAccessorNotifier notifier = new RestAccessorNotifier();
    /**
     * Default of 120000 ms is two minutes; only the two longer constructors change it.
     */
    private int timeoutMillis = 120000;
    /**
     * Stays null unless the four-argument constructor is used, and then failures are only
     * rethrown.
     */
    private OutBox outBox = null;
    /**
     * Read at request build time by each call, so a header added later applies only to requests
     * built after that.
     */
    private Map<String, String> additionalHeaders = new HashMap<>();

    public QuassarBuilderServiceAccessor(URL url) {
        this.url = url;
    }

    public QuassarBuilderServiceAccessor(URL url, int timeoutMillis) {
        this.url = url;
        this.timeoutMillis = timeoutMillis;
    }

    public QuassarBuilderServiceAccessor(URL url, int timeoutMillis, File outBoxDirectory, int intervalRetrySeconds) {
        this.url = url;
        this.timeoutMillis = timeoutMillis;
        this.outBox = new OutBox(outBoxDirectory, intervalRetrySeconds);
    }

    public void addCommonHeader(String name, String value) {
        this.additionalHeaders.put(name, value);
    }

    /**
     * Registers the serializer through a static call on RequestAdapter, not on any state held by
     * this accessor.
     */
    public void addRequestSerializer(Type type, JsonSerializer<?> adapter) {
        RequestAdapter.addCustomAdapter(type, adapter);
    }

    /**
     * Like addRequestSerializer, this goes through a static call, here on ResponseAdapter, and
     * leaves this accessor's fields untouched.
     */
    public void addResponseDeserializer(Type type, JsonDeserializer<?> adapter) {
        ResponseAdapter.addCustomAdapter(type, adapter);
    }


    public List<BuilderInfo> getBuilders()
            throws InternalServerError {
        RequestBuilder builder = new RequestBuilder(this.url).timeOut(this.timeoutMillis);
        this.additionalHeaders.forEach((k, v) -> builder.headerParameter(k, v));

        RequestBuilder.Request request = builder.build(RequestBuilder.Method.GET, "/api/builders");
        try {
            Response response = request.execute();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<BuilderInfo> at
            // runtime, which a plain class literal would lose.
            return ResponseAdapter.adapt(response.content(), new TypeToken<ArrayList<BuilderInfo>>() {
            }.getType());
        } catch (AlexandriaException e) {
            // The request is handed to the outbox first, and the exception is still thrown
            // afterwards, so callers see the failure either way.
            if (this.outBox != null) this.outBox.push(request);
            throw new InternalServerError(e.message());
        }
    }

    public void postBuilders(RegisterBuilder info)
            throws InternalServerError {
        RequestBuilder builder = new RequestBuilder(this.url).timeOut(this.timeoutMillis);
        this.additionalHeaders.forEach((k, v) -> builder.headerParameter(k, v));

        // The RegisterBuilder goes as the entity part named "info"; the response body is not read.
        RequestBuilder.Request request = builder.entityPart("info", info).build(RequestBuilder.Method.POST, "/api/builders");
        try {
            request.execute();
        } catch (AlexandriaException e) {
            if (this.outBox != null) this.outBox.push(request);
            throw new InternalServerError(e.message());
        }
    }

    public BuilderInfo getBuilderInfo(String imageURL, String registryToken)
            throws Conflict, InternalServerError {
        RequestBuilder builder = new RequestBuilder(this.url).timeOut(this.timeoutMillis);
        this.additionalHeaders.forEach((k, v) -> builder.headerParameter(k, v));

        // imageURL travels as a query parameter and registryToken as an entity part of the same
        // GET request.
        RequestBuilder.Request request = builder.queryParameter("imageURL", imageURL)
                .entityPart("registryToken", registryToken)
                .build(RequestBuilder.Method.GET, "/api/builders/info");
        try {
            Response response = request.execute();
            return ResponseAdapter.adapt(response.content(), BuilderInfo.class);
        } catch (AlexandriaException e) {
            // A Conflict is rethrown unchanged and is not pushed to the outbox; any other failure
            // is pushed (if an outbox exists) and wrapped.
            if (e instanceof Conflict) throw (Conflict) e;
            else if (this.outBox != null) this.outBox.push(request);
            throw new InternalServerError(e.message());
        }
    }

    public String postRunOperation(RunOperationContext runOperationContext, Resource.InputStreamProvider filesInTar)
            throws InternalServerError {
        RequestBuilder builder = new RequestBuilder(this.url).timeOut(this.timeoutMillis);
        this.additionalHeaders.forEach((k, v) -> builder.headerParameter(k, v));

        // Sends the context object and the tar stream provider as two parts, the stream wrapped in
        // a Resource named "filesInTar".
        RequestBuilder.Request request = builder.entityPart("runOperationContext", runOperationContext)
                .entityPart(new Resource("filesInTar", filesInTar))
                .build(RequestBuilder.Method.POST, "/api/operations/run");
        try {
            Response response = request.execute();
            // The response body, adapted as a String, is the method's result.
            return ResponseAdapter.adapt(response.content(), String.class);
        } catch (AlexandriaException e) {
            if (this.outBox != null) this.outBox.push(request);
            throw new InternalServerError(e.message());
        }
    }

    public OperationResult getOperationOutput(String ticket)
            throws InternalServerError {
        RequestBuilder builder = new RequestBuilder(this.url).timeOut(this.timeoutMillis);
        this.additionalHeaders.forEach((k, v) -> builder.headerParameter(k, v));

        // The ticket is concatenated into the path as given: ticket "t1" yields
        // "/api/operation/t1/output".
        RequestBuilder.Request request = builder.build(RequestBuilder.Method.GET, "/api/operation/" + ticket + "/output");
        try {
            Response response = request.execute();
            return ResponseAdapter.adapt(response.content(), OperationResult.class);
        } catch (AlexandriaException e) {
            if (this.outBox != null) this.outBox.push(request);
            throw new InternalServerError(e.message());
        }
    }

    public Resource getOutputResource(String ticket, OutputResourceOutput output, String excludeFilePattern)
            throws NotFound, InternalServerError {
        RequestBuilder builder = new RequestBuilder(this.url).timeOut(this.timeoutMillis);
        this.additionalHeaders.forEach((k, v) -> builder.headerParameter(k, v));

        // excludeFilePattern is sent as a query parameter next to the ticket and output name in
        // the path.
        RequestBuilder.Request request = builder.queryParameter("excludeFilePattern", excludeFilePattern)
                .build(RequestBuilder.Method.GET, "/api/operation/" + ticket + "/outputs/" + output);
        try {
            Response response = request.execute();
            // Without a filename in Content-Disposition the fallback "filename=content" yields the name
            // "content". "attachment; filename=out.tar" gives "filename=out.tar", then "out.tar".
            // Only the text between the first and second "=" is kept.
            String filename = !response.headers().containsKey("Content-Disposition") ? "filename=content" :
                    Arrays.stream(response.headers().get("Content-Disposition").split(";"))
                            .map(String::trim)
                            .filter(c -> c.startsWith("filename")).findFirst().orElse("filename=content");
            // The resource takes the parsed name plus the response's content type and body stream.
            return new Resource(filename.split("=")[1], response.contentType(), response.contentAsStream());
        } catch (AlexandriaException e) {
            // NotFound escapes as itself, without reaching the outbox; other failures go to the
            // outbox if present and become InternalServerError.
            if (e instanceof NotFound) throw (NotFound) e;
            else if (this.outBox != null) this.outBox.push(request);
            throw new InternalServerError(e.message());
        }
    }

    public void listenSubscribeOperation(String ticket, Consumer<String> listener)
            throws InternalServerError {
        RequestBuilder.Request request = new RequestBuilder(this.url).timeOut(this.timeoutMillis)
                .build(RequestBuilder.Method.POST, "operation/" + ticket + "/messages");
        try {
            // The trimmed response body of the POST is passed to the notifier together with the
            // listener; failures here are wrapped but never pushed to the outbox.
            this.notifier.listen(listener, request.execute().content().trim());
        } catch (AlexandriaException e) {
            throw new InternalServerError(e.message());
        }

    }

    public void stopListenSubscribeOperation() {
        // Closes the one notifier shared by every earlier listenSubscribeOperation call on this
        // accessor.
        this.notifier.close();
    }
}
