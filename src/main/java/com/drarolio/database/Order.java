package com.drarolio.database;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of a sale or an invoice. A nonzero row_id marks a line the register added itself, such
 * as the nickel rounding.
 */
public class Order implements Serializable {
	private String product_id;
	private BigDecimal qty_ordered;
	private String item_desc;
	private int row_id;
	private BigDecimal current_price_after_wholeinvoicediscount;

	public Order(String product_id, BigDecimal qty_ordered, String item_desc, int row_id,
			BigDecimal current_price_after_wholeinvoicediscount) {
		this.product_id = product_id;
		this.qty_ordered = qty_ordered;
		this.item_desc = item_desc;
		this.row_id = row_id;
		this.current_price_after_wholeinvoicediscount = current_price_after_wholeinvoicediscount;
	}

	public String getProduct_id() {
		return product_id;
	}

	public BigDecimal getQty_ordered() {
		return qty_ordered;
	}

	public void setQty_ordered(BigDecimal qty_ordered) {
		this.qty_ordered = qty_ordered;
	}

	public String getItem_desc() {
		return item_desc;
	}

	public int getRow_id() {
		return row_id;
	}

	public BigDecimal getCurrent_price_after_wholeinvoicediscount() {
		return current_price_after_wholeinvoicediscount;
	}
}
