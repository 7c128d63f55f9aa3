/*
 * A form showing a title and a message while work is in progress. show makes it current, and
 * whatever screen the caller sets next replaces it.
 */
package belnoria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class WaitScreen implements CommandListener {

	private Command cancelCommand = new Command( "Отменить", Command.CANCEL, 1 );
	private Form waitForm = new Form( "Пожалуйста подождите" );

	private Marker target = null;
	private int requestCode = 0;

// constructors

	public WaitScreen( String title, String text, Marker target, int requestCode ) {
		// Replaces the default title given when the form field was created.
		this.waitForm.setTitle( title );
		this.waitForm.append( text );
		this.target = target;
		this.requestCode = requestCode;
		this.waitForm.setCommandListener( this );
	}

// public custom methods

	public final void show( Display display ) {
		display.setCurrent( this.waitForm );
	}

// event handlers

		public final void commandAction( Command c, Displayable d ) {
		}

	}
