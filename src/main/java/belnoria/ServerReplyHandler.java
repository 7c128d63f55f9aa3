/*
 * Turns a raw server reply into a single result or error for a TextListener, and holds the static
 * reader and writer for bracketed settings text. A caller hands over the reply with setBuffer or
 * setText and then calls process. A buffer is scanned for its first non-empty line, which is
 * decoded and split at the first space into a status code and text. A reply given as text is
 * always reported as an error. parseSettings and formatSettings share the [key_value] format.
 */
package belnoria;

public class ServerReplyHandler implements ReplyHandler {

	private String replyText                = "";
	private boolean hasBuffer               = false;
	private StringBuffer buffer             = null;
	private String result                   = "";
	private boolean success                 = false;
	/**
	 * This default stays in use when no non-empty line is found in the buffer.
	 */
	private String errorMessage             = "не удалось получить понятный ответ от сервера";
	private TextListener listener           = null;

	public ServerReplyHandler (TextListener listener) {
		this.listener = listener;
	}

	/**
	 * Whichever setter was called last decides how process treats the reply.
	 */
	public final void setBuffer (StringBuffer buffer) {
		this.buffer = buffer;
		hasBuffer = true;
	}

	public final void setText (String reply) {
		hasBuffer = false;
		replyText = reply;
	}

	public final void process () {
		if (hasBuffer) {
			if (buffer != null && buffer.length () > 0) {
			
				int bufferLength = buffer.length ();
				StringBuffer line = new StringBuffer ();
				String msg = "";

				// the first non-empty line holds "<code> <text>"
				for (int i = 0; i < bufferLength; ++i)  {
					char symbol = buffer.charAt (i);
					// Carriage returns are skipped, so CRLF line endings behave like LF; a last
					// character that is one still ends the line.
					if (symbol != '\r' || i == bufferLength - 1) {
						if (symbol == '\n' || i == bufferLength - 1) {
							if (symbol != '\n' && symbol != '\r' && i == bufferLength - 1) {
								line.append (symbol);
							}

							if (line.length () > 0) {
								try {
									msg = PriceRequest.decodeCyrillic (line);
									String code = "";
									int idx = msg.indexOf (' ');
									// If there is no space (idx -1) or the line starts with one
									// (idx 0), this block is skipped and success and errorMessage
									// keep their values. For example, "1 42" gives result "42", "0
									// busy" gives error "busy", and "7 x" gives "unknown code".
									if (idx > 0 && idx < msg.length ()) {
										code = msg.substring (0, idx);
										if (code.equals ("1")) {
											result = msg.substring (idx + 1);
											success = true;
										} else if (code.equals ("0")) {
											errorMessage = msg.substring (idx + 1);
											success = false;
										} else {
											errorMessage = "unknown code";
											success = false;
										}
									}
								} catch (Exception e) {
									errorMessage = "Ошибка в процессе парсинга ответа сервера" + e.getMessage ();
									success = false;
								}

								line.setLength (0);
								// Only the first non-empty line is read; any later lines are
								// ignored.
								break;
							}
						} else {
							line.append (symbol);
						}
					}
				}
			} else {
				success = false;
				errorMessage = "Сервер не вернул данные";
			}
		}

		if (hasBuffer && success) {
			listener.onResult (result);
		} else if (!hasBuffer) {
			listener.onError (replyText);
		} else if (!success) {
			listener.onError (errorMessage);
		}
	}

	public ServerReplyHandler () {
	}

	static ServerSettings parseSettings (String data) {
		ServerSettings settings = new ServerSettings ();
		boolean parsingField = false;
		boolean parsingValue = false;
		StringBuffer field = new StringBuffer (3);
		StringBuffer value = new StringBuffer (10);

		// format: [key_value][key_value]...
		for (int i = 0; i < data.length (); ++i)  {
			char symbol = data.charAt (i);
			// A '[' starts a key, a '_' switches to the value, and a ']' stores the pair and
			// clears both buffers. The '_' itself is never kept, so an underscore inside a value
			// is dropped. For example, "[url_h][mln_x]" sets the host to "h" and the phone max
			// length to 10, because "x" does not parse.
			if (symbol == '[') {
				parsingField = true;
				parsingValue = false;
			} else if (symbol == ']')  {
				String fn = field.toString ();
				String vl = value.toString ();

				// Unknown keys are ignored, and keys missing from the text leave whatever a new
				// ServerSettings starts with.
				if (fn.equals ("abc"))      settings.setServerId (vl);
				else if (fn.equals ("nmn")) settings.setTitle (vl);
				else if (fn.equals ("url")) settings.setHost (vl);
				else if (fn.equals ("pfx")) settings.setPhonePrefix (vl);
				else if (fn.equals ("mln"))  {
					// A phone length that fails to parse falls back to 10.
					int maxLength = 10;
					try {
						maxLength = Integer.parseInt (vl);
					} catch(Exception ex) {
						maxLength = 10;
					}
					settings.setPhoneMaxLength (maxLength);
				} else if (fn.equals ("lgn")) settings.setLogin (vl);
				else if (fn.equals ("pwd")) settings.setPassword (vl);

				field.setLength (0);
				value.setLength (0);
			} else if (symbol == '_') {
				parsingField = false;
				parsingValue = true;
			} else  {
				if (parsingField) {
					field.append (symbol);
				} else if (parsingValue) {
					value.append (symbol);
				}
			}
		}

		return settings;
	}

	static String formatSettings (ServerSettings settings) {
		StringBuffer buffer = new StringBuffer (100);

		// Keys are written in a fixed order, each as [key_value], with no escaping. The text reads
		// back unchanged only when no value contains '[', ']' or '_'.
		buffer.append ("[abc_");
		buffer.append (settings.getServerId ());
		buffer.append ("]");
		buffer.append ("[nmn_");
		buffer.append (settings.getTitle ());
		buffer.append ("]");
		buffer.append ("[url_");
		buffer.append (settings.getHost ());
		buffer.append ("]");
		buffer.append ("[pfx_");
		buffer.append (settings.getPhonePrefix ());
		buffer.append ("]");
		buffer.append ("[mln_");
		// For example, a max length of 12 is written as [mln_12], and parseSettings reads it back
		// as 12.
		buffer.append (Integer.toString (settings.getPhoneMaxLength ()));
		buffer.append ("]");
		buffer.append ("[lgn_");
		buffer.append (settings.getLogin ());
		buffer.append ("]");
		buffer.append ("[pwd_");
		buffer.append (settings.getPassword ());
		buffer.append ("]");

		return buffer.toString ();
	}
}
