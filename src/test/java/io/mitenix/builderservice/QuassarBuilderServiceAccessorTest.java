/*
 * Tests QuassarBuilderServiceAccessor against a BuilderServiceStandIn on a local port. start()
 * runs once and fills the static accessor, standIn and ticket that the first two tests share. The
 * third test uses its own accessor against a socket that never answers, so its request waits in
 * the outbox.
 */
package io.mitenix.builderservice;

import com.google.gson.*;
import io.mitenix.alexandria.exceptions.*;
import io.mitenix.builderservice.schemas.*;
import io.mitenix.builderservice.standin.BuilderServiceStandIn;
import org.apache.commons.compress.archivers.tar.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import java.io.*;
import java.net.*;
import java.util.*;

import static io.mitenix.builderservice.QuassarBuilderServiceAccessor.OutputResourceOutput.*;
import static org.junit.jupiter.api.Assertions.*;

class QuassarBuilderServiceAccessorTest {
    static final String JAVA = "registry.local/builder-java:17";
    static BuilderServiceStandIn standIn;
    static QuassarBuilderServiceAccessor accessor;
    static String ticket;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; the assignment inside the expression sets
        // standIn before its bound port is read.
        accessor = new QuassarBuilderServiceAccessor(new URL("http://127.0.0.1:" + (standIn = new BuilderServiceStandIn(0)).server.getAddress().getPort()));
        // Trims the image URL before sending, so the leading space added below still registers
        // JAVA; a fresh Gson has no custom adapters, so this does not call itself.
        accessor.addRequestSerializer(RegisterBuilder.class, (JsonSerializer<RegisterBuilder>) (builder, type, context) ->
                new Gson().toJsonTree(builder.imageURL(builder.imageURL().trim())));
        // Overwrites creationDate with "read" after normal parsing, so the first test can tell
        // that the adapter ran.
        accessor.addResponseDeserializer(BuilderInfo.class, (JsonDeserializer<BuilderInfo>) (json, type, context) ->
                new Gson().fromJson(json, BuilderInfo.class).creationDate("read"));
        accessor.postBuilders(new RegisterBuilder().imageURL(" " + JAVA));
        var files = new ByteArrayOutputStream();
        var tar = new TarArchiveOutputStream(files);
        // Each entry is closed before the next one, and finish writes the tar trailer.
        for (String name : List.of("a.txt", "b.log")) {
            tar.putArchiveEntry(new TarArchiveEntry(name));
            tar.closeArchiveEntry();
        }
        tar.finish();
        ticket = accessor.postRunOperation(new RunOperationContext().imageURL(JAVA).operation("build"), () -> new ByteArrayInputStream(files.toByteArray()));
    }

    @Test
    void registersListsAndLooksUpBuildersThroughCustomAdapters() throws Exception {
        assertEquals(JAVA, accessor.getBuilders().get(0).imageURL());
        assertEquals("read", accessor.getBuilders().get(0).creationDate());
        assertEquals(List.of("build", "test"), accessor.getBuilderInfo(JAVA, "").operations());
        assertThrows(Conflict.class, () -> accessor.getBuilderInfo("unknown", ""));
    }

    @Test
    void runsOperationsDownloadsSrcAndFollowsMessagesUntilStopped() throws Exception {
        // One message per tar entry in archive order, then the verdict, which succeeds because
        // build is among JAVA's operations.
        assertEquals(List.of("Received a.txt", "Received b.log", "build succeeded"), accessor.getOperationOutput(ticket).messages());
        // The pattern names the entries to leave out: b.log matches, so the archive holds only
        // a.txt.
        var src = accessor.getOutputResource(ticket, Src, ".*\\.log");
        var tar = new TarArchiveInputStream(src.inputStream());
        assertEquals("Src.tar", src.name());
        assertEquals("a.txt", tar.getNextEntry().getName());
        assertNull(tar.getNextEntry());
        assertThrows(NotFound.class, () -> accessor.getOutputResource(ticket, Gen, null));
        // This more specific context overrides the catch-all one and sends an attachment with no
        // filename and no body.
        standIn.server.createContext("/api/operation/T", exchange -> {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment");
            exchange.sendResponseHeaders(200, -1);
        });
        assertEquals("content", accessor.getOutputResource("T", Gen, null).name());
        var stopped = new Vector<String>();
        var followed = new Vector<String>();
        // Stopping right after subscribing must drop every line of that subscription, while the
        // later one receives all messages.
        accessor.listenSubscribeOperation(ticket, stopped::add);
        accessor.stopListenSubscribeOperation();
        accessor.listenSubscribeOperation(ticket, followed::add);
        Thread.sleep(1000);
        assertEquals(List.of(), stopped);
        assertEquals(accessor.getOperationOutput(ticket).messages(), followed);
    }

    @Test
    void sendsHeadersTimesOutAndRetriesFromOutBox(@TempDir File outBox) throws Exception {
        var silent = new ServerSocket(0);
        var queued = new QuassarBuilderServiceAccessor(new URL("http://127.0.0.1:" + silent.getLocalPort()), 500, outBox, 1);
        queued.addCommonHeader("X-Team", "builders");
        assertThrows(InternalServerError.class, () -> queued.postBuilders(new RegisterBuilder().imageURL(JAVA)));
        assertEquals(1, outBox.list().length);
        assertTrue(new String(silent.accept().getInputStream().readAllBytes()).contains("X-Team: builders"));
        silent.close();
        // A new server on the freed port lets the outbox retry deliver the queued registration
        // within the 2.5 s wait.
        new BuilderServiceStandIn(silent.getLocalPort());
        Thread.sleep(2500);
        assertEquals(JAVA, queued.getBuilders().get(0).imageURL());
    }
}
