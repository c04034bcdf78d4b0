/*
 * Reads and writes inspection brake wear rows through one lazily created shared instance whose
 * database helper must be set first; each data method that checks it throws RuntimeException if it
 * is not. Reads, deletes and writes use a new InspectionBrakeWearDAO per call. Lookup by
 * inspection id uses an ORMLite query on the helper's DAO, and isBrakeWearCompleted builds on that
 * lookup to check that both stored wear strings are filled in.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.InspectionBrakeWearDAO;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeWearEntity;
import com.zalrorix.workshop.utils.BasicUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class InspectionBrakeWearManager extends DatabaseHelperAccess {
	
	private static InspectionBrakeWearManager _instance = null;
	
	public static synchronized InspectionBrakeWearManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new InspectionBrakeWearManager();
		}
		
		return _instance;
	}
	
	private InspectionBrakeWearManager()
	{
		
	}
	
	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}
	
	public List<InspectionBrakeWearEntity> getAllBreakeWear() {
		if (this.dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllTechnicians");
		}
		// The helper check sits outside the try, so a missing helper still throws. Any failure
		// inside the read is swallowed and returned as null instead of a list, so callers must
		// handle null as well as an empty list.
		try {
			InspectionBrakeWearDAO dao = new InspectionBrakeWearDAO();
			List<InspectionBrakeWearEntity> list = dao.readAll(this.dbHelper);
			return list;
		} catch (Exception ex) {
			return null;
		}
	}
	
	public boolean isBrakeWearCompleted(UUID InspectionId) {

		InspectionBrakeWearEntity _entity = getBrakeWearByInspectionId(InspectionId);

		if (_entity != null) {

			// Each wear value is stored as two comma-separated parts
			String[] _OsOutBrWear = _entity.getIBW_OsOutBrWear() != null ? _entity.getIBW_OsOutBrWear().split("\\,", -1) : null;
			// A limit of -1 keeps trailing empty parts, so "12," splits into "12" and "". The
			// empty second part is then caught below instead of being dropped.
			String[] _NsOutBrWear = _entity.getIBW_NsOutBrWear() != null ? _entity.getIBW_NsOutBrWear().split("\\,", -1) : null;
			
			// Returns true only when _OsOutBrWear and _NsOutBrWear are both present and the first
			// two parts of each are non-empty. For example, "5,7" and "4,6" give true, while "5,7"
			// with a null second string falls through to false.
			if (_OsOutBrWear != null) {
				if (BasicUtils.isNullOrEmpty(_OsOutBrWear[0])) {
					return false;
				} else if (BasicUtils.isNullOrEmpty(_OsOutBrWear[1])) {
					return false;
				} else if (_NsOutBrWear != null) {
					if (BasicUtils.isNullOrEmpty(_NsOutBrWear[0])) {
						return false;
					} else if (BasicUtils.isNullOrEmpty(_NsOutBrWear[1])) {
						return false;
					} else {
						return true;
					}
				}
				return false;
			}

			return false;

		}

		return false;

	}
	
	public InspectionBrakeWearEntity getBrakeWearByInspectionId(UUID InspectionId) {
		if (this.dbHelper == null) {
			throw new RuntimeException(
					"Database helper not set in getBrakeWearByInspectionId");
		}

		try {
			/*** Fetch all entries for this inspection */
			Dao<InspectionBrakeWearEntity, Integer> dao = this.dbHelper
					.getInspectionBrakeWearDao();
			QueryBuilder<InspectionBrakeWearEntity, Integer> qb = dao
					.queryBuilder();
			// Filters on the inspection-id column by this exact name and keeps only the first row
			// returned, with no ordering requested.
			qb.where().eq("InspectionBWInspectionId", InspectionId);
			PreparedQuery<InspectionBrakeWearEntity> pq = qb.prepare();
			List<InspectionBrakeWearEntity> _items = dao.query(pq);

			if (_items.size() > 0)
				return _items.get(0);

		} catch (SQLException e) {
			// The error is logged and null returned, so isBrakeWearCompleted treats a failed query
			// the same as a missing row.
			PdaApp.logToLogFile(e.getMessage(), false);
		}
		return null;
	}

	public void DeleteAllInspectionBrakeWears()
	{
		if (this.dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllInspectionBrakeWears");
		}
		
		InspectionBrakeWearDAO dao = new InspectionBrakeWearDAO();
		dao.deleteAll(this.dbHelper);
	}

	public void CreateOrUpdateInspectionBrakeWear(InspectionBrakeWearEntity InspectionBrakeWear)
	{
		if (this.dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in CreateOrUpdateInspectionBrakeWear");
		}
		
		InspectionBrakeWearDAO dao = new InspectionBrakeWearDAO();
		dao.write(InspectionBrakeWear, this.dbHelper);
	}

}
