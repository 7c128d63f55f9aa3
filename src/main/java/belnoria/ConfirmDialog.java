/*
 * A Yes/No form that reports the answer to a ConfirmListener together with the request code given
 * at construction, so one listener can tell several dialogs apart. accept answers in code and
 * calls the listener at once, without the form ever being shown. show makes the form current so
 * the user can decide.
 */
package belnoria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ConfirmDialog implements CommandListener {

	private Command yesCommand = new Command( "Да", Command.OK, 1 );
	private Command noCommand = new Command( "Нет", Command.CANCEL, 2 );

	private Form confirmForm = new Form( "" );

	private ConfirmListener listener = null;
	private int requestCode = 0;

// constructors

	public ConfirmDialog( String title, String text, ConfirmListener listener, int requestCode ) {
		this.confirmForm.setTitle( title );
		this.confirmForm.append( new StringItem( null, text ) );

		this.listener = listener;
		this.requestCode = requestCode;
		this.confirmForm.addCommand( yesCommand );
		this.confirmForm.addCommand( noCommand );
		this.confirmForm.setCommandListener( this );
	}

// public custom methods

	public final void accept( boolean accept ) {
		if ( accept ) {
			this.listener.onConfirmed( requestCode );
		} else {
			this.listener.onCancelled( requestCode );
		}
	}

	public final void show( Display display ) {
		display.setCurrent( this.confirmForm );
	}

// event handlers

	public final void commandAction( Command c, Displayable d ) {
		// Only the dialog's own two commands are mapped; any other command is ignored.
		if ( c == this.yesCommand ) {
			this.listener.onConfirmed( requestCode );
		} else if ( c == this.noCommand ) {
			this.listener.onCancelled( requestCode );
		}
	}

}
