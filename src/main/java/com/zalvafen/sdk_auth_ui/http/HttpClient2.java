/*
 * Sends HTTP and HTTPS requests with the GET method and returns the response body as text. The
 * public entry points choose the URL and timeouts, request picks the HTTPS or plain opener by the
 * URL prefix, and the opener builds the connection, connects and follows a 301/302 by opening a
 * new GET. readResponse then reads the stored status, reads the body, removes gzip encoding,
 * decodes it by charset and disconnects. Failures become SdkException codes: 920 for reading,
 * 921–924 for HTTPS opening and 925–926 for plain HTTP opening. A single shared instance is
 * created lazily by getInstance.
 */
package com.zalvafen.sdk_auth_ui.http;

import android.os.Build;
import android.text.TextUtils;

import com.zalvafen.sdk_auth_ui.config.SdkConfig;
import com.zalvafen.sdk_auth_ui.util.Logger;
import com.zalvafen.sdk_auth_ui.util.ParamUtil;
import com.zalvafen.sdk_auth_ui.util.SdkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;

public class HttpClient2
{
  private static final String logTag = HttpClient2.class.getName();
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static HttpClient2 instance = null;

  /**
   * This is computed once, at class initialization, from SdkConfig.sdkUrl. TysxOA.loading must
   * set sdkUrl before this class is first used.
   */
  private static final String baseUrl = SdkConfig.sdkUrl + "/Internet";

  public static HttpClient2 getInstance() {
    if (instance == null) {
      instance = new HttpClient2();
    }
    return instance;
  }

  /**
   * Runs before every connection. Build.VERSION.SDK is the API level as text, and below level 8
   * keep-alive is switched off process-wide through the system property, affecting all
   * HttpURLConnection use.
   */
  private static void configureKeepAlive()
  {
    if (Integer.parseInt(Build.VERSION.SDK) < 8)
      System.setProperty("http.keepAlive", "false");
  }

  private static String appendQuery(String oldUrlStr, List<NameValuePair> paramsStr)
  {
    if (oldUrlStr.contains("?")) {
      oldUrlStr = oldUrlStr + "&" + ParamUtil.buildQueryString(paramsStr, true);
    } else {
      oldUrlStr = oldUrlStr + "?" + ParamUtil.buildQueryString(paramsStr, true);
    }

    return oldUrlStr;
  }

  /**
   * The connection has already connected in the opener, so getResponseCode returns that stored
   * status. The finally block disconnects on every path, including the thrown ones.
   */
  private static String readResponse(HttpURLConnection httpURLConnection)
    throws SdkException
  {
    try
    {
      int responseCode = httpURLConnection.getResponseCode();

      InputStream responseInputStream;
      // Statuses 200 through 300 inclusive read the normal stream. Any other status needs an error
      // stream with a positive content length, otherwise that status itself becomes the
      // SdkException code. An unknown length (-1) counts as missing.
      if ((responseCode < 200) || (responseCode > 300)) {

        responseInputStream = httpURLConnection.getErrorStream();

        Logger.i(logTag, "httpURLConnection.getContentLength() = " + httpURLConnection.getContentLength());

        if ((responseInputStream == null) || (httpURLConnection.getContentLength() <= 0))
        {
          throw new SdkException(responseCode);
        }
      }
      else {
        responseInputStream = httpURLConnection.getInputStream();
      }
      String responseEncoding = httpURLConnection.getContentEncoding();

      if ((responseEncoding != null) && (responseEncoding.toLowerCase(Locale.US).indexOf("gzip") >= 0))
      {
        responseInputStream = new GZIPInputStream(responseInputStream);
      }

      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

      // Reads in 1 KB chunks until end of stream, so the whole body is held in memory.
      byte[] buffer = new byte[1024];
      int n;
      while ((n = responseInputStream.read(buffer)) != -1) {
        byteArrayOutputStream.write(buffer, 0, n);
      }

      // Fall back to UTF-8 when the content type names no charset
      String contentType = httpURLConnection.getContentType();
      String charset = null;
      // charset is the text after "charset=", for example "text/html; charset=GBK" gives "GBK". A
      // missing content type also falls back.
      if ((contentType == null) || (contentType.indexOf("charset=") == -1) || (TextUtils.isEmpty(charset = contentType.substring(contentType.indexOf("charset=") + 8))))
      {
        charset = "UTF-8";
      }

      Logger.d(logTag, "charset=" + charset);

      // An unrecognised charset name raises UnsupportedEncodingException, an IOException, which
      // ends in code 920.
      String result = new String(byteArrayOutputStream.toByteArray(), charset).trim();
      return result;
    } catch (IOException e) {
    } finally {
      httpURLConnection.disconnect();
    }
    // Reached only after an IOException was swallowed above.
    throw new SdkException(920);
  }

  /**
   * For GET, the parameters go into the query string and are then cleared. For other methods, each
   * pair is sent as a request header, not a body. The request is actually sent here by connect and
   * getResponseCode, before readResponse runs.
   */
  private HttpsURLConnection openHttpsConnection(String requestType, String sdkUrl, List<NameValuePair> nameValuePairs, int conTimeOut, int socTimeOut)
    throws SdkException
  {
  	Logger.v(logTag, "getHttpsURLConnection type        = " + requestType);
  	Logger.v(logTag, "getHttpsURLConnection url         = " + sdkUrl);
  	Logger.v(logTag, "getHttpsURLConnection conTimeOut  = " + conTimeOut);
  	Logger.v(logTag, "getHttpsURLConnection socTimeOut  = " + socTimeOut);

  	HttpsURLConnection connection;

  	configureKeepAlive();
  	try
  	{
  		if ((nameValuePairs != null) && ("GET".equalsIgnoreCase(requestType)))
  		{
  			sdkUrl = appendQuery(sdkUrl, nameValuePairs);

  			Logger.v(logTag, "getHttpsURLConnection url         = " + sdkUrl);
  			nameValuePairs = null;
  		}
  		connection = (HttpsURLConnection)new URL(sdkUrl).openConnection(Proxy.NO_PROXY);

  		if ((nameValuePairs != null) && (!"GET".equalsIgnoreCase(requestType))) {
  			for (NameValuePair nameValuePair : nameValuePairs) {
  				connection.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
  				Logger.v(logTag, "getHttpsURLConnection list        = " + nameValuePair.getName() + "=" + nameValuePair.getValue());
  			}

  		}

  		// An empty KeyManager array sends no client certificate, and the null trust managers make
  		// the TLS context use the platform's default trust managers.
  		SSLContext sslContext = SSLContext.getInstance("TLS");
  		sslContext.init(new KeyManager[0], null, new SecureRandom());
  		connection.setSSLSocketFactory(sslContext.getSocketFactory());

  		// Non-positive timeouts fall back to 20000 ms for reading and 5000 ms for connecting.
  		if (socTimeOut <= 0) {
  			socTimeOut = 20000;
  		}
  		if (conTimeOut <= 0) {
  			conTimeOut = 5000;
  		}
  		connection.setConnectTimeout(conTimeOut);
  		connection.setReadTimeout(socTimeOut);

  		connection.setRequestMethod(requestType);
  		if ("post".equalsIgnoreCase(requestType)) {
  			connection.setDoInput(true);
  			connection.setDoOutput(true);
  		}
  		connection.setDefaultUseCaches(false);
  		connection.setInstanceFollowRedirects(true);
  		connection.connect();

  		int statusCode = connection.getResponseCode();
  		Logger.v(logTag, "getHttpURLConnection statusCode = " + statusCode);
  		// Redirects are followed by hand with a fresh GET and fixed 5000/20000 ms timeouts, and
  		// the nested call can redirect again. For GET, the parameters were already cleared, so
  		// only the Location URL's own query is sent. For other methods, the header pairs are
  		// re-sent as query parameters.
  		if ((302 == statusCode) || (301 == statusCode))
  		{
  			String redirectUrl = connection.getHeaderField("Location");
  			connection.disconnect();
  			// A redirect off HTTPS to plain HTTP is refused, as an HTTPS I/O failure.
  			if ((redirectUrl != null) && !redirectUrl.startsWith("https")) {
  				throw new SdkException(922);
  			}

  			connection = openHttpsGet(redirectUrl, nameValuePairs, 5000, 20000);
  		}
  	}
  	catch (MalformedURLException e)
  	{
  		// The mapping is 921 for a malformed URL, 922 for I/O (including the refused redirect),
  		// 923 when TLS is unavailable and 924 when the context cannot be initialised.
  		throw new SdkException(921);
  	} catch (IOException e) {
  		throw new SdkException(922);
  	} catch (NoSuchAlgorithmException e) {
  		e.printStackTrace();
  		throw new SdkException(923);
  	} catch (KeyManagementException e) {
  		e.printStackTrace();
  		throw new SdkException(924);
  	}
  	return connection;
  }

  /**
   * Mirrors openHttpsConnection without TLS setup and without the HTTPS-only redirect check, and
   * it reports errors as 925 for a bad URL and 926 for I/O, each with a message.
   */
  private HttpURLConnection openHttpConnection(String requestType, String sdkUrl, List<NameValuePair> nameValuePairs, int conTimeOut, int socTimeOut)
    throws SdkException
  {
    Logger.v(logTag, "getHttpURLConnection type        = " + requestType);
    Logger.v(logTag, "getHttpURLConnection url         = " + sdkUrl);
    Logger.v(logTag, "getHttpURLConnection conTimeOut  = " + conTimeOut);
    Logger.v(logTag, "getHttpURLConnection socTimeOut  = " + socTimeOut);

    HttpURLConnection connection;

    configureKeepAlive();
    try
    {
      if ((nameValuePairs != null) && ("GET".equalsIgnoreCase(requestType)))
      {
        sdkUrl = appendQuery(sdkUrl, nameValuePairs);

        Logger.v(logTag, "getHttpsURLConnection url         = " + sdkUrl);
        nameValuePairs = null;
      }
      connection = (HttpURLConnection)new URL(sdkUrl).openConnection(Proxy.NO_PROXY);

      if ((nameValuePairs != null) && (!"GET".equalsIgnoreCase(requestType))) {
        for (NameValuePair nameValuePair : nameValuePairs) {
          connection.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
          Logger.v(logTag, "getHttpURLConnection list        = " + nameValuePair.getName() + "=" + nameValuePair.getValue());
        }

      }

      if (socTimeOut <= 0) {
        socTimeOut = 20000;
      }
      if (conTimeOut <= 0) {
        conTimeOut = 5000;
      }
      connection.setConnectTimeout(conTimeOut);
      connection.setReadTimeout(socTimeOut);

      connection.setRequestMethod(requestType);
      if ("post".equalsIgnoreCase(requestType)) {
        connection.setDoInput(true);
        connection.setDoOutput(true);
      }
      connection.setDefaultUseCaches(false);
      connection.setInstanceFollowRedirects(true);
      connection.connect();

      int statusCode = connection.getResponseCode();
      Logger.v(logTag, "getHttpURLConnection statusCode = " + statusCode);
      if ((302 == statusCode) || (301 == statusCode))
      {
        String redirectUrl = connection.getHeaderField("Location");
        connection.disconnect();

        // The redirect goes through openHttpGet even when Location is https, and the returned
        // connection is still usable as an HttpURLConnection.
        connection = openHttpGet(redirectUrl, nameValuePairs, 5000, 20000);
      }
    }
    catch (MalformedURLException e)
    {
    	throw new SdkException("sdkUrl为空或格式错误", 925);
    } catch (IOException e) {
    	throw new SdkException("网络异常", 926);
    }
    return connection;
  }

  private HttpsURLConnection openHttpsGet(String url, List<NameValuePair> nameValuePairs, int conTimeOut, int socTimeOut)
    throws SdkException
  {
    return openHttpsConnection("GET", url, nameValuePairs, conTimeOut, socTimeOut);
  }

  private HttpURLConnection openHttpGet(String url, List<NameValuePair> nameValuePairs, int conTimeOut, int socTimeOut)
    throws SdkException
  {
    return openHttpConnection("GET", url, nameValuePairs, conTimeOut, socTimeOut);
  }

  /**
   * The "https" prefix test is case-sensitive, and any other URL takes the plain HTTP path. Both
   * paths send a GET request.
   */
  private String request(String url, List<NameValuePair> nameValuePairs, int conTimeOut, int socketTimeout)
    throws SdkException
  {
    if (url.startsWith("https")) {
      return readResponse(openHttpsGet(url, nameValuePairs, conTimeOut, socketTimeout));
    }

    return readResponse(openHttpGet(url, nameValuePairs, conTimeOut, socketTimeout));
  }

  /**
   * Takes any full URL, with a 5 s connect and 20 s read timeout.
   */
  public final String requestUrl(String url, List<NameValuePair> nameValuePairs)
    throws SdkException
  {
    return request(url, nameValuePairs, 5000, 20000);
  }

  public final String requestBase(List<NameValuePair> nameValuePairs)
    throws SdkException
  {
    return request(baseUrl, nameValuePairs, 5000, 20000);
  }

  /**
   * Fixed at a 2000 ms connect and 5000 ms read timeout, against baseUrl.
   */
  public final String requestBaseFast(List<NameValuePair> nameValuePairs, int conTimeOut, int socketTimeout)
    throws SdkException
  {
    return request(baseUrl, nameValuePairs, 2000, 5000);
  }
}
