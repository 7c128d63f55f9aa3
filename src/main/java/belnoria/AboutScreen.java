/*
 * Shows the program's version and lets the user check for and download an update. showAbout stores
 * the running version and shows the info form. The check command shows a wait screen and fetches
 * the jad descriptor through a VersionChecker, which reports back through onVersionChecked. That
 * handler compares the two versions and either reports that no update is needed or shows the
 * update form, whose jar and jad commands ask the platform to open the chosen link. showAbout must
 * run before any check result arrives, because the comparison reads currentVersion.
 */
package belnoria;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Класс окна с информацией о системе
 */
public final class AboutScreen implements CommandListener, VersionCheckListener, Marker
{
	// Команды для окна информации о системе
    private Command backCommand         = new Command("Назад", Command.BACK, 0);
    /**
     * Attached only to aboutForm, while backCommand is shared by both forms and is handled the
     * same way whichever form sent it.
     */
    private Command checkUpdateCommand  = new Command("Проверить обновление", Command.OK, 1);

    // Команды для окна обновления системы
    private Command jarCommand          = new Command("jar", Command.SCREEN, 1);
    /**
     * Attached only to updateForm and handled by one shared branch in commandAction, which picks
     * the link by comparing against jarCommand.
     */
    private Command jadCommand          = new Command("jad", Command.SCREEN, 2);

    // Ссылка на навигатор
    private Navigator navigator = null;

    // Ссылка на дисплей
    private Display display = null;

    // Ссылка на экземпляр c главным классом приложения
    private MIDlet midlet = null;

    // Используемая форма
    private Form aboutForm = new Form("О программе");
    /**
     * Rebuilt from scratch on every newer-version result, so repeated checks do not stack items.
     */
    private Form updateForm = new Form("Обновление");

    // Текущая версия программы
    private String currentVersion;

    /**
     * Конструктор
     */
    public AboutScreen(Display dp, Navigator nav, MIDlet l)
    {
    	navigator = nav;
    	display = dp;
    	midlet = l;

    	// Команды окна информации о системе
    	aboutForm.addCommand(backCommand);
    	aboutForm.addCommand(checkUpdateCommand);
    	aboutForm.setCommandListener(this);

    	// Команды окна обновления
    	updateForm.addCommand(backCommand);
    	updateForm.addCommand(jarCommand);
    	updateForm.addCommand(jadCommand);
    	updateForm.setCommandListener(this);
    }

    /**
     * Заполнение и отображение формы с инфо о системе
     */
    public final void showAbout(String version)
    {
    	// Kept for onVersionChecked, which compares it with the fetched version; if it were still
    	// null there, equals would throw.
    	currentVersion = version;

        // Версия
        aboutForm.append("Мобильный пульт такси");
        aboutForm.append(new StringItem("Версия:", version));
        display.setCurrent(aboutForm);
    }

    /**
	* Обработчик команд
    */
    public final void commandAction(Command c, Displayable d) 
    {
    	if (c == backCommand)
    	{
    		// Hands control back to the navigator with destination 0, from either form.
    		navigator.navigate(0);
    	}
    	else if (c == checkUpdateCommand)
    	{
            // Создание окна ожидания
            (new WaitScreen("Пожалуйста подождите", "Идет проверка", this, 1)).show(display);

            // The checker receives the fetched jad body and calls onVersionChecked on this screen;
            // it is created before the fetch starts so it can get the reply.
            VersionChecker checker = new VersionChecker(this);
            (new HttpFetcher(checker)).fetch("http://updates.example/java/BelnoriaOnline.jad");
    	}
    	else if (c == jarCommand || c == jadCommand)
    	{
    		try
    		{
                // jarCommand opens the jar link, any other command here opens the jad link; the
                // midlet is then closed through the Belnoria cast, so the download can run after
                // the program exits.
                midlet.platformRequest((c == jarCommand) 
                		? "http://updates.example/java/BelnoriaOnline.jar"
                		: "http://updates.example/java/BelnoriaOnline.jad");
                ((Belnoria)midlet).Close();
        	}
        	catch (Exception e)
        	{
                // Any exception, from platformRequest or from the cast and Close, lands here and
                // returns the user to aboutForm once the alert is dismissed.
                Alert alert = new Alert("Ошибка!", "Ошибка загрузки обновления", null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, aboutForm);
        	}
    	}
    }

    /**
    * Обработчик завершения проверки версии
    */
    public final void onVersionChecked(boolean isOK, String version)
    {
    	if (isOK)
    	{
    		// Plain string equality decides: "1.0" against "1.0.0" counts as different and offers
    		// an update, even though the numbers may look equal.
    		if (currentVersion.equals(version))
    		{
        		// Создание окна сообщения
                Alert alert = new Alert("Обновление", "Вы используете самую последнюю версию программы", null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, aboutForm);
    		}
    		else
    		{
                updateForm.deleteAll();
                updateForm.append("Мобильный пульт такси");
                updateForm.append(new StringItem("Версия:", currentVersion));
                updateForm.append(new StringItem("Можно обновить до:", version));
                updateForm.append(new StringItem("Выберите в меню тип загрузки обновления:", "Jad или Jar"));
                display.setCurrent(updateForm);
    		}
    	}
    	else
    	{
            // Создание окна ошибки
            Alert alert = new Alert("Ошибка!", "Ошибка во время проверки", null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            // The result is false on a failed fetch or on a jad without a readable version line;
            // the alert then leads back to aboutForm.
            display.setCurrent(alert, aboutForm);        		
    	}
    }

}
