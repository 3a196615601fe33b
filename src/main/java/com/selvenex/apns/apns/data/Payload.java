package com.selvenex.apns.apns.data;

/**
 * Entry point for building push payloads; every call returns a fresh, unshared builder.
 */
public final class Payload {

    /**
     * New payload builder payload builder.
     *
     * @return the payload builder
     */
    public static PayloadBuilder newPayload() {
        return new PayloadBuilder();
    }
}
