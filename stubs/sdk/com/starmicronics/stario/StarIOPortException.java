/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
	public StarIOPortException(String message) {
		super(message);
	}
}
