/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.android.velocity;

/**
 * The transaction VelocityProcessor sends. The stand-in keeps what it decides from: the name, the
 * amount, the secure account data (track 2 from the reader) and, for undo, the transaction id; the
 * other details a real gateway records are accepted and not used.
 */
public class VelocityPaymentTransaction {
	String transactionName;
	String amount;
	String securePaymentAccountData;
	String transactionId;

	public void setTransactionName(String v) {
		transactionName = v;
	}

	public void setAmount(String v) {
		amount = v;
	}

	public void setAmountfordjust(String v) {
	}

	public void setCountryCode(String v) {
	}

	public void setStateProvince(String v) {
	}

	public void setEmployeeId(String v) {
	}

	public void setCurrencyCode(String v) {
	}

	public void setTipAmount(String v) {
	}

	public void setEntryMode(String v) {
	}

	public void setSecurePaymentAccountData(String v) {
		securePaymentAccountData = v;
	}

	public void setEncryptionKeyId(String v) {
	}

	public void setTransactionDateTime(String v) {
	}

	public void setCustomerPresent(String v) {
	}

	public void setCvDataProvided(String v) {
	}

	public void setBusinnessName(String v) {
	}

	public void setIndustryType(String v) {
	}

	public void setCashBackAmount(String v) {
	}

	public void setGoodsType(String v) {
	}

	public void setFeeAmount(String v) {
	}

	public void setPartialApprovalCapable(String v) {
	}

	public void setAccountType(String v) {
	}

	public void setTransactionId(String v) {
		transactionId = v;
	}

	public void setQuasiCash(boolean v) {
	}

	public void setPartialShipment(boolean v) {
	}

	public void setSignatureCaptured(boolean v) {
	}

}
