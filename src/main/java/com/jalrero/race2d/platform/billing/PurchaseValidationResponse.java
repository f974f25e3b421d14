package com.jalrero.race2d.platform.billing;

/**
 * Server's answer to a purchase validation request; on a refusal the message tells why.
 */
public class PurchaseValidationResponse {

    private boolean success;
    private String message;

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
