// Replaces the maker's REST library with a small working stand-in.
package io.mitenix.alexandria.exceptions;

public class AlexandriaException extends Exception {
    public AlexandriaException(String message) {
        super(message);
    }

    public String message() {
        return getMessage();
    }
}
