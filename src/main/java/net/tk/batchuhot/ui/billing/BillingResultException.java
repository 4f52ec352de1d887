/*
 * Carries a BillingResult as an exception: every constructor funnels into the (result, cause) one,
 * which uses the result's combined message as the exception message and keeps the result for
 * getResult.
 */
package net.tk.batchuhot.ui.billing;

public class BillingResultException extends Exception {
    BillingResult result;

    public BillingResultException(BillingResult result) {
        this(result, null);
    }
    public BillingResultException(int response, String message) {
        this(new BillingResult(response, message));
    }
    public BillingResultException(BillingResult result, Exception cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }
    public BillingResultException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingResult getResult() { return result; }
}
