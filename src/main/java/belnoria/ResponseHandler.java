package belnoria;

/**
 * onDone reports success, and onError reports failure with a message.
 */
public interface ResponseHandler {
  void onDone();
  
  void onError(String message);
}
