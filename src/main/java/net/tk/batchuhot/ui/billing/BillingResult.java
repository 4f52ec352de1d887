/*
 * Pairs a billing response code with a readable message; a code of zero is success and any other
 * code is failure.
 */
package net.tk.batchuhot.ui.billing;

import net.tk.batchuhot.ui.constants.BillingHelper;

// Represents the result of an in-app billing operation.
public class BillingResult {
    int responseCode;
    String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // Blank or whitespace-only text falls back to BillingHelper's description of the code;
        // otherwise that description is appended in parentheses after the given text.
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(responseCode);
        }
        else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(responseCode) + ")";
        }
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
