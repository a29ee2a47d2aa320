/*
 * Stand-in for the vendor SDK class of this name (not served by any registry); see README.
 * The Partner Tech PT-100's built-in printer: what it is sent is appended to the file the system
 * property "standin.printer.out" names (dropped when it is not set).
 */
package com.partner.pt100.printer;

import java.io.FileOutputStream;
import java.io.IOException;

public class PrinterManage implements PrinterApiContext {
	private boolean open = false;

	public int open() {
		open = true;
		return 0;
	}

	/** Sends ESC @, which resets the printer. */
	public int initPrinter() {
		return printData(new byte[] {0x1B, 0x40}, 2);
	}

	public int printData(byte[] data, int length) {
		if (!open) {
			return -1;
		}
		String path = System.getProperty("standin.printer.out");
		if (path != null) {
			try (FileOutputStream out = new FileOutputStream(path, true)) {
				out.write(data, 0, length);
			} catch (IOException e) {
				return -1;
			}
		}
		return 0;
	}

	/** Sends one line feed per line. */
	public int feedLines(int lines) {
		byte[] feeds = new byte[lines];
		java.util.Arrays.fill(feeds, (byte) 10);
		return printData(feeds, lines);
	}
}
