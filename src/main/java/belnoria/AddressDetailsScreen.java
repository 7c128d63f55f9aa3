/*
 * Shows one OrderItem on a read-only form: a caption chosen from its kind, its name and, for kind
 * 1 only, any non-empty house, building and entrance. The constructor only wires the Back command.
 * show fills the form and makes it current, and Back hands control to the navigator with code 1.
 */
package belnoria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AddressDetailsScreen implements CommandListener {
	private Display display                 = null;
	private AppContext appContext           = null;
	private OrderItem address               = null;
	private Form form                       = null;
	private Command backCommand             = new Command ("Назад", Command.BACK, 0);
	private Navigator navigator             = null;

	public AddressDetailsScreen(Display display, Navigator navigator, AppContext appContext,
			OrderItem address) {
		form = new Form("");
		this.navigator = navigator;
		this.display = display;
		this.appContext = appContext;
		this.address = address;
	
		form.addCommand(backCommand);

		form.setCommandListener(this);
	}

	public final void show() {
		// The title is read from the server settings each time show runs.
		form.setTitle(appContext.serverSettings.getTitle());
		
		String kind = "";
		// Kind picks the caption: 0 favourite address, 1 street, 2 stop and 3 object. Any other
		// value leaves the caption empty, so the item reads " : " followed by the name.
		switch (address.kind) {
			case 0 :
				kind = "любимый адрес";
				break;
			case 1 :
				kind = "улица";
				break;
			case 2 :
				kind = "остановка";
				break;
			case 3 :
				kind = "объект";
				break;
			default :
				break;
		}

		// Items are appended without clearing the form, so a second call to show adds the same
		// items again below the first set.
		form.append (new StringItem(kind + " : ", address.name));

		// house, building and entrance are shown for street addresses only
		if (address.kind == 1) {
			// Empty or null values are not shown.
			if (address.house != null && address.house.length() > 0) {
				form.append(new StringItem("дом: ", address.house));
			}
			if (address.building != null && address.building.length() > 0) {
				form.append(new StringItem("корпус: ", address.building));
			}
			if (address.entranceName != null && address.entranceName.length() > 0) {
				form.append(new StringItem("подъезд: ", address.entranceName));
			}
		}

		display.setCurrent(form);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			// Code 1 is passed where the other screens here pass 0; the navigator decides what the
			// code means.
			navigator.navigate(1);
		}
	}
}
