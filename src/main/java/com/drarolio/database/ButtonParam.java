package com.drarolio.database;

import java.util.HashMap;

/**
 * The product behind one item button and the button's background colour resource.
 */
public class ButtonParam {
	private HashMap<String, Object> btn_product;
	private int bgColor;

	public ButtonParam(HashMap<String, Object> btn_product, int bgColor) {
		this.btn_product = btn_product;
		this.bgColor = bgColor;
	}

	public HashMap<String, Object> getBtn_product() {
		return btn_product;
	}

	public int getBgColor() {
		return bgColor;
	}
}
