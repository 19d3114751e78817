/*
 * Drives the home screen and the screens it opens, checking navigation, key handling, printer
 * scanning and connection, the update download, QR printing and how printer replies change
 * PrintService settings. Each test first calls TestSupport.server() and TestSupport.loggedIn(),
 * builds MainActivity, then acts through clicks or direct handler calls. It asserts on the next
 * started intent, view text, dialogs, toasts or TestSupport.printed(). PrintService.imageWidth,
 * PrintService.isFUll and PrintSettingActivity.deviceList are static, so setUp and tearDown put
 * them back to known values and one test's values do not reach the next.
 */
package com.zbar.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zkc.helper.printer.PrintService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Printer address shared by pairPrinter and MainActivity.pl.connect in the tests that pair and
	 * connect a printer.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loggedIn();
		PrintSettingActivity.deviceList = null;
	}

	@After
	public void tearDown() {
		// If printerRepliesSetWidthAndPaperFlag fails partway through, these statics keep a
		// changed width or flag; restoring 48 and false keeps later tests independent.
		PrintService.imageWidth = 48;
		PrintService.isFUll = false;
		PrintSettingActivity.deviceList = null;
	}

	/** Clicks view id on from and returns what it starts. */
	private Intent click(Activity from, int id) {
		from.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each click reads
		// only its own start and gets null when nothing was started.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The home screen and a printer settings screen after scanning the paired printer. */
	private PrintSettingActivity scan(MainActivity home) {
		// Checks that the state text opens print settings, but the screen used afterwards is built
		// fresh rather than from that intent.
		assertEquals(PrintSettingActivity.class.getName(), click(home, R.id.textView_state).getComponent().getClassName());
		PrintSettingActivity set = Robolectric.setupActivity(PrintSettingActivity.class);
		set.findViewById(R.id.button_scan).performClick();
		// Runs the main looper's queued work so the scan results reach the list before the caller
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return set;
	}

	@Test
	public void homeShowsAccountAndOpensScreens() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		assertEquals("shop1", ((TextView) home.findViewById(R.id.user)).getText().toString());
		assertEquals(Bill_Activity.class.getName(), click(home, R.id.zhangdan).getComponent().getClassName());
		assertEquals(PrintQrCodeActivity.class.getName(), click(home, R.id.dayin).getComponent().getClassName());
		assertEquals(PersonalSet_Activity.class.getName(), click(home, R.id.user).getComponent().getClassName());
		Intent pay = click(home, R.id.weixin);
		assertEquals(Receivables_Activity.class.getName(), pay.getComponent().getClassName());
		assertEquals("WEINXINPAY", pay.getStringExtra("PAY_STAR"));
		assertEquals("ALIPAY", click(home, R.id.alipay).getStringExtra("PAY_STAR"));
	}

	@Test
	public void keypadEnterClicksFocusedViewAndPollingEndsWithScreen() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = c.get();
		View bills = home.findViewById(R.id.zhangdan);
		// In touch mode, requestFocus fails on a view that is not focusable in touch mode; this
		// gives the Enter key a target.
		bills.setFocusableInTouchMode(true);
		assertTrue(bills.requestFocus());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(Bill_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Reads the private tv_update field, which holds the polling thread, so the test can check
		// that the thread ends after destroy.
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField("tv_update");
		field.setAccessible(true);
		Thread polling = (Thread) field.get(home);
		c.pause().stop().destroy();
		// Waits at most 3 s; a thread still running after the lifecycle teardown fails the isAlive
		// check.
		polling.join(3000);
		assertFalse(polling.isAlive());
	}

	@Test
	public void connectingInPrintSettingsTurnsStateToConnected() {
		TestSupport.pairPrinter("Printer", ADDRESS);
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		PrintSettingActivity set = scan(home);
		ListView list = (ListView) set.findViewById(R.id.paired_devices);
		// Builds the first row and clicks position 0, the printer paired above.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(set.isFinishing());
		TextView state = (TextView) home.findViewById(R.id.textView_state);
		// The state text is polled rather than read once, since the change may arrive after the
		// click returns.
		TestSupport.waitUntil(() -> home.getString(R.string.str_connected).equals(state.getText().toString()));
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToInstaller() {
		ShopServer.setVersion(2);
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.soft_update_info), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One-slot array lets the lambda store the intent it finds, because lambdas capture only
		// effectively final locals.
		Intent[] install = new Intent[1];
		TestSupport.waitUntil(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// A non-empty file at the intent's data path shows the download finished before the
		// installer was started.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}

	@Test
	public void qrCodeIsPrinted() {
		TestSupport.pairPrinter("Printer", ADDRESS);
		Robolectric.setupActivity(MainActivity.class);
		MainActivity.pl.connect(ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
		PrintQrCodeActivity qr = Robolectric.setupActivity(PrintQrCodeActivity.class);
		((EditText) qr.findViewById(R.id.et_input)).setText("hello");
		qr.findViewById(R.id.bt_2d).performClick();
		assertNotNull(((ImageView) qr.findViewById(R.id.iv_test)).getDrawable());
		assertTrue(TestSupport.printed(), TestSupport.printed().contains("image 192x192"));
	}

	@Test
	public void printerRepliesSetWidthAndPaperFlag() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// As asserted, "model 800" sets the width to 72 and "model 580" sets it back to 48, while
		// single bytes 0x13 and 0x11 set and clear isFUll.
		reply(home, "model 800".getBytes());
		assertEquals(72, PrintService.imageWidth);
		reply(home, "model 580".getBytes());
		assertEquals(48, PrintService.imageWidth);
		reply(home, new byte[] { 0x13 });
		assertTrue(PrintService.isFUll);
		reply(home, new byte[] { 0x11 });
		assertFalse(PrintService.isFUll);
	}

	private void reply(MainActivity home, byte[] b) {
		// Calls handleMessage directly with what MESSAGE_READ, arg1 the byte count and obj the
		// bytes, so the reply is handled at once without going through the looper.
		home.mhandler.handleMessage(Message.obtain(null, MainActivity.MESSAGE_READ, b.length, 0, b));
	}

	@Test
	public void qrCodeWithoutPrinterOpensSettingsAndEmptyTextIsRefused() {
		Robolectric.setupActivity(MainActivity.class);
		PrintQrCodeActivity qr = Robolectric.setupActivity(PrintQrCodeActivity.class);
		assertNull(click(qr, R.id.bt_2d));
		assertEquals(qr.getString(R.string.str_cannotcreate2d), ShadowToast.getTextOfLatestToast());
		((EditText) qr.findViewById(R.id.et_input)).setText("hello");
		// With text but no connected printer, the button opens print settings and nothing is
		// printed.
		assertEquals(PrintSettingActivity.class.getName(), click(qr, R.id.bt_2d).getComponent().getClassName());
		assertEquals("", TestSupport.printed());
	}

	@Test
	public void scanningTwiceListsADeviceOnce() {
		TestSupport.pairPrinter("Printer", ADDRESS);
		PrintSettingActivity set = scan(Robolectric.setupActivity(MainActivity.class));
		// A second scan of the same paired printer must not add it again, either to the static
		// list or to the adapter.
		set.findViewById(R.id.button_scan).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, PrintSettingActivity.deviceList.size());
		assertEquals(1, ((ListView) set.findViewById(R.id.paired_devices)).getAdapter().getCount());
	}

	@Test
	public void noNewerVersionShowsNoDialog() throws InterruptedException {
		Robolectric.setupActivity(MainActivity.class);
		Thread.sleep(1000);// 等服务器回答
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
