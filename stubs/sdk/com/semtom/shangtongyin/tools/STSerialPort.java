/*
 * Stand-in for the vendor SDK class of this name (not served by any registry); see README.
 * The All-In-One's serial printer port. connect() does not open the device path it is given;
 * what is written to the port is appended to the file the system property "standin.printer.out"
 * names (dropped when it is not set), and connect() fails as a device that can't be opened does
 * when that file can't be opened.
 */
package com.semtom.shangtongyin.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class STSerialPort {
	private OutputStream out;

	public boolean connect(File device, int baudrate, int flags) throws IOException {
		String printout = System.getProperty("standin.printer.out");
		if (printout != null) {
			new FileOutputStream(printout, true).close();
		}
		out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] data, int offset, int length) throws IOException {
				String path = System.getProperty("standin.printer.out");
				if (path != null) {
					try (FileOutputStream file = new FileOutputStream(path, true)) {
						file.write(data, offset, length);
					}
				}
			}
		};
		return true;
	}

	/** Null until connect(). */
	public OutputStream getOutputStream() {
		return out;
	}

	public void close() {
		out = null;
	}
}
