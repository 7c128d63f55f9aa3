/*
 * Shows the login as the phone number, or a "not set" text, and shows only whether a password
 * exists, never its value. Next passes the same ServerSettings object to the callback's
 * onResponse, and Back returns to the navigator with code 0.
 */
package belnoria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ServerInfoScreen implements CommandListener {
	private ResponseCallback settingsSaver  = null;
	private ServerSettings settings         = null;  
	private Display display                 = null;
	private Form form                       = null;
	private Command backCommand             = new Command ("Назад", Command.BACK, 0);
	private Command nextCommand             = new Command ("Далее", Command.OK, 1);
	private Navigator navigator             = null;

	public ServerInfoScreen(Display display, Navigator navigator, ServerSettings settings,
			ResponseCallback settingsSaver) {
		form = new Form("");
		this.navigator = navigator;
		this.display = display;
		this.settings = settings;
		this.settingsSaver = settingsSaver;
	
		form.addCommand(backCommand);
		form.addCommand(nextCommand);
	
		form.setCommandListener(this);
	}

	public final void show () {
		form.setTitle(settings.getTitle());
		// getLogin and getPassword must not return null here, because length() is called on them
		// directly. Items are appended, so each call to show adds them again.
		form.append(new StringItem("Номер телефона: ", (settings.getLogin().length() > 0 ? settings.getLogin() : "не задан")));
		form.append(new StringItem("Ключ: ", "(" + (settings.getPassword().length() > 0 ? "задан" : "не задан") + ")"));

		display.setCurrent(form);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			navigator.navigate(0);
		} else if (c == nextCommand) {
			settingsSaver.onResponse(settings);
		}
	}
}
