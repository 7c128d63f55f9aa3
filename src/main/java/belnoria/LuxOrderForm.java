/*
 * Shows a two-option form asking whether the order is Lux and reports the answer to a
 * ConfirmListener. show sets the title from the server settings, preselects Yes or No from the
 * current flag and makes the form current. The Next command then calls onConfirmed for Yes or
 * onCancelled for No, both with kind 1, while Back asks the navigator for screen 1.
 */
package belnoria;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LuxOrderForm implements CommandListener {

    private Command m_backCommand = new Command("Назад", Command.BACK, 0);
    private Command m_nextCommand = new Command("Далее", Command.OK, 1);

    //! Форма редактирования типа класса обслуживания
    private Form       m_form       = new Form("");
    //! Выбор класса обслуживания
    private ChoiceGroup m_luxChoice = new ChoiceGroup("Taxi Lux?", Choice.EXCLUSIVE, new String[] {
                                                        "Да", "Нет" }, null);

    //! Навигатор экранов
    private Navigator    m_navigator = null;
    //! Глобальный дисплей
    private Display   m_display   = null;
    //! Обработчик выбора типа класса обслуживания
    private ConfirmListener m_callback  = null;
    //! Код типа действия
    private int m_kind = 0;
    //! Контекст приложения
    private AppContext m_context = null;

    public LuxOrderForm(Display display, AppContext context, Navigator navigator, ConfirmListener callback, int type) {
        m_display   = display;
        m_navigator = navigator;
        m_context   = context;
        m_callback  = callback;
        // The kind passed to the callback is always 1, which RouteEditor treats as the Lux
        // setting: confirm turns it on and cancel turns it off.
        m_kind      = 1 /* ORDER_TAXI_LUX */;

        m_form.append(m_luxChoice);
        m_form.addCommand(m_backCommand);
        m_form.addCommand(m_nextCommand);
        m_form.setCommandListener(this);
    }

    public final void show(boolean lux) {
        m_form.setTitle("Заказ Lux (" + m_context.serverSettings.getTitle() + ")");
        // Index 0 is Yes and index 1 is No, so show(true) preselects Yes.
        if (lux) 
            m_luxChoice.setSelectedIndex(0, true);
        else
            m_luxChoice.setSelectedIndex(1, true);

        m_display.setCurrent(m_form);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == m_backCommand) {
            m_navigator.navigate(1);
            return;
        }
    
        if (c == m_nextCommand) {
            // Index 0 (Yes) confirms; any other selection cancels.
            if (m_luxChoice.getSelectedIndex() == 0)
                // Был выбран Lux
                m_callback.onConfirmed(m_kind);
            else 
                m_callback.onCancelled(m_kind);
            return;
        }
    }
}
