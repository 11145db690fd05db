// Replaces the maker's REST library.
package io.mitenix.alexandria.exceptions;

public class Conflict extends AlexandriaException {
    public Conflict(String message) {
        super(message);
    }
}
