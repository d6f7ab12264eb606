/*
 * Turns server JSON text into results for callers. parseResult accepts only code 0, throwing the
 * server's own code and message as an SdkException otherwise, and returns code and msg in a
 * Bundle. parsePlayInfo rebuilds a trimmed JSON string with code, msg and optionally info.title
 * and info.videos. Both methods are static and report malformed JSON as SdkException 980.
 */
package com.zalvafen.sdk_auth_ui.parse;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalvafen.sdk_auth_ui.util.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser
{
  private static String logTag = ResultParser.class.getName();
  private static ResultParser instance = null;

  public static ResultParser getInstance()
  {
    if (instance == null) {
      instance = new ResultParser();
    }
    return instance;
  }

  public static Bundle parseResult(String jsonStr)
    throws SdkException
  {
    // Null or empty text gives 970.
    if (TextUtils.isEmpty(jsonStr)) {
      throw new SdkException(970);
    }

    Bundle resultBundle = new Bundle();

    try
    {
      JSONObject jsonResult = new JSONObject(jsonStr);

      // A missing or non-numeric "code" reads as 0 and is treated as success. For example
      // {"code":5,"msg":"x"} throws SdkException("x", 5).
      int resultCode = jsonResult.optInt("code");

      String resultMsg = jsonResult.optString("msg");

      if (resultCode != 0) {
        throw new SdkException(resultMsg, resultCode);
      }

      resultBundle.putInt("code", resultCode);
      resultBundle.putString("msg", resultMsg);
    }
    catch (JSONException e) {
      throw new SdkException(980);
    }

    return resultBundle;
  }

  public static String parsePlayInfo(String jsonStr)
    throws SdkException
  {
    try
    {
      JSONObject xResObj = new JSONObject(jsonStr);
      JSONObject rObj = new JSONObject();
      // With org.json, putting a null value removes the key, so a missing code or msg is simply
      // absent from the output.
      rObj.put("code", xResObj.opt("code"));
      rObj.put("msg", xResObj.opt("msg"));
      if (xResObj.has("info")) {
        // When "info" is present, it must be an object holding a "videos" array, or the
        // JSONException becomes 980. "title" is optional, and every other field is dropped.
        JSONObject xInfoObj = xResObj.getJSONObject("info");
        JSONObject rInfoObj = new JSONObject();
        rInfoObj.put("title", xInfoObj.opt("title"));
        rInfoObj.put("videos", xInfoObj.getJSONArray("videos"));
        rObj.put("info", rInfoObj);
      }

      return rObj.toString(); }
    catch (JSONException e) {
    }
    throw new SdkException(980);
  }
}
