package com.john.bluetoothprinter.helper;

import android.content.Context;

public class PrintDataService {
	public static byte[][] byteCommands = new byte[19][];
	public boolean isConnected;

	public PrintDataService(Context context, String mac) {
	}

	public boolean connect() {
		return false;
	}

	public byte[] sendwithCommand(String text, int command) {
		return new byte[0];
	}

	public void sendByteArray(byte[] data) {
	}

	public void sendFeedCutCommand() {
	}

	public static void disconnect() {
	}
}
