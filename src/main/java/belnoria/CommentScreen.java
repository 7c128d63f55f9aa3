/*
 * Edits a free-text comment of up to 100 characters and, on Next, passes it to
 * PhoneCallback.setNote with the index given at construction. Back calls navigator.navigate(1)
 * without saving. Each showScreen call refreshes the title from the current server settings and
 * loads the prior text.
 */
package belnoria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class CommentScreen implements CommandListener {
private Command backCommand = new Command("Назад", Command.BACK, 0);

private Command nextCommand = new Command("Далее", Command.OK, 1);

private TextBox commentBox = new TextBox("", "", 100, TextField.ANY);

private Navigator navigator = null;

private Display display = null;

private PhoneCallback commentCallback = null;

private int index = 0;

private AppContext appContext = null;

public CommentScreen(Display display, AppContext appContext, Navigator navigator, PhoneCallback commentCallback, int index) {
  this.display = display;
  this.navigator = navigator;
  this.appContext = appContext;
  this.commentCallback = commentCallback;
  this.index = index;
  this.commentBox.addCommand(this.backCommand);
  this.commentBox.addCommand(this.nextCommand);
  this.commentBox.setCommandListener(this);
}

public final void showScreen(String comment) {
  this.commentBox.setTitle("Комментарий (" + this.appContext.serverSettings.getTitle() + ")");
  // A null comment shows as an empty box. The text must fit the 100-character limit, as
  // TextBox.setString throws IllegalArgumentException otherwise.
  this.commentBox.setString(comment == null ? "" : comment);
  this.display.setCurrent(this.commentBox);
}

public final void commandAction(Command c, Displayable d) {
  if (c == this.backCommand) {
    this.navigator.navigate(1);
    return;
  } 
  if (c == this.nextCommand) {
    // The text is passed as entered, without trimming.
    this.commentCallback.setNote(this.index, this.commentBox.getString());
    return;
  } 
}}
