/*
 * Lets the user choose between typing a new address and picking a favourite one, then opens the
 * matching form with this screen as its navigator. The Vector goes to the favourites list and the
 * mode goes to the new-address form, and both forms receive the same Submitter.
 */
package belnoria;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class AddressTypeScreen implements CommandListener, Navigator {

	private Command backCommand = new Command( "Назад", Command.BACK, 0 );
	private Command nextCommand = new Command( "Далее", Command.OK, 1 );

	private Navigator navigator = null;

	private Display display = null;
	private Submitter submitter = null;
	private AppContext settings = null;

	private Vector addresses = null;
	private int mode;
	private String address = "";

	private List typeList = null;

// constructors

	public AddressTypeScreen( Display display, Navigator navigator, Vector addresses, AppContext settings, Submitter submitter, int mode, String address ) {
		this.display = display;
		this.navigator = navigator;
		this.addresses = addresses;
		this.settings = settings;
		this.submitter = submitter;
		this.mode = mode;
		this.address = address;

		Image iconHeart = null;
		Image iconHouse = null;
		// If a load throws, any later load is skipped and the icon stays null, which List accepts,
		// so the entries show without that image.
		try {
			iconHeart = Image.createImage( "/belnoria/heart_16x16.png" );
			iconHouse = Image.createImage( "/belnoria/house_16x16.png" );
		} catch ( Exception ex ) {
		}

		// Entry order drives the switch below: index 0 is manual entry and index 1 is the
		// favourites.
		typeList = new List( "", List.IMPLICIT, new String[]{ "Ввести адрес", "Любимый адрес" }, new Image[]{ iconHouse, iconHeart } );

		typeList.addCommand( backCommand );
		typeList.addCommand( nextCommand );
		typeList.setCommandListener( this );
	}

// methods

	public final void show() {
		typeList.setTitle( settings.serverSettings.getTitle() + " : " + address );
		display.setCurrent( typeList );
	}

	public final void navigate( int direction ) {
		// Every direction simply re-shows the choice list.
		display.setCurrent( typeList );
	}

	public final void commandAction( Command c, Displayable d ) {
		if ( c == this.backCommand ) {
			navigator.navigate( 1 );
		} else if ( c == this.nextCommand || c == List.SELECT_COMMAND ) {
			int i = typeList.getSelectedIndex();
			// An index of -1, meaning no selection, matches no case and does nothing.
			switch ( i ) {
				case 0:
					NewAddressForm form = new NewAddressForm ( display, this, settings, submitter, mode );
					form.showFor( address );
					break;
				case 1:
					AddressListForm addressList = new AddressListForm( display, this, addresses, settings, submitter );
					addressList.showAddresses( address );
					break;
			}
		}
	}

}
