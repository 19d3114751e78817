/*
 * Resets a forgotten password in two round trips. The fs button checks the account and email, then
 * requestVerificationCode posts them. A status-4 reply starts TimeCount, which disables fs for 60
 * seconds while showing the seconds left, and it reveals ll. The yz button checks all four fields,
 * then requestResetPassword posts them, and a status-2 reply opens LoginActivity. Both requests
 * use request code 10003 and share responseSuccess, mDialog and showRoundProcessDialog, so only
 * the returned status decides what happens. onDestroy cancels the timer.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.net.Constants;
import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;
import com.zbar.lib.tools.GlobalUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class Forget_Password_Activity extends Activity implements DataRequestListener ,Constants{
	private Button fh;
	private Button yz;
	private TextView fs;
	private EditText register_name;
	private EditText register_email;
	private EditText register_yzm;
	private EditText xdmm;
	/**
	 * Counts 60 seconds in one-second steps. It is created in initView, started only by a status-4
	 * reply and cancelled in onDestroy.
	 */
	private TimeCount time;
	private Dialog mDialog;
	/**
	 * Made visible only when a status-4 reply arrives.
	 */
	private LinearLayout ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
	}

	private void initView() {
		fh =(Button) findViewById(R.id.fh);
		fh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
			}
		});
		yz =(Button) findViewById(R.id.yz);
		yz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Checks run in order: account, email, code, new password. The first failure shows its
			// message and stops, so one message appears per click.
			if(!register_name.getText().toString().trim().equals("")){
				if(isEmail(register_email.getText().toString().trim())){
					if(!register_yzm.getText().toString().trim().equals("")){
						if(!xdmm.getText().toString().trim().equals("")){
							requestResetPassword();
						}else{
							Toast.makeText(Forget_Password_Activity.this, "请输入新的密码", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(Forget_Password_Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(Forget_Password_Activity.this, "请输入正确邮箱", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(Forget_Password_Activity.this, "账户不能为空", Toast.LENGTH_SHORT).show();
			}
			}
		});
		time=new TimeCount(60000, 1000);
		fs=(TextView) findViewById(R.id.fs);
		// The listeners above read these fields only when clicked, which happens after initView
		// returns, so assigning them after the listeners are set does not matter.
		register_name=(EditText) findViewById(R.id.register_name);
		register_email=(EditText) findViewById(R.id.register_email);
		register_yzm=(EditText) findViewById(R.id.register_yzm);
		xdmm=(EditText) findViewById(R.id.xdmm);
		// Requesting a code needs only the account and email; the code and password fields are not
		// checked here.
		fs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			if(!register_name.getText().toString().trim().equals("")){
				if(isEmail(register_email.getText().toString().trim())){
					requestVerificationCode();
				}else{
					Toast.makeText(Forget_Password_Activity.this, "请输入正确邮箱", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(Forget_Password_Activity.this, "账户不能为空", Toast.LENGTH_SHORT).show();
			}
			}
		});
		ll=(LinearLayout) findViewById(R.id.ll);
	}
	public boolean isEmail(String email){ 
        String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
        Pattern p = Pattern.compile(str); 
        Matcher m = p.matcher(email); 
        return m.matches(); 
    } 
	//提交数据
	private void requestVerificationCode() {
		// The dialog opens before the request and is closed by whichever callback runs.
		showRoundProcessDialog(Forget_Password_Activity.this,
				R.layout.loading_process_dialog_anim);
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_name", register_name.getText().toString());
		params.put("email", register_email.getText().toString());
		// Uses the same request code as the reset request, and responseSuccess never reads
		// requestCode.
		DataRequest.create(this).setUrl("https://api.shop.example/Api/Shop/yzm").setMethod("post").setRequestCode(10003)
				.setParameters(params).setCallback(this).excute();
	}
	//提交数据
		private void requestResetPassword() {
			showRoundProcessDialog(Forget_Password_Activity.this,
					R.layout.loading_process_dialog_anim);
			Map<String, String> params = new HashMap<String, String>();
			params.put("login_name", register_name.getText().toString());
			params.put("emial", register_email.getText().toString());
			params.put("password", xdmm.getText().toString());					
			params.put("yzm", register_yzm.getText().toString());
			// The code and new password are sent in one post together with the account and email.
			DataRequest.create(this).setUrl("https://api.shop.example/Api/Shop/update_password").setMethod("post").setRequestCode(10003)
					.setParameters(params).setCallback(this).excute();
		}

		@Override
		public void responseSuccess(int status, int requestCode, String result, String cacheUrl) {
			Log.i("ShopApp","result="+result);
			if(mDialog != null){
				mDialog.dismiss();
			}
			
				try {
					JSONObject json = new JSONObject(result);
					int status_c = json.getInt("status");
					
					String error = json.getString("error");
					// Statuses 1 and 3 clear the new password for retyping. Status 2 opens
					// LoginActivity without finishing this screen. Status 4 starts the countdown
					// and shows ll. Every branch shows the server's error text.
					switch (status_c) {
					case 1:
						xdmm.setText("");
						Toast.makeText(Forget_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
						break;
						
					case 2:
						Toast.makeText(Forget_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
						GlobalUtil.startActivity(Forget_Password_Activity.this, LoginActivity.class);
						break;
					case 3:
					    xdmm.setText("");
					    Toast.makeText(Forget_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
					    break;
					case 4:
						// The countdown starts only once the server replies, not when fs is
						// clicked, so a failed request leaves fs clickable.
						time.start();
						Toast.makeText(Forget_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
						ll.setVisibility(LinearLayout.VISIBLE);
						break;
					case 5:
					    Toast.makeText(Forget_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
					    break;
					case 6:
					    Toast.makeText(Forget_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
					    break;
					default:
						Toast.makeText(Forget_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
						break;
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Forget_Password_Activity.this, "状态错误", Toast.LENGTH_SHORT).show();
				}
		}

		@Override
		public void responseFail(int status, int requestCode, String result) {
			
			
			// Shows the raw failure text and then closes the dialog.
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			
			if(mDialog != null){
				mDialog.dismiss();
			}
		}
		
		/**
		 * 显示旋转框
		 */
		public void showRoundProcessDialog(Context mContext,int layout){
					// Consumes HOME and SEARCH only. The dialog is also made non-cancelable, so
					// BACK does not close it either.
					DialogInterface.OnKeyListener keyListener=new DialogInterface.OnKeyListener(){
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_HOME||keyCode==KeyEvent.KEYCODE_SEARCH){
								return true;
							}else{
								return false;
							}
						}
						
						};
						
				mDialog =  new AlertDialog.Builder(mContext).create();
				mDialog.setOnKeyListener(keyListener);
				mDialog.setCancelable(false);
				mDialog.show();
				// Set after show() so the given layout replaces the AlertDialog's default content.
				mDialog.setContentView(layout);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Stops further onTick and onFinish calls from changing fs after the screen is gone;
			// time is created in onCreate through initView.
			time.cancel();
		}
		
   /**
    * An inner class rather than a static one, so it can reach the fs field of its activity.
    */
   class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			fs.setText("重新验证");
			// Restores fs, which onTick disabled for the whole countdown, and labels it for
			// another request.
			fs.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			fs.setClickable(false);
			// Integer division truncates, so 59,400 ms left shows "59秒". setClickable(false) runs
			// on every tick, so fs stays disabled until onFinish.
			fs.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
