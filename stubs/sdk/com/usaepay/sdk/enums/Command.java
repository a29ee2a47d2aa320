/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk.enums;

public enum Command {
	CC_SALE, CC_REFUND, CC_VOID
}
