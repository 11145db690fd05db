// Replaces the maker's REST library.
package io.mitenix.alexandria.exceptions;

public class NotFound extends AlexandriaException {
    public NotFound(String message) {
        super(message);
    }
}
