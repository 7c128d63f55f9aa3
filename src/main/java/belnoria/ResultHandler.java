/*
 * Callback contract with separate success and failure-with-text methods.
 */
package belnoria;

public interface ResultHandler {

	public void onSuccess();

	public void onFailure( String error );

}
