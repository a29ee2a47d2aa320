package com.drarolio.database;

/**
 * Store details printed on receipts and sent with gateway transactions.
 */
public class ReceiptDetail {
	public static String store_name;
}
