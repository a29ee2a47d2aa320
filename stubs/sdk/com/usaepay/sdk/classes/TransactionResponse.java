/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionResponse implements Parcelable {
	public String getResult() {
		return null;
	}

	public String getAuthCode() {
		return null;
	}

	public String getRefNum() {
		return null;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}
}
