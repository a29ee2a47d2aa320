/*
 * Stand-in for the vendor SDK class of this name (not served by any registry); see README.
 * A port to a Star printer: what is written is appended to the file the system property
 * "standin.printer.out" names (dropped when it is not set).
 */
package com.starmicronics.stario;

import java.io.FileOutputStream;
import java.io.IOException;

public class StarIOPort {
	public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
		String path = System.getProperty("standin.printer.out");
		if (path == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(path, true)) {
			out.write(data, offset, size);
		} catch (IOException e) {
			throw new StarIOPortException(e.getMessage());
		}
	}
}
