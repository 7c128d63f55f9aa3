/*
 * Shows the name of one favourite CityStorage object. Next submits it to the router with code 0
 * and null for the four remaining details, and Back returns to the navigator with code 0.
 */
package belnoria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class FavoriteObjectScreen implements CommandListener {
	private Display display                 = null;
	private AppContext appContext           = null;
	private CityStorage item        	= null;
	private Form form                       = null;
	private Command backCommand             = new Command ("Назад", Command.BACK, 0);
	private Command nextCommand             = new Command ("Далее", Command.OK, 1);
	private Navigator navigator             = null;
	private Submitter router                = null;

	public FavoriteObjectScreen (Display display, Navigator navigator, AppContext appContext, 
			Submitter router, CityStorage item) {
		form = new Form ("");
		this.navigator = navigator;
		this.display = display;
		this.appContext = appContext;
		this.router = router;
		this.item = item;
	
		form.addCommand (backCommand);
		form.addCommand (nextCommand);
	
		form.setCommandListener (this);
	}

	public final void show () {
		form.setTitle (appContext.serverSettings.getTitle ());
		// This is appended without clearing the form, so calling show again repeats the item.
		form.append (new StringItem ("Любимый объект : ", item.name));

		display.setCurrent (form);
	}

	public final void commandAction (Command c, Displayable d) {
		if (c == backCommand) {
			navigator.navigate (0);
		} else if (c == nextCommand) {
			// The four detail arguments here are null, whereas AddressSearchScreen passes empty
			// strings in the same positions.
			router.submit (
					item, 0, null, null, null, null
			);
		}
	}
}
