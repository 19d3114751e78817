// Stand-in for the handheld's printer SDK: the printer's settings the app reads and sets.
package com.zkc.helper.printer;

public class PrintService {

	/** 图片宽度（字节），58mm打印机为48，80mm为72 */
	public static int imageWidth = 48;
	/** 打印机缓冲区是否已满 */
	public static boolean isFUll = false;
}
