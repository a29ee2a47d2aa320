package com.john.bluetoothprinter.helper;

/**
 * ESC/POS command bytes the reports send.
 */
public class PrinterCommands {
	public static final byte[] FEED_LINE = {10};
	public static final byte[] STARFEED_PAPER_AND_CUT = {27, 100, 3};
	/** GS V 66 0: feed to the cutter and cut. */
	public static final byte[] FEED_PAPER_AND_CUT = {0x1D, 0x56, 66, 0x00};
}
