/*
 * Stand-in for the account SDK's account and purchase server (a sign-in and billing service that
 * can't be had here). It answers SdkConfig.sdkUrl + "/Internet?method=..." in the JSON the SDK
 * reads: accounts (verify codes, register, login, logout, password change and reset) kept in
 * memory, and purchases that are never paid: authorize, getPlayInfo and unSubscribe refuse,
 * getUserSubscribe lists nothing, subscribe asks for payment. Requests signed with another app's
 * secret are refused. The verify codes it "texts" are kept for the phone's owner to read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthServer {
    private static final int NOT_PAID = 709997;
    private final HttpServer server;
    private final String appId;
    private final String appSecret;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public AuthServer(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Internet", this::handle);
        server.start();
    }

    /** The sdkUrl to give TysxOA.loading. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last verify code texted to the phone. */
    public String textedCode(String phone) {
        return codes.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    protected void handle(HttpExchange exchange) throws IOException {
        String body = answer(ContentServer.form(exchange.getRequestURI().getRawQuery()));
        ContentServer.send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String result(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    private String answer(Map<String, String> p) {
        String sign = md5(p.get("appid") + p.get("devid") + p.get("timestamp") + appSecret);
        if (!appId.equals(p.get("appid")) || !sign.equals(p.get("sign"))) {
            return result(1001, "签名错误");
        }
        String method = p.getOrDefault("method", "");
        String user = tokens.get(p.getOrDefault("token", ""));
        switch (method) {
            case "loading":
                return result(0, "success");
            case "sendVerifyCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("phone"), code);
                return result(0, "发送成功");
            }
            case "register": {
                String phone = p.get("phone");
                if (!phone.contains("@") && !p.get("checkno").equals(codes.get(phone))) return result(1003, "验证码错误");
                if (passwords.putIfAbsent(phone, p.get("password")) != null) return result(1004, "账号已存在");
                codes.remove(phone);
                return result(0, "注册成功");
            }
            case "login": {
                String name = p.get("username");
                if (!p.get("password").equals(passwords.get(name))) return result(1002, "账号或密码错误");
                String token = UUID.randomUUID().toString();
                tokens.put(token, name);
                return "{\"code\":0,\"msg\":\"登录成功\",\"token\":\"" + token + "\",\"username\":\"" + name + "\"}";
            }
            case "resetPassword": {
                String phone = p.get("phone");
                if (!passwords.containsKey(phone)) return result(1006, "账号不存在");
                if (!p.get("checkno").equals(codes.get(phone))) return result(1003, "验证码错误");
                passwords.put(phone, p.get("newpassword"));
                codes.remove(phone);
                return result(0, "密码重置成功");
            }
            default:
                break;
        }
        if (user == null) {
            return result(1005, "未登录");
        }
        switch (method) {
            case "logout":
                tokens.remove(p.get("token"));
                return result(0, "已退出");
            case "modifyPassword":
                if (!p.get("oldpassword").equals(passwords.get(user))) return result(1002, "旧密码错误");
                passwords.put(user, p.get("newpassword"));
                return result(0, "密码修改成功");
            case "authorize":
                return "{\"code\":" + NOT_PAID + ",\"msg\":\"未订购\",\"Products\":[{\"productId\":\"" + p.get("productid")
                        + "\",\"productName\":\"包月会员\",\"productDesc\":\"全部节目\",\"fee\":\"1500\"},"
                        + "{\"productId\":\"" + p.get("productid") + "-once\",\"productName\":\"单片点播\",\"productDesc\":\"\",\"fee\":\"300\"}]}";
            case "subscribe":
                return result(NOT_PAID, "请先支付");
            case "createAlipayOrder": {
                String tradeNo = "T" + System.nanoTime();
                return "{\"code\":0,\"out_trade_no\":\"" + tradeNo + "\",\"sign\":\"" + md5(tradeNo + p.get("fee") + appSecret) + "\"}";
            }
            case "getUserSubscribe":
                return "{\"code\":0,\"msg\":\"success\",\"subscriptions\":[]}";
            case "unSubscribe":
                return result(709998, "未订购该产品");
            case "getPlayInfo":
                return result(NOT_PAID, "未订购");
            default:
                return result(1000, "未知方法");
        }
    }
}
