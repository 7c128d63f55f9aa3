package belnoria;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 *  Управление адресом из списка адресов
 */
public final class AddressDetailScreen implements CommandListener, DeleteCallback, ConfirmListener, Marker
{
    // Ссылка на навигатор
    private Navigator navigator = null;

    // Ссылка на дисплей
    private Display display = null;

    // Ссылка на контекст приложения
    private AppContext appContext = null;

    // Ссылка на объект с данным Адреса
    private CityStorage addressItem = null;
    
    // Команды
    private Command backCommand     = new Command("Назад", Command.BACK, 0);
    private Command deleteCommand   = new Command("Удалить", Command.SCREEN, 1);

    // Форма для просмотра адреса
    private Form form = new Form("");
    
    // Конструктор
    public AddressDetailScreen(Display dp, Navigator nav, AppContext cxt, CityStorage address)
    {
        navigator = nav;
        display = dp;
        appContext = cxt;
        addressItem = address;

        // Delete does not act at once. It opens a confirmation whose answer arrives in onConfirmed
        // or onCancelled.
        form.addCommand(backCommand);
        form.addCommand(deleteCommand);
        form.setCommandListener(this);
    }

	/**
	 * Выставление заголовка и отображение окна
	 */
    public final void showAddress() 
    {
        // The title follows the active server settings each time the screen is shown.
        form.setTitle(appContext.serverSettings.getTitle());
        form.append(new StringItem("Любимый адрес : ", addressItem.name));
        display.setCurrent(form);
    }
    
    /**
     * Обработчик подтверждения удаления адреса
     */
    public final void onConfirmed(int confirmId) {
    	// 1 is the id given to the delete ConfirmDialog. Login and password are percent-encoded
    	// for the query string, while the numeric id needs no encoding.
    	if (confirmId == 1)
    	{
            // Создание окна ожидания
            (new WaitScreen("Пожалуйста подождите", "Идет удаление адреса", this, 1)).show(display);

            // Создание объекта для удаления любимого адреса на сервере
            (new HttpFetcher(new ResponseParser(this))).fetch("http://" + appContext.serverSettings.getHost() +
                    "/j.php?" + "t=9" +
                    "&" + "l=" + PriceRequest.percentEncode(appContext.serverSettings.getLogin()) +
                    "&" + "p=" + PriceRequest.percentEncode(appContext.serverSettings.getPassword()) +
                    "&" + "i=" + Integer.toString(addressItem.id));
    	}
    }

    /**
     * Обработчик отмены удаления адреса
     */
    public final void onCancelled(int cancelId) {
        // Возврат к форме адреса
        display.setCurrent(form);
    }
    
    /**
     * DeleteCallback entry point. It navigates with destination 1, whereas the Back command uses
     * 0.
     */
    public final void onBack()
    {
        navigator.navigate(1);
    }
    
    /**
     * Удаление адреса не удалось
     */
    public final void onDeleteFailed(String err) {
        // Создание окна ошибки
        Alert alert = new Alert("Ошибка!", "Удаление адреса не удалась! \n" + err, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        // Returning to the address form after the alert lets the user try the deletion again.
        display.setCurrent(alert, form);        
	}

    /**
	 * Реализация интерфейса CommandListener для кнопок
     */
    public final void commandAction(Command c, Displayable d) 
    {
        // Команда возврата в предыдущее окно
        if ( c == backCommand )
        {
            navigator.navigate(0);
            return;
        }
        // Команда удаления любимого адреса
        else if ( c == deleteCommand )
        {
            (new ConfirmDialog("Вы уверены?", "Удалить любимый адрес?", this, 1)).show(display);
        }
    }
    
}
