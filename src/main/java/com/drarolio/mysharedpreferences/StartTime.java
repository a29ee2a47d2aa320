package com.drarolio.mysharedpreferences;

/**
 * A stored report time in the form yyyy-MM-dd HH:mm.
 */
public class StartTime {
	private String time;

	public StartTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}
}
