/*
 * Turns a route and trip options into one t=103 request URL, fetches it with HttpFetcher using
 * itself as reply handler, and reports the outcome to an ErrorHandler. setBuffer or setText
 * records the reply and process then decides what to report. A reply body is scanned line by line
 * and only the first non-empty line is parsed. "1 price number [message]" leads to
 * showOrderPlaced, "0 text" and unreadable replies lead to reportError, as does a transport error
 * text.
 */
package belnoria;

import java.util.Enumeration;
import java.util.Vector;

// класс ServerClient отправляет запрос заказа на сервер, разбирает ответ
// и сообщает результат через коллбэк

public final class ServerClient implements ReplyHandler{

    /**
     * Error text from setText, reported unchanged when no body arrived.
     */
    private String responseText = ""; // текст ошибки запроса
    /**
     * Set by setBuffer, cleared by setText; whichever ran last picks the branch in process.
     */
    private boolean hasResponse = false; // имеется ответ или нет
    private StringBuffer responseBuffer = null; // буфер для хранения ответа сервера
    private int price = 0; // стоимость поездки
    private int orderNumber = 0; // номер заказа
    private String resultMessage = ""; // сообщение результата
    private boolean success = false;
    /**
     * Reported when a body has content but its first line has no space after a code, because
     * success then stays false.
     */
    private String errorText = "не удалось получить понятный ответ от сервера"; // текст ошибки
    private ErrorHandler callback = null; // коллбэк делегат чтобы уведомить

    public ServerClient(ErrorHandler callback){
        this.callback = callback;
    }

    /**
     * Route items are numbered from 1 in their vector order; phone1 and com1 are optional.
     */
    public final void sendOrder(String login, String password, String host, Vector route, boolean hasPeriod, String period, boolean lux, boolean hourly, String phone1, String com1){
        String orderstr = "";
        String periodParam = "";
        String routeLengthParam = "";
        String luxParam = "";
        String hourlyParam = "";
        String phone = "";
        String com    = "";

        // Points minus one, e.g. 3 items give pn=2; hourly trips always send pn=0.
        int routeLength = route.size() - 1;
        if (hourly){
            routeLength = 0;
        }

        // A period such as "14:30" gives no=0 and dt made of 14, the encoded colon and 30; without
        // a colon after the first character, or on any exception such as a null period,
        // periodParam stays empty.
        if (hasPeriod){
            try{
                int pos = period.indexOf(":");
                if (pos > 0){
                    periodParam =  "no=0&dt=" + period.substring(0, pos) + PriceRequest.percentEncode(":") + period.substring(pos+1);
                }
            } catch (Exception e){}
        } else {
            periodParam = "no=1";
        }
        routeLengthParam = "pn="+Integer.toString(routeLength);
        luxParam  = lux ? "lx=1" : "lx=0";
        hourlyParam  = hourly ? "ho=1" : "ho=0";
        // Phone and comment are appended only when non-empty, each with its own leading separator.
        if (phone1 != null && phone1.length() > 0)
            phone  = "&ph=" + PriceRequest.percentEncode(phone1);
        if (com1 != null && com1.length() > 0)
            com  = "&com1=" + PriceRequest.percentEncode(com1);

        Enumeration e = route.elements();
        int i = 1;
        String orderdata = "";

        while(e.hasMoreElements()){
            OrderItem orderitem = (OrderItem)e.nextElement();
            String seq = Integer.toString(i);
            // Reset per item; a kind outside 0 to 3 contributes an empty value.
            orderdata = "";
            if (orderitem.kind == 0)
                orderdata = "p"+seq+"="+Integer.toString(orderitem.objectId);
            else if (orderitem.kind == 1){
                String encodedEntrance = PriceRequest.percentEncode(orderitem.entrance);
                String encodedHouse    = PriceRequest.percentEncode(orderitem.house);
                String encodedBuilding = PriceRequest.percentEncode(orderitem.building);
                // Kind 1 with sequence 2 and objectId 7 yields p2=0&ob2=7&h2=…&c2=…&e2=… with
                // house, building and entrance percent-encoded.
                orderdata = "p"+seq+"=0" + "&" +
                            "ob"+seq+"="+Integer.toString(orderitem.objectId) + "&" +
                            "h"+seq+"="+encodedHouse + "&" +
                            "c"+seq+"="+encodedBuilding + "&" +
                            "e"+seq+"="+encodedEntrance;
            }else if (orderitem.kind == 2){
                 orderdata = "p"+seq+"=0" + "&" +
                             "ob"+seq+"="+Integer.toString(orderitem.objectId);
            }else if (orderitem.kind == 3){
                 orderdata = "p"+seq+"=0" + "&" +
                             "ob"+seq+"="+Integer.toString(orderitem.objectId);
            }
            // Every item is prefixed with "&", so orderstr joins straight after the password
            // parameter.
            orderstr = orderstr + "&" + orderdata;
            i++;
        }

        String url = "http://" + host + "/j.php?" +
                     "t=103" + "&" +
                     "l=" + PriceRequest.percentEncode(login) + "&" +
                     "p=" + PriceRequest.percentEncode(password) +
                     orderstr + "&" +
                     periodParam + "&" +
                     routeLengthParam + "&" +
                     luxParam + "&" +
                     hourlyParam +
                     phone + com;



        HttpFetcher request = new HttpFetcher(this);
        request.fetch(url);
    }

    public final void setBuffer(StringBuffer responseBuffer){
        this.responseBuffer = responseBuffer;
        this.hasResponse = true;
    }

    public final void setText(String responseText){
        this.hasResponse = false; // вместо ответа пришел текст ошибки
        this.responseText = responseText;
    }

    /**
     * Uses the reply recorded last; the result fields keep values from earlier replies unless this
     * pass overwrites them.
     */
    public final void process(){

        if (hasResponse){

            if ((responseBuffer == null) || (responseBuffer.length() <= 0)){

                success = false; // пустой ответ
                errorText = "Сервер не вернул данные";

            } else {
                // Collects characters into sb; CR is skipped unless it is the last character, and
                // a line ends at LF or at the buffer's end.
                int endPos = responseBuffer.length();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < endPos; i++){
                    char c = responseBuffer.charAt(i);
                    // For "\r\n1 150 42 ok" the leading CR is skipped and the LF finds sb empty,
                    // so scanning goes on to the next line.
                    if (c == '\r' && i < endPos - 1){ // перевод каретки пропускаем, кроме последнего символа
                    } else if (c == '\n' || ((i == endPos-1))){ // перевод строки или последний символ в буфере
                                // The final character is kept unless it is CR or LF.
                                if (c != '\n' && c != '\r' && (i == endPos - 1)) // это не перевод строки, но это последний символ
                                    sb.append(c);

                                // Empty lines fall through and scanning continues; the first
                                // non-empty line is parsed and the break stops the loop.
                                if (sb.length() > 0){ // получили строку, нужно выполнить парсинг
                                                      // что мы сейчас и сделаем
                                    try{

                                        // The line is decoded before splitting, so message text
                                        // can hold Cyrillic.
                                        String responseString = PriceRequest.decodeCyrillic(sb);

                                        int spos = responseString.indexOf(' ');
                                        // A leading space gives spos 0 and skips parsing, leaving
                                        // the default error.
                                        if (spos > 0 && spos < responseString.length()){
                                            String r = responseString.substring(0, spos);
                                               if (r.equals("1")){
                                                   int spos1 = responseString.indexOf(' ', spos+1);
                                                   // "1 150 42 Accepted" gives price 150, orderNumber
                                                   // 42 and resultMessage "Accepted"; with only "1 150"
                                                   // the missing second space makes substring throw and
                                                   // the catch reports a parse error.
                                                   price = Integer.parseInt(responseString.substring(spos+1, spos1));

                                                   int spos2 = responseString.indexOf(' ', spos1+1);

                                                   if (spos2 > 0){
                                                       orderNumber = Integer.parseInt(responseString.substring(spos1+1, spos2));
                                                       resultMessage = responseString.substring(spos2+1);
                                                   } else {
                                                       // With no text after the number, resultMessage keeps
                                                       // its earlier value, initially empty.
                                                       orderNumber = Integer.parseInt(responseString.substring(spos1+1));
                                                   }

                                                   success = true;
                                               } else if (r.equals("0")){
                                                   success = false;
                                                   // "0 Wrong password" reports "Wrong password".
                                                   errorText = responseString.substring(spos+1);
                                               } else {
                                                   success = false;
                                                   errorText = "unknown code";
                                               }

                                        }

                                    } catch (Exception ex){

                                        success = false;
                                        // The exception message is appended directly with no
                                        // separator.
                                        errorText = "Ошибка в процессе парсинга ответа сервера" + ex.getMessage();
                                    }
                                    sb.setLength(0);
                                    break;
                                }
                    } else
                        sb.append(c);
                }
            }
        }

        // A recorded body is checked first; success is reported only when a body was parsed as
        // code 1.
        if (hasResponse && success){
            callback.showOrderPlaced(price, resultMessage);
        } else if (!hasResponse){  // ошибка запроса
            callback.reportError(responseText);
        } else if (!success) {
            callback.reportError(errorText);
        }
    }
}
