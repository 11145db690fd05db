// Replaces the maker's REST library with a small working stand-in.
package io.mitenix.alexandria.exceptions;

public class Conflict extends AlexandriaException {
    public Conflict(String message) {
        super(message);
    }
}
