/*
 * Base for classes given a shared DatabaseHelper through setDatabaseHelper.
 */
package com.zalrorix.workshop.db;

public abstract class DatabaseHelperAccess {
	
	public DatabaseHelper dbHelper;

	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

}
