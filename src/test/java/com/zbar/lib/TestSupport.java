package com.zbar.lib;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.User;
import com.zkc.helper.printer.PrinterClassFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import shopstub.ShopServer;

/** Shared helpers of the tests: the shop server stand-in, waiting, a logged-in account, the printer. */
public class TestSupport {

	/** Starts the shop server stand-in (once) with fresh state; call in @Before. */
	public static void server() {
		ShopServer.start();
		ShopServer.reset();
	}

	/** Runs the main looper until done is true (HTTP answers come from background threads). */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The account shop1 saved as LoginActivity saves it after a login. */
	public static AppContext loggedIn() {
		User user = new User();
		user.setJgdm("yy20151");
		user.setName("shop1");
		user.setPassword("123456");
		user.setShop_id("1");
		user.setRememberMe(true);
		AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		ac.saveLoginInfo(user);
		return ac;
	}

	/** A Bluetooth device paired with the phone, which the printer stand-in finds and connects to. */
	public static BluetoothDevice pairPrinter(String name, String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}

	/** The handheld's printer, connected to a paired Bluetooth printer as MainActivity.pl. */
	public static void connectPrinter() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		pairPrinter("Printer", "00:11:22:33:44:55");
		MainActivity.pl = PrinterClassFactory.create(1, app, new Handler(), new Handler());
		assertTrue(MainActivity.pl.connect("00:11:22:33:44:55"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the printer stand-in printed (log tag "Printer"), one line each. */
	public static String printed() {
		return ShadowLog.getLogsForTag("Printer").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
	}
}
