/*
 * Pairs a billing response code with a readable message, where code 0 alone counts as success.
 */
package com.lordavia.magicvideomaker.billing;

public class BillingResult {
    int responseCode;
    String message;

    public BillingResult(int response, String message) {
        responseCode = response;
        // A null or blank message is replaced by the code's description; otherwise the description
        // is appended, so "Purchase failed" becomes "Purchase failed (response: <description>)".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDescription(response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDescription(response) + ")";
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }

}
