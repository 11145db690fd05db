// Replaces the maker's REST library.
package io.mitenix.alexandria.restaccessor;

import java.io.*;
import java.util.Timer;
import java.util.TimerTask;

public class OutBox {
    private final File directory;

    public OutBox(File directory, int intervalRetrySeconds) {
        this.directory = directory;
        directory.mkdirs();
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                retry();
            }
        }, 0, intervalRetrySeconds * 1000L);
    }

    public synchronized void push(RequestBuilder.Request request) {
        try (var out = new ObjectOutputStream(new FileOutputStream(File.createTempFile("request", "", directory)))) {
            out.writeObject(request);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void retry() {
        for (File file : directory.listFiles()) {
            try (var in = new ObjectInputStream(new FileInputStream(file))) {
                ((RequestBuilder.Request) in.readObject()).execute();
            } catch (Exception e) {
                continue;
            }
            file.delete();
        }
    }
}
