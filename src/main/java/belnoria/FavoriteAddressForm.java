/*
 * Shows a form that summarizes one trip address with the city title and login from the server
 * settings, and lets the user name it and add a comment. The Add command opens a ConfirmDialog
 * with code 1. Confirming shows a wait screen and sends a percent-encoded GET request through
 * HttpFetcher on a background thread, and a StatusReplyHandler bound to this form handles the
 * reply. Cancel and onCancelled call navigate(2), onBack calls navigate(1), and onDeleteFailed
 * shows an error alert that returns to the form.
 */
package belnoria;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FavoriteAddressForm implements CommandListener, DeleteCallback, ConfirmListener, Marker {
  private Command cancelCommand = new Command("Отменить",Command.CANCEL,0);
  private Command addCommand = new Command("Добавить",Command.OK,1);
  private Display display = null;
  private Navigator navigator = null;
  private OrderItem trip;
  private AppContext user;
  private Form form = new Form("Добавляем любимый адрес");
  private TextField nameField = new TextField("Название:","",20,TextField.ANY);
  private TextField commentField = new TextField("Комментарий:","",20,TextField.ANY);

  public FavoriteAddressForm(Display display, Navigator navigator, AppContext user, OrderItem trip) {

    this.display = display;
    this.navigator = navigator;
    this.user = user;
    this.trip = trip;
    form.addCommand(cancelCommand);
    form.addCommand(addCommand);
    form.setCommandListener(this);

  }

  /**
   * Each call appends five more items to the same form, so the summary is built once per call
   * rather than replaced.
   */
  public final void showSummary() {
    
    StringItem addrItem = null;

    // kind: 1 - street address, 2 - stop, 3 - object
    if (trip.kind == 1) {
      // The building part is dropped when building is empty: for house "5" and building "" the
      // text reads "дом 5, " followed by the entrance name.
      addrItem = new StringItem(":","улица "+trip.name+", дом "+trip.house+(trip.building.length() > 0 ? ", корпус "+trip.building : "")+", "+trip.entranceName);
    }
    else if (trip.kind == 2) {
      addrItem = new StringItem(":","остановка "+trip.name);
    }
    else if (trip.kind == 3) {
      addrItem = new StringItem(":","объект "+trip.name);
    }

    form.append(new StringItem("Город:",user.serverSettings.getTitle()));
    form.append(new StringItem("Телефон:",user.serverSettings.getLogin()));
    // Only kinds 1 to 3 create an address item; for any other kind addrItem is still null here,
    // and MIDP's Form.append throws NullPointerException for a null item.
    form.append(addrItem);
    form.append(nameField);
    form.append(commentField);

    display.setCurrent(form);

  }

  /**
   * Only code 1 acts, which is the code commandAction gives the ConfirmDialog; any other code is
   * ignored.
   */
  public final void onConfirmed(int code) {

    if (code == 1) {

      WaitScreen wait = new WaitScreen("Пожалуйста подождите","Идет добавление адреса",this,0);

      wait.show(display);

      StatusReplyHandler replyHandler = new StatusReplyHandler(this);

      String login = user.serverSettings.getLogin();
      String password = user.serverSettings.getPassword();
      String host = user.serverSettings.getHost();

      // Both user fields are trimmed before encoding, so input made only of spaces is sent as an
      // empty value.
      String name = PriceRequest.percentEncode(nameField.getString().trim());
      String comment = PriceRequest.percentEncode(commentField.getString().trim());

      String params = "";

      if (trip.kind == 1) {
        String entrance = PriceRequest.percentEncode(trip.entrance);
        String house = PriceRequest.percentEncode(trip.house);
        String building = PriceRequest.percentEncode(trip.building);
        // Street addresses (kind 1) also send house, building and entrance, while kinds 2 and 3
        // send only the object id with the name and comment; for other kinds params stays empty
        // and the URL ends with "&".
        params = "o="+Integer.toString(trip.objectId)+"&"+"h="+house+"&"+"c="+building+"&"+"e="+entrance+"&"+"n="+name+"&"+"cm="+comment;
      }
      else if (trip.kind == 2 || trip.kind == 3) {
        params = "o="+Integer.toString(trip.objectId)+"&"+"n="+name+"&"+"cm="+comment;
      }

      // The request type is t=7, and the login and password are encoded into the query just like
      // the other values.
      String url = "http://"+host+"/j.php?"+"t=7"+"&"+"l="+PriceRequest.percentEncode(login)+"&"+"p="+PriceRequest.percentEncode(password)+"&"+params;

      HttpFetcher fetcher = new HttpFetcher(replyHandler);

      // fetch returns at once; the reply reaches replyHandler later on the fetcher's own thread.
      fetcher.fetch(url);

    }

  }

  public final void onCancelled(int code) {

    navigator.navigate(2);

  }

  public final void onBack() {

    navigator.navigate(1);

  }

  public final void onDeleteFailed(String reason) {

    // The reason text is added on a new line after the fixed error message.
    Alert alert = new Alert("Ошибка!","Запрос не смог выполниться!\n"+reason,null,AlertType.ERROR);

    alert.setTimeout(Alert.FOREVER);

    // With a FOREVER timeout the alert stays until the user dismisses it, and then the form is
    // shown again with its entered values.
    display.setCurrent(alert,form);

  }

  public final void commandAction(Command c, Displayable d) {

    if (c == cancelCommand) {
      navigator.navigate(2);
    }
    else if (c == addCommand) {

      // Code 1 ties this dialog's answer back to onConfirmed and onCancelled on this object.
      ConfirmDialog dialog = new ConfirmDialog("Вы уверены?","Добавить новый любимый адрес?",this,1);

      dialog.accept(true);

    }

  }

}
