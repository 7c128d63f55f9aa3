/*
 * End-to-end tests that drive the MIDlet through one user task each, using Phone's helpers to
 * press commands, choose list rows and fill fields, then comparing the text of the screens that
 * result. Every test begins with start(), which launches the TaxiServer process once per JVM and a
 * new MIDlet per test. The server keeps keys, favourites and orders in memory for its whole run,
 * so tests that sign in use distinct phone numbers. Tests that need a failing network point the
 * HTTP proxy at a closed port with reach(freePort()) and restore the server port in a finally
 * block, because later tests share that system property.
 */
package belnoria;

import static belnoria.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One test a job, each walking the real MIDlet from its start class against the stand-in. */
public class JobsTest {

    @Test
    public void startListsBuiltInCitiesActiveFirst() throws Exception {
        start();
        // A fresh city list is expected to hold 34 rows, none set up yet, so every row ends with
        // "(не настроено)".
        assertEquals(34, rows().size());
        for (String row : rows()) assertTrue(row, row.endsWith("(не настроено)"));
        // The fourth row is taken so that its move to the top after restart is visible.
        String city = rows().get(3);
        choose(city);
        press("Нет");
        choose("Выход");
        press("Да");
        // restart keeps the record stores, so the city chosen before exiting is expected first.
        restart();
        assertEquals(city, rows().get(0));
    }

    @Test
    public void chooseCityWithoutPhoneAsksForSettings() throws Exception {
        start();
        // The city name is the row text before "(", so "X(не настроено)" gives "X".
        String city = rows().get(0).substring(0, rows().get(0).indexOf('('));
        press("Показать");
        assertEquals(city + "\nНомер телефона: не задан\nКлюч: (не задан)", screen());
        press("Далее");
        see("Номер телефона пользователя не задан. Открыть настройки?");
        press("Нет");
        // Without settings the menu title names no city, unlike the title after signIn.
        assertEquals("Главное меню", title());
        choose("Другой город");
        press("Выбрать");
        press("Да");
        // screen() joins the title and each item's label and value, so the settings form shows the
        // chosen city, a phone field prefilled with +7 and an empty key.
        assertEquals("Введите данные!\nГород:" + city + "\nТелефон: +7\nКлюч", screen());
    }

    @Test
    public void settingsAreKeptAcrossRestart() throws Exception {
        start();
        String city = signIn("+9000000003");
        press("Выход");
        press("Да");
        restart();
        // Once signed in, the brackets in the row hold the saved phone instead of "(не
        // настроено)".
        assertEquals(city + "(+9000000003)", rows().get(0));
        press("Показать");
        see("Ключ: (задан)");
        press("Далее");
        // A stored key lets Далее go straight to the main menu, which is titled with the city.
        assertEquals("Главное меню (" + city + ")", title());
    }

    @Test
    public void keyComesBySms() throws Exception {
        start();
        press("Выбрать");
        press("Да");
        press("Получить пароль");
        // With the phone field left as it opens, the key request is refused.
        assertEquals("Ошибка!\nНеобходимо ввести номер телефона", screen());
        dismiss();
        type("Телефон", "+9000000004");
        press("Получить пароль");
        see("Ключ отправлен в SMS на номер +9000000004. Введите в поле 'Ключ' пароль, пришедшией в SMS");
        // key() scans the server's console output for the SMS line and fails after 100 waits of 50
        // ms if none appears.
        key("+9000000004");
    }

    @Test
    public void routeTakesStreetStopAndFavourite() throws Exception {
        start();
        signIn("+9000000005");
        choose("Любимые адреса");
        // A phone with no favourites gets an alert from the favourites load, which is dismissed
        // here.
        dismiss();
        press("Добавить");
        search("Сад", "ул.Садовая");
        // ул.Садовая is a street, so a house number is asked for before the name.
        type("Дом", "1");
        press("Далее");
        type("Название", "Дача");
        press("Добавить");
        see("Дача");
        press("Назад");
        choose("Заказать такси");
        addPoint("Пуш", "ул.Пушкина");
        type("Дом", "7");
        type("Корпус", "2");
        pick("Подъезд", 3);
        press("Далее");
        addPoint("Цир", "Цирк");
        press("Добавить");
        choose("Любимый адрес");
        choose("Дача");
        press("Добавить");
        choose("Любимый адрес");
        // Reloading favourites through a closed port must fail, and finally restores the server
        // port even if press throws.
        try {
            reach(freePort());
            press("Загрузить адреса");
        } finally {
            reach(port);
        }
        dismiss();
        // After the failed load the favourites list is expected to be empty.
        assertEquals("[]", rows().toString());
        press("Назад");
        press("Назад");
        // Street points show as name and house without "ул.", and the favourite shows by its name.
        assertEquals("[Пушкина - 7, Цирк, Дача]", rows().toString());
        ((javax.microedition.lcdui.List) current()).setSelectedIndex(0, true);
        press("Показать текущий");
        // The details keep the building and entrance entered for the street point; entrance index
        // 3 reads "3-ий подъезд".
        assertTrue(screen(), screen().endsWith("улица : Пушкина\nдом: 7\nкорпус: 2\nподъезд: 3-ий подъезд"));
    }

    @Test
    public void orderOptionsShowInSummary() throws Exception {
        start();
        signIn("+9000000006");
        twoStops();
        press("Люкс");
        pick("Taxi Lux", 0);
        press("Далее");
        press("Предварительно");
        pick("Предварительный", 0);
        press("Далее");
        press("Телефон");
        type("Номер", "9123456789");
        press("Далее");
        press("Комментарий");
        // The comment screen is a TextBox, so type() ignores the empty label.
        type("", "у входа");
        press("Далее");
        press("Заказать");
        String summary = screen();
        assertTrue(summary, summary.contains("Контакт:9123456789\nПредварительный заказ на:20"));
        assertTrue(summary, summary.contains("Тип поездки:по маршруту (люкс)\n1:остановка Вокзал\n2:объект Аэропорт"
                + "\nКомментарий:у входа"));
        press("Назад");
        // Deleting a point leaves one, which an hourly order needs; RulesTest checks the refusal
        // with two points.
        press("Удалить текущий");
        press("Да");
        press("Почасовой");
        pick("Тип заказа", 1);
        press("Далее");
        press("Заказать");
        // The lux option chosen earlier carries over to the hourly order.
        see("Тип поездки:почасовой заказ (люкс)");
    }

    @Test
    public void priceThenOrder() throws Exception {
        start();
        signIn("+9000000007");
        twoStops();
        press("Заказать");
        press("Стоимость");
        // TaxiServer's tariff gives 250 here: 150 for boarding plus 100 for the one further point,
        // with no hourly rate and no lux doubling.
        see("Стоимость поездки составит 250 руб.");
        press("Да");
        see("Заказ поставлен в очередь\nСтоимость поездки 250 рублей");
    }

    @Test
    public void orderIsListedThenCancelled() throws Exception {
        start();
        signIn("+9000000008");
        twoStops();
        press("Заказать");
        press("Стоимость");
        press("Да");
        press("Назад");
        choose("Состояние заказов");
        // The row joins the start, end, price and state that the server stored for this phone's
        // only order.
        assertEquals("[От:Вокзал. До:Аэропорт. По цене:250 руб. Состояние: принят]", rows().toString());
        choose("От:Вокзал");
        see("Статус - принят");
        press("Удалить");
        press("Да");
        see("Заказ отменен");
        press("Назад");
        // The cancelled order has been removed on the server, so the reloaded list is empty.
        see("Нет ни одного заказа");
    }

    @Test
    public void favouriteIsAddedThenDeleted() throws Exception {
        start();
        signIn("+9000000009");
        choose("Любимые адреса");
        dismiss();
        press("Добавить");
        search("Теа", "Театр");
        see(":объект Театр оперы и балета");
        type("Название", "Опера");
        press("Добавить");
        see("Опера");
        press("Просмотреть");
        assertTrue(screen(), screen().endsWith("Любимый адрес : Опера"));
        press("Удалить");
        press("Да");
        // With no favourites left the server returns no lines, which the MIDlet reports as a
        // failed load.
        see("Загрузка любимых адресов не удалась!\nСервер не вернул данные");
        dismiss();
        assertEquals("[]", rows().toString());
    }

    @Test
    public void aboutChecksForUpdate() throws Exception {
        start();
        press("Выбрать");
        press("Нет");
        choose("О программе");
        see("Версия:2.7.35");
        // The server reads the jar's manifest on each descriptor request, so publish() takes
        // effect without restarting it.
        press("Проверить обновление");
        see("Вы используете самую последнюю версию программы");
        dismiss();
        try {
            publish("2.8.0");
            press("Проверить обновление");
            see("Можно обновить до:2.8.0");
            press("jar");
            // Leaving for the jar ends the MIDlet, so Phone.current() gives null.
            assertNull(current());
        } finally {
            // 2.7.35 is published again so that later tests find no update.
            publish("2.7.35");
        }
    }

    @Test
    public void exitAsksFirst() throws Exception {
        start();
        press("Выход");
        press("Нет");
        press("Выбрать");
        press("Нет");
        choose("Выход");
        // The main menu's Выход row shows this confirmation; Нет returns to the menu, where the
        // Выход command is then confirmed.
        assertEquals("Подтвердите!\nВы действительно хотите выйти?", screen());
        press("Нет");
        press("Выход");
        press("Да");
        assertNull(current());
    }

    @Test
    public void serverErrorsShowOnTheScreenThatAsked() throws Exception {
        start();
        signIn("+9000000012");
        choose("Настройки");
        type("Ключ", "wrong");
        press("Сохранить");
        choose("Состояние заказов");
        assertEquals("Ошибка!\nЗагрузка не удалась!\nНеверный номер телефона или ключ", screen());
        dismiss();
        // Dismissing the alert returns to the orders list that made the request.
        assertEquals("Список заказов", title());
        try {
            reach(freePort());
            press("Обновить");
            see("Загрузка не удалась!");
        } finally {
            reach(port);
        }
    }
}
