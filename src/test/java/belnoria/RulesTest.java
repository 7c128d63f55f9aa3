/*
 * Checks the refusals the MIDlet makes by itself (route size, trip type, address length, empty
 * house number), route editing, how a server refusal and an unreachable server are shown, and that
 * deleted built-in cities return to the stored city list. It uses the same Phone helpers and
 * TaxiServer process as JobsTest, with phone numbers of its own.
 */
package belnoria;

import static belnoria.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest {

    @Test
    public void orderNeedsPointsFittingTheTripType() throws Exception {
        start();
        signIn("9000000101");
        choose("Заказать такси");
        press("Добавить");
        // Добавить followed by Назад leaves the route empty.
        press("Назад");
        press("Заказать");
        assertEquals("Ошибка!\nНе выбрано ни одного пункта маршрута", screen());
        dismiss();
        addPoint("Вок", "ост.Вокзал");
        press("Заказать");
        assertEquals("Ошибка!\nНеобходимо выбрать хотя бы 2 пункта маршрута", screen());
        dismiss();
        addPoint("Аэр", "Аэропорт");
        press("Почасовой");
        pick("Тип заказа", 1);
        press("Далее");
        press("Заказать");
        // Two points with the hourly type are refused, because an hourly order takes only its
        // start.
        assertEquals("Ошибка!\nДля почасового заказа необходимо задать только начальный пункт", screen());
    }

    @Test
    public void routeRowsMoveAndDeleteAfterConfirmation() throws Exception {
        start();
        signIn("9000000102");
        twoStops();
        List route = (List) current();
        route.setSelectedIndex(0, true);
        // stay presses without waiting, since no request is made and the route list stays shown.
        stay("Вверх");
        stay("Вниз");
        // Starting from row 0, Вверх then Вниз leaves Вокзал second.
        assertEquals("[Аэропорт, Вокзал]", rows().toString());
        stay("Вверх");
        assertEquals("[Вокзал, Аэропорт]", rows().toString());
        press("Удалить текущий");
        // Deletion asks first, naming the point with its type word.
        assertEquals("Вы уверены?\nУдалить точку маршрута: остановка Вокзал?", screen());
        press("Нет");
        assertEquals("[Вокзал, Аэропорт]", rows().toString());
        press("Удалить текущий");
        press("Да");
        assertEquals("[Аэропорт]", rows().toString());
    }

    @Test
    public void addressSearchRules() throws Exception {
        start();
        signIn("9000000103");
        choose("Заказать такси");
        press("Добавить");
        choose("Ввести адрес");
        type("Первые", "Ле");
        press("Далее");
        // Two letters are too short; the three letters used below are accepted.
        assertEquals("Ошибка!\nСлишком короткая часть адреса", screen());
        dismiss();
        pick("Тип", 2);
        type("Первые", "Лен");
        press("Далее");
        assertEquals("Ошибка!\nЗагрузка адресов не удалась!\nСписок адресов не задан", screen());
        dismiss();
        press("Назад");
        pick("Тип", 0);
        search("Лен", "ул.Ленина");
        press("Далее");
        // A street point needs a house number before Далее moves on.
        assertEquals("Ошибка!\nНомер дома не может быть пустым", screen());
    }

    @Test
    public void searchShowsTheServerRefusal() throws Exception {
        start();
        signIn("9000000104");
        choose("Настройки");
        type("Ключ", "wrong");
        press("Сохранить");
        choose("Заказать такси");
        press("Добавить");
        choose("Ввести адрес");
        type("Первые", "Лен");
        press("Далее");
        // TaxiServer wraps a search refusal in braces, but the alert shows only the text inside
        // them.
        assertEquals("Ошибка!\nЗагрузка адресов не удалась!\nНеверный номер телефона или ключ", screen());
    }

    @Test
    public void priceShowsUnreachableServer() throws Exception {
        start();
        signIn("9000000105");
        twoStops();
        press("Заказать");
        try {
            reach(freePort());
            press("Стоимость");
            see("Запрос не смог выполниться!");
        } finally {
            reach(port);
        }
        dismiss();
        // After the alert, the order summary titled "Вы выбрали маршрут" is shown again.
        assertEquals("Вы выбрали маршрут", title());
    }

    @Test
    public void builtInCitiesAreMergedIntoStoredList() throws Exception {
        start();
        java.util.List<String> all = new java.util.ArrayList<String>(rows());
        // The test opens the MIDlet's city store directly and deletes its first record, leaving 34
        // − 1 = 33.
        RecordStore cities = RecordStore.openRecordStore("rto0citylist", false);
        cities.deleteRecord(cities.enumerateRecords(null, null, false).nextRecordId());
        assertEquals(33, cities.getNumRecords());
        cities.closeRecordStore();
        press("Выход");
        press("Да");
        restart();
        java.util.List<String> merged = new java.util.ArrayList<String>(rows());
        java.util.Collections.sort(all);
        java.util.Collections.sort(merged);
        // Only the contents are compared, not the order; the restart must bring back the deleted
        // city.
        assertEquals(all, merged);
    }
}
