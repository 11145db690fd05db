// Replaces the maker's REST library.
package io.mitenix.alexandria.exceptions;

public class InternalServerError extends AlexandriaException {
    public InternalServerError(String message) {
        super(message);
    }
}
