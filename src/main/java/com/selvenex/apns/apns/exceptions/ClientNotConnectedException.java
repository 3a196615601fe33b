package com.selvenex.apns.apns.exceptions;

/**
 * The type Client not connected exception.
 *
 */
public class ClientNotConnectedException extends IllegalStateException {

    /**
     * Instantiates a new Client not connected exception.
     */
    public ClientNotConnectedException() {
        super();
    }

    /**
     * Instantiates a new Client not connected exception.
     *
     * @param message the detail message
     */
    public ClientNotConnectedException(final String message) {
        super(message);
    }
}
