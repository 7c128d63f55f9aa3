/*
 * Asks for a contact phone number and, on Next, passes it to PhoneCallback.setNote with the index
 * given at construction. Back calls navigator.navigate(1). The field's label and capacity come
 * from the server settings current at construction, while the title is refreshed on every
 * showForm.
 */
package belnoria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PhoneScreen implements CommandListener {
private Command backCommand = new Command("Назад", Command.BACK, 0);

private Command nextCommand = new Command("Далее", Command.OK, 1);

private Form form = new Form("");

private TextField phoneField;

private Navigator navigator = null;

private Display display = null;

private PhoneCallback phoneCallback = null;

private int index = 0;

private AppContext appContext = null;

public PhoneScreen(Display display, AppContext appContext, Navigator navigator, PhoneCallback phoneCallback, int index) {
  this.display = display;
  this.navigator = navigator;
  this.appContext = appContext;
  this.phoneCallback = phoneCallback;
  this.index = index;
  // The label shows the prefix, so only the rest of the number is typed. Capacity is the
  // configured maximum plus one, e.g. 11 characters for a maximum of 10.
  this.phoneField = new TextField("Номер: " + appContext.serverSettings.getPhonePrefix(), 
      null, (appContext.serverSettings.getPhoneMaxLength()) + 1, TextField.PHONENUMBER);
  this.form.append("Контактный телефон");
  this.form.append(this.phoneField);
  this.form.addCommand(this.backCommand);
  this.form.addCommand(this.nextCommand);
  this.form.setCommandListener(this);
}

public final void showForm(String phone) {
  this.form.setTitle("Контактный телефон (" + this.appContext.serverSettings.getTitle() + ")");
  // Null shows an empty field. A string that is too long or is not a phone number makes setString
  // throw IllegalArgumentException under the size limit and the PHONENUMBER constraint.
  this.phoneField.setString(phone == null ? "" : phone);
  this.display.setCurrent(this.form);
}

public final void commandAction(Command c, Displayable d) {
  if (c == this.backCommand) {
    this.navigator.navigate(1);
    return;
  } 
  if (c == this.nextCommand) {
    // The number is passed as typed, without the prefix shown in the label.
    this.phoneCallback.setNote(this.index, this.phoneField.getString());
    return;
  } 
}}
