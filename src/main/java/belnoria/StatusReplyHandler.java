/*
 * Reads a status reply and reports it to a DeleteCallback: onBack on success, or onDeleteFailed
 * with a message otherwise. Callers set the reply with setBuffer or setText and then call process.
 * Only a buffer is inspected, and the first character of its first line decides the outcome.
 */
package belnoria;

/**
 * Interprets the server's reply to a request that adds a favourite address and reports success
 * or failure to the callback.
 */
public class StatusReplyHandler implements ReplyHandler {

	private String replyText                = "";
	private boolean hasBuffer               = false;
	private boolean success                 = false;
	private String message                  = "";
	private StringBuffer buffer             = null;
	private DeleteCallback callback         = null;

	public StatusReplyHandler (DeleteCallback callback) {
		this.callback = callback;
	}

	public final void setBuffer(StringBuffer buffer) {
		this.buffer = buffer;
		hasBuffer = true;
	}

	public final void setText(String reply) {
		hasBuffer = false;
		replyText = reply;
	}

	public final void process () {
		if (hasBuffer) {
			try {
				String msg = "";

				if (buffer != null && buffer.length () > 0) {
					int bufferLength = buffer.length ();
					StringBuffer line = new StringBuffer ();

					// only the first line of the reply is evaluated
					for (int i = 0; i < bufferLength; ++i) 	{
						char symbol = buffer.charAt (i);
						// The line ends at the first '\n' or at the buffer's last character, which
						// is kept unless it is itself '\n'. A '\r' before the '\n' stays in the
						// line.
						if (symbol == '\n' || i == bufferLength - 1) {
							if (symbol != '\n' && i == bufferLength - 1) {
								line.append (symbol);
							}
							break;
						} else {
							line.append (symbol);
						}
					}

					if (line.length () > 0) {
						msg = PriceRequest.decodeCyrillic (line);
					}
				}

				if (msg.length () > 0) {
					// Only the first character is checked: '1' means success. Anything else fails,
					// and the text after the first two characters becomes the message, so "0 not
					// found" gives "not found".
					char code = msg.charAt (0);

					if (code == '1') {
						success = true;
					} else {
						msg = msg.substring (2);
						success = false;
						message = msg;
					}
				} else {
					success = false;
					message = "ошибка данных";
				}
			} catch (Exception e) {
				// Any exception, including a one-character reply that makes substring(2) throw,
				// ends as a failure with the exception's message.
				success = false;
				message = e.getMessage ();
			}

			if (success) {
				callback.onBack ();
			} else {
				callback.onDeleteFailed (message);
			}
		} else {
			// A reply given as text is passed on unchanged as the failure message.
			callback.onDeleteFailed (replyText);
		}
	}

	public StatusReplyHandler () {
	}
}
