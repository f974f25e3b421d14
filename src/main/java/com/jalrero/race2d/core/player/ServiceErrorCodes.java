/*
 * Failure kinds reported by the web service, each with a fixed user-facing message read through
 * getMessage.
 */
package com.jalrero.race2d.core.player;

public enum ServiceErrorCodes {

    EMPTY(""),
    INVALID_SERVER_URL("Failed to compose server url."),
    FAILED_TO_CONNECT("Failed to connect to the server. Verify internet connection or try later."),
    INVALID_CREDENTIALS("Bad login or password. Try again."),
    INTERNAL_SERVER_ERROR("Some error occurred on server side... Keep calm."),
    USER_NOT_VALID("Your account was not validated, check your email for confirmation message (It can suddenly appear in spam folder)"),
    FAILED_TO_RETRIEVE_RECORDS("Failed to retrieve your records from server. Try later")
    ;

    /**
     * Set once per constant by the constructor and never changed afterwards.
     */
    private String message;

    ServiceErrorCodes(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
