/*
 * Callback contract delivering a ServerSettings object to the implementer.
 */
package belnoria;

public interface ResponseCallback {

	public void onResponse( ServerSettings settings );

}
