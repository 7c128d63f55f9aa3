/*
 * Parses a one-line status reply and reports it to an OrderListener. A first character of '1'
 * calls showCancelled, and anything else calls showError with the message. setBuffer or setText
 * must record the outcome before process runs, and only the first line of the body is read.
 */
package belnoria;

public final class SimpleResultParser implements ReplyHandler {

	private String failureText = "";
	private String resultText = "";
	private boolean dataReceived = false;
	private boolean ok = false;
	private StringBuffer responseBody = null;

	private OrderListener callback = null;

// constructors

	public SimpleResultParser( OrderListener callback ) {
		this.callback = callback;
	}

// public custom methods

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
			try {
				// process response
				String firstLine = "";
				if ( data != null && data.length() > 0 ) {
					int bodyLength = data.length();
					StringBuffer buffer = new StringBuffer();
					char c;

					// Copies characters up to the first '\n'. A body with no newline is taken
					// whole, and a leading newline yields an empty line that is reported as a data
					// error.
					for ( int i = 0; i < bodyLength; i++ ) {
						c = data.charAt( i );
						if ( c == '\n' || i == bodyLength - 1 ) {
							if ( c != '\n' && i == bodyLength - 1 ) {
								buffer.append( c ) ;
							}
							break;
						} else {
							buffer.append( c );
						}
					}

					if ( buffer.length() > 0 ) {
						firstLine = PriceRequest.decodeCyrillic( buffer );
					}
				}

				if ( firstLine.length() > 0 ) {
					char resultFlag = firstLine.charAt( 0 );
					if ( resultFlag == '1' ) {
						// result is OK;
						this.ok = true;
					} else {
						// result not OK;
						resultText = firstLine.substring( 2 );
						this.ok = false;
					}
				} else {
					this.ok = false;
					this.resultText = "ошибка данных";
				}
			} catch ( Exception ex ) {
				this.ok = false;
				this.resultText = ex.getMessage();
			}
		}
		// Exactly one callback fires per call.
		if ( this.dataReceived && this.ok ) {
			this.callback.showCancelled();
		} else if ( !this.dataReceived ) {
			this.callback.showError( this.failureText );
		} else if ( !this.ok ) {
			this.callback.showError( this.resultText );
		}
	}

}
