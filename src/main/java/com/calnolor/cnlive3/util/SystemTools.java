/*
 * Collects device helpers: pixel conversion with a cached density, toasts, a cached network flag,
 * a redirect probe over Apache HttpClient, a foreground check and error-text toasts. Two static
 * caches are shared: cachedDensity, filled on the first dipToPx call, and networkAvailable, which
 * updateNetworkState refreshes from ConnectivityManager and isNetworkAvailable falls back on when
 * given no context. getErrorText feeds handleError, which may consult isNetworkAvailable before
 * choosing the text it toasts and returns.
 */
package com.calnolor.cnlive3.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.calnolor.cnlive3.model.ErrorMessage;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 系统工具类.
 */
public class SystemTools {
  /**
   * 根据手机的分辨率从 dp(像素) 的单位 转成为 px(像素).
   *
   * @param context the Context
   * @param dp the dp size to convert to pixels.
   * @return the px size
   */
  public static int dipToPx(final Context context, final float dp) {
    // Density is read once from the first context and reused afterwards; zero marks the cache as
    // not yet filled.
    if (cachedDensity == 0) {
      cachedDensity = context.getResources().getDisplayMetrics().density;
    }
    // Adding 0.5 before truncating rounds to nearest for positive sizes: 3dp at density 1.5 gives
    // 4.5 + 0.5 = 5px.
    return (int) (dp * cachedDensity + 0.5f);
  }
  
  public static void showToast(Context context, String msg) {
	    if (context != null) {
	      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	    }
  }
  
  /**
   * 检测网络是否可用.
   *
   * @param context Context
   * @return true:可用；false:不可用
   */
  public static boolean isNetworkAvailable(Context context) {
    // Without a context the last cached answer is returned, which is false if nothing has updated
    // it yet.
    if (context == null) {
      return networkAvailable;
    } else {
      updateNetworkState(context);
      // A false result is read once more from ConnectivityManager before being returned.
      if (!networkAvailable) {
        updateNetworkState(context);
      }
      return networkAvailable;
    }
  }

  /**
   * 用来监听网络状态变化的广播接收器.
   */
  private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    	// Each broadcast refreshes the same static flag that isNetworkAvailable returns.
    	updateNetworkState(context);
    }
  };

  private static boolean networkAvailable = false;
  private static float cachedDensity = 0;

  /**
   * Updates cached value indicating network availability.
   *
   * @param context Context
   */
  static void updateNetworkState(final Context context) {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // No active network counts as unavailable.
    if (cm.getActiveNetworkInfo() != null) {
      networkAvailable =  cm.getActiveNetworkInfo().isAvailable();
    } else {
      networkAvailable = false;
    }
  }
  
  
  /**
   * URL处理，获得302地址.
   * @param url
   * 			要访问的地址
   * @return ErrorMessage
   * 			重定向时errorCode为"0"、errorMessage为302后的URL地址，否则errorCode为状态码
   * @throws IOException
   */
	  public static ErrorMessage resolveUrl(String url) throws IOException {
		  HttpParams params = new BasicHttpParams(); 

		  // Redirects are not followed, so a 301 or 302 comes back as the response itself and its
		  // Location header can be read.
		  HttpClientParams.setRedirecting(params, false); 

		  Long timestamp = System.currentTimeMillis();
		  // Parameters are appended with "&", so url is expected to carry a query string already;
		  // the timestamp and two MD5 hashes of it, each with its own suffix, are added.
		  url=String.format("%s&plat=i&clientType=app&timestamp=%s&encrypt1=%s&encrypt2=%s", url,timestamp,MD5.hash(timestamp+"YOUR_ENCRYPT1_SALT"),MD5.hash(timestamp+"YOUR_ENCRYPT2_SALT"));
		  LogUtils.logDebug("SystemTools", url);
		  HttpClient client = new DefaultHttpClient(params);
		  HttpGet get = new HttpGet(url);
		  HttpContext httpContext = new BasicHttpContext();

		  ErrorMessage logoutRequest=new ErrorMessage();

		  try {
			  HttpResponse response = client.execute(get, httpContext); 
			  if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) 
					  ||(response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY)) { 
				  // 此处重定向处理
				  Header[] h=response.getHeaders("Location");
				  String location = null;
				  // Without a Location header the code is still "0" but the message stays null.
				  if(h.length>0){
					  location=h[0].getValue();
				  }
			  
				  LogUtils.logDebug("resolveRedirect", location);

				  logoutRequest.setErrorCode("0");
				  logoutRequest.setErrorMessage(location);

			  }else{
				  // Any other status, 200 included, is returned as its numeric code text with no
				  // message; an IOException from execute propagates instead of being returned.
				  logoutRequest.setErrorCode(response.getStatusLine().getStatusCode()+"");
			  }
		  } finally {
			  // Closes the client's connections, whatever the answer or failure.
			  client.getConnectionManager().shutdown();
		  }
		  return logoutRequest;

	  }
  
  
  /**
   * 判断应用是否在前台运行，return true为在前台运行
   * @param context
   * @return
   */
  public static boolean isAppInForeground(Context context) {
	    boolean isInForeground = false;

	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();

	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    // A null process list counts as background.
	    if (appProcesses != null) {
	        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	            // Only the process named after the package, at foreground importance, counts.
	            if (appProcess.processName.equals(packageName) &&
	                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	                return true;
	            }
	        }
	    }

	    return isInForeground;
	}
	
	public static String getErrorText(Context context, ErrorMessage errorMessage) {

        String msg = "";
        if (context == null) {
        } else {
            String errorCode = "";
            if (errorMessage != null) {
                // The message text of errorMessage, not a code, is what handleError will show.
                errorCode = errorMessage.getErrorMessage();
            }
            if (context == null) {
            } else {
                msg = handleError(context, errorMessage, errorCode, "MSG_NO_LOAD_FAIL");
            }
        }
        return msg;
    }

    public static String handleError(Context context, ErrorMessage errorMessage, String errorCode, String otherCode) {
        String msg = errorCode;
        if (context == null) {
            msg = "";
        } else {
            // With no error object, the network state picks the text: otherCode if connected, else
            // "MSG_NO_NETWORK"; these strings themselves are toasted.
            if (errorMessage == null) {
                if (SystemTools.isNetworkAvailable(context)) {
                    msg = otherCode;
                } else {
                    msg = "MSG_NO_NETWORK";
                }
            }

            // An empty or "null" message is returned but not toasted.
            if (!StringUtils.isEmptyOrNull(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
        return msg;
    }
}
