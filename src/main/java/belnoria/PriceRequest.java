/*
 * Builds a price query URL from the login, password, host and route, fetches it through
 * HttpFetcher, and turns the reply into a call on a PriceResultListener. Each route point adds
 * numbered parameters chosen by its kind, and the time, point count, lux and hourly flags are
 * appended after them. The reply comes in either as a buffer, which is parsed, or as plain text,
 * which is treated as an error message. process reads the first non-empty line of the buffer as a
 * code, a price and an optional message. Text is percent-encoded and decoded as single
 * Windows-1251 bytes, with the two helpers mapping Cyrillic letters in opposite directions.
 */
package belnoria;

import java.util.Enumeration;
import java.util.Vector;

public class PriceRequest implements ReplyHandler {
    private PriceResultListener callback = null;
    
    /**
     * message starts empty so a reply without a message gives confirmOrder ""; errorText keeps its
     * default when no reply line can be parsed.
     */
    public PriceRequest(PriceResultListener callback) {
        textResult = "";
        message = "";
        errorText = "не удалось получить понятный ответ от сервера";
        this.callback = callback;
    }

    public final void sendPriceRequest(
        String login, 
        String password, 
        String host,        
        Vector route,
        boolean preorder,
        String time,
        boolean lux,
        boolean hourly
    ) {
        // This is the number of legs, not points: a three-point route sends pn=2, and an hourly
        // order always sends pn=0.
        int routeLength;
        if (hourly)
            routeLength = 0;
        else
            routeLength = route.size() - 1;

        String timePart = "";
        String routeLengthPart = "";
        String routePart = "";
        String luxPart = "" ;
        String hourlyPart = "";
        if (preorder) {
            try {
                int index = 0;
                // For "D_14:30" this gives "no=0&dt=D_14%3a30", since ':' is 58, hex 3a; if no ':'
                // appears after index 0, timePart stays empty and the URL gets an empty "&&"
                // segment.
                if ((index = time.indexOf(":")) > 0) {
                    timePart = 
                        "no=0&"
                        + "dt=" 
                        + time.substring(0, index)
                        + percentEncode(":")
                        + time.substring(index + 1)
                    ;
                }
            } catch (Exception ex) {
            }
        } else {
            // no=1 marks an order for now, sent without dt.
            timePart = "no=1";
        }
        
        routeLengthPart =
            "pn="
            + Integer.toString(routeLength);
        
        if (lux) 
            luxPart = "lx=1";
        else
            luxPart = "lx=0"; 
        
        if (hourly)
            hourlyPart = "ho=1";
        else
            hourlyPart = "ho=0";

        String p = "";
        int pointNum = 1;
        String obPart = "";

        Enumeration routeElements = route.elements();
        while (routeElements.hasMoreElements()) {
            OrderItem item = (OrderItem)routeElements.nextElement();
            
            p = Integer.toString(pointNum);
            obPart = "";
            
            // Kind 0 sends only p{n} with the object id; the other kinds send p{n}=0 and the
            // object in ob{n}. For example, point 2 of kind 1 with objectId 7, house "5", empty
            // building and entrance "1" gives "p2=0&ob2=7&h2=%35&c2=&e2=%31".
            if (item.kind == 0) {
                obPart =
                    "p"
                    + p
                    + "="
                    + Integer.toString(item.objectId);
            } else if (item.kind == 1) {
                String strE  = percentEncode(item.entrance);
                String strH  = percentEncode(item.house);
                String strC  = percentEncode(item.building);
                obPart =
                    "p"
                    + p
                    + "="
                    + "0"
                    + "&"
                    + "ob"    
                    + p
                    + "="
                    + Integer.toString(item.objectId)
                    + "&"
                    + "h"
                    + p
                    + "="
                    + strH
                    + "&"
                    + "c"
                    + p
                    + "="
                    + strC
                    + "&"
                    + "e"
                    + p
                    + "="
                    + strE
                ;
            } else if (
                (item.kind == 2)
                || (item.kind == 3)
            ) {
                obPart =
                    "p"              
                    + p
                    + "="
                    + "0"
                    + "&"
                    + "ob"    
                    + p
                    + "="
                    + Integer.toString(item.objectId)
                ;
            }
            // Each point piece carries its own leading "&", so routePart follows the password
            // directly; a kind outside 0 to 3 adds a lone "&".
            routePart = routePart + "&" + obPart;
            
            pointNum++;
        }
        
        String url =
            "http://"
            + host
            + "/j.php?"
            + "t=102"
            + "&"
            + "l="
            + percentEncode(login)
            + "&"
            + "p="
            + percentEncode(password)
             
            + routePart
            + "&"
            + timePart
            + "&"
            + routeLengthPart
            + "&"
            + luxPart
            + "&"
            + hourlyPart
        ;

        // This object is given to the fetcher as its ReplyHandler.
        HttpFetcher fetcher = new HttpFetcher(this);
        fetcher.fetch(url);
    } 
    
    // reply handling
    
    private String textResult;
    /**
     * Set by whichever of setBuffer or setText ran last; process parses only when it is true and
     * otherwise passes textResult on as the error.
     */
    private boolean hasBuffer = false;
    private StringBuffer responseBuffer = null;
    
    public final void setBuffer(StringBuffer reply) {
        responseBuffer = reply;
        hasBuffer = true;
    }
    public final void setText(String reply) {
        hasBuffer = false;
        textResult = reply;
    }
    
    private int price = 0;
    private String message;
    private boolean success = false;
    private String errorText;
    
    /**
     * Only the first non-empty line counts; after parsing it the loop breaks, so any later lines
     * are ignored.
     */
    public final void process() {
        if (hasBuffer) {
            if ((responseBuffer != null) && (responseBuffer.length() > 0)) {
                int len = responseBuffer.length();
                StringBuffer lineBuffer = new StringBuffer();
                for (int index = 0; index < len; index++) {
                    char symbol = responseBuffer.charAt(index);
                    // '\r' is dropped everywhere except at the last position, so "\r\n" endings
                    // end a line just like "\n".
                    if ((symbol != '\r') || (index == len-1)) {
                        // Ordinary chars are collected; a '\n' or the final char ends the line.
                        if ((symbol != '\n') && (index != len-1))  {
                            lineBuffer.append(symbol);
                        } else {
                            // EOL or EOT: parse the collected line.
                            if ((symbol == '\n') || (index == len-1)) {
                                // The final char joins the line unless it is itself a line break,
                                // so a reply without a trailing newline keeps its last char.
                                if ((symbol != '\n') && (symbol != '\r') && (index == len-1)) {
                                    lineBuffer.append(symbol);
                                }

                                // Empty lines, such as a leading "\n", are skipped and scanning
                                // continues.
                                if (lineBuffer.length() > 0) {
                                    try {
                                        int spaceIndex = 0, spaceIndex2 = 0;
                                        String lineBufferCyr = decodeCyrillic(lineBuffer);
                                        // A line with no space, or one starting with a space, sets
                                        // nothing, so success stays false and errorText keeps its
                                        // default.
                                        if ((spaceIndex = lineBufferCyr.indexOf(' ')) > 0) {
                                            if (spaceIndex < lineBufferCyr.length()) {
                                                String code = 
                                                    lineBufferCyr.substring(0, spaceIndex)
                                                ;
                                                // "1 250 Text" gives price 250 and message "Text";
                                                // "1 250" gives price 250 and leaves message
                                                // unchanged; a non-numeric price throws and is
                                                // reported through the catch below.
                                                if (code.equals("1")) {
                                                    if ((spaceIndex2 = lineBufferCyr.indexOf(' ', spaceIndex + 1)) > 0) {
                                                        price = 
                                                            Integer.parseInt(
                                                                lineBufferCyr.substring(
                                                                    spaceIndex + 1, 
                                                                    spaceIndex2
                                                                )
                                                            );
                                                        message = 
                                                            lineBufferCyr.substring(
                                                                spaceIndex2 + 1
                                                            );
                                                    } else {
                                                        price = 
                                                            Integer.parseInt(
                                                                lineBufferCyr.substring(
                                                                    spaceIndex + 1
                                                                )
                                                            );
                                                    }
                                                    success = true;
                                                } else if (code.equals("0")) {
                                                    // "0 Text" reports "Text" as the error.
                                                    errorText = 
                                                        lineBufferCyr.substring(spaceIndex + 1)
                                                    ;
                                                    success = false;
                                                } else {
                                                    errorText = "unknown code";
                                                    success = false;
                                                }
                                            }
                                        } 
                                    } catch (Exception ex) {
                                        // The exception message is appended directly to the fixed
                                        // text, without a separator.
                                        errorText = 
                                            "Ошибка в процессе парсинга ответа сервера"
                                            + ex.getMessage()
                                        ;
                                        success = false;
                                    }
                                    lineBuffer.setLength(0);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                success = false;
                errorText = "Сервер не вернул данные";
            }
        }

        // Success goes to confirmOrder; a text reply or a failed parse goes to showError.
        if (hasBuffer && success) {
            callback.confirmOrder(price, message);
        } else if (!hasBuffer) {
            callback.showError(textResult);
        } else if (!success) {
            callback.showError(errorText);
        }
    }
    
    // utils
    
    // Converts Windows-1251 Cyrillic bytes held as chars to Unicode.
    public static String decodeCyrillic(StringBuffer buffer) {
        // Each char's low byte is taken, so the buffer is expected to hold one raw byte per char.
        char[] source = new char[buffer.toString().length()];
        byte[] chars = new byte[source.length];
        buffer.getChars(0, source.length, source, 0);
        for (int j = 0; j < source.length; j++) {
            char ch = source[j];
            chars[j] = (byte) ch;
        }
        // Positions that are not Cyrillic letters are read from this default-charset decoding at
        // the same index, which matches only while each byte decodes to one char.
        String sourcestr = 
            new String(chars, 0, chars.length);
        StringBuffer decoded = 
            new StringBuffer(chars.length);
        for (int i = 0; i < chars.length; i++) {
            int p = chars[i] & 0xff;
            switch (p) {
                // Bytes 168 and 184 are Ё and ё, which lie outside the contiguous range below.
                case 168: decoded.append('\u0401'); break; // Ё
                case 184: decoded.append('\u0451'); break; // ё
                default:
                    if ((p >= 192) && (p <= 255)) {
                        // Bytes 192 to 255 map to U+0410 to U+044F; for example 192 becomes
                        // 0x0410, А.
                        int cyrCharCode = p + 0x0410 - 192;
                        decoded.append((char) cyrCharCode); break;
                    } else {
                        decoded.append(sourcestr.charAt(i)); break;
                    }
            }
        }
        return decoded.toString();
    }
    
    // Percent-encodes every char as its Windows-1251 byte value.
    public static String percentEncode(String line) {
        String result = "";
        for (int i = 0; i < line.length(); i++) {
            char k = line.charAt(i);
            int v = 0;
            // Chars up to 0xFF are sent as their own value, so 'A' (65) gives "%41"; values below
            // 16 give a single hex digit, such as "%9" for a tab.
            if (k <= 0xFF) {
                v = k;
            } else if (k > 1000) {
                if (k == '\u0401') { // Ё
                    v = 168;
                } else if (k == '\u0451') { // ё
                    v = 184;
                } else {
                    // 848 is 0x0410 minus 192, reversing decodeCyrillic: А (1040) becomes 192,
                    // sent as "%c0".
                    v = k - 848;
                }
            }
            result = result + "%" + Integer.toHexString(v);
        }
        return result;
    } 
    
    /**
     * Leaves callback, textResult, message and errorText null.
     */
    public PriceRequest() {
    }
}
