package com.john.bluetoothprinter.helper;

/**
 * ESC/POS command bytes the reports send.
 */
public class PrinterCommands {
	public static final byte[] FEED_LINE = {10};
	public static final byte[] STARFEED_PAPER_AND_CUT = {27, 100, 3};
}
