/*
 * MIDlet entry point that builds the AppController and shows the city picker on first start.
 */
package belnoria;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Belnoria extends MIDlet {

	private boolean paused = false;
	private AppController controller = null;

// constructors

	public Belnoria()	{

	}

// methods

	public String GetVersion() {
		return "2.7.35";
	}

// application lifecycle methods

	public void startApp() {
		// Only pauseApp sets paused, so a resume keeps the existing controller and screen instead
		// of building new ones.
		if ( !paused ) {
			this.controller = new AppController( this );
			this.controller.showCityPicker();
		}
		this.paused = false;
	}

	public void pauseApp() {
		this.paused = true;
	}

	public void destroyApp( boolean unconditional ) {
		hideDisplay();
	}

// public custom methods

	public void Close() {
		hideDisplay();
		notifyDestroyed();
	}

// private custom methods

	private void hideDisplay() {
		// Clearing the current Displayable hides the UI; Close then tells the platform the MIDlet
		// has finished.
		Display display = Display.getDisplay( this );
		display.setCurrent( null );
	}

}
