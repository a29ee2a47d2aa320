/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gateway's answer to one transaction: its result ("Approved" or the reason), auth code and
 * reference number.
 */
public class TransactionResponse implements Parcelable {
	private String result;
	private String authCode;
	private String refNum;

	public TransactionResponse(String result, String authCode, String refNum) {
		this.result = result;
		this.authCode = authCode;
		this.refNum = refNum;
	}

	public String getResult() {
		return result;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getRefNum() {
		return refNum;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
		dest.writeString(authCode);
		dest.writeString(refNum);
	}

	public static final Parcelable.Creator<TransactionResponse> CREATOR = new Parcelable.Creator<TransactionResponse>() {
		public TransactionResponse createFromParcel(Parcel in) {
			return new TransactionResponse(in.readString(), in.readString(), in.readString());
		}

		public TransactionResponse[] newArray(int size) {
			return new TransactionResponse[size];
		}
	};
}
