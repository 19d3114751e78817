// Stand-in for the handheld's printer SDK: a printer found by PrinterClass.scan().
package com.zkc.helper.printer;

public class Device {

	public String deviceName;
	public String deviceAddress;
}
