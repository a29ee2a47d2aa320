/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk.classes;

import android.os.Bundle;

public interface OnGatewayResultListener {
	void onGatewayResult(int requestCode, int resultCode, Bundle data);
}
