/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.partner.pt100.printer;

public class PrinterManage implements PrinterApiContext {
	public int open() {
		return 0;
	}

	public int initPrinter() {
		return 0;
	}

	public int printData(byte[] data, int length) {
		return 0;
	}

	public int feedLines(int lines) {
		return 0;
	}
}
