package com.john.beans;

/**
 * The employee who logged in with an access id.
 */
public class Employee {
	public String employees_id;
	public String first_name;
	public String last_name;

	public Employee(String employees_id, String first_name, String last_name) {
		this.employees_id = employees_id;
		this.first_name = first_name;
		this.last_name = last_name;
	}
}
