/*
 * Edits the phone login and key stored in the current city's server settings and can ask the
 * server to send a key by SMS. Save writes the trimmed field values into serverSettings, persists
 * them with CityStorage.saveCity and returns through navigate(0). Get password requires a
 * non-empty phone, confirms with code 1, then onConfirmed shows a wait screen and fetches a t=13
 * request through a ServerReplyHandler bound to this. That handler's outcome arrives in onResult
 * or onError, each showing an alert that returns to the form.
 */
package belnoria;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PhoneAuthScreen implements CommandListener, ItemStateListener, TextListener, ConfirmListener, Marker{

    private Command backCommand = new Command("Назад", Command.BACK, 1);
    private Command saveCommand = new Command("Сохранить", Command.SCREEN, 1);
    private Command getPasswordCommand = new Command("Получить пароль", Command.SCREEN, 2);

    private Navigator navigator;
    private Display display = null; // экран

    private AppContext session; // данные текущей сессии
    private Form form = new Form("Введите данные!");

    private TextField phoneField;
    /**
     * Key input is masked and limited to 10 characters.
     */
    private TextField keyField = new TextField("Ключ", "", 10, TextField.PASSWORD);

    public PhoneAuthScreen(Navigator navigator, Display display, AppContext session){
        this.navigator = navigator;
        this.display   = display;
        this.session   = session;

        // Label shows the city's phone prefix; capacity is the configured maximum plus one, e.g. a
        // maximum of 10 allows 11 characters.
        phoneField  = new TextField("Телефон: " + session.serverSettings.getPhonePrefix(), "", session.serverSettings.getPhoneMaxLength() + 1, TextField.PHONENUMBER);
        // Both fields start from the stored login and password, so saving without edits keeps
        // them.
        phoneField.setString(session.serverSettings.getLogin());
        keyField.setString(session.serverSettings.getPassword());

        form.append(new StringItem("Город:", session.serverSettings.getTitle()));
        form.append(phoneField);
        form.append(keyField);
        form.setCommandListener(this);
        form.addCommand(backCommand);
        form.addCommand(saveCommand);
        form.addCommand(getPasswordCommand);
        form.setItemStateListener(this);
    }

    public final void show(){
        display.setCurrent(form);
    }

    public final void commandAction(Command c, Displayable d) {

        if (c == backCommand){

            navigator.navigate(0);

        } else if (c == saveCommand){

             // Values are set on the settings before saveCity so the stored copy includes them.
             session.serverSettings.setLogin(phoneField.getString().trim());
             session.serverSettings.setPassword(keyField.getString().trim());
             CityStorage.saveCity(session.serverSettings);

             navigator.navigate(0);

        } else if (c == getPasswordCommand){

             // Trimmed so a phone of only spaces counts as empty and triggers the error alert.
             String phone = phoneField.getString().trim();

             if (phone.length() > 0) {

                 ConfirmDialog cdg = new ConfirmDialog("Вы уверены?", "Отправить запрос?", this, 1);
                 cdg.accept(true);
             }else {
                 Alert alert = new Alert("Ошибка!", "Необходимо ввести номер телефона", null, AlertType.ERROR);
                 alert.setTimeout(Alert.FOREVER);
                 display.setCurrent(alert, form);
             }
        }
    }

    /**
     * Registered as item listener but reacts to no changes.
     */
    public final void itemStateChanged(Item item) {
    }

    // пользователь нажал OK
    public final void onConfirmed(int commandCode){

        if (commandCode == 1){ // запрос пароля

            // отобразить waitscreen и коллбэк на себя
            // и в процессе работы сделать выполнение запроса

            WaitScreen ws = new WaitScreen("Пожалуйста подождите", "Идет выполнение запроса", this, 0);
            ws.show(display);

            // делаем запрос на сервер
            ServerReplyHandler serverReplyHandler = new ServerReplyHandler(this);

            // Read again at confirm time with the same trimming as the empty check.
            String phone    = phoneField.getString().trim();

            // запрос на получение пароля по номеру телефона

            String host = session.serverSettings.getHost();
            // The request carries only the percent-encoded phone as l; no key is sent.
            String url = "http://"+host+"/j.php?t=13&"+
                         "l="+PriceRequest.percentEncode(phone);

            HttpFetcher request = new HttpFetcher(serverReplyHandler);
            request.fetch(url);
        }
    }

    /**
     * Any cancel, whatever the code, returns to the form.
     */
    public final void onCancelled(int commandCode){

        display.setCurrent(form);
    }

    // позитивное сообщение
    public final void onResult(String message){
        // The server message is followed by an instruction to enter the SMS key in the Key field.
        Alert alert = new Alert("Внимание!",
                                message+" Введите в поле 'Ключ' пароль, пришедшией в SMS",
                                null,
                                AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, form);
    }

    // негативное сообщение
    public final void onError(String message){
        Alert alert = new Alert("Ошибка!", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, form);
    }
}
