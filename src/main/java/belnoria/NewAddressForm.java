/*
 * Builds the search-entry form: a text field for the first letters of a name and a multiple-choice
 * group for street, stop and object. On Next it reads the letters and the three flags. If at least
 * three characters were typed, it creates a new AddressSearchScreen that shares this form's vector
 * and asks the user to confirm the connection; shorter input gets an alert instead. The form acts
 * as the search screen's navigator, so coming back shows it again.
 */
package belnoria;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Collects the first letters of an address and the address types to search for, then hands off to
 * AddressSearchScreen.
 */
public final class NewAddressForm implements CommandListener, Navigator{
	private Command backCommand                 = new Command ("Назад", Command.BACK, 0);
	private Command nextCommand                 = new Command ("Далее", Command.OK, 1);
	private Form form                           = new Form ("");
	/**
	 * At most 10 characters can be typed, and Next needs at least 3.
	 */
	private TextField nameField                 = new TextField ("Первые буквы названия", "", 10, TextField.ANY);
	private ChoiceGroup typeGroup               = null;
	private Navigator navigator                 = null;
	private Display display                     = null;
	private Submitter router                    = null;
	private AppContext appContext               = null;
	/**
	 * The same vector is reused for every search from this form; AddressSearchScreen clears it
	 * before each fetch.
	 */
	private Vector addresses                    = new Vector ();
	/**
	 * Not used here except to be passed on to each new AddressSearchScreen.
	 */
	private int mode                            = 0;
	/**
	 * Set by showFor; it is used in the title and handed to AddressSearchScreen as the name for
	 * its own title.
	 */
	private String address                      = "";

	public NewAddressForm (Display display, Navigator navigator, AppContext appContext,
			Submitter router, int mode) {
		this.display = display;
		this.navigator = navigator;
		this.appContext = appContext;
		this.router = router;
		this.mode = mode;

		Image streetImage = null;
		Image stopImage = null;
		Image objectImage = null;

		// If an image fails to load, it and the later ones stay null, and the group shows those
		// choices without icons.
		try {
			streetImage = Image.createImage ("/belnoria/puzzle_16x16.png");
			stopImage = Image.createImage ("/belnoria/anchor_16x16.png");
			objectImage = Image.createImage ("/belnoria/cart_16x16.png");
		} catch (Exception e) {
		}

		// Nothing is selected at first, so Next with no box ticked sends an empty type filter.
		typeGroup = new ChoiceGroup (
			"Тип", Choice.MULTIPLE, 
			new String[] {"улица", "остановка", "объект"}, 
			new Image[] {streetImage, stopImage, objectImage}
		);

		form.append (nameField);
		form.append (typeGroup);
		form.addCommand (backCommand);
		form.addCommand (nextCommand);
	
		form.setCommandListener (this);
	}

	public final void showFor (String address) {
		this.address = address;

		// The title is rebuilt on every call, so one form can be reused for different addresses.
		form.setTitle (appContext.serverSettings.getTitle () + " : " + this.address);

		display.setCurrent (form);
	}

	public final void navigate (int code) {
		display.setCurrent (form);
	}

	public final void commandAction (Command c, Displayable d) {
		if (c == backCommand) {
			// The form object persists, so going back keeps the typed letters and ticked boxes for
			// the next visit.
			navigator.navigate (0);
		} else if (c == nextCommand) {
			String name = nameField.getString ();
			// The flag order must match the ChoiceGroup order, because AddressSearchScreen turns
			// index i into type number i+1.
			boolean[] flags = new boolean [3];

			flags [0] = typeGroup.isSelected (0);
			flags [1] = typeGroup.isSelected (1);
			flags [2] = typeGroup.isSelected (2);

			// For example, "ab" triggers the alert and "abc" starts the search. The length counts
			// every character, spaces included.
			if (name.length () >= 3) {
				AddressSearchScreen screen = new AddressSearchScreen (
						display, this, addresses, appContext, router, mode, flags
				);
				screen.confirmConnect (address, name);
			} else {
				Alert dlg = new Alert ("Ошибка!", "Слишком короткая часть адреса", 
						null, AlertType.INFO);
				dlg.setTimeout (Alert.FOREVER);
				// The alert stays until dismissed, and then the form returns with its input
				// intact.
				display.setCurrent (dlg, form);
			}
		}
	}
}
