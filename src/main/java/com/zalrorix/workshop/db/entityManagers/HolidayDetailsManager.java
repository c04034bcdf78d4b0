/*
 * Gives the app one shared access point for the holiday details table. getInstance lazily creates
 * the single manager, and setDatabaseHelper must supply a helper before any data method is used.
 * Each data method checks for that helper, throws RuntimeException if it is missing, and hands the
 * work to a new HolidayDetailsDAO.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.HolidayDetailsDAO;
import com.zalrorix.workshop.db.dbentities.HolidayDetailsEntity;

import java.util.List;

public class HolidayDetailsManager extends DatabaseHelperAccess {
	
	private static HolidayDetailsManager _instance = null;
	
	/**
	 * Synchronized so two threads calling at once cannot each create their own instance.
	 */
	public static synchronized HolidayDetailsManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new HolidayDetailsManager();
		}
		
		return _instance;
	}
	
	private HolidayDetailsManager()
	{
		
	}
	
	/**
	 * Only calls the base implementation; the helper stored there is what the null checks in the
	 * data methods test.
	 */
	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}
	
	public List<HolidayDetailsEntity> getAllHolidayDetails()
	{
		if (this.dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getAllHolidayDetails");
		}
		
		HolidayDetailsDAO dao = new HolidayDetailsDAO();
		List<HolidayDetailsEntity> list = dao.readAll(this.dbHelper);
		return list;
	}
	
	public HolidayDetailsEntity getHolidayDetailsById(int id)
	{
		if (this.dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getHolidayDetailsById");
		}
		
		HolidayDetailsDAO dao = new HolidayDetailsDAO();
		// Only the id is set on this entity; it serves purely as the key handed to dao.read.
		HolidayDetailsEntity keyedEntity = new HolidayDetailsEntity();
		keyedEntity.setId(id);
		return dao.read(keyedEntity, this.dbHelper);
	}

	public void DeleteAllHolidayDetails()
	{
		if (this.dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllHolidayDetails");
		}
		
		HolidayDetailsDAO dao = new HolidayDetailsDAO();
		dao.deleteAll(this.dbHelper);
	}

	public void CreateOrUpdateHolidayDetails(HolidayDetailsEntity holidayDetailsEntity)
	{
		if (this.dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in CreateOrUpdateHolidayDetails");
		}
		
		HolidayDetailsDAO dao = new HolidayDetailsDAO();
		dao.write(holidayDetailsEntity, this.dbHelper);
	}

}
