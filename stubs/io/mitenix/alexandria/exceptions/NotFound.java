// Replaces the maker's REST library with a small working stand-in.
package io.mitenix.alexandria.exceptions;

public class NotFound extends AlexandriaException {
    public NotFound(String message) {
        super(message);
    }
}
