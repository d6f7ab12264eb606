/*
 * Static helpers for an Android client: screen and device queries, storing a username in
 * SharedPreferences as AesCipher ciphertext, timestamps, MD5 hex digests, query strings, a quoted
 * order-parameter string and HTML-styled text. The methods share no state. saveUsername and
 * getSavedUsername work as a pair and must use the same preference name, key and seed; all three
 * come from SdkConfig, with KEY_USERNAME serving as both the preference key and the cipher seed.
 */
package com.zalvafen.sdk_auth_ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

import com.zalvafen.sdk_auth_ui.config.SdkConfig;

public class ParamUtil{
	private final static String TAG = ParamUtil.class.getName();
	
	/**
	 * 获取屏幕宽度
	 * 
	 * @param context
	 *            上下文
	 */
	public static int getScreenWidth(Context context) {
		// The context must be an Activity, or the cast throws ClassCastException; the same applies
		// to getScreenHeight and getAdaptiveWidth.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @param context
	 *            上下文
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 获得手机型号
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 获得android系统版本
	 */
	public static String getOsVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * 获取当前程序的版本名
	 */
	public static String getAppVersionName(Context context) {
		// Stays null when the package lookup fails, so callers must handle a null result.
		String versionName = null;
		try {
			// ---get the package info---
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}	
	/**
	 * 获得终端用户IMSI号码
	 * 
	 * @param context
	 *            上下文
	 * @return IMSI号码
	 */
	public static String getSubscriberId(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		// A null or empty IMSI is returned as the literal string "NULL", not as null.
		if (TextUtils.isEmpty(imsi)) {
			return "NULL";
		}
		return imsi;
	}	
	/**
	 * 获取保存的用户名
	 * 
	 * @param context
	 *            上下文
	 * @return 用户名字符串
	 */
	public static String getSavedUsername(Context context) {
		String uName = context.getSharedPreferences(
				SdkConfig.PREFS_NAME, Context.MODE_PRIVATE).getString(SdkConfig.KEY_USERNAME,
				null);
		// A missing or empty stored value gives null. Otherwise the stored hex is decrypted, and
		// if decryption fails the stored text is returned unchanged.
		if (TextUtils.isEmpty(uName)) {
			return null;
		} else {
			return AesCipher.decrypt(SdkConfig.KEY_USERNAME,
					uName);
		}
	}

	/**
	 * 保存用户名
	 * 
	 * @param context
	 *            上下文
	 * @param uName
	 *            用户名
	 * @return true：保存成功，false：保存失败
	 */
	public static boolean saveUsername(Context context, String uName) {
		Logger.d(TAG, "Save username: " + uName);
		
		if (TextUtils.isEmpty(uName)) {
			return false;
		}

		// The stored value is the uppercase hex ciphertext made with KEY_USERNAME as the seed. If
		// encryption fails, AesCipher.encrypt returns the plain name and that is what gets stored.
		// commit writes synchronously, and its boolean becomes this method's result.
		return context.getSharedPreferences(SdkConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(SdkConfig.KEY_USERNAME,
						AesCipher.encrypt(SdkConfig.KEY_USERNAME, uName)).commit();
	}	
    /**  
     * 获取当前系统时间，格式：yyyyMMddHHmmss
     *   
     */ 
	public static String getTimestamp() {
		// A new formatter is created on each call; it uses the default time zone and gives 14
		// digits on a 24-hour clock.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String strTimestamp = sdFormat.format(date);
		return strTimestamp;
	}	
	/**
	 * 计算str的MD5摘要
	 * 
	 * @return str字符串经过MD5加密并转译成16进制字符串
	 * @throws SdkException
	 */
	public static String md5Hex(String str) throws SdkException {
		char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = str.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char buf[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// >>> binds tighter than &, so this reads as (byte0 >>> 4) & 0xf. For byte 0xF0
				// (-16), the int shift leaves 0x0FFFFFFF, which masks to 15 and gives 'f', then
				// '0' from the low nibble. MD5's 16 bytes always produce 32 lowercase characters.
				buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
				buf[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(buf);
		} catch (Exception e) {
			// Any failure, including a NullPointerException from a null str, is raised as status
			// 960.
			throw new SdkException(e.toString(), 960);
		}
	} 
	
	/**
	 * 根据屏幕宽度计算适配宽度
	 * @param context
	 */
	public static int getAdaptiveWidth(Context context){
		int maxWidth =0 ;
		int currentScreenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		// The bands are checked from narrowest upward, and the integer math multiplies before
		// dividing: 600 px gives 600*3/4 = 450, 1080 px falls in the 1420 band and gives 720, and
		// 1440 px gives 576.
		if(360 >=currentScreenWidth){
			maxWidth = currentScreenWidth;
		}else if(480 >=currentScreenWidth){
			maxWidth = currentScreenWidth * 4/5;
		}else if(720 >=currentScreenWidth){
			maxWidth = currentScreenWidth * 3/4;
		}else if(1028 >=currentScreenWidth){
			maxWidth = currentScreenWidth * 5/8;
		}else if(1420 >=currentScreenWidth){
			maxWidth = currentScreenWidth * 2/3;
		}else{	
			maxWidth = currentScreenWidth * 2/5;
		}
		return maxWidth;
	}
	
	/**
     * Transform from name value pairs to a query string.
     * 
     * @param params the name value pair.
     * @param urlEncode whether use encode.
     * @return a query string.
     */
    public static String buildQueryString(List<NameValuePair> params,
            boolean urlEncode) { 
        // A null or empty list gives "", not null.
        if (null == params || params.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for(int i = 0, size = params.size(); i < size; i++) {
            if (first) {
                first = false;
            } else {
                // "&" goes before every pair except the first, so the result never has a leading
                // or trailing separator.
                builder.append("&");
            }

            if (urlEncode) {
                // Values are trimmed first. A blank value is written as the literal null, and "+"
                // becomes "plus" before encoding, so ("a", " x+y ") yields a=xplusy.
                // URLEncoder.encode(String) uses the platform default charset.
                if (TextUtils.isEmpty(params.get(i).getValue().trim())) {
                    builder.append(URLEncoder.encode(params.get(i).getName()))
                            .append("=").append("null");
                } else {
                    builder.append(URLEncoder.encode(params.get(i).getName()))
                            .append("=")
                            .append(URLEncoder.encode(
                            		params.get(i).getValue().trim().replace("+", "plus")));
                }
            } else {
                // The same rules apply without encoding: [("a","1"), ("b","  ")] gives a=1&b=null.
                if (TextUtils.isEmpty(params.get(i).getValue().trim())) {
                        builder.append(params.get(i).getName()).append("=").append("null");
                } else {
                        builder.append(params.get(i).getName()).append("=")
                                .append(params.get(i).getValue().trim().replace("+", "plus"));
                }
            }
        }
        return builder.toString();
    }

    /**
     * 构造支付订单参数信息
     * 
     * @param merchantOrderId 商户订单号
     * @param productName 商品名称
     * @param productDesc 商品描述
     * @param reserved 未使用
     * @param price 商品金额（分）
     * @return 支付订单参数信息
     */
    public static String buildPayOrderInfo(
            String merchantOrderId, String productName,
            String productDesc, int reserved, int price) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + SdkConfig.partner + "\"";

        // 签约卖家账号
        orderInfo += "&seller=" + "\"" + SdkConfig.seller + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + merchantOrderId + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + productName + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + productDesc + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\""
                + new DecimalFormat("0.00").format(price * 0.01) + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + SdkConfig.notifyUrl
                + "\"";

        // Each value is wrapped in double quotes exactly as given. price is in cents, so 1234
        // becomes total_fee="12.34"; reserved is never read.
        return orderInfo;
    } 
    
	/**
	 * 解析Html标签函数
	 * @param data  : 原始数据
	 * @param color ：字体颜色
	 * @param weight：字体样式
	 */
	public static CharSequence formatStyledText(String data,String color,String weight){
		CharSequence tv_title = null;
		// Attribute values go into the tag unquoted. When color is empty, the weight-only tag is
		// used even if weight is also empty; a color with an empty weight gets the color-only tag.
		if(!TextUtils.isEmpty(color) && !TextUtils.isEmpty(weight)){
			tv_title = Html.fromHtml("<font color="+color+" weight="+weight+">"+ data +"</font>");
		}else if(TextUtils.isEmpty(color)){
			tv_title = Html.fromHtml("<font weight="+weight+">"+ data + "</font>");
		}else{
			if(!TextUtils.isEmpty(weight)){
				return null;
			}else{
				tv_title = Html.fromHtml("<font color="+color+">"+ data + "</font>");
			}
		}
		return tv_title;
	}
}
