/*
 * Callback contract for reporting an error text or a placed order.
 */
package belnoria;

public interface ErrorHandler {

	public void reportError( String text );

	public void showOrderPlaced( int price, String text );

}
