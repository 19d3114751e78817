/*
 * Shows the result of an Alipay or WeChat Pay shop payment and prints paper receipts for it.
 * onCreate binds the views and then reads the launching Intent's extras. The PAY_STAR extra picks
 * which of two order-query requests runs. Each request's callback fills the result views and sets
 * isJudge, which decides whether the main button closes the screen or queries again behind a
 * blocking loading dialog. Query results are kept in fields (mPayment_Completion for Alipay;
 * out_trade_no, total_fee_1 and time_end_1 for WeChat) that the four receipt methods read when a
 * print button is pressed, so printing depends on an earlier successful query.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Payment_Completion;
import com.zbar.lib.net.Constants;
import com.zbar.lib.net.JsonUtil;
import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own onClick handles the header back view and the two print buttons that initView registers.
 */
public class Pay_Activity extends Activity implements Constants, OnClickListener {

	private TextView right_title;
	private TextView head_black;
	private Button pay;
	private TextView pay_money_results;// 支付金额

	private TextView pay_project_results;// 支付项目
	private TextView pay_mes_results;// 支付信息
	private TextView pay_date_results;// 支付日期
	private ImageView pay_img;
	private ImageView pay_img_results;
	private TextView head_title;
	private TextView cardholder_d;
	private TextView merchant_p;

	/**
	 * Keys for the Intent extras read in getIntentData; the other keys there are written as
	 * literal strings.
	 */
	public final static String PAY_ID = "PAY_ID";
	String pay_id;
	public final static String PAY_STATUS = "PAY_STATUS";
	public final static String PAY_ERROR = "PAY_ERROR";

	AppContext ac;
	private String pay_str_id;
	private String pay_str_status;
	/**
	 * In the WeChat paths this is shown and printed as the payment project text.
	 */
	private String pay_str_error;
	private String pay_str_stat;

	TelephonyManager tm;

	/**
	 * Payment type from the PAY_STAR extra. "ALIPAY" and "WEINXINPAY" each select a query, an icon
	 * and a set of receipt methods; any other value matches no branch anywhere.
	 */
	private String pay_show_img;

	private String name_id;

	private String name_money;
	/**
	 * Parsed Alipay query result. It stays null until getData receives a non-empty body, and the
	 * Alipay receipt methods read it directly.
	 */
	private Payment_Completion mPayment_Completion;

	/**
	 * Loading dialog from showRoundProcessDialog; the query callbacks dismiss it when it is set.
	 */
	private Dialog mDialog;

	String out_trade_no_1=null ;
	/**
	 * Both are filled from the WeChat query response when trade_state is not USERPAYING. A
	 * non-empty total_fee_1 is what WeiXin_Complete_Execution treats as success.
	 */
	String time_end_1=null ;
	String total_fee_1=null;
	/**
	 * True only while a successful result is shown; in that state the main button finishes the
	 * activity instead of querying again.
	 */
	private boolean isJudge=false;
	private Bitmap btMap = null;

	String total_fee = null;
	/**
	 * Trade number taken from the WeChat response and printed on both WeChat receipts.
	 */
	String out_trade_no = null;
	String time_end = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		ac = (AppContext)getApplication();
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// initView must run first, because getIntentData writes to the views it looks up.
		initView();
		getIntentData();
	}

	private void getIntentData() {
		// The extras must exist and hold PAY_STAR, and WeChat launches must also hold STAT;
		// otherwise the equals calls below throw NullPointerException.
		Bundle bundle = getIntent().getExtras();
		pay_show_img = bundle.getString("PAY_STAR");// 支付方式
		pay_str_id = bundle.getString(PAY_ID);
		pay_str_status = bundle.getString(PAY_STATUS);
		pay_str_error = bundle.getString(PAY_ERROR);
		name_id = bundle.getString("PAY_STR_NAME_id");
		name_money = bundle.getString("PAY_STR_NAME_MONEY");
		pay_str_stat = bundle.getString("STAT");

		if (pay_show_img.equals("ALIPAY")) {
			pay_img.setBackgroundResource(R.drawable.jieguo_zhi);
			// 支付完成后查询交易结果
			getData();
		}
		if (pay_show_img.equals("WEINXINPAY")) {
			pay_img.setBackgroundResource(R.drawable.jieguo_w);
			// 判断是不是输入密码
			if (pay_str_stat.equals("PWD")) {
				// The PWD state only shows the amount and the project from the extras while
				// waiting for the customer's password; no query is sent until the button is
				// pressed.
				isJudge=false;
				pay_money_results.setText(""+name_money);
				pay_project_results.setText(""+pay_str_error);
				pay_mes_results.setText("请客户输入密码");
				pay_img_results.setBackgroundResource(R.drawable.pay_zfz);

				pay.setText("刷新");
			}else{
				//微信支付完成后查询交易结果
				getData_WeiXin();
				// For any other WeChat state the query goes out at once.
				pay.setText("确定");
			}
			
			pay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 微信支付完成后查询交易结果
					getData_WeiXin();	
				}
			});	
		}
		// A View keeps only one click listener, so this one replaces the listener set just above
		// and controls the button for both payment types.
		pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isJudge) {
					finish();
				} else {
					// 支付完成后查询交易结果
					if (pay_show_img.equals("ALIPAY")) {
						pay_img.setBackgroundResource(R.drawable.jieguo_zhi);
						getData();
					}
					if (pay_show_img.equals("WEINXINPAY")) {
						pay_img.setBackgroundResource(R.drawable.jieguo_w);
						// 微信支付完成后查询交易结果
						getData_WeiXin();
					}

					// The dialog is stored in mDialog so the query callbacks can dismiss it.
					// Because it is not cancelable, nothing else closes it.
					showRoundProcessDialog(Pay_Activity.this, R.layout.loading_process_dialog_anim);
				}
			}
		});
	}

	private void initView() {
		right_title = (TextView) findViewById(R.id.right_title);
		right_title.setOnClickListener(this);
		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(this);
		pay_img = (ImageView) findViewById(R.id.pay_img);
		pay_img_results = (ImageView) findViewById(R.id.pay_img_results);
		pay_mes_results = (TextView) findViewById(R.id.pay_mes_results);
		pay_money_results = (TextView) findViewById(R.id.pay_money_results);
		pay_project_results = (TextView) findViewById(R.id.pay_project_results);
		pay_date_results = (TextView) findViewById(R.id.pay_date_results);
		pay = (Button) findViewById(R.id.pay);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("收款结果");
		cardholder_d = (TextView) findViewById(R.id.cardholder_d);
		cardholder_d.setOnClickListener(this);
		merchant_p = (TextView) findViewById(R.id.merchant_p);
		merchant_p.setOnClickListener(this);
	}

	/**
	 * Queries the Alipay order by pay_str_id and the shop id, then hands the parsed body to
	 * Complete_Execution.
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"https://alipay-api.example/Api/Shop/zfb_order/id/" + pay_str_id + "/getShop_id/" + ac.getShop_id(), new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						LogUtils.d("onLoading()");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {	
						// A null or empty body is ignored, so the views and any loading dialog
						// stay as they are.
						if(responseInfo.result!=null&&!responseInfo.result.equals("")){
							mPayment_Completion=JsonUtil.json2Bean(responseInfo.result, new TypeToken<Payment_Completion>(){});
							if (mDialog!=null) {
								mDialog.dismiss();
							}
							// 显示交易结果
							Complete_Execution();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
						// A failure closes the dialog but leaves the views and isJudge unchanged,
						// so the next press queries again.
						if (mDialog!=null) {
							mDialog.dismiss();
						}
					}

				});
	}

	// 支付完成后完成的结果
	private void Complete_Execution() {
		// Maps result_code onto the views. Only ORDER_SUCCESS_PAY_SUCCESS sets isJudge and makes
		// both print buttons clickable; the failing and pending codes clear isJudge and disable
		// them.
		pay_money_results.setText(mPayment_Completion.getOrder_total());// 金额
		pay_project_results.setText(mPayment_Completion.getSubject());// 项目
		pay_date_results.setText(mPayment_Completion.getGmt_payment());// 日期
		Integer.parseInt(mPayment_Completion.getStatus());
		String result_code=mPayment_Completion.getResult_code();
		if (result_code.equals("ORDER_FAIL")) {// 下单失败
			isJudge=false;
			pay_mes_results.setText("下单失败");
			pay_img_results.setBackgroundResource(R.drawable.pay_error);

			cardholder_d.setBackgroundResource(R.drawable.pay_line);
			cardholder_d.setClickable(false);
			merchant_p.setBackgroundResource(R.drawable.pay_line);
			merchant_p.setClickable(false);
		} else if (result_code.equals("ORDER_SUCCESS_PAY_SUCCESS")) {// 下单成功-支付成功
			isJudge=true;
			pay_mes_results.setText("交易成功");
			pay_img_results.setBackgroundResource(R.drawable.pay_suss);

			cardholder_d.setBackgroundResource(R.drawable.selector);
			cardholder_d.setClickable(true);
			merchant_p.setBackgroundResource(R.drawable.selector);
			merchant_p.setClickable(true);
		} else if (result_code.equals("ORDER_SUCCESS_PAY_FAIL")) {// 下单成功-支付失败
			isJudge=false;
			pay_mes_results.setText("下单成功支付失败");
			pay_img_results.setBackgroundResource(R.drawable.pay_error);

			cardholder_d.setBackgroundResource(R.drawable.pay_line);
			cardholder_d.setClickable(false);
			merchant_p.setBackgroundResource(R.drawable.pay_line);
			merchant_p.setClickable(false);
		} else if (result_code.equals("ORDER_SUCCESS_PAY_INPROCESS")) {// 下单成功-支付中
			isJudge=false;
			pay_mes_results.setText("下单成功支付处理中");
			pay_img_results.setBackgroundResource(R.drawable.pay_error);

			cardholder_d.setBackgroundResource(R.drawable.pay_line);
			cardholder_d.setClickable(false);
			merchant_p.setBackgroundResource(R.drawable.pay_line);
			merchant_p.setClickable(false);
		} else if (result_code.equals("UNKNOWN")) {// 未知
			isJudge=false;
			pay_mes_results.setText("处理结果未知");

			cardholder_d.setBackgroundResource(R.drawable.pay_line);
			cardholder_d.setClickable(false);
			merchant_p.setBackgroundResource(R.drawable.pay_line);
			merchant_p.setClickable(false);

		}
		// The button text follows isJudge: confirm when the next press will finish, refresh when
		// it will query again.
		if (isJudge) {
			pay.setText("确定");
		} else {
			pay.setText("刷新");
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_black:
			finish();
			break;
		case R.id.cardholder_d:
			if(pay_show_img.equals("ALIPAY")){
				// Printing happens only when MainActivity.pl.getState() returns 3. Any other state
				// opens PrintSettingActivity with request code 0.
				if (MainActivity.pl.getState() != 3) {
					Intent intent = new Intent();
					intent.setClass(Pay_Activity.this, PrintSettingActivity.class);
					startActivityForResult(intent, 0);
				} else {
					cardholderStub();
				}
			}
			if(pay_show_img.equals("WEINXINPAY")){
				if (MainActivity.pl.getState() != 3) {
					Intent intent = new Intent();
					intent.setClass(Pay_Activity.this, PrintSettingActivity.class);
					startActivityForResult(intent, 0);
				} else {
					cardholderStub_wx();
				}	
			}
			break;
		case R.id.merchant_p:
			if(pay_show_img.equals("ALIPAY")){
				if (MainActivity.pl.getState() != 3) {
					Intent intent = new Intent();
					intent.setClass(Pay_Activity.this, PrintSettingActivity.class);
					startActivityForResult(intent, 0);
				} else {
					merchantStub();
				}
			}
			if(pay_show_img.equals("WEINXINPAY")){
				if (MainActivity.pl.getState() != 3) {
					Intent intent = new Intent();
					intent.setClass(Pay_Activity.this, PrintSettingActivity.class);
					startActivityForResult(intent, 0);
				} else {
					merchantStub_wx();
				}
				
			}
			
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	private void cardholderStub() {
		// Each printText string ending in \r completes a receipt line. The label calls without \r
		// (project number, project) share a line with the value printed after them. The method
		// reads mPayment_Completion, so it needs a successful Alipay query first.
		MainActivity.pl.printText("签购单  \r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("消费者存根（CARDHOOLDER COPY）\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity.pl.printText(ac.getLoginName()+"\r");
		MainActivity.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity.pl.printText(mPayment_Completion.getMerchant_name().toString() + "\r");
		MainActivity.pl.printText("终端编号（MERCHANT NAME）: \r");
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
		MainActivity.pl.printText(tm.getDeviceId() + "\r");
		MainActivity.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity.pl.printText("01" + "\r");
		MainActivity.pl.printText("交易号：" + "\r");
		MainActivity.pl.printText(mPayment_Completion.getOrder_zfb_code() + "\r");
		MainActivity.pl.printText("交易类型（TXN.TYPE）:" + "\r");
		if(pay_show_img.equals("ALIPAY")){
			MainActivity.pl.printText("支付宝支付" + "\r");
		}
		if(pay_show_img.equals("WEINXINPAY")){
			MainActivity.pl.printText("微信支付" + "\r");
		}
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("项目编号："  );
		MainActivity.pl.printText(name_id + "\r");
		MainActivity.pl.printText("支付项目："  );
		MainActivity.pl.printText(mPayment_Completion.getSubject() + "\r");
		MainActivity.pl.printText("合计金额：" + "\r");
		MainActivity.pl.printText("     " + "RMB:" + mPayment_Completion.getOrder_total() + "\r");
		MainActivity.pl.printText("日期/时间:" + "\r");
		MainActivity.pl.printText(mPayment_Completion.getGmt_payment() + "\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("备注：" + "\r");
	}

	private void merchantStub() {
		// The layout and data match cardholderStub except for the copy title and the signature
		// area at the end.
		MainActivity.pl.printText("签购单  \r");
		MainActivity.pl.printText("--------------------------------\r");
		MainActivity.pl.printText("商户存根（MERCHANT COPY）\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity.pl.printText(ac.getLoginName()+"\r");
		MainActivity.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity.pl.printText(mPayment_Completion.getMerchant_name().toString() + "\r");
		MainActivity.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity.pl.printText(tm.getDeviceId() + "\r");
		MainActivity.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity.pl.printText("01" + "\r");
		MainActivity.pl.printText("交易号：" + "\r");
		MainActivity.pl.printText(mPayment_Completion.getOrder_zfb_code() + "\r");
		MainActivity.pl.printText("交易类型（TXN.TYPE）:" + "\r");
		if(pay_show_img.equals("ALIPAY")){
			MainActivity.pl.printText("支付宝支付" + "\r");
		}
		if(pay_show_img.equals("WEINXINPAY")){
			MainActivity.pl.printText("微信支付" + "\r");
		}
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("项目编号：");
		MainActivity.pl.printText(name_id  + "\r");
		MainActivity.pl.printText("支付项目：");
		MainActivity.pl.printText(mPayment_Completion.getSubject()  + "\r");
		MainActivity.pl.printText("合计金额：" + "\r");
		MainActivity.pl.printText("     " + "RMB:" + mPayment_Completion.getOrder_total() + "\r");
		MainActivity.pl.printText("日期/时间:" + "\r");
		MainActivity.pl.printText(mPayment_Completion.getGmt_payment() + "\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		// The blank lines that follow leave room for the customer's signature.
		MainActivity.pl.printText("客户签名：" + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
	}
	
	private void cardholderStub_wx() {
		// Reads only fields and extras: the merchant number is built as "YY2015" plus the shop id,
		// and trade number, amount and date come from the WeChat query. Until a query fills them,
		// those fields are null, and string concatenation prints them as the text null.
		MainActivity.pl.printText("签购单  \r");
		MainActivity.pl.printText("--------------------------------\r");
		MainActivity.pl.printText("消费者存根（CARDHOOLDER COPY）\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity.pl.printText(ac.getLoginName()+"\r");
		MainActivity.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity.pl.printText("YY2015"+ac.getShop_id() + "\r");
		MainActivity.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity.pl.printText(tm.getDeviceId() + "\r");
		MainActivity.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity.pl.printText("01" + "\r");
		MainActivity.pl.printText("交易号：" + "\r");
		MainActivity.pl.printText(out_trade_no+ "\r");
		MainActivity.pl.printText("交易类型（TXN.TYPE）:" + "\r");
		if(pay_show_img.equals("ALIPAY")){
			MainActivity.pl.printText("支付宝支付" + "\r");
		}
		if(pay_show_img.equals("WEINXINPAY")){
			MainActivity.pl.printText("微信支付" + "\r");
		}
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("项目编号："  );
		MainActivity.pl.printText(name_id + "\r");
		MainActivity.pl.printText("支付项目："  );
		MainActivity.pl.printText(pay_str_error + "\r");
		MainActivity.pl.printText("合计金额：" + "\r");
		MainActivity.pl.printText("     " + "RMB:" + total_fee_1 + "\r");
		MainActivity.pl.printText("日期/时间:" + "\r");
		MainActivity.pl.printText(time_end_1  + "\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("备注：" + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("   " + "\r");
	}

	private void merchantStub_wx() {
		// Same content as cardholderStub_wx, ending with a signature area instead of remarks.
		MainActivity.pl.printText("签购单  \r");
		MainActivity.pl.printText("--------------------------------\r");
		MainActivity.pl.printText("商户存根（CARDHOOLDER COPY）\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity.pl.printText(ac.getLoginName()+"\r");
		MainActivity.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity.pl.printText("YY2015"+ac.getShop_id() + "\r");
		MainActivity.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity.pl.printText(tm.getDeviceId() + "\r");
		MainActivity.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity.pl.printText("01" + "\r");
		MainActivity.pl.printText("交易号：" + "\r");
		MainActivity.pl.printText(out_trade_no+ "\r");
		MainActivity.pl.printText("交易类型（TXN.TYPE）:" + "\r");
		if(pay_show_img.equals("ALIPAY")){
			MainActivity.pl.printText("支付宝支付" + "\r");
		}
		if(pay_show_img.equals("WEINXINPAY")){
			MainActivity.pl.printText("微信支付" + "\r");
		}
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("项目编号："  );
		MainActivity.pl.printText(name_id + "\r");
		MainActivity.pl.printText("支付项目："  );
		MainActivity.pl.printText(pay_str_error + "\r");
		MainActivity.pl.printText("合计金额：" + "\r");
		MainActivity.pl.printText("     " + "RMB:" + total_fee_1 + "\r");
		MainActivity.pl.printText("日期/时间:" + "\r");
		MainActivity.pl.printText(time_end_1  + "\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("客户签名：" + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
		MainActivity.pl.printText("  " + "\r");
	}

	@SuppressWarnings({ "deprecation", "static-access" })
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes HOME and SEARCH presses, so they never reach the
				// dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		// Not cancelable, so Back and outside touches leave the dialog open.
		mDialog.setCancelable(false);
		mDialog.show();
		// AlertDialog installs its own content when it is first shown, so setContentView has to
		// come after show() or the layout would be replaced.
		mDialog.setContentView(layout);		
	}

	private void getData_WeiXin() {
		HttpUtils http = new HttpUtils();
		// Queries the WeChat order by pay_str_id and the shop id. A five-character random string
		// is appended as a bare parameter, for example "&a3Xk9", so repeated polls for the same
		// order never reuse a URL.
		http.send(HttpRequest.HttpMethod.GET,
				"https://wxpay-api.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no=" + pay_str_id + "&shop_id="+ ac.getShop_id()+"&"+getRandomString(5), new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// The logged URL leaves out the random suffix.
						Log.i("PayDebug", "接口==https://wxpay-api.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no=" + pay_str_id + "&shop_id="+ ac.getShop_id());
						LogUtils.d("onLoading()"+"https://wxpay-api.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no=" + pay_str_id + "&shop_id="+ ac.getShop_id());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// getString throws JSONException when a key is missing. The catch
							// below only prints the trace, leaving the views and dialog untouched.
							String trade_state = obj.getString("trade_state");
							// USERPAYING restores the waiting-for-password display used by the PWD
							// launch state and dismisses the dialog; isJudge stays false, so the
							// next press queries again.
							if (trade_state.equals("USERPAYING")) {
								if (mDialog != null) {
									mDialog.dismiss();
								}
								pay_money_results.setText(""+name_money);
								pay_project_results.setText(""+pay_str_error);
								pay_mes_results.setText("请客户输入密码");
								pay_img_results.setBackgroundResource(R.drawable.pay_zfz);

								pay.setText("刷新");
							}else{
								 // Any other trade_state reads the three fields; whether the
								 // payment succeeded is decided afterwards from total_fee alone.
								 out_trade_no = obj.getString("out_trade_no");
								 time_end_1 = obj.getString("time_end");
								 total_fee_1 = obj.getString("total_fee");
								// 显示交易结果
								WeiXin_Complete_Execution();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
					}

				});
	}

	// 微信支付完成后完成的结果
	private void WeiXin_Complete_Execution() {
		// Success requires a non-empty total_fee_1. It then shows the amount, project and time,
		// sets isJudge so the button finishes, and gives both print buttons the pay_line_t
		// background.
		if(total_fee_1!=null&&total_fee_1.length()>0){
			if (mDialog!=null) {
				mDialog.dismiss();
			}
			pay_money_results.setText(""+total_fee_1);// 金额
			pay_project_results.setText(""+pay_str_error);// 项目
			time_end=total_fee_1;
			pay_date_results.setText(""+time_end_1);// 日期
			pay_mes_results.setText("交易成功");// 显示信息
			pay.setText("确定");
			pay_img_results.setBackgroundResource(R.drawable.pay_suss);
			cardholder_d.setBackgroundResource(R.drawable.pay_line_t);
			cardholder_d.setClickable(true);
			merchant_p.setBackgroundResource(R.drawable.pay_line_t);
			isJudge=true;
		}else{
			// An empty or null fee only clears isJudge; the views and any open dialog stay as they
			// were.
			isJudge=false;
		}
	}

	/** 打印二维码 **/
	private void printCode() {
		// Encodes fixed text as a two-dimensional barcode and prints it after a delay.
		String qrInfo = "示例科技";
		if (qrInfo.length() > 0) {
			try {
				qrInfo = new String(qrInfo.getBytes("utf8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The bitmap is square, with each side PrintService.imageWidth * 4 pixels.
			btMap = BarcodeCreater.encode2dAsBitmap(qrInfo, PrintService.imageWidth * 4, PrintService.imageWidth * 4, 2);
		}
		// Printing runs 2000 ms later on the Timer's own thread, not the UI thread. If encoding
		// left btMap null, nothing is printed.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (btMap != null)
					MainActivity.pl.printImage(btMap);
			}
		}, 2000);
	}
	/**
	 * 获得指定数量的随机字符串
	 * 
	 * @param length
	 * 字符串长度
	 */
	public static String getRandomString(int length) { 
		// The alphabet has 62 characters and nextInt(62) returns 0 to 61, so every index is
		// reachable: 0 gives 'a' and 61 gives '9'. A length of zero or less skips the loop and
		// returns "".
		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(62);
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}
}
