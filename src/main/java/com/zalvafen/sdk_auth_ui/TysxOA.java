/*
 * Exposes the SDK's remote operations as plain method calls. Most methods create an ApiRequest,
 * call the matching remote operation, log and return its JSON text, and turn an SdkException into
 * a small {"code":...,"msg":...} JSON string, so SDK errors come back as text rather than being
 * thrown. login and modifyUserPwd instead open an AuthDialog and report through the given
 * listener. loading and subscribe write static SdkConfig fields, which every later call shares,
 * and HttpClient2 reads sdkUrl once to build its base URL, so loading has to run before any other
 * request. subscribe can chain into authorize and order creation, depending on the code in its
 * first response.
 */
package com.zalvafen.sdk_auth_ui;

import android.content.Context;
import android.text.TextUtils;

import com.zalvafen.sdk_auth_ui.config.SdkConfig;
import com.zalvafen.sdk_auth_ui.util.Logger;
import com.zalvafen.sdk_auth_ui.util.ParamUtil;
import com.zalvafen.sdk_auth_ui.util.SdkException;
import com.zalvafen.sdk_auth_ui.http.ApiRequest;
import com.zalvafen.sdk_auth_ui.parse.ResultParser;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TysxOA {
	private static String logTag = TysxOA.class.getName();

	 /**
	  * Returns the raw loading response text on success, or the error JSON built from the
	  * SdkException.
	  */
	 public String loading(Context context, String devId, String appId, String appSecret, String sdkUrl, String channelId)
	  {
	    String resultStr = "";

	    // Static and process-wide, so each loading call overwrites it for every caller, but
	    // HttpClient2 keeps the base URL it built from the first value it saw.
	    SdkConfig.sdkUrl = sdkUrl;

	    SdkConfig.channelId = channelId;

	    ApiRequest apiRequest = new ApiRequest();
	    try
	    {
	      String jsonResult = apiRequest.loading(context, devId, appId, appSecret);

	      Logger.i(logTag, "loading jsonResult: " + jsonResult);

	      resultStr = jsonResult;
	    } catch (SdkException e) {
	      // Error JSON is built by string concatenation, for example status 926 with message m
	      // gives {"code":926,"msg":"m"}, and the other methods below repeat this shape.
	      resultStr = "{" + "\"code\":" + e.getStatusCode() + "," + "\"msg\":" + "\"" + e.getMessage() + "\"" + "}";
	    }

	    Logger.w(logTag, "loadingResult: " + resultStr);

	    return resultStr;
	  }

	  /**
	   * Returns nothing, and the login outcome reaches the caller only through onLoginListener,
	   * which is invoked from AuthDialog.
	   */
	  public void login(Context context, String userToken, String devId, String appId, String appSecret, OnLoginListener onLoginListener)
	  {
	    AuthDialog authDialog = new AuthDialog();
	    authDialog.showLoginDialog(context, userToken, devId, appId, appSecret, onLoginListener);
	  }

	  public String logout(String userToken, String devId, String appId, String appSecret)
	  {
	    ApiRequest apiRequest = new ApiRequest();
	    String resultStr = "";
	    try {
	      String jsonResult = apiRequest.logout(userToken, devId, appId, appSecret);

	      Logger.i(logTag, "logout jsonResult: " + jsonResult);

	      resultStr = jsonResult;
	    } catch (SdkException e) {
	      resultStr = "{" + "\"code\":" + e.getStatusCode() + "," + "\"msg\":" + "\"" + e.getMessage() + "\"" + "}";
	    }

	    Logger.w(logTag, "logoutResult: " + resultStr);

	    return resultStr;
	  }

	  public void modifyUserPwd(Context context, String userToken, String devId, String appId, String appSecret, OnModifyListener onModifyListener)
	  {
	    AuthDialog authDialog = new AuthDialog();
	    authDialog.showModifyPasswordDialog(context, userToken, devId, appId, appSecret, onModifyListener);
	  }

	  /**
	   * subscribe also calls this method and checks its text for a "Products" key before parsing
	   * it.
	   */
	  public String authorize(String userToken, String devId, String appId, String appSecret, String productId, String contentId)
	  {
	    ApiRequest apiRequest = new ApiRequest();
	    String resultStr = "";
	    try {
	      String jsonResult = apiRequest.authorize(userToken, devId, appId, appSecret, productId, contentId);

	      Logger.i(logTag, "authorize jsonResult: " + jsonResult);

	      resultStr = jsonResult;
	    } catch (SdkException e) {
	      resultStr = "{" + "\"code\":" + e.getStatusCode() + "," + "\"msg\":" + "\"" + e.getMessage() + "\"" + "}";
	    }

	    Logger.w(logTag, "authorizeResult: " + resultStr);

	    return resultStr;
	  }

	  /**
	   * Returns the raw subscribe response unless that response's code is 709997, in which case it
	   * returns {"code":0,"msg":"success","infos":[...]} with one signed order string per product
	   * that got a trade number.
	   */
	  public String subscribe(String userToken, String devId, String appId, String appSecret, String productId, String contentId, String purchaseType, String partner, String seller, String notify_url)
	  {
	    // These are static fields, so each subscribe call overwrites the values held for every
	    // caller.
	    SdkConfig.partner = partner;
	    SdkConfig.seller = seller;
	    SdkConfig.notifyUrl = notify_url;

	    String resultStr = "";
	    ApiRequest apiRequest;
	    try {
	      apiRequest = new ApiRequest();
	      String jsonResult = apiRequest.subscribe(userToken, devId, appId, appSecret, productId, contentId, purchaseType);

	      Logger.w(logTag, "subscribe jsonResult: " + jsonResult);

	      resultStr = jsonResult;

	      // The substring test runs before parsing. optInt gives 0 when "code" is absent, so that
	      // case keeps the raw response. A JSONException anywhere in this block lands in the empty
	      // catch and leaves resultStr as the subscribe response, because resultStr is only
	      // replaced on the final line of this branch.
	      if ((resultStr.contains("code")) && (709997 == new JSONObject(resultStr).optInt("code")))
	      {
	        String authResult = authorize(userToken, devId, appId, appSecret, productId, contentId);

	        Logger.w(logTag, "authResult: " + authResult);

	        // If the authorize result has no "Products", or is an error JSON, the subscribe
	        // response is returned unchanged.
	        if (authResult.contains("Products")) {
	          JSONArray product = new JSONObject(authResult).optJSONArray("Products");
	          JSONObject resultObject = new JSONObject();
	          JSONArray infosArray = new JSONArray();
	          for (int i = 0; i < product.length(); i++) {
	            JSONObject productObject = product.optJSONObject(i);

	            String productName = productObject.optString("productName");
	            String productDesc = productObject.optString("productDesc");

	            // Empty descriptions or names become the text "null", and that same value then
	            // goes into both the order request and the order info.
	            if (TextUtils.isEmpty(productDesc))
	              productDesc = "null";
	            if (TextUtils.isEmpty(productName))
	              productName = "null";
	            String fee = productObject.optString("fee");

	            // fee must be an integer string, because a NumberFormatException from parseInt is
	            // not caught here and propagates out of subscribe.
	            String resultAlipay = apiRequest.createAlipayOrder(userToken, devId, appId, appSecret, appId, productId, 1, Integer.parseInt(fee), productName, productDesc, contentId, 0, "null");

	            Logger.i(logTag, "alipayResult: " + resultAlipay);

	            // A product whose order response lacks out_trade_no is skipped without error, so
	            // infos can hold fewer entries than Products.
	            if (resultAlipay.contains("out_trade_no")) {
	              String out_trade_no = new JSONObject(resultAlipay).optString("out_trade_no");
	              String sign = new JSONObject(resultAlipay).optString("sign");

	              Logger.v(logTag, "tradeNo : " + out_trade_no + ", sign : " + sign);


	              if ((TextUtils.isEmpty(out_trade_no)) || (TextUtils.isEmpty(sign)) || (out_trade_no.equals("null")) || (sign.equals("sign")))
	              {
	                // Throwing inside the loop discards any infos already built, and the method
	                // returns the error JSON from the SdkException catch.
	                throw new SdkException("订单号或sign为空");
	              }

	              String orderInfo = ParamUtil.buildPayOrderInfo(out_trade_no, productName, productDesc, 1, Integer.parseInt(fee));

	              // The order info is followed by &sign="<URL-encoded sign>"&sign_type="RSA". The
	              // one-argument URLEncoder.encode uses the platform default charset.
	              String info = orderInfo + "&sign=\"" + URLEncoder.encode(sign) + "\"&sign_type=" + "\"RSA\"";

	              Logger.w("info:", info);

	              JSONObject object = new JSONObject().put("info", info);
	              infosArray.put(object);
	            }
	          }
	          // The code is 0 even when infos ends up empty.
	          resultObject.put("code", 0);
	          resultObject.put("msg", "success");
	          resultObject.put("infos", infosArray);

	          resultStr = resultObject.toString();
	        }

	      }

	    }
	    catch (JSONException e)
	    {
	    }
	    catch (SdkException e) {
	      resultStr = "{" + "\"code\":" + e.getStatusCode() + "," + "\"msg\":" + "\"" + e.getMessage() + "\"" + "}";
	    }

	    Logger.w(logTag, "resultStr: " + resultStr);

	    return resultStr;
	  }

	  /**
	   * Unlike most methods here, it logs neither the response body nor the final result.
	   */
	  public String getUserSubscribe(String userToken, String devId, String appId, String appSecret)
	  {
	    ApiRequest apiRequest = new ApiRequest();
	    String resultStr = "";
	    try {
	      String jsonResult = apiRequest.getUserSubscribe(userToken, devId, appId, appSecret);

	      Logger.i(logTag, "getUserSubscription jsonResult: ");

	      resultStr = jsonResult;
	    } catch (SdkException e) {
	      resultStr = "{" + "\"code\":" + e.getStatusCode() + "," + "\"msg\":" + "\"" + e.getMessage() + "\"" + "}";
	    }

	    return resultStr;
	  }

	  public String unSubscribe(String userToken, String devId, String appId, String appSecret, String productId, String subId)
	  {
	    ApiRequest apiRequest = new ApiRequest();
	    String resultStr = "";
	    try {
	      String jsonResult = apiRequest.unSubscribe(userToken, devId, appId, appSecret, productId, subId);

	      Logger.i(logTag, "unSubscribe jsonResult: ");

	      resultStr = jsonResult;
	    } catch (SdkException e) {
	      resultStr = "{" + "\"code\":" + e.getStatusCode() + "," + "\"msg\":" + "\"" + e.getMessage() + "\"" + "}";
	    }

	    return resultStr;
	  }

	  public String getPlayInfo(String userToken, String devId, String appId, String appSecret, String pType, String productId, String contentId)
	  {
	    ApiRequest apiRequest = new ApiRequest();
	    String resultStr = "";
	    try {
	      String jsonResult = apiRequest.getPlayInfo(userToken, devId, appId, appSecret, pType, productId, contentId);

	      Logger.i(logTag, "getPlayInfo jsonResult: " + jsonResult);

	      // The response goes through parsePlayInfo, which keeps only code, msg and
	      // info.title/videos. A non-JSON body raises SdkException 980 there, which becomes the
	      // error JSON.
	      resultStr = ResultParser.parsePlayInfo(jsonResult);
	    } catch (SdkException e) {
	      resultStr = "{" + "\"code\":" + e.getStatusCode() + "," + "\"msg\":" + "\"" + e.getMessage() + "\"" + "}";
	    }

	    Logger.w(logTag, "getPlayInfoResult: " + resultStr);

	    return resultStr;
	  }
}
