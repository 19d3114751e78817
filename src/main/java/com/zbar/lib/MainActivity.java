/*
 * Main menu screen of a payment app: it links to the bill, QR print, user settings and receipt
 * screens, and it owns the printer connection. onCreate builds the views and then two handlers.
 * mhandler reacts to connection state changes and to bytes read from the printer. handler collects
 * discovered devices into PrintSettingActivity.deviceList. A background thread reads pl's state
 * every 500 ms, writes it into textView_state, and opens PrintSettingActivity when the connection
 * drops. pl, checkState and instance are static, so every instance of this screen shares them.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.service.UpdateManager;
import com.zbar.lib.tools.GlobalUtil;
import com.zkc.helper.printer.Device;
import com.zkc.helper.printer.PrintService;
import com.zkc.helper.printer.PrinterClass;
import com.zkc.helper.printer.PrinterClassFactory;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

	private TextView user, dayin, zhangdan;
	private ImageView weixin, alpay, baidu, yinghangka;

	private Thread tv_update;

	/**
	 * 当前activity的屏幕对象
	 */
	public static MainActivity instance = null;
	/**
	 * Gates the status thread. It is set false after a dropped connection so the settings screen
	 * opens only once. It is set true again in onRestart and at the end of onCreate.
	 */
	public static boolean checkState = true;// 设置线程

	TextView textView_state;
	/**
	 * Receives the printer's messages, keyed by the MESSAGE_ constants below. It is passed to
	 * PrinterClassFactory.create together with handler.
	 */
	Handler mhandler = null;
	/**
	 * Receives discovered devices, sent with what == 1, while a device scan runs.
	 */
	Handler handler = null;
	/**
	 * The single printer connection, created at the end of onCreate and disconnected in onDestroy.
	 * Because it is static, a newer instance of this screen replaces it.
	 */
	public static PrinterClass pl = null;

	/**
	 * Values of msg.what that mhandler switches on; only STATE_CHANGE and READ do any work.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

    AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // initView reads the login name from ac, so this cast must run before initView.
        ac = (AppContext)getApplication();

		setContentView(R.layout.activity_main);
		// Static reference to the most recently created instance.
		instance = this;

		// 检查程序有无升级
		updateApp();

		initView();

		textView_state = (TextView) findViewById(R.id.textView_state);
		textView_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In state 3, which the status thread shows as connected, a tap disconnects; in
				// any other state it opens PrintSettingActivity to pick a device.
				if (pl.getState() != 3) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							PrintSettingActivity.class);
					startActivityForResult(intent, 0);
				} else {
					pl.disconnect();
				}
			}
		});
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// arg1 carries the new connection state. States 6, 2, 5 and 4 each show a toast,
				// and other values are ignored; state 6 also writes two bytes to the printer
				// before its toast.
				case MESSAGE_STATE_CHANGE:
					switch (msg.arg1) {
					case 6:
						// 连接成功
						pl.write(new byte[] { 27, 43 });
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.str_succonnect),
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						// 正在连接
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.str_connecting),
								Toast.LENGTH_SHORT).show();
						break;
					case 5:
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.str_faileconnect),
								Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_lose),
								   Toast.LENGTH_SHORT).show(); break;
					}
					break;
				case MESSAGE_READ:
					byte[] readBuf = (byte[]) msg.obj;
					// A first byte of 0x13 sets the shared PrintService.isFUll flag and 0x11
					// clears it; any other reply is read as text.
					if (readBuf[0] == 0x13) {
						PrintService.isFUll = true;
					} else if (readBuf[0] == 0x11) {
						PrintService.isFUll = false;
					} else {
						// Only the first arg1 bytes are valid; they are decoded with the platform
						// default charset. The 800 test runs first, so a reply containing both 800
						// and 580 sets 72, and a reply containing neither leaves imageWidth
						// unchanged.
						String readMessage = new String(readBuf, 0, msg.arg1);
						if (readMessage.contains("800")) {// 80mm打印机
							PrintService.imageWidth = 72;
						} else if (readMessage.contains("580")) {// 58mm打印机
							PrintService.imageWidth = 48;
						}
					}
					break;
				case MESSAGE_DEVICE_NAME:
					break;
				case MESSAGE_WRITE:
					break;
				case MESSAGE_TOAST:
					break;
				}
				super.handleMessage(msg);
			}
		};

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Device d = (Device) msg.obj;
					if (d != null) {
						// The list is created when the first device arrives. A device whose
						// deviceAddress is already listed is skipped, so a device found twice is
						// added only once.
						if (PrintSettingActivity.deviceList == null) {
							PrintSettingActivity.deviceList = new ArrayList<Device>();
						}
						if (!checkData(PrintSettingActivity.deviceList, d)) {
							PrintSettingActivity.deviceList.add(d);
						}
					}
					break;
				}
			}
		};
		// Every 500 ms it posts a status update through textView_state, because views may only be
		// changed on the UI thread. It ends once the activity is destroyed.
		tv_update = new Thread() {
			@Override
			public void run() {
				// The loop stops once isDestroyed is true, which happens after onDestroy.
				while (!isDestroyed()) {
					if (checkState) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						textView_state.post(new Runnable() {
							@Override
							public void run() {
								// pl is still null during the first posts, because this thread
								// starts before PrinterClassFactory.create runs, so those posts
								// change nothing.
								if (pl != null) {
									if (pl.getState() == 3) {
										textView_state.setText(getResources()
												.getString(
														R.string.str_connected));
									} else if (pl.getState() == 2) {
										textView_state.setText(getResources()
												.getString(
														R.string.str_connecting));
									} else if (pl.getState() == 5
											|| pl.getState() == 4) {
										checkState = false;
										textView_state.setText(getResources()
												.getString(
														R.string.str_disconnected));
										Intent intent = new Intent();
										intent.setClass(MainActivity.this,
												PrintSettingActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									} else {
										textView_state.setText(getResources()
												.getString(
														R.string.str_disconnected));
									}
								}
							}
						});
					}
				}
			}
		};
		tv_update.start();

		// Runs last because both handlers must exist to be passed in. checkState is then set true,
		// so polling is on even if an earlier instance left the static flag false.
		pl = PrinterClassFactory.create(1, this, mhandler, handler);
		checkState = true;
	}

	/**
	 * 检查设备是否已在列表中
	 * 
	 * @param newDevice
	 */
	private boolean checkData(List<Device> list, Device newDevice) {
		// A linear scan that compares deviceAddress with equals. It returns true on the first
		// match and false for an empty list.
		for (Device d : list) {
			if (d.deviceAddress.equals(newDevice.deviceAddress))
				return true;
		}
		return false;
	}

	@Override
	protected void onRestart() {
		// Turns status polling back on when the user returns, after a dropped connection switched
		// it off.
		checkState = true;

		super.onRestart();
	}

	private void initView() {
		

		user = (TextView) findViewById(R.id.user);
        // Shows AppContext's login name; ac is set in onCreate before initView is called.
        user.setText(ac.getLoginName());
		user.setOnClickListener(this);
		alpay = (ImageView) findViewById(R.id.alipay);
		alpay.setOnClickListener(this);
		// Switches to the pressed background on down and back on up. Returning false leaves the
		// event unconsumed, so the click listener still fires. The other three images use the same
		// pattern.
		alpay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.zhifubao_bg_up);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.zhifubao_bg);
				}

				return false;
			}
		});

		weixin = (ImageView) findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		weixin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.weixin_bg_up);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.weixin_bg);
				}

				return false;
			}
		});
		baidu = (ImageView) findViewById(R.id.baidu);
		baidu.setOnClickListener(this);
		baidu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.baidu_bg_up);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.baidu_bg);
				}

				return false;
			}
		});
		yinghangka = (ImageView) findViewById(R.id.yinghangka);
		yinghangka.setOnClickListener(this);
		yinghangka.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.yinghangka_bg_up);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.yinghangka_bg);
				}

				return false;
			}
		});
		zhangdan = (TextView) findViewById(R.id.zhangdan);
		zhangdan.setOnClickListener(this);
		dayin = (TextView) findViewById(R.id.dayin);
		dayin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The bundle is filled only in the two payment cases, where PAY_STAR carries WEINXINPAY or
		// ALIPAY. Ids without a case get no action.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.zhangdan:
			GlobalUtil.startActivity(this, Bill_Activity.class);
			break;
		case R.id.dayin:
			GlobalUtil.startActivity(this, PrintQrCodeActivity.class);
			break;
		case R.id.user:
			GlobalUtil.startActivity(this, PersonalSet_Activity.class);
			break;
		case R.id.weixin:
			bundle.putString("PAY_STAR", "WEINXINPAY");
			GlobalUtil.startActivity(this, Receivables_Activity.class, bundle);
			break;
		case R.id.alipay:
			bundle.putString("PAY_STAR", "ALIPAY");
			GlobalUtil.startActivity(this, Receivables_Activity.class, bundle);
			break;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back opens the home screen. Because super is not called for it, the activity is not finished.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnects the shared printer when this screen is destroyed; isDestroyed then returns
		// true, which ends the status thread's loop.
		pl.disconnect();
	}

	private void updateApp() {
		// Called once from onCreate, before the views are set up.
		UpdateManager um = new UpdateManager(this);
		um.checkUpdate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Unknown ids return false so the framework can go on handling them. scan opens the
		// settings screen only when pl is not in state 3, the connected state.
		boolean isSelected = true;

		switch (item.getItemId()) {
		case R.id.scan:
			if (pl.getState() != 3) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, PrintSettingActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.disconnect:
			pl.disconnect();
			break;
		default:
			isSelected = false;
		}
		return isSelected;
	}
}
