// Replaces the maker's REST library.
package io.mitenix.alexandria;

import java.io.*;

public class Resource {
    public interface InputStreamProvider {
        InputStream get() throws IOException;
    }

    private final String name;
    private final String contentType;
    private final InputStreamProvider provider;

    public Resource(String name, InputStreamProvider provider) {
        this.name = name;
        this.contentType = "application/octet-stream";
        this.provider = provider;
    }

    public Resource(String name, String contentType, InputStream content) {
        this.name = name;
        this.contentType = contentType;
        this.provider = () -> content;
    }

    public String name() {
        return name;
    }

    public String contentType() {
        return contentType;
    }

    public InputStream inputStream() throws IOException {
        return provider.get();
    }
}
