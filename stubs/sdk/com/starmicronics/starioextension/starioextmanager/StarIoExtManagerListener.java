/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.starmicronics.starioextension.starioextmanager;

public abstract class StarIoExtManagerListener {
	public void didBarcodeDataReceive(byte[] data) {
	}

	public void didBarcodeReaderImpossible() {
	}

	public void didBarcodeReaderConnect() {
	}

	public void didBarcodeReaderDisconnect() {
	}

	public void didAccessoryConnectSuccess() {
	}

	public void didAccessoryConnectFailure() {
	}

	public void didAccessoryDisconnect() {
	}

	public void didPrinterImpossible() {
	}

	public void didPrinterOnline() {
	}

}
