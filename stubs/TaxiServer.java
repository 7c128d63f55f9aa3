/*
 * Stand-in for the taxi service's server and the update server, which cannot be had here.
 * One JDK HttpServer answers every host the MIDlet names: the JVM settings
 * -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port> send the MIDlet's requests to it.
 *
 *   java stubs/TaxiServer.java <port> [jar, default target/BelnoriaOnline.jar]
 *                                     [address directory, default stubs/addresses.txt]
 *
 * GET /j.php?t=..: the taxi protocol (keys by "SMS", which is printed on this console, address
 * search, favourites, price, orders), kept in memory per phone while it runs; replies are
 * Windows-1251 text. GET /java/BelnoriaOnline.jad: the descriptor of the jar it is pointed at;
 * GET /java/BelnoriaOnline.jar: that jar.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class TaxiServer {

    static final Charset CP1251 = Charset.forName("windows-1251");
    static final int BOARDING = 150, NEXT_POINT = 100, HOUR = 400;

    /** A directory entry: a street (1), a stop (2) or an object (3). */
    record Entry(int id, int type, String name) {}

    record Favourite(int id, String name, String comment, Entry entry, String house) {}

    record Order(int id, String from, String to, int price, String state) {}

    final Map<Integer, Entry> directory = new HashMap<>();
    final Map<String, String> keys = new HashMap<>();
    final Map<String, List<Favourite>> favourites = new HashMap<>();
    final Map<String, List<Order>> orders = new HashMap<>();
    final Random random = new Random();
    final File jar;
    int lastFavourite = 0, lastOrder = 0;

    TaxiServer(File jar, File addresses) throws Exception {
        this.jar = jar;
        for (String line : Files.readAllLines(addresses.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (line.startsWith("#") || f.length != 3) continue;
            Entry e = new Entry(Integer.parseInt(f[0]), Integer.parseInt(f[1]), f[2]);
            directory.put(e.id(), e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        TaxiServer server = new TaxiServer(new File(args.length > 1 ? args[1] : "target/BelnoriaOnline.jar"),
                new File(args.length > 2 ? args[2] : "stubs/addresses.txt"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("TaxiServer listening on port " + port);
    }

    synchronized void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            if (path.equals("/j.php")) {
                body = taxi(parse(ex.getRequestURI().getRawQuery())).getBytes(CP1251);
            } else if (path.equals("/java/BelnoriaOnline.jad")) {
                body = descriptor().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/java/BelnoriaOnline.jar")) {
                body = Files.readAllBytes(jar.toPath());
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), CP1251));
        }
        return params;
    }

    String taxi(Map<String, String> q) {
        String t = q.getOrDefault("t", ""), phone = q.getOrDefault("l", "");
        if (t.equals("13")) {
            if (phone.isEmpty()) return "0 Не указан номер телефона\n";
            String key = String.format("%06d", random.nextInt(1000000));
            keys.put(phone, key);
            System.out.println("SMS to " + phone + ": key " + key);
            return "1 Ключ отправлен в SMS на номер " + phone + ".\n";
        }
        if (!keys.containsKey(phone) || !keys.get(phone).equals(q.get("p"))) {
            String refusal = "Неверный номер телефона или ключ";
            return t.equals("6") ? "{0 " + refusal + "}\n" : "0 " + refusal + "\n";
        }
        List<Favourite> favs = favourites.computeIfAbsent(phone, k -> new ArrayList<>());
        List<Order> mine = orders.computeIfAbsent(phone, k -> new ArrayList<>());
        StringBuilder reply = new StringBuilder();
        switch (t) {
            case "1":
                for (Favourite f : favs) reply.append(f.id()).append(' ').append(f.name()).append('\n');
                return reply.toString();
            case "6": {
                String letters = q.getOrDefault("w", "").toLowerCase();
                String types = q.getOrDefault("f", "");
                reply.append("{1}\n");
                for (Entry e : directory.values()) {
                    boolean typeWanted = types.isEmpty() || List.of(types.split("\\.")).contains(String.valueOf(e.type()));
                    if (typeWanted && e.name().toLowerCase().startsWith(letters))
                        reply.append("[|").append(e.id()).append('|').append(e.type()).append('|').append(e.name()).append("|]\n");
                }
                return reply.toString();
            }
            case "7": {
                Entry e = directory.get(Integer.valueOf(q.getOrDefault("o", "0")));
                if (e == null) return "0 Неизвестный адрес\n";
                String house = e.type() == 1 ? q.getOrDefault("h", "") : "";
                String name = q.getOrDefault("n", "");
                Favourite f = new Favourite(++lastFavourite, name.isEmpty() ? place(e, house) : name,
                        q.getOrDefault("cm", ""), e, house);
                favs.add(f);
                return "1 Адрес добавлен\n";
            }
            case "9":
                return favs.removeIf(f -> String.valueOf(f.id()).equals(q.get("i")))
                        ? "1 Адрес удален\n" : "0 Адрес не найден\n";
            case "102":
            case "103": {
                List<String> points = new ArrayList<>();
                for (int n = 1; q.containsKey("p" + n); n++) {
                    String point = point(q, n, favs);
                    if (point == null) return "0 Неизвестный пункт маршрута " + n + "\n";
                    points.add(point);
                }
                if (points.isEmpty()) return "0 Не задан маршрут\n";
                boolean hourly = "1".equals(q.get("ho")), lux = "1".equals(q.get("lx"));
                int price = (hourly ? HOUR : BOARDING + NEXT_POINT * (points.size() - 1)) * (lux ? 2 : 1);
                if (t.equals("102")) {
                    return "1 " + price + " Тариф: " + (hourly ? HOUR + " руб. за час" :
                            BOARDING + " руб. посадка и " + NEXT_POINT + " руб. за каждый следующий пункт")
                            + (lux ? ", люкс вдвое дороже" : "") + "\n";
                }
                Order o = new Order(++lastOrder, points.get(0), points.get(points.size() - 1), price, "принят");
                mine.add(o);
                return "1 " + price + " " + o.id() + " Заказ номер " + o.id() + " принят\n";
            }
            case "4":
                reply.append("1 ");
                for (Order o : mine) {
                    reply.append("[|").append(o.id()).append('|').append(o.from()).append('|').append(o.to())
                            .append('|').append(o.price()).append('|').append(o.state()).append("|]");
                }
                return reply.append('\n').toString();
            case "5":
                return mine.removeIf(o -> String.valueOf(o.id()).equals(q.get("z")))
                        ? "1 Заказ отменен\n" : "0 Заказ не найден\n";
            default:
                return "0 Неизвестный запрос\n";
        }
    }

    /** The name of route point n: a favourite (p<n>=id) or a directory entry (p<n>=0&ob<n>=id). */
    String point(Map<String, String> q, int n, List<Favourite> favs) {
        String p = q.get("p" + n);
        if (!p.equals("0")) {
            for (Favourite f : favs) if (String.valueOf(f.id()).equals(p)) return f.name();
            return null;
        }
        Entry e = directory.get(Integer.valueOf(q.getOrDefault("ob" + n, "0")));
        if (e == null || (e.type() == 1 && q.getOrDefault("h" + n, "").isEmpty())) return null;
        return place(e, e.type() == 1 ? q.get("h" + n) : "");
    }

    static String place(Entry e, String house) {
        return house.isEmpty() ? e.name() : e.name() + ", " + house;
    }

    /** The JAD of the jar: its MIDlet and MicroEdition attributes plus the jar's URL and size. */
    String descriptor() throws Exception {
        StringBuilder jad = new StringBuilder();
        try (JarFile file = new JarFile(jar)) {
            for (Map.Entry<Object, Object> a : file.getManifest().getMainAttributes().entrySet()) {
                String name = ((Attributes.Name) a.getKey()).toString();
                if (name.startsWith("MIDlet-") || name.startsWith("MicroEdition-"))
                    jad.append(name).append(": ").append(a.getValue()).append('\n');
            }
        }
        jad.append("MIDlet-Jar-URL: http://updates.example/java/BelnoriaOnline.jar\n");
        jad.append("MIDlet-Jar-Size: ").append(jar.length()).append('\n');
        return jad.toString();
    }
}
