/*
 * Shows one order's details and lets the user cancel it on the server. showOrder copies the login,
 * password and host from the current server settings and keeps the order. onConfirmed later builds
 * the cancel request from these, so showOrder must run before a delete is confirmed. Delete asks
 * for confirmation, then shows a wait screen and fetches the cancel URL through HttpFetcher, using
 * a SimpleResultParser bound to this screen. showCancelled and showError are the two outcome
 * screens.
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

public final class OrderViewScreen implements CommandListener, ConfirmListener, OrderListener, Marker {
private Command backCommand = new Command("Назад", Command.BACK, 0);

private Command deleteCommand = new Command("Удалить", Command.SCREEN, 1);

/**
 * A separate command object from backCommand with the same label. It is used only on the success
 * form, so commandAction can tell the two Back presses apart by identity.
 */
private Command doneBackCommand = new Command("Назад", Command.BACK, 0);

private Display display = null;

private Navigator navigator = null;

private String userId = "";

private String password = "";

private String host = "";

private Order trip = null;

private Form orderForm = new Form("Заказ");

public OrderViewScreen(Display display, Navigator navigator) {
  this.display = display;
  this.navigator = navigator;
  this.orderForm.setCommandListener(this);
  this.orderForm.addCommand(this.backCommand);
  this.orderForm.addCommand(this.deleteCommand);
}

public final void showOrder(AppContext appContext, Order trip) {
  this.userId = appContext.serverSettings.getLogin();
  this.password = appContext.serverSettings.getPassword();
  this.host = appContext.serverSettings.getHost();
  this.trip = trip;
  this.orderForm.setTitle("Просмотр заказа (" + appContext.serverSettings.getTitle() + ")");
  this.orderForm.append(new StringItem("Город - ", appContext.serverSettings.getTitle()));
  this.orderForm.append(new StringItem("От - ", trip.from));
  this.orderForm.append(new StringItem("До - ", trip.to));
  this.orderForm.append(new StringItem("Стоимость - ", trip.price));
  this.orderForm.append(new StringItem("Статус - ", trip.state));
  this.display.setCurrent(this.orderForm);
}

public final void showCancelled() {
  // A fresh form is built each time. Its Back leads to navigate(1) instead of returning to the
  // cancelled order.
  Form cancelledForm = new Form("Успешно!");
  cancelledForm.append("Заказ отменен");
  cancelledForm.addCommand(this.doneBackCommand);
  cancelledForm.setCommandListener(this);
  this.display.setCurrent(cancelledForm);
}

public final void showError(String message) {
  Alert alert = new Alert("Ошибка!", "Запрос не смог выполниться!\n" + message, null, AlertType.ERROR);
  alert.setTimeout(Alert.FOREVER);
  // The alert stays until it is dismissed; the order form is then shown again so the user can
  // retry.
  this.display.setCurrent(alert, this.orderForm);
}

public final void onConfirmed(int id) {
  if (id == 1) {
    WaitScreen waitScreen = new WaitScreen("Пожалуйста подождите", "Идет удаление заказа", this, 1);
    waitScreen.show(this.display);
    SimpleResultParser parser = new SimpleResultParser(this);
    // Sends t=5 with the login and password percent-encoded. The order number is appended as it
    // is, e.g. z=42 for order 42.
    String request = "http://" + this.host + "/j.php?" + "t=5" + '&' + "l=" + PriceRequest.percentEncode(this.userId) + '&' + "p=" + PriceRequest.percentEncode(this.password) + '&' + "z=" + this.trip.number;
    HttpFetcher fetcher = new HttpFetcher(parser);
    fetcher.fetch(request);
  } 
}

public final void onCancelled(int id) {
  if (id == 1) {
    this.display.setCurrent(this.orderForm);
  } 
}

public final void commandAction(Command command, Displayable d) {
  if (command == this.backCommand) {
    this.navigator.navigate(0);
    return;
  } 
  if (command == this.doneBackCommand) {
    this.navigator.navigate(1);
    return;
  } 
  if (command == this.deleteCommand) {
    String message = "Вы действительно хотите отменить заказ?";
    ConfirmDialog confirmDialog = new ConfirmDialog("Вы уверены?", message, this, 1);
    confirmDialog.show(this.display);
    return;
  } 
}}
