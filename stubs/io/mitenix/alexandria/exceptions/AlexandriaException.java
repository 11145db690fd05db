// Replaces the maker's REST library.
package io.mitenix.alexandria.exceptions;

public class AlexandriaException extends Exception {
    public AlexandriaException(String message) {
        super(message);
    }

    public String message() {
        return getMessage();
    }
}
