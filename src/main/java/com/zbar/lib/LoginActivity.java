/*
 * Signs a shop user in. initView wires the buttons to onClick and restores the saved institution
 * code and account through LoadUserData. A text watcher empties the password whenever the account
 * changes. A login click first saves the code and account, then checks them and calls
 * requestLogin. On status 3, responseSuccess accepts only if the entered code equals a fixed
 * prefix plus the returned shop_id. It then stores a User through AppContext and opens
 * MainActivity.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.User;
import com.zbar.lib.net.Constants;
import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;
import com.zbar.lib.tools.GlobalUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,Constants,DataRequestListener{

	private Button user_login;
	String text = null;
	private Button user_register;
	private EditText login_name;
	private EditText login_password;
	private TextView head_title;

	private TextView wjmm;
	private Dialog mDialog;
	private AppContext ac;

	private EditText jg;
	/**
	 * Names the preferences file that SaveUserData writes and LoadUserData reads.
	 */
	private static final String PREFS_NAME = "MyUserInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initView();
		// Assigned after initView. That is enough because only responseSuccess uses it, and that
		// runs after a request.
		ac = (AppContext) getApplicationContext();
	}

	private void initView() {
		wjmm = (TextView) findViewById(R.id.wjmm);
		user_login = (Button) findViewById(R.id.user_login);
		user_register = (Button) findViewById(R.id.user_register);
		login_name = (EditText) findViewById(R.id.login_name);
		jg = (EditText) findViewById(R.id.jg);

		login_password = (EditText) findViewById(R.id.login_password);
		head_title = (TextView) findViewById(R.id.head_title);
		user_login.setOnClickListener(this);
		user_register.setOnClickListener(this);
		wjmm.setOnClickListener(this);
		// textWatcher is built at field initialisation, before onCreate, so it exists by this
		// point.
		login_name.addTextChangedListener(textWatcher);
		head_title.setText("登录");
		LoadUserData();// 获取用户信息
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any change to the account empties the password, including the setText done by
			// LoadUserData.
			login_password.setText("");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_register:
			GlobalUtil.startActivity(LoginActivity.this, Immediate_Handling_Activity.class);
			break;
		case R.id.wjmm:
			GlobalUtil.startActivity(LoginActivity.this, Forget_Password_Activity.class);
			break;
		case R.id.user_login:
			// Saving happens before validation, so empty values are stored too and isSave becomes
			// true.
			SaveUserData();// 保存机构代码、用户名
			// The code is checked before the account; the password is not checked and may be sent
			// empty.
			if (jg.getText().toString().trim() != null && !jg.getText().toString().trim().equals("")) {
				if (login_name.getText().toString().trim() != null
						&& !login_name.getText().toString().trim().equals("")) {
					requestLogin();
				} else {
					Toast.makeText(LoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LoginActivity.this, "机构代码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void requestLogin() {
		showRoundProcessDialog(LoginActivity.this, R.layout.loading_process_dialog_anim);
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_name", login_name.getText().toString().trim());
		// Both values are trimmed before sending, and the same trimmed values are later copied
		// into User.
		params.put("password", login_password.getText().toString().trim());
		DataRequest.create(this).setUrl("https://api.shop.example/Api/Shop/login").setMethod("post").setRequestCode(10003)
				.setParameters(params).setCallback(this).excute();
	}

	@Override
	public void responseSuccess(int status, int requestCode, String result, String cacheUrl) {
		Log.i("ShopApp", "result=" + result);
		if (mDialog != null) {
			mDialog.dismiss();
		}

		try {
			JSONObject json = new JSONObject(result);
			int status_c = json.getInt("status");
			// optString gives "" when "error" is missing, while a missing "status" throws into the
			// catch, which only prints the trace and shows nothing.
			String error = json.optString("error");
			if (status_c == 3) {// 登录
				User user = new User();
				user.setJgdm(jg.getText().toString().trim());
				user.setName(login_name.getText().toString().trim());
				user.setPassword(login_password.getText().toString().trim());
				user.setShop_id("" + json.getString("shop_id"));
				user.setRememberMe(true);
				//判断机构代码是否正确
				if (jg.getText().toString().trim() != null && jg.getText().toString().trim().equals("yy2015" + json.getString("shop_id"))) {
					ac.saveLoginInfo(user);
					GlobalUtil.startActivity(LoginActivity.this, MainActivity.class);
					// Finishing removes the login screen from the back stack once MainActivity is
					// opened.
					finish();
					
				} else {
					Toast.makeText(LoginActivity.this, "请输入正确机构代码", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any status other than 3 only shows the server's text, which may be empty.
				Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void responseFail(int status, int requestCode, String result) {
		// Shows a fixed network message and ignores the failure text passed in.
		Toast.makeText(this, "登录失败,请检查网络环境", Toast.LENGTH_SHORT).show();
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 保存用户信息
	 */
	private void SaveUserData() {
		SharedPreferences sp = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor spEd = sp.edit();
		spEd.putBoolean("isSave", true);
		spEd.putString("jg", jg.getText().toString());// 存储机构代码
		spEd.putString("name", login_name.getText().toString());// 存储用户名
		// The password key is removed on every save, so only the code and account persist.
		spEd.remove("password");
		spEd.commit();
	}

	/**
	 * 加载用户信息
	 */
	private void LoadUserData() {
		SharedPreferences sp = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp.getBoolean("isSave", false)) {
			String userjg = sp.getString("jg", "");
			String username = sp.getString("name", "");
			String userpassword = sp.getString("password", "");
			// With data written by SaveUserData the password key is absent, so this returns early
			// when the saved account is empty.
			if ("".equals(username) && "".equals(userpassword)) {
				return;
			} else {
				// Setting the account fires the text watcher, which clears the password; the next
				// line clears it again.
				jg.setText(userjg);
				login_name.setText(username);
				login_password.setText("");

			}
		}
	}

	/**
	 * 显示旋转框
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Consumes HOME and SEARCH only, while setCancelable(false) keeps BACK from dismissing the
		// dialog.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}

		};

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCancelable(false);
		mDialog.show();
		// Set after show() so the given layout replaces the AlertDialog's default content.
		mDialog.setContentView(layout);
	}

}
