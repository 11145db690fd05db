// Replaces the maker's REST library with a small working stand-in.
package io.mitenix.alexandria.exceptions;

public class InternalServerError extends AlexandriaException {
    public InternalServerError(String message) {
        super(message);
    }
}
