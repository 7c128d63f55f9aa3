package belnoria;

public interface PhoneCallback {
	public void onResult(int version, String response);
}
