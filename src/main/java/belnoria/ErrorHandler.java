package belnoria;

public interface ErrorHandler {

	public void reportError( String text );

	public void reportError( int code, String text );

}
