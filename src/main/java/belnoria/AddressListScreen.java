/*
 * Shows the cached addresses as a selectable screen and reloads them from the server on demand.
 * The Vector passed in is shared with AddressListFetcher: onConfirmed(1) clears it and starts a
 * fetch, and onDone or onError rebuild the visible List from it. Several flows go through
 * ConfirmDialog.accept(true), which calls onConfirmed at once without showing the dialog.
 * Selecting an entry opens AddressDetailScreen. submit, reached by passing this screen to
 * NewAddressForm as its Submitter, builds an OrderItem shown in FavoriteAddressForm.
 */
package belnoria;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class AddressListScreen implements CommandListener, Navigator, ConfirmListener, Submitter, Marker, ResponseHandler {

	private Command backCommand = new Command( "Назад", Command.BACK, 0 );
	private Command viewCommand = new Command( "Просмотреть", Command.SCREEN, 2 );
	private Command addCommand = new Command( "Добавить", Command.SCREEN, 2 );
	private Command loadCommand = new Command( "Загрузить адреса", Command.SCREEN, 3 );

	private List addressList = new List ( "", List.IMPLICIT );

	private Navigator navigator = null;

	private Display display = null;
	private AppContext settings = null;

	private Vector addresses = null;

// constructors

	public AddressListScreen( Display display, Navigator navigator, Vector list, AppContext settings ) {
		this.navigator = navigator;
		this.display = display;
		this.addresses = list;
		this.settings = settings;
		this.addressList.setFitPolicy( List.TEXT_WRAP_ON );
		this.addressList.addCommand( this.backCommand );
		this.addressList.addCommand( this.addCommand );
		this.addressList.addCommand( this.viewCommand );
		this.addressList.addCommand( this.loadCommand );
		this.addressList.setCommandListener( this );
	}

// methods

	public final void showAddresses( String location ) {
		this.addressList.setTitle( settings.serverSettings.getTitle() + " : " + location );
		// A non-empty Vector is shown as it is. An empty one starts a server load at once, because
		// accept(true) skips the dialog.
		if ( addresses.size() > 0 ) {
			fillList();
			display.setCurrent( addressList );
		} else {
			ConfirmDialog confirm = new ConfirmDialog( "Вы уверены?", "Подключиться к серверу и загрузить список любимых адресов?", this, 1 );
			confirm.accept( true );
		}
	}

	public final void onConfirmed( int requestCode ) {
		if ( requestCode == 1 ) {
			// The wait screen is shown first; onDone or onError later replace it with the list.
			WaitScreen wait = new WaitScreen( "Пожалуйста подождите", "Идет загрузка адресов", this, 1 );
			wait.show( display );
			// Clearing first stops old entries from mixing with the reply, since the fetcher only
			// appends.
			addresses.removeAllElements();
			AddressListFetcher fetcher = new AddressListFetcher( this );
			fetcher.requestList( settings.serverSettings.getLogin(), settings.serverSettings.getPassword(), settings.serverSettings.getHost(), addresses );
		} else if ( requestCode == 2 ) {
			// Uses mode 0 and this screen as both navigator and submitter; the form starts with an
			// empty address.
			NewAddressForm address = new NewAddressForm( display, this, settings, this, 0 );
			address.showFor( "" );
		}
	}

	public final void onCancelled( int requestCode ) {
		if ( requestCode == 1 ) {
			display.setCurrent( addressList );
		}
	}

	public final void onDone() {
		fillList();
		display.setCurrent( addressList );
	}

	public final void onError( String text ) {
		// The list is rebuilt even on failure, so entries appended before a server error line
		// still show. The alert stays until dismissed, and then addressList becomes current.
		fillList();
		Alert alert = new Alert( "Ошибка!", "Загрузка любимых адресов не удалась!\n" + text, null, AlertType.ERROR );
		alert.setTimeout( Alert.FOREVER );
		display.setCurrent( alert, addressList );
	}

	/**
	 * List positions match Vector indices because entries are appended in Vector order.
	 * commandAction relies on this to map a selection back to its CityStorage, so the Vector must
	 * not change without this running again. Every element must be a CityStorage, or the cast
	 * throws.
	 */
	private void fillList() {
		addressList.deleteAll();
		CityStorage storage;
		int count = addresses.size();
		if ( count > 0 ) {
			for ( int i = 0; i < count; i++ ) {
				storage = (CityStorage) addresses.elementAt( i );
				addressList.append( storage.name, null );
			}
			addressList.setSelectedIndex( 0, true );
		}
	}

	public final void submit( CityStorage storage, int kind, String house, String building, String entrance, String entranceName ) {
		OrderItem item = new OrderItem( kind, storage.id, storage.name, house, building, entrance, entranceName );
		FavoriteAddressForm orderSummary = new FavoriteAddressForm( display, this, settings, item );
		orderSummary.showSummary();
	}

	public final void navigate( int direction ) {
		// Direction 1 starts a reload through onConfirmed(1). The list is then made current
		// whatever the direction was.
		if ( direction == 1 ) {
			ConfirmDialog confirm = new ConfirmDialog( "Вы уверены?", "Подключиться к серверу и загрузить список любимых адресов?", this, 1 );
			confirm.accept( true );
		}
		display.setCurrent( addressList );
	}

	public final void commandAction( Command c, Displayable d ) {
		if ( c == this.backCommand ) {
			navigator.navigate( 0 );
		} else if ( c == this.loadCommand ) {
			ConfirmDialog confirm = new ConfirmDialog( "Вы уверены?", "Подключиться к серверу и загрузить список любимых адресов?", this, 1 );
			confirm.accept( true );
		} else if ( c == viewCommand || c == List.SELECT_COMMAND ) {
			int index = addressList.getSelectedIndex();
			// getSelectedIndex returns -1 on an empty list, and then nothing opens.
			if ( index >= 0 ) {
				CityStorage address = (CityStorage) addresses.elementAt( index );
				AddressDetailScreen details = new AddressDetailScreen( display, this, settings, address );
				details.showAddress();
			}
		} else if ( c == addCommand ) {
			// Request code 2 sends onConfirmed to NewAddressForm instead of a reload.
			ConfirmDialog confirm = new ConfirmDialog( "Вы уверены?", "Подключиться к серверу и загрузить список любимых адресов?", this, 2 );
			confirm.accept( true );
		}
	}

}
