package com.drarolio.mysharedpreferences;

/**
 * Whether card tenders are recorded without a processor.
 */
public class ExpressCheckout {
	private boolean express;

	public ExpressCheckout(boolean express) {
		this.express = express;
	}

	public boolean getExpress() {
		return express;
	}
}
