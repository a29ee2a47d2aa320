/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.android.velocity;

public class VelocityPaymentTransaction {
	public void setTransactionName(String v) {
	}

	public void setAmount(String v) {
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
	}

	public void setQuasiCash(boolean v) {
	}

	public void setPartialShipment(boolean v) {
	}

	public void setSignatureCaptured(boolean v) {
	}

}
