/*
 * Builds and drives the main menu of the taxi client and keeps track of the active city. The
 * constructor loads the stored city list, merges it with a built-in table of default servers, and
 * places the active city into the shared AppContext. Every screen opened from the menu gets that
 * context, and several screens also share the controller's favorites and orders vectors. Menu
 * choices, confirmation dialogs and city selection all come back here through commandAction,
 * onConfirmed, onCancelled, onResponse and navigate. Each of these either opens another screen or
 * returns to the main list.
 */
package belnoria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
  * AppController.java
  * ------------------
  * Главный контроллер приложения: главное меню, выбор города и диалоги подтверждения.
  * Реализует CommandListener (команды), ResponseCallback (выбор города),
  * Navigator (навигация между экранами), ConfirmListener (диалоги).
  */
public final class AppController implements CommandListener,
        ResponseCallback,
        Navigator,
        ConfirmListener {

    // ---- GUI компоненты ----
    private Command exitCommand = new Command("Выход", Command.EXIT, 1);
    /**
     * Together with the implicit list's SELECT_COMMAND, this command opens the highlighted menu
     * item.
     */
    private Command okCommand = new Command("Выбрать", Command.SCREEN, 2);
    private Belnoria midlet;
    private Display display        = null;
    private List mainList        = new List("Главное меню", List.IMPLICIT);
    // ---- Данные приложения ----
    private Vector favorites      = new Vector(10);
    /**
     * Kept for the controller's lifetime and handed to each new OrderListScreen, so the same
     * vector object is reused between visits.
     */
    private Vector orders         = new Vector(5);
    // ---- Настройки ----
    private Hashtable cities         = null;
    /**
     * Shared state handed to the screens: the active city's ServerSettings and its id. Both are
     * set in the constructor and changed in onResponse.
     */
    private AppContext context = new AppContext();

    /**
     * Конструктор — инициализация приложения.
     */
    public AppController(Belnoria midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);

        // ---- Строим главное меню ----
        Image img1 = null;
        Image img2 = null;
        Image img3 = null;
        Image img4 = null;
        Image img5 = null;
        Image img6 = null;
        Image img7 = null;

        // If any image fails to load, the rest of the block is skipped and the later icons stay
        // null. The list items are still appended, just without those images.
        try {
            img1 = Image.createImage("/belnoria/order_16x16.png");
            img2 = Image.createImage("/belnoria/info_16x16.png");
            img3 = Image.createImage("/belnoria/heart_16x16.png");
            img4 = Image.createImage("/belnoria/city_16x16.png");
            img5 = Image.createImage("/belnoria/settings_16x16.png");
            img6 = Image.createImage("/belnoria/i_16x16.png");
            img7 = Image.createImage("/belnoria/exit_16x16.png");
        } catch (Exception e) {
            // Иконки не найдены — работаем без них
        }

        // The order of these items defines the indexes 0 to 6 used in commandAction's switch, so
        // the two must change together.
        mainList.append("Заказать такси", img1);
        mainList.append("Состояние заказов", img2);
        mainList.append("Любимые адреса", img3);
        mainList.append("Другой город", img4);
        mainList.append("Настройки", img5);
        mainList.append("О программе", img6);
        mainList.append("Выход", img7);
        mainList.setCommandListener(this);
        mainList.addCommand(exitCommand);
        mainList.addCommand(okCommand);

        // ---- Удаляем RecordStore "settings" ----
        try {
            // The "settings" record store is deleted on every start. A failure, such as the store
            // not existing, is ignored.
            RecordStore.deleteRecordStore("settings");
        } catch (Exception e) {
            // Игнорируем — хранилище может не существовать
        }

        // ---- Загружаем настройки ----
        String activeCity = CityStorage.loadActiveCity();
        // The table maps server ids to ServerSettings. A null result is replaced by an empty table
        // below, so later code can rely on a non-null map.
        cities = CityStorage.loadCities();

        // Если список городов не загружен — начинаем с пустого
        if (cities == null) {
            cities = new Hashtable(10);
        }

        // ---- Встроенные настройки городов ----
        // При совпадении serverId с загруженным — принудительно переносим префикс и длину номера телефона
        Hashtable defaults = new Hashtable(10);
        // Built-in table keyed by server id. Each key equals the entry's own server id, which the
        // merge loops below rely on when they compare keys with getServerId().
        defaults.put("ufa",          new ServerSettings("ufa",          "Уфа",               "cabline.example",             "+7",  10, "", "", -1));
        defaults.put("chel",         new ServerSettings("chel",         "Челябинск",         "chel.cabs.example",           "+7",  10, "", "", -1));
        defaults.put("samara",       new ServerSettings("samara",       "Самара",            "samara.cabs.example",         "+7",  10, "", "", -1));
        defaults.put("nnovgorod",    new ServerSettings("nnovgorod",    "Нижний Новгород",   "nnovgorod.cabs.example",      "+7",  10, "", "", -1));
        defaults.put("kazan",        new ServerSettings("kazan",        "Казань",            "kazan.cabs.example",          "+7",  10, "", "", -1));
        defaults.put("perm",         new ServerSettings("perm",         "Пермь",             "perm.cabs.example",           "+7",  10, "", "", -1));
        defaults.put("spb",          new ServerSettings("spb",          "Санкт-Петербург",   "spb.cabs.example",            "+7",  10, "", "", -1));
        defaults.put("rostov",       new ServerSettings("rostov",       "Ростов-На-Дону",   "rostov.cabs.example",         "+7",  10, "", "", -1));
        defaults.put("sterl",        new ServerSettings("sterl",        "Стерлитамак",       "sterl.cabs.example",          "+7",  10, "", "", -1));
        defaults.put("omsk",         new ServerSettings("omsk",         "Омск",              "omsk.cabs.example",           "+7",  10, "", "", -1));
        defaults.put("orenburg",     new ServerSettings("orenburg",     "Оренбург",          "orenburg.cabs.example",       "+7",  10, "", "", -1));
        defaults.put("ekb",          new ServerSettings("ekb",          "Екатеринбург",      "ekt.cabs.example",            "+7",  10, "", "", -1));
        defaults.put("volgograd",    new ServerSettings("volgograd",    "Волгоград",         "volgograd.cabs.example",      "+7",  10, "", "", -1));
        defaults.put("novosibirsk",  new ServerSettings("novosibirsk",  "Новосибирск",       "novosibirsk.cabs.example",    "+7",  10, "", "", -1));
        defaults.put("krasnodar",    new ServerSettings("krasnodar",    "Краснодар",         "krasnodar.cabs.example",      "+7",  10, "", "", -1));
        defaults.put("almaata",      new ServerSettings("almaata",      "Алма-Ата",          "almaty.cabs.example",         "+77",  9, "", "", -1));
        defaults.put("voronej",      new ServerSettings("voronej",      "Воронеж",           "voronezh.cabs.example",       "+7",  10, "", "", -1));
        defaults.put("krasnoyarsk",  new ServerSettings("krasnoyarsk",  "Красноярск",        "krasnoyarsk.cabs.example",    "+7",  10, "", "", -1));
        defaults.put("saratov",      new ServerSettings("saratov",      "Саратов",           "saratov.cabs.example",        "+7",  10, "", "", -1));
        defaults.put("magnitogorsk", new ServerSettings("magnitogorsk", "Магнитогорск",      "magnitogorsk.cabs.example",   "+7",  10, "", "", -1));
        defaults.put("tolyatti",     new ServerSettings("tolyatti",     "Тольятти",          "tolyatti.cabs.example",       "+7",  10, "", "", -1));
        defaults.put("tomsk",        new ServerSettings("tomsk",        "Томск",             "tomsk.cabs.example",          "+7",  10, "", "", -1));
        defaults.put("yaroslavl",    new ServerSettings("yaroslavl",    "Ярославль",         "yaroslavl.cabs.example",     "+7",  10, "", "", -1));
        defaults.put("tyumen",       new ServerSettings("tyumen",       "Тюмень",            "tyumen.cabs.example",         "+7",  10, "", "", -1));
        defaults.put("ulyanovsk",    new ServerSettings("ulyanovsk",    "Ульяновск",         "ulyanovsk.cabs.example",      "+7",  10, "", "", -1));
        defaults.put("astrakhan",    new ServerSettings("astrakhan",    "Астрахань",         "astrakhan.cabs.example",      "+7",  10, "", "", -1));
        defaults.put("salavat",      new ServerSettings("salavat",      "Салават",           "salavat.cabs.example",        "+7",  10, "", "", -1));
        defaults.put("penza",        new ServerSettings("penza",        "Пенза",             "penza.cabs.example",          "+7",  10, "", "", -1));
        defaults.put("izhevsk",      new ServerSettings("izhevsk",      "Ижевск",            "izhevsk.cabs.example",        "+7",  10, "", "", -1));
        defaults.put("kaliningrad",  new ServerSettings("kaliningrad",  "Калининград",       "kaliningrad.cabs.example",    "+7",  10, "", "", -1));
        defaults.put("razan",        new ServerSettings("razan",        "Рязань",            "razan.cabs.example",          "+7",  10, "", "", -1));
        defaults.put("habarovsk",    new ServerSettings("habarovsk",    "Хабаровск",         "habarovsk.cabs.example",      "+7",  10, "", "", -1));
        defaults.put("murmansk",     new ServerSettings("murmansk",     "Мурманск",          "murmansk.cabs.example",       "+7",  10, "", "", -1));
        defaults.put("lipeck",       new ServerSettings("lipeck",       "Липецк",            "lipeck.cabs.example",         "+7",  10, "", "", -1));

        // ---- Если список городов пуст — заполняем встроенным ----
        if (cities.isEmpty()) {
            // With nothing stored, the defaults table itself becomes the city list and is saved as
            // a whole. The migration loop below then finds no differences.
            cities = defaults;
            CityStorage.saveCities(cities);
        }

        // ---- Принудительно переносим префикс и длину номера телефона для серверов по умолчанию ----
        boolean migrated = false;
        // For every stored city that also has a default entry, the default phone prefix and
        // maximum length overwrite the stored ones. For example, a stored almaata entry with +7
        // and 10 would become +77 and 9. Other fields stay as stored.
        Enumeration cityEnum = cities.elements();
        while (cityEnum.hasMoreElements()) {
            ServerSettings city = (ServerSettings) cityEnum.nextElement();
            String cityId = city.getServerId();
            // Ищем аналогичный сервер в defaults
            if (defaults.containsKey(cityId)) {
                ServerSettings ds = (ServerSettings) defaults.get(cityId);
                // Если префикс или длина номера отличаются от defaults — обновляем и сохраняем
                if (!city.getPhonePrefix().equals(ds.getPhonePrefix())
                        || city.getPhoneMaxLength() != ds.getPhoneMaxLength()) {
                    city.setPhonePrefix(ds.getPhonePrefix());
                    city.setPhoneMaxLength(ds.getPhoneMaxLength());
                    migrated = true;
                }
            }
        }
        // The list is saved again only if at least one entry changed.
        if (migrated) {
            CityStorage.saveCities(cities);
        }

        // ---- Если в defaults есть серверы, которых нет в сохраненном списке — добавляем их ----
        Enumeration defaultEnum = defaults.elements();
        while (defaultEnum.hasMoreElements()) {
            ServerSettings ds = (ServerSettings) defaultEnum.nextElement();
            // Each default missing from the stored list is saved on its own and put into the
            // in-memory table, so newly added defaults reach existing installations.
            if (!cities.containsKey(ds.getServerId())) {
                CityStorage.saveCity(ds);
                cities.put(ds.getServerId(), ds);
            }
        }

        // ---- Активный город ----
        context.serverSettings = null;
        // If the stored active city id is present in the table, that city becomes current.
        if (cities.containsKey(activeCity)) {
            context.serverSettings = (ServerSettings) cities.get(activeCity);
            context.cityId = activeCity;
        } else {
            // Если активный не найден — берем первый из списка
            Enumeration e = cities.elements();
            // Otherwise the first city yielded by the Hashtable enumeration is used, which is not
            // a defined order, and that choice is saved as the new active city. The table cannot
            // be empty here, because every default was merged in above.
            context.serverSettings = (ServerSettings) e.nextElement();
            context.cityId = context.serverSettings.getServerId();
            CityStorage.saveActiveCity(context.cityId);
        }
    }

    /**
     * Показывает главное меню.
     */
    private void showMainMenu() {
        // The title includes the active city's title so the user sees which city the menu works
        // for.
        mainList.setTitle("Главное меню (" +
                context.serverSettings.getTitle() + ")");
        display.setCurrent(mainList);
    }

    /**
     * Показывает выбор города.
     */
    public final void showCityPicker() {
        // The controller is passed in both listener positions, so the picker's navigation and its
        // result both come back to this object.
        CitySelectScreen screen = new CitySelectScreen(display, this, cities, context.cityId, this);
        screen.showList();
    }

    // ========================================================================
    // Обработчики событий
    // ========================================================================

    /**
     * Обработчик результата диалога подтверждения.
     */
    public final void onConfirmed(int dialog) {
        // Dialog ids are chosen by the caller: 1 is the exit question from showExitConfirm and 3
        // is the missing-phone question from onResponse. Id 2 has no action here.
        switch (dialog) {
            case 1: // Подтверждение выхода
                midlet.Close();
                break;
            case 2:
                break;
            case 3: // Номер телефона не задан — открываем настройки
                PhoneAuthScreen pa = new PhoneAuthScreen(this, display, context);
                pa.show();
                break;
        }
    }

    /**
     * Обработчик отмены диалога подтверждения.
     */
    public final void onCancelled(int dialog) {
        // Whatever the dialog, the main list is shown again afterwards. Only a declined settings
        // prompt (3) also moves the highlight back to the first item.
        switch (dialog) {
            case 1: // Отмена выхода — возврат в главное меню
                break;
            case 2:
                break;
            case 3: // Отказ от настроек — возврат в главное меню на первый пункт
                mainList.setSelectedIndex(0, true);
                break;
        }
        display.setCurrent(mainList);
    }

    /**
     * Обработчик выбора города.
     */
    public final void onResponse(ServerSettings s) {
        // Если город сменился — сохраняем
        if (!context.serverSettings.getServerId().equals(s.getServerId())) {
            // A change of city replaces the context, saves the new id and empties the shared
            // favorites vector. Picking the same city again changes none of these.
            context.serverSettings = s;
            context.cityId = s.getServerId();
            CityStorage.saveActiveCity(context.cityId);
            favorites.removeAllElements();
        }

        // Проверяем номер телефона пользователя
        if (s.getLogin().length() == 0) {
            // An empty login means no phone number is set. The user is asked whether to open
            // settings, and the answer arrives in onConfirmed or onCancelled with id 3.
            ConfirmDialog dlg = new ConfirmDialog(
                    "Внимание!", "Номер телефона пользователя не задан. Открыть настройки?", this, 3);
            dlg.show(display);
            return;
        }

        // Всё в порядке — главное меню
        mainList.setSelectedIndex(0, true);
        showMainMenu();
    }

    // ---- Navigator: переход по пунктам меню ----

    public final void navigate(int id) {
        // Id 1 closes the midlet without the exit confirmation. Unknown ids are ignored.
        switch (id) {
            case 0: // Главное меню
                showMainMenu();
                break;
            case 1: // Выход
                midlet.Close();
                break;
            default:
                break;
        }
    }

    private void showExitConfirm() {
        // Uses dialog id 1, which onConfirmed answers by closing the midlet.
        ConfirmDialog dlg = new ConfirmDialog(
                "Подтвердите!",
                "Вы действительно хотите выйти?",
                this, 1);
        dlg.show(display);
    }

    /**
     * Обработчик команд — для главного меню.
     * При нажатии OK/SELECT открывает соответствующий экран.
     */
    public final void commandAction(Command cmd, Displayable source) {
        // Exit запрашивает подтверждение выхода
        if (cmd == exitCommand) {
            // The Exit command always asks for confirmation instead of closing directly.
            showExitConfirm();
            return;
        }

        // Выбор пункта главного меню
        if (source == mainList && (cmd == List.SELECT_COMMAND || cmd == okCommand)) {
            // An implicit list sends SELECT_COMMAND when an item is activated. getSelectedIndex
            // returns -1 when nothing is selected, and that case is ignored.
            int selected = mainList.getSelectedIndex();
            if (selected < 0) return;

            // Each case builds a fresh screen object and shows it. The screens get this controller
            // as their Navigator for returning.
            switch (selected) {
                case 0: {
                    // "Заказать такси"
                    RouteEditor re = new RouteEditor(
                            this, display, favorites, context);
                    re.refresh();
                    break;
                }
                case 1: {
                    // "Состояние заказов"
                    OrderListScreen ss = new OrderListScreen(
                            display, this, orders);
                    ss.loadOrders(context);
                    break;
                }
                case 2: {
                    // "Любимые адреса"
                    AddressListScreen ai = new AddressListScreen(
                            display, this, favorites, context);
                    ai.showAddresses("");
                    break;
                }
                case 3: {
                    // "Другой город"
                    CitySelectScreen cs = new CitySelectScreen(
                            display, this, cities, context.cityId, this);
                    cs.showList();
                    break;
                }
                case 4: {
                    // "Настройки"
                    PhoneAuthScreen pa = new PhoneAuthScreen(
                            this, display, context);
                    pa.show();
                    break;
                }
                case 5: {
                    // "О программе"
                    AboutScreen ai = new AboutScreen(
                            display, this, midlet);
                    ai.showAbout(midlet.GetVersion());
                    break;
                }
                // The last menu item behaves exactly like the Exit command.
                case 6:
                    // "Выход"
                    showExitConfirm();
                    break;
            }
        }
    }
}
