/*
 * Shows a summary of a taxi order and drives it through two confirmation steps to the server. The
 * summary form lists the city, phone, contact, preorder time, trip type, each route point by kind,
 * and the comment. Its price command opens a ConfirmDialog with caller id 1; on confirmation a
 * PriceRequest is sent, and the price it returns comes back through confirmOrder. confirmOrder
 * opens a second dialog with caller id 2, and confirming that one sends the order through
 * ServerClient. onConfirmed and onCancelled tell the two steps apart only by these ids, and errors
 * show an alert that returns to the summary form.
 */
package belnoria;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class OrderScreen
    implements
        CommandListener,
        ErrorHandler, 
        ConfirmListener,
        PriceResultListener,
        Marker
{
    // commands
    
    private Command backCommand = new Command("Назад", Command.BACK, 0);
    /**
     * Has the same label as backCommand but is added only to the success form, and commandAction
     * sends it to navigate(0) where back goes to navigate(1).
     */
    private Command closeCommand = new Command("Назад", Command.BACK, 0);
    private Command priceCommand = new Command("Стоимость", Command.OK, 1);
    
    // local resources
    
    private Display display = null;
    private Navigator navigator = null;
    private AppContext session = null;
    
    // temp data
    
    private Vector route = null;
    /**
     * Built once per screen; showRouteSummary appends to it, and alerts and cancelled price
     * dialogs return to it.
     */
    private Form routeForm = new Form("Вы выбрали маршрут");
    
    private boolean preorder = false;
    private String date = "";
    private String time = "";
    private boolean hourly = false;
    private boolean lux = false;
    private String contact = "";
    private String comment = "";
    
    /**
     * Only stores the order data and wires the commands; nothing is displayed until
     * showRouteSummary is called.
     */
    public OrderScreen(
        Display display,
        Navigator navigator,
        AppContext session,
        Vector route,
        boolean preorder,
        String date,
        String time,
        boolean hourly,
        boolean lux,
        String contact,
        String comment
    ) {
        this.display = display;
        this.navigator = navigator;
        this.session = session;
        this.route = route;
        this.preorder = preorder;
        this.date = date;
        this.time = time;
        this.lux = lux;
        this.hourly = hourly;
        this.contact = contact;
        this.comment = comment;
        
        routeForm.addCommand(backCommand);
        routeForm.addCommand(priceCommand);
        
        routeForm.setCommandListener(this);
    }
    
    public final void showRouteSummary() {
        // For a null or empty route nothing is appended and the current screen is left as it is.
        if ((route != null) && (route.size() > 0)) {
            // Items are appended, so each further call adds another copy of the summary to the
            // same form.
            routeForm.append(new StringItem("Город:", session.serverSettings.getTitle()));
            routeForm.append(new StringItem("Телефон:", session.serverSettings.getLogin()));
            if ((contact != null) && (contact.length() > 0)) {
                routeForm.append(new StringItem("Контакт:", contact));
            }
            if (preorder) {
                routeForm.append(new StringItem("Предварительный заказ на:", date + " " + time));
            }
            // For example hourly true and lux true give "почасовой заказ (люкс)", while both false
            // give "по маршруту".
            routeForm.append(new StringItem("Тип поездки:", (hourly ? "почасовой заказ" : "по маршруту") + (lux ? " (люкс)" : "")));
            
            Enumeration routeElements = route.elements();
            OrderItem item = null;
            // Points are numbered from 1 in route order, the same numbering PriceRequest uses in
            // its point parameter names.
            int pointNum = 1;
            String p = "";
            StringItem strItem = null;
            while (routeElements.hasMoreElements()) {
                item = (OrderItem)routeElements.nextElement();
                strItem = null;
                p = Integer.toString(pointNum);
                
                if (item.kind == 0) {
                    strItem = new StringItem(p + ":", "любимое место - " + item.name);
                } else if (item.kind == 1) {
                    // The building part appears only when building is non-empty, so building must
                    // not be null for a street point.
                    String strLabel = (item.building.length() > 0 ? ", корпус " + item.building : "");
                    strItem = new StringItem(p + ":", "улица " + item.name + ", дом " + item.house + strLabel + ", " + item.entranceName);
                } else if (item.kind == 2) {
                    strItem = new StringItem(p + ":", "остановка " + item.name);
                } else if (item.kind == 3) {
                    strItem = new StringItem(p + ":", "объект " + item.name);
                }
                
                routeForm.append(strItem);
                pointNum++;
            }
            
            if ((comment != null) && (comment.length() > 0)) {
                routeForm.append(new StringItem("Комментарий:", comment));
            }
            
            display.setCurrent(routeForm);
        }
    }
    
    // confirm commands
    
    public final void onConfirmed(int caller) {
        // Caller 1 is the price dialog opened from priceCommand; caller 2 is the order dialog
        // opened in confirmOrder.
        if (caller == 1) {
            WaitScreen wait = new WaitScreen("Пожалуйста подождите", "Идет запрос стоимости", this, 0);
            wait.show(display);
            // This screen is passed in as the listener, so the price reply arrives at confirmOrder
            // or showError.
            PriceRequest priceRequest = new PriceRequest(this);
            // Date and time are joined as "date_HH:MM"; PriceRequest splits this string at its
            // first ':' to build the dt parameter.
            priceRequest.sendPriceRequest(
                session.serverSettings.getLogin(),  
                session.serverSettings.getPassword(),  
                session.serverSettings.getHost(),
                route,
                preorder,
                date + "_" + time,
                lux, hourly
            );
        } else if (caller == 2) {
            WaitScreen wait = new WaitScreen("Пожалуйста подождите", "Идет оформление заказа", this, 0);
            wait.show(display);
            ServerClient serverClient = new ServerClient(this);
            serverClient.sendOrder(
                session.serverSettings.getLogin(),
                session.serverSettings.getPassword(),  
                session.serverSettings.getHost(),
                route,
                preorder,
                date + "_" + time,
                lux,
                hourly,
                contact,
                comment
            );
        }
    }
    
    public final void onCancelled(int caller) {
        // Cancelling the price question returns to the summary, while cancelling the final order
        // leaves through navigate(0).
        if (caller == 1) {
            display.setCurrent(routeForm);
        } else if (caller == 2) {
            navigator.navigate(0);
        }
    }
    
    // price response commands
    
    public final void confirmOrder(int price, String message) {
        // The server's price and message are shown in a dialog, and a confirmation there reaches
        // onConfirmed with caller 2.
        String priceStr = Integer.toString(price);
        String textAlert = 
            "Стоимость поездки составит " + priceStr + " руб."  
            + "\n "
            + message
            + "\n"
            + "Вы хотите подтвердить заказ такси?"
        ;
        
        ConfirmDialog confirmDialog = 
            new ConfirmDialog(
                "Заказать?",
                textAlert,               
                this, 
                2
            )
        ;
        confirmDialog.show(display);
    }
    
    // error commands
    
    public final void showError(String message) {
        Alert alert = 
            new Alert(
                "Ошибка!", 
                "Запрос не смог выполниться!"
                + "\n"
                + message, 
                null, 
                AlertType.ERROR
            );
        // With FOREVER the user must dismiss the alert; the display then returns to routeForm, so
        // the price request can be tried again.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, routeForm);
    }
    
    public final void showOrderPlaced(int price, String message) {
        String priceStr = Integer.toString(price);
        // A new form is built for each call, carrying only closeCommand, which leads to
        // navigate(0).
        Form confForm = new Form("Успешно!");
        String screenText = 
            "Заказ поставлен в очередь\n"
            + "Стоимость поездки " + priceStr + " рублей "
            + "\n"
            + message
        ;
        
        confForm.append(screenText);
        confForm.addCommand(closeCommand);
        confForm.setCommandListener(this);
        
        display.setCurrent(confForm);
    }
    
    public final void reportError(String message) {
        Alert alert = 
            new Alert(
                "Ошибка!", 
                "Запрос не смог выполниться!"
                + "\n"
                + message, 
                null, 
                AlertType.ERROR
            );
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, routeForm);
    }
    
    public final void commandAction(Command cmd, Displayable dis) {
        // This check is separate from the chain below; after back is handled, neither closeCommand
        // nor priceCommand matches, so only navigate(1) runs.
        if (cmd == backCommand) {
            navigator.navigate(1);
        }
        if (cmd == closeCommand) {
            navigator.navigate(0);
        } else if (cmd == priceCommand) {
            // Caller id 1 routes the answer to the price branch of onConfirmed and onCancelled.
            ConfirmDialog confirmDialog = 
                new ConfirmDialog(
                    "Вы уверены?",
                    "Подключиться к серверу и запросить стоимость заказа?", 
                    this, 
                    1
                );
            confirmDialog.accept(true);
        }
    }
}
