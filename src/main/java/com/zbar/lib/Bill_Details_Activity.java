/*
 * Shows the details of one payment record and prints paper receipts for it. The launching intent
 * supplies a bill id and a channel code, which picks one of two HTTP lookups. The JSON reply is
 * parsed into a channel-specific bean, and the screen is filled from it. That parsed bean is the
 * state the print buttons depend on: until a lookup succeeds, pressing them prints nothing.
 * Printing goes through the static printer object on MainActivity; when it is not connected, the
 * print buttons and the scan menu item open PrintSettingActivity instead.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Payment_Completion;
import com.zbar.lib.bean.WeiXin_Payment_Completion;
import com.zbar.lib.net.JsonUtil;
import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 账单详情
 *
 */
public class Bill_Details_Activity extends Activity implements OnClickListener {
	private TextView head_black;
	private TextView head_title;
	private TextView trading_status;//交易状态
	private TextView money;//金额
	private TextView mingcheng;//名称
	private TextView data;//日期
	private TextView dingdan;//订单号
	private TextView pay_name;
	private Button pay_dy;
	/**
	 * Application object; supplies the shop id sent with the WeChat lookup and the login name
	 * printed as the merchant name on every receipt.
	 */
	AppContext ac;
	/**
	 * Stays null until an Alipay lookup returns a non-empty body; the print handlers check it
	 * before printing.
	 */
	private Payment_Completion mPayment_Completion;///支付宝
	/**
	 * WeChat counterpart of the field above; also null until its lookup succeeds.
	 */
	private WeiXin_Payment_Completion mWeiXin_Payment_Completion;///微信
	private String bill_id;
	/**
	 * Channel code from the intent: "1" selects the Alipay lookup and receipts, and "2" selects
	 * WeChat. Any other value loads nothing, and both print buttons then do nothing once
	 * connected.
	 */
	private String bill_name;
	/**
	 * Item name from the intent; the WeChat screen and receipts show this instead of a value from
	 * the response.
	 */
	private String bill_xm;
	private TextView right_title;
	/**
	 * Its device id is printed as the terminal number on every receipt.
	 */
	TelephonyManager tm;
	private Button pay_sh_dy;
	/**
	 * Written by Erweima and read later on the Timer thread that prints it.
	 */
	private Bitmap btMap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = (AppContext) getApplication();
		tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		// Starts the network lookup before the layout is inflated. Its success callback writes to
		// views that initView looks up, so it relies on the reply being delivered after onCreate
		// has returned.
		getIntentData();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bill_details);
		initView();

	}

	private void initView() {
		trading_status = (TextView) findViewById(R.id.trading_status);
		money = (TextView) findViewById(R.id.money);
		mingcheng = (TextView) findViewById(R.id.mingcheng);
		data = (TextView) findViewById(R.id.data);
		dingdan = (TextView) findViewById(R.id.dingdan);
		pay_name = (TextView) findViewById(R.id.pay_name);
		right_title=(TextView) findViewById(R.id.right_title);
		right_title.setOnClickListener(this);
		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("账单详情");
		pay_dy = (Button) findViewById(R.id.pay_dy);
		pay_dy.setOnClickListener(this);
		
		pay_sh_dy = (Button) findViewById(R.id.pay_sh_dy);
		pay_sh_dy.setOnClickListener(this);
		
	

	}

	/**
	 * Reads BILL_ID, BILL_NAME and BILL_XM from the extras, then starts the lookup for the channel
	 * the code names. Missing extras or a missing BILL_NAME throw here, because equals is called
	 * on the value.
	 */
	private void getIntentData() {
		Bundle extras = getIntent().getExtras();
		bill_id = extras.getString("BILL_ID");
		bill_name = extras.getString("BILL_NAME");
		bill_xm = extras.getString("BILL_XM");
		if(bill_name.equals("1"))
		{
			Log.i("devtag", "支付宝");
			getData();////支付宝接口
		}
		else if(bill_name.equals("2"))
		{
			Log.i("devtag", "微信");
			getData_WeiXin();////微信接口
		}
		
	}

	/**
	 * Asynchronous GET of the Alipay order by bill_id. On success the reply is parsed and shown;
	 * on failure only a toast appears and mPayment_Completion stays null.
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET, "https://zfb.shop-pay.example/Api/Shop/zfb_order/id/" + bill_id, // 定义请求方式和路径
				new RequestCallBack<String>() { // 定义发送请求的回调接口，泛型为上面请求返回的内容
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						LogUtils.d("onLoading()");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null or empty body is ignored silently, leaving the views at their
						// layout defaults and printing disabled.
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							// The anonymous TypeToken subclass keeps the generic target type
							// available at runtime for the Gson-based parse.
							mPayment_Completion = JsonUtil.json2Bean(responseInfo.result, new TypeToken<Payment_Completion>() {
							});
							Complete_Execution();
						}
					}

					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
						Toast.makeText(Bill_Details_Activity.this, "网络失败", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Copies the parsed Alipay fields onto the screen. Concatenating with "" turns a null field
	 * into the text "null" rather than throwing.
	 */
	private void Complete_Execution(){
		trading_status.setText(mPayment_Completion.getResult_code() + "");
		money.setText(mPayment_Completion.getOrder_total() + "");
		mingcheng.setText("名称：" + mPayment_Completion.getSubject());
		data.setText(mPayment_Completion.getCreate_time() + "");
		dingdan.setText(mPayment_Completion.getOrder_merchant_code() + "");
		pay_name.setText("支付宝");
	}
	

	private void WeiXin_Complete_Execution(){
		trading_status.setText(mWeiXin_Payment_Completion.getResult_code() + "");
		// 金额单位为分，换算成元
		Double   d=Double.parseDouble(mWeiXin_Payment_Completion.getCash_fee());  
		d=d/100.00;
	    money.setText(d + "");
		mingcheng.setText("名称：" + bill_xm);
		data.setText(mWeiXin_Payment_Completion.getTime_end() + "");
		dingdan.setText(mWeiXin_Payment_Completion.getTransaction_id() + "");
		pay_name.setText("微信");
	}
	/**
	 * Asynchronous GET of the WeChat order, sending bill_id as out_trade_no together with the
	 * current shop id. Success and failure are handled the same way as in getData.
	 */
	private void getData_WeiXin() {
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET, "https://fwc.shop-pay.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no="+ bill_id + "&shop_id="+ac.getShop_id(),new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Logs the full request URL each time progress is reported.
						Log.i("devtag","接口==https://fwc.shop-pay.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no="+ bill_id + "&shop_id="+ac.getShop_id());
						LogUtils.d("onLoading()https://fwc.shop-pay.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no="+ bill_id + "&shop_id="+ac.getShop_id());
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							mWeiXin_Payment_Completion= JsonUtil.json2Bean(responseInfo.result, new TypeToken<WeiXin_Payment_Completion>() {
							});
							WeiXin_Complete_Execution();
						}
					}
					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
						Toast.makeText(Bill_Details_Activity.this, "网络失败", Toast.LENGTH_SHORT).show();
					}
				});

	}
	/**
	 * Both print buttons share one rule. If the printer is not connected, they open the printer
	 * settings screen and print nothing. Otherwise they print the stub for the channel, but only
	 * once that channel's bean has loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_sh_dy://商户打印
			if (MainActivity.pl.getState() != 3) {// 3: 打印机已连接
				Intent intent = new Intent();
				intent.setClass(this, PrintSettingActivity.class);
				startActivityForResult(intent, 0);
			} 
			else 
			{
				// The null check covers a tap that lands before the lookup has returned or after
				// it failed; without it the stub methods would dereference null.
				if(bill_name.equals("1") && mPayment_Completion != null)//支付宝
				{
					merchantStub();//商户打印
				}
				else if(bill_name.equals("2") && mWeiXin_Payment_Completion != null)//微信的
				{
					merchantStub_weixin();////微信   商户打印
				}
			}
			break;
		case R.id.pay_dy:
			if (MainActivity.pl.getState() != 3) {
				Intent intent = new Intent();
				intent.setClass(this, PrintSettingActivity.class);
				startActivityForResult(intent, 0);
			} 
			else 
			{
				if(bill_name.equals("1") && mPayment_Completion != null)//支付宝
				{
					cardholderStub();//签购单
				}
				else if(bill_name.equals("2") && mWeiXin_Payment_Completion != null)//微信的
				{
					cardholderStub_weixin();////微信
				}
				
			}

			break;
		default:
			break;
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.scan: {
			if (MainActivity.pl.getState() != 3) {
				Intent intent = new Intent();
				intent.setClass(this, PrintSettingActivity.class);
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(this, "已连接打印机", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.disconnect: {
			// Disconnects the shared printer, so the next print tap goes to the settings screen
			// again.
			MainActivity.pl.disconnect();
		}
			break;
		default:
			result = false;
			break;
		}

		return result;
	}
	
	
	/**
	 * Prints the customer copy of the Alipay receipt, line by line. Each printText ending in "\r"
	 * finishes a printed line; labels without it keep their value on the same line. It ends with a
	 * remarks label and three blank lines of feed.
	 */
	private void cardholderStub() 
	{

		MainActivity.pl.printText("签购单 \r");
		MainActivity.pl.printText("--------------------------------\r");
		MainActivity.pl.printText("消费者存根（CARDHOOLDER COPY）\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("商户名称（MERCHANT NAME）: \r");
		// The login name, not a response field, fills the merchant name slot.
		MainActivity.pl.printText(ac.getLoginName() + "\r");
		MainActivity.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity.pl.printText(mPayment_Completion.getMerchant_name().toString() + "\r");
		MainActivity.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity.pl.printText(tm.getDeviceId()+"\r");
		MainActivity.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity.pl.printText("01\r");
		MainActivity.pl.printText("交易号：\r");
		MainActivity.pl.printText(mPayment_Completion.getOrder_zfb_code() + "\r");
		MainActivity.pl.printText("交易类型（TXN.TYPE）:\r");
		MainActivity.pl.printText("支付宝支付\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("项目编号：");
		MainActivity.pl.printText(mPayment_Completion.getXiangmubiaohao().toString() + "\r");
		MainActivity.pl.printText("支付项目：");
		MainActivity.pl.printText(mPayment_Completion.getSubject() + "\r");
		MainActivity.pl.printText("合计金额：\r");
		// Prints order_total as returned, without unit conversion, unlike the WeChat fee.
		MainActivity.pl.printText("     RMB:" + mPayment_Completion.getOrder_total() + "\r");
		MainActivity.pl.printText("日期/时间:\r");
		MainActivity.pl.printText(mPayment_Completion.getGmt_payment() + "\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("备注：\r");
		MainActivity.pl.printText("  \r");
		MainActivity.pl.printText("  \r");
		MainActivity.pl.printText("  \r");
	}
	
	/**
	 * Same layout and fields as cardholderStub, differing only in the stub title and in ending
	 * with a customer-signature area instead of remarks.
	 */
	private void merchantStub() 
	{

		MainActivity.pl.printText("签购单  \r");
		MainActivity.pl.printText("--------------------------------\r");
		MainActivity.pl.printText("商户存根（CARDHOOLDER COPY）\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity.pl.printText(ac.getLoginName() + "\r");
		
		MainActivity.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity.pl.printText(mPayment_Completion.getMerchant_name().toString() + "\r");
		
		MainActivity.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity.pl.printText(tm.getDeviceId()+"\r");
		MainActivity.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity.pl.printText("01\r");
		MainActivity.pl.printText("交易号：\r");
		MainActivity.pl.printText(mPayment_Completion.getOrder_zfb_code() + "\r");
		MainActivity.pl.printText("交易类型（TXN.TYPE）:\r");
		MainActivity.pl.printText("支付宝支付\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("项目编号：");
		MainActivity.pl.printText(mPayment_Completion.getXiangmubiaohao().toString() + "\r");
		MainActivity.pl.printText("支付项目：");
		MainActivity.pl.printText(mPayment_Completion.getSubject() + "\r");
		MainActivity.pl.printText("合计金额：\r");
		MainActivity.pl.printText("     RMB:" + mPayment_Completion.getOrder_total() + "\r");
		MainActivity.pl.printText("日期/时间:\r");
		MainActivity.pl.printText(mPayment_Completion.getGmt_payment() + "\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("客户签名：\r");
		MainActivity.pl.printText("  \r");
		MainActivity.pl.printText("  \r");
		MainActivity.pl.printText("  \r");
	}
	

	/**
	 * Prints the WeChat customer copy. Its fields come partly from the response, partly from the
	 * intent and app context, and partly from fixed text.
	 */
	private void cardholderStub_weixin() {

		MainActivity.pl.printText("签购单 \r");
		MainActivity.pl.printText("--------------------------------\r");
		MainActivity.pl.printText("消费者存根（CARDHOOLDER COPY）\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity.pl.printText(ac.getLoginName() + "\r");
		MainActivity.pl.printText("商户编号（MERCHANT NO）: \r");
		// The merchant number is built by prefixing the shop id with a fixed tag, since the WeChat
		// bean supplies none.
		MainActivity.pl.printText("YY2015"+ac.getShop_id()+"\r");
		MainActivity.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity.pl.printText(tm.getDeviceId() + "\r");
		MainActivity.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity.pl.printText("01\r");
		MainActivity.pl.printText("交易号：\r");
		MainActivity.pl.printText(mWeiXin_Payment_Completion.getOut_trade_no() + "\r");
		MainActivity.pl.printText("交易类型（TXN.TYPE）:\r");
		MainActivity.pl.printText("微信支付\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("项目编号：");
		// A fixed item number is printed because the WeChat path has no item number field.
		MainActivity.pl.printText("001\r");
		MainActivity.pl.printText("支付项目：");
		MainActivity.pl.printText(bill_xm + "\r");
		MainActivity.pl.printText("合计金额：\r");
		// Converts fen to yuan again here, the same way as WeChat_Complete_Execution, so the
		// printed amount matches the screen.
		Double   d=Double.parseDouble(mWeiXin_Payment_Completion.getCash_fee());  
		d=d/100.00;
		
		
		MainActivity.pl.printText("     RMB:" + d + "\r");
		MainActivity.pl.printText("日期/时间:\r");
		MainActivity.pl.printText(mWeiXin_Payment_Completion.getTime_end() + "\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("备注：\r");
		MainActivity.pl.printText("  \r");
		MainActivity.pl.printText("  \r");
		MainActivity.pl.printText("  \r");
		
	}
	/**
	 * Same content as cardholderStub_weixin, but with the merchant stub title and a
	 * customer-signature area at the end.
	 */
	private void merchantStub_weixin() {

		MainActivity.pl.printText("签购单 \r");
		MainActivity.pl.printText("--------------------------------\r");
		MainActivity.pl.printText("商户存根（CARDHOOLDER COPY）\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity.pl.printText(ac.getLoginName() + "\r");
		MainActivity.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity.pl.printText("YY2015"+ac.getShop_id()+"\r");
		MainActivity.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity.pl.printText(tm.getDeviceId() + "\r");
		MainActivity.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity.pl.printText("01\r");
		MainActivity.pl.printText("交易号：\r");
		MainActivity.pl.printText(mWeiXin_Payment_Completion.getOut_trade_no() + "\r");
		MainActivity.pl.printText("交易类型（TXN.TYPE）:\r");
		MainActivity.pl.printText("微信支付\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("项目编号：");
		MainActivity.pl.printText("001\r");
		MainActivity.pl.printText("支付项目：");
		MainActivity.pl.printText(bill_xm + "\r");
		MainActivity.pl.printText("合计金额：\r");
		Double   d=Double.parseDouble(mWeiXin_Payment_Completion.getCash_fee());  
		d=d/100.00;
		
		
		MainActivity.pl.printText("     RMB:" + d + "\r");
		MainActivity.pl.printText("日期/时间:\r");
		MainActivity.pl.printText(mWeiXin_Payment_Completion.getTime_end() + "\r");
		MainActivity.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity.pl.printText("客户签名：\r");
		MainActivity.pl.printText("  \r");
		MainActivity.pl.printText("  \r");
		MainActivity.pl.printText("  \r");
		
	}
	
	/**
	 * Encodes a fixed text as a square 2D barcode bitmap four times the printer image width on
	 * each side, then prints it after a delay.
	 */
	private void Erweima() {

		String barcodestr = "示例科技";
		if (barcodestr.length() > 0) {
			try {
				barcodestr = new String(barcodestr.getBytes("utf8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// If encoding yields null, the timer task below skips printing.
			btMap = BarcodeCreater.encode2dAsBitmap(barcodestr, 4 * PrintService.imageWidth, 4 * PrintService.imageWidth, 2);
		}
		// 延时两秒后打印二维码
		Timer timer = new Timer();
		// The print runs on the Timer's own thread 2000 ms later, not on the UI thread. Each call
		// creates a new Timer, which runs this one task.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (btMap != null) {
					MainActivity.pl.printImage(btMap); // 二维码打印
				}
			}

		}, 2000);

	}
}
