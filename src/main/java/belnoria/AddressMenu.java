/*
 * Displays one chosen address on a form, labelled by its numeric code, then routes the user
 * onward. show() fills the form and makes it current. commandAction handles the two commands. Back
 * asks the navigator for screen 0. Next either opens an address form prefilled with a street (code
 * 1) or submits the address at once (codes 2 and 3).
 */
package belnoria;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Экран выбранного адреса: показывает тип адреса (улица, остановка, объект) и его название.
 */
public final class AddressMenu implements CommandListener {

    private Command backCommand = new Command("Назад", Command.BACK, 0);
    private Command    nextCommand = new Command("Далее", Command.OK, 1);

    private Navigator listener;
    private Display   display             = null;
    private Submitter submitter = null;
    private AppContext  state           = null;
    private CityStorage         address        = null;
    private int        mode;
    private String     prefilledStreet    = "";

    private Form             form              = new Form("");

    public AddressMenu(Display display, Navigator listener, AppContext state, Submitter submitter,
                       CityStorage address, String prefillStreet, int mode) {
        this.listener = listener;
        this.display  = display;
        this.state    = state;
        this.submitter = submitter;
        this.address  = address;
        this.mode     = mode;
        this.prefilledStreet = prefillStreet;
        this.form.addCommand(backCommand);
        this.form.addCommand(nextCommand);
        this.form.setCommandListener(this);
    }

    /**
     * Показывает тип и название адреса.
     */
    public final void show() {
        form.setTitle(state.serverSettings.getTitle());

        String adr_name = "";
        // Codes 1, 2 and 3 map to street, stop and object. Any other code leaves the label empty,
        // so the item reads just " : " before the name.
        switch(address.code) {
            case 1:
                adr_name = "улица";
                break;
            case 2:
                adr_name = "остановка";
                break;
            case 3:
                adr_name = "объект";
                break;
            default:
                break;
        }
        form.append(new StringItem(adr_name + " : ", address.name));
        display.setCurrent(form);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            // Screen 0 is the id that AppController.navigate handles by showing the main menu.
            listener.navigate(0);
        } else if (c == nextCommand) {
            // For codes outside 1 to 3, Next does nothing.
            if(address.code == 1) {
                AddressForm af = new AddressForm(display, state, listener, submitter, mode, address, address.code);
                af.showWithTitle(prefilledStreet);
            } else if (address.code == 2 || address.code == 3) {
                // A stop or object is submitted as it is, with the four remaining fields passed as
                // empty strings.
                submitter.submit(address, address.code, "", "", "", "");
            }
        }
    }
}
