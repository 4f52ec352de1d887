package net.tk.batchuhot.ui.billing;

// Exception thrown during in-app billing operations.
public class BillingException extends Exception {
    /**
     * The no-argument form leaves the detail message null.
     */
    public BillingException() {
    }

    public BillingException(String detailMessage) {
        super(detailMessage);
    }
}
