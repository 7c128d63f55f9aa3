/*
 * Shows the orders held in a Vector shared with the caller and lets the user reload them from the
 * server or open one. loadOrders stores the session, redraws the List and raises a confirmation
 * with code 1; onConfirmed for code 1 shows a wait screen, empties the vector and the List, and
 * hands the vector to OrderLoader with this as callback. onSuccess rebuilds the List from the
 * vector, while onFailure shows an alert. Every path ends on orderList when the vector has entries
 * and on emptyForm otherwise. List rows match vector indices because fillList appends one row per
 * element in order.
 */
package belnoria;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

// класс  экрана заказов
// Задача класса - отрисовать экран заказов, загрузить в него данные и
// перейти на следующий нужный экран (или экран подтверждения на вход в список заказов)

public final class OrderListScreen implements CommandListener, ResultHandler, Navigator, ConfirmListener, Marker{

    private Command backCommand   = new Command("Назад", Command.BACK, 0);
    private Command updateCommand = new Command("Обновить", Command.SCREEN, 1);
    private Command selectCommand = new Command("Выбрать", Command.SCREEN, 2);

    private Display display = null; // экран
    private Navigator navigator = null; // контроллер
    /**
     * Filled by OrderLoader in place; the selection handler indexes it with the List's selected
     * index, so the two must stay in step.
     */
    private Vector orders = null; // вектор для хранения списка заказов

    /**
     * Null until loadOrders runs; the title, the reload request and opening an order all read it,
     * so loadOrders must come first.
     */
    private AppContext session = null; // данные текущей сессии

    private List orderList = new List("Список заказов", List.IMPLICIT); // список для хранения заказов
    /**
     * Shown instead of the List when there are no orders, so it carries no select command.
     */
    private Form emptyForm = new Form("Список заказов");

    public OrderListScreen(Display display, Navigator navigator, Vector orders){

        this.display   =  display;
        this.navigator =  navigator;
        this.orders    =  orders;

        orderList.setFitPolicy(Choice.TEXT_WRAP_ON); // задаем политику переноса текста
        orderList.setCommandListener(this); // задаём коммандлисенер
        orderList.addCommand(backCommand);
        orderList.addCommand(updateCommand);
        orderList.addCommand(selectCommand);

        emptyForm.append("Нет ни одного заказа");
        emptyForm.setCommandListener(this);
        emptyForm.addCommand(backCommand);
        emptyForm.addCommand(updateCommand);
    }

    public final void loadOrders(AppContext session){
        this.session = session;

        orderList.setTitle("Список заказов ("+ session.serverSettings.getTitle() + ")");

        fillList();

        // Code 1 routes the answer to onConfirmed or onCancelled below.
        new ConfirmDialog("Вы уверены?", "Подключиться к серверу и запросить список заказов?", this, 1).accept(true);
    }

    // заполнить список с компонентом List
    private void fillList(){

        // Cleared first so repeated calls do not duplicate rows.
        orderList.deleteAll();

        int size = orders.size();
        if (size > 0){
            for (int i=0; i < size; i++){
                Order order = (Order)orders.elementAt(i);
                // One row per order, e.g. from A to B at 150 with state new gives "От:A. До:B. По
                // цене:150 руб. Состояние: new".
                orderList.append("От:"+order.from+". До:"+order.to+". По цене:"+order.price+" руб. Состояние: "+order.state, null);
            }
        }
    }

    /**
     * Used by OrderViewScreen, which gets this as its navigator: 0 returns to the list or empty
     * form, 1 asks to reload; other codes do nothing.
     */
    public final void navigate(int command) {

        if (command == 0){
            if (orders.size() > 0)
                display.setCurrent(orderList);
            else
                display.setCurrent(emptyForm);
        } else if (command == 1){
            new ConfirmDialog("Вы уверены?", "Подключиться к серверу и запросить список заказов?", this, 1).accept(true);
        }
    }

    public final void onConfirmed(int commandCode) {

        if (commandCode == 1){

            // запускаем экран ожидания
            new WaitScreen("Пожалуйста подождите", "Идет загрузка заказов", this, 1).show(display);

            //очищаем содержимое хранилища заказов
            orders.removeAllElements();
            // Both are cleared together so no row can point past the emptied vector while loading.
            orderList.deleteAll();

            // грузим заказы
            OrderLoader orderLoader = new OrderLoader(this);

            // Credentials and host come from the session's server settings; the loader writes
            // results into the same orders vector.
            orderLoader.request(session.serverSettings.getLogin(),
                             session.serverSettings.getPassword(),
                             session.serverSettings.getHost(),
                             orders);

        }
    }

    public final void onCancelled(int commandCode) {
        // при отмене показываем список заказов или форму без заказов
        if (commandCode == 1){
            if (orders.size() > 0)
                display.setCurrent(orderList);
            else
                display.setCurrent(emptyForm);
        }
    }

    public final void onSuccess() {

        fillList(); // заполняем наш список данными

        // переключаем на экран списка заказов
        if (orders.size() > 0)
            display.setCurrent(orderList);
        else
            display.setCurrent(emptyForm);
    }

    public final void onFailure(String status) {

        // информируем об ошибке
        Alert alert = new Alert("Ошибка!", "Загрузка не удалась!\n"+status, null, AlertType.ERROR);
        // The alert stays until dismissed, then the display moves to the given screen.
        alert.setTimeout(Alert.FOREVER);

        if (orders.size() > 0)
            display.setCurrent(alert, orderList);
        else
            display.setCurrent(alert, emptyForm);
    }

    public final void commandAction(Command command, Displayable displayable) {

        if (command == backCommand){

            // Hands control back to the parent navigator with code 0.
            navigator.navigate(0);

        } else if (command == updateCommand){

             new ConfirmDialog("Вы уверены?", "Подключиться к серверу и запросить список заказов?", this, 1).accept(true);

        } else if (command == List.SELECT_COMMAND || command == selectCommand){

                // Returns -1 when nothing is selected, e.g. on an empty List.
                int index = orderList.getSelectedIndex();

                if (index >= 0){
                    // Safe to index because fillList appended rows in vector order.
                    Order order = (Order)orders.elementAt(index);

                    // Passing this as navigator lets the order screen return here via navigate(0).
                    OrderViewScreen orderScreen = new OrderViewScreen(display, this);
                    orderScreen.showOrder(session, order);
                }
        }
    }
}
