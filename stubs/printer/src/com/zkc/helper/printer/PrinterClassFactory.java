// Stand-in for the handheld's printer SDK: makes the app's printer object (a Bluetooth printer
// stand-in, whatever the type).
package com.zkc.helper.printer;

import android.content.Context;
import android.os.Handler;

public class PrinterClassFactory {

	public static PrinterClass create(int type, Context context, Handler stateHandler, Handler deviceHandler) {
		return new BtPrinter(stateHandler, deviceHandler);
	}
}
