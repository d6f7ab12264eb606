/*
 * Stand-in for the Wi-Fi SDK's servers (carrier sign-in, card billing and ad services that can't
 * be had here): the account server's servlets (activation, account open and status, SMS code,
 * member register, package order, account and service heartbeats), the ad server (ad order, ad
 * report, ad images) and the captive portal (access page, login, logout). One HTTP server on
 * 127.0.0.1; the SDK's saved server settings point at it. Answers are the JSON (and portal pages)
 * the SDK reads; the opened card's account and password go out DES-encrypted as hex, as the SDK's
 * DES.decrypt takes them. What it receives is recorded. Billing is never paid here: a package
 * order is refused unless a test marks the member paid, and a package card needs a paid order.
 * Cards, heartbeats, status changes and ad reports are answered from the cards and ads it gave
 * out.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class WifiServer {
    /** One request as received: its path and form (or query) fields. */
    public static class Received {
        public final String path;
        public final Map<String, String> fields;

        Received(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final Set<String> members = ConcurrentHashMap.newKeySet();
    private final Set<String> orders = ConcurrentHashMap.newKeySet();
    /** Members whose package order is paid; nothing here adds to it, only tests do. */
    public final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** Cards opened and not closed, with when each was opened; and each device's (IMEI's) card. */
    private final Map<String, Long> cards = new ConcurrentHashMap<>();
    private final Map<String, String> deviceCards = new ConcurrentHashMap<>();
    private final Set<String> adCodes = ConcurrentHashMap.newKeySet();
    private final Map<String, String> texted = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final List<Received> requests = new CopyOnWriteArrayList<>();
    /** Minutes an opened card lasts; a card past them is no longer held. */
    public volatile int cardMinutes = 60;
    private final byte[] adImage;
    private int terminals;
    /** Whether the portal lets this device out (after a login, until a logout). */
    public volatile boolean online;

    public WifiServer(byte[] adImage) throws IOException {
        this.adImage = adImage;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, as the SDK's server settings take it. */
    public String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String textedCode(String phone) {
        return texted.get(phone);
    }

    public int count(String pathEnd) {
        int n = 0;
        for (Received r : requests) {
            if (r.path.endsWith(pathEnd)) n++;
        }
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    static String desHex(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("DKFWIFI1".getBytes(StandardCharsets.US_ASCII))));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the card is one it opened, has not closed and is within its minutes. */
    private boolean holds(String cardCode) {
        Long opened = cardCode == null ? null : cards.get(cardCode);
        return opened != null && System.currentTimeMillis() < opened + cardMinutes * 60000L;
    }

    private static String status(String code, String message) {
        return "{\"statusCode\":\"" + code + "\",\"statusMessage\":\"" + message + "\"}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = ContentServer.form(exchange.getRequestURI().getRawQuery());
        fields.putAll(ContentServer.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        requests.add(new Received(path, fields));
        if (path.startsWith("/ads/")) {
            ContentServer.send(exchange, 200, adImage, "image/jpeg");
            return;
        }
        String body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/portal/")) {
            String base = "http://" + hostAndPort() + "/portal/";
            switch (path) {
                case "/portal/access":
                    body = online ? "<html><title>baidu</title></html>"
                            : "<html><!--<WISPAccessGatewayParam><LoginURL>" + base + "login</LoginURL></WISPAccessGatewayParam>--></html>";
                    break;
                case "/portal/login": {
                    String password = sessions.get(fields.get("UserName"));
                    online = password != null && password.equals(fields.get("Password"));
                    body = online ? "<ResponseCode>50</ResponseCode><LogoffURL>" + base + "logout</LogoffURL>"
                            : "<ResponseCode>100</ResponseCode>";
                    break;
                }
                default:
                    online = false;
                    body = "<ResponseCode>150</ResponseCode>";
            }
            ContentServer.send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "AcountActivationServlet":
                synchronized (this) {
                    body = "{\"statusCode\":\"0000\",\"termCode\":\"T" + (++terminals) + "\"}";
                }
                break;
            case "AccountSMSServlet": {
                String code = String.format("%06d", random.nextInt(1000000));
                texted.put(fields.get("phoneNumber"), code);
                body = "{\"statusCode\":\"0000\",\"cardCode\":\"" + code + "\"}";
                break;
            }
            case "AccountRegisterServlet":
                body = members.add(fields.get("memId")) ? status("0000", "注册成功") : status("0006", "会员已存在");
                break;
            case "OrderPackageServlet":
                body = !members.contains(fields.get("memId")) ? status("0009", "会员不存在")
                        : !paid.contains(fields.get("memId")) ? status("0009", "订单未支付")
                        : orders.add(fields.get("memId")) ? status("0000", "订购成功") : status("0008", "套餐已订购");
                break;
            case "AccountOpenServlet": {
                if ("2".equals(fields.get("bType")) && !orders.contains(String.valueOf(fields.get("memId")))) {
                    body = status("0009", "未订购套餐");
                    break;
                }
                String account = "wifi" + (1000 + random.nextInt(9000)) + "@chinanet";
                String password = String.format("%08d", random.nextInt(100000000));
                sessions.put(account, password);
                String card = "K" + System.nanoTime();
                cards.put(card, System.currentTimeMillis());
                deviceCards.put(String.valueOf(fields.get("imei")), card);
                body = "{\"statusCode\":\"0000\",\"cardCode\":\"" + card + "\",\"accountCardCode\":\""
                        + desHex(account) + "\",\"accountCardPwd\":\"" + desHex(password) + "\",\"cardType\":1,"
                        + "\"accountLeftTime\":" + cardMinutes + ",\"accountTime\":5,\"cardOrderId\":\"O1\",\"wkProcessId\":\"W1\",\"appId\":\"A0001\"}";
                break;
            }
            case "AccountStatusServlet":
                if (!holds(fields.get("cardCode"))) {
                    body = status("0018", "无此在线终端");
                    break;
                }
                if ("2".equals(fields.get("cardStatus"))) {
                    cards.remove(fields.get("cardCode"));
                }
                body = status("0000", "成功");
                break;
            case "AccountHeartBeatServlet":
                body = holds(fields.get("cardCode")) ? status("0000", "成功") : status("0015", "账号已下线");
                break;
            case "AccountHeartBeatProcessServlet":
                body = holds(deviceCards.get(String.valueOf(fields.get("imei")))) ? status("0000", "成功")
                        : status("0019", "心跳已关闭");
                break;
            case "AdPayBackServlet":
                body = adCodes.contains(String.valueOf(fields.get("adCode"))) ? status("0000", "成功") : status("0001", "无此广告");
                break;
            case "AdOrderServlet":
                adCodes.add("AD" + fields.get("adSpaceCode"));
                body = "{\"statusCode\":\"0000\",\"adCode\":\"AD" + fields.get("adSpaceCode") + "\",\"adUrl\":\"http://"
                        + hostAndPort() + "/ads/" + fields.get("width") + "x" + fields.get("height") + ".jpg\",\"clickUrl\":\"http://"
                        + hostAndPort() + "/click/" + fields.get("adSpaceCode") + "\"}";
                break;
            default:
                ContentServer.send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
        }
        ContentServer.send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), type);
    }
}
