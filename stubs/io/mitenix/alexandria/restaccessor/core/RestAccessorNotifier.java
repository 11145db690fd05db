// Replaces the maker's REST library with a small working stand-in.
package io.mitenix.alexandria.restaccessor.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class RestAccessorNotifier {
    private final Set<HttpURLConnection> connections = ConcurrentHashMap.newKeySet();

    /**
     * Hands each line read at the address to the listener, on a daemon thread, until the stream
     * ends or close is called.
     */
    public void listen(Consumer<String> listener, String address) {
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                this.connections.add(connection);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = reader.readLine()) != null && this.connections.contains(connection); ) {
                        listener.accept(line);
                    }
                } finally {
                    this.connections.remove(connection);
                }
            } catch (IOException e) {
                // The stream failed or was closed: nothing more to hand on.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        for (HttpURLConnection connection : this.connections) {
            this.connections.remove(connection);
            connection.disconnect();
        }
    }
}
