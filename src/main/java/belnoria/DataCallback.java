/*
 * Declares one callback that receives a date and a time as strings.
 */
package belnoria;

public interface DataCallback {
  void onData(String date, String time);
}
