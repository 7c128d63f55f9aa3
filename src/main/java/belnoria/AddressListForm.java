package belnoria;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 *  Управление списком Избранных адресов
 */
public final class AddressListForm implements CommandListener, Navigator, ConfirmListener, Marker, ResponseHandler
{
    // Ссылка на навигатор
    private Navigator navigator = null;

    // Ссылка на дисплей
    private Display display = null;

    // Ссылка на обработчик выбранного адреса
    private Submitter routeHandler = null;
    
    // Ссылка на настройки программы
    private AppContext appContext = null;
    
    // Список избранных адресов
    private Vector addresses = null;

    // Команды
    private Command backCommand     = new Command("Назад", Command.BACK, 0);
    private Command selectCommand   = new Command("Выбрать", Command.SCREEN, 1);
    private Command viewCommand     = new Command("Просмотреть", Command.SCREEN, 2);
    private Command loadCommand     = new Command("Загрузить адреса", Command.SCREEN, 3);

    // Список для отображения избранных адресов
    private List addressList = new List("", List.IMPLICIT);
    
    // Конструктор
    public AddressListForm(Display dp, Navigator nav, Vector addrs, AppContext cxt, Submitter shand)
    {
        navigator = nav;
        display = dp;
        addresses = addrs;
        appContext = cxt;
        routeHandler = shand;

        // Long address names wrap instead of being cut off.
        addressList.setFitPolicy(List.TEXT_WRAP_ON);
        addressList.addCommand(backCommand);
        addressList.addCommand(selectCommand);
        addressList.addCommand(viewCommand);
        addressList.addCommand(loadCommand);
        addressList.setCommandListener(this);
    }

	/**
	 * Подготовка и вывод окна со списком адресов
	 */
    public final void showAddresses(String address) 
    {
        // Выставление заголовка
        addressList.setTitle(this.appContext.serverSettings.getTitle() + " : " + address);

        // Если список адресов не пуст
        if ( addresses.size() > 0 )
        {
            // Заполнение списка адресов
            this.rebuildList();
            
            // Переход к форме с любимыми адресами
            display.setCurrent(addressList);
        }
        else
        {
            // Создание диалога подтверждения
            (new ConfirmDialog("Вы уверены?", "Подключиться к серверу и загрузить " +
            		"список любимых адресов?", this, 1)).accept(true);
    	}
    }
    
    /**
     * Обработчик подтверждения загрузки списка адресов
     */
    public final void onConfirmed(int confirmId) {
    	// 1 is the id of the load dialog. The shared Vector is emptied before the request and
    	// handed to the fetcher as its target, so after an error onError rebuilds from whatever it
    	// holds at that point.
    	if (confirmId == 1)
    	{
            // Создание окна ожидания
            (new WaitScreen("Пожалуйста подождите", "Идет загрузка адресов", this, 1)).show(display);
            
            // Удаление всех данных из списка
            addresses.removeAllElements();

    		// Создание объекта, считывающего список любимых адресов
            (new AddressListFetcher(this)).requestList(appContext.serverSettings.getLogin(),
                    appContext.serverSettings.getPassword(), appContext.serverSettings.getHost(), addresses);    		
    	}
    }

    /**
     * Обработчик отмены загрузки списка адресов
     */
    public final void onCancelled(int cancelId) {
    	// Only the load dialog, id 1, is handled here. The list is shown even if it is still
    	// empty.
    	if (cancelId == 1)
    	{
            // Возврат к списку адресов
    		display.setCurrent(addressList);
    	}
    }

    /**
     * Обработчик завершения загрузки списка адресов
     */
	public final void onDone() {
        // Заполнение списка адресов
        this.rebuildList();
        
        // Переход к форме с любимыми адресами
        display.setCurrent(addressList);
	}
  
    /**
     * Обработчик ошибки загрузки списка адресов
     */
    public final void onError(String err)
    {
        // Заполнение списка адресов тем, что осталось после загрузки
        this.rebuildList();

        // Создание окна ошибки
        Alert alert = new Alert("Ошибка!", "Загрузка любимых адресов не удалась!\n" + err, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, addressList);        
	}

    /**
	 * Заполнение списка с любимыми адресами
     */
    private void rebuildList()
    {
	    // Items are appended in Vector order, so a List index equals the index into addresses. The
	    // view and select commands depend on this.
	    addressList.deleteAll();
	    int size = addresses.size();
	    if ( size > 0 )
	    {
	        for ( int i = 0; i < size; i++ )
	        {
                // Every element must be a CityStorage, or the cast throws.
                CityStorage item = (CityStorage)addresses.elementAt(i);
                addressList.append(item.name, null);
	        }
	    }
    }
    
    
	/**
	 * Переход к текущей форме
	 */
    public final void navigate(int destination)
    {
        // The destination is ignored. Screens opened with this as their navigator always come back
        // to the address list.
        display.setCurrent(addressList);
    }

    /**
	 * Реализация интерфейса CommandListener для команд списка адресов
     */
    public final void commandAction(Command c, Displayable d) 
    {
        // Команда возврата в предыдущее окно
        if ( c == backCommand )
        {
        	navigator.navigate(0);
            return;
        }
        // Команда загрузки списка адресов с сервера
        else if ( c == loadCommand )
        {
            (new ConfirmDialog("Вы уверены?", "Подключиться к серверу и загрузить " +
            		"список любимых адресов?", this, 1)).accept(true);
        }
        // Команда просмотра адреса в форме
        else if ( c == viewCommand )
        {
            // getSelectedIndex returns -1 when the list is empty, so nothing opens then.
            int index = addressList.getSelectedIndex();
            if (index >= 0)
            {
                CityStorage address = (CityStorage)addresses.elementAt(index);
                (new FavoriteObjectScreen(display, this, appContext, routeHandler, address)).show();
            }
        }
        // Команда выбора адреса в списке
        else if ( c == selectCommand || c == List.SELECT_COMMAND )
        {
            // Covers both the menu command and List.SELECT_COMMAND, which an IMPLICIT list fires
            // when an item is activated.
            int index = addressList.getSelectedIndex();
            if (index >= 0)
            {
                CityStorage address = (CityStorage) addresses.elementAt(index);
                routeHandler.submit(address, 0, null, null, null, null);
            }
        }
    }

}
