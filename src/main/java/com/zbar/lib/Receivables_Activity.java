/*
 * Collects an amount, an optional payment item and a scanned payment code, then posts them through
 * Pay_DataRequest. The endpoint is one of two, chosen by the PAY_STAR extra. A spinner that cannot
 * be cancelled stays up until the request answers. Payment items come from a '#'-separated string
 * in shared preferences, and the chosen index is kept in item. Both listener callbacks close the
 * spinner, but only a failure also shows a message.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.net.DataRequestListener;
import com.zbar.lib.net.Pay_DataRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 收款：输入金额、选择支付项目、扫描客户付款码后提交
 */
public class Receivables_Activity extends Activity implements View.OnClickListener, DataRequestListener {

	private TextView head_black, head_title, diog;
	private ImageView pay_logo;
	private EditText amount, pay_text;
	private Button next;
	private Dialog mDialog;
	private AppContext ac;
	private String pay_star;
	private String[] items;
	/**
	 * -1 means no item was chosen; pay then sends item number "0" and an empty subject.
	 */
	private int item = -1;// 选中的项目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_receivables);
		ac = (AppContext) getApplication();
		// "ALIPAY" selects the ALIPAY logo and endpoint. Any other value, including a missing
		// extra, selects the other logo and endpoint.
		pay_star = getIntent().getStringExtra("PAY_STAR");
		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(this);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("收款");
		pay_logo = (ImageView) findViewById(R.id.pay_logo);
		pay_logo.setImageResource("ALIPAY".equals(pay_star) ? R.drawable.receivables_zhi : R.drawable.receivables_weixin);
		amount = (EditText) findViewById(R.id.amount);
		diog = (TextView) findViewById(R.id.diog);
		diog.setOnClickListener(this);
		pay_text = (EditText) findViewById(R.id.pay_text);// 扫描枪输入付款码
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_black:
			finish();
			break;
		case R.id.diog:
			// Read again on every tap, so items always matches the stored value. For example,
			// "A#B" gives two choices, and an unset key gives one empty choice, because
			// "".split("#") returns a single empty string.
			items = getSharedPreferences("data", MODE_PRIVATE).getString("key", "").split("#");
			new AlertDialog.Builder(this).setTitle("选择支付项目").setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is an index into items as read for this dialog, so pay can map it back
					// to the item name.
					item = which;
					diog.setText(items[which]);
				}
			}).show();
			break;
		case R.id.next:
			String money = amount.getText().toString().trim();
			String code = pay_text.getText().toString().trim();
			// Only emptiness is checked after trimming; the amount text is sent exactly as typed.
			if (money.equals("")) {
				Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
			} else if (code.equals("")) {
				Toast.makeText(this, "付款码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				pay(money, code);
			}
			break;
		}
	}

	private void pay(String money, String code) {
		// items is read only when item is at least 0, which can only happen after the dialog has
		// filled items.
		String subject = item < 0 ? "" : items[item];
		// Pay_Activity从Pay_DataRequest带过去的这些值里读取项目编号、金额和项目名称
		getIntent().putExtra("PAY_STR_NAME_id", "" + (item + 1));
		getIntent().putExtra("PAY_STR_NAME_MONEY", money);
		getIntent().putExtra(Pay_Activity.PAY_ERROR, subject);
		// Shown before the request starts, so whichever callback answers finds the dialog in
		// mDialog.
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
		Map<String, String> params = new HashMap<String, String>();
		params.put("shop_id", ac.getShop_id());
		params.put("login_name", ac.getLoginName());
		params.put("money", money);
		params.put("subject", subject);
		// Uses the same one-based number as the PAY_STR_NAME_id extra; for example, the second
		// item (index 1) is sent as "2".
		params.put("xiangmubiaohao", "" + (item + 1));
		params.put("auth_code", code);
		String url = "ALIPAY".equals(pay_star) ? "https://alipay-api.example/Api/Shop/zfb_pay"
				: "https://wxpay-api.example/WxpayAPI_php_v32/example/micropay.php";
		// The request code comes back unchanged as requestCode in the listener callbacks.
		Pay_DataRequest.create(this).setUrl(url).setMethod("post").setRequestCode(10010)
				.setParameters(params).setCallback(this).excute();
	}

	@Override
	public void responseSuccess(int status, int requestCode, String result, String cacheUrl) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void responseFail(int status, int requestCode, String result) {
		Toast.makeText(this, "收款失败,请检查网络环境", Toast.LENGTH_SHORT).show();
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 显示旋转框
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes HOME and SEARCH. Other keys return false, so back reaches the dialog,
				// and setCancelable(false) then ignores it.
				return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCancelable(false);
		mDialog.show();
		// Set after show, because an AlertDialog installs its own layout when first shown, and
		// that would replace content set earlier.
		mDialog.setContentView(layout);
	}
}
