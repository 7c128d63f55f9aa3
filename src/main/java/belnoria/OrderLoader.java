/*
 * Fetches the user's order list from the server and turns the reply into Order objects. request()
 * builds the t=4 URL with the percent-encoded login and key, remembers the caller's vector and
 * starts an HttpFetcher with this object as handler. setBuffer and setText record a received body
 * or a text message. process() then reads the first line and acts on its status code, appending
 * parsed orders to the remembered vector. It finally reports success or failure to the
 * ResultHandler.
 */
package belnoria;

import java.util.Vector;

/**
 * Загружает список записей запросом t=4 и разбирает ответ.
 */
public final class OrderLoader implements ReplyHandler {

    private String message = "";
    private String error = "";
    /**
     * Set by setBuffer and cleared by setText. When it is false, process reports the stored
     * message through onFailure.
     */
    private boolean done    = false;
    /**
     * Starts true and is set to false only by process, on an error code or an exception.
     */
    private boolean success  = true;
    private StringBuffer response    = null;
    private Vector orders        = null;
    private ResultHandler      callback = null;

    public OrderLoader(ResultHandler cb) {
        callback = cb;
    }

    /**
     * Отправляет запрос t=4 на указанный сервер.
     */
    public final void request(String user, String key, String server, Vector orders) {
        // Parsed orders are appended to this caller-owned vector, which is not cleared first.
        this.orders = orders;
        StringBuffer url = new StringBuffer();
        url.append("http://");
        url.append(server);
        url.append("/j.php?");
        url.append("t=4");
        url.append("&");
        url.append("l=");
        url.append(PriceRequest.percentEncode(user));
        url.append("&");
        url.append("p=");
        url.append(PriceRequest.percentEncode(key));
        HttpFetcher loader = new HttpFetcher(this);
        loader.fetch(url.toString());
    }

    // Разбирает записи вида [..|..|..|..|..|..|] в объекты Order
    private void parseOrders(String resp, Vector orders) {
        int i = 0;
        int len = resp.length();

        if(len > 0) {
            while(i < len) {
                // Each pass takes the next bracketed record and continues after its closing
                // bracket. The loop stops when no further '[' or ']' is found.
                int start = resp.indexOf('[', i);
                int stop = resp.indexOf(']', i);
                if(start < 0 || stop < 0) {
                    break;
                }
                String s = resp.substring(start, stop + 1);
                i = stop + 1;
                // If a record is malformed and substring throws, the exception is swallowed and
                // that record is skipped.
                try {
                    int sl = s.length();
                    if(sl <= 0) {
                        throw new Exception("error len = 0");
                    }
                    int k = 0;
                    // Text before the first bar is ignored, and six bars delimit five fields. For
                    // example, "[|12|A|B|150|new|]" gives number 12, from A, to B, price 150 and
                    // state new.
                    int p1 = s.indexOf('|', k);
                    int p2 = s.indexOf('|', p1 + 1);
                    int p3 = s.indexOf('|', p2 + 1);
                    int p4 = s.indexOf('|', p3 + 1);
                    int p5 = s.indexOf('|', p4 + 1);
                    int p6 = s.indexOf('|', p5 + 1);
                    String number = s.substring(p1 + 1, p2);
                    String from = s.substring(p2 + 1, p3);
                    String to = s.substring(p3 + 1, p4);
                    String price = s.substring(p4 + 1, p5);
                    String state = s.substring(p5 + 1, p6);
                    Order order = new Order(number, from, to, price, state);
                    orders.addElement(order);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * A received body marks the request as done. The body is parsed later in process.
     */
    public final void setBuffer(StringBuffer data) {
        response = data;
        done = true;
    }

    /**
     * A text message marks the request as not done, so process passes this message to onFailure.
     */
    public final void setText(String text) {
        done = false;
        message = text;
    }

    public final void process() {
        if (done) {
            try {
                String res = "";
                if (response != null && response.length() > 0) {
                    int len = response.length();
                    int k = 0;
                    StringBuffer o = new StringBuffer();
                    // Берем только первую строку ответа
                    while (true) {
                        // Copies characters up to the first newline or to the end of the buffer.
                        // The final character is kept unless it is a newline, so "1 data\nnext"
                        // yields "1 data".
                        char c = response.charAt(k);
                        if (c == '\n' || k == len - 1) {
                            if (c != '\n' && k == len - 1) {
                                o.append(c);
                            }
                            break;
                        }
                        o.append(c);
                        k++;
                    }
                    if (o.length() > 0) {
                        res = PriceRequest.decodeCyrillic(o);
                    }
                }
                // The first line has the form "<code> <text>". An empty or null body, no space, or
                // a space at index 0 runs no branch, and the reply counts as a success with
                // nothing parsed.
                int x = res.indexOf(' ');
                if (x > 0 && x < res.length()) {
                    String str = res.substring(0, x);
                    // Code 0 carries a server error message and code 1 the order records. Code 2
                    // needs no action. Any other code becomes an error with the remaining text
                    // appended.
                    if (str.equals("0")) {
                        String msg = res.substring(x + 1);
                        success = false;
                        error = msg;
                    } else if (str.equals("1")) {
                        String d = res.substring(x + 1);
                        try {
                            parseOrders(d, orders);
                        } catch (Exception ex) {
                            throw new Exception(ex.getMessage());
                        }
                    } else if (str.equals("2")) {
                        // Код 2 — без действий
                    } else {
                        String msg = res.substring(x + 1);
                        success = false;
                        error = "Неизвестный код операции" + msg;
                    }
                }
            } catch (Exception e) {
                // Any exception, including one rethrown from parsing, becomes a failure carrying
                // its message.
                success = false;
                error = e.getMessage();
            }
        }

        // Exactly one callback is invoked: onSuccess, onFailure with the setText message when no
        // body arrived, or onFailure with the error text.
        if (done && success) {
            callback.onSuccess();
        } else if (!done) {
            callback.onFailure(message);
        } else if (!success) {
            callback.onFailure(error);
        }
    }
}
