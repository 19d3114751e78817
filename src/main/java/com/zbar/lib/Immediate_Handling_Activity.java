/*
 * Collects an appointment form with name, unit, address, phone, QQ and email, and posts it. The
 * submit button requires the first four fields to be non-empty before calling requestMakeAppoint.
 * That method sends all six fields with an anonymous listener, which closes the screen on success
 * and keeps it open on failure. No progress dialog is shown while the request runs.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 立即办理
 */
public class Immediate_Handling_Activity extends Activity {
	private TextView head_title;
	private TextView head_black;
	private EditText et_name;
	private EditText et_danwei;
	private EditText et_dizhi;
	private EditText et_tel;
	private EditText et_qq;
	private EditText et_em;
	private Button tijiao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the framework rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_immediate_handling);
		initView();
	}

	private void initView() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("立即办理");
		head_black = (TextView) findViewById(R.id.head_black);
		// Shows the back label, which otherwise stays as the layout sets it, and makes it close
		// the form.
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Immediate_Handling_Activity.this.finish();
				
			}
		});
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_danwei = (EditText) findViewById(R.id.et_danwei);
		et_dizhi = (EditText) findViewById(R.id.et_dizhi);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_em = (EditText) findViewById(R.id.et_em);
		tijiao = (Button) findViewById(R.id.tijiao);
		tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked untrimmed, so a field of only spaces counts as filled. The order is
				// name, unit, address, phone, and only the first empty one is reported. QQ and
				// email are optional.
				if (!et_name.getText().toString().equals("")) {
					if(!et_danwei.getText().toString().equals("")){
						if(!et_dizhi.getText().toString().equals("")){
							if(!et_tel.getText().toString().equals("")){
								requestMakeAppoint();
							}else {
								Toast.makeText(Immediate_Handling_Activity.this, "电话不能为空", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(Immediate_Handling_Activity.this, "地址不能为空", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(Immediate_Handling_Activity.this, "单位不能为空", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(Immediate_Handling_Activity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 提交数据
	private void requestMakeAppoint() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("xingming", et_name.getText().toString());
		params.put("danwei", et_danwei.getText().toString());
		params.put("dizhi", et_dizhi.getText().toString());
		params.put("dianhua", et_tel.getText().toString());
		// QQ and email are sent even when empty, as empty strings.
		params.put("QQ", et_qq.getText().toString());
		params.put("youxiang", et_em.getText().toString());
		DataRequest.create(this)
				.setUrl("https://booking.example/Api/Appointment/getAppoin/appid/YOUR_APP_ID").setMethod("post")
				.setRequestCode(10002).setParameters(params)
				.setCallback(new DataRequestListener() {

					@Override
					public void responseSuccess(int status, int requestCode, String result, String cacheUrl) {
						Toast.makeText(Immediate_Handling_Activity.this, "提交成功", 1000).show();
						Immediate_Handling_Activity.this.finish();
					}

					@Override
					public void responseFail(int status, int requestCode, String result) {
						// The form stays open with its entries kept, so the user can submit again.
						Toast.makeText(Immediate_Handling_Activity.this, "提交失败", 1000).show();
					}
				}).excute();
	}

}
