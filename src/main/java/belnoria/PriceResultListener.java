/*
 * Receives a price result: a cost with a message to confirm, or an error.
 */
package belnoria;

public interface PriceResultListener {
    public void confirmOrder(int cost, String message);

    public void showError(String message);
}
