// Replaces the maker's REST library with a small working stand-in.
package io.mitenix.alexandria.restaccessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Keeps failed requests as files in its directory and sends them again every interval.
 */
public class OutBox {
    private final File directory;

    public OutBox(File directory, int intervalRetrySeconds) {
        this.directory = directory;
        directory.mkdirs();
        Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }).scheduleWithFixedDelay(this::retry, intervalRetrySeconds, intervalRetrySeconds, TimeUnit.SECONDS);
    }

    public synchronized void push(RequestBuilder.Request request) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(this.directory, UUID.randomUUID() + ".request")))) {
            out.writeObject(request);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void retry() {
        for (File file : this.directory.listFiles()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                ((RequestBuilder.Request) in.readObject()).execute();
            } catch (Exception e) {
                continue;
            }
            file.delete();
        }
    }
}
