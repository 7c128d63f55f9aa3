/*
 * Keeps a route as a Vector of OrderItem points mirrored row by row in an implicit List, plus the
 * order options, and turns them into an OrderScreen once the route passes validation. Each
 * sub-screen it opens gets this object back as navigator and callback, so results return through
 * submit, onConfirmed, onCancelled, onData and setNote, each ending by redisplaying the route list
 * or, when it has no rows, a placeholder form. Point edits change the Vector first and then append
 * or rebuild List rows, keeping both in the same order so a List index selects the matching
 * OrderItem.
 */
package belnoria;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Route editor: keeps the ordered list of route points, the order options (Lux, hourly, phone,
 * comment, an optional date and time) and builds the order. It acts as navigator and callback for
 * every sub-screen it opens.
 */
public final class RouteEditor
                              implements CommandListener,
                                         Navigator,
                                         ConfirmListener,
                                         Submitter,
                                         PhoneCallback,
                                         DataCallback
{
    //! Текущий навигатор экранов
    private Navigator m_navigator;
    //! Кнопка возврата
    private Command m_backCommand       = new Command("Назад", Command.BACK, 0);
    //! Кнопка, инициирующая добавление нового пункта маршрута
    private Command   m_addCommand        = new Command("Добавить", Command.SCREEN, 1);
    //! Кнопка, инициирующая указание класса обслуживания
    private Command   m_luxCommand        = new Command("Люкс", Command.SCREEN, 2);
    //! Кнопка, инициирующая указание дополнительного параметра
    private Command   m_warnCommand        = new Command("Предварительно", Command.SCREEN, 3);
    //! Кнопка, инициирующая указание дополнительного параметра
    private Command   m_hourlyCommand        = new Command("Почасовой", Command.SCREEN, 4);
    //! Кнопка, инициирующая указание дополнительного параметра
    private Command   m_phoneCommand        = new Command("Телефон", Command.SCREEN, 5);
    //! Кнопка, инициирующая указание дополнительного параметра
    private Command   m_commentCommand        = new Command("Комментарий", Command.SCREEN, 6);
    //! Кнопка, инициирующая подтверждение заказа
    private Command   m_orderCommand        = new Command("Заказать", Command.SCREEN, 7);
    //! Кнопка, инициирующая просмотра текущего объекта
    private Command   m_showCurrentCommand      = new Command("Показать текущий", Command.SCREEN, 20);
    //! Кнопка, инициирующая удаление текущей точки маршрута
    private Command   m_deleteCommand      = new Command("Удалить текущий", Command.SCREEN, 21);
    //! Кнопка, инициирующая перемещение точки на одну позицию вверх
    private Command   m_moveUpCommand      = new Command("Вверх", Command.SCREEN, 22);
    //! Кнопка, инициирующая перемещение точки на одну позицию вниз
    private Command   m_moveDownCommand      = new Command("Вниз", Command.SCREEN, 23);
    //! Глобальный дисплей
    private Display m_display = null;
    //! Любимые адреса, передаваемые экрану добавления пункта маршрута
    private Vector m_favorites = null;

    //! Контекст приложения
    private AppContext m_context = null;

    //! Список заданных пунктов маршрута
    private List m_routeList = new List("Пункты маршрута", 
                                     Choice.IMPLICIT);
    //! Пустое информирующее окно
    private Form m_emptyForm = new Form("Пункты маршрута");

    //! Иконка улицы
    private Image m_puzzleIcon = null;
    //! Иконка остановки 
    private Image m_anchorIcon = null;
    //! Иконка объекта
    private Image m_cartIcon   = null;
    //! Иконка избранного
    private Image m_heartIcon  = null;

    /**
     * Date and time delivered through onData; the order is a preorder only when both are non-empty.
     */
    private String m_date = null;
    private String m_time = null;

    //! Выбранные пункты маршрута
    private Vector m_list    = new Vector(5);
    /**
     * True when the order is hourly; onCancelled(2) sets it, onConfirmed(2) clears it, and it
     * decides how many route points the order accepts.
     */
    private boolean      m_hourly  = false;
    /**
     * True for a Lux order; onConfirmed(1) sets it and onCancelled(1) clears it.
     */
    private boolean      m_lux     = false;
    //! Телефон
    private String m_phone   = null;
    //! Комментарий
    private String m_comment   = null;

    public RouteEditor(Navigator navigator, 
                Display display, 
                Vector favorites,
                AppContext context) {
        m_navigator = navigator;
        m_display = display;
        // Kept as passed and handed to every AddressTypeScreen that the Add command opens.
        m_favorites = favorites;
        m_context = context;

        // Загружаем иконки пунктов
        try {
            // If an icon fails to load, the exception is swallowed and that icon and the ones
            // after it stay null, so rows are then appended without an image.
            m_puzzleIcon = Image.createImage("/belnoria/puzzle_16x16.png");
            m_anchorIcon = Image.createImage("/belnoria/anchor_16x16.png");
            m_cartIcon   = Image.createImage("/belnoria/cart_16x16.png");
            m_heartIcon  = Image.createImage("/belnoria/heart_16x16.png");
        }
        catch (Exception e) {
        }

        // Long names wrap instead of being cut off; the list and the placeholder form share this
        // listener, so commandAction has to tell which screen sent a command.
        m_routeList.setFitPolicy(Choice.TEXT_WRAP_ON);
        m_routeList.setCommandListener(this);
        m_routeList.addCommand(m_backCommand);
        m_routeList.addCommand(m_addCommand);
        m_routeList.addCommand(m_luxCommand);
        m_routeList.addCommand(m_hourlyCommand);
        m_routeList.addCommand(m_warnCommand);
        m_routeList.addCommand(m_phoneCommand);
        m_routeList.addCommand(m_commentCommand);
        m_routeList.addCommand(m_orderCommand);
        m_routeList.addCommand(m_showCurrentCommand);
        m_routeList.addCommand(m_deleteCommand);
        m_routeList.addCommand(m_moveUpCommand);
        m_routeList.addCommand(m_moveDownCommand);

        // The placeholder carries only Back and Add; every other command exists only on the route
        // list.
        m_emptyForm.append("Добавьте пункты маршрута (Меню->Добавить). Также задайте параметры заказа");
        m_emptyForm.setCommandListener(this);
        m_emptyForm.addCommand(m_backCommand);
        m_emptyForm.addCommand(m_addCommand);
    }

    public final void refresh() {
        // Entry point for the parent screen; the choice between list and placeholder is made in
        // showCurrentScreen.
        showCurrentScreen();
    }

    private void showCurrentScreen() {
        // The List row count decides the screen, so it must stay in step with m_list; the title is
        // rebuilt on each call so a changed server title shows up.
        if (m_routeList.size() > 0) {
            m_routeList.setTitle("Маршрут (" + m_context.serverSettings.getTitle() + ")");
            m_display.setCurrent(m_routeList);
        }
        else {
            m_emptyForm.setTitle("Маршрут (" + m_context.serverSettings.getTitle() + ")");
            m_display.setCurrent(m_emptyForm);
        }
    }

    //! Реализация Navigator
    public final void navigate(int screen) {
        // Screen 0 hands control back to the parent navigator; every other value, including the 1
        // sent by the Lux and order-type forms, shows the route list directly without refreshing
        // its title.
        if (screen == 0) // Возврат к предыдущему навигатору
            m_navigator.navigate(0);
        else // Список пунктов маршрута
            m_display.setCurrent(m_routeList);
    }
    //! Обработчик даты и времени предварительного заказа
    public final void onData(String date, String time) {
        // Stores the values as given; a null or empty date or time is kept too and simply means
        // the order is not a preorder.
        m_date = date;
        m_time = time;

        showCurrentScreen();
    }
    //! Обработчик телефона и комментария
    public final void setNote(int type, String note) {
        // Type 0 is the phone and type 1 the comment, matching the codes given to PhoneScreen and
        // CommentScreen; any other type changes nothing but still redisplays.
        if (type == 0)
            m_phone = note;
        else
        if (type == 1)
            m_comment = note;

        showCurrentScreen();
    }
    //! Обработчик выбора адреса
    public final void submit(CityStorage address,
                      int kind,
                      String house,
                      String building,
                      String entrance,
                      String entranceName) {

        Image icon = null;
        // Kind 0 is a favorite, 1 a street, 2 a stop and 3 an object, the same mapping that
        // rebuildList and the delete prompt use; any other kind gets a null icon.
        if (kind == 0)
            icon = m_heartIcon;
        else
        if (kind == 1)
            icon = m_puzzleIcon;
        else
        if (kind == 2)
            icon = m_anchorIcon;
        else
        if (kind == 3)
            icon = m_cartIcon;
        
        // The point is appended to m_list and its row to m_routeList at the same index, so both
        // stay aligned.
        m_list.addElement(new OrderItem(kind, 
                                            address.id,
                                            address.name, 
                                            house,
                                            building,
                                            entrance, 
                                            entranceName));
        // Street rows show the name plus " - " and the house when present, e.g. "Name - 12".
        if (kind == 1)
            m_routeList.append(address.name + (house != null ? (" - " + house) : ""), icon);
        else
            m_routeList.append(address.name, icon);

        showCurrentScreen();
    }

    public final void onConfirmed(int type) {
        // Type 1 comes from the Lux form, type 2 from the order-type form when regular is chosen,
        // and type 3 from the delete confirmation opened in commandAction.
        if (type == 1)
            // Был выбран Lux
            m_lux = true;
        else
        if (type == 2) 
            // Обычный заказ
            m_hourly = false;
        else
        if (type == 3) {
            // Удаляем 
            int selectedPoint = m_routeList.getSelectedIndex();
            // The index is read when the dialog answers; with no selection (-1) nothing is
            // removed.
            if (selectedPoint >= 0) {
                m_list.removeElementAt(selectedPoint);

                // After rebuilding, the row before the deleted one is selected, e.g. deleting
                // index 2 selects 1 and deleting index 0 selects the new first row; an emptied
                // route skips this and showCurrentScreen falls back to the placeholder.
                rebuildList();
                if (!m_list.isEmpty())
                    m_routeList.setSelectedIndex((selectedPoint > 0 ? (selectedPoint - 1) : 0), true);
            }
        }
        showCurrentScreen();
    }

    private void rebuildList()
    {
        // Clears every row and re-appends one per OrderItem in Vector order, with the same icon
        // and label rules as submit, so List indices match m_list again after a removal or
        // reorder.
        m_routeList.deleteAll();
        if (!m_list.isEmpty()) {
            // Восстанавливаем 
            OrderItem entry;
            for (Enumeration e = m_list.elements(); e.hasMoreElements();) {
                entry = (OrderItem) e.nextElement();
                Image icon = null;
                if (entry.kind == 0)
                    icon = m_heartIcon;
                else
                if (entry.kind == 1)
                    icon = m_puzzleIcon;
                else
                if (entry.kind == 2)
                    icon = m_anchorIcon;
                else
                if (entry.kind == 3)
                    icon = m_cartIcon;
                if (entry.kind == 1)
                    m_routeList.append(entry.name + (entry.house != null ? (" - " + entry.house) : ""), icon);
                else
                    m_routeList.append(entry.name, icon);
            }
        }    
    }

    /**
     * Type 1 switches Lux off and type 2 marks the order hourly; type 3, a declined delete, only
     * redisplays the current screen.
     */
    public final void onCancelled(int type) {
        if (type == 1)
            // Lux не был выбран
            m_lux = false;
        else
        if (type == 2) 
            // Выбран почасовой заказ
            m_hourly = true;

        showCurrentScreen();
    }
    //! Обработчик действий пользователя
    public final void commandAction(Command c, Displayable d) {
        // Back on either the list or the placeholder returns to the parent navigator with screen
        // 0.
        if (c == m_backCommand) {
            m_navigator.navigate(0);
            return;
        }

        // Selecting a row, or the show-current command, opens a details screen for the OrderItem
        // at the same index; both are accepted only when they come from the route list.
        if (d == m_routeList &&
            (c == List.SELECT_COMMAND ||
            c == m_showCurrentCommand))
        {
            int selectedPoint = m_routeList.getSelectedIndex();
            if (selectedPoint >= 0) {
                AddressDetailsScreen ads = new AddressDetailsScreen(
                    m_display, 
                    this, 
                    m_context, 
                    (OrderItem) m_list.elementAt(selectedPoint));
                ads.show();
            }
            return;
        }

        if (c == m_deleteCommand) {
            // Nothing is deleted here: a ConfirmDialog with code 3 is shown, and the removal
            // happens in onConfirmed(3) if the user agrees.
            int selectedPoint = m_routeList.getSelectedIndex();
            if (selectedPoint >= 0) {
                OrderItem orderItem = 
                    (OrderItem) m_list.elementAt(selectedPoint);

                // The prompt puts the point type before its label, e.g. a street "Name" with house
                // "12" reads "улица Name - 12"; an unknown kind gets no type word.
                String pointType = "";
                switch (orderItem.kind) {
                    case 1:
                        pointType = "улица ";
                        break;
                    case 2:
                        pointType = "остановка ";
                        break;
                    case 3:
                        pointType = "объект ";
                        break;
                    case 0:
                        pointType = "любимый адрес ";
                        break;
                    default: break;
                }

                String itemName = "";
                if (orderItem.kind == 1)
                    itemName = pointType + orderItem.name + 
                    (orderItem.house != null ? (" - " + orderItem.house) : "");
                else
                    itemName = pointType + orderItem.name;

                ConfirmDialog cd = 
                    new ConfirmDialog("Вы уверены?",
                    "Удалить точку маршрута: " + itemName + "?",
                    this,
                    3 );
                cd.show(m_display);
            }
            return;
        }

        if (c == m_moveUpCommand) {
            int selectedPoint = m_routeList.getSelectedIndex();

            // The first row (index 0) and no selection (-1) cannot move up; otherwise the item
            // trades places with its predecessor, e.g. index 2 goes to 1, and the moved row stays
            // selected.
            if (selectedPoint > 0) {
                OrderItem selectedStreet = (OrderItem)
                    m_list.elementAt(selectedPoint);
                m_list.removeElementAt(selectedPoint);
                m_list.insertElementAt(selectedStreet, selectedPoint - 1);

                rebuildList();
                m_routeList.setSelectedIndex((selectedPoint - 1), true);
            }

            return;
        }

        if (c == m_moveDownCommand) {
            int selectedPoint = m_routeList.getSelectedIndex();

            // The last row cannot move down. When the item is second to last, removing it leaves
            // exactly selectedPoint + 1 elements, so it is appended rather than inserted: with
            // three items and index 1 selected, the Vector shrinks to two and the item becomes the
            // third.
            if (selectedPoint < (m_routeList.size() - 1)) {
                OrderItem selectedStreet = (OrderItem)
                    m_list.elementAt(selectedPoint);
                m_list.removeElementAt(selectedPoint);
                if (m_list.size() > (selectedPoint + 1))
                    m_list.insertElementAt(selectedStreet, selectedPoint + 1);
                else
                    m_list.addElement(selectedStreet);

                rebuildList();
                // The moved row stays selected at its new index.
                m_routeList.setSelectedIndex((selectedPoint + 1), true);
            }

            return;
        }

        // Opens the point-type chooser with this object as both navigator and Submitter, so a
        // chosen address comes back through submit.
        if (c == m_addCommand) {
            // Переходим к выбору пункта маршрута
            AddressTypeScreen ast = new AddressTypeScreen(
                                            m_display, 
                                            this,
                                            m_favorites,
                                            m_context,
                                            this,
                                            0,
                                            "");
            ast.show();
            return;
        }

        if (c == m_luxCommand) {
            // Переходим к установке класса обслуживания
            LuxOrderForm lof = new LuxOrderForm(
                        m_display,
                        m_context,
                        this, 
                        this, 
                        1 /* ORDER_TAXI_LUX */ );
            // The form opens with the current Lux flag preselected and answers through onConfirmed
            // or onCancelled with kind 1.
            lof.show(m_lux);
            return;
        }

        if (c == m_hourlyCommand) {
            // Переходим к выбору типа поездки
            OrderTypeForm lotf = new OrderTypeForm(m_display, m_context, this, this, 2 /* ORDER_HOURLY */);
            // Opens with the current hourly flag preselected; the answer arrives as kind 2.
            lotf.show(m_hourly);
            return;
        }

        if (c == m_warnCommand) {
            // Переходим к выбору даты и времени поездки
            OrderDateScreen lod = new OrderDateScreen(m_display,
                                                          m_context,
                                                          this /* curNavigator */,
                                                          this);
            // The chosen date and time return through onData, which stores them and redisplays.
            lod.show();
            return;
        }

        if (c == m_orderCommand) {
            // Проверяем маршрут и переходим к оформлению заказа
            boolean preorder = false;
            // The date and time make a preorder only when both values are non-null and non-empty.
            if (m_date != null && m_time != null)
                if (m_date.length() > 0 && m_time.length() > 0)
                    preorder = true;

            // Checks run in order: an empty route is refused first, then an hourly order with more
            // than one point, then a regular order with fewer than two; e.g. hourly with one point
            // or regular with two points reaches OrderScreen. Each alert stays until dismissed and
            // then returns to the route list.
            Alert noWayAlert = null;
            if (m_list.size() <= 0) {
                // В маршруте 0 пунктов
                noWayAlert = new Alert(
                    "Ошибка!",
                    "Не выбрано ни одного пункта маршрута",
                    null,
                    AlertType.ERROR );
                noWayAlert.setTimeout(Alert.FOREVER);
                m_display.setCurrent(noWayAlert, m_routeList);
                return;
            }
            else if (m_hourly && m_list.size() > 1) {
                // Если задан почасовой заказ, 
                // а в маршруте более одного пункта
                noWayAlert = new Alert(
                    "Ошибка!",
                    "Для почасового заказа необходимо задать только начальный пункт",
                    null,
                    AlertType.ERROR );
                noWayAlert.setTimeout(Alert.FOREVER);
                m_display.setCurrent(noWayAlert, m_routeList);
            }
            else if (m_hourly == false && m_list.size() < 2) {
                // Если задан обычный заказ, 
                // а в маршруте менее двух пунктов
                noWayAlert = new Alert(
                    "Ошибка!",
                    "Необходимо выбрать хотя бы 2 пункта маршрута",
                    null,
                    AlertType.ERROR );
                noWayAlert.setTimeout(Alert.FOREVER);
                m_display.setCurrent(noWayAlert, m_routeList);
            }
            else {
                // OrderScreen receives the m_list Vector itself together with every option,
                // including the preorder flag and the stored date and time.
                OrderScreen os = new OrderScreen(
                    m_display, 
                    this, 
                    m_context,
                    m_list,
                    preorder,
                    m_date,
                    m_time,
                    m_hourly,
                    m_lux,
                    m_phone,
                    m_comment);
                os.showRouteSummary();
            }
            return;
        }


        if (c == m_phoneCommand) {
            // Переходим к вводу телефона
            PhoneScreen ps = new PhoneScreen(m_display, m_context, this, this, 0);
            // The screen was created with type 0, which setNote stores as the phone.
            ps.showForm(null);
            return;
        }

        if (c == m_commentCommand) {
            // Переходим к вводу комментария
            CommentScreen cs = new CommentScreen(m_display, m_context, this, this, 1);
            // Type 1 routes the entered text to setNote as the comment.
            cs.showScreen(null);
            return;
        }
    }
}
