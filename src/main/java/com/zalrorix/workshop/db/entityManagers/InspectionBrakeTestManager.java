/*
 * Reads and writes inspection brake test rows through one lazily created shared instance. The
 * helper passed to setDatabaseHelper must be set before use, and each data method that checks it
 * throws RuntimeException when it is missing. Plain reads, deletes and writes use a new
 * InspectionBrakeTestDAO per call. Lookup by inspection id builds an ORMLite query on the helper's
 * DAO, and the existence and completeness checks both rest on that lookup.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.InspectionBrakeTestDAO;
import com.zalrorix.workshop.db.dbentities.InspectionBrakeTestEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class InspectionBrakeTestManager extends DatabaseHelperAccess {

	private static InspectionBrakeTestManager _instance = null;

	public static synchronized InspectionBrakeTestManager getInstance() {
		if (_instance == null) {
			_instance = new InspectionBrakeTestManager();
		}

		return _instance;
	}

	private InspectionBrakeTestManager() {

	}

	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}

	public List<InspectionBrakeTestEntity> getAllInspectionBrakeTests() {
		if (this.dbHelper == null) {
			throw new RuntimeException(
					"Database helper not set in getAllInspectionBrakeTests");
		}

		InspectionBrakeTestDAO dao = new InspectionBrakeTestDAO();
		List<InspectionBrakeTestEntity> list = dao.readAll(this.dbHelper);
		return list;
	}

	public InspectionBrakeTestEntity getInspectionBrakeTestById(Integer id) {
		if (this.dbHelper == null) {
			throw new RuntimeException(
					"Database helper not set in getInspectionBrakeTestById");
		}

		InspectionBrakeTestDAO dao = new InspectionBrakeTestDAO();
		// Only the brake test id is set; the entity is just the lookup key handed to dao.read.
		InspectionBrakeTestEntity keyedEntity = new InspectionBrakeTestEntity();
		keyedEntity.setInspectionBTId(id);
		return dao.read(keyedEntity, this.dbHelper);
	}
	
	/***
	 * Check if any brake test already exist for selected inspection.
	 */
	public boolean doesInspectionBrakeTestItemsExistByInspectionId(UUID inspectionId) {
		if (this.dbHelper == null) {
			throw new RuntimeException(
					"Database helper not set in doesInspectionBrakeTestItemsExistByInspectionId");
		}
		// Existence is judged from the first-row lookup. A query failure, which that method logs
		// and turns into null, therefore also reports false here.
		InspectionBrakeTestEntity _items = getBrakeTestItemByInspectionId(inspectionId);
		return _items != null;
	}

	/**
	 * Returns true only when a row exists and its parking, service and secondary brake values are
	 * all non-null; any missing value, or no row, gives false. This method has no helper check of
	 * its own, but the lookup it calls throws when the helper is unset.
	 */
	public boolean isBrakeTestCompleted(UUID inspectionId) {
		InspectionBrakeTestEntity _entity = getBrakeTestItemByInspectionId(inspectionId);
		if (_entity != null) {
			if (_entity.getInspectionBTParkingBrake() == null)
				return false;
			if (_entity.getInspectionBTServiceBrake() == null)
				return false;
			if (_entity.getInspectionBTSecondaryBrake() == null)
				return false;
			return true;
		}
		return false;
	}

	/***
	 * Retrieve one entry for this inspection brake test by this inspection id.
	 */
	public InspectionBrakeTestEntity getBrakeTestItemByInspectionId(
			UUID InspectionId) {
		if (this.dbHelper == null) {
			throw new RuntimeException(
					"Database helper not set in getBrakeTestItemByInspectionId");
		}

		try {
			/*** Fetch all entries for this inspection */
			Dao<InspectionBrakeTestEntity, Integer> dao = this.dbHelper
					.getInspectionBrakeTestDao();
			QueryBuilder<InspectionBrakeTestEntity, Integer> qb = dao
					.queryBuilder();
			// The column name string must match the entity's inspection-id column exactly, and the
			// UUID is passed as the value to compare.
			qb.where().eq("InspectionBTInspectionId", InspectionId);
			PreparedQuery<InspectionBrakeTestEntity> pq = qb.prepare();
			List<InspectionBrakeTestEntity> _items = dao.query(pq);

			// When several rows share the inspection id, only the first one returned is used, and
			// no ordering is requested.
			if (_items.size() > 0)
				return _items.get(0);

		} catch (SQLException e) {
			// Failures are logged rather than rethrown, so callers get null both for no match and
			// for a query error.
			PdaApp.logToLogFile(e.getMessage(), false);
		}
		return null;
	}

	public void DeleteAllInspectionBrakeTests() {
		if (this.dbHelper == null) {
			throw new RuntimeException(
					"Database helper not set in DeleteAllInspectionBrakeTests");
		}

		InspectionBrakeTestDAO dao = new InspectionBrakeTestDAO();
		dao.deleteAll(this.dbHelper);
	}

	public void CreateOrUpdateInspectionBrakeTest(InspectionBrakeTestEntity InspectionBrakeTest) {
		if (this.dbHelper == null) {
			throw new RuntimeException(
					"Database helper not set in CreateOrUpdateInspectionBrakeTest");
		}

		InspectionBrakeTestDAO dao = new InspectionBrakeTestDAO();
		dao.write(InspectionBrakeTest, this.dbHelper);
	}

}
