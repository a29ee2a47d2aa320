/*
 * Holds a department's id and name as two public string fields that the constructor sets.
 */
package com.drarolio.database;

/**
 * A store department.
 */
public class Department {
	public String department_id;
	public String department_name;

	public Department(String department_id, String department_name) {
		this.department_id = department_id;
		this.department_name = department_name;
	}
}
