/*
 * Callback contract delivering either a result string or an error string.
 */
package belnoria;

public interface TextListener {

	public void onResult( String result );

	public void onError( String error );

}
