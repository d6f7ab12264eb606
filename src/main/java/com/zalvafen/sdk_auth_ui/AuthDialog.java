/*
 * Builds and runs one dialog for login, registration, password change and password reset, with
 * every widget made in code and drawn from asset images. The two public show methods store the
 * token, device id, app id, secret and listener in fields, and later clicks and background tasks
 * read those fields. Every tab, button and link goes to onClick, which switches on the view id,
 * checks the input, and either replaces the dialog's content or starts an AsyncTask. Each task
 * calls ApiRequest off the UI thread and passes the JSON result back through a listener or a
 * toast. A Timer countdown keeps a get-code button disabled for about a minute after a code is
 * requested.
 */
package com.zalvafen.sdk_auth_ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalvafen.sdk_auth_ui.http.ApiRequest;
import com.zalvafen.sdk_auth_ui.parse.ResultParser;
import com.zalvafen.sdk_auth_ui.sms.SendCodeTask;
import com.zalvafen.sdk_auth_ui.util.Logger;
import com.zalvafen.sdk_auth_ui.util.ParamUtil;
import com.zalvafen.sdk_auth_ui.util.SdkException;

/**
 * One instance holds all widgets of the page currently shown, and serves as the click listener for
 * all of them. Rebuilding a page replaces the widget fields, so only the newest page's views are
 * reachable from onClick.
 */
public class AuthDialog implements OnClickListener {
	public static final String TAG = AuthDialog.class.getName();
	/**
	 * The context given to the last show call. CountdownTask casts it to Activity, so it must be
	 * an Activity or the first countdown tick throws ClassCastException.
	 */
	private Context context;
	/**
	 * A single shared dialog. The login and register pages reuse it and swap its content, while
	 * the modify and forget-password flows replace it with a new instance.
	 */
	private Dialog dialog;
	private Button loginButton, loginCancelButton, loginTabButton,
			registerTabButton;
	private TextView forgetPasswordView, rememberPasswordView;
	private EditText accountEdit, passwordEdit;
	private Button registerButton, registerCancelButton,
			registerGetCodeButton;
	private Button resetConfirmButton,resetCancelButton,resetGetCodeButton;
	private EditText registerAccountEdit, registerPasswordEdit,
			registerConfirmEdit, registerCodeEdit,resetAccountEdit,resetPasswordEdit,resetConfirmEdit,resetCodeEdit;
	private LinearLayout codeBoxLayout;
	private Button modifyConfirmButton, modifyCancelButton;
	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	/**
	 * Notified by LoginTask with the raw login JSON, and by RegisterTask when the automatic login
	 * after registration succeeds.
	 */
	private OnLoginListener loginListener;
	private OnModifyListener modifyListener;
	/**
	 * Set by the show methods and read by every background task and get-code request. Page
	 * switches in onClick pass them along unchanged.
	 */
	private String userToken, appId, devId,appSecret;
	/**
	 * Shared focus and touch listeners that swap the up and down asset images. They are rebuilt by
	 * initSharedListeners before each page is built, so they capture the current context.
	 */
	private OnFocusChangeListener focusListener;
	private OnTouchListener touchListener;
	/**
	 * One LayoutParams instance reused by many views: full width, height wrapping the content.
	 */
	private LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * View ids that onClick switches on. They only need to be distinct from one another and from
	 * any other id set in this dialog.
	 */
	private static final int LOGIN_PAGE_BTN_ID = 1000010,
			REGISTER_PAGE_BTN_ID = 1000020, 
			LOGIN_BTN_ID = 1000012,
			LOGIN_CANCEL_BTN_ID = 1000013, MODIFY_CONFIRM_BTN_ID = 1000031,
			MODIFY_CANCEL_BTN_ID = 1000032, REGISTER_BTN_ID = 1000022,
			REGISTER_CANCEL_BTN_ID = 1000023, 
			CODE_BOX_ID = 1000024,
			FORGET_PASSWORD_ID = 1000011,
			REGISTER_GETCODE_ID = 1000021,
			REMEMBER_PASSWORD_ID = 2000014,
			RESET_CONFIRM_BTN_ID=1000042,//重置密码确认按钮
			RESET_CANCEL_BTN_ID=1000043,//重置密码取消按钮
			RESET_GETCODE_ID=1000041
					;
	/**
	 * Hold the countdown that is currently running. Both get-code buttons share these fields, so
	 * starting a new countdown overwrites the references to the previous one.
	 */
	Timer timer = null;
	CountdownTask countdownTask = null;

	/**
	 * Toggled by the remember-password text view. It is read only when a login finishes, to decide
	 * whether the trimmed account name is saved.
	 */
	private boolean rememberPassword = false;

	/**
	 * Stores the caller's credentials and listener, then shows the login page. An existing dialog
	 * is reused, so switching back from the register or reset page keeps the same window.
	 */
	public final void showLoginDialog(Context context, String userToken,
			String devId, String appId,String appSecret, OnLoginListener onLoginListener) {
		// 初始化
		this.context = context;
		this.userToken = userToken;
		this.devId = devId;
		this.appId = appId;
		this.appSecret=appSecret;
		loginListener = onLoginListener;

		// Must run before buildLoginView, because setupInputFields attaches focusListener to each
		// field as the page is built.
		initSharedListeners(context);

		if (dialog == null) {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// The content width comes from ParamUtil.getAdaptiveWidth, and the height wraps the
		// content.
		dialog.setContentView(buildLoginView(context),
				new LinearLayout.LayoutParams(ParamUtil
						.getAdaptiveWidth(this.context),
						LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog.show();

		// The background image is applied after show(). A missing asset is ignored and the default
		// window background stays.
		try {
			dialog.getWindow().setBackgroundDrawable(
					new BitmapDrawable(context.getAssets().open(
							"dialog_login_bg.png")));
			dialog.setFeatureDrawable(
					Window.FEATURE_NO_TITLE,
					new BitmapDrawable(context.getAssets().open(
							"dialog_login_bg.png")));
		} catch (IOException e) {

		}

	}

	/**
	 * Stores the credentials and shows the change-password page: a header image, old, new and
	 * confirm password fields, and a confirm/cancel row. Unlike the login page, a new Dialog is
	 * always created here.
	 */
	public final void showModifyPasswordDialog(Context context, String userToken,
			String devId, String appId,String appSecret, OnModifyListener onModifyListener) {
		this.context = context;
		this.userToken = userToken;
		this.devId = devId;
		this.appId = appId;
		this.appSecret=appSecret;
		this.modifyListener = onModifyListener;
		// 初始化
		initSharedListeners(context);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
				ParamUtil.getAdaptiveWidth(this.context),
				LinearLayout.LayoutParams.WRAP_CONTENT);

		/* 参照loginview设置寸 */
		LinearLayout ll_layout = new LinearLayout(context);
		ll_layout.setLayoutParams(fullWidthParams);
		ll_layout.setOrientation(LinearLayout.VERTICAL);

		// Page code 0 picks the change-password header image.
		Button button = createTitleButton(0);

		ll_layout.addView(button);

		LinearLayout ll_modifypwd = new LinearLayout(context);
		ll_modifypwd.setPadding(15, 20, 15, 20);
		ll_modifypwd.setLayoutParams(fullWidthParams);
		ll_modifypwd.setOrientation(LinearLayout.VERTICAL);

		oldPasswordEdit = new EditText(this.context);
		newPasswordEdit = new EditText(this.context);
		confirmPasswordEdit = new EditText(this.context);
		// The three arrays are matched by index, so field i gets hint i and input type i.
		EditText[] mp_ets = { oldPasswordEdit, newPasswordEdit,
				confirmPasswordEdit };
		String[] mp_et_hints = { "旧密码", "新密码", "确认密码" };
		int[] mp_types = { InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD,
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD,
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD };

		setupInputFields(ll_modifypwd, mp_ets, mp_et_hints, mp_types);

		modifyConfirmButton = new Button(this.context);
		modifyCancelButton = new Button(this.context);
		Button[] mp_btns = { modifyConfirmButton, modifyCancelButton };
		String[] mp_btn_texts = { "确认", "取消" };
		int[] mp_btn_ids = { MODIFY_CONFIRM_BTN_ID, MODIFY_CANCEL_BTN_ID };

		// Confirm and cancel both route to onClick, where MODIFY_CONFIRM_BTN_ID starts
		// ModifyPasswordTask.
		LinearLayout ll_mp_button = buildButtonRow(context, mp_btns,
				mp_btn_texts, mp_btn_ids);

		ll_modifypwd.addView(ll_mp_button, fullWidthParams);

		ll_layout.addView(ll_modifypwd);

		dialog.setContentView(ll_layout, dialogParams);

		dialog.show();

		try {
			dialog.getWindow().setBackgroundDrawable(
					new BitmapDrawable(context.getAssets().open(
							"dialog_login_bg.png")));
			dialog.setFeatureDrawable(
					Window.FEATURE_NO_TITLE,
					new BitmapDrawable(context.getAssets().open(
							"dialog_login_bg.png")));
		} catch (IOException e) {

		}
	}

	/**
	 * Builds the reset-password page: a header, phone/new/confirm fields, a code row with its own
	 * get-code button, and a confirm/cancel row. The fields are stored so the RESET_* cases in
	 * onClick can read them.
	 */
	private LinearLayout buildResetPasswordView(Context context) {
		/* 参照loginview设置寸 */
		LinearLayout ll_layout = new LinearLayout(context);
		ll_layout.setLayoutParams(fullWidthParams);
		ll_layout.setOrientation(LinearLayout.VERTICAL);

		// Page code 1 picks the reset-password header image.
		Button button = createTitleButton(1);

		ll_layout.addView(button, fullWidthParams);

		LinearLayout ll_resetPwd = new LinearLayout(context);
		ll_resetPwd.setPadding(15, 20, 15, 20);
		ll_resetPwd.setLayoutParams(fullWidthParams);
		ll_resetPwd.setOrientation(LinearLayout.VERTICAL);

		resetAccountEdit = new EditText(this.context);
		resetPasswordEdit = new EditText(this.context);
		resetConfirmEdit = new EditText(this.context);
		
		// The phone field takes numbers only; both password fields are masked.
		EditText[] ets = { resetAccountEdit, resetPasswordEdit,
				resetConfirmEdit };
		String[] et_hints = { "电信手机号码" ,"新密码","确认密码"};
		int[] et_types = { InputType.TYPE_CLASS_NUMBER,
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD,
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD};

		setupInputFields(ll_resetPwd, ets, et_hints, et_types);

		/**
		 * 下面是验证码布局
		 * */
		LinearLayout ll_vercode = new LinearLayout(context);
		ll_vercode.setLayoutParams(fullWidthParams);
		ll_vercode.setGravity(Gravity.CENTER_VERTICAL);
		ll_vercode.setPadding(0, 15, 0, 0);
		ll_resetPwd.addView(ll_vercode, fullWidthParams);

		// The code field gets weight 1 and zero width, so it fills whatever the get-code button
		// leaves in the row.
		resetCodeEdit = new EditText(context);
		LinearLayout.LayoutParams b_params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.FILL_PARENT);
		b_params.weight = 1;
		resetCodeEdit.setLayoutParams(b_params);
		resetCodeEdit.setSingleLine();
		resetCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		resetCodeEdit.setHint("验证码");
		resetCodeEdit.setHintTextColor(0xff9fa0a0);
		resetCodeEdit.setTextSize(14);

		try {
			resetCodeEdit.setBackgroundDrawable(new BitmapDrawable(context
					.getAssets().open("codebox_up.png")));
		} catch (IOException io_e) {

		}
		// Shares the ordinary up/down focus styling with the other inputs.
		resetCodeEdit.setOnFocusChangeListener(focusListener);
		ll_vercode.addView(resetCodeEdit);

		resetGetCodeButton = new Button(this.context);
		LinearLayout.LayoutParams ly_getcode = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ly_getcode.setMargins(5, 0, 0, 0);
		resetGetCodeButton.setLayoutParams(ly_getcode);
		try {
			resetGetCodeButton.setBackgroundDrawable(new BitmapDrawable(context
					.getAssets().open("getcode_down.png")));
		} catch (IOException e) {
		}
		resetGetCodeButton.setText("获取验证码");
		resetGetCodeButton.setTextColor(0xffffffff);
		resetGetCodeButton.setId(RESET_GETCODE_ID);
		resetGetCodeButton.setTextSize(13);
		// Pressing swaps to the getcode_up image and releasing restores getcode_down. This is the
		// reverse of the shared touchListener used by the main buttons.
		resetGetCodeButton.setOnTouchListener(new CodeButtonTouchListener());
		resetGetCodeButton.setOnClickListener(this);
		ll_vercode.addView(resetGetCodeButton);
		/** 验证码布局完成 */

		resetConfirmButton = new Button(this.context);
		resetCancelButton = new Button(this.context);
		Button[] btns = { resetConfirmButton, resetCancelButton };
		String[] btn_texts = { "确认", "取消" };
		int[] btn_ids = { RESET_CONFIRM_BTN_ID, RESET_CANCEL_BTN_ID };

		LinearLayout ll_button = buildButtonRow(context, btns,
				btn_texts, btn_ids);

		ll_resetPwd.addView(ll_button, fullWidthParams);

		ll_layout.addView(ll_resetPwd);

		return ll_layout;
	}
	/**
	 * Builds the register page: tabs with register selected, account/password/confirm fields, a
	 * code row, and a register/cancel row. An email-style account hides the code row.
	 */
	private LinearLayout buildRegisterView(Context context) {
		/* 参照loginview设置寸 */
		LinearLayout ll_layout = new LinearLayout(context);
		ll_layout.setLayoutParams(fullWidthParams);
		ll_layout.setOrientation(LinearLayout.VERTICAL);

		// Page 1 disables the register tab, so tapping the tab of the page already shown does
		// nothing.
		LinearLayout ll_title = buildTitleTabs(1);

		ll_layout.addView(ll_title);

		LinearLayout ll_register = new LinearLayout(context);
		ll_register.setPadding(15, 20, 15, 20);
		ll_register.setLayoutParams(fullWidthParams);
		ll_register.setOrientation(LinearLayout.VERTICAL);

		registerAccountEdit = new EditText(this.context);
		// The account field, not the code row, carries CODE_BOX_ID. The focus listener below
		// checks this id before hiding the code row.
		registerAccountEdit.setId(CODE_BOX_ID);
		registerPasswordEdit = new EditText(this.context);
		registerConfirmEdit = new EditText(this.context);

		EditText[] ets = { registerAccountEdit, registerPasswordEdit,
				registerConfirmEdit };
		String[] et_hints = { "电信手机号码/邮箱帐户", "密码", "确认密码" };
		int[] et_types = { InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD,
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD };

		setupInputFields(ll_register, ets, et_hints, et_types);

		// Set after setupInputFields, so it replaces the shared focusListener on this field only.
		// Setting it earlier would let the shared one overwrite it.
		registerAccountEdit
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public final void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							try {
								v.setBackgroundDrawable(new BitmapDrawable(
										context.getAssets().open(
												"codebox_down.png")));
							} catch (IOException exc) {

							}
						} else {
							try {
								String account = registerAccountEdit.getText()
										.toString().trim();

								// 邮箱帐户注册时隐藏验证码布局
								if (CODE_BOX_ID == v.getId()
										&& account
												.matches("[a-zA-Z0-9][a-zA-Z\\._0-9]*@[a-zA-Z0-9]+\\.[a-zA-Z]+(\\.[a-zA-Z]+)*")) {
									codeBoxLayout.setVisibility(View.GONE);
								} else {
									codeBoxLayout.setVisibility(View.VISIBLE);
								}

								v.setBackgroundDrawable(new BitmapDrawable(
										context.getAssets().open(
												"codebox_up.png")));

							} catch (IOException ie) {

							}
						}

					}
				});
		/**
		 * 下面是验证码布局
		 * */
		codeBoxLayout = new LinearLayout(context);
		// The code row sits 15 px below the account fields. Its visibility is driven by the
		// account field's focus listener.
		codeBoxLayout.setLayoutParams(fullWidthParams);
		codeBoxLayout.setGravity(Gravity.CENTER_VERTICAL);
		codeBoxLayout.setPadding(0, 15, 0, 0);
		ll_register.addView(codeBoxLayout, fullWidthParams);

		registerCodeEdit = new EditText(context);
		LinearLayout.LayoutParams b_params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.FILL_PARENT);
		b_params.weight = 1;
		registerCodeEdit.setLayoutParams(b_params);
		registerCodeEdit.setSingleLine();
		registerCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		registerCodeEdit.setHint("验证码");
		registerCodeEdit.setHintTextColor(0xff9fa0a0);
		registerCodeEdit.setTextSize(14);

		try {
			registerCodeEdit.setBackgroundDrawable(new BitmapDrawable(context
					.getAssets().open("codebox_up.png")));
		} catch (IOException io_e) {

		}
		// The code field keeps the shared focus styling.
		registerCodeEdit.setOnFocusChangeListener(focusListener);
		codeBoxLayout.addView(registerCodeEdit);

		registerGetCodeButton = new Button(context);
		LinearLayout.LayoutParams ly_getcode = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ly_getcode.setMargins(5, 0, 0, 0);
		registerGetCodeButton.setLayoutParams(ly_getcode);
		try {
			registerGetCodeButton.setBackgroundDrawable(new BitmapDrawable(context
					.getAssets().open("getcode_down.png")));
		} catch (IOException e) {
		}
		registerGetCodeButton.setText("获取验证码");
		registerGetCodeButton.setTextColor(0xffffffff);
		registerGetCodeButton.setId(REGISTER_GETCODE_ID);
		registerGetCodeButton.setTextSize(13);
		// Uses the same inverted touch images as the reset page's get-code button. A click goes to
		// the REGISTER_GETCODE_ID case.
		registerGetCodeButton.setOnTouchListener(new CodeButtonTouchListener());
		registerGetCodeButton.setOnClickListener(this);
		codeBoxLayout.addView(registerGetCodeButton);
		/** 验证码布局完成 */

		registerButton = new Button(this.context);
		registerCancelButton = new Button(this.context);
		Button[] btns = { registerButton, registerCancelButton };
		String[] btn_texts = { "注册", "取消" };
		int[] btn_ids = { REGISTER_BTN_ID, REGISTER_CANCEL_BTN_ID };

		LinearLayout ll_button = buildButtonRow(context, btns,
				btn_texts, btn_ids);

		ll_register.addView(ll_button, fullWidthParams);

		ll_layout.addView(ll_register);

		return ll_layout;
	}

	/**
	 * Builds the login page: tabs with login selected, account and password fields, a row with the
	 * remember toggle and the forgot-password link, and a login/cancel row.
	 */
	private LinearLayout buildLoginView(Context context) {
		LinearLayout ll_layout = new LinearLayout(context);
		ll_layout.setLayoutParams(new LinearLayout.LayoutParams(
				ParamUtil.getAdaptiveWidth(this.context),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll_layout.setOrientation(LinearLayout.VERTICAL);

		// Page 0 disables the login tab.
		LinearLayout ll_title = buildTitleTabs(0);

		ll_layout.addView(ll_title);

		LinearLayout ll_login = new LinearLayout(context);
		ll_login.setLayoutParams(fullWidthParams);
		ll_login.setPadding(15, 25, 15, 20);
		ll_login.setOrientation(LinearLayout.VERTICAL);

		String[] hints = { "用户名", "密码" };
		EditText[] ets = { accountEdit = new EditText(this.context),
				passwordEdit = new EditText(this.context) };
		int[] types = { InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD };

		setupInputFields(ll_login, ets, hints, types);

		// Pre-fills the account with the name saved by an earlier successful login made with
		// remember enabled. An empty or missing name leaves the hint visible.
		String uname = ParamUtil.getSavedUsername(this.context);

		if (!TextUtils.isEmpty(uname)) {
			accountEdit.setText(uname);
		}

		LinearLayout ll_ck_tv = new LinearLayout(context);
		LinearLayout.LayoutParams llp_ck_tv = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_ck_tv.setLayoutParams(llp_ck_tv);
		ll_ck_tv.setOrientation(LinearLayout.HORIZONTAL);
		ll_ck_tv.setPadding(0, 15, 0, 0);

		rememberPasswordView = new TextView(context);
		rememberPasswordView.setId(REMEMBER_PASSWORD_ID);
		rememberPasswordView.setGravity(Gravity.CENTER_VERTICAL);
		rememberPasswordView
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		// Capped at three fifths of the adaptive dialog width and ellipsized at the end, so a long
		// label cannot push the forgot-password link off the row.
		rememberPasswordView.setMaxWidth(ParamUtil
				.getAdaptiveWidth(this.context) * 3 / 5);
		rememberPasswordView.setEllipsize(TruncateAt.END);
		rememberPasswordView.setText("保持我的登陆信息");
		rememberPasswordView.setSingleLine(true);
		rememberPasswordView.setTextSize(14);

		try {
			rememberPasswordView.setCompoundDrawablesWithIntrinsicBounds(
					new BitmapDrawable(this.context.getAssets().open(
							"ck_uncheck.png")), null, null, null);
		} catch (IOException io_e) {

		}

		// Always drawn unchecked when built. Clicking goes to REMEMBER_PASSWORD_ID, which flips
		// the flag and the icon.
		rememberPasswordView.setOnClickListener(this);

		ll_ck_tv.addView(rememberPasswordView);

		// An empty weight-1 view between the toggle and the link pushes the link to the right
		// edge.
		TextView tv_temp = new TextView(this.context);
		LinearLayout.LayoutParams tv_temp_param = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_temp_param.weight = 1;
		tv_temp.setLayoutParams(tv_temp_param);

		ll_ck_tv.addView(tv_temp);

		// Clicking goes to FORGET_PASSWORD_ID, which replaces the dialog with the reset page.
		forgetPasswordView = new TextView(context);
		LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		forgetPasswordView.setLayoutParams(tv_params);
		forgetPasswordView.setText("忘记密码");
		forgetPasswordView.setId(FORGET_PASSWORD_ID);
		forgetPasswordView.setTextColor(0xffff0000);
		forgetPasswordView.setTextSize(14);
		forgetPasswordView.setGravity(Gravity.CENTER_VERTICAL);
		forgetPasswordView.setPadding(0, 0, 2, 0);
		forgetPasswordView.setOnClickListener(this);
		try {
			forgetPasswordView.setCompoundDrawablesWithIntrinsicBounds(
					new BitmapDrawable(this.context.getAssets().open(
							"icon_forget_pwd.png")), null, null, null);
		} catch (IOException io_e) {

		}
		ll_ck_tv.addView(forgetPasswordView, tv_params);

		ll_login.addView(ll_ck_tv);
		loginButton = new Button(this.context);
		loginCancelButton = new Button(this.context);
		Button[] btns = { loginButton, loginCancelButton };
		String[] btn_hints = { "登陆", "取消" };
		int[] btn_ids = { LOGIN_BTN_ID, LOGIN_CANCEL_BTN_ID };
		ll_login.addView(buildButtonRow(context, btns, btn_hints, btn_ids));

		ll_layout.addView(ll_login);

		return ll_layout;
	}

	/**
	 * Styles each field and appends it to the container in order. The loop runs over hints.length,
	 * so ets and inputTypes must be at least that long.
	 */
	private void setupInputFields(LinearLayout container, EditText[] ets,
			String[] hints, int[] inputTypes) {
		for (int ii = 0; ii < hints.length; ii++) {

			EditText editext = ets[ii];

			LinearLayout.LayoutParams et_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// Only the first field has no top margin; the others sit 20 px below the one before.
			et_params.setMargins(0, ii == 0 ? 0 : 20, 0, 0);
			try {
				editext.setBackgroundDrawable(new BitmapDrawable(context
						.getAssets().open("codebox_up.png")));
			} catch (IOException io_e) {

			}
			editext.setLayoutParams(et_params);
			editext.setSingleLine();
			editext.setInputType(inputTypes[ii]);
			editext.setOnFocusChangeListener(focusListener);
			editext.setHint(hints[ii]);
			editext.setHintTextColor(0xff9fa0a0);
			editext.setTextSize(14);
			editext.setGravity(Gravity.CENTER_VERTICAL);

			container.addView(editext);
		}
	}

	/**
	 * Makes a disabled full-width button used only as a header image. Code 0 gives the
	 * change-password image, 1 the reset image, and any other value no image.
	 */
	private Button createTitleButton(int pageCode) {
		Button button = new Button(context);

		button.setLayoutParams(fullWidthParams);

		// Disabled, so it never takes touches or reaches onClick.
		button.setEnabled(false);

		try {
			if (pageCode == 0)
				button.setBackgroundDrawable(new BitmapDrawable(context
						.getAssets().open("dialog_mpwd_title_bg.png")));
			else if(1==pageCode){
				button.setBackgroundDrawable(new BitmapDrawable(context
						.getAssets().open("dialog_rpwd_title_bg.png")));
			}
		} catch (IOException e) {
		}
		return button;
	}

	/**
	 * Builds the login/register tab strip with equal-weight tabs. The tab whose index equals
	 * currentPage (0 login, 1 register) is disabled and shows its down image; the other stays
	 * clickable.
	 */
	private LinearLayout buildTitleTabs(int currentPage) {

		LinearLayout ll_title = new LinearLayout(context);
		ll_title.setLayoutParams(fullWidthParams);

		try {
			ll_title.setBackgroundDrawable(new BitmapDrawable(context
					.getAssets().open("dialog_title_bg.png")));
		} catch (IOException io_e) {

		}

		// Both tabs share this weight-1, zero-width params object, so they split the strip evenly.
		LinearLayout.LayoutParams ll_title_param = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.FILL_PARENT);
		ll_title_param.weight = 1;

		loginTabButton = new Button(context);
		loginTabButton.setLayoutParams(ll_title_param);
		loginTabButton.setId(LOGIN_PAGE_BTN_ID);
		try {
			if (currentPage == 0) {
				loginTabButton.setEnabled(false);
				loginTabButton.setBackgroundDrawable(new BitmapDrawable(context
						.getAssets().open("login_page_down.png")));
			} else {
				loginTabButton.setBackgroundDrawable(new BitmapDrawable(context
						.getAssets().open("login_page_up.png")));
			}
		} catch (IOException io_e) {

		}
		loginTabButton.setOnClickListener(this);

		registerTabButton = new Button(context);
		registerTabButton.setLayoutParams(ll_title_param);
		registerTabButton.setId(REGISTER_PAGE_BTN_ID);
		try {
			if (1 == currentPage) {
				registerTabButton.setEnabled(false);
				registerTabButton.setBackgroundDrawable(new BitmapDrawable(context
						.getAssets().open("register_page_down.png")));
			} else {
				registerTabButton.setBackgroundDrawable(new BitmapDrawable(context
						.getAssets().open("register_page_up.png")));
			}
		} catch (IOException io_e) {

		}
		registerTabButton.setOnClickListener(this);

		ll_title.addView(loginTabButton);
		ll_title.addView(registerTabButton);

		return ll_title;
	}

	/**
	 * Always takes exactly two buttons, so btns, hints and ids need at least two entries. Both get
	 * weight 1; the second also gets a 5 px left margin.
	 */
	private LinearLayout buildButtonRow(Context context, Button[] btns,
			String[] hints, int[] ids) {
		LinearLayout ll_button = new LinearLayout(context);
		ll_button.setLayoutParams(fullWidthParams);
		ll_button.setPadding(0, 20, 0, 0);

		for (int mi = 0; mi < 2; mi++) {
			Button btn = btns[mi];
			btn.setText(hints[mi]);
			btn.setId(ids[mi]);
			btn.setTextColor(0xffffffff);
			btn.setTextSize(18);
			if (mi == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				lp.setMargins(0, 0, 0, 0);
				btn.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				lp.setMargins(5, 0, 0, 0);
				btn.setLayoutParams(lp);
			}
			try {
				btn.setBackgroundDrawable(new BitmapDrawable(context.getAssets()
						.open("button_up.png")));
			} catch (IOException ie) {

			}
			// Each button reports to onClick by id and uses touchListener only for its pressed
			// image.
			btn.setOnClickListener(this);
			btn.setOnTouchListener(touchListener);
			ll_button.addView(btn);
		}
		ll_button.setGravity(Gravity.CENTER_HORIZONTAL);

		return ll_button;
	}

	/**
	 * Rebuilds the shared focus and touch listeners over the given context. Callers invoke it
	 * before building a page so the new fields and buttons get listeners bound to the current
	 * context.
	 */
	private void initSharedListeners(final Context context) {
		focusListener = new OnFocusChangeListener() {

			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					try {
						v.setBackgroundDrawable(new BitmapDrawable(context
								.getAssets().open("codebox_down.png")));
					} catch (IOException exc) {

					}
				} else {
					try {
						v.setBackgroundDrawable(new BitmapDrawable(context
								.getAssets().open("codebox_up.png")));
					} catch (IOException ie) {

					}

				}

			}
		};

		// The touch listener swaps in button_down on press and button_up on release or outside
		// touch.
		touchListener = new OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					try {
						v.setBackgroundDrawable(new BitmapDrawable(context
								.getAssets().open("button_down.png")));
					} catch (IOException exc) {

					}
					break;
				}

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE: {
					try {
						v.setBackgroundDrawable(new BitmapDrawable(context
								.getAssets().open("button_up.png")));
					} catch (IOException ie) {

					}
					break;
				}
				}
				// Returning false leaves the event unconsumed, so the normal click still fires and
				// reaches onClick.
				return false;
			}
		};


	}

	/**
	 * The touch listener for get-code buttons. It uses the reversed image pair: getcode_up while
	 * pressed, getcode_down at rest.
	 */
	final class CodeButtonTouchListener implements OnTouchListener {
		

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				try {
					v.setBackgroundDrawable(new BitmapDrawable(context
							.getAssets().open("getcode_up.png")));
				} catch (IOException exc) {

				}
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE: {
				try {
					v.setBackgroundDrawable(new BitmapDrawable(context
							.getAssets().open("getcode_down.png")));
				} catch (IOException ie) {

				}
				break;
			}
			}
			return false;

		}

	}

	/**
	 * Counts down on the get-code button. onClick schedules it every 1000 ms after a 1000 ms
	 * delay, so it runs for roughly 60 seconds before restoring the button.
	 */
	final class CountdownTask extends TimerTask {

		/**
		 * Starts at 60 and drops by one per tick, on the timer thread.
		 */
		int secondsLeft;
		Button button;
		Drawable upDrawable,downDrawable;

		/**
		 * Both images are loaded once here, so the ticks need no asset reads. If loading fails,
		 * the images stay null.
		 */
		public CountdownTask(Button handleView) {
			this.button = handleView;
			secondsLeft = 60;
			try {
				downDrawable = new BitmapDrawable(context
						.getAssets().open("getcode_down.png"));
				upDrawable = new BitmapDrawable(context
						.getAssets().open("getcode_up.png"));
			} catch (IOException e) {
			}
		}

		/**
		 * Runs on the Timer thread, so all button changes are posted to the UI thread through the
		 * Activity cast of the context.
		 */
		@Override
		public final void run() {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					// While the count is positive, the button shows the number, is disabled and
					// uses the up image. At zero or below, it shows the get-code label again.
					button.setText(secondsLeft > 0 ? String.valueOf(secondsLeft)
							: "获取验证码");

					if (secondsLeft > 0) {
						button.setEnabled(false);
						button.setBackgroundDrawable(upDrawable);

					} else {
						// At the end of the countdown, the button is re-enabled and this task is
						// cancelled. The shared timer and task fields are cancelled and cleared only
						// while they still hold this task, not one started later on another button.
						button.setEnabled(true);
						button.setBackgroundDrawable(downDrawable);

						cancel();
						if (countdownTask == CountdownTask.this) {
							timer.cancel();
							timer = null;
							countdownTask = null;
						}
					}
				}
			});
			// The decrement happens after posting, so the posted runnable may read the value
			// before or after this step.
			secondsLeft--;
		}

	}

	/**
	 * Logs in off the UI thread with params[0] as account and params[1] as password, and returns
	 * the server's JSON text.
	 */
	final class LoginTask extends
			AsyncTask<String, Object, String> {
		
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return login(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog covers the login screen until the result arrives.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在为您登陆，请稍后...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			Logger.e(TAG, "loginResult: " + result);
			try {
				// The result is parsed only when remember is enabled. Code 0 saves the trimmed
				// account for pre-filling next time, and parse errors are ignored.
				if (rememberPassword) {
					JSONObject retObj = new JSONObject(result);
					if (retObj.optInt("code") == 0) {

						ParamUtil
								.saveUsername(
										context,
										accountEdit.getText()
												.toString().trim());
					}
				}
			} catch (JSONException e) {
			}
			// The progress dialog is closed before the listener gets the raw JSON and the login
			// dialog is dismissed.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (loginListener != null) {
				loginListener.OnLoginClick(result);
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		/**
		 * Any SdkException is turned into a JSON string with code and msg, so callers always
		 * receive JSON-like text.
		 */
		private String login(String... params) {
			String resultStr;
			try {
				ApiRequest apiRequest = new ApiRequest();

				String loginResult = apiRequest.login(
						userToken, devId, appId, appSecret,
						params[0], params[1]);

				Logger.d(TAG, "Login jsonResult: " + loginResult);
				resultStr = loginResult;

			} catch (SdkException e) {
				resultStr = "{\"code\":" + e.getStatusCode() + ",\"msg\":"
						+ JSONObject.quote(e.getMessage()) + "}";
			}
			return resultStr;
		}

	}

	/**
	 * Changes the password off the UI thread with params[0] as the old password and params[1] as
	 * the new one. The result goes to modifyListener, then both dialogs close.
	 */
	final class ModifyPasswordTask extends
			AsyncTask<String, Object, String> {

		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return modifyPassword(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("密码修改中，请稍后...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logger.e(TAG, "ModifyUserPwdResult: " + result);

			// The listener gets the raw result whatever the outcome. This dialog does not read the
			// code.
			if (modifyListener != null) {
				modifyListener.onModifyPwdClick(result);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		/**
		 * Same error handling as login: an SdkException becomes a code/msg JSON string.
		 */
		private String modifyPassword(String... params) {
			String resultStr;
			try {
				ApiRequest apiRequest = new ApiRequest();

				String modifyUserPwdResult = apiRequest
						.modifyPassword(userToken, devId, appId,
								appSecret, params[0], params[1]);

				Logger.d(TAG, "modifyUserPwd jsonResult: "
						+ modifyUserPwdResult);
				resultStr = modifyUserPwdResult;
			} catch (SdkException e) {
				resultStr = "{\"code\":" + e.getStatusCode() + ",\"msg\":"
						+ JSONObject.quote(e.getMessage()) + "}";
			}
			return resultStr;

		}

	}

	/**
	 * Registers with account, password and code, then logs in automatically. It returns a Bundle
	 * with reg_code and reg_msg, plus login_code and login_str when registration succeeded.
	 */
	final class RegisterTask extends
			AsyncTask<String, Object, Bundle> {

		private ProgressDialog progressDialog;

		@Override
		protected Bundle doInBackground(String... params) {
			return register(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在为您注册，请稍后...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			Logger.e(TAG, "Register final result: " + result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Three outcomes are possible. Registered and logged in: the dialog closes and the
			// listener gets the login JSON. Registered but login failed: a toast, then the login
			// page is shown. Registration failed: a toast with the message and code.
			if (result.getInt("reg_code") == 0) {
				if (result.getInt("login_code", -1) == 0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (loginListener != null) {
						loginListener.OnLoginClick(result.getString("login_str"));
					}
				}else{
					Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT).show();
					showLoginDialog(context, userToken, devId,
							appId,appSecret, loginListener);
				}
			} else {
				Toast.makeText(context,
						"注册失败：" + result.getString("reg_msg") + "("
								+ result.getInt("reg_code") + ")",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Runs two requests in sequence on the background thread. The second starts only when the
		 * registration JSON has code 0.
		 */
		private Bundle register(String... params) {
			

			Bundle resultBundle = new Bundle();

			String registerStr;

			try {
				ApiRequest apiRequest = new ApiRequest();

				String registerResult = apiRequest
						.register(userToken, devId, appId,
								appSecret, params[0], params[1], params[2]);

				Logger.d(TAG, "RegisterResult jsonResult: " + registerResult);

				registerStr = registerResult;
			} catch (SdkException e) {
				registerStr = "{\"code\":" + e.getStatusCode() + ",\"msg\":"
						+ JSONObject.quote(e.getMessage()) + "}";
			}

			// The registration result is copied into the Bundle first, so onPostExecute has a code
			// even when the login step fails.
			try {
				JSONObject regObject = new JSONObject(registerStr);
				resultBundle.putInt("reg_code", regObject.optInt("code"));
				resultBundle.putString("reg_msg", regObject.optString("msg"));
			} catch (JSONException e1) {

			}
			// Automatic login with the same account and password. Any exception in this step is
			// swallowed, which leaves login_code and login_str unset; onPostExecute then reads
			// login_code as -1 and shows the login page.
			try {
				JSONObject regObject = new JSONObject(registerStr);
				// 注册成功后自动登录
				if (regObject.getInt("code") == 0) {

					String loginResult = new ApiRequest().login(
							userToken, devId, appId,appSecret,
							params[0], params[1]);
					Logger.d(TAG, "Login jsonResult: " + loginResult);
					registerStr=loginResult;

					JSONObject loginObject = new JSONObject(registerStr);
					resultBundle.putInt("login_code", loginObject.optInt("code"));
					resultBundle.putString("login_str", registerStr);
				}
			} catch (Exception e) {
			}

			return resultBundle;
		}

	}
	/**
	 * Resets a password from a Bundle carrying accountNo, newPassword and checkNo. The same Bundle
	 * comes back with the parsed result fields or the exception's code and msg added.
	 */
	class ResetPasswordTask extends AsyncTask<Bundle, Object, Bundle> {
		private final String TAG = ResetPasswordTask.class.getSimpleName();
		private ProgressDialog progressDialog;
		
		@Override
		protected Bundle doInBackground(Bundle... params) {
			return resetPassword(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在为您重置密码，请稍候...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.cancel();
			}

			// Code 0 shows a success toast and goes back to the login page. Any other code shows a
			// failure toast with that code.
			if (result.getInt("code") == 0) {
				Toast.makeText(context, "密码重置成功！",
						Toast.LENGTH_SHORT).show();

				toLoginView(context);
			} else {
				Toast.makeText(
						context,
						"密码重置失败("
								+ result.getInt("code") + ")"
								+ ",请稍候再试！", Toast.LENGTH_SHORT)
						.show();
			}
		}
		/**
		 * Cancels the reset dialog, then calls showLoginDialog. Because the dialog field is still
		 * set, that call reuses the same Dialog with login content and shows it again.
		 */
		private void toLoginView(Context context) {
			if (dialog != null) {
				dialog.cancel();
			}
			showLoginDialog(context,
					userToken, devId, appId,
					appSecret, loginListener);
		}
		/***
		 * 重置密码
		 * 
		 * @param params
		 *            params[0] 含 accountNo 手机号、newPassword 新密码、checkNo 验证码
		 */
		private Bundle resetPassword(Bundle... params) {
			// Only the first Bundle is used, and it is changed in place and returned.
			Bundle bundle = params[0] ;
		
			try {
				ApiRequest apiRequest = new ApiRequest();

				String result = apiRequest.resetPassword(
						userToken, devId, appId,
						appSecret, bundle.getString("accountNo"),
						bundle.getString("newPassword"),
						bundle.getString("checkNo"));

				Logger.e(TAG, "Send resetPassword result : " + result);
				// Merges everything parseResult returns, including the code key that onPostExecute
				// reads.
				bundle.putAll(ResultParser.getInstance().parseResult(result));

			} catch (SdkException e) {
				// On failure, the exception's status code and message take the place of the parsed
				// fields.
				bundle.putInt("code", e.getStatusCode());
				bundle.putString("msg", e.getMessage());
			}

			return bundle;
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			super.onCancelled();
		}
	}

	/**
	 * Dispatches every click in the dialog by view id: tab switches rebuild the content, confirm
	 * buttons check input in order and start a task, and cancel buttons dismiss. Each failed check
	 * shows a toast and leaves the page as it is.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rebuilds the login page in the current dialog with the stored credentials.
		case LOGIN_PAGE_BTN_ID:
			showLoginDialog(context, userToken, devId, appId,appSecret, loginListener);
			break;
		// Switches to the register page in the same dialog (creating it if none exists) and uses
		// the register/reset background image.
		case REGISTER_PAGE_BTN_ID: {
			initSharedListeners(context);

			if (dialog == null) {
				dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}

			dialog.setContentView(buildRegisterView(context),
					new LinearLayout.LayoutParams(ParamUtil
							.getAdaptiveWidth(context),
							LinearLayout.LayoutParams.WRAP_CONTENT));

			dialog.show();

			try {
				dialog.getWindow().setBackgroundDrawable(
						new BitmapDrawable(context.getAssets().open(
								"dialog_reg_mspwd_bg.png")));
				dialog.setFeatureDrawable(
						Window.FEATURE_NO_TITLE,
						new BitmapDrawable(context.getAssets().open(
								"dialog_reg_mspwd_bg.png")));
			} catch (IOException e) {

			}
		}
			break;
		// Flips the remember flag and its checkbox icon. The flag matters only when a later login
		// completes.
		case REMEMBER_PASSWORD_ID:
			if (rememberPassword) {
				rememberPassword = false;
				try {
					rememberPasswordView.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(context.getAssets().open(
									"ck_uncheck.png")), null, null, null);
				} catch (IOException io_e) {

				}
			} else {
				rememberPassword = true;
				try {
					rememberPasswordView.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(context.getAssets().open(
									"ck_checked.png")), null, null, null);
				} catch (IOException io_e) {
				}
			}
			break;
		// The trimmed account must be non-empty and match either a phone pattern or the email
		// pattern. The phone pattern is one of the four listed prefixes plus 8 digits.
		// "18912345678" passes; "13812345678" fails.
		case REGISTER_GETCODE_ID: {
			String phoneNo=registerAccountEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNo)) {
				Toast.makeText(context, "用户名不能为空，请重新输入!", Toast.LENGTH_SHORT)
				.show();
				break;
			} else if (!phoneNo.matches("((133|153|180|189)\\d{8})|([a-zA-Z0-9][a-zA-Z\\._0-9]*@[a-zA-Z0-9]+\\.[a-zA-Z]+(\\.[a-zA-Z]+)*)")) {
				Toast.makeText(context, "电信手机号码错误，请重新输入!", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			// Starts the 60-second countdown on the register get-code button, then sends the code
			// request of type "register" through SendCodeTask.
			// A countdown still running on this button, from a tap in its first second, is
			// cancelled first.
			if ((countdownTask != null) && (countdownTask.button == registerGetCodeButton)) {
				timer.cancel();
			}
			timer = new Timer();
			countdownTask = new CountdownTask(registerGetCodeButton);
			timer.schedule(countdownTask, 1000, 1000);
			Bundle bundle = new Bundle();
			bundle.putString("token", userToken);
			bundle.putString("appid", appId);
			bundle.putString("devid", devId);
			bundle.putString("appSecret", appSecret);
			bundle.putString("phone", phoneNo);
			bundle.putString("code_type", "register");
			new SendCodeTask(context).execute(bundle);
		}
			break;

		// Both trimmed values must be non-empty; otherwise a toast is shown and nothing is sent.
		case LOGIN_BTN_ID: {
			String account = accountEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				Toast.makeText(context, "输入项不能为空！", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			new LoginTask().execute(account, password);

		}

			break;
		// Checks run in this order: code requirement, empty fields, password match, then minimum
		// length.
		case REGISTER_BTN_ID: {
			String account = registerAccountEdit.getText().toString().trim();
			String password = registerPasswordEdit.getText().toString().trim();
			String confirmPassword = registerConfirmEdit.getText().toString()
					.trim();
			// For email-style accounts the code field is never read, and checkNo keeps this preset
			// value, so the emptiness check passes.
			String checkNo = "1234";

			// 邮箱帐户注册无需验证码
			if (!account.matches("[a-zA-Z0-9][a-zA-Z\\._0-9]*@[a-zA-Z0-9]+\\.[a-zA-Z]+(\\.[a-zA-Z]+)*")) {
				checkNo = registerCodeEdit.getText().toString().trim();
			}

			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
					|| TextUtils.isEmpty(confirmPassword)
					|| TextUtils.isEmpty(checkNo)) {
				Toast.makeText(context, "输入项不能为空！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (!password.equals(confirmPassword)) {
				Toast.makeText(context, "两次输入密码不一致,请重新输入！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The length rule counts the trimmed password that is registered. A five-character
			// password such as "abc12" is rejected.
			if (6 > password.length()) {
				Toast.makeText(context, "密码长度不能小于6,请重新输入！",
						Toast.LENGTH_SHORT).show();
				break;
			}

			new RegisterTask().execute(account, password, checkNo);

		}

			break;
		// All four cancel buttons just dismiss whichever dialog is current.
		case LOGIN_CANCEL_BTN_ID:
		case REGISTER_CANCEL_BTN_ID:
		case MODIFY_CANCEL_BTN_ID:
		case RESET_CANCEL_BTN_ID:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		// All three trimmed fields must be filled and the new password must equal the
		// confirmation; only then does ModifyPasswordTask run.
		case MODIFY_CONFIRM_BTN_ID: {
			String oldPassword = oldPasswordEdit.getText().toString().trim();
			String newPassword = newPasswordEdit.getText().toString().trim();
			String confirmPassword = confirmPasswordEdit.getText().toString()
					.trim();
			if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)
					|| TextUtils.isEmpty(confirmPassword)) {
				Toast.makeText(context, "输入项不能为空！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (!newPassword.equals(confirmPassword)) {
				Toast.makeText(context, "两次输入新密码不一致，请重新输入！",
						Toast.LENGTH_SHORT).show();
				break;
			}

			new ModifyPasswordTask().execute(oldPassword, newPassword);

		}

			break;
		// Reset codes accept only the phone pattern, unlike registration, which also allows email.
		// A valid number starts the countdown on the reset button and sends a code request of type
		// "getResetPwdCode".
		case RESET_GETCODE_ID: {
			String phone=resetAccountEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(context, "电信账号不能为空，请重新输入!", Toast.LENGTH_SHORT)
				.show();
				break;
			} else if (!phone.matches("(133|153|180|189)\\d{8}")) {
				Toast.makeText(context, "非电信手机用户，请重新输入!", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			// A countdown still running on this button, from a tap in its first second, is
			// cancelled first.
			if ((countdownTask != null) && (countdownTask.button == resetGetCodeButton)) {
				timer.cancel();
			}
			timer = new Timer();
			countdownTask = new CountdownTask(resetGetCodeButton);
			timer.schedule(countdownTask, 1000, 1000);
			Bundle bundle = new Bundle();
			bundle.putString("token", userToken);
			bundle.putString("appid", appId);
			bundle.putString("devid", devId);
			bundle.putString("appSecret", appSecret);
			bundle.putString("phone", phone);
			bundle.putString("code_type", "getResetPwdCode");
			new SendCodeTask(context).execute(bundle);
		}
			break;
		// Checks run in order: all fields filled, phone pattern, passwords equal, at least 6
		// characters.
		case RESET_CONFIRM_BTN_ID: {
			String resetPhone=resetAccountEdit.getText().toString().trim();
			String resetPwd=resetPasswordEdit.getText().toString().trim();
			String resetConfirm=resetConfirmEdit.getText().toString().trim();
			String resetCode=resetCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(resetPhone) || TextUtils.isEmpty(resetPwd)||TextUtils.isEmpty(resetConfirm)||TextUtils.isEmpty(resetCode)) {
				Toast.makeText(context, "输入项不能为空！", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			if (!resetPhone.matches("(133|153|180|189)\\d{8}")) {
				Toast.makeText(context, "非电信手机用户，请重新输入!", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			if (!resetPwd.equals(resetConfirm)) {
				Toast.makeText(context, "两次密码输入不一致，请重新输入！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (6 > resetConfirm.length()) {
				Toast.makeText(context, "密码长度不能小于6位，请重新输入！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Bundle pwdBundle=new Bundle();
			pwdBundle.putString("accountNo", resetPhone);
			// resetConfirm is sent as the new password; it equals resetPwd once the match check
			// has passed.
			pwdBundle.putString("newPassword", resetConfirm);
			pwdBundle.putString("checkNo", resetCode);
			
			new ResetPasswordTask().execute(pwdBundle);
		}
			break;
		// Closes the current dialog and opens the reset page in a new Dialog with the
		// register/reset background.
		case FORGET_PASSWORD_ID:
			if (dialog != null) {
				dialog.dismiss();
			}

			initSharedListeners(context);

			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(buildResetPasswordView(context),
					new LinearLayout.LayoutParams(ParamUtil
							.getAdaptiveWidth(context),
							LinearLayout.LayoutParams.WRAP_CONTENT));

			dialog.show();

			try {
				dialog.getWindow().setBackgroundDrawable(
						new BitmapDrawable(context.getAssets().open(
								"dialog_reg_mspwd_bg.png")));
				dialog.setFeatureDrawable(
						Window.FEATURE_NO_TITLE,
						new BitmapDrawable(context.getAssets().open(
								"dialog_reg_mspwd_bg.png")));
			} catch (IOException e) {

			}
			
			break;
		}
	}

}
