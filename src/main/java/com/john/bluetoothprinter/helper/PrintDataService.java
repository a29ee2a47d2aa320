package com.john.bluetoothprinter.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Sends ESC/POS data to a Bluetooth receipt printer over an RFCOMM (serial port profile) socket.
 * The socket is static, so disconnect() closes the one the last connect() opened.
 */
public class PrintDataService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * The commands a printout row selects by index. 14 and 16 start a style that 18 and 17 end.
	 */
	public static byte[][] byteCommands = {
			{0x1B, 0x21, 0x00}, // 0 normal
			{0x1B, 0x21, 0x08}, // 1 emphasized
			{0x1B, 0x21, 0x10}, // 2 double height
			{0x1B, 0x21, 0x20}, // 3 double width
			{0x1B, 0x21, 0x30}, // 4 double width and height
			{0x1B, 0x21, 0x38}, // 5 emphasized, double width and height
			{0x1B, 0x21, 0x01}, // 6 small font
			{0x1B, 0x61, 0x00}, // 7 align left
			{0x1B, 0x61, 0x01}, // 8 align center
			{0x1B, 0x61, 0x02}, // 9 align right
			{0x1B, 0x2D, 0x01}, // 10 underline on
			{0x1B, 0x2D, 0x00}, // 11 underline off
			{0x1B, 0x45, 0x01}, // 12 bold on
			{0x1B, 0x45, 0x00}, // 13 bold off
			{0x1B, 0x61, 0x01, 0x1D, 0x21, 0x11}, // 14 centered, double size (ended by 18)
			{0x1B, 0x40}, // 15 initialize
			{0x1B, 0x61, 0x01, 0x1B, 0x45, 0x01}, // 16 centered, bold (ended by 17)
			{0x1B, 0x45, 0x00, 0x1B, 0x61, 0x00}, // 17 bold off, align left
			{0x1D, 0x21, 0x00, 0x1B, 0x61, 0x00}, // 18 normal size, align left
	};

	private static BluetoothSocket socket;
	private static OutputStream outputStream;
	public boolean isConnected = false;
	private String mac;

	public PrintDataService(Context context, String mac) {
		this.mac = mac;
	}

	/**
	 * Opens the socket to the printer at the MAC address; false when it can't be reached.
	 */
	public boolean connect() {
		try {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			outputStream = socket.getOutputStream();
			isConnected = true;
		} catch (IOException | IllegalArgumentException e) {
			isConnected = false;
		}
		return isConnected;
	}

	/**
	 * The command at index command, then the text; a style 14 or 16 is ended after the text, as
	 * ReportFragment does for the serial printer.
	 */
	public byte[] sendwithCommand(String text, int command) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(byteCommands[command]);
			out.write(text.getBytes("UTF-8"));
			if (command == 16) {
				out.write(byteCommands[17]);
			}
			if (command == 14) {
				out.write(byteCommands[18]);
			}
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	public void sendByteArray(byte[] data) {
		try {
			outputStream.write(data);
			outputStream.flush();
		} catch (IOException e) {
			isConnected = false;
		}
	}

	public void sendFeedCutCommand() {
		sendByteArray(PrinterCommands.FEED_PAPER_AND_CUT);
	}

	public static void disconnect() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		socket = null;
		outputStream = null;
	}
}
