/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.partner.pt100.printer;

public interface PrinterApiContext {
	int open();

	int initPrinter();

	int printData(byte[] data, int length);

	int feedLines(int lines);
}
