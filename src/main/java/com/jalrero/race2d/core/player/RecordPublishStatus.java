/*
 * Outcome of a record publish: success and the message to show. The server sends it as JSON, and
 * WebService builds one itself for a failure on the client side.
 */
package com.jalrero.race2d.core.player;

public class RecordPublishStatus {

    private boolean success;
    private String message;

    /**
     * Used by JSON binding.
     */
    public RecordPublishStatus() {
    }

    public RecordPublishStatus(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
