/*
 * Runs one address search and lets the user act on its results. confirmConnect records the search
 * letters and the title text, then asks for confirmation. onConfirmed shows a wait screen, builds
 * the type filter and starts an AddressFetcher, which is given the shared addresses vector. onDone
 * and onError either turn that vector into list rows or show an alert. Rows are appended in vector
 * order, so a list index is also a vector index. Select opens an AddressForm for streets or
 * submits stops and objects at once, and View opens an AddressMenu.
 */
package belnoria;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class AddressSearchScreen implements 
	CommandListener, Navigator, ConfirmListener, Marker, ResponseHandler {

	private Display display                 = null;
	private AppContext appContext           = null;
	private List addressList                = new List ("", List.IMPLICIT);
	private Vector addresses                = new Vector ();
	private Command backCommand             = new Command ("Назад", Command.BACK, 0);
	private Command selectCommand           = new Command ("Выбрать", Command.SCREEN, 1);
	private Command viewCommand             = new Command ("Просмотреть", Command.SCREEN, 2);
	private Navigator navigator             = null;
	private Submitter router                = null;
	/**
	 * One flag per type; index i stands for type number i+1 in the request.
	 */
	private boolean[] selectedTypes         = null;
	/**
	 * Passed unchanged to AddressForm and AddressMenu.
	 */
	private int mode                        = 0;
	private String addressName              = "";
	private String letters                  = "";

	public AddressSearchScreen (Display display, Navigator navigator, Vector addresses,
			AppContext appContext, Submitter router, int mode, boolean[] selectedTypes) {
		this.navigator = navigator;
		this.display = display;
		this.addresses = addresses;
		this.appContext = appContext;
		this.router = router;
		this.mode = mode;
		this.selectedTypes = selectedTypes;

		addressList.setFitPolicy (Choice.TEXT_WRAP_ON);
		addressList.addCommand (backCommand);
		addressList.addCommand (selectCommand);
		addressList.addCommand (viewCommand);
		addressList.setCommandListener (this);
	}

	// выяснение, надо ли высылать запрос на выделение адреса. Если надо, то через диалог 
	public final void confirmConnect (final String name, final String letters) {
		// Both values are kept for onConfirmed and for the titles of the screens opened later.
		this.letters = letters;
		addressName = name;

		addressList.setTitle (appContext.serverSettings.getTitle () + " : " + addressName);

		// Request id 1 is the value that onConfirmed and onCancelled test for.
		ConfirmDialog dlg = new ConfirmDialog (
			"Вы уверены?", 
			"Подключиться к серверу и загрузить список адресов?", 
			this, 1);
		dlg.accept (true);
	}

	public final void onConfirmed (int reqId) {
		if (reqId == 1) {
			WaitScreen waiter = new WaitScreen (
					"Пожалуйста подождите", "Идет загрузка адресов", this, 1);
			waiter.show (display);
			// The vector is emptied before the fetch, so rows from an earlier search are not kept;
			// the fetcher receives this same vector.
			addresses.removeAllElements ();

			String str = "";
			// Builds a dot-separated list of the selected type numbers. For example, flags {true,
			// false, true} give "1.3.", which becomes "1.3" once the trailing dot is cut.
			for (int i = 0; i < selectedTypes.length; ++i) {
				if (selectedTypes [i]) {
					str = str + Integer.toString (i + 1) + ".";
				}
			}

			// With no type selected the string stays empty and is sent as is. A single type such
			// as "2." has length 2, so it is also cut, to "2".
			if (str.length () > 1) {
				if (str.charAt (str.length () - 1) == '.') {
					str = str.substring (0, str.length () - 1);
				}
			}

			// объект загрузки адресов . . . 
			AddressFetcher fetcher = new AddressFetcher (this);
			fetcher.requestAddresses (
					appContext.serverSettings.getLogin (),
					appContext.serverSettings.getPassword (),
					appContext.serverSettings.getHost (),
					letters, 
					str, 
					addresses
			);
		}
	}

	public final void onCancelled (int reqId) {
		if (reqId == 1) {
			display.setCurrent (addressList);
		}
	}

	public final void onDone () {
		addressList.deleteAll ();

		int count = addresses.size ();
		CityStorage address = null;
		Image streetImage = null;
		Image stopImage = null;
		Image objectImage = null;

		// If any image fails to load, that image and the ones after it stay null, and their rows
		// then show text only.
		try {
			streetImage = Image.createImage ("/belnoria/puzzle_16x16.png");
			stopImage = Image.createImage ("/belnoria/anchor_16x16.png");
			objectImage = Image.createImage ("/belnoria/cart_16x16.png");
		} catch (Exception e) {
		}

		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				address = (CityStorage) addresses.elementAt (i);
				String prefix = "";
				Image elementImage = null;

				// Codes other than 1, 2 and 3 get no prefix and no icon.
				if (address.code == 1) {
					prefix = "ул.";
					elementImage = streetImage;
				} else if (address.code == 2) {
					prefix = "ост.";
					elementImage = stopImage;
				} else if (address.code == 3) {
					prefix = "";
					elementImage = objectImage;
				}

				addressList.append (prefix + address.name, elementImage);
			}
			
			// The first row is selected so that Select and View have a valid index right after
			// loading.
			addressList.setSelectedIndex (0, true);
		}
		
		display.setCurrent (addressList);
	}

	public final void onError (String text) {
		Alert dlg = new Alert ("Ошибка!", "Загрузка адресов не удалась!\n" + text, 
				null, AlertType.ERROR);
		dlg.setTimeout (Alert.FOREVER);
		// The alert stays until the user dismisses it, and then the list, possibly empty, is shown
		// again.
		display.setCurrent (dlg, addressList);
	}

	/**
	 * The code is ignored; returning here always redisplays the result list.
	 */
	public final void navigate (int code) {
		display.setCurrent (addressList);
	}

	public final void commandAction (Command c, Displayable d) {
		if (c == backCommand) {
			navigator.navigate (0);
		} else if (c == selectCommand || c == List.SELECT_COMMAND) {
			int idx = addressList.getSelectedIndex ();
			if (idx >= 0) {
				// Rows were appended in vector order, so the list index is also the vector index.
				CityStorage item = (CityStorage) addresses.elementAt (idx);
				int code = item.code;
				if (code == 1) {
					AddressForm form = new AddressForm (
							display, appContext, this, router, mode, item, code
					);
					form.showWithTitle (addressName);
				} else if (code == 2 || code == 3) {
					// Stops and objects are submitted at once with four empty strings; codes other
					// than 1, 2 and 3 do nothing.
					router.submit (
							item, code, "", "", "", ""
					);
				}
			}
		} else if (c == viewCommand) {
			int idx = addressList.getSelectedIndex ();
			if (idx >= 0) {
				CityStorage item = (CityStorage) addresses.elementAt (idx);
				
				AddressMenu menu = new AddressMenu (
						display, this, appContext, router, item, addressName, mode
				);
				menu.show ();
			}
		}
	}
}
