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

private TextField entranceField = new TextField("Корпус:", "", 2, TextField.ANY);

private String[] entranceNames = {
		"1-подъездный дом", "1-ый подъезд", "2-ой подъезд", 
		"3-ий подъезд", "4-ый подъезд", "5-ый подъезд", 
		"6-ой подъезд", "7-ой подъезд", "8-ой подъезд", 
		"9-ый подъезд", "10-ый подъезд", "офис", "частный дом"
};

private ChoiceGroup entranceChoice = null;

private Display display = null;

private Navigator navigator = null;

private Submitter orderService = null;

private AppContext order = null;

private int mode = 0;

private CityStorage street;

private int cityCode;

public AddressForm(Display display, AppContext order, Navigator navigator, Submitter orderService, int mode, CityStorage street, int cityCode) {
  this.display = display;
  this.orderService = orderService;
  this.navigator = navigator;
  this.order = order;
  this.mode = mode;
  this.street = street;
  this.cityCode = cityCode;
  this.form.append(new StringItem("Улица", street.name));
  this.form.append(this.houseField);
  this.form.append(this.entranceField);
  if (mode == 0) {
    this.entranceChoice = new ChoiceGroup("Подъезд:", ChoiceGroup.POPUP, this.entranceNames, null);
    this.form.append(this.entranceChoice);
  } 
  this.form.addCommand(this.backCommand);
  this.form.addCommand(this.nextCommand);
  this.form.setCommandListener(this);
}

public final void showWithTitle(String title) {
  this.form.setTitle(this.order.serverSettings.getTitle() + " : " + title);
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
        if (entranceIndex >= 0 && entranceIndex <= 10) {
          entrance = Integer.toString(entranceIndex);
        } else if (entranceIndex == 11) {
          entrance = "офис";
        } else if (entranceIndex == 12) {
          entrance = "частный дом";
        } 
        this.orderService.submit(this.street, this.cityCode, house, this.entranceField.getString().trim(), entrance, this.entranceNames[entranceIndex]);
      } else {
        Alert alert = new Alert("Ошибка!", "Номер дома не может быть пустым", null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        this.display.setCurrent(alert, this.form);
      } 
    } else {
      this.orderService.submit(this.street, this.cityCode, this.houseField.getString(), this.entranceField.getString().trim(), "", "");
    } 
  } 
}}
