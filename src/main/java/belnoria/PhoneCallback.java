/*
 * Callback that receives a note together with its numeric type.
 */
package belnoria;

public interface PhoneCallback {
	public void setNote(int type, String note);
}
