/*
 * Collects a house number, a building and, in mode 0, an entrance for a street chosen earlier, and
 * hands them to the Submitter when Next is pressed. The constructor builds the whole form once,
 * and showWithTitle only retitles and displays it. Back calls navigator.navigate(0). In mode 0 an
 * empty house number is rejected with an error alert; any other mode submits without that check
 * and with empty entrance values.
 */
package belnoria;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AddressForm implements CommandListener {
private Command backCommand = new Command("Назад", Command.BACK, 0);

private Command nextCommand = new Command("Далее", Command.OK, 1);

private Form form = new Form("");

private TextField houseField = new TextField("Дом:", "", 7, TextField.ANY);

private TextField buildingField = new TextField("Корпус:", "", 2, TextField.ANY);

/**
 * Labels in popup order. commandAction turns the selected index into the entrance code, so
 * reordering this array changes the codes sent.
 */
private String[] entranceNames = {
		"1-подъездный дом", "1-ый подъезд", "2-ой подъезд", 
		"3-ий подъезд", "4-ый подъезд", "5-ый подъезд", 
		"6-ой подъезд", "7-ой подъезд", "8-ой подъезд", 
		"9-ый подъезд", "10-ый подъезд", "офис", "частный дом"
};

/**
 * Created only when mode is 0, and commandAction reads it only on that path, so it stays null
 * otherwise.
 */
private ChoiceGroup entranceChoice = null;

private Display display = null;

private Navigator navigator = null;

private Submitter submitter = null;

private AppContext appContext = null;

private int mode = 0;

private CityStorage street;

private int kind;

public AddressForm(Display display, AppContext appContext, Navigator navigator, Submitter submitter, int mode, CityStorage street, int kind) {
  this.display = display;
  this.submitter = submitter;
  this.navigator = navigator;
  this.appContext = appContext;
  this.mode = mode;
  this.street = street;
  this.kind = kind;
  this.form.append(new StringItem("Улица", street.name));
  this.form.append(this.houseField);
  this.form.append(this.buildingField);
  if (mode == 0) {
    this.entranceChoice = new ChoiceGroup("Подъезд:", ChoiceGroup.POPUP, this.entranceNames, null);
    this.form.append(this.entranceChoice);
  } 
  this.form.addCommand(this.backCommand);
  this.form.addCommand(this.nextCommand);
  this.form.setCommandListener(this);
}

public final void showWithTitle(String title) {
  this.form.setTitle(this.appContext.serverSettings.getTitle() + " : " + title);
  this.display.setCurrent(this.form);
}

public final void commandAction(Command c, Displayable d) {
  if (c == this.backCommand) {
    this.navigator.navigate(0);
    return;
  } 
  if (c == this.nextCommand) {
    if (this.mode == 0) {
      String house = this.houseField.getString().trim();
      if (house.length() != 0) {
        int entranceIndex = this.entranceChoice.getSelectedIndex();
        String entrance = "";
        // Indices 0 to 10 become their own number as text. Index 0, a single-entrance house, gives
        // "0", and "3-ий подъезд" at index 3 gives "3". Indices 11 and 12 become the office and
        // private-house words.
        if (entranceIndex >= 0 && entranceIndex <= 10) {
          entrance = Integer.toString(entranceIndex);
        } else if (entranceIndex == 11) {
          entrance = "офис";
        } else if (entranceIndex == 12) {
          entrance = "частный дом";
        } 
        // Both the entrance code and its display label from entranceNames are passed on.
        this.submitter.submit(this.street, this.kind, house, this.buildingField.getString().trim(), entrance, this.entranceNames[entranceIndex]);
      } else {
        Alert alert = new Alert("Ошибка!", "Номер дома не может быть пустым", null, AlertType.ERROR);
        // FOREVER keeps the alert up until it is dismissed; the display then returns to this same
        // form, with the entered text still in it.
        alert.setTimeout(Alert.FOREVER);
        this.display.setCurrent(alert, this.form);
      } 
    } else {
      this.submitter.submit(this.street, this.kind, this.houseField.getString(), this.buildingField.getString().trim(), "", "");
    } 
  } 
}}
