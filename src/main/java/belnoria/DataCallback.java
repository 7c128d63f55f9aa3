package belnoria;

public interface DataCallback {
  void onData(String first, String second);
}
