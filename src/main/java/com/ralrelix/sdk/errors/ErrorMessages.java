package com.ralrelix.sdk.errors;

/**
 * Turns error codes into messages.
 */
public final class ErrorMessages {

    /**
     * Gets the error message associated with the given error code.
     *
     * @param code the error code to translate.
     * @return the error message.
     */
    public static final String getMessage(int code) {
        return messageForCode(code);
    }

    /////////////////////////////////////////////////////////////////////////////////////

    public static String messageForCode(int code) {
        // Only codes 1 to 5 have messages. Any other code throws NullPointerException, which also
        // aborts an SdkException built with that code.
        switch (code) {
            case 1:
                return "Internal Unknown Type.";
            case 2:
                return "Unable to convert object to JSON";
            case 3:
                return "Unable to parse object from JSON";
            case 4:
                return "Scan Record is not valid Advertisement Data";
            case 5:
                return "Advertisement Data is not from Proximity Beacon";
            default:
                throw new NullPointerException();
        }
    }
}
