/*
 * Lets a logged-in shop change its password. The confirm button compares the new and repeated
 * fields. On a match, requestChangePassword opens a progress dialog that cannot be cancelled and
 * posts the old password, the new password and the shop id from AppContext. DataRequest then calls
 * back responseSuccess or responseFail on this activity. Both callbacks dismiss the dialog held in
 * mDialog and show the server's text. Only status 2 closes the screen.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.net.Constants;
import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class Change_Password_Activity extends Activity implements DataRequestListener  ,Constants {
    /**
     * Supplies the shop id for the request. It is set in onCreate before initView, so it is ready
     * before any button can be clicked.
     */
    private AppContext ac;
	private Button fh;
	private EditText ysmm;
	private EditText xmm;
	private EditText qrmm;
	private Button ggmm;
	/**
	 * Holds the dialog last created by showRoundProcessDialog so either response callback can
	 * dismiss it; it stays null until the first request.
	 */
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ac = (AppContext)getApplication();
		setContentView(R.layout.activity_change_password);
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
		ysmm=(EditText) findViewById(R.id.ysmm);
		xmm=(EditText) findViewById(R.id.xmm);
		qrmm=(EditText) findViewById(R.id.qrmm);
		ggmm=(Button) findViewById(R.id.ggmm);
		ggmm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the new and repeated fields are compared, after trimming, so "abc " equals
				// "abc". On a mismatch all three fields are cleared, including the old password,
				// and no request is sent.
				if(xmm.getText().toString().trim().equals(qrmm.getText().toString().trim())){
					requestChangePassword();
				}else{
					ysmm.setText("");
					xmm.setText("");
					qrmm.setText("");
					Toast.makeText(Change_Password_Activity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//提交数据
	private void requestChangePassword() {
		showRoundProcessDialog(Change_Password_Activity.this,
				R.layout.loading_process_dialog_anim);
		Map<String, String> params = new HashMap<String, String>();
		// The fields are sent as typed, without the trimming used in the comparison above.
		params.put("old_password", ysmm.getText().toString());
		params.put("new_password", xmm.getText().toString());
		params.put("id", ac.getShop_id());
		DataRequest.create(this).setUrl("https://api.shop.example/Api/Shop/update_password_two").setMethod("post").setRequestCode(10003)
				.setParameters(params).setCallback(this).excute();
	}

	@Override
	public void responseSuccess(int status, int requestCode, String result, String cacheUrl) {
		Log.i("ShopApp","result="+result);
		// The dialog is dismissed before parsing so it also closes when the reply is not valid
		// JSON.
		if(mDialog != null){
			mDialog.dismiss();
		}
		
			try {
				JSONObject json = new JSONObject(result);
				// getInt and getString throw if "status" or "error" is missing, which falls to the
				// catch and its generic toast. Every status shows the server's error text, and
				// only 2 also finishes the activity.
				int status_c = json.getInt("status");
				
				String error = json.getString("error");
				
				if(status_c==2){
					Toast.makeText(Change_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
					
					this.finish();
				}else if(status_c==3){
					Toast.makeText(Change_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
				}else if(status_c==1){
					Toast.makeText(Change_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(Change_Password_Activity.this, error, Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(Change_Password_Activity.this, "状态错误", Toast.LENGTH_SHORT).show();
			}
	}

	@Override
	public void responseFail(int status, int requestCode, String result) {
		
		
		// Shows whatever failure text DataRequest passes, then closes the dialog.
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	
	/**
	 * 显示旋转框
	 */
	public void showRoundProcessDialog(Context mContext,int layout){
				// Consumes HOME and SEARCH and lets other keys through. BACK still cannot close
				// the dialog because setCancelable(false) is set below.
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
			// Called after show() so the given layout replaces the content that AlertDialog
			// installs when it is first shown.
			mDialog.setContentView(layout);
	}
	
	
}
