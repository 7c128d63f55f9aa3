/*
 * Lists every configured server by title and login, and lets the user pick one, view its details
 * or exit. The active server is placed first and preselected, and the rest follow in Hashtable
 * enumeration order, which is unspecified. The cities Vector is kept parallel to the list, so a
 * list index maps straight to its ServerSettings. A pick is reported through the ResponseCallback,
 * and exit asks for confirmation first.
 */
package belnoria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class CitySelectScreen implements CommandListener, ConfirmListener {
  private Command exitCommand = new Command("Выход", Command.EXIT, 1);
  
  private Command selectCommand = new Command("Выбрать", Command.SCREEN, 2);
  
  private Command showCommand = new Command("Показать", Command.SCREEN, 2);
  
  private Navigator navigator;
  
  private Display display = null;
  
  private ResponseCallback citySelector;
  
  private List cityList = new List("Выберите город", List.IMPLICIT);
  
  /**
   * Holds entries in the same order as cityList; the constructor fills both together and nothing
   * changes them afterwards.
   */
  private Vector cities = new Vector(10);
  
  public CitySelectScreen(Display display, Navigator navigator, Hashtable cityHash, String activeId, ResponseCallback citySelector) {
    this.navigator = navigator;
    this.display = display;
    this.citySelector = citySelector;
    // activeId must be a key of cityHash, because the result is dereferenced at once.
    ServerSettings activeSettings = (ServerSettings)cityHash.get(activeId);
    this.cities.addElement(activeSettings);
    // Shows the login in parentheses, or a not-configured placeholder when the login is empty,
    // e.g. "Title(user)".
    this.cityList.append(activeSettings.getTitle() + "(" + ((activeSettings.getLogin().length() > 0) ? activeSettings.getLogin() : "не настроено") + ")", null);
    Enumeration enumVal = cityHash.elements();
    while (enumVal.hasMoreElements()) {
      ServerSettings ss = (ServerSettings)enumVal.nextElement();
      // Skips the active entry so it is not listed twice.
      if (!ss.getServerId().equals(activeId)) {
        this.cities.addElement(ss);
        this.cityList.append(ss.getTitle() + "(" + ((ss.getLogin().length() > 0) ? ss.getLogin() : "не настроено") + ")", null);
      } 
    } 
    this.cityList.setSelectedIndex(0, true);
    this.cityList.setCommandListener(this);
    this.cityList.addCommand(this.exitCommand);
    this.cityList.addCommand(this.selectCommand);
    this.cityList.addCommand(this.showCommand);
  }
  
  public final void showList() {
    this.display.setCurrent(this.cityList);
  }
  
  public final void onConfirmed(int id) {
    if (id == 1)
      this.navigator.navigate(1); 
  }
  
  /**
   * Returns to the list for any id, unlike onConfirmed, which acts only on id 1.
   */
  public final void onCancelled(int id) {
    this.display.setCurrent(this.cityList);
  }
  
  public final void commandAction(Command c, Displayable d) {
    if (c == this.exitCommand) {
      ConfirmDialog dialog = new ConfirmDialog("Подтвердите!", 
          "Вы действительно хотите выйти?", this, 1);
      dialog.show(this.display);
    } else if (c == this.selectCommand || (c == List.SELECT_COMMAND && d == this.cityList)) {
      int selectedIndex = this.cityList.getSelectedIndex();
      if (selectedIndex >= 0) {
        ServerSettings selectedSettings = (ServerSettings)this.cities.elementAt(selectedIndex);
        this.citySelector.onResponse(selectedSettings);
      } 
    } else if (c == this.showCommand) {
      int selectedIndex = this.cityList.getSelectedIndex();
      if (selectedIndex >= 0) {
        ServerSettings selectedSettings = (ServerSettings)this.cities.elementAt(selectedIndex);
        ServerInfoScreen screen = new ServerInfoScreen(this.display, this.navigator, selectedSettings, this.citySelector);
        screen.show();
      } 
    } 
  }
}
