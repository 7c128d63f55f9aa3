/*
 * Fetches a list of addresses from the server and parses each reply line of the form "<id> <name>"
 * into a CityStorage appended to a caller-owned Vector. requestList stores the Vector and hands
 * the URL to an HttpFetcher, with this object as reply handler. setBuffer or setText records the
 * outcome before process parses it, and process then reports through exactly one ResponseHandler
 * call.
 */
package belnoria;

import java.util.Vector;

public final class AddressListFetcher implements ReplyHandler {

	private String failureText = "";
	private boolean dataReceived = false;
	private StringBuffer responseBody = null;
	private Vector addresses = null;
	private boolean success = false;
	private boolean ok = true;
	private String errorMessage = "";

	private ResponseHandler callback = null;

// constructors

	public AddressListFetcher( ResponseHandler callback ) {
		this.callback = callback;
	}

// public custom methods

	public final void requestList( String login, String password, String host, Vector list ) {
		this.addresses = list;

		String url = "http://" + host + "/j.php?" +
			"t=1" + "&" +
			"l=" + PriceRequest.percentEncode( login ) + "&" +
			"p=" + PriceRequest.percentEncode( password );

		HttpFetcher request = new HttpFetcher( this );
		request.fetch( url );
	}

	public final void setBuffer( StringBuffer buffer ) {
		this.dataReceived = true;
		this.responseBody = buffer;
	}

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

				// Lines split on '\n'. The final character closes the last line, and empty lines
				// are skipped.
				for ( int i = 0; i < bodyLength; i++ ) {
					c = data.charAt( i );
					if ( c == '\n' || i == bodyLength - 1 ) {
						if ( c != '\n' && i == bodyLength - 1 ) {
							buffer.append( c ) ;
						}
						if ( buffer.length() > 0 ) {
							try {
								String result = PriceRequest.decodeCyrillic( buffer );
								int separator;
								// The id is everything before the first space and the name is
								// everything after it, so "5 Minsk" gives id 5 and name "Minsk".
								// Lines with no space, or starting with one, are ignored, and a
								// non-numeric id throws, dropping the line.
								if ( ( separator = result.indexOf( ' ' ) ) > 0 && separator < result.length() ) {
									String code = result.substring( 0, separator );
									String name = result.substring( separator + 1 );
									int id = Integer.parseInt( code );
									// Id 0 marks a server error whose text is the rest of the
									// line. Parsing stops there, and items already appended stay
									// in the Vector.
									if ( id == 0 ) {
										this.ok = false;
										error = name;
										break;
									} else {
										addresses.addElement( new CityStorage( id, name ) );
									}
								}
							} catch ( Exception ex ) {
							}
							buffer.setLength( 0 );
						}
					} else {
						buffer.append( c );
					}
				}
				if ( !this.ok ) {
					this.success = false;
					this.errorMessage = error;
				} else {
					// An error-free reply that leaves the Vector empty still counts as a failure.
					if ( addresses.size() > 0 ) {
						this.success = true;
					} else {
						this.success = false;
						this.errorMessage = "Список адресов не задан";
					}
				}
			} else {
				this.success = false;
				this.errorMessage = "Сервер не вернул данные";
			}
		}
		// Exactly one callback fires per call, chosen by whether a body arrived and whether
		// parsing succeeded.
		if ( this.dataReceived && this.success ) {
			this.callback.onDone();
		} else if ( !this.dataReceived ) {
			this.callback.onError( this.failureText );
		} else if ( !this.success ) {
			this.callback.onError( this.errorMessage );
		}
	}

}
