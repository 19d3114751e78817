/*
 * Encodes the typed text as a QR bitmap and previews it. If the shared MainActivity.pl printer
 * link reports state 3, the bitmap is printed. In any other state, PrintSettingActivity is opened
 * so the user can pick a printer.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

/**
 * 打印二维码
 */
public class PrintQrCodeActivity extends Activity {
	private EditText et_input;
	private ImageView iv_test;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_print_qrcode);

		TextView head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.head_title)).setText("打印二维码");

		et_input = (EditText) findViewById(R.id.et_input);
		iv_test = (ImageView) findViewById(R.id.iv_test);
		findViewById(R.id.bt_2d).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = et_input.getText().toString();
				// Empty input stops here with a toast, before anything is encoded.
				if (str.length() == 0) {
					Toast.makeText(PrintQrCodeActivity.this, getResources().getString(R.string.str_cannotcreate2d), Toast.LENGTH_SHORT).show();
					return;
				}
				// The bitmap is square with sides four times PrintService.imageWidth; for example,
				// an imageWidth of 100 gives 400 by 400.
				Bitmap btMap = BarcodeCreater.encode2dAsBitmap(str, PrintService.imageWidth * 4, PrintService.imageWidth * 4, 2);
				// The preview is set before the printer check, so it appears even when no printer
				// is connected.
				iv_test.setImageBitmap(btMap);
				if (MainActivity.pl.getState() != 3) {// 3: 打印机已连接
					Intent intent = new Intent();
					intent.setClass(PrintQrCodeActivity.this, PrintSettingActivity.class);
					startActivityForResult(intent, 0);
				} else {
					MainActivity.pl.printImage(btMap); // 二维码打印
				}
			}
		});
	}
}
