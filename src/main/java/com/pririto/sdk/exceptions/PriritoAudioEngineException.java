/*
 * Engine error carrying a broad ErrorType and a specific ErrorSubType, both in public fields. The
 * constructor passes no message to the superclass, so getMessage supplies the text.
 */
package com.pririto.sdk.exceptions;

public class PriritoAudioEngineException extends PriritoException {
    public enum ErrorType {
        STOP,
        INTERNAL
        ;

        ErrorType() {}
    }

    public enum ErrorSubType {
        TIMEOUT_STOP("Engine has timed out"),
        AT_CAPACITY_STOP("Event at Capacity, stopped engine"),
        UNKNOWN_ERROR_STOP("Internal engine stop, cause unknown")
        ;

        public final String message;

        ErrorSubType(String message) {
            this.message = message;
        }
    }

    public ErrorType errorType;
    public ErrorSubType subType;

    public PriritoAudioEngineException(ErrorType type, ErrorSubType subType) {
        super();
        this.errorType = type;
        this.subType = subType;
    }

    @Override
    public String getMessage() {
        // The message comes from the subtype, so a TIMEOUT_STOP subtype reads "Engine has timed
        // out". subType must be non-null, or this throws NullPointerException.
        return subType.message;
    }
}
