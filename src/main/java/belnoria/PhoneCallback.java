package belnoria;

public interface PhoneCallback {
	public void setNote(int version, String response);
}
