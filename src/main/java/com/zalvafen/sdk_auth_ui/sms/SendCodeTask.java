/*
 * Requests an SMS verification code in the background while a progress dialog is shown.
 * onPreExecute opens the dialog, doInBackground reads the request fields from the first Bundle and
 * calls sendVerifyCode, and the parsed code/msg or the error's status/message are merged into that
 * same Bundle. onPostExecute closes the dialog and shows a success or failure toast. execute must
 * be given at least one Bundle, and the Context must be able to host a dialog.
 */
package com.zalvafen.sdk_auth_ui.sms;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvafen.sdk_auth_ui.util.Logger;
import com.zalvafen.sdk_auth_ui.util.SdkException;
import com.zalvafen.sdk_auth_ui.http.ApiRequest;
import com.zalvafen.sdk_auth_ui.parse.ResultParser;

public class SendCodeTask extends AsyncTask<Bundle, Void, Bundle> {
	private Context context;

	private final String logTag = SendCodeTask.class.getSimpleName();

	private ProgressDialog progressDialog;

	public SendCodeTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("验证码发送中，请稍候...");
		progressDialog.show();
	}

	@Override
	protected Bundle doInBackground(Bundle... params) {
		return sendCode(params);
	}

	private Bundle sendCode(Bundle... params) {
		// The caller's Bundle is modified in place and returned, so it gains "code" and "msg".
		// Missing keys are passed to the request as null.
		Bundle bundle = params[0];
		ApiRequest apiRequest = new ApiRequest();
		try {
			String result = apiRequest.sendVerifyCode(bundle.getString("token"), bundle.getString("devid"), bundle.getString("appid"), bundle.getString("appSecret"), bundle.getString("phone"), bundle.getString("code_type"));
			Logger.w(logTag, "Send verifycodd result : " + result);
			// A nonzero server code throws inside parseResult, so the catch below stores the
			// server's own code and message.
			bundle.putAll(ResultParser.getInstance().parseResult(result));
		} catch (SdkException e) {
			bundle.putInt("code", e.getStatusCode());
			bundle.putString("msg", e.getMessage());
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		// sendCode puts "code" on both its success and failure paths, so 0 here means the server
		// accepted the request.
		if (result.getInt("code") == 0) {
			Toast.makeText(context, "验证码发送成功，请注意查收！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "验证码发送失败("+result.getInt("code")+"),请稍候再试！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCancelled() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		super.onCancelled();
	}
}
