package com.rallero.api;

/**
 * Raised by the SDK when it is used wrongly or misses its configuration.
 */
public class RalleRoException extends RuntimeException {

    public RalleRoException() {
        super();
    }

    public RalleRoException(String message) {
        super(message);
    }
}
