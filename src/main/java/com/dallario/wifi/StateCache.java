/*
 * Holds the Wi-Fi login client's runtime and persisted state in one mutable object: server
 * addresses, account card data, device identifiers, the latest scan result, timers and a state
 * code. init reads app meta-data, lets values stored earlier through Utils.save replace the
 * built-in defaults, and reads device identity and cell location from TelephonyManager. Setters
 * for persisted fields write to storage through Utils.save at once, so they need the context that
 * init or setContext supplies. Other setters change memory only. The isUsingWhite flag switches
 * the activate and card-manager getters to their alternate addresses.
 */
package com.dallario.wifi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

/**
 * The KEY_STORE_ storage keys and LOG_TAG used unqualified below come from IConstants.
 */
public class StateCache implements IConstants {
	private String companyCode;
	private String applicationCode;
	private String clientSecret;
	private String termCode;
	private String cardCode;
	private String accountCardCode;
	private String tunnelData;
	/**
	 * Starts at 1; unlike cardType, init never reloads it from storage.
	 */
	private int openCardType = 1;
	private int cardType;
	private long expireTime;
	private String imei;
	private String imsi;
	private String macAddress;
	private String userAgent;
	private String mcc;
	private String mnc;
	private int lac;
	private int cid;
	private int accountTime;
	private String phoneNumber;
	private int state;
	private long connectStartTime;
	private long loginPortalStartTime;
	/**
	 * Counts consecutive strong scan results and is maintained by setLatestChinaNetWifiResult.
	 */
	private int latestChinaNetWifiScanSuccessCount;
	private ScanResult latestChinaNetWifiResult;
	private long latestChinaNetWifiResultTime;
	/**
	 * Boxed, so isWifiInitial and getGprsInitial return null until a setter runs, and unboxing
	 * that null throws.
	 */
	private Boolean wifiInitial;
	private Boolean gprsInitial;
	private double latitude;
	private double longitude;
	private ILogger logger;
	private Context context;
	private String packageName;

	private long lastFetchingAdTime;
	private String wifiIPAddress;
	private String wkProcessId;
	private String cardOrderId;
	private String appId;
	private String accountCardPasswd;
	private String accountValidTime;
	private String smsValidationCode;
	private long smsValidationCodeTime;
	private String openCardMemberId;
	/**
	 * These address defaults apply only until init finds a non-empty stored value or a setter
	 * replaces them.
	 */
	private String activateUrl = "203.0.113.10:10003";
	private String activateUrlWhite = "203.0.113.20:8880";
	private String cardManagerUrl = "203.0.113.10:10003";
	private String cardManagerUrlWhite = "203.0.113.20:8880";
	private String heartBeatUrl = "203.0.113.10:10005";
	private String adManagerUrl = "203.0.113.10:10008";
	private String pingNetUrl = "203.0.113.30";
	private String pingWhiteUrl = "203.0.113.20";
	private String accessNetUrl = "http://www.baidu.com";
	private int heartbeatF = 20;
	/**
	 * Loaded by init from the stored flag and persisted by setSmsValidated.
	 */
	private boolean isSmsValidated;
	
	private long checkWhiteNameStartTime;
    /**
     * Not persisted, so each new instance starts on the primary addresses.
     */
    private boolean isUsingWhite = false;

	/**
	 * Does nothing until setLogger supplies a logger, so early setState calls go unlogged.
	 */
	private void log(String info) {
		if (logger != null) {
			logger.log(info);
		}
	}

	/**
	 * Only stores the context and loads nothing, which is still enough for getMacAddress and the
	 * write-through setters.
	 */
	void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Must run before the getters for stored, device and cell data return anything but defaults.
	 */
	void init(Context context) {

		try {
			this.context = context;
			PackageManager mgr = context.getPackageManager();
			packageName = context.getPackageName();
			ApplicationInfo appInfo = mgr.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// Without meta-data, companyCode and applicationCode stay null.
			if (metaData != null) {
				companyCode = metaData.get("COM_KEY").toString();
				applicationCode = metaData.get("APP_KEY").toString();
			}
			// Each stored address replaces the default only when it is non-null and non-empty, so
			// an empty stored string keeps the built-in one.
			String temp = Utils.get(context, KEY_STORE_ACTIVATE_SERVER);
			if (temp != null && temp.length() > 0) {
                activateUrl = temp;
			}
            temp= Utils.get(context, KEY_STORE_ACTIVATE_SERVER_WHITE);
            if(temp !=  null && temp.length() > 0){
                activateUrlWhite = temp;
            }
			temp = Utils.get(context, KEY_STORE_CARD_MANAGER_SERVER);
			if (temp != null && temp.length() > 0) {
				cardManagerUrl = temp;
			}
            temp = Utils.get(context,KEY_STORE_CARD_MANAGER_SERVER_WHITE);
            if (temp != null && temp.length() > 0) {
                cardManagerUrlWhite = temp;
            }
			temp = Utils.get(context, KEY_STORE_HEARTBEAT_SERVER);
			if (temp != null && temp.length() > 0) {
				heartBeatUrl = temp;
			}
			temp = Utils.get(context, KEY_STORE_AD_SERVER);
			if (temp != null && temp.length() > 0) {
				adManagerUrl = temp;
			}
			temp = Utils.get(context, KEY_STORE_PING_SERVER);
			if (temp != null && temp.length() > 0) {
				pingNetUrl = temp;
			}
            temp = Utils.get(context, KEY_STORE_PING_WHITE_NAME_SERVER);
            if (temp != null && temp.length() > 0) {
                pingWhiteUrl = temp;
            }
			temp = Utils.get(context, KEY_STORE_REDIRECT_NAME_SERVER);
            if (temp != null && temp.length() > 0) {
                accessNetUrl = temp;
            }
			// These three are read unconditionally and stay null when nothing was stored.
			termCode = Utils.get(context, KEY_STORE_TERM_CODE);
			phoneNumber = Utils.get(context, KEY_STORE_PHONE_NUMBER);
			// True only for a stored "true" in any letter case; a missing value gives false.
			isSmsValidated = "true".equalsIgnoreCase(Utils.get(context, KEY_STORE_SMS_VALIDATION_FLAG));
			openCardMemberId = Utils.get(context, KEY_STORE_OPEN_CARD_MEMBER_ID);
			String heartbeatStr = Utils.get(context, KEY_STORE_HEART_BEATF);
			// A stored value replaces the default of 20; a non-numeric one throws and ends init
			// through the catch below.
			if(heartbeatStr != null && heartbeatStr.length() > 0){
			    heartbeatF = Integer.valueOf(heartbeatStr);
			}
			String expireTimeStr = Utils.get(context, KEY_STORE_ACCOUNT_CARD_EXPIRE_TIME);
			// A stored expire time marks that account card data was saved, so the card fields load
			// only when it exists.
			if(expireTimeStr != null && expireTimeStr.length() > 0){
			    expireTime = Long.valueOf(expireTimeStr);
			    cardCode = Utils.get(context, KEY_STORE_CARD_CODE);
			    accountCardCode = Utils.get(context, KEY_STORE_ACCOUNT_CARD_CODE);
			    accountCardPasswd = Utils.get(context, KEY_STORE_ACCOUNT_CARD_PWD);
			    // Parses the stored type, so a missing or non-numeric value throws here and skips
			    // the remaining steps of init.
			    cardType = Integer.valueOf(Utils.get(context, KEY_STORE_ACCOUNT_CARD_TYPE));
			    // A missing value stays null.
			    accountValidTime = Utils.get(context, KEY_STORE_ACCOUNT_CARD_ACCOUNTVALIDTIME);
			    tunnelData = Utils.get(context, KEY_STORE_OPEN_CARD_TUNNELDATA);
			}
			clientSecret = Utils.get(context,KEY_STORE_CLIENT_SECRET);
			TelephonyManager phoneMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = phoneMgr.getDeviceId();
			imsi = phoneMgr.getSubscriberId();
			userAgent = HandsetUtil.getUserAgent(context);
			// Without a ready SIM, mcc and mnc stay null and lac and cid stay 0.
			int card = phoneMgr.getSimState();
			if (card == TelephonyManager.SIM_STATE_READY) {
				String operator = phoneMgr.getSimOperator();

				// The first three characters form the MCC and the rest the MNC, so "12345" gives
				// mcc "123" and mnc "45", and a three-character operator gives an empty mnc.
				if (operator != null && operator.length() >= 3) {
					mcc = operator.substring(0, 3);
					mnc = operator.substring(3, operator.length());
				} else {
					mnc = "";
					mcc = "";
				}

				// Network types other than those listed below leave lac and cid at 0.
				int type = phoneMgr.getNetworkType();

				// GSM family networks report a GSM cell location, CDMA family a CDMA one
				if (type == TelephonyManager.NETWORK_TYPE_EDGE
						|| type == TelephonyManager.NETWORK_TYPE_GPRS
						|| type == TelephonyManager.NETWORK_TYPE_HSDPA) {
					GsmCellLocation location = (GsmCellLocation) phoneMgr
							.getCellLocation();
					// A null location leaves the previous values in place.
					if (location != null) {
						cid = location.getCid();
						lac = location.getLac();
					}
				} else if (type == TelephonyManager.NETWORK_TYPE_1xRTT
						|| type == TelephonyManager.NETWORK_TYPE_CDMA
						|| type == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
					final CdmaCellLocation location = (CdmaCellLocation) phoneMgr
							.getCellLocation();
					if (location != null) {
						// For CDMA, the base station id fills cid and the network id fills lac, so
						// both fields serve either network family.
						cid = location.getBaseStationId();
						lac = location.getNetworkId();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as missing meta-data or a missing telephony permission, ends
			// init here with a warning, so fields not yet reached keep their defaults.
			Log.w(LOG_TAG, e);
		}
	}

	public ScanResult getLatestChinaNetWifiResult() {
		return latestChinaNetWifiResult;
	}

	/**
	 * Also stamps the time of the update, so a null result still refreshes
	 * getLatestChinaNetWifiResultTime.
	 */
	public void setLatestChinaNetWifiResult(ScanResult latestChinaNetWifiResult) {
		this.latestChinaNetWifiResult = latestChinaNetWifiResult;

		latestChinaNetWifiResultTime = System.currentTimeMillis();
		// counts consecutive scans whose signal is stronger than -85 dBm
		if (latestChinaNetWifiResult == null
				|| latestChinaNetWifiResult.level <= -85) {
			setLatestChinaNetWifiScanSuccessCount(0);
		} else {
			latestChinaNetWifiScanSuccessCount++;
		}
	}

	public long getLatestChinaNetWifiResultTime() {
		return latestChinaNetWifiResultTime;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getApplicationCode() {
		return applicationCode;
	}

	public void setApplicationCode(String applicationCode) {
		this.applicationCode = applicationCode;
	}

	public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        // Ignores null and unchanged values, so storage is written only for a new non-null secret.
        if(clientSecret == null || clientSecret.equals(this.clientSecret)){
            return;
        }
        this.clientSecret = clientSecret;
        Utils.save(context, KEY_STORE_CLIENT_SECRET, clientSecret);
    }

    public String getTermCode() {
		return termCode;
	}

	public void setTermCode(String termCode) {
		// Write-through setters like this one save immediately through Utils.save with the current
		// context.
		this.termCode = termCode;
		Utils.save(context, KEY_STORE_TERM_CODE, termCode);
	}

	public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
        Utils.save(context, KEY_STORE_CARD_CODE, cardCode);
    }

    public String getAccountCardCode() {
        return accountCardCode;
    }

    public void setAccountCardCode(String accountCardCode) {
        this.accountCardCode = accountCardCode;
        Utils.save(context, KEY_STORE_ACCOUNT_CARD_CODE, accountCardCode);
    }

    public String getAccountCardPasswd() {
        return accountCardPasswd;
    }

    public void setAccountCardPasswd(String accountCardPasswd) {
        this.accountCardPasswd = accountCardPasswd;
        Utils.save(context, KEY_STORE_ACCOUNT_CARD_PWD, accountCardPasswd);
    }

    public int getOpenCardType() {
		return openCardType;
	}

	public void setOpenCardType(int openCardType) {
		this.openCardType = openCardType;
		// Stored as a decimal string.
		Utils.save(context, KEY_STORE_ACCOUNT_CARD_TYPE, String.valueOf(openCardType));

	}

    public String getOpenCardMemberId() {
        return openCardMemberId;
    }

    public void setOpenCardMemberId(String openCardMemberId) {
        this.openCardMemberId = openCardMemberId;
        Utils.save(context, KEY_STORE_OPEN_CARD_MEMBER_ID, openCardMemberId);
    }

    public long getExpireTime() {
		return expireTime;
	}

	/**
	 * Persisting the expire time is what makes init reload the card fields on the next start.
	 */
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
		Utils.save(context, KEY_STORE_ACCOUNT_CARD_EXPIRE_TIME,
				String.valueOf(expireTime));
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getMacAddress() {
		// Looks up the address lazily and caches it once it is non-null; with no context or no
		// connection info it returns null and tries again on the next call.
		if (macAddress == null) {
			if (context == null) {
				return macAddress;
			}
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
					.getConnectionInfo());
			if (wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
			}
		}
		return macAddress;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public int getLac() {
		return lac;
	}

	public int getCid() {
		return cid;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		Utils.save(context, KEY_STORE_PHONE_NUMBER, phoneNumber);
	}

	public int getState() {
		return state;
	}

	/**
	 * Memory only; each change is logged when a logger is set.
	 */
	public void setState(int state) {
		this.state = state;
		log("setState " + state);
	}

	public long getConnectStartTime() {
		return connectStartTime;
	}

	public void setConnectStartTime(long connectStartTime) {
		this.connectStartTime = connectStartTime;
	}

	public long getLoginPortalStartTime() {
		return loginPortalStartTime;
	}

	public void setLoginPortalStartTime(long loginPortalStartTime) {
		this.loginPortalStartTime = loginPortalStartTime;
	}

	public int getLatestChinaNetWifiScanSuccessCount() {
		return latestChinaNetWifiScanSuccessCount;
	}

	public void setLatestChinaNetWifiScanSuccessCount(
			int latestChinaNetWifiScanSuccessCount) {
		this.latestChinaNetWifiScanSuccessCount = latestChinaNetWifiScanSuccessCount;
	}

	/**
	 * Clears only the state code; timers, scan data and account fields keep their values.
	 */
	void reset() {
		state = 0;
	}

	public Boolean isWifiInitial() {
		return wifiInitial;
	}

	/**
	 * Takes a primitive, so after this call isWifiInitial never returns null.
	 */
	public void setWifiInitial(boolean wifiInitial) {
		this.wifiInitial = wifiInitial;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	public long getLastFetchingAdTime() {
		return lastFetchingAdTime;
	}

	public void setLastFetchingAdTime(long lastFetchingAdTime) {
		this.lastFetchingAdTime = lastFetchingAdTime;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
		Utils.save(context, KEY_STORE_ACCOUNT_CARD_TYPE, String.valueOf(cardType));
	}

	public String getAccountValidTime() {
		return accountValidTime;
	}

	public void setAccountValidTime(String accountValidTime) {
		this.accountValidTime = accountValidTime;
		Utils.save(context, KEY_STORE_ACCOUNT_CARD_ACCOUNTVALIDTIME, accountValidTime);
	}

	public int getAccountTime() {
		return accountTime;
	}

	/**
	 * Memory-only fields like this one are lost with the instance because init does not restore
	 * them.
	 */
	public void setAccountTime(int accountTime) {
		this.accountTime = accountTime;
	}

	public Boolean getGprsInitial() {
		return gprsInitial;
	}

	public void setGprsInitial(Boolean gprsInitial) {
		this.gprsInitial = gprsInitial;
	}

	public String getWifiIPAddress() {
		return wifiIPAddress;
	}

	public void setWifiIPAddress(String wifiIPAddress) {
		this.wifiIPAddress = wifiIPAddress;
	}

	public String getTunnelData() {
        return tunnelData;
    }

    public void setTunnelData(String tunnelData) {
        this.tunnelData = tunnelData;
        Utils.save(context, KEY_STORE_OPEN_CARD_TUNNELDATA, tunnelData);
    }

    public String getWkProcessId() {
		return wkProcessId;
	}

	public void setWkProcessId(String wkProcessId) {
		this.wkProcessId = wkProcessId;
	}

	public String getCardOrderId() {
		return cardOrderId;
	}

	public void setCardOrderId(String cardOrderId) {
		this.cardOrderId = cardOrderId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSmsValidationCode() {
		// the code is only valid for 90 seconds after it was set
		return System.currentTimeMillis() - smsValidationCodeTime > 90000L ? null
				: smsValidationCode;
	}

	public void setSmsValidationCode(String smsValidationCode) {
		this.smsValidationCode = smsValidationCode;
		// Each set restarts the 90-second window.
		smsValidationCodeTime = System.currentTimeMillis();
	}

	public boolean isSmsValidated() {
		return isSmsValidated;
	}

	public void setSmsValidated(boolean isSmsValidated) {
		// Saved as "true" or "false", which init's case-insensitive check reads back.
		this.isSmsValidated = isSmsValidated;
		Utils.save(context, KEY_STORE_SMS_VALIDATION_FLAG, String.valueOf(isSmsValidated));
	}

    public int getHeartbeatF() {
        return heartbeatF;
    }

    public void setHeartbeatF(int heartbeatF) {
        this.heartbeatF = heartbeatF;
        // Saved as a decimal string, which init parses back with Integer.valueOf.
        Utils.save(context, KEY_STORE_HEART_BEATF, String.valueOf(heartbeatF));
    }

    public String getActivateUrl() {
        // Returns the alternate address while isUsingWhite is set and the primary one otherwise;
        // the primary value is kept either way.
        return isUsingWhite?activateUrlWhite:activateUrl;
    }

    public void setActivateUrl(String activateUrl) {
        // Writes to storage only when the value differs, so repeated updates with the same address
        // skip the store.
        if(!this.activateUrl.equals(activateUrl)) {
            this.activateUrl = activateUrl;
            Utils.save(context, KEY_STORE_ACTIVATE_SERVER, activateUrl);
        }
    }

    public String getCardManagerUrl() {
        return isUsingWhite?cardManagerUrlWhite:cardManagerUrl;
    }

    public void setCardManagerUrl(String cardManagerUrl) {
        if(!this.cardManagerUrl.equals(cardManagerUrl)) {
            this.cardManagerUrl = cardManagerUrl;
            Utils.save(context, KEY_STORE_CARD_MANAGER_SERVER, cardManagerUrl);
        }
    }

    /**
     * The heartbeat, ad, ping and redirect addresses have no alternate and ignore isUsingWhite.
     */
    public String getHeartBeatUrl() {
        return heartBeatUrl;
    }

    public void setHeartBeatUrl(String heartBeatUrl) {
        if(!this.heartBeatUrl.equals(heartBeatUrl)) {
            this.heartBeatUrl = heartBeatUrl;
            Utils.save(context, KEY_STORE_HEARTBEAT_SERVER, heartBeatUrl);
        }
    }

    public String getAdManagerUrl() {
        return adManagerUrl;
    }

    public void setAdManagerUrl(String adManagerUrl) {
        if(!this.adManagerUrl.equals(adManagerUrl)) {
            this.adManagerUrl = adManagerUrl;
            Utils.save(context, KEY_STORE_AD_SERVER, adManagerUrl);
        }
    }

    public String getPingNetUrl() {
        return pingNetUrl;
    }

    public void setPingNetUrl(String pingNetUrl) {
        if(!this.pingNetUrl.equals(pingNetUrl)) {
            this.pingNetUrl = pingNetUrl;
            Utils.save(context, KEY_STORE_PING_SERVER, pingNetUrl);
        }
    }

    public String getPingWhiteUrl() {
        return pingWhiteUrl;
    }

    public void setPingWhiteUrl(String pingWhiteUrl) {
        if(!this.pingWhiteUrl.equals(pingWhiteUrl)) {
            this.pingWhiteUrl = pingWhiteUrl;
            Utils.save(context, KEY_STORE_PING_WHITE_NAME_SERVER, pingWhiteUrl);
        }
    }

    public String getAccessNetUrl() {
        return accessNetUrl;
    }

    public void setAccessNetUrl(String accessNetUrl) {
        if(!this.accessNetUrl.equals(accessNetUrl)) {
            this.accessNetUrl = accessNetUrl;
            Utils.save(context, KEY_STORE_REDIRECT_NAME_SERVER, accessNetUrl);
        }
    }

    /**
     * The alternate addresses are read only through getActivateUrl and getCardManagerUrl while
     * isUsingWhite is true.
     */
    public void setActivateUrlWhite(String activateUrlWhite) {
        if(!this.activateUrlWhite.equals(activateUrlWhite)) {
            this.activateUrlWhite = activateUrlWhite;
            Utils.save(context, KEY_STORE_ACTIVATE_SERVER_WHITE, activateUrlWhite);
        }
    }

    public void setCardManagerUrlWhite(String cardManagerUrlWhite) {
        if(!this.cardManagerUrlWhite.equals(cardManagerUrlWhite)) {
            this.cardManagerUrlWhite = cardManagerUrlWhite;
            Utils.save(context, KEY_STORE_CARD_MANAGER_SERVER_WHITE, cardManagerUrlWhite);
        }
    }
    
    public boolean isUsingWhite() {
        return isUsingWhite;
    }

    public void setUsingWhite(boolean isUsingWhite) {
        // Switches both getActivateUrl and getCardManagerUrl at once and lasts until changed or
        // the instance is discarded.
        this.isUsingWhite = isUsingWhite;
    }

    public long getCheckWhiteNameStartTime() {
        return checkWhiteNameStartTime;
    }

    public void setCheckWhiteNameStartTime(long checkWhiteNameStartTime) {
        this.checkWhiteNameStartTime = checkWhiteNameStartTime;
    }

    public String getPackageName() {
        // Null until init runs, because setContext does not set it.
        return packageName;
    }

	
}
