/*
 * Static helpers for the Wi-Fi login code: they turn DKF server status strings into callback codes
 * and those codes into Chinese user messages, format the current time, hash text to uppercase hex
 * MD5, keep string settings in one private SharedPreferences store, and probe internet
 * reachability with a blocking HTTP GET. Status handling takes two steps: getErrorCode turns the
 * server string into an int, and codeMessage turns that int into display text. The class keeps no
 * state of its own, and isNetworkConnect does network I/O, so it must run off the main thread.
 */
package com.dallario.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.dallario.wifi.network.DKFResponse;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Implements IConstants so that constants such as PREFERENCE_STORE_NAME can be used without
 * qualification.
 */
public class Utils implements IConstants {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private Utils() {
    }

    /**
     * Maps a DKF server status string to the numeric codes that codeMessage understands. Any
     * unlisted string, including null, gives 1 ("未知错误"). equals is called on the constant, so a
     * null argument cannot throw.
     */
    static int getErrorCode(String dkfErrorCode) {
        // This default is what is returned when none of the branches below matches.
        int errorCode = IChinaNetWifiCallback.ERROR_UNKNOWN;

        // DKF 返回码定义
        if (DKFResponse.SUCCESS.equals(dkfErrorCode)) {
            // 开卡成功
            errorCode = IChinaNetWifiCallback.SUCCESS;
        } else if (DKFResponse.ERROR_OPEN_ACCOUNT.equals(dkfErrorCode)) {
            // 开卡失败或其他错误
            errorCode = IChinaNetWifiCallback.ERROR_OPEN_ACCOUNT;
        } else if (DKFResponse.ERROR_NO_ORDER.equals(dkfErrorCode)) {
            // DKF 未定购合法套餐
            errorCode = IChinaNetWifiCallback.ERROR_NO_ORDER;
        } else if (DKFResponse.ERROR_ACCOUNT_OUT.equals(dkfErrorCode)) {
            // DKF 账号已用完
            errorCode = IChinaNetWifiCallback.ERROR_ACCOUNT_OUT;
        } else if (DKFResponse.ERROR_OUT_OF_CONNECTION.equals(dkfErrorCode)) {
            // DKF 超过了最大连接终端数
            errorCode = IChinaNetWifiCallback.ERROR_OUT_OF_CONNECTION;
        } else if (DKFResponse.ERROR_OUT_OF_APPLICATION.equals(dkfErrorCode)) {
            // DKF 超过了最大连接应用数
            errorCode = IChinaNetWifiCallback.ERROR_OUT_OF_APPLICATION;
        } else if (DKFResponse.ERROR_EXIST_MEMBER.equals(dkfErrorCode)) {
            // DKF 会员已存在，不需要重复注册
            errorCode = IChinaNetWifiCallback.ERROR_EXIST_MEMBER;
        } else if (DKFResponse.ERROR_TIME_FORMAT.equals(dkfErrorCode)) {
            // DKF 时间格式不合法
            errorCode = IChinaNetWifiCallback.ERROR_TIME_FORMAT;
        } else if (DKFResponse.ERROR_ORDERED_CANNOT_TODY.equals(dkfErrorCode)) {
            // 注册DKF失败
            errorCode = IChinaNetWifiCallback.ERROR_ORDERED_CANNOT_TODY;
        } else if (DKFResponse.ERROR_ORDERED_CANNOT_ALL.equals(dkfErrorCode)) {
            // 激活DKF账号失败
            errorCode = IChinaNetWifiCallback.ERROR_ORDERED_CANNOT_ALL;
        } else if (DKFResponse.STATUS_FAILURE_MAX_TIMES.equals(dkfErrorCode)) {
            // 开卡失败，该会员超过最大使用时间
            errorCode = IChinaNetWifiCallback.STATUS_FAILURE_MAX_TIMES;
        } else if (DKFResponse.STATUS_FAILURE_SNDA_NO_ORDER.equals(dkfErrorCode)) {
            // 开卡失败，应用厂商不允许开卡！
            errorCode = IChinaNetWifiCallback.STATUS_FAILURE_SNDA_NO_ORDER;
        } else if (DKFResponse.STATUS_FAILURE_PROBATION_CODE.equals(dkfErrorCode)) {
            // 开卡失败，试用期的终端数已经过期！
            errorCode = IChinaNetWifiCallback.STATUS_FAILURE_PROBATION_CODE;
        } else if (DKFResponse.STATUS_FAILURE_TELCOM.equals(dkfErrorCode)) {
            errorCode = IChinaNetWifiCallback.STATUS_FAILURE_TELCOM;
        } else if (DKFResponse.STATUS_FAILURE_CARD.equals(dkfErrorCode)) {
            errorCode = IChinaNetWifiCallback.STATUS_FAILURE_CARD;
        } else if (DKFResponse.STATUS_FAILURE_PROBATION_REGION.equals(dkfErrorCode)) {
            errorCode = IChinaNetWifiCallback.STATUS_FAILURE_PROBATION_REGION;
        }

        // Each branch maps one DKF string to the same-named callback constant, so a new server
        // code needs a branch here and a case in codeMessage.
        return errorCode;
    }

    /**
     * Returns the user-facing text for a callback code, whether it came from getErrorCode or from
     * the connection logic. A code with no case keeps the initial "未知错误", the same text that
     * ERROR_UNKNOWN gives. Case labels must be distinct compile-time constants, so a new code
     * whose value equals an existing one will not compile.
     */
    static String codeMessage(int code) {
        String message = "未知错误";

        switch (code) {
            case IChinaNetWifiCallback.SUCCESS:
                message = "操作成功";
                break;
            case IChinaNetWifiCallback.ERROR_UNKNOWN:
                message = "未知错误";
                break;
            case IChinaNetWifiCallback.ERROR_GPRS_NOT_OPEN:
                message = "GPRS不能打开";
                break;
            case IChinaNetWifiCallback.ERROR_GPRS_TIMEOUT:
                message = "GPRS连接超时";
                break;
            case IChinaNetWifiCallback.ERROR_WEAK_WIFI:
                message = "当前ChinaNet 热点信号强度太弱";
                break;
            case IChinaNetWifiCallback.ERROR_CONNECTING:
                message = "正在连接中，稍后重试";
                break;
            case IChinaNetWifiCallback.ERROR_NO_CHINANET:
                message = "当前没有ChinaNet热点";
                break;

            case IChinaNetWifiCallback.ERROR_OPEN_ACCOUNT:
                message = "DKF 开卡失败或其他错误";
                break;
            case IChinaNetWifiCallback.ERROR_NO_ORDER:
                message = "DKF 未订购套餐";
                break;
            case IChinaNetWifiCallback.ERROR_ACCOUNT_OUT:
                message = "DKF 账号已用完";
                break;
            case IChinaNetWifiCallback.ERROR_OUT_OF_CONNECTION:
                message = "DKF 超过最大连接终端数";
                break;
            case IChinaNetWifiCallback.ERROR_OUT_OF_APPLICATION:
                message = "DKF 超过最大连接应用数";
                break;
            case IChinaNetWifiCallback.ERROR_EXIST_MEMBER:
                message = "DKF 会员已存在，不需要重复注册";
                break;
            case IChinaNetWifiCallback.ERROR_TIME_FORMAT:
                message = "DKF 时间格式不正确";
                break;
            case IChinaNetWifiCallback.ERROR_ACTIVE:
                message = "DKF 激活失败";
                break;

            case IChinaNetWifiCallback.ERROR_DISCONNECTING:
                message = "正在断开连接，稍后重试";
                break;
            case IChinaNetWifiCallback.ERROR_TIMEOUT:
                message = "连接超时";
                break;

            case IChinaNetWifiCallback.ERROR_AIRPLANE_MODE:
                message = "当前手机为飞行模式";
                break;

            case IChinaNetWifiCallback.ERROR_FAILED_SMS_VALIDATION:
                message = "需要先进行手机短信验证";
                break;

            case IChinaNetWifiCallback.ERROR_ERROR_HOT:
                message = "当前热点故障";
                break;

            case IChinaNetWifiCallback.ERROR_CONNECTED_TO_WIFI_OK:
                message = "正常使用Wifi中，无需重新登陆";
                break;
            case IChinaNetWifiCallback.STATUS_FAILURE_MAX_TIMES:
                message = "该会员超过最大使用时间!";
                break;
            case IChinaNetWifiCallback.STATUS_FAILURE_SNDA_NO_ORDER:
                message = "应用厂商不允许开卡！";
                break;
            case IChinaNetWifiCallback.STATUS_FAILURE_PROBATION_CODE:
                message = "试用期的终端数已经过期!";
                break;
            case IChinaNetWifiCallback.STATUS_FAILURE_TELCOM:
                message = "电信开卡失败!";
                break;
            case IChinaNetWifiCallback.STATUS_FAILURE_CARD:
                message = "从卡池获取卡号失败!";
                break;
            case IChinaNetWifiCallback.STATUS_FAILURE_PROBATION_REGION:
                message = "试用期的终端数已经过期!";
                break;
            // This code is matched as a bare literal with no named constant, so it must stay
            // different from the value of every named code above.
            case 50:
                message = "登录电信服务器失败";
                break;
        }

        return message;
    }


    /**
     * Formats the current moment with a fixed pattern of date and clock fields, using the device's
     * default time zone.
     */
    public static String dateFormat() {
        return dateFormat(new Date());
    }

    private static String dateFormat(Date date) {
        return dateFormat("yyyy-MM-dd kk:mm:ss", date);
    }

    /**
     * DateFormat.format returns a CharSequence, which is why toString is called.
     */
    private static String dateFormat(String format, Date date) {
        return DateFormat.format(format, date).toString();
    }

    /**
     * Hashes the UTF-8 bytes of str and returns the 16-byte digest as 32 uppercase hex characters.
     * If MD5 or UTF-8 is unavailable, the empty string is returned instead. A null str throws
     * NullPointerException from getBytes, because that exception is not caught.
     */
    public static String getMD5Str(String str) {
        String value = "";
        MessageDigest messageDigest;
        byte[] byteArray;
        StringBuffer md5StrBuff;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
            byteArray = messageDigest.digest();
            md5StrBuff = new StringBuffer();

            for (int i = 0; i < byteArray.length; i++) {
                // toHexString drops leading zeros. A byte 0x0A gives "a", so a "0" is prepended to
                // make "0a", and every byte therefore adds exactly two characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // On failure the caller gets "" rather than an exception, so callers should treat an
            // empty result as failure.
            return value;
        }

        // Uppercasing happens after the loop, so 0x0A ends up as "0A".
        value = md5StrBuff.toString().toUpperCase(Locale.getDefault());

        return value;
    }


    /**
     * A null value deletes the key instead of storing null, so a later get returns null either
     * way. commit writes synchronously, and its result is ignored.
     */
    public static void save(Context context, String name, String value) {
        if (value != null) {
            getPreferences(context).edit().putString(name, value).commit();
        } else {
            getPreferences(context).edit().remove(name).commit();
        }
    }

    /**
     * Returns null when the key was never saved or was removed by save with a null value.
     */
    public static String get(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    /**
     * Every read and write goes through this single app-private store, so keys share one
     * namespace.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Treats null and "" alike. A string of only spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Reports true only when a GET to the fixed URL returns 200 and the body contains the expected
     * marker text. A login page that answers 200 with different content therefore counts as not
     * connected. With the 10-second connect and socket limits, one call can block for roughly that
     * long per phase.
     */
    public static boolean isNetworkConnect() {
        boolean isConnected = false;
        HttpGet request = new HttpGet("http://www.baidu.com");
        HttpClient httpClient = new DefaultHttpClient();

        try {
            // 设置超时
            httpClient.getParams().setParameter("http.connection.timeout", 10000);
            httpClient.getParams().setParameter("http.socket.timeout", 10000);
            // 发送get请求
            HttpResponse response = httpClient.execute(request);

            // Reading the entity consumes the whole body into a String before the marker check.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && EntityUtils.toString(response.getEntity()).contains("baidu")) {
                // 状态码为 200 OK
                isConnected = true;
            }

        } catch (Exception e) {
            // 发送请求失败
        } finally {
            // Shutdown runs on success, failure and exception alike, and releases the connections
            // of this short-lived client.
            httpClient.getConnectionManager().shutdown();
        }

        return isConnected;
    }
}
