/*
 * Requests address entries from the server for the given letters and filter, and turns the
 * line-based reply into CityStorage objects appended to a caller-owned Vector. requestAddresses
 * stores the Vector and hands the built URL to an HttpFetcher, with this object as reply handler.
 * setBuffer or setText must record the outcome before process reads it. process splits the body
 * into lines, treats lines starting with '{' as status and lines starting with '[' as items, then
 * reports through exactly one ResponseHandler call.
 */
package belnoria;

import java.util.Vector;

public final class AddressFetcher implements ReplyHandler {

	private String failureText = "";
	private boolean dataReceived = false;
	private StringBuffer responseBody = null;
	private boolean success = false;
	private boolean accepted = false;
	private String errorText = "";
	private Vector addresses = null;
	private ResponseHandler callback = null;

// constructors

	public AddressFetcher( ResponseHandler callback ) {
		this.callback = callback;
	}

// public custom methods

	public final void requestAddresses( String login, String password, String host, String letters, String filter, Vector list ) {
		// The Vector is shared with the caller and items are only appended to it here, never
		// removed, so the caller must empty it first if it wants only this reply's entries.
		this.addresses = list;
		String encodedLetters = PriceRequest.percentEncode( letters );
		String url = "http://" + host + "/j.php?" +
			"t=6" + "&" +
			"l=" + PriceRequest.percentEncode( login ) + "&" +
			"p=" + PriceRequest.percentEncode( password ) + "&" +
			"w=" + encodedLetters + "&" +
			"f=" + filter;

		HttpFetcher request = new HttpFetcher( this );
		request.fetch( url );
	}

	/**
	 * Marks a body as received; process parses it later.
	 */
	public final void setBuffer( StringBuffer buffer ) {
		this.dataReceived = true;
		this.responseBody = buffer;
	}

	/**
	 * Marks the request as failed without a body; process passes this text to onError unchanged.
	 */
	public final void setText( String text ) {
		this.dataReceived = false;
		this.failureText = text;
	}

	public final void process() {
		if ( this.dataReceived ) {
			StringBuffer data = this.responseBody;
			if ( data != null && data.length() > 0 ) {
				// process response
				int bodyLength = data.length();
				StringBuffer buffer = new StringBuffer();
				char c;
				String error = "";

				// Splits the body on '\n'. The final character also closes a line and is appended
				// first when it is not a newline, so a last line without a trailing newline is
				// still parsed. Empty lines are skipped because the buffer is empty.
				for ( int i = 0; i < bodyLength; i++ ) {
					c = data.charAt( i );
					if ( c == '\n' || i == bodyLength - 1 ) {
						if ( c != '\n' && i == bodyLength - 1 ) {
							buffer.append( c ) ;
						}
						if ( buffer.length() > 0 ) {
							try {
								String result = PriceRequest.decodeCyrillic( buffer );
								// A line made of only '{' makes charAt(1) throw; the outer catch
								// drops that line and parsing continues.
								if ( result.charAt( 0 ) == '{' ) {
									// response
									if ( result.charAt( 1 ) == '1' ) {
										// result is OK;
										accepted = true;
									} else if ( result.charAt( 1 ) == '0' ) {
										// result not OK;
										try {
											int separator;
											// For "{0|bad}" the '}' is at index 6, so the message
											// is substring(3, 6) = "bad". When no '}' lies beyond
											// index 3, the line is ignored and parsing goes on.
											if ( ( separator = result.indexOf( '}' ) ) > 3 ) {
												String text = result.substring( 3, separator );
												error = text;
												accepted = false;
												break;
											}
										} catch ( Exception e ) {
											error = "исключение при анализе ошибки";
											accepted = false;
											break;
										}
									} else {
										accepted = false;
										error = "неизвестный код ответа";
										break;
									}
								} else if ( result.charAt( 0 ) == '[' ) {
									// address item
									try {
										int start;
										int end;
										// An item needs three more '|'-delimited fields after the
										// first '|'. For "[|12|34|Name|" the bars sit at 1, 4, 7
										// and 12, which gives id 12, code 34 and name "Name". A
										// missing bar skips the line, and a non-numeric id or code
										// throws into the empty catch, which drops it.
										start = result.indexOf( '|', 0 );
										end = result.indexOf( '|', start + 1 );
										if ( start >= 0 && end >= 0 ) {
											String idText = result.substring( start + 1, end );
											start = end;
											end = result.indexOf( '|', start + 1 );
											if ( start >= 0 && end >= 0 ) {
												String codeText = result.substring( start + 1, end );
												start = end;
												end = result.indexOf( '|', start + 1 );
												if ( start >= 0 && end >= 0 ) {
													String name = result.substring( start + 1, end );
													int id = Integer.parseInt( idText );
													int code = Integer.parseInt( codeText );
													addresses.addElement( new CityStorage( id, code, name ) );
												}
											}
										}
									} catch ( Exception e ) {
									}
								}
							} catch ( Exception ex ) {
							}
							// A break skips this reset, but the loop is left in that case anyway.
							buffer.setLength( 0 );
						}
					} else {
						buffer.append( c );
					}
				}
				// Success needs an accepting status line and a non-empty Vector, and the count
				// includes any entries the caller already had. Without a '{1' line, the error is
				// the text of a '{0' line, or empty.
				if ( !accepted ) {
					success = false;
					errorText = error;
				} else {
					if ( addresses.size() > 0 ) {
						success = true;
					} else {
						success = false;
						this.errorText = "Список адресов не задан";
					}
				}
			} else {
				this.success = false;
				this.errorText = "Сервер не вернул данные";
			}
		}
		// Exactly one callback fires: onDone, onError with the transport text when no body was
		// recorded, or onError with the parse error.
		if ( this.dataReceived && this.success ) {
			this.callback.onDone();
		} else if ( !this.dataReceived ) {
			this.callback.onError( this.failureText );
		} else if ( !this.success ) {
			this.callback.onError( this.errorText );
		}
	}

}
