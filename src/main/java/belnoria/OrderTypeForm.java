/*
 * Shows a form choosing between a regular and an hourly order and reports the choice to a
 * ConfirmListener with kind 2. show titles the form with the server title, preselects the option
 * matching the current hourly flag and displays it. Next confirms for the regular option and
 * cancels for the hourly one, and Back asks the navigator for screen 1.
 */
package belnoria;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class OrderTypeForm implements CommandListener {

    private Command m_backCommand = new Command("Назад", Command.BACK, 0);
    private Command m_nextCommand = new Command("Далее", Command.OK, 1);

    //! Форма редактирования типа заказа
    private Form       m_form       = new Form("");
    //! Выбор типа заказа
    private ChoiceGroup m_typeChoice = new ChoiceGroup("Тип заказа:", Choice.EXCLUSIVE, new String[] {
                                                        "Обычный", "Почасовой" }, null);

    //! Навигатор экранов
    private Navigator    m_navigator = null;
    //! Глобальный дисплей
    private Display   m_display   = null;
    //! Обработчик выбора типа заказа
    private ConfirmListener m_callback  = null;
    //! Код типа заказа
    private int m_kind = 0;
    //! Контекст приложения
    private AppContext m_context = null;

    public OrderTypeForm(Display display, AppContext context, Navigator navigator, ConfirmListener callback, int type) {
        m_display   = display;
        m_navigator = navigator;
        m_context   = context;
        m_callback  = callback;
        // Kind 2 is what RouteEditor reads as the order type: confirm clears its hourly flag and
        // cancel sets it, so "confirmed" here means the regular order.
        m_kind      = 2 /* ORDER_HOURLY */;

        m_form.append(m_typeChoice);
        m_form.addCommand(m_backCommand);
        m_form.addCommand(m_nextCommand);
        m_form.setCommandListener(this);
    }

    public final void show(boolean hourly) {
        m_form.setTitle("Выберите тип заказа (" + m_context.serverSettings.getTitle() + ")");
        // Index 0 is regular and index 1 is hourly, so show(true) preselects hourly.
        if (false == hourly) 
            m_typeChoice.setSelectedIndex(0, true);
        else
            m_typeChoice.setSelectedIndex(1, true);

        m_display.setCurrent(m_form);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == m_backCommand) {
            m_navigator.navigate(1);
            return;
        }
    
        if (c == m_nextCommand) {
            // Regular (index 0) maps to onConfirmed and hourly to onCancelled.
            if (m_typeChoice.getSelectedIndex() == 0)
                // Выбран обычный заказ
                m_callback.onConfirmed(m_kind);
            else
                m_callback.onCancelled(m_kind);
            return;
        }
    }
}
