/*
 * Interprets the server's reply to a delete request and reports exactly one outcome to the
 * DeleteCallback per process call: onBack on success, or onDeleteFailed with a message otherwise.
 * setBuffer or setText chooses the mode before process runs. Text mode always counts as a failure
 * and forwards the text as the message.
 */
package belnoria;

public final class ResponseParser implements ReplyHandler {
private DeleteCallback callback = null;
private String plainText = "";
private String message = "";
private StringBuffer responseBuffer = null;
private boolean streamMode = false;
private boolean succeeded = false;

    public ResponseParser(DeleteCallback callback) {
        this.callback = callback;
    }

public final void setBuffer(StringBuffer buffer) {
        this.responseBuffer = buffer;
        this.streamMode = true;
}
public final void setText(String text) {
        this.streamMode = false;
        this.plainText = text;
    }
public final void process() {
        String firstLine;
        if (!streamMode) {
            callback.onDeleteFailed(plainText);
            return;
        }
        try {
            StringBuffer buffer = responseBuffer;
            firstLine = "";
            if (buffer != null && buffer.length() > 0) {
                int length = buffer.length();
                StringBuffer temp = new StringBuffer();
                // only the first line of the reply is used
                for (int i = 0; i < length; i++) {
                    char c = buffer.charAt(i);
                    // Stops at the first newline, which is dropped. If no newline appears, the
                    // last character is kept, so the whole buffer forms the line.
                    if (c != '\n' && i != length - 1) {
                        temp.append(c);
                    } else {
                        if (c != '\n' && i == length - 1) {
                            temp.append(c);
                        }
                        break;
                    }
                }
                if (temp.length() > 0) {
                    firstLine = PriceRequest.decodeCyrillic(temp);
                }
            }
            if (firstLine.length() > 0) {
                // '1' means success, otherwise the error text follows a two-character prefix
                char result = firstLine.charAt(0);
                if (result == '1') {
                    succeeded = true;
                } else {
                    // Skips the result character and one separator, so "0 not found" yields "not
                    // found". A one-character line makes substring throw, and the catch below then
                    // reports the exception message instead.
                    String errorText = firstLine.substring(2);
                    succeeded = false;
                    message = errorText;
                }
            } else {
                succeeded = false;
                // An empty buffer, or a reply that starts with a newline, ends up here.
                message = "ошибка данных";
            }
        } catch (Exception e) {
            succeeded = false;
            message = e.getMessage();
        }
        if (succeeded) {
            callback.onBack();
        } else {
            callback.onDeleteFailed(message);
        }
        
}}
