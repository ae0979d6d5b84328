/*
 * Stand-in for the payment and account server, a billing and sign-in service that is not rebuilt
 * here. JDK only: run it as `java stubs/IxsarioServer.java PORT`, or start it in-process from tests.
 * It signs in any user name with a non-empty password and keeps users, tokens, balances and orders
 * in memory. It answers unpaid: balances start at 0 and orders stay 92 (paying); only a test's own
 * in-process call of credit() or markPaid() changes that.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class IxsarioServer {
    public static final int PAID = 90, PAYING = 92, BALANCE_SHORT = 601;

    public static class Order {
        public final int amount;
        public volatile int status = PAYING;
        public volatile String cardNum;

        Order(int amount) {
            this.amount = amount;
        }
    }

    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> users = new CopyOnWriteArrayList<>(); // a user's id is its index + 1
    private final Map<String, Integer> balances = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> user name
    private final AtomicInteger orderCount = new AtomicInteger();
    private final Set<String> failOnce = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        IxsarioServer server = new IxsarioServer(Integer.parseInt(args[0]));
        System.out.println("stand-in server at http://localhost:" + server.port());
    }

    public IxsarioServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void credit(String username, int coins) {
        balances.merge(username, coins, Integer::sum);
    }

    public int balance(String username) {
        return balances.getOrDefault(username, 0);
    }

    public void markPaid(String outOrderNo) {
        orders.get(outOrderNo).status = PAID;
    }

    /** The path's next call answers 503, as when the server is briefly out of reach. */
    public void failOnce(String path) {
        failOnce.add(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String path = exchange.getRequestURI().getPath();
        if (failOnce.remove(path)) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String type = "application/json";
        byte[] body;
        int code = 200;
        try {
            Order order = orders.get(p.getOrDefault("outOrderNo", ""));
            switch (path) {
            case "/oauth/token":
                if (p.getOrDefault("username", "").isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                    code = 401;
                    body = json("{\"status\":401}");
                    break;
                }
                String token = UUID.randomUUID().toString();
                users.addIfAbsent(p.get("username"));
                tokens.put(token, p.get("username"));
                body = json("{\"access_token\":" + quote(token) + "}");
                break;
            case "/user/info":
                String username = tokens.get(p.getOrDefault("access_token", ""));
                if (username == null) {
                    code = 401;
                    body = json("{\"status\":401}");
                    break;
                }
                body = json("{\"id\":" + (users.indexOf(username) + 1) + ",\"username\":" + quote(username)
                        + ",\"coins\":" + balance(username) + "}");
                break;
            case "/pay/order":
                String outOrderNo = "XC" + orderCount.incrementAndGet();
                orders.put(outOrderNo, new Order(Integer.parseInt(p.get("amount"))));
                body = json("{\"status\":" + PAYING + ",\"outOrderNo\":" + quote(outOrderNo) + ",\"ways\":[3,5,8,18]}");
                break;
            case "/pay/coin":
                String payer = users.get(Integer.parseInt(p.get("userId")) - 1);
                synchronized (balances) {
                    if (balance(payer) < order.amount) {
                        body = json("{\"status\":" + BALANCE_SHORT + "}");
                        break;
                    }
                    credit(payer, -order.amount);
                }
                order.status = PAID;
                body = json("{\"status\":" + PAID + "}");
                break;
            case "/pay/card":
                order.cardNum = p.get("cardNum");
                body = json("{\"status\":" + order.status + "}");
                break;
            case "/pay/aliqr":
                String image = "http://localhost:" + port() + "/pay/aliqr.png?outOrderNo=" + p.get("outOrderNo");
                body = json("{\"status\":" + order.status + ",\"returnInfo\":" + quote(image) + "}");
                break;
            case "/pay/weixinqr":
                String codeUrl = "weixin://wxpay/bizpayurl?pr=" + p.get("outOrderNo");
                body = json("{\"status\":" + order.status + ",\"message\":\"ok\",\"data\":{\"code_url\":" + quote(codeUrl) + "}}");
                break;
            case "/pay/query":
                body = json("{\"status\":" + order.status + "}");
                break;
            case "/pay/aliqr.png":
            case "/tvstore/qrCodeImg.action":
                type = "image/png";
                body = image(exchange.getRequestURI().getRawQuery());
                break;
            default:
                code = 404;
                body = json("{\"status\":404}");
            }
        } catch (RuntimeException e) {
            code = 400;
            body = json("{\"status\":400,\"message\":" + quote(String.valueOf(e)) + "}");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The form body's and the query's parameters; a query's value keeps everything after its first '='.
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // A PNG standing in for a QR image: a 25 x 25 grid of squares drawn from the code's hash.
    private static byte[] image(String code) {
        BufferedImage img = new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB);
        Random bits = new Random(String.valueOf(code).hashCode());
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 250, 250);
        g.setColor(Color.BLACK);
        for (int cell = 0; cell < 625; cell++) {
            if (bits.nextBoolean()) {
                g.fillRect(cell % 25 * 10, cell / 25 * 10, 10, 10);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
