// Stand-in for the handheld's printer SDK: a 58 mm Bluetooth printer that connects to the phone's
// paired devices and logs what it prints under the tag "Printer" instead of printing it.
package com.zkc.helper.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

class BtPrinter implements PrinterClass {

	private final Handler stateHandler;
	private final Handler deviceHandler;
	private int state = 0;

	BtPrinter(Handler stateHandler, Handler deviceHandler) {
		this.stateHandler = stateHandler;
		this.deviceHandler = deviceHandler;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void scan() {
		for (BluetoothDevice bd : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			Device d = new Device();
			d.deviceName = bd.getName();
			d.deviceAddress = bd.getAddress();
			deviceHandler.obtainMessage(1, d).sendToTarget();
		}
	}

	@Override
	public boolean connect(String deviceAddress) {
		setState(2, 2);
		for (BluetoothDevice bd : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			if (bd.getAddress().equals(deviceAddress)) {
				setState(3, 6);
				return true;
			}
		}
		setState(5, 5);
		return false;
	}

	@Override
	public void disconnect() {
		state = 0;
	}

	@Override
	public boolean write(byte[] bt) {
		if (!print(Arrays.toString(bt))) {
			return false;
		}
		if (Arrays.equals(bt, new byte[] { 27, 43 })) {
			// 查询型号：回复 58mm 打印机
			byte[] reply = "580".getBytes();
			stateHandler.obtainMessage(2, reply.length, -1, reply).sendToTarget();
		}
		return true;
	}

	@Override
	public boolean printText(String text) {
		return print(text);
	}

	@Override
	public boolean printImage(Bitmap bitmap) {
		return print("image " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private boolean print(String line) {
		if (state != 3) {
			return false;
		}
		Log.i("Printer", line);
		return true;
	}

	private void setState(int newState, int arg1) {
		state = newState;
		stateHandler.obtainMessage(1, arg1, -1).sendToTarget();
	}
}
