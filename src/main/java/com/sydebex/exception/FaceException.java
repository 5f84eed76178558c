package com.sydebex.exception;

/**
 * A face service request that failed: unreachable, or refused with the service's message.
 */
public class FaceException extends Exception {
    public FaceException(String message) {
        super(message);
    }
}
