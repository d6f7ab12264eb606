/*
 * Parses a server JSON reply into a flat object of status, account and ad fields, and copies any
 * service URLs it carries into the shared StateCache, where later requests look up their hosts.
 * The constructor does all the work. Each field is read with an org.json opt call and a fallback,
 * so an absent key never throws. isSuccess is derived once from statusCode. A URL updates the
 * cache only when it is present and non-empty, so earlier cached values stay in place otherwise.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;

import org.json.JSONObject;

public class DKFResponse {
    // 响应结果
    public static final String SUCCESS="0000"; // 成功
    /**
     * Status codes are four-digit strings compared with equals against statusCode; within this
     * class only SUCCESS is checked, when isSuccess is computed.
     */
    public static final String ERROR_OPEN_ACCOUNT="0001";// 开户失败
    public static String ERROR_NO_EXIST_ORDER="0002";// 订单不存在
    public static final String ERROR_ACCOUNT_OUT="0003";// 账户已过期
    public static final String ERROR_OUT_OF_CONNECTION="0004";// 连接数已达上限
    public static final String ERROR_OUT_OF_APPLICATION="0005";// 无效应用
    public static final String ERROR_EXIST_MEMBER ="0006";// 会员已存在
    public static final String ERROR_TIME_FORMAT="0007";// 时间格式错误
    public static final String ERROR_ORDER_EXIST_ALREADY="0008";// 此订单号已存在，请重新生成一个订单号
    public static final String ERROR_NO_ORDER="0009";// 订单不存在
    public static final String STATUS_FAILURE_SNDA_NO_ORDER="0010";// SNDA没有按次订单
    public  static final String STATUS_FAILURE_PROBATION_CODE ="0011";// 当前IP不满足试用条件
    public static final String STATUS_FAILURE_MAX_TIMES="0012";// 每天开通次数超过上限
    public static final String STATUS_FAILURE_TELCOM="0013";// 运营商不满足试用条件
    public static final String STATUS_FAILURE_CARD="0014";// 卡类型不满足
    public static final String STATUS_FAILURE_PROBATION_REGION="0015";// 当前地市不满足试用条件
    public static final String STATUS_FAILURE_ACTIVIATION="0016";// 今日开通次数达到上限
    /**
     * The constructor derives only isSuccess, so callers must compare getStatusCode against this
     * code themselves to act on it.
     */
    public static final String STATUS_SHOULD_STOP_HEART_BEAT="0019";// 表示此账号的心跳已经关闭，不需要发心跳请求了
    public static final String ERROR_ORDERED_CANNOT_TODY="0020";// 当天用户已点击购买按钮
    public static final String ERROR_ORDERED_CANNOT_ALL="0021";// 单日内超过最大点击购买按钮限制

    // 用到的几个URL
    private String activateUrl;
    /**
     * Each URL field is stored here and also, when non-empty, in the StateCache; these fields have
     * no getters, so other code reads the cache copy, as the heartbeat request does with
     * getHeartBeatUrl.
     */
    private String activateUrlWhite;
    private String cardManagerUrl;
    private String cardManagerUrlWhite;
    private String heartBeatUrl;
    private String adManagerUrl;
    private String pingNetUrl;
    private String pingWhiteUrl;
    private String accessNetUrl;

    // 返回码
    private String statusCode;

    // 错误信息
    private String statusMessage;

    // 终端码
    private String termCode;

    // 卡密
    private String cardCode;

    // 账号名
    private String accountCardCode;

    // 密码
    private String accountCardPwd;

    // 账号剩余时间
    private int accountTime;

    // 账号有效期
    private String accountValidTime;

    // 是否领取成功
    private boolean isSuccess;

    // 卡类型
    private int cardType;

    // 订单号
    private String cardOrderId;

    private String wkProcessId;

    private String appId;

    /**
     * Read from the JSON key accountTime, while the accountTime field reads accountLeftTime, so
     * the two keys must not be swapped when editing.
     */
    private int heartbeatF;

    private String adCode;

    /**
     * If jsonResponse is null or not a JSON object, the JSONObject constructor throws and the
     * catch logs it; every field then stays null, 0 or false, so isSuccess() is false. cache must
     * be non-null whenever the reply carries a non-empty URL.
     */
    public DKFResponse(String jsonResponse, StateCache cache) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            // With these empty-string fallbacks the getters return "" rather than null for absent
            // keys, so after a successful parse termCode is never null.
            statusCode = json.optString("statusCode", "");
            statusMessage = json.optString("statusMessage", "");
            termCode = json.optString("termCode", "");
            cardCode = json.optString("cardCode", "");
            accountCardCode = json.optString("accountCardCode", "");
            accountCardPwd = json.optString("accountCardPwd", "");
            accountTime = json.optInt("accountLeftTime", 0);
            // Exact match only: "0000" gives true, while any other code, or the "" fallback for a
            // missing statusCode, gives false.
            isSuccess = DKFResponse.SUCCESS.equals(statusCode);
            // 卡类型
            cardType = json.optInt("cardType");
            accountValidTime = json.optString("accountValidTime", "");

            // 检测心跳相关
            heartbeatF = json.optInt("accountTime", 0);

            cardOrderId = json.optString("cardOrderId", "");
            wkProcessId = json.optString("wkProcessId", "");
            appId = json.optString("appId", "");
            // The ad fields fall back to null rather than "", so callers can tell an absent ad
            // from an empty one.
            adCode = json.optString("adCode", null);
            adUrl = json.optString("adUrl", null);
            adWord = json.optString("adWord", null);
            clickUrl = json.optString("clickUrl", null);

            // The length check stops a missing or empty key from clearing a URL cached by an
            // earlier response; each URL below repeats the same pattern.
            activateUrl = json.optString("activateUrl", null);
            if (activateUrl != null && activateUrl.length() > 0) {
                cache.setActivateUrl(activateUrl);
            }

            activateUrlWhite = json.optString("activateUrlWhite", null);
            if (activateUrlWhite != null && activateUrlWhite.length() > 0) {
                cache.setActivateUrlWhite(activateUrlWhite);
            }

            cardManagerUrl = json.optString("cardManagerUrl", null);
            if (cardManagerUrl != null && cardManagerUrl.length() > 0) {
                cache.setCardManagerUrl(cardManagerUrl);
            }

            cardManagerUrlWhite = json.optString("cardManagerUrlWhite", null);
            if (cardManagerUrlWhite != null
                    && cardManagerUrlWhite.length() > 0) {
                cache.setCardManagerUrlWhite(cardManagerUrlWhite);
            }

            heartBeatUrl = json.optString("heartBeatUrl", null);
            if (heartBeatUrl != null && heartBeatUrl.length() > 0) {
                cache.setHeartBeatUrl(heartBeatUrl);
            }

            adManagerUrl = json.optString("adManagerUrl", null);
            if (adManagerUrl != null && adManagerUrl.length() > 0) {
                cache.setAdManagerUrl(adManagerUrl);
            }

            pingNetUrl = json.optString("pingNetUrl", null);
            if (pingNetUrl != null && pingNetUrl.length() > 0) {
                cache.setPingNetUrl(pingNetUrl);
            }

            pingWhiteUrl = json.optString("pingWhiteUrl", null);
            if (pingWhiteUrl != null && pingWhiteUrl.length() > 0) {
                cache.setPingWhiteUrl(pingWhiteUrl);
            }

            accessNetUrl = json.optString("accessNetUrl", null);
            if (accessNetUrl != null && accessNetUrl.length() > 0) {
                cache.setAccessNetUrl(accessNetUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Setters change only this object and never write back to the StateCache.
     */
    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(String termCode) {
        this.termCode = termCode;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getAccountCardCode() {
        return accountCardCode;
    }

    public void setAccountCardCode(String accountCardCode) {
        this.accountCardCode = accountCardCode;
    }

    public String getAccountCardPwd() {
        return accountCardPwd;
    }

    public void setAccountCardPwd(String accountCardPwd) {
        this.accountCardPwd = accountCardPwd;
    }

    public int getAccountTime() {
        return accountTime;
    }

    public void setAccountTime(int accountTime) {
        this.accountTime = accountTime;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * setSuccess leaves statusCode unchanged, so the two can disagree after it is called.
     */
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardOrderId() {
        return cardOrderId;
    }

    public void setCardOrderId(String cardOrderId) {
        this.cardOrderId = cardOrderId;
    }

    public String getWkProcessId() {
        return wkProcessId;
    }

    public void setWkProcessId(String wkProcessId) {
        this.wkProcessId = wkProcessId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccountValidTime() {
        return accountValidTime;
    }

    public void setAccountValidTime(String accountValidTime) {
        this.accountValidTime = accountValidTime;
    }

    public int getHeartbeatF() {
        return heartbeatF;
    }

    public void setHeartbeatF(int heartbeatF) {
        this.heartbeatF = heartbeatF;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdWord() {
        return adWord;
    }

    public void setAdWord(String adWord) {
        this.adWord = adWord;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    @Override
    public String toString() {
        // Lists only the status and account fields; the card type, order, URL and ad fields are
        // left out.
        return "DKFResponse [statusCode=" + statusCode + ", statusMessage="
                + statusMessage + ", termCode=" + termCode + ", cardCode="
                + cardCode + ", accountCardCode=" + accountCardCode
                + ", accountCardPwd=" + accountCardPwd + ", accountTime="
                + accountTime + ", isSuccess=" + isSuccess + "]";
    }

    /**
     * These fields are declared after the methods but are assigned in the constructor like the
     * rest, which is the same regardless of where they are declared.
     */
    private String adUrl;
    private String adWord;
    private String clickUrl;
}
