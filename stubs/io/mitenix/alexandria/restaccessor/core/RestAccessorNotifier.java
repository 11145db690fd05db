// Replaces the maker's REST library.
package io.mitenix.alexandria.restaccessor.core;

import java.io.*;
import java.net.URL;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RestAccessorNotifier {
    private volatile int closes;

    public void listen(Consumer<String> listener, String address) {
        int listening = closes;
        Thread thread = new Thread(() -> {
            try (var reader = new BufferedReader(new InputStreamReader(new URL(address).openStream(), UTF_8))) {
                for (String line; (line = reader.readLine()) != null && closes == listening; ) listener.accept(line);
            } catch (IOException ended) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void close() {
        closes++;
    }
}
