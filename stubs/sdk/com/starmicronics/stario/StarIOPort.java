/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.starmicronics.stario;

public class StarIOPort {
	public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
	}
}
