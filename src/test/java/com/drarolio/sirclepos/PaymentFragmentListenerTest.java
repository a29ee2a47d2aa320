/*
 * Checks two of PaymentFragmentListener's amount helpers directly, without building a payment
 * screen: nickel rounding of a BigDecimal and the balance text format.
 */
package com.drarolio.sirclepos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/**
 * The amount rules the tender buttons rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentListenerTest {
	@Test
	public void nearestnickelRoundsTheSizeKeepingTheSign() {
		PaymentFragmentListener l = new PaymentFragmentListener(BigDecimal.ZERO);
		// 12.37 goes down to 12.35 and 12.38 up to 12.40; -12.37 rounds its size to 12.35 and
		// keeps its minus sign.
		assertEquals("12.35", l.nearestnickel(new BigDecimal("12.37")).toString());
		assertEquals("12.40", l.nearestnickel(new BigDecimal("12.38")).toString());
		assertEquals("-12.35", l.nearestnickel(new BigDecimal("-12.37")).toString());
	}

	@Test
	public void balanceTextShowsNegativesInParentheses() {
		assertEquals("3.50", PaymentFragmentListener.getBalanceText(new BigDecimal("3.50")));
		assertEquals("0.00", PaymentFragmentListener.getBalanceText(new BigDecimal("0.00")));
		// A negative balance drops its sign and gains parentheses; zero shows as 0.00, not (0.00).
		assertEquals("(3.50)", PaymentFragmentListener.getBalanceText(new BigDecimal("-3.50")));
	}
}
