/*
 * Robolectric tests that run the bill list, bill details and printing against ShopServer. paid
 * places an order the way the app does and then has the stub mark it paid. bills opens
 * Bill_Activity and waits for a given row count, and details taps a row and builds the
 * Bill_Details_Activity that the tap started. The tests cover the month total and rows for each
 * provider, switching provider through PickDialog, pull to refresh, a date change, and a server
 * outage in which refresh still ends and the print buttons print nothing.
 */
package com.zbar.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zbar.lib.view.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BillTest {

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Each test starts from TestSupport's server and login setup.
		TestSupport.server();
		TestSupport.loggedIn();
	}

	/** 像应用一样下单，再让顾客付款 */
	private static void paid(String path, String money, String subject) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://alipay-api.example" + path).openConnection();
		c.setDoOutput(true);
		// The form fields mirror Receivables_Activity.pay. subject is URL-encoded as UTF-8 because
		// it holds Chinese text.
		c.getOutputStream().write(("shop_id=1&login_name=shop1&xiangmubiaohao=1&auth_code=280000111&money=" + money
				+ "&subject=" + URLEncoder.encode(subject, "UTF-8")).getBytes("UTF-8"));
		// Passes the reply's "rs" value to customerPays, which completes the payment on the stub.
		ShopServer.customerPays(new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"),
				JsonObject.class).get("rs").getAsString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 打开账单，等到列表有n笔 */
	private Bill_Activity bills(int n) {
		return loaded(Robolectric.setupActivity(Bill_Activity.class), n);
	}

	private Bill_Activity loaded(Bill_Activity b, int n) {
		ListView list = (ListView) b.findViewById(R.id.listview);
		// Waits for n + 1 items, because CustomListView adds its pull header as the adapter's
		// first item.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 1);// 第一行是下拉头
		return b;
	}

	private static String row(Bill_Activity b, int position) {
		ListView list = (ListView) b.findViewById(R.id.listview);
		// Builds a fresh row view from the adapter, so the check does not depend on which rows are
		// laid out.
		android.view.View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.title)).getText() + " " + ((TextView) v.findViewById(R.id.content)).getText();
	}

	/** 点第position行，打开并等到账单详情 */
	private Bill_Details_Activity details(Bill_Activity b, int position) {
		ListView list = (ListView) b.findViewById(R.id.listview);
		// The Intent started by the click is replayed into a new activity, because Robolectric
		// records started activities instead of launching them.
		list.performItemClick(null, position, 0);
		Bill_Details_Activity d = Robolectric.buildActivity(Bill_Details_Activity.class,
				shadowOf(b).getNextStartedActivity()).setup().get();
		// money is filled only once the details request answers.
		TestSupport.waitUntil(() -> !text(d, R.id.money).isEmpty());
		return d;
	}

	/** 下拉列表到松开刷新，返回头部的提示 */
	private static TextView pull(Bill_Activity b) {
		CustomListView list = (CustomListView) b.findViewById(R.id.listview);
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10, then MOVE and UP at y 600, gives dy = 590 / 2 = 295. The test relies on
		// that exceeding the header height so that release triggers a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// The header is a child of the list, so findViewById on the list reaches it.
		return (TextView) list.findViewById(R.id.head_tipsTextView);
	}

	@Test
	public void monthsAlipayBillsAndTotalThenDetailsPrint() throws Exception {
		// Two ALIPAY orders and one WeiXin order. The default view lists only the two ALIPAY ones,
		// totalling 12.50 + 7.50 = 20.00.
		paid("/Api/Shop/zfb_pay", "12.50", "洗车");
		paid("/Api/Shop/zfb_pay", "7.50", "打蜡");
		paid("/WxpayAPI_php_v32/example/micropay.php", "3.00", "补胎");
		Bill_Activity b = bills(2);
		assertEquals("20.00", text(b, R.id.s_money));
		// Position 1 is the first bill, because position 0 is the header.
		assertEquals("洗车 12.50", row(b, 1));
		assertEquals("打蜡 7.50", row(b, 2));
		// Position 2 is the second bill, 7.50, whose details and print are checked next.
		Bill_Details_Activity d = details(b, 2);
		assertEquals("7.50", text(d, R.id.money));
		assertEquals("名称：打蜡", text(d, R.id.mingcheng));
		assertEquals("支付宝", text(d, R.id.pay_name));
		TestSupport.connectPrinter();
		d.findViewById(R.id.pay_dy).performClick();
		String out = TestSupport.printed();
		// Checks three fragments of the printed receipt, including the 7.50 amount.
		assertTrue(out, out.contains("消费者存根") && out.contains("支付宝支付") && out.contains("RMB:7.50"));
		// Disconnects so the shared static printer link does not carry into the next test.
		MainActivity.pl.disconnect();
	}

	@Test
	public void weixinThroughPickDialogAndItsDetailsInYuan() throws Exception {
		paid("/Api/Shop/zfb_pay", "12.50", "洗车");
		paid("/WxpayAPI_php_v32/example/micropay.php", "3.00", "补胎");
		Bill_Activity b = bills(1);
		// right_title opens the provider picker; row 1 selects WeiXin, which the title then shows.
		b.findViewById(R.id.right_title).performClick();
		// Runs pending main-thread work so the picker dialog exists before its list is read.
		ShadowLooper.idleMainLooper();
		ListView pick = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.blend_dialog_preview);
		pick.performItemClick(null, 1, 1);
		// The total becomes 3.00 once the WeiXin bills have loaded.
		TestSupport.waitUntil(() -> text(b, R.id.s_money).equals("3.00"));
		assertEquals("微信", text(b, R.id.right_title));
		assertEquals("补胎 3.00", row(loaded(b, 1), 1));
		Bill_Details_Activity d = details(b, 1);
		// The list shows "3.00" while details show "3.0", so the two screens format the amount
		// differently.
		assertEquals("3.0", text(d, R.id.money));// 分换算成元
		assertEquals("微信", text(d, R.id.pay_name));
	}

	@Test
	public void pullToRefreshAndAnotherMonthThroughDateDialog() throws Exception {
		paid("/Api/Shop/zfb_pay", "12.50", "洗车");
		Bill_Activity b = bills(1);
		// Paid after the list has loaded, so only a refresh can show it.
		paid("/Api/Shop/zfb_pay", "7.50", "打蜡");
		pull(b);
		loaded(b, 2);
		assertEquals("20.00", text(b, R.id.s_money));
		b.findViewById(R.id.set_date).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// January 1 of last year; the test expects no rows for that month.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		((DatePicker) dialog.findViewById(R.id.datePickerStart)).updateDate(year, 0, 1);
		// Only the start picker changes, and the expected year and month come from it. The month
		// is shown one-based, so index 0 appears as "1".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		loaded(b, 0);
		assertEquals(year + "年", text(b, R.id.year));
		assertEquals("1", text(b, R.id.month));
	}

	@Test
	public void failedRefreshEndsAndPrintBeforeDetailsArriveIsSkipped() {
		// Starts with no orders, so the list holds only the header.
		Bill_Activity b = bills(0);
		TestSupport.connectPrinter();
		// Printer output before the outage; the final assertion compares against it to show
		// nothing more was printed.
		String printed = TestSupport.printed();
		// With the server down, every request fails. The finally block reconnects nothing but
		// disconnects the printer and restarts the server so later tests are unaffected.
		ShopServer.stop();
		try {
			TextView tips = pull(b);
			assertEquals("正在刷新...", tips.getText().toString());
			// Waits for the latest dialog to close, showing that the failure path also ends the
			// refresh and resets the header text.
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(b.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());
			// Both provider values are tried with the same bill id.
			for (String provider : new String[] { "1", "2" }) {
				Intent intent = new Intent(app, Bill_Details_Activity.class).putExtra("BILL_ID", "1")
						.putExtra("BILL_NAME", provider).putExtra("BILL_XM", "洗车");
				Bill_Details_Activity d = Robolectric.buildActivity(Bill_Details_Activity.class, intent).setup().get();
				// Both print buttons are pressed before any details can arrive.
				d.findViewById(R.id.pay_dy).performClick();
				d.findViewById(R.id.pay_sh_dy).performClick();
			}
			assertEquals(printed, TestSupport.printed());
		} finally {
			MainActivity.pl.disconnect();
			ShopServer.start();
		}
	}
}
