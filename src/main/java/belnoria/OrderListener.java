/*
 * Callback for order actions: reports a cancellation or an error answer.
 */
package belnoria;

public interface OrderListener {
    public void showCancelled();

    public void showError(String answer);
}
