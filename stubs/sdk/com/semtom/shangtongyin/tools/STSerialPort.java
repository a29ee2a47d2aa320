/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.semtom.shangtongyin.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class STSerialPort {
	public boolean connect(File device, int baudrate, int flags) throws IOException {
		return false;
	}

	public OutputStream getOutputStream() {
		return null;
	}

	public void close() {
	}
}
