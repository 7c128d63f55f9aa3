/*
 * Asks whether an order is a preorder and for its date and time, then reports the choice through
 * DataCallback.onData. When "Да" is checked, Next sends a zero-padded "yyyy-MM-dd" date and
 * "HH:mm" time; otherwise it sends two nulls. show resets the date to the current time and puts
 * the city title into the form title. navigate ignores its argument and only shows the form again,
 * which lets the screen reached after Next return here. Back calls navigate(1) on the outer
 * navigator.
 */
package belnoria;

import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class OrderDateScreen implements CommandListener, Navigator {

  private Command backCommand = new Command("Назад",Command.BACK,0);
  private Command nextCommand = new Command("Далее",Command.OK,1);

  private Form form = new Form("");
  private DateField dateField = new DateField("Выберите дату",DateField.DATE_TIME);
  /**
   * A MULTIPLE group with a single option works as a checkbox; its flags fit in a one-element
   * array.
   */
  private ChoiceGroup preorderChoice = new ChoiceGroup("Предварительный заказ?",ChoiceGroup.MULTIPLE,new String[] {"Да"},null);

  private Navigator navigator = null;
  private Display display = null;
  private DataCallback submitter = null;

  private AppContext user = null;

  public OrderDateScreen(Display display, AppContext user, Navigator navigator, DataCallback submitter) {

    this.display = display;
    this.navigator = navigator;
    this.user = user;
    this.submitter = submitter;

    form.append(preorderChoice);
    form.append(dateField);
    form.addCommand(backCommand);
    form.addCommand(nextCommand);
    form.setCommandListener(this);

  }

  public final void show() {

    // The date is reset on every show, so a date picked earlier is not kept.
    dateField.setDate(Calendar.getInstance().getTime());

    form.setTitle("Предварительный заказ ("+user.serverSettings.getTitle()+")");

    display.setCurrent(form);

  }

  /**
   * The where code is not used; any navigate call just redisplays this form with its current
   * selections.
   */
  public final void navigate(int where) {

    display.setCurrent(form);

  }      

  public final void commandAction(Command c, Displayable d) {

    if (c == backCommand) {
      navigator.navigate(1);
    }
    else if (c == nextCommand) {

      boolean oFlags[] = new boolean[1];

      preorderChoice.getSelectedFlags(oFlags);

      if (oFlags[0]) {

        Calendar ddCalendar = Calendar.getInstance();

        ddCalendar.setTime(dateField.getDate());

        int py = ddCalendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so 1 is added to get the calendar month number used in the
        // date string.
        int pm = ddCalendar.get(Calendar.MONTH) + 1;
        int pd = ddCalendar.get(Calendar.DAY_OF_MONTH);

        String pyear = Integer.toString(py);
        // Values below 10 get a leading zero, for example month 3 becomes "03".
        String pmonth = (pm < 10 ? "0"+Integer.toString(pm) : Integer.toString(pm));
        String pday = (pd < 10 ? "0"+Integer.toString(pd) : Integer.toString(pd));

        // HOUR_OF_DAY gives 0 to 23, so hour 9 and minute 5 produce "09:05".
        int ph = ddCalendar.get(Calendar.HOUR_OF_DAY);
        int pmin = ddCalendar.get(Calendar.MINUTE);

        String phour = (ph < 10 ? "0"+Integer.toString(ph) : Integer.toString(ph));
        String pminute = (pmin < 10 ? "0"+Integer.toString(pmin) : Integer.toString(pmin));

        String date = pyear+"-"+pmonth+"-"+pday;
        String time = phour+":"+pminute;

        submitter.onData(date,time);

      }
      else {
      
        // Two nulls tell the submitter that no preorder date was chosen.
        submitter.onData(null,null);

      }

    }

  }

}
