/*
 * Builds statistics URLs for app events and playback. buildCommonParams starts each URL with a
 * shared block: a per-install uid, the current time, the APK channel, fixed product IDs and the
 * app version. buildAppEventUrl and buildPlayUrl then add their own fields, and the play URL
 * encodes its text values. The uid is generated once from hashed device identifiers and then read
 * back from SPfUtils.
 */
package com.calnolor.cnlive3.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Probe {

    public static String defaultValue = "";

    /**
     * The url passed in ends with "?", which is why sver goes in without a leading "&".
     */
    private static StringBuilder buildCommonParams(Context context, String url){
        StringBuilder sb = new StringBuilder(url);
        SPfUtils spfUtils = new SPfUtils(context);
        String probeUid = spfUtils.getString("probe_uid");
        Long tm = System.currentTimeMillis();
        // The first call builds the uid from the same tm sent in this URL and stores it; later
        // calls reuse the stored value until preferences are cleared.
        if(TextUtils.isEmpty(probeUid)){
            probeUid = generateUid(context, tm);
            spfUtils.putString("probe_uid", probeUid);
        }else{
            probeUid = spfUtils.getString("probe_uid");
        }
        sb.append("sver=3.0");
        sb.append("&uid=" + probeUid);
        sb.append("&tm=" + tm);
        // ChannelUtil opens the APK zip again on each call.
        sb.append("&from=" + ChannelUtil.getChannel(context));
        sb.append("&spid=003_spzg");
        sb.append("&appid=spzg");
        sb.append("&version=" + getAppVersion(context));

        return sb;
    }
    /**
     * eventId, uri and sid are appended as given, without encoding.
     */
    public static String buildAppEventUrl(Context context, String eventId, String uri, String sid) {
        StringBuilder sb = buildCommonParams(context, "http://app.stats.example/app.js?");

        sb.append("&eventid=" + eventId);
        sb.append("&uri=" + uri);
        sb.append("&sid=" + sid);
        sb.append("&plat=a");

        return sb.toString();
    }

    public static String buildPlayUrl(Context context, String playerId,
                                      String vid, String vname,
                                      String catId, String catName,
                                      String colId, String colName,
                                      String type, String sid, String cpid,
                                      String producerId, String videoEditorId, String pos){
        StringBuilder sb = buildCommonParams(context, "http://play.stats.example/play.js?");

        // A null type throws before any play field is added, and the empty catch then returns only
        // the common parameters.
        try {
            String ptype = "";
            // type picks a ptype from 1 to 7, and any other value leaves ptype empty. For "live"
            // the category becomes the video itself; "iliveon" and "itvon" replace the category
            // with fixed values.
            if(type.equals("live")){
                ptype = "1";
                catId = vid;
                catName = vname;
            }else if(type.equals("program")){
                ptype = "2";
            }
            else if(type.equals("iliveon")){
                ptype = "3";
                catId = "live";
                catName = "xnhd";
            }else if(type.equals("iliveoff")){
                ptype = "4";
            }else if(type.equals("itvon")){
                ptype = "5";
                catId = "live";
                catName = "wshd";
            }else if(type.equals("itvoff")){
                ptype = "6";
            }else if(type.equals("ivod")){
                ptype = "7";
            }

            sb.append("&plat=a");
            sb.append("&playerid=" + playerId);
            sb.append("&status=1");
            // Text fields go through urlEncode; playerId and sid are added raw.
            sb.append("&vid=" + urlEncode(vid));
            sb.append("&vname=" + urlEncode(vname));
            sb.append("&sid=" + sid);
            sb.append("&catid=" + urlEncode(catId));
            sb.append("&catname=" + urlEncode(catName));
            sb.append("&ptype=" + ptype);
            sb.append("&cpid=" + urlEncode(cpid));
            sb.append("&colid=" + urlEncode(colId));
            sb.append("&colname=" + urlEncode(colName));
            sb.append("&producerid=" + urlEncode(producerId));
            sb.append("&veditorid=" + urlEncode(videoEditorId));
            sb.append("&pos=" + urlEncode(pos));

        }catch (Exception e){


        }
        LogUtils.logDebug("url", sb.toString());
        return sb.toString();
    }

    private static String urlEncode(String str) {
        String result = "";

        try {
            // Null or empty gives ""; anything else is form-encoded in UTF-8, so "a b&c" becomes
            // "a+b%26c".
            result = TextUtils.isEmpty(str) ? "" : URLEncoder.encode(str,"UTF-8");
        }catch (Exception e){

        }

        return result;
    }

    private static String getAppVersion(Context context) {
        // Kept when versionName is null or empty, or when the package lookup throws.
        String version = "1.0.1";

        try{
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(),
                    0);

            String name = info.versionName;

            if(name != null && name.length() > 0){
                version = name;
            }
        }catch(Exception ex){
            LogUtils.logException("VersionInfo", "Exception", ex);
        }

        return version;
    }

    private static String generateUid(Context context, Long tm) {

        String probeUid = "";
        // Adds one digit per Build field after the fixed prefix, each digit the field's length
        // modulo 10: a BOARD of 7 characters adds "7", and one of 12 characters adds "2".
        final String m_szDevIDShort = "35" +
                Build.BOARD.length()%10+ Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10 ; //13 digits

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // 安卓ID
        String szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // WIFI MAC 地址.
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        // Concatenated as strings, so a null identifier becomes "null" in the seed.
        String seed = imei+m_szDevIDShort+szAndroidID+m_szWLANMAC;

        MessageDigest md =null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(seed.getBytes(), 0, seed.length());
        byte digest[] = md.digest();

        StringBuffer sb = new StringBuffer();
        // 将MD5摘要转换成16进制字符串
        for (int i = 0; i < digest.length; i++) {
            int b = (0xFF & digest[i]);
            if (b <= 0xF) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b));
        }
        probeUid = sb.toString();
        // The final form is tm, "_", then the 32 hex digits in uppercase.
        probeUid = tm + "_" + probeUid.toUpperCase(Locale.getDefault());

        return probeUid;
    }

}
