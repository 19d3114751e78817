// Stand-in for the handheld's printer SDK (com.zkc.helper.printer): the printer the app talks to.
// States: 0 none, 2 connecting, 3 connected, 4 connection lost, 5 connection failed.
package com.zkc.helper.printer;

import android.graphics.Bitmap;

public interface PrinterClass {

	int getState();

	void scan();

	boolean connect(String deviceAddress);

	void disconnect();

	boolean write(byte[] bt);

	boolean printText(String text);

	boolean printImage(Bitmap bitmap);
}
